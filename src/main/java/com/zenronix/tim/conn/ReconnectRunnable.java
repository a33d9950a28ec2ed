/*
 * Runs one thread that blocks on an unbounded queue and reconnects the clients one at a time in
 * arrival order. pushEvent may be called from any thread. shutdown stops the loop by setting a
 * flag and interrupting the blocked take.
 */
package com.zenronix.tim.conn;

import com.zenronix.tim.callback.RunnableCallback;
import com.zenronix.tim.client.TimClient;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Worker loop that takes clients needing a (re)connect from a queue and calls doReconnect on
 * each, one at a time; doReconnect itself sleeps for the back-off.
 */
public class ReconnectRunnable extends RunnableCallback {

    private BlockingQueue<TimClient> queue = new LinkedBlockingDeque<TimClient>();
    private volatile boolean closed = false;
    private Thread thread = null;

    public void pushEvent(TimClient client) {
        queue.offer(client);
    }

    @Override
    public void run() {
        System.out.println("Successfully start reconnect thread");
        thread = Thread.currentThread();
        while (!closed) {
            TimClient client;
            try {
                client = queue.take();
            } catch (InterruptedException e) {
                // The interrupt from shutdown lands here, and the loop then rechecks closed and
                // exits.
                continue;
            }
            try {
                // A failure for one client is printed, so the thread keeps serving the rest.
                client.doReconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.out.println("Successfully shutdown reconnect thread");
    }

    @Override
    public void shutdown() {
        closed = true;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public Object getResult() {
        return -1;
    }
}
