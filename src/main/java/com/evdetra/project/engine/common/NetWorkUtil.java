/*
 * Reads the active network from ConnectivityManager. netWorkConnection reports whether any such
 * network is available, and isWifi additionally requires it to be Wi-Fi.
 */
package com.evdetra.project.engine.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

	/****************************************************************************************************
	 * Method_Name:netWorkConnection
	 * @Param:    判断网络（移动数据，wifi）是否连接
	 * @Return:   boolean
	 ***************************************************************************************************/
	public static boolean netWorkConnection(Context mContext) {
		
			ConnectivityManager manager = (ConnectivityManager)mContext
			.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		// In effect this is true only when an active network exists and isAvailable returns true;
		// no active network gives false.
		return (networkinfo != null)&& (networkinfo == null || networkinfo.isAvailable());
	}

	/****************************************************************************************************
	 * Method_Name:isWifi
	 * @Param:    判断wifi是否连接
	 * @Return:   boolean
	 ***************************************************************************************************/
	public static boolean isWifi(Context mContext) {
		ConnectivityManager manager = (ConnectivityManager)mContext
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		// Mobile data or any other non-Wi-Fi type returns false even when connected.
		return (networkinfo != null && networkinfo.isAvailable() && networkinfo
	    .getType() == ConnectivityManager.TYPE_WIFI);
		}
}
