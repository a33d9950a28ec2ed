/*
 * Holds static state shared across the process: a concurrent map from any key to an
 * AppCenterAdapter.ViewHolder, and a per-thread Object slot.
 */
package com.evdetra.project.engine;

import com.evdetra.project.adapter.AppCenterAdapter;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载监控工具
 * **/
final public class DownMontorUtils {
	public static ConcurrentHashMap<Object, AppCenterAdapter.ViewHolder>  downMintor = new ConcurrentHashMap<Object, AppCenterAdapter.ViewHolder>() ;
	public static ThreadLocal<Object> appIdThreadLocal = new ThreadLocal<Object>() ;
	public void getThreadLocalInstanc(){
		appIdThreadLocal = new ThreadLocal<Object>();
	}
	
	
}
