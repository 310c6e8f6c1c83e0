/*
 * Holds a lesson's or a category's list fields and, for playback, an ordered list of steps with
 * two cursors: the current step, and the current frame within that step. Step moves are clamped to
 * the ends of the list, while the frame cursor only grows until setCurrentFrame sets it again.
 * hasCurrentFrame tells a player when the step's frames have run out. Frame lookups go through the
 * current step, so on an Item with no steps they throw IndexOutOfBoundsException.
 */
package com.brimevik.teachvil;

import java.util.ArrayList;

/**
 * A lesson or a category of the list, and while a lesson plays, its steps with the current step
 * and frame. The description is the constructor's second argument: a lesson's steps_count text in
 * the list, its description on the lesson screen, a category's short_text.
 */
class Item {
    private String name;
    private String description;
    private int id;
    private int ident;
    private String slug;
    private String icon_url;
    private boolean isBase;
    private boolean isLoaded;
    private boolean isCategory;
    private int category_ident;
    private String file_extension;
    private int animation_interval;
    private ArrayList<Step> steps = new ArrayList<>();
    /**
     * Index into steps; it starts at 0 and, once steps exist, stays within 0 to size-1 because
     * increaseStep and decreaseStep clamp it.
     */
    private int currentStep;
    /**
     * Index into the current step's frames; step changes do not reset it, so callers set it back
     * with setCurrentFrame.
     */
    private int currentFrame;

    Item(String name, String description, int id, int ident, String slug, String icon_url) {
        this.name = name;
        this.description = description;
        this.id = id;
        this.ident = ident;
        this.slug = slug;
        this.icon_url = icon_url;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getIdent() {
        return ident;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public boolean getIsBase() {
        return isBase;
    }

    public void setIsBase(boolean isBase) {
        this.isBase = isBase;
    }

    public boolean getIsLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public boolean getIsCategory() {
        return isCategory;
    }

    public void setIsCategory(boolean isCategory) {
        this.isCategory = isCategory;
    }

    public int getCategory_ident() {
        return category_ident;
    }

    public void setCategory_ident(int category_ident) {
        this.category_ident = category_ident;
    }

    public String getFile_extension() {
        return file_extension;
    }

    public void setFile_extension(String file_extension) {
        this.file_extension = file_extension;
    }

    public int getAnimation_interval() {
        return animation_interval;
    }

    public void setAnimation_interval(int animation_interval) {
        this.animation_interval = animation_interval;
    }

    public void addStep(Step step) {
        steps.add(step);
    }

    public int stepsCount() {
        return steps.size();
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public Step getCurrentStepObject() {
        return steps.get(currentStep);
    }

    public boolean hasNextStep() {
        // With 3 steps this is true at 0 and 1 and false at 2; with no steps, size-1 is -1, so it
        // is false.
        return currentStep < steps.size() - 1;
    }

    public void increaseStep() {
        if (hasNextStep()) {
            currentStep++;
        }
    }

    public void decreaseStep() {
        // Clamped at 0, so repeated backward moves on the first step do nothing.
        if (currentStep > 0) {
            currentStep--;
        }
    }

    public void setCurrentFrame(int currentFrame) {
        this.currentFrame = currentFrame;
    }

    public int framesCount() {
        return getCurrentStepObject().framesCount();
    }

    public boolean hasCurrentFrame() {
        // With 4 frames this is true for 0 to 3; after the fourth increaseFrame the cursor is 4
        // and this turns false, which marks the end of the step.
        return currentFrame < framesCount();
    }

    public void increaseFrame() {
        // This cursor has no upper bound, so callers check hasCurrentFrame before asking for the
        // frame's file name.
        currentFrame++;
    }

    /**
     * The current frame's image file, for example "f_1_2.png".
     */
    public String getCurrentFrameFileName() {
        return getCurrentStepObject().getFrame(currentFrame).getFile_name();
    }

    /**
     * The current frame's drawable name, for example "f_1_2" for "f_1_2.png".
     */
    public String getCurrentFrameFileNameWithoutExtension() {
        String fileName = getCurrentFrameFileName();
        // lastIndexOf keeps earlier dots, so "a.b.png" gives "a.b"; a name with no dot is returned
        // whole.
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }
}
