package com.brimevik.teachvil;

/**
 * One frame of a step: the name of its image file.
 */
class Frame {
    private String file_name;

    /**
     * file_name is one name from a step's frames array, extension included.
     */
    Frame(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_name() {
        return file_name;
    }
}
