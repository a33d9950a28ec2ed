/*
 * Short wrappers over android.util.Log; the one-argument forms log under the tag "portal".
 */
package com.evdetra.project.util;

import android.util.Log;

/**
 * 调试日志的简写。
 */
public class D {

    private static final String TAG = "portal";

    public static void d(Object msg) {
        // String.valueOf turns null into "null", so a null message is logged instead of throwing.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(Object msg) {
        if (msg instanceof Throwable) {
            // A Throwable is logged with its stack trace; its message text may be null.
            Log.e(TAG, ((Throwable) msg).getMessage(), (Throwable) msg);
        } else {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
