/*
 * Looks up the chat server address over HTTP for one account and stores it in TimHost. The
 * constructor queues this object on a HostReconnectRunnable, whose worker thread calls doConnect.
 * When the lookup fails, doConnect sleeps 10 seconds on that thread and queues itself again, so
 * retries repeat until a lookup succeeds.
 */
package com.zenronix.tim.conn;

import com.zenronix.tim.common.NativeHttpClient;
import com.zenronix.tim.common.ResponseWrapper;
import com.zenronix.tim.common.TimException;

import java.util.concurrent.TimeUnit;

public class ConnectConsoleThread {
 
	private String accessUrl;
	private String accountid;
	private HostReconnectRunnable reconnector;
	private NativeHttpClient httpClient;
	
	public ConnectConsoleThread (String accessUrl, String accountid, HostReconnectRunnable reconnectRunnable) {
		this.accessUrl = accessUrl;
		this.accountid = accountid;
		this.reconnector = reconnectRunnable;
		this.httpClient = new NativeHttpClient();
		start();
	}
	
	public void start() {
		reconnect();
	}
	
	public void reconnect() {
		reconnector.pushEvent(this);
	}
	
	/**
	 * The sleep blocks the shared worker, so any other queued lookups wait those 10 seconds too.
	 */
	public void doConnect() {
		try {
			authorHost();
		} catch (Exception e) {
			System.out.println("10s after reconnect()...");
			try {
				TimeUnit.SECONDS.sleep(10);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			reconnect();
		}
	}
	
	private ResponseWrapper authorHost() throws TimException, Exception {
		ResponseWrapper response = null;
		
		try {
			ResponseWrapper responseHost = httpClient.sendGet(accessUrl + "/tim/address", "account=" + accountid, null);   
			
			if(responseHost == null || responseHost.responseCode != 200) { 
				throw new TimException("author host failed..");
			}
			
			// A 200 reply without a server host counts as success but leaves TimHost unchanged,
			// and no retry follows.
			if(responseHost.responseCode == 200 && responseHost.timServerHost != null) {
				
				String host = responseHost.timServerHost.getIp();
				int port = responseHost.timServerHost.getPort(); 
				TimHost.set(host, port);
			}
			 
			return response;
		} catch (Exception e) {
			// Every failure, including the non-200 case above, reaches doConnect as a
			// TimException, which starts the retry.
			throw new TimException("authorHost error..");
		}  
	}
	
}
