/*
 * Static helpers that act on other apps through Android intents and system services. They install
 * an APK with a view intent, uninstall a package with a delete intent, and launch an app. Every
 * launch path attaches the JSON built by getParams under "req_params". A separate check tells
 * whether a process with a given name is running. startNativeApp shows a toast whenever no launch
 * succeeded, including after a caught exception.
 */
package com.evdetra.project.engine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenronix.core.cache.ClientDataCache;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAppManager {

	 /**
     * 打开本地apk
     * @param context
     * @param apkPath
     */
	public static void installNativeApp(Context context, String apkPath) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	 /**
     * 卸载本地应用
     * @param context
     * @param packageName
     */
	public static void uninstallNativeApp(Context context, String packageName) {

		StringBuffer pstr=new StringBuffer();
		  pstr.append("package:").append(packageName);
		 
		  // For example, "com.example.app" becomes the URI "package:com.example.app", which
		  // ACTION_DELETE uses to pick the app.
		  Uri packageURI = Uri.parse(pstr.toString());
		  Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		  context.startActivity(uninstallIntent); 

	}

	 /**
     * 启动本地应用
     * @param context
     * @param param
     */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public static void startNativeApp(Context context, String packageName, String param, String app_id) {
		boolean isStart = false;
		try {
			if (!TextUtils.isEmpty(packageName)) {
				if (packageName.contains(";")) {
					// Input such as "com.example.app;com.example.app.MainActivity" names the
					// package and activity class directly. split drops trailing empty parts, so
					// "pkg;" gives one element and the index read throws, which the catch turns
					// into the toast.
					String[] packageInfo = packageName.split(";");
					if (!TextUtils.isEmpty(packageInfo[0]) && !TextUtils.isEmpty(packageInfo[1])) {
						ComponentName componetName = new ComponentName(packageInfo[0], packageInfo[1]);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("req_params", getParams(param, app_id));
						intent.putExtras(bundle);
						intent.setComponent(componetName);
						context.startActivity(intent);
						isStart = true;
					}
				} else {
					Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
					if (null != intent) {
						Bundle bundle = new Bundle();
						bundle.putString("req_params", getParams(param, app_id));
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
						isStart = true;
					} else {
						PackageManager pckMan = context.getPackageManager();
						intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// getPackageInfo throws when the package is not installed; the catch below
						// handles it and the toast is shown.
						PackageInfo pckInfo = pckMan.getPackageInfo(packageName, 0);
						intent.setPackage(pckInfo.packageName);
						List<ResolveInfo> apps = pckMan.queryIntentActivities(intent, 0);
						// This early return leaves without reaching the toast at the end.
						if (apps.size() < 1) {
							return;
						}
						ResolveInfo appInfo = apps.iterator().next();
						if (appInfo != null) {
							ComponentName activityComponent = new ComponentName(packageName, appInfo.activityInfo.name);
							Intent it = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("req_params", getParams(param, app_id));
							it.putExtras(bundle);
							it.setComponent(activityComponent);
							// The flag is added only when the context cannot host the new activity
							// in its own task.
							if (!(context instanceof Activity)) {
								it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							}
							context.startActivity(it);
							isStart = true;
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!isStart) {
			Toast.makeText(context, "应用无法启动", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the launch JSON: the cached ticket as "token", a fixed portal_id, app_id, "items"
	 * from AMS, "account" from AMS.subAccountItem or an empty string, and the caller's params.
	 * String.valueOf turns a missing ticket into "null". On JSONException the keys already added
	 * are still returned.
	 */
	private static String getParams(String param, String app_id) {
		JSONObject json = new JSONObject();
		try {
			json.put("token", String.valueOf(ClientDataCache.getBusinessData("ticket")));
			json.put("portal_id", "ZENRONIX_XJ_PORTAL");
			json.put("app_id", app_id);
			json.put("items", AMS.getDeptIDByAppID(app_id));
			if(AMS.subAccountItem.containsKey(app_id))
				json.put("account", AMS.subAccountItem.get(app_id));
			else{
				json.put("account", "");
			}
			json.put("params", param);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	/**
	 * 检查服务是否开启
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isServiceStarted(Context context, String PackageName) {
		boolean isStarted = false;
		try {
			ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> run = mActivityManager.getRunningAppProcesses();

			// Compares each running process name exactly with the given name and stops at the
			// first match.
			for (ActivityManager.RunningAppProcessInfo pro : run) {

				if (pro.processName.equals(PackageName)) {

					isStarted = true;
					break;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return isStarted;
	}
	
}
