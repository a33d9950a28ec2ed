/*
 * Runs background work on one shared cached thread pool and hands the result to the UI thread.
 * execute wraps the listener in a ChildThread, whose run calls onRunInThread on a pool thread and
 * then posts onRunUiThread with that result through HandlerUtil.runOnUiThread.
 */
package com.evdetra.project.helper;

import com.evdetra.project.util.HandlerUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultiThreadhelper {
    private static final ExecutorService executorService = Executors.newCachedThreadPool();

    public synchronized static <T> void execute(final RunOrUpdateListener<T> listener) {
        executorService.execute(new ChildThread<>(listener));
    }

    /**
     * Subclasses need only implement onRunInThread, since the UI callback defaults to doing
     * nothing.
     */
    public abstract static class SimpleRunOrUpdate<T> implements RunOrUpdateListener<T> {

        @Override
        public void onRunUiThread(T object) {
        }
    }

    public interface RunOrUpdateListener<T> {
        // 在子线程中运行
        T onRunInThread();

        // 在主线程中运行 执行线程结束后
        void onRunUiThread(T object);
    }

    private static class ChildThread<T> extends Thread {
        private RunOrUpdateListener<T> listener;

        public ChildThread(RunOrUpdateListener<T> listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // If onRunInThread throws, nothing is posted to the UI thread.
            T object = listener.onRunInThread();
            HandlerUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onRunUiThread(object);
                }
            });
        }
    }

}
