/*
 * Tracks send timeouts. pushEvent stores a copy of the message by id and puts the id in a
 * DelayQueue with OperationConstants.DELAY_TIME. The worker in run takes each id as it expires,
 * drops its entries and passes the stored copy to iListener.delayMsg. delEvent cancels a timeout.
 * sendqueue is a separate FIFO that run never reads; TimContext.trigger drains it.
 */
package com.zenronix.tim.conn;

import com.zenronix.tim.callback.RunnableCallback;
import com.zenronix.tim.common.OperationConstants;
import com.zenronix.tim.message.DelaySendMessage;
import com.zenronix.tim.message.TimChatMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class DelayReconnectRunnable extends RunnableCallback {
	private DelayQueue<DelaySendMessage> queue = new DelayQueue<>();
	/**
	 * Synchronized map: used from the caller threads and the worker thread.
	 */
	private Map<String, TimChatMessage> pengdingMessageMap = Collections.synchronizedMap(new HashMap<>()); //消息重发map
	private BlockingQueue<TimChatMessage> sendqueue = new LinkedBlockingDeque<>(); //发送队列
	private boolean closed = false;
	private Thread thread = null;
	private IListener iListener;

	public DelayReconnectRunnable(IListener iListener) {
		this.iListener = iListener;
	}

	public void pushEvent(TimChatMessage timChatMessage) {
		// Pushing the same id twice leaves two delay entries but only one stored copy, the later
		// one.
		queue.offer(new DelaySendMessage(timChatMessage.getMsgId() , OperationConstants.DELAY_TIME)); //添加消息到延迟队列，自动30s延迟
		pengdingMessageMap.put(timChatMessage.getMsgId(),timChatMessage); //保存消息副本;
	}

	public void sendEvent(TimChatMessage timChatMessage) {  
		sendqueue.offer(timChatMessage); //发送消息入队列
	}

	public BlockingQueue<TimChatMessage> getSendQueueEvent() { 
		return sendqueue;
	}
	
	public void delEvent(DelaySendMessage delaySendMessage) {
		queue.remove(delaySendMessage);
		if(pengdingMessageMap.containsKey(delaySendMessage.getMessageId())) {//消息队列删除;
			pengdingMessageMap.remove(delaySendMessage.getMessageId());
		}
		System.out.println("delEvent ......." + queue.size() + "----------------" + pengdingMessageMap.size());
	}

	@Override
	public void run() {
		System.out.println("Successfully start reconnect Delay thread");
		thread = Thread.currentThread();
		while (!closed) { 
			DelaySendMessage message; 
			try {
				// take blocks until the earliest entry's delay has expired.
				message = queue.take();
				if (message == null) {
					continue;
				}
			} catch (InterruptedException e) {
				// The interrupt from shutdown lands here; the loop then sees closed and exits.
				continue; 
			}

			try {    
				//超时控制
				System.out.println("======delay message==============" + message.getMessageId());
				if(iListener != null) {
					// The copy is read before delEvent removes it. If no copy is stored under the
					// id, delayMsg receives null.
					TimChatMessage timChatMessage = pengdingMessageMap.get(message.getMessageId());
					delEvent(message);
					iListener.delayMsg(timChatMessage); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}  
		}
		System.out.println("Successfully shutdown reconnect Delay thread");

	}

	@Override
	public void shutdown() {
		// run must already have started, since thread is only assigned there.
		closed = true;
		thread.interrupt();
	}

	@Override
	public Object getResult() {
		return -1;
	} 
}
