/*
 * Models one lesson step: its number, sort order, description and declared frame count, plus a
 * list of Frame objects that is filled afterwards through addFrame.
 */
package com.brimevik.teachvil;

import java.util.ArrayList;

class Step {
    private int id;
    private int step_number;
    private int sort_order;
    private String description;
    private int frames_count;
    private String image_url;

    public Step(int id, int step_number, String description, int sort_order, int frames_count) {
        this.id = id;
        this.step_number = step_number;
        this.description = description;
        this.sort_order = sort_order;
        this.frames_count = frames_count;
    }

    private ArrayList<Frame> frames = new ArrayList<>();

    public int getId() {
        return id;
    }

    public int getStep_number() {
        return step_number;
    }

    public int getSort_order() {
        return sort_order;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the count given to the constructor; framesCount below returns how many frames were
     * actually added, and the two can differ.
     */
    public int getFrames_count() {
        return frames_count;
    }

    public String getImage_url() {
        return image_url;
    }

    public int framesCount() {
        return frames.size();
    }

    public Frame getFrame(int i) {
        // An index at or past the end gives null instead of throwing; a negative index still goes
        // to get and throws.
        if (i < this.frames.size()) {
            return this.frames.get(i);
        }
        return null;
    }

    public boolean addFrame(Frame frame) {
        return this.frames.add(frame);
    }
}
