/*
 * Builds the form parameters sent with each portal request. Both constructors seed fixed client
 * fields and the ticket from ClientDataCache into the shared params map. The setters only store
 * values; nothing reaches the map until setParams copies every field under its wire key. Callers
 * therefore set fields first, then call setParams, then add a service_code and post getParams().
 */
package com.evdetra.project.engine.model;

import com.zenronix.core.cache.ClientDataCache;
import com.zenronix.core.http.AjaxParams;

public class ParamsVO {
	/**
	 * The map the request is built from. It is public and gets written three times: by the
	 * constructor, by setParams, and then by callers that add service_code.
	 */
	public AjaxParams params = new AjaxParams();
	private String appSortIds;
	private String appIds;
	private String appName;
	private String regionIds;
	/**
	 * The paging defaults go out as the strings "1" and "100" unless the setters change them
	 * before setParams.
	 */
	private int curPage = 1;
	private int page_size = 100;
	private String appVersionList;
	private String portalId;
	private String portalVersion;
	public String telPhone;
	public String userCode;
	public String userPassword;
	public String userOldPassword;
	public String userNewPassword;
	public String userConfirmPassword;
	private String staffName;
	private String department;
	private String post;

	/**
	 * Uses fixed device values; the three-argument constructor takes device id, OS version and
	 * terminal type from the caller instead.
	 */
	public ParamsVO() {
		params.put("key", "mkey");
		params.put("version", "1.0.0");
		params.put("device_id", "1110000002");
		params.put("os_type", "Android");
		params.put("os_version", "4.0.0.1");
		params.put("terminal_type", "Phone");
		// String.valueOf on an Object turns a missing cache entry (null) into the four-letter text
		// "null", so the ticket key is always present.
		String ticket = String.valueOf(ClientDataCache.getBusinessData("ticket"));
		params.put("ticket", ticket);
	}

	/**
	 * 使用指定的终端类型、系统版本和设备ID构造请求参数
	 * 
	 * @param terminalType
	 * @param osVer
	 * @param deviceId
	 */
	public ParamsVO(String terminalType, String osVer, String deviceId) {
		params.put("key", "mkey");
		params.put("version", "1.0.0");
		params.put("device_id", deviceId);
		params.put("os_type", "Android");
		params.put("os_version", osVer);
		params.put("terminal_type", terminalType);
		// Reads the ticket at construction time, so a ticket cached later is not picked up by an
		// existing instance.
		String ticket = String.valueOf(ClientDataCache.getBusinessData("ticket"));
		params.put("ticket", ticket);
	}

	/**
	 * Reads this object's own getters and writes every key, including those whose field is still
	 * null. So it must run after all setters, and before service_code is added so that key is not
	 * disturbed.
	 */
	public void setParams(ParamsVO params) {
		// 应用列表查询
		this.params.put("app_sort_ids", getAppSortIds());
		this.params.put("app_ids", getAppIds());
		this.params.put("app_name", getAppName());
		this.params.put("region_ids", getRegionIds());
		// The int fields are turned into text here, for example curPage 2 and page_size 50 become
		// "2" and "50".
		this.params.put("cur_page", String.valueOf(getCurPage()));
		this.params.put("page_size", String.valueOf(getPage_size()));
		// 应用检查升级是否有更新
		this.params.put("app_version_list", getAppVersionList());
		// 门户检查升级是否有更新
		this.params.put("app_id", getPortalId());
		this.params.put("portal_version", getPortalVersion());
		// 手机登录
		this.params.put("user_code", getUserCode());
		// Login fields and the password-change fields below are public as well as having setters,
		// so they can be filled either way.
		this.params.put("user_password", getUserPassword());
		// 手机验证码
		this.params.put("tel", getTelPhone());
		// 重置密码
		this.params.put("user_new_password", getUserNewPassword());
		this.params.put("user_old_password", getUserOldPassword());
		this.params.put("user_confirm_password", getUserConfirmPassword());

		// 修改联系人信息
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

	/**
	 * Returns the live map, not a copy, so entries the caller adds go out with the request.
	 */
	public AjaxParams getParams() {
		return params;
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

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public int getPage_size() {
		return page_size;
	}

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
