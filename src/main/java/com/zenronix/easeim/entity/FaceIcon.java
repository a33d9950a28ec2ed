package com.zenronix.easeim.entity;

/**
 * One image of a face (sticker) category, stored as a file.
 */
public class FaceIcon {

    /**
     * A file path, not a resource id.
     */
    private String path;

    public FaceIcon(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
