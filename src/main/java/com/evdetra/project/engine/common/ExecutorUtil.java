/*
 * Holds one shared cached thread pool, created when the class loads.
 */
package com.evdetra.project.engine.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 * **/
public class ExecutorUtil {

	public static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
	
}
