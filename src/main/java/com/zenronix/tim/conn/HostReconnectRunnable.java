/*
 * Runs queued ConnectConsoleThread lookups one at a time, in arrival order, on the single thread
 * that executes run. pushEvent may be called from any thread. shutdown stops the loop by setting
 * closed and interrupting a blocked take.
 */
package com.zenronix.tim.conn;

import com.zenronix.tim.callback.RunnableCallback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class HostReconnectRunnable extends RunnableCallback {
	private BlockingQueue<ConnectConsoleThread> queue = new LinkedBlockingDeque<ConnectConsoleThread>();
	private boolean closed = false;
	private Thread thread = null;

	public void pushEvent(ConnectConsoleThread node) {
		queue.offer(node);
	}
	
	@Override
	public void run() {
		System.out.println("Successfully start reconnect console thread");
		thread = Thread.currentThread();
		while (!closed) {
			ConnectConsoleThread client;
			try {
				client = queue.take();
				if (client == null) {
					continue;
				}
			} catch (InterruptedException e) {
				continue;
			}
			try {
				// doConnect may queue the same client again, so one entry can cycle until its
				// lookup succeeds.
				client.doConnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.out.println("Successfully shutdown reconnect console thread");

	}

	@Override
	public void shutdown() {
		closed = true;
		thread.interrupt();		
	}

	@Override
	public Object getResult() {
		return -1;
	}
	 
}
