package com.zenronix.easeim.entity;

/**
 * A finished voice recording: its length in seconds (as text) and the audio file path.
 */
public class Recorder {

    /**
     * Seconds as text; parse it before doing arithmetic.
     */
    private String time;
    private String filePathString;

    public Recorder(String time, String filePathString) {
        this.time = time;
        this.filePathString = filePathString;
    }

    public String getTime() {
        return time;
    }

    public String getFilePathString() {
        return filePathString;
    }
}
