// Stand-in for AndBase (com.ab), written for this app: one-off background task.
package com.ab.task;

import android.os.Handler;
import android.os.Looper;

/** Runs an item's get() on a new thread, then its update() on the main thread. */
public class AbThread {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void execute(final AbTaskItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runItem(item);
            }
        }, "AbThread").start();
    }

    static void runItem(final AbTaskItem item) {
        if (item.listener == null) return;
        try {
            item.listener.get();
        } catch (RuntimeException e) {
            android.util.Log.w("AbThread", "task failed", e);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                item.listener.update();
            }
        });
    }
}
