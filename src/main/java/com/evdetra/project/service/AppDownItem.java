/*
 * Serializable snapshot of one app's download or install state. DownLoadService sends it as a
 * broadcast extra and stores it by app id. count and current carry the downloader's progress
 * values, and status holds a phase code.
 */
package com.evdetra.project.service;

import java.io.Serializable;

public class AppDownItem implements Serializable {
    public String appId;
    public long count;
    public long current;
    public int status;

    public AppDownItem(String appId, long count, long current, int status) {
        this.appId = appId;
        this.count = count;
        this.current = current;
        this.status = status;
    }

    /**
     * Leaves count and current at zero, for states that have no progress to report.
     */
    public AppDownItem(String appId, int status) {
        this.appId = appId;
        this.status = status;
    }

    @Override
    public String toString() {
        return "AppDownItem{" +
                "appId='" + appId + '\'' +
                ", count=" + count +
                ", current=" + current +
                ", status=" + status +
                '}';
    }
}
