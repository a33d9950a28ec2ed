/*
 * Holds constants shared across the chat module: intent extra keys, group state codes, permission
 * request codes, and server endpoints built from the app's configured host when the class loads.
 */
package com.zenronix.easeim;

/**
 *
 * 类说明 常量类
 */
public class ImConstant {

	public final static String EXTRA_CHAT_NAME = "chatName";
	public final static String EXTRA_CHAT_TYPE = "chatType";
	public final static String EXTRA_CHAT_ID = "chatId";
	public final static String EXTRA_IMUSER = "imuser";

	public final static String ACCOPMLISH_GROUP = "10B";
	public final static String UN_ACCOPMLISH_GROUP = "10A";

	/**
	 * Request codes that let a permission result be matched to the request that asked for it.
	 */
	public final static int PREMISSSION_CAMERA = 10;
	public final static int PREMISSSION_RECORD_AUDIO = 11;
	public final static int PREMISSSION_FILE = 12;

	/**
	 * Host and port only, with no scheme, unlike the HTTP endpoints below.
	 */
	private final static String net_ip = com.evdetra.project.Constants.SERVER_HOST + ":9005";
	private final static String net_server = "http://" + com.evdetra.project.Constants.SERVER_HOST + ":9001/cpc_app/api/call";
	private final static String local_server = "http://192.168.1.15:8082/cpc-app/api/call";

	/**
	 * Built the same way as net_server, on the same host and port but with a different path.
	 */
	private final static String download_ip = "http://" + com.evdetra.project.Constants.SERVER_HOST + ":9001/plist";

	public static String getImIp() {
		return net_ip;
	}

	public static String getImServer() {
		return net_server;
	}

	public static String getDownload_ip() {
		return download_ip;
	}

}
