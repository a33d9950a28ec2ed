/*
 * Installs itself as the process-wide default uncaught-exception handler. Each uncaught throwable
 * is logged with the package and thread name and then passed to the handler that was installed
 * before, so the platform's normal crash behaviour still follows.
 */
package com.evdetra.project;

import android.util.Log;

/**
 * 未捕获异常处理：记录日志后交给系统默认的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private TrayApplication mApplication;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(TrayApplication application) {
        mApplication = application;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Stops a second init from recording this handler as its own predecessor, which would make
        // uncaughtException call itself without end.
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Before init has run, no package name is known and an empty string is logged in its
        // place.
        String app = mApplication == null ? "" : mApplication.getPackageName();
        Log.e(TAG, "uncaught exception in " + app + " thread " + thread.getName(), ex);
        // With no earlier handler the exception is only logged here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
