/*
 * Plain holder for one app's update-check result: its id, update log, force-update flag, current
 * version, update date, package URL, sort id and status. All of these are strings with no defaults
 * or checks, so each getter returns exactly what was last set, or null before that.
 */
package com.evdetra.project.engine.model;

public class AppUpCheckVO {

	private String appId;
	private String appUpdateLog;
	/**
	 * The flag is a string and is not parsed here, so callers decide how to read its values.
	 */
	private String appForceUpdate;
	private String curVersion;
	private String updateDate;
	private String pkgUrl;
	private String sortId;
	private String app_status;
	
	
	public String getApp_status() {
		return app_status;
	}

	public void setApp_status(String app_status) {
		this.app_status = app_status;
	}

	public String getAppId() {
		return appId;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public String getAppUpdateLog() {
		return appUpdateLog;
	}
	
	public void setAppUpdateLog(String appUpdateLog) {
		this.appUpdateLog = appUpdateLog;
	}
	
	public String getAppForceUpdate() {
		return appForceUpdate;
	}
	
	public void setAppForceUpdate(String appForceUpdate) {
		this.appForceUpdate = appForceUpdate;
	}
	
	public String getCurVersion() {
		return curVersion;
	}
	
	public void setCurVersion(String curVersion) {
		this.curVersion = curVersion;
	}
	
	public String getUpdateDate() {
		return updateDate;
	}
	
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
	
	public String getPkgUrl() {
		return pkgUrl;
	}
	
	public void setPkgUrl(String pkgUrl) {
		this.pkgUrl = pkgUrl;
	}
	
	public String getSortId() {
		return sortId;
	}

	public void setSortId(String sortId) {
		this.sortId = sortId;
	}
	
	
}
