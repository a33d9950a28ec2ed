/*
 * Buffers offline messages in one static list that every caller shares. pushBatch appends to the
 * current list and creates it on first use. getBatch detaches the whole list and leaves null, so
 * the next push starts a new one. TimContext.triggerOffline drains it every few seconds.
 */
package com.zenronix.tim.conn;

import com.zenronix.tim.message.TimOffLineMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

public class CallBackOfflineMessage {

	/**
	 * Null means nothing has been buffered since the last getBatch.
	 */
	private static AtomicReference<List<TimOffLineMessage>> messageBatchRef = new AtomicReference<List<TimOffLineMessage>>();

	/**
	 * Any exception from pushBatch is printed and swallowed, so callers never see a failure.
	 */
	public synchronized static void send(final TimOffLineMessage message) { 
		try {
			pushBatch(message); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * A null message is ignored and creates no list.
	 */
	public synchronized static void pushBatch(final TimOffLineMessage message) {
		
		if (message != null) {
			List<TimOffLineMessage> messageBatch = messageBatchRef.get();
			if (messageBatch == null) {
				messageBatch = new ArrayList<TimOffLineMessage>();
				// pushBatch and getBatch hold the class lock, so no other thread installs or takes
				// a list between this check and the add.
				messageBatchRef.compareAndSet(null, messageBatch);
			}
			messageBatch.add(message);
		}
	}
	
	/**
	 * The caller owns the returned list. It is null when nothing arrived since the previous call:
	 * two calls in a row give a list and then null.
	 */
	public synchronized static List<TimOffLineMessage> getBatch() {
		List<TimOffLineMessage> messageBatch = messageBatchRef.getAndSet(null);
		
		return messageBatch;
	}
	
	
	public static void main(String[] args) {
		TimOffLineMessage timOffLineMessage = new TimOffLineMessage();
		timOffLineMessage.setMsgId("" + new Random().nextInt());
		send(timOffLineMessage);
		
		List<TimOffLineMessage> messageBatch = messageBatchRef.getAndSet(null); 
		if (messageBatch != null) {
			System.out.println(messageBatch.size());
		}else {
			System.out.println("aaaaaaaaaaaaaa");
		}
	}
}
