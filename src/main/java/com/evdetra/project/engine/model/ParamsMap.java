/*
 * Builds the parameter map sent with requests. A constructor seeds fixed client entries and a
 * ticket read from ClientDataCache, and setters fill the query fields. setParams then copies those
 * fields into the map under request key names. setParams must run after the last setter, because
 * the map holds only the values present at that call; getParams then returns the live map.
 */
package com.evdetra.project.engine.model;

import com.zenronix.core.cache.ClientDataCache;

import java.util.HashMap;
import java.util.Map;

public class ParamsMap {
	/**
	 * 应用分类ID集合
	 */
	private String appSortIds;

	/**
	 * The map is public and getParams returns it without copying, so any caller can add, replace
	 * or remove entries directly.
	 */
	public Map<String, Object> params;
	/**
	 * 应用ID列表
	 */
	private String appIds;
	/**
	 * 应用查时名
	 */
	private String appName;
	/**
	 * 本地区id
	 */
	private String regionIds;
	/**
	 * 当前查找页号
	 */
	private int curPage = 1;
	/**
	 * 每页条数
	 */
	private int page_size = 100;
	/**
	 * 更新包ID
	 */
	private String appVersionList;

	/**
	 * 获取维护公告  平台ID
	 */
	private String portalId;
	/**
	 * 获取维护公告  平台版本
	 */
	private String portalVersion;

	/**
	 * 用户名
	 */
	private String staffName;

	/**
	 * 部门
	 */
	private String department;
	/**
	 * 职位
	 */
	private String post;

	/**
	 * 用户编码
	 */
	public String userCode;
	/**
	 * 手机号
	 */
	public String telPhone;

	/**
	 * 密码
	 */
	public String userPassword;
	/**
	 * 旧密码
	 */
	public String userOldPassword;

	/**
	 * 新密码
	 */
	public String userNewPassword;
	/**
	 * 确认密码
	 */
	public String userConfirmPassword;

	public ParamsMap() {
		params = new HashMap<String, Object>();
		// These entries are fixed text; only the ticket comes from runtime state.
		params.put("key", "mkey");
		params.put("version", "1.0.0");
		params.put("device_id", "1110000002");
		params.put("os_type", "Android");
		params.put("os_version", "4.0.0.1");
		params.put("terminal_type", "Phone");
		// If the cache returns null, String.valueOf stores the text "null" rather than a null
		// entry.
		params.put("ticket",  String.valueOf(ClientDataCache.getBusinessData("ticket")));
	}

	/**
	 * 初始化参数
	 *
	 */
	public ParamsMap(String terminalType, String osVer, String deviceId) {
		// Seeds the same entries as the no-argument constructor, except that device id, OS version
		// and terminal type come from the arguments and are stored as given, including null.
		params = new HashMap<String, Object>();
		params.put("key", "mkey");
		params.put("version", "1.0.0");
		params.put("device_id", deviceId);
		params.put("os_type", "Android");
		params.put("os_version", osVer);
		params.put("terminal_type", terminalType);
        params.put("ticket",  String.valueOf(ClientDataCache.getBusinessData("ticket")));
	}

	/**
	 * 构造请求的参数
	 */
	public void setParams(ParamsMap params) {
		// Reads every value from this instance's own getters and writes it into this.params,
		// overwriting any entry with the same key. Unset String fields go in as null values, which
		// HashMap accepts. The int fields become strings, so the defaults give cur_page "1" and
		// page_size "100".
		this.params.put("app_sort_ids", getAppSortIds());
		this.params.put("app_ids", getAppIds());
		this.params.put("app_name", getAppName());
		this.params.put("region_ids", getRegionIds());
		this.params.put("cur_page", String.valueOf(getCurPage()));
		this.params.put("page_size", String.valueOf(getPage_size()));
		this.params.put("app_version_list", getAppVersionList());
		// The portal id is stored under the key app_id, not under a portal key.
		this.params.put("app_id", getPortalId());
		this.params.put("portal_version", getPortalVersion());
		this.params.put("user_code", getUserCode());
		this.params.put("user_password", getUserPassword());
		this.params.put("tel", getTelPhone());
		this.params.put("user_new_password", getUserNewPassword());
		this.params.put("user_old_password", getUserOldPassword());
		this.params.put("user_confirm_password", getUserConfirmPassword());
		this.params.put("staff_name", getStaffName());
		this.params.put("department", getDepartment());
		this.params.put("post", getPost());
	}

	public String getUserOldPassword() {
		return userOldPassword;
	}

	public void setUserOldPassword(String userOldPassword) {
		this.userOldPassword = userOldPassword;
	}

	public String getUserNewPassword() {
		return userNewPassword;
	}

	public void setUserNewPassword(String userNewPassword) {
		this.userNewPassword = userNewPassword;
	}

	public String getUserConfirmPassword() {
		return userConfirmPassword;
	}

	public void setUserConfirmPassword(String userConfirmPassword) {
		this.userConfirmPassword = userConfirmPassword;
	}

	public String getTelPhone() {
		return telPhone;
	}

	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getAppSortIds() {
		return appSortIds;
	}

	public Map<String, Object> getParams() {
		return this.params;
	}

	public void setAppSortIds(String appSortIds) {
		this.appSortIds = appSortIds;
	}

	public String getAppIds() {
		return appIds;
	}

	public void setAppIds(String appIds) {
		this.appIds = appIds;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getRegionIds() {
		return regionIds;
	}

	public void setRegionIds(String regionIds) {
		this.regionIds = regionIds;
	}

	public int getCurPage() {
		return curPage;
	}

	/**
	 * Stored without a bounds check, so zero or negative page numbers reach cur_page unchanged.
	 */
	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public int getPage_size() {
		return page_size;
	}

	/**
	 * Also unchecked; for example, setPage_size(20) followed by setParams puts page_size "20".
	 */
	public void setPage_size(int page_size) {
		this.page_size = page_size;
	}

	public String getAppVersionList() {
		return appVersionList;
	}

	public void setAppVersionList(String appVersionList) {
		this.appVersionList = appVersionList;
	}

	public String getPortalId() {
		return portalId;
	}

	public void setPortalId(String portalId) {
		this.portalId = portalId;
	}

	public String getPortalVersion() {
		return portalVersion;
	}

	public void setPortalVersion(String portalVersion) {
		this.portalVersion = portalVersion;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

}
