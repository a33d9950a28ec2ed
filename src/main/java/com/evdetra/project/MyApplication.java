/*
 * Application subclass built on ImApplication that holds process-wide static state: a ticket flag,
 * the home role id and name, home page data lists and statistics-cycle maps for day, week and
 * month, role info, role apps and two home flags. onCreate only delegates to the parent.
 * getCurProcessName finds the name of the running process.
 */
package com.evdetra.project;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.zenronix.easeim.api.ImApplication;
import com.evdetra.project.engine.model.AppInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MyApplication extends ImApplication {
	public static boolean ticket = false;
	private static MyApplication application;
	public static String HOME_ROLE_ID;
	public static String HOME_ROLE_NAME;
	private static List<Activity> activityList = new LinkedList<Activity>();

	/* --------------------首页常用 B-------------------------- */

	public static List<Map<String, String>> newHomeDayData = new ArrayList<Map<String, String>>();

	public static List<Map<String, String>> newHomeWeekData = new ArrayList<Map<String, String>>();

	public static List<Map<String, String>> newHomeMonData = new ArrayList<Map<String, String>>();

	public static Map<String, String> STAT_CYCLE_VALUE_DAY = new HashMap<String,String>();
	public static Map<String, String> STAT_CYCLE_VALUE_WEEK = new HashMap<String,String>();
	public static Map<String, String> STAT_CYCLE_VALUE_MON = new HashMap<String,String>();

	public static List<Map<String, String>> role_info_list = new ArrayList<Map<String, String>>();

	public static List<AppInfoVO> role_Apps = new ArrayList<AppInfoVO>();

	public static boolean IS_SHOWHOME = false;

	public static boolean isGiveUpUpdate = false;

	/* -----------------首页常用 E-------------------------- */

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Matches this process's pid against ActivityManager.getRunningAppProcesses and returns that
	 * entry's processName; it returns null when no entry has the same pid.
	 */
	public static String getCurProcessName(Context context) {

		int pid = android.os.Process.myPid();

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {

			if (appProcess.pid == pid) {

				return appProcess.processName;

			}

		}
		return null;

	}

}
