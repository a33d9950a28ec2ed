/*
 * Carries one portal update record: id, version, date, update log, force flag, package URL and
 * file size. It is filled and read through plain getters and setters.
 */
package com.evdetra.project.engine.model;

/**
 * 门户托盘实体
 */
public class TrayVO {
	private String portalId;
	private String portalUpdateLog;// 升级日志
	/**
	 * The force-update flag is kept as a String, so callers compare text rather than a boolean.
	 */
	private String portalForceUpdate;// 是否强制更新
	private String portalVersion;// 门户版本
	private String portalDate;
	private String pkgUrl;// 安装包

	/**
	 * A boxed Double, so it is null until set; unboxing an unset size throws NullPointerException.
	 */
	private Double fileSize;

	public String getPortalId() {
		return portalId;
	}

	public void setPortalId(String portalId) {
		this.portalId = portalId;
	}

	public String getPortalUpdateLog() {
		return portalUpdateLog;
	}

	public void setPortalUpdateLog(String portalUpdateLog) {
		this.portalUpdateLog = portalUpdateLog;
	}

	public String getPortalForceUpdate() {
		return portalForceUpdate;
	}

	public void setPortalForceUpdate(String portalForceUpdate) {
		this.portalForceUpdate = portalForceUpdate;
	}

	public String getPortalVersion() {
		return portalVersion;
	}

	public void setPortalVersion(String portalVersion) {
		this.portalVersion = portalVersion;
	}

	public String getPortalDate() {
		return portalDate;
	}

	public void setPortalDate(String portalDate) {
		this.portalDate = portalDate;
	}

	public String getPkgUrl() {
		return pkgUrl;
	}

	public void setPkgUrl(String pkgUrl) {
		this.pkgUrl = pkgUrl;
	}

	public Double getFileSize() {
		return fileSize;
	}

	public void setFileSize(Double fileSize) {
		this.fileSize = fileSize;
	}

}
