package com.zenronix.tim.conn;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

public class TimHost {

	private static AtomicReference<InetSocketAddress> loginMsgRef = new AtomicReference<InetSocketAddress>();
	
	public static void set(String host,int port) {
		// Only the last set wins; the null check and compareAndSet make no difference to the
		// result.
		InetSocketAddress inetSocketAddress= loginMsgRef.get();
		if(inetSocketAddress == null) {
			InetSocketAddress newAddress = new InetSocketAddress(host, port);
			loginMsgRef.compareAndSet(null, newAddress);
		}
		loginMsgRef.set(new InetSocketAddress(host, port));
	}
	
	public static InetSocketAddress get() { 
		// Before any set, returns an empty host with port 0 instead of null.
		return loginMsgRef.get() == null ? new InetSocketAddress("", 0) : loginMsgRef.get();
	}
}
