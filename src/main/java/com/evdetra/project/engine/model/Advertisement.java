/*
 * Holds one launch advertisement as plain string fields with getters and setters. getFileId
 * returns the same id field, so the primary key is also the image cache key.
 */
package com.evdetra.project.engine.model;

/**
 * 启动广告（PORTAL_AD_QRY），存于 FinalDb；图片以文件 id 为键缓存。
 */
public class Advertisement {

    /** 主键，即广告图片的文件 id */
    private String id;
    /** 每张显示的秒数 */
    private String adTime;
    private String fileUrl;
    /** 显示顺序 */
    private String displayOrderId;
    private String loadAd;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Display time is kept as a string; callers must parse it before using it as a number of
     * seconds.
     */
    public String getAdTime() {
        return adTime;
    }

    public void setAdTime(String adTime) {
        this.adTime = adTime;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getDisplayOrderId() {
        return displayOrderId;
    }

    public void setDisplayOrderId(String displayOrderId) {
        this.displayOrderId = displayOrderId;
    }

    public String getLoadAd() {
        return loadAd;
    }

    public void setLoadAd(String loadAd) {
        this.loadAd = loadAd;
    }

    /** 图片缓存的键：广告以文件 id 作主键保存 */
    public String getFileId() {
        // Reads id and has no field of its own, so setId changes the cache key as well.
        return id;
    }
}
