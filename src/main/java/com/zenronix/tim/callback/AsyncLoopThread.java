/*
 * The worker thread runs loop, which calls fn, reads its result and sleeps. cleanup only sets the
 * volatile stopped flag and calls fn.shutdown, so the loop ends at its next check. That happens
 * after the current run or sleep, or sooner if interrupt wakes the sleep. sleeping is true only
 * while inside Thread.sleep.
 */
package com.zenronix.tim.callback;

/**
 * Runs a RunnableCallback on its own thread, repeating it every getResult() seconds until that
 * is negative (or not a number) or the thread is cleaned up.
 */
public class AsyncLoopThread implements SmartThread {

    private final Thread thread;
    private final RunnableCallback fn;
    private volatile boolean sleeping = false;
    private volatile boolean stopped = false;

    public AsyncLoopThread(RunnableCallback fn, boolean daemon, int priority, boolean start) {
        this.fn = fn;
        this.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, fn.getClass().getSimpleName());
        thread.setDaemon(daemon);
        thread.setPriority(priority);
        if (start) {
            thread.start();
        }
    }

    private void loop() {
        while (!stopped) {
            try {
                fn.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            Object result = fn.getResult();
            if (!(result instanceof Number) || ((Number) result).longValue() < 0) {
                break;
            }
            long seconds = ((Number) result).longValue();
            // A result of 0 reruns at once without sleeping; for example, 5 sleeps 5000 ms between
            // runs.
            if (seconds > 0) {
                sleeping = true;
                try {
                    Thread.sleep(seconds * 1000L);
                } catch (InterruptedException e) {
                    // woken early: check stopped and go on
                } finally {
                    sleeping = false;
                }
            }
        }
    }

    @Override
    public void cleanup() {
        stopped = true;
        fn.shutdown();
    }

    @Override
    public void start() {
        // Only for threads built with start false, since a Java Thread can be started once.
        thread.start();
    }

    @Override
    public void interrupt() {
        thread.interrupt();
    }

    @Override
    public void join() throws InterruptedException {
        thread.join();
    }

    @Override
    public Boolean isSleeping() {
        return sleeping;
    }
}
