/*
 * Holds the service code strings that select a server operation, gathered as constants so callers
 * refer to them by name. The AUTHOR codes cover login, logout and ticket validation, and the
 * PORTAL codes cover update checks, app queries and SMS sending.
 */
package com.evdetra.project;

public class Services {
	public static final String LOGIN_SERVICE_CODE= "AUTHOR_0001";
	public static final String LOGOUT_SERVICE_CODE = "AUTHOR_0002";
	public static final String CHECK_RUPDATE_SERVICE_CODE= "PORTAL_0003";
	public static final String CLICENT_UPDATE_SERVICE_CODE= "PORTAL_0004";
	public static final String APP_QUERY_SERVICE_CODE= "PORTAL_0002";
	public static final String RET_ADD_SERVICE_CODE= "RET_ADD";
	public static final String PORTAL_STARTPIC_QRY = "PORTAL_STARTPIC_QRY";
	public static final String TICKETVALID_SERVICE_CODE= "AUTHOR_0003";
	public static final String FILE_UPLOAD_SERVICE_CODE= "FILE_UPLOAD";
	/**
	 * FILE_DOWN_CODE is a separate code from FILE_UPLOAD_SERVICE_CODE; the two use different
	 * naming schemes.
	 */
	public static final String FILE_DOWN_CODE = "FILE_0000";
	public static final String CALL_SERVICE_CODE="PORTAL_SMS_SEND";
	public static final String CALL_PASSWORD_MODFY_SERVICE_CODE = "PASSWORD_MODFY";
	public static final String CALL_PASSWORD_RESET_SERVICE_CODE = "PASSWORD_RESET";
	//应用快速注册码
	public static final String PORTAL_APP_PRE_QRY_SERVICE_CODE = "PORTAL_APP_PRE_QRY";
	//应用排序
	public static final String PORTAL_APP_SORT = "PORTAL_APP_SORT";
	//应用搜索
	public static final String PORTAL_APP_AUTO = "PORTAL_APP_AUTO";
	//登陆检测请求验证码
	public static final String PORTAL_SMS_VALIDATE = "PORTAL_SMS_VALIDATE";
	//广告接口
	public static final String PORTAL_AD_QRY = "PORTAL_AD_QRY";
	//消息推送列表
	public static final String PORTAL_MSG_LIST_QRY = "PORTAL_MSG_LIST_QRY";
	//消息推送结果列表查询
	public static final String MSG_PUSH_RESULT_QRY = "MSG_HAD_READ";
	//三户列表查询
	public static final String THD_INTF_MSG_QRY = "THD_INTF_MSG_QRY";
	//三户使用查询
	public static final String THD_INTF_KPI_QRY = "THD_INTF_KPI_QRY";
	//版本更新日志
	public static final String PORTAL_UPDATE_LOG = "PORTAL_UPDATE_LOG";
	//专家技术支持问题类别
	public static final String MPPS2_QUESTION_CLASS_QRY = "MPPS2_QUESTION_CLASS_QRY";

}
