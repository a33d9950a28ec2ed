package com.zenronix.core.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态查询。
 */
public class NetWorkUtil {

    /** @return 当前有可用网络连接时为 true */
    public static boolean netWorkConnection(Activity activity) {
        NetworkInfo info = activeInfo(activity);
        return info != null && info.isConnected();
    }

    /** @return 当前连接为 Wi-Fi 时为 true */
    public static boolean isWifi(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
