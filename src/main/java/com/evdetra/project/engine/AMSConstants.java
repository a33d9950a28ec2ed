/*
 * Holds the short codes used for app statistics, by event and by client type; AMS_APP_USE and
 * AMS_APP_TYPE_A share the value "10A".
 */
package com.evdetra.project.engine;

public interface AMSConstants {

	/**
	 * 应用使用流程统计。
	 */
	public final static String AMS_APP_USE = "10A";// 应用使用10A
	/**
	 * 应用的首次打开流程统计。
	 */
	public final static String AMS_APP_FIRST_INS = "10F";// 应用首次打开10F

	public final static String AMS_APP_UNINSTALL = "10U";// 应用卸载10U
	public final static String AMS_APP_UPDATE = "10M";// 应用更新10M
	public final static String AMS_APP_DOWN = "10D";// 应用下载10D


	public final static String AMS_APP_TYPE_A = "10A";// Android客户端

	public final static String AMS_APP_TYPE_P = "10P";// PC客户端

}
