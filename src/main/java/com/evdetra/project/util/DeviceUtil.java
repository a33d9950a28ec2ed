/*
 * Static helpers that read device facts for request parameters. getDeviceId mixes hashes of
 * telephony values and ANDROID_ID into a UUID, so the same inputs always give the same string.
 */
package com.evdetra.project.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 设备信息：终端类型、系统版本、设备标识、版本名，用作请求的公共参数。
 */
public class DeviceUtil {

    /** 大屏为 "Pad"，其余为 "Phone" */
    public static String getTabletDevice(Context context) {
        // Masks out the size bits. Size constants rise from small to normal, large and xlarge, so
        // ">= LARGE" counts both large and xlarge screens as "Pad".
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Pad" : "Phone";
    }

    public static String getOsVersion() {
        return String.valueOf(android.os.Build.VERSION.RELEASE);
    }

    /** 由 IMEI、SIM 序列号与 ANDROID_ID 合成的稳定标识；无电话权限时只用 ANDROID_ID */
    public static String getDeviceId(Context context) {
        String tmDevice = "";
        String tmSerial = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Prefixing "" turns a null return into the text "null", which still hashes to a
                // fixed value.
                tmDevice = "" + tm.getDeviceId();
                tmSerial = "" + tm.getSimSerialNumber();
            }
        } catch (SecurityException e) {
            // Without phone permission both telephony strings stay "", whose hash is 0.
            D.d("DeviceUtil", "no phone state permission: " + e.getMessage());
        }
        String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The high 64 bits come from the ANDROID_ID hash. The low 64 bits put the device hash in
        // the upper half and OR in the serial hash. For example, without phone permission both
        // hashes are 0, so the low half is 0.
        UUID uuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return uuid.toString();
    }

    public static String getVersionName(Context context) {
        try {
            // Returns the versionName from the manifest, or "" if the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
