/*
 * Supplies device type, OS version and device id for shared request parameters. Each call is
 * passed straight to DeviceUtil, with no logic of its own.
 */
package com.evdetra.project.engine.common;

import android.content.Context;

import com.evdetra.project.util.DeviceUtil;

/**
 * 请求公共参数所需的设备信息（与 DeviceUtil 相同）。
 */
public class TrayUtils {

    public static String getTabletDevice(Context context) {
        return DeviceUtil.getTabletDevice(context);
    }

    public static String getOsVersion() {
        return DeviceUtil.getOsVersion();
    }

    public static String getDeviceId(Context context) {
        return DeviceUtil.getDeviceId(context);
    }
}
