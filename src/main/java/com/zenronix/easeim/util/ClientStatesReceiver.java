/*
 * A single, process-wide broadcast receiver that watches connectivity changes and shows
 * ImTipDialog when neither mobile data nor Wi-Fi is connected, and closes it once either one is.
 * Callers get the receiver through getInstance, then register it on a context with
 * registerConnectionReceiver and remove it with unRegisterReceiver.
 */
package com.zenronix.easeim.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenronix.easeim.widget.ImTipDialog;

/**
 * 切换WiFi，关闭网络设置监听广播
 */

public class ClientStatesReceiver extends BroadcastReceiver {
    private static ClientStatesReceiver mReceiver;
    private ClientStatesReceiver(){
    }
    public static ClientStatesReceiver getInstance(){
        if(mReceiver == null){
            synchronized (ClientStatesReceiver.class){
                if(mReceiver == null){
                    mReceiver = new ClientStatesReceiver();
                }
            }
        }
        return mReceiver;
    }

    // 注册网络变化广播
    public void registerConnectionReceiver(Context ctx) {
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        // Registers the static instance, which is the same object as this when it was obtained
        // through getInstance.
        ctx.registerReceiver(mReceiver, filter);
    }

    // 取消网络广播监听
    public void unRegisterReceiver(Context ctx) {
        // Android throws IllegalArgumentException if this receiver is not registered on the given
        // context.
        ctx.unregisterReceiver(mReceiver);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null NetworkInfo counts as disconnected: with Wi-Fi off and no mobile network both are
        // null, so the dialog shows; other network types are not checked.
        if ((mobNetInfo == null || !mobNetInfo.isConnected())
                && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
            ImTipDialog.getInstance().showDialog();
        } else {
            ImTipDialog.getInstance().closeDialog();
        }
    }
}
