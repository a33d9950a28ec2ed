/*
 * Carries one app category as an id and display-name pair, with plain getters and setters only.
 */
package com.evdetra.project.engine.model;

/**
 * 应用分类（PORTAL_0001）。
 */
public class AppSortVO {

    private String appSortId;
    private String appSortName;

    public String getAppSortId() {
        return appSortId;
    }

    public void setAppSortId(String appSortId) {
        this.appSortId = appSortId;
    }

    public String getAppSortName() {
        return appSortName;
    }

    public void setAppSortName(String appSortName) {
        this.appSortName = appSortName;
    }
}
