/*
 * Wraps one DelayReconnectRunnable, which the constructor starts on its own AsyncLoopThread.
 * reconnect arms a timeout, send queues a message for TimContext.trigger to resend, and remove
 * cancels a timeout.
 */
package com.zenronix.tim.conn;

import com.zenronix.tim.callback.AsyncLoopThread;
import com.zenronix.tim.message.DelaySendMessage;
import com.zenronix.tim.message.TimChatMessage;

import java.util.concurrent.BlockingQueue;

public class DelayCallBackThread {
	private DelayReconnectRunnable delayReconnectRunnable;
	
	public DelayCallBackThread(IListener iListener) {
		this.delayReconnectRunnable = new DelayReconnectRunnable(iListener);
		new AsyncLoopThread(delayReconnectRunnable, true, Thread.MIN_PRIORITY, true); //开启线程
	}
	
	/**
	 * Only arms the timeout; no connection work happens here.
	 */
	public void reconnect(TimChatMessage message) {
		delayReconnectRunnable.pushEvent(message);
	}
	
	public void send(TimChatMessage message) {
		delayReconnectRunnable.sendEvent(message);
	} 
	
	public BlockingQueue<TimChatMessage> getSendQueue() {
		return delayReconnectRunnable.getSendQueueEvent();
	}
	
	public void remove(DelaySendMessage message) {
		delayReconnectRunnable.delEvent(message);
	}
}
