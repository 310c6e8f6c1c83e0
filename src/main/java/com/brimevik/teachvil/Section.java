/*
 * Holds one section's data as fixed values: the constructor sets all five fields and only getters
 * follow, so a Section never changes after it is built.
 */
package com.brimevik.teachvil;

public class Section {
    private int ident;
    private String title;
    private int items_count;
    private int animation_interval;
    private String icon_url;

    /**
     * Package-private, so only code in this package builds sections; arguments are stored
     * unchecked, so a null title or icon URL is kept as given.
     */
    Section(int ident, String title, int items_count, int animation_interval, String icon_url) {
        this.ident = ident;
        this.title = title;
        this.items_count = items_count;
        this.animation_interval = animation_interval;
        this.icon_url = icon_url;
    }

    public int getIdent() {
        return ident;
    }

    public String getTitle() {
        return title;
    }

    public int getItems_count() {
        return items_count;
    }

    public int getAnimation_interval() {
        return animation_interval;
    }

    public String getIcon_url() {
        return icon_url;
    }
}
