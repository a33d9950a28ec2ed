/*
 * Holds one launch-picture record: a primary-key id plus separate fileId and fileUrl strings, all
 * set and read through plain accessors.
 */
package com.evdetra.project.engine.model;

/**
 * 启动图（PORTAL_STARTPIC_QRY），存于 FinalDb。
 */
public class SplashVO {

    /** 主键，即文件 id */
    private String id;
    /**
     * Separate field from id. Nothing in this class keeps the two in step.
     */
    private String fileId;
    private String fileUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
