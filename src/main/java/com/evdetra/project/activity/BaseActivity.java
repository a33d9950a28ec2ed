/*
 * Base screen for the app's activities, built on FinalActivity. onSaveInstanceState saves the
 * login data, the login response and role state to the bundle, and onCreate reads the same keys
 * back into ClientDataCache and static fields when the activity is recreated. Each instance
 * registers with AppManager on create and is removed on destroy. onPause starts a thread that,
 * after a short wait, sets Constants.ITME_OUT to 1 if the app is no longer in the foreground. The
 * next onResume then opens AppGestureActivity. Both steps run only when isShowGestureUI is true
 * and START_FROM_Token is false.
 */
package com.evdetra.project.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenronix.core.FinalActivity;
import com.zenronix.core.cache.ClientDataCache;
import com.evdetra.project.AppManager;
import com.evdetra.project.Constants;
import com.evdetra.project.MyApplication;
import com.evdetra.project.TrayApplication;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.helper.RoleChangeHelper;
import com.evdetra.project.resp.LoginResp;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class BaseActivity extends FinalActivity{
   
	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
		// A non-null bundle means this is a recreation; the keys read here match those written in
		// onSaveInstanceState.
		if(savedInstanceState != null){
     		//恢复退出前的跳转状态
     		TrayApplication.mLoginResp = (LoginResp) savedInstanceState.getSerializable("key_login_resp");
     		//恢复关键信息
     		ClientDataCache.removeAllBusinessData();
     		// The cache is emptied first, so after restore it holds only the entries set below,
     		// mostly filled from the restored login response.
     		LoginResp.Data data = TrayApplication.mLoginResp.getData();
 			String loginCode=savedInstanceState.getString("key_login_code");
 			String loginPwd=savedInstanceState.getString("key_login_pwd");
 			
 	    	ClientDataCache.addBusinessData("loginCode",loginCode);
 	    	ClientDataCache.addBusinessData("loginPwd", loginPwd);
 	    	
 	    	ClientDataCache.addBusinessData("user_name",data.getUser_name());
 	    	ClientDataCache.addBusinessData("user_sex", data.getSex());
 	    	ClientDataCache.addBusinessData("user_tel", data.getAcc_nbr());
 	    	ClientDataCache.addBusinessData("ticket", data.getTicket());
 	    	ClientDataCache.addBusinessData("eff_date", data.getEff_date());
 	    	ClientDataCache.addBusinessData("exp_date", data.getExp_date());
 	    	try {
 				// UserInfo is rebuilt by turning Data into JSON with Gson, so its keys follow
 				// Gson's field naming for Data.
 				ClientDataCache.addBusinessData("UserInfo", new JSONObject(new Gson().toJson(data)));
 			} catch (JSONException e) {
 				e.printStackTrace();
 			}
 	    	ClientDataCache.addBusinessData("regionId",data.getLatn_id());
 			
     		// 恢复缓存信息
     		MyApplication.HOME_ROLE_ID = savedInstanceState.getString("key_role_id",null);
     		// With a role list, cached AMS data is cleared and the saved role is re-selected by
     		// index. For role ids "a","b" and saved id "b", resetRole(1) runs. No saved id falls
     		// back to index 0, and an id with no match resets nothing.
     		MyApplication.role_info_list = (List) savedInstanceState.getSerializable("key_role_list");
     		if(MyApplication.role_info_list != null && !MyApplication.role_info_list.isEmpty()){
     			AMS.getInstance().clearAllCached();
     			if(MyApplication.HOME_ROLE_ID != null){
     				for(int i=0;i<MyApplication.role_info_list.size() ;i++){
     					if(MyApplication.role_info_list.get(i).get("role_id").equals(MyApplication.HOME_ROLE_ID)){
     						RoleChangeHelper.resetRole(i);
     						break;
     					}
     				}
     			}else{
     				RoleChangeHelper.resetRole(0);
     			}
     			
     		}
     		
     		// getBoolean returns false when the key is absent.
     		TrayApplication.START_FROM_Token = savedInstanceState.getBoolean("key_from_token");
     	}
 		
		AppManager.getAppManager().addActivity(this);
 	}

	 
 	/*
 	 * 是否显示手势密码
 	 * */
 	protected boolean isShowGestureUI() {
		// Subclasses return false to skip the background check and the gesture screen.
		return true;
 	}
 	
	@Override
 	protected void onResume() {
		if(isShowGestureUI() && !TrayApplication.START_FROM_Token){
			//程序曾退到后台时显示手势密码界面
 			if (Constants.ITME_OUT != 0) {
				Intent intent = new Intent(getApplicationContext(),
						AppGestureActivity.class);
 	 			startActivity(intent);
 	 			Constants.IS_HTH=true;
 	 		}
 	 		// Reset right away, so one trip to the background opens the gesture screen only once.
 	 		Constants.ITME_OUT = 0;
 	 		super.onResume();
		}else{
			super.onResume();
		}
 		
 	}

 	@SuppressLint("SimpleDateFormat")
 	@Override
 	protected void onPause() {
 		//稍后检查程序是否已退到后台
 		if(isShowGestureUI() && !TrayApplication.START_FROM_Token){
 			// The 600 ms wait lets a switch to another screen of this app settle first, so only a
 			// process that is really out of the foreground sets the flag.
 			new Thread(){
 	 			public void run() {
 	 			super.run();
	 	 			try {
	 					Thread.sleep(600);
	 				} catch (InterruptedException e) {
	 					e.printStackTrace();
	 				}
	 	 			if (!isAppOnForeground()) {
	 					Constants.ITME_OUT = 1;
	 	 		}
 	 		}
 	 		}.start();
 	 		super.onPause();
 		}else{
 			super.onPause();
 		}
 		
 	}
 	
 	@Override
 	protected void onDestroy() {
 		AppManager.getAppManager().finishActivity(this);
 		super.onDestroy();
 	}
 	

 	/**
 	 * 解析字符串时间
 	 * */
 	private long time(String str){
 		// Parses "yyyy-MM-dd HH:mm:ss" text and returns its epoch milliseconds.
 		SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
 	    Date date = null;
 		try {
 			date = sDate.parse(str);
 		} catch (ParseException e) {
 			e.printStackTrace();
 		}
 		
 		return date.getTime();
 	}
 	
 	/**
 	 * 程序是否在前台运行
 	 * 
 	 * @return
 	 */
 	public boolean isAppOnForeground() {
 		// Scans the running processes for one named after this package with foreground importance;
 		// a null process list gives false.
 		ActivityManager activityManager = (ActivityManager) getApplicationContext()
 				.getSystemService(Context.ACTIVITY_SERVICE);
 		String packageName = getApplicationContext().getPackageName();
 		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
 				.getRunningAppProcesses();
 		if (appProcesses == null)
 			return false;
 		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
 			if(appProcess.processName.equals(packageName)){
 				Log.e("appdev", appProcess.importance+"");
 			}
 			if (appProcess.processName.equals(packageName)
 					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
 				return true;
 			}
 		}
 		return false;
 	}
 	
 	
 	public void showToast(final String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
 	}
 	public void showToast(final int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
 	}
 	
 	
	/**
	 * Saves login code, password, login response, home role id, role list and the token flag under
	 * the keys onCreate restores; the role list must be Serializable for the cast.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//退出更换后存储关键信息
		outState.putString("key_login_code", (String) ClientDataCache.getBusinessData("loginCode"));
		outState.putString("key_login_pwd", (String) ClientDataCache.getBusinessData("loginPwd"));
 	    outState.putSerializable("key_login_resp", TrayApplication.mLoginResp);

 		//存储缓存信息
 		outState.putString("key_role_id", MyApplication.HOME_ROLE_ID);
 		outState.putSerializable("key_role_list", (Serializable) MyApplication.role_info_list);
 		outState.putBoolean("key_from_token", TrayApplication.START_FROM_Token);
 		
 		super.onSaveInstanceState(outState);
 	}
}
