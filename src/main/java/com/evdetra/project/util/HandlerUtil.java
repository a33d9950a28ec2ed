/*
 * Posts, delays and cancels Runnables on the main thread through one shared handler.
 */
package com.evdetra.project.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程执行任务。
 */
public class HandlerUtil {

    /**
     * Bound to the main looper, so tasks posted from any thread run on the UI thread in posting
     * order.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable r) {
        MAIN.post(r);
    }

    public static void runOnUiThreadDelay(Runnable r, int delayMillis) {
        MAIN.postDelayed(r, delayMillis);
    }

    /**
     * Drops pending posts of this same Runnable instance, such as a delayed one that has not run
     * yet.
     */
    public static void removeRunable(Runnable r) {
        MAIN.removeCallbacks(r);
    }
}
