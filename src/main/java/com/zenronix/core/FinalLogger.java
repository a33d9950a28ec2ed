package com.zenronix.core;

import android.content.Context;
import android.util.Log;

/**
 * 日志输出，统一走 android.util.Log；消息为 null 时输出 "null"。
 */
public class FinalLogger {

    public static void d(Context context, String msg) {
        Log.d(context == null ? "FinalLogger" : context.getClass().getSimpleName(), String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
