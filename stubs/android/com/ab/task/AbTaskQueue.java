// Stand-in for AndBase (com.ab), written for this app: serial background task queue.
package com.ab.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs queued items one after another on one worker thread (get), then update on the main thread. */
public class AbTaskQueue {
    private static AbTaskQueue instance;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static synchronized AbTaskQueue getInstance() {
        if (instance == null) instance = new AbTaskQueue();
        return instance;
    }

    public void execute(final AbTaskItem item) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                AbThread.runItem(item);
            }
        });
    }
}
