/*
 * Holds one process-wide server address; the last set call wins, and readers get it through get.
 */
package com.zenronix.tim.conn;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

public class TimHost {

	private static AtomicReference<InetSocketAddress> addressRef = new AtomicReference<InetSocketAddress>();
	
	public static void set(String host,int port) {
		InetSocketAddress inetSocketAddress= addressRef.get();
		if(inetSocketAddress == null) {
			InetSocketAddress newAddress = new InetSocketAddress(host, port);
			addressRef.compareAndSet(null, newAddress);
		}
		addressRef.set(new InetSocketAddress(host, port));
	}
	
	public static InetSocketAddress get() { 
		// Returns a placeholder with port 0 instead of null when no address has been set.
		return addressRef.get() == null ? new InetSocketAddress("", 0) : addressRef.get();
	}
}
