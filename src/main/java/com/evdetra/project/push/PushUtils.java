/*
 * Reads and writes push bind values in a private "push_bind" preferences file. A null value is
 * stored as "", so readers cannot tell it apart from an unbound key.
 */
package com.evdetra.project.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送绑定信息（userId、channelId），保存在 SharedPreferences，登录时上报给门户。
 */
public class PushUtils {

    private static final String PREF_NAME = "push_bind";

    /** 未绑定时返回 "" */
    public static String getBindValue(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static void setBindValue(Context context, String key, String value) {
        // apply writes to disk asynchronously, but getBindValue sees the new value at once.
        prefs(context).edit().putString(key, value == null ? "" : value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
