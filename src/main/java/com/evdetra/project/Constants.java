/*
 * Holds the portal's service addresses and a set of mutable global flags shared between screens.
 * The host is read once from a string resource when the class is first initialised. Every other
 * address is built from it by string concatenation, and static initialisers run in textual order,
 * so a field must be declared after every field it appends to. The flags are plain public statics
 * with no synchronisation; one screen sets them and a later screen reads and resets them.
 */
package com.evdetra.project;

/**
 * 门户常量：服务地址与全局标志。
 * 所有服务地址都由唯一的设置 server_host（res/values/settings.xml）拼出；
 * 门户接口 X 的地址为 SERIVCE_IP + "api/" + "X"。
 */
public class Constants {

    /** 服务器主机，取自字符串资源 server_host（应用在本类首次使用前已创建）。 */
    public static String SERVER_HOST = TrayApplication.getTrayApplication()
            .getString(com.chinatelecom.xinjiang.portal.R.string.server_host);

    /** 门户服务根地址 */
    public static String SERIVCE_IP = "http://" + SERVER_HOST + ":9001/portal/";
    /** 下载根地址（图标、应用包、日志图标） */
    public static String SERIVCE_DOWNLOAD = SERIVCE_IP + "download/";
    /** H5 页面根地址 */
    public static String SERVICE_H5_IP = "http://" + SERVER_HOST + ":9001/portal/h5";

    /**
     * Declared after SERIVCE_IP so it sees the finished root; placed above it, the still-null root
     * would be concatenated as the text "null".
     */
    private static final String API = SERIVCE_IP + "api/";

    // 登录与账户
    public static String CLICENT_LOGIN = API + "CLICENT_LOGIN";
    /**
     * Each endpoint is a non-final static computed once at class initialisation, so a later change
     * to SERVER_HOST or SERIVCE_IP does not rebuild it.
     */
    public static String CLICENT_LOGIN_Integration = API + "CLICENT_LOGIN_Integration";
    public static String CLICENT_LAYOUT = API + "CLICENT_LAYOUT";
    public static String CLICENT_CAPTCHA = API + "CLICENT_CAPTCHA";
    public static String CLICENT_UP_CHECK = API + "CLICENT_UP_CHECK";
    public static String SMS_SEND = API + "SMS_SEND";
    public static String VALID_SMSCODE = API + "VALID_SMSCODE";
    public static String PWD_RESET = API + "PWD_RESET";
    public static String PWD_MODIFY = API + "PWD_MODIFY";
    public static String FORGOTPASSWORD = API + "FORGOTPASSWORD";
    public static String REGISTERED = API + "REGISTERED";
    public static String USERINFO = API + "USERINFO";
    public static String USERMODIFY = API + "USERMODIFY";
    public static String TICKETVALID = API + "TICKETVALID";
    public static String REGION_GET = API + "REGION_GET";
    public static String USER_STATISTICS = API + "USER_STATISTICS";

    // 应用
    public static String QUERY_APP_LIST = API + "QUERY_APP_LIST";
    public static String QUERY_DEFAULT_APP_LIST = API + "QUERY_DEFAULT_APP_LIST";
    public static String QUERY_recommendAPP_LIST = API + "QUERY_recommendAPP_LIST";
    public static String QUERY_APP_SORT = API + "QUERY_APP_SORT";
    public static String APP_UP_CHECK = API + "APP_UP_CHECK";
    public static String SELF_LAUNCH_SETTING = API + "SELF_LAUNCH_SETTING";
    public static String SERVICE_MESSAGE_TYPE_CALL = API + "SERVICE_MESSAGE_TYPE_CALL";

    // 首页广告、公告、启动图
    public static String QUERY_ADV_LIST = API + "QUERY_ADV_LIST";
    public static String QUERY_NOTICE_LIST = API + "QUERY_NOTICE_LIST";
    public static String STARTPIC_QRY = API + "STARTPIC_QRY";
    public static String PORTAL_AD_QRY = API + "PORTAL_AD_QRY";

    // 消息
    public static String SERVICE_MESSAGE_CALL = API + "SERVICE_MESSAGE_CALL";
    public static String PORTAL_MSG_LIST_QRY = API + "PORTAL_MSG_LIST_QRY";
    public static String MSG_PUSH_RESULT_QRY = API + "MSG_PUSH_RESULT_QRY";

    // 反馈与更新日志
    public static String MPPS2_QUERY = API + "MPPS2_QUERY";
    public static String RET_ADD = API + "RET_ADD";
    public static String PORTAL_UPDATE_LOG = API + "PORTAL_UPDATE_LOG";

    /** 门户版本号，启动时设为 versionName */
    public static String PORTAL_OBJECT_VERSION = "";

    /** 调试用：强制走客户端更新流程，正式使用时关闭 */
    public static boolean BUG_UPDATE = false;
    /** 被踢下线/登录超时，下一个登录界面需提示 */
    public static boolean isLoginOut = false;
    /** 手势密码界面是否由后台返回触发 */
    public static boolean IS_HTH = false;
    /** 非 0 表示程序曾退到后台，回到前台时需验证手势密码 */
    public static long ITME_OUT = 0;
    /** 后续界面要求关闭相册选择界面 */
    public static boolean IS_OUT_MAIN_PIC_ACTIVITY = false;
    /** 应用列表发生变化，主界面需重新绑定 */
    public static boolean REFRESH_MAIN_ACTIVITY = false;
    /** "yes" 表示应用列表已变化，其他界面需刷新 */
    public static String REFRESH_MARKED = "no";
    /** 反馈附带图片的文件 id，提交成功后清空 */
    public static String imageID = "";
}
