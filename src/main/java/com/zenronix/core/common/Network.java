package com.zenronix.core.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络类型：{@link #NONE} 无连接，{@link #WIFI}，{@link #MOBILE} 移动网络，{@link #OTHER} 其他连接。
 */
public class Network {

    public static final int NONE = 0;
    public static final int WIFI = 1;
    public static final int MOBILE = 2;
    public static final int OTHER = 3;

    private static final Network INSTANCE = new Network();
    private Context context;

    private Network() {
    }

    public static Network getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Integer getNetWorkType() {
        if (context == null) {
            return NONE;
        }
        NetworkInfo info = NetWorkUtil.activeInfo(context);
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return MOBILE;
            default:
                return OTHER;
        }
    }
}
