/*
 * Keeps track of the packaged apps installed under external storage and installs, updates,
 * uninstalls and launches them. Each app sits in its own folder named after its app id and is
 * described by an app.xml file that ZipUtil parses into an Application. Static caches hold the
 * installed apps, the pending upgrades and a stack of WebView activities, and many methods reload
 * the installed cache from disk when it is empty. getInstance gives the single instance, and init
 * must run before any method that uses the context or FinalDb. Launching chooses a path by run
 * model: "npk" goes through NativeAppManager, and "xpk" opens LoadingWebActivity for remote URLs
 * or WebViewApp for a local index.html.
 */
package com.evdetra.project.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenronix.core.FinalDb;
import com.zenronix.core.FinalLogger;
import com.zenronix.core.cache.ClientDataCache;
import com.evdetra.project.Constants;
import com.evdetra.project.TrayApplication;
import com.evdetra.project.activity.LoadingWebActivity;
import com.evdetra.project.activity.WebViewApp;
import com.evdetra.project.engine.common.ExecutorUtil;
import com.evdetra.project.engine.model.AppInfoVO;
import com.evdetra.project.engine.model.AppUpCheckVO;
import com.evdetra.project.engine.model.Application;
import com.evdetra.project.engine.model.ParamsVO;
import com.evdetra.project.engine.service.AppService;
import com.evdetra.project.engine.service.ClientService;
import com.evdetra.project.engine.zip.ZipUtil;
import com.evdetra.project.resp.LoginResp;
import com.evdetra.project.util.D;
import com.evdetra.project.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 应用管理核心类
 */
@SuppressLint({ "SdCardPath", "NewApi" })
public class AMS extends AMSAuthority implements AMSConstants {
	// The tag is taken from AMSAuthority, so log lines from this class appear under that name.
	private static final String TAG = AMSAuthority.class.getSimpleName();
	// http
	private static final String HTTP = "http://";
	// https
	private static final String HTTPS = "https://";
	// 是否调试
	private static final boolean DBG = true;

	// Maps app id to the Application parsed from app.xml. It is static and public, so every caller
	// shares one cache. getInstalledApp fills it only while it is empty, so clearing it forces a
	// fresh scan of the folders.
	public static volatile ConcurrentHashMap<String, Application> installedAppMap = new ConcurrentHashMap<String, Application>();	// 已安装的应用
	// Holds pending upgrades keyed by app id. An entry whose status is "10U" still counts as
	// present, but checkAppUninstall filters it out.
	private static volatile ConcurrentHashMap<String, AppUpCheckVO> updateAppMap = new ConcurrentHashMap<String, AppUpCheckVO>();	// 待更新应用ID
	// Activities are opened in last-in, first-out order, so destroyPopWebviewApp always closes the
	// WebView app pushed most recently.
	private static volatile Stack<WebViewApp> viewAppStack = new Stack<WebViewApp>();
	// 子账号切换
	public static volatile ConcurrentHashMap<String, String> subAccountItem = new ConcurrentHashMap<String, String>();
	 // Set to false by putUpdateAppMap and back to true by removeAllPutUpdateAppMap.
	 public static boolean isCheckAppUpdate = true;
	// Created lazily on the first getInstance call.
	private static AMS instance;
	// Stays null until init runs. getFilePath, the Toasts and the activity launches all
	// dereference it.
	private Context mContext;
	private FinalDb finalDb = null;

	// Private, so getInstance is the only way to get an instance.
	private AMS() {
	}
	
	// Returns the shared instance but does not call init; the caller has to do that once with a
	// Context.
	public static AMS getInstance() {
		if (instance == null) {
			instance = new AMS();
		}

		return instance;
	}

	// Opens FinalDb on the given context. install, uninstall, updateApp and the usage counter in
	// startApp all depend on this database.
	public void init(Context ctx) {
		this.mContext = ctx;
		finalDb=FinalDb.create(ctx);
	}

	/**
	 * 压入WebView类型的应用
	 * 
	 * @param wva WebView app
	 */
	public void pushWebviewApp(WebViewApp wva) {
		viewAppStack.push(wva);
	}

	/**
	 * 销毁栈顶的最新WebView类型的应用
	 */
	public void destroyPopWebviewApp() {
		// The check avoids the EmptyStackException that pop throws on an empty stack.
		if (!viewAppStack.isEmpty()) {
			WebViewApp webViewApp = viewAppStack.pop();

			// Only an activity that is not already finishing is closed. Either way, the popped
			// entry is gone from the stack.
			if (webViewApp != null && !webViewApp.isFinishing()) {
				// 稍作等待后再关闭页面
				try {
					// Blocks the calling thread for 500 ms before finish is called.
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				webViewApp.finish();
			} else {
				System.out.println("fdsfds");
			}
		}
	}
	
	/**
	 * 清除所有缓存(如子账号切换后需要清除)
	 */
	public void clearAllCached() {
		// Also clears the inherited hidden, auto and authority collections, so that after a
		// sub-account switch nothing from the previous account is served from memory.
		if (installedAppMap != null) {
			installedAppMap.clear();
		}
		if(hideAppIdMap != null){
			hideAppIdMap.clear();
		}
		if(autoAppIdList != null){
			autoAppIdList.clear();
		}
		if(authorityAppIdMap != null){
			authorityAppIdMap.clear();
		}
	}
	/**
	 * 清除已安装的应用缓存
	 */
	public void clearInstalledAppMap(){
		if(installedAppMap != null){
			installedAppMap.clear();
		}
	}
	
	/**
	 * 获取待更新的应用id列表
	 * 
	 * @return
	 */
	public Iterator<String> getUpdateAppKeys() {
		// The iterator over a ConcurrentHashMap key set is weakly consistent, so concurrent puts
		// or removes do not throw ConcurrentModificationException.
		return updateAppMap.keySet().iterator();
	}

	/**
	 * 应用升级总数
	 * 
	 * @return 结果
	 */
	public int getAppUpdate(String sortId) {
		// Counts the pending upgrades in one sort category, leaving out apps marked "10U". For
		// example, with A (sort "1", no status), B (sort "1", "10U") and C (sort "2"), a call with
		// "1" returns 1. A null sortId returns 0.
		int update = 0;
		Iterator<String> keys = updateAppMap.keySet().iterator();
		if (sortId != null && keys != null) {
			while (keys.hasNext()) {
				String appId = keys.next();
				AppUpCheckVO auc = updateAppMap.get(appId);	// 待升级应用集合
				if (sortId.equals(auc.getSortId()) && checkAppUninstall(auc.getAppId())) {	// 应用升级
					update++;
				}
			}
		}

		return update;
	}

	/**
	 * 把升级的应用id 放入缓存中
	 * 
	 * @param appId app id
	 */
	public void putUpdateAppMap(String appId,AppUpCheckVO app) {
		// Recording any upgrade clears the flag, which stays cleared until
		// removeAllPutUpdateAppMap runs.
		isCheckAppUpdate = false;
		updateAppMap.put(appId, app);
	}

	/**
	 * 返回升级应用对象
	 * 
	 * @param appId
	 * @return
	 */
	public AppUpCheckVO checkAppUpdate(String appId) {
		// The null guard is needed because ConcurrentHashMap.get throws NullPointerException on a
		// null key.
		return appId != null ? updateAppMap.get(appId) : null;
	}
	
	/**
	 * 判断应用是否待升级
	 * 
	 * @param appId
	 * @return
	 */
	public boolean checkAppIsUpdate(String appId) {
		if(updateAppMap == null){
			updateAppMap = new ConcurrentHashMap<String, AppUpCheckVO>();
		}
		// 已下线(10U)的应用不再待升级，走下线卸载提示
		return appId != null && updateAppMap.containsKey(appId) && checkAppUninstall(appId);
	}
	/**
	 * 判断已安装应用是否还存在，用于已安装应用更新使用
	 * @param appId 应用id
	 * @return boolean true：应用还存在  false：应用已卸载
	 */
	public boolean checkAppUninstall(String appId){
		// Returns false only when a pending-upgrade entry exists and its trimmed status equals
		// "10U"; " 10U " trims to "10U" and also gives false. An app with no entry returns true.
		AppUpCheckVO auv = checkAppUpdate(appId);
		if(auv != null && auv.getApp_status() != null && auv.getApp_status().trim().equals("10U") ){
			return false; 
		}else{
			return true;
		}
	}
	
	/**
	 * 获取所有的升级应用软件
	 * 
	 * @return
	 */
	public Collection<AppUpCheckVO> getAllAppUpdate() {
		// This is a live view of the map, so later puts and removes show up in the returned
		// collection.
		return updateAppMap.values();

	}

	public void removeAllPutUpdateAppMap() {
		 // Resets the flag along with the map, the reverse of putUpdateAppMap.
		 isCheckAppUpdate = true;
		updateAppMap.clear();
	}

	/**
	 * 移除升级应用
	 * 
	 * @param appId
	 */
	public void removeUpdateAppMap(String appId) {
		// A null appId makes ConcurrentHashMap.remove throw NullPointerException.
		updateAppMap.remove(appId);
	}
	/**
	 * 获取应用存放路径
	 * 
	 * @return 路径
	 */
	public String getFilePath() {
		// Builds <external storage>/Android/data/<package>/applications. The separator is added at
		// the end so that callers can append an app id directly, as in ".../applications/a1".
		File extAppDir = new File(Environment.getExternalStorageDirectory(),
				"/Android/data/" + mContext.getApplicationInfo().packageName
						+ "/applications/");
		return extAppDir.getPath() + File.separator;
	}

	/**
	 * 安装应用
	 * 
	 * @param fileName zip文件名称
	 * @return boolean
	 */
	public Application install(String fileName) {
		// The file name is resolved relative to the root of external storage.
		String appPath = Environment.getExternalStorageDirectory()
				+ File.separator + fileName;
		// Extracts the archive into the applications folder and parses its app.xml. A null result
		// counts as a failed install, and nothing is cached or saved.
		Application app = ZipUtil.unZip(appPath, getFilePath(), mContext);
		
		// 存入数据库
		if (app != null) {
			String appId = app.getAppId();
			//判断数据库存不存在这个对象 ，如果存在就删除后存入新的
			Application delApp=finalDb.findById(appId,Application.class);
			// Deletes any existing row with the same id before saving, so a reinstall replaces the
			// record. Errors from the delete are swallowed and the save goes ahead.
			if(delApp!=null){
				
				try {
					finalDb.delete(delApp);
				} catch (Exception e) {
					
				}
			}
			// Uses the app id as the database key, which is what findById and deleteById look up
			// later.
			app.setId(appId);
			// Turns the relative icon name into an absolute path; appId "a1" with icon " logo.png
			// " becomes "<filePath>a1/logo.png".
			StringBuffer dirPath = new StringBuffer(getFilePath())
					.append(appId).append(File.separator)
					.append(app.getInstallIcon().trim());
			app.setInstallIcon(dirPath.toString());
			// 保存到已安装列表中
			if (installedAppMap == null) {
				installedAppMap = new ConcurrentHashMap<String, Application>();
			}
			
			// The cache is updated before the save, so the app can be launched from memory even
			// without a database round trip.
			installedAppMap.put(appId, app);
			finalDb.save(app);
			//安装成功-注册用户信息
			ClientService service = new ClientService();
			// Reports the install to ClientService with the operation code "10D" and the version
			// of the new package.
			service.userStatistics(appId, "10A", "10D", "Phone", mContext, app.getVersion());
			Log.d(TAG, "安装成功后，记录统计信息成功。");
		}
		return app;
	}
	/**
	 * 应用安装 调用系统安装程序，启动安装界面
	 * @param fileName 文件名
	 */
	public void installApp(String fileName){
		// Only hands the APK path to the system installer. Nothing is cached or stored in FinalDb
		// here.
		String appPath = Environment.getExternalStorageDirectory() + File.separator + fileName;
		// 启动安装
		NativeAppManager.installNativeApp(mContext, appPath);
	}
	/**
	 * 卸载应用
	 * 
	 * @param appid 应用id
	 */
	public void uninstall(final String appid,String app_version) {
		// The run model is read from the app.xml on disk, so an app whose folder or app.xml is
		// gone (parse result null) is left untouched.
		try {
			StringBuffer fullDir = new StringBuffer(getFilePath());
			fullDir.append(appid).append(File.separator).append("app.xml");
			String uninstallPath = getFilePath() + appid;
			Application widget = ZipUtil.getBean(fullDir.toString());
			if(widget != null){
				//本地应用（根据应用类型进行卸载）
				//npk卸载	
				if("npk".equals(widget.getRunModel())){
					// In the native branch, the files are deleted first and then NativeAppManager
					// is asked to uninstall the package named by the first segment of run. A
					// failure here is only logged, and the database row and statistic are still
					// handled below.
					try{
						//删除本地应用
						FileUtils.deleteFile(new File(uninstallPath));
						NativeAppManager.uninstallNativeApp(mContext, getWidgetRun(widget.getRun()));
						//从已安装应用集合中移除
						if(installedAppMap == null){
							installedAppMap = new ConcurrentHashMap<String, Application>();
						}
						installedAppMap.remove(appid);	// 已安装列表
					}catch(Exception e){
						FinalLogger.d(mContext, "卸载本地应用失败"+e);
					}
				
					//xpk卸载
				}else if("xpk".equals(widget.getRunModel())){
					//删除本地应用
					FileUtils.deleteFile(new File(uninstallPath));
					// 从目前已安装的集合中移除
					if(installedAppMap == null){
						installedAppMap = new ConcurrentHashMap<String, Application>();
					}
					installedAppMap.remove(appid);	// 已安装列表
				}else{
					FinalLogger.d(mContext, "卸载本地应用失败,未知应用类型");
					// An unknown run model returns before the database row is deleted and before
					// any statistic is sent.
					return;
				}
	
					// 删除数据库中的数据
					finalDb.deleteById(Application.class, appid);
					//本地应用卸载-注册用户信息
					ClientService service = new ClientService();
					// Reports the uninstall with the version passed in by the caller, not the
					// version in app.xml.
					service.userStatistics(widget.getAppId(), "10A", "10U", "Phone", mContext, app_version);
			}
		} catch (Exception e) {
			// Catches failures outside the native branch's own try. Showing a Toast needs a thread
			// with a Looper.
			Toast.makeText(mContext, "应用卸载失败!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 应用更新
	 * 
	 * @param fileName 文件名
	 */
	public void updateApp(String fileName) {
		String appPath = Environment.getExternalStorageDirectory() + File.separator + fileName;
		// Extracts the new package over the existing app folder, so its files replace those of the
		// old version.
		Application appBean = ZipUtil.unZip(appPath, getFilePath(), mContext);
		if (appBean == null) {	// 更新包无法解压或解析
			return;
		}
		//修改版本号
		Application app=finalDb.findById(appBean.getAppId(), Application.class);
		// Only the version column is changed, and only when a row already exists. installedAppMap
		// keeps its old object until the cache is reloaded.
		if(app!=null){
			app.setVersion(appBean.getVersion());
			finalDb.update(app);
		}
		//发送统计信息（更新）
		ClientService service = new ClientService();
		// Reports the update with the operation code "10M".
		service.userStatistics(appBean.getAppId(), "10A", "10M", "Phone", mContext, appBean.getVersion());
	}

	/**
	 * 启动应用
	 * 
	 * @param appid
	 *            应用id
	 * @param startParam
	 *            启动参数
	 */
	public void startApp(final String appid, final String startParam) {
		//从缓存中获取应用，缓存为空时重新加载已安装应用
		if(installedAppMap == null){
			installedAppMap = new ConcurrentHashMap<String, Application>();
		}
		// An empty cache triggers a scan of the app folders before the lookup.
		if(installedAppMap.isEmpty()){
			getInstalledApp();
		}
		final Application widget = installedAppMap.get(appid);
		//1.未安装
		if(widget == null){
			// An app id that is not in the cache, even after the scan, only shows a message.
			Toast.makeText(mContext, "应用未安装", Toast.LENGTH_SHORT).show();
		}else{
			try {
				//2.应用存在，启动应用
					//Native
					if("npk".equals(widget.getRunModel())){
						try{
							//判断是否是虚拟应用
							if("1".equals(widget.getIsVirtual())){
								//判断是否有父应用存在
								Boolean bool = isExistP(widget.getAppPId());
								//有父应用存在，正常使用方式
								if(bool){
									// A virtual app whose parent is installed launches with its
									// own stored params, and the startParam argument is ignored.
									NativeAppManager.startNativeApp(mContext, widget.getRun(), widget.getParams(),widget.getAppId());
								}else{
									//无父应用存在，需要先下载父应用
									final AppService service= new AppService(mContext);
									// When the parent is missing, its package info is fetched with
									// the device type, OS version and device id. The download is
									// then posted 20 ms later on a Handler bound to the calling
									// thread, which must have a Looper.
									ParamsVO paramsVO= new ParamsVO(getTabletDevice(), getOsVersion(), getDeviceId());
									paramsVO.setAppIds(widget.getAppPId());
									final AppInfoVO appInfo=service.getAppInfo(paramsVO);
									final DownLoadManager downLoadManager= new DownLoadManager(mContext,"正在下载....","download");
									new Handler().postDelayed(new Runnable() {
										
										@Override
										public void run() {
											downLoadManager.downLoadFile(Constants.SERIVCE_DOWNLOAD
													 + appInfo.getPkgUrl(), new DownLoadManager.DownLoadCallBack() {
												@Override
												public void onSuccess(File file) {
	
												}
	
												@Override
												public void onFailure(Throwable t, String strMsg) {
									
												}
											});
										}
									}, 20);
								}
							}else{
								// A non-virtual native app launches with the startParam passed by
								// the caller.
								NativeAppManager.startNativeApp(mContext, widget.getRun(), startParam,widget.getAppId());
							}
						}catch(Exception e){
							// If launching throws, the app folder is searched for files with the
							// apk extension, and the first one found is sent to the installer.
							List<String> filesPath=com.zenronix.core.common.FileUtils.getFiles(getFilePath() + widget.getAppId()+File.separator, "apk", false);
							if(filesPath.size()>0){
								NativeAppManager.installNativeApp(mContext, filesPath.get(0));
							}
						}
						
						
						
					//Html
					}else if("xpk".equals(widget.getRunModel())){
						String url = widget.getRun();
						int httpLength = HTTPS.length();
						if(url.length() >= httpLength){
							String httpStr = url.substring(0, HTTP.length());
							String httpsStr = url.substring(0, HTTPS.length());
							//网络资源
							if(httpStr.equals(HTTP)|| httpsStr.equals(HTTPS)){
								Intent intent = new Intent(mContext, LoadingWebActivity.class);
								intent.putExtra("URL", url);
								if(!(mContext instanceof Activity)) {
									//注意这里，如果调用方传过来的mContext是activity的话，启动activity的时候可以不用加 入 Intent.FLAG_ACTIVITY_NEW_TASK属性
									//如果传过来的参数是一个非activity类型的Content的话，这里必须加入新建task的属性
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								}
								mContext.startActivity(intent);
							}else{
								// An empty type and start parameter send startHtmlApp down its
								// default branch, which builds only the items query.
								startHtmlApp(appid, widget, "", "");
							}
						}else{
							startHtmlApp(appid, widget, "", "");
						}
					
						
					}else{
						//其它类型暂时不处理
						FinalLogger.d(mContext, "未知应用类型");
					}
					// Runs the launch statistic and the usage counter on a pool thread so that the
					// launch path is not held up. This happens after every branch, including the
					// unknown-type one. A frequency of "4" becomes "5"; a missing row or a
					// non-numeric value throws and is only printed.
					ExecutorUtil.cachedThreadPool.execute(new Runnable() {
						
						@Override
						public void run() {
							// 发送统计信息（启动）
								try{
								//应用统计信息
								JSONObject fileEntity = new JSONObject();
								fileEntity.put("appid", appid);
								ClientService service = new ClientService();
								service.userStatistics(widget.getAppId(), "10A", "10A", "Phone", mContext, widget.getVersion());
								//通过appid找到对应的应用
								Application app = finalDb.findById(appid, Application.class);
								//调用频度累加一
								String cout = String.valueOf(Integer.valueOf(app.getFrequencyOfUse()).intValue()+1);
								app.setFrequencyOfUse(cout);
								finalDb.update(app);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 启动应用
	 * 
	 * @param appid
	 *            应用id
	 * @param startparam
	 *            启动参数
	 * @param type 灰应用类型
	 */
	public void startApp(final String appid, final String startparam, final String type) {
		//从缓存中获取应用，缓存为空时重新加载已安装应用
		if(installedAppMap == null){
			installedAppMap = new ConcurrentHashMap<String, Application>();
		}
		if(installedAppMap.isEmpty()){
			getInstalledApp();
		}
		final Application widget = installedAppMap.get(appid);
		//1.未安装
		if(widget == null){
			Toast.makeText(mContext, "应用未安装", Toast.LENGTH_SHORT).show();
		}else{
			try {
				String runing = startparam;
				//2.应用存在，启动应用
					//Native
					if("npk".equals(widget.getRunModel())){
						// Native launch params are the stored params plus the caller's parameter.
						// For example, "a=1" with "b=2" gives "a=1&b=2", and with an empty
						// parameter just "a=1".
						runing = TextUtils.isEmpty(startparam) ? "" : "&"+startparam;
						runing = widget.getParams() + runing;	// 缓存的应用对象不改，参数不随启动次数累加
						try{
							//判断是否是虚拟应用
							if("1".equals(widget.getIsVirtual())){
							
								Boolean bool = isExistP(widget.getAppPId());
								//有父应用存在，正常使用方式
								if(bool){
									NativeAppManager.startNativeApp(mContext, widget.getRun(), runing,widget.getAppId());
								}else{
									//无父应用存在，需要先下载父应用
									final AppService service= new AppService(mContext);
									ParamsVO paramsVO= new ParamsVO(getTabletDevice(), getOsVersion(), getDeviceId());
									paramsVO.setAppIds(widget.getAppPId());
									final AppInfoVO appInfo=service.getAppInfo(paramsVO);
									final DownLoadManager downLoadManager= new DownLoadManager(mContext,"正在下载....","download");
									new Handler().postDelayed(new Runnable() {
										
										@Override
										public void run() {
											downLoadManager.downLoadFile(Constants.SERIVCE_DOWNLOAD + appInfo.getPkgUrl(), new DownLoadManager.DownLoadCallBack() {
												@Override
												public void onSuccess(File file) {
	
												}
	
												@Override
												public void onFailure(Throwable t, String strMsg) {
									
												}
											});
										}
									}, 20);
									
								}
							}else{
								NativeAppManager.startNativeApp(mContext, widget.getRun(), runing,widget.getAppId());
							}
						}catch(Exception e){
							List<String> filesPath=com.zenronix.core.common.FileUtils.getFiles(getFilePath() + widget.getAppId()+File.separator, "apk", false);
							if(filesPath.size()>0){
								NativeAppManager.installNativeApp(mContext, filesPath.get(0));
							}
						} 

						
					}else if("xpk".equals(widget.getRunModel())){
						String url = widget.getRun();
						Object ticket = ClientDataCache.getBusinessData("ticket");
						Pattern pattern = Pattern.compile("^(http://)|(https://)");
						if(pattern.matcher(url).find()) {
							// web_app应用启动
							Intent intent = new Intent(mContext, LoadingWebActivity.class);
							url = url.indexOf("?") > 0 ? url + "&ticket=" + ticket : url + "?ticket=" + ticket;
							
							// Adds the caller's parameter, if any, and then the department JSON as
							// items, giving for example "...&ticket=T&k=v&items=[...]".
							String str =	TextUtils.isEmpty(startparam) ? "&items=" + getDeptIDByAppID(appid) : "&" + startparam + "&items=" + getDeptIDByAppID(appid);
							url = url + str;
							intent.putExtra("URL", url);
							D.d("WEB_APP的url", url);
							mContext.startActivity(intent);
						} else {
							// 本地应用启动
							startHtmlApp(appid, widget, type, startparam);
						}
					}else{
						//其它类型暂时不处理
						FinalLogger.d(mContext, "未知应用类型");
					}
					ExecutorUtil.cachedThreadPool.execute(new Runnable() {
						
						@Override
						public void run() {
							// 发送统计信息（启动）
								try{
								//应用统计信息
									JSONObject fileEntity = new JSONObject();
									fileEntity.put("appid", appid);
									ClientService service = new ClientService();
									service.userStatistics(widget.getAppId(), "10A", "10A", "Phone", mContext, widget.getVersion());
									//通过appid找到对应的应用
									Application app = finalDb.findById(appid, Application.class);
									//调用频度累加一
									String cout = String.valueOf(Integer.valueOf(app.getFrequencyOfUse()).intValue()+1);
									app.setFrequencyOfUse(cout);
									finalDb.update(app);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void startHtmlApp(final String appid, final Application widget,
			final String type, final String startparam) {
		try {
			Intent intent = new Intent(mContext, WebViewApp.class);
			Bundle bundle = new Bundle();
			StringBuffer bf = new StringBuffer("file://");
			
			if(!type.isEmpty() && !startparam.isEmpty() && type.equals("APP_RUN")) {// 灰应用启动，使用传入的启动参数
				String str =	TextUtils.isEmpty(startparam) ? "?items=" + getDeptIDByAppID(appid) : "?" + startparam + "&items=" + getDeptIDByAppID(appid);
				bf.append(getFilePath()).append(appid)
				.append(File.separator).append("index.html").append(str);
			} else {
				bf.append(getFilePath()).append(appid)
				.append(File.separator).append("index.html")
				.append("?").append("items=").append(getDeptIDByAppID(appid));
			}
			bundle.putString("start_path", bf.toString());
			bundle.putString("type", "xpk");
			bundle.putString("app_id", appid);
			intent.putExtras(bundle);
			if(!(mContext instanceof Activity)) {
				//注意这里，如果调用方传过来的mContext是activity的话，启动activity的时候可以不用加 入 Intent.FLAG_ACTIVITY_NEW_TASK属性
				//如果传过来的参数是一个非activity类型的Content的话，这里必须加入新建task的属性
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			D.d("传入的url", bf.toString());
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断当前应用列表中是否存在父应用标识的App
	 * @param pid 父应用标识
	 * @return 是否存在
	 */
	public boolean isExistP(String pid){
		if(installedAppMap == null){
			installedAppMap = new ConcurrentHashMap<String, Application>();
		}
		if(installedAppMap.isEmpty()){
			getInstalledApp();
		}
		// Looks up the parent id in the installed cache, loading the cache from disk first if it
		// is empty.
		return pid != null && installedAppMap.containsKey(pid);
	}

	/**
	 * 获取所有的应用，解析xml 成应用对象存入java 集合中
	 * 
	 * @return Map
	 * @throws Exception
	 */
	public Map<String, Application> getAppToMap() throws Exception {
		// Scans the folders the same way as getInstalledApp but builds a fresh HashMap on each
		// call without touching the cache. Entries are keyed by the app id inside app.xml, not by
		// folder name.
		File file = new File(getFilePath());
		File[] files = file.listFiles();
		Map<String, Application> widgetMap = new HashMap<String, Application>();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File dir = files[i];
				if (dir.isDirectory()) {
					StringBuffer path = new StringBuffer(getFilePath());
					path.append(dir.getName()).append(File.separator);
					try {
						Application widget = ZipUtil.getBean(path.append(
								"app.xml").toString());	// 解析应用
						if (widget != null) {
							StringBuffer dirPath = new StringBuffer(
									getFilePath()).append(widget.getAppId())
									.append(File.separator).append(
											widget.getInstallIcon().trim());	// 获取文件名
							widget.setInstallIcon(dirPath.toString());
							widgetMap.put(widget.getAppId(), widget);	// 存入map键值对
						}
					} catch (Exception e) {
						// 获取文件报错
						FinalLogger.d(mContext, "获取文件报错!");
						if (DBG) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return widgetMap;
	}
	
	/**
	 * 判断应用是否已经安装
	 *  @return boolean
	 */
	public boolean isInstall(String appid){
		if(installedAppMap == null){
			installedAppMap = new ConcurrentHashMap<String, Application>();
		}
		if(installedAppMap.isEmpty()){
			getInstalledApp();
		}
		// A null appid returns false and skips the map lookup, which would throw on a null key.
		return appid != null && installedAppMap.containsKey(appid);
	}
	/**
	 * 更新现有已安装列表
	 */
	public Map<String, Application> updateInstalledAppMap(){
		if (installedAppMap == null) {
			installedAppMap = new ConcurrentHashMap<String, Application>();
		} else {
			// Clearing the map is what makes getInstalledApp rescan, because it skips the scan
			// whenever the map already has entries.
			installedAppMap.clear();
		}
		
		return getInstalledApp();
	}
	/**
	 * 获取所有已安装的应用（AMS中缓存一份即可）
	 * @return 返回结果
	 */
	public Map<String, Application> getInstalledApp(){
		if (installedAppMap == null) {
			installedAppMap = new ConcurrentHashMap<String, Application>();
		}
		// A non-empty cache is returned as it is, so folders added on disk are not seen until the
		// cache is cleared.
		if (installedAppMap.isEmpty()) {
			File file = new File(getFilePath());
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File dir = files[i];
					if (dir.isDirectory()) {
						StringBuffer path = new StringBuffer(getFilePath());
						path.append(dir.getName()).append(File.separator);
						try {
							Application widget = ZipUtil.getBean(path.append("app.xml").toString());	// 解析应用
							if (widget != null) {
								StringBuffer dirPath = new StringBuffer(getFilePath()).append(widget.getAppId())
										.append(File.separator).append(widget.getInstallIcon().trim());	// 获取文件名
								widget.setInstallIcon(dirPath.toString());
								installedAppMap.put(widget.getAppId(), widget);	// 存入map键值对
							}
						} catch (Exception e) {
							// 获取文件报错
							FinalLogger.d(mContext, "获取文件报错!");
							if (DBG) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		// Returns the shared map itself, so changes made by the caller change the cache.
		return installedAppMap;
	}
	
	public synchronized Collection<Application> getInstalledApps(){
		if (installedAppMap == null) {
			installedAppMap = new ConcurrentHashMap<String, Application>();
		}
		if(installedAppMap.isEmpty()){
			getInstalledApp();
		}
		// Returns the map's live values view, not a copy.
		Collection<Application> mCollection = installedAppMap.values();
		return mCollection;
	}

	/**
	 * 获取所有的应用
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<Application> getAppList() throws Exception {
		File file = new File(getFilePath());	// 本地应用保存路径
		// listFiles returns null when the folder is missing or cannot be read; in that case the
		// method returns null rather than an empty list.
		File[] files = file.listFiles();	// 获取应用标识
		List<Application> widgetList = null;
		if (files != null) {
			widgetList = new ArrayList<Application>();
			for (int i = 0; i < files.length; i++) {
				File dir = files[i];
				if (dir.isDirectory()) {
					StringBuffer path = new StringBuffer(getFilePath());	// 应用路径
					path.append(dir.getName()).append(File.separator);	// 应用标识的文件夹名字，追加子节点应用标识/xxxx
					try {
						Application widget = ZipUtil.getBean(path.append(
								"app.xml").toString());	// 解析应用
						if (widget != null) {
							// Only apps that pass the inherited authority check are listed, so the
							// result can be smaller than the installed cache.
							if (checkAuthorityAppId(widget.getAppId())) {
								StringBuffer dirPath = new StringBuffer(
										getFilePath()).append(widget.getAppId())
										.append(File.separator).append(
												widget.getInstallIcon().trim());	// 获取图标文件名
								widget.setInstallIcon(dirPath.toString());
								widgetList.add(widget);
							}
						}
					} catch (Exception e) {
						// 获取文件报错
						FinalLogger.d(mContext, "获取文件报错!");
						if (DBG) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return widgetList;
	}

	/**
	 * 根据检索关键字获取某个应用
	 * 
	 * @return
	 */
	public Application getApplication(String ruleCode) {
		try {
			List<Application> list = getAppList();	// 获取已安装应用
			// A null list from getAppList throws here and ends in the catch, which returns null.
			if (!list.isEmpty()) {
				for (Application application : list) {
					// Returns the first app whose run target (first segment) contains ruleCode as
					// a substring. The order comes from listFiles and is not guaranteed.
					if(getWidgetRun(application.getRun()).contains(ruleCode)){
						return application;
					}
				}
			}
		} catch (Exception e) {
			FinalLogger.d("getApplication", e.getMessage());
			if (DBG) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取某个应用
	 * 
	 * @return
	 */
	public Application getApp(String appid) {
		// Reads only the cache and never triggers a scan, so it returns null while the cache is
		// empty.
		if(appid != null && installedAppMap != null && installedAppMap.containsKey(appid)){
			return installedAppMap.get(appid);
		}
		return null;
	}

	/**
	 * 取本地与服务器的差集
	 * 
	 * @param appInfoList
	 * @return
	 * @throws Exception
	 */
	public List<Application> showAppList(List<AppInfoVO> appInfoList)
			throws Exception {

		// Returns the local apps the server list does not mention. For example, local A, B and C
		// against a server list with B gives A and C.
		List<Application> widgetList = getAppList();
		List<Application> list = null;

		if (appInfoList.size() == 0) {
			// An empty server list returns every local app the authority check allows.
			return widgetList;
		}

		if (appInfoList != null && appInfoList.size() > 0) {
			list = new ArrayList<Application>();
			for (int i = 0; i < widgetList.size(); i++) {
				Application widget = widgetList.get(i);
				boolean flag = false;
				for (int j = 0; j < appInfoList.size(); j++) {
					AppInfoVO app = appInfoList.get(j);
					if (app.getAppId().equals(widget.getAppId())) {
						flag = true;
					}
				}
				if (!flag) {
					list.add(widget);
				}
			}
		}
		return list;
	}

	/**
	 * 判断是否是平板设备
	 */
	public String getTabletDevice() {

		// Compares the screen-size bits with LARGE, so LARGE or XLARGE screens report "Pad" and
		// SMALL or NORMAL screens report "Phone".
		Boolean isPad = (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

		return isPad ? "Pad" : "Phone";
	}

	/**
	 * 获取UUID
	 * 
	 * @return 结果
	 */
	public String getDeviceId() {
		final TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns null values into the text "null" instead of throwing. These
		// telephony calls need the phone-state permission.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();

		androidId = ""
				+ android.provider.Settings.Secure.getString(mContext
						.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		// Packs the hash of the Android id into the high 64 bits. The low bits are the device-id
		// hash shifted up 32 and ORed with the SIM serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

		String uniqueId = deviceUuid.toString();
		return uniqueId;
	}

	/**
	 * 获取操作系统版本
	 * 
	 * @return 结果
	 */
	public String getOsVersion() {
		// RELEASE is the user-visible version string, such as "10", not the API level.
		String currentapiVersion = String.valueOf(android.os.Build.VERSION.RELEASE);
		return currentapiVersion;
	}

	/** 根据appid返回部门列表 */
	public static String getDeptIDByAppID(String appID) {
		
		// An empty or null id returns null instead of JSON.
		if(TextUtils.isEmpty(appID)) {
			return null;
		}
		
		Set<String> deptIDs = new HashSet<String>();
		// Depends on TrayApplication.mLoginResp being set by a prior login; otherwise this line
		// throws.
		List<LoginResp.Item> items = TrayApplication.mLoginResp.getData().getItems();
		
		for(int i = 0; i < items.size(); i++) {
			// Keeps the departments of login items for this app under the home role. The HashSet
			// removes duplicates, and its order is not defined.
			if(appID.equals(items.get(i).getApp_id()) && TrayApplication.HOME_ROLE_ID.equals(items.get(i).getRole_id())) {
				deptIDs.add(items.get(i).getDept_id());
			}
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for(String deptID : deptIDs) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("dept_id", deptID);
			list.add(map);
		}
		Gson gson = new Gson();
		// Serializes the departments as a JSON array of single-key objects. For example, two items
		// with department "d1" give [{"dept_id":"d1"}], and no match gives [].
		return gson.toJson(list);
	}
	
	/** 
	 * 应用启动 判断是否有分割符，
	 * 判断第一部分和第二部分是否为不为空，
	 * 不为空取第一部分为启动参数，
	 *  空取默认为启动参数
	 *  */
	public static String getWidgetRun(String run) {
		String widgetPak = run;
		// "pkg;x" gives "pkg". "pkg;" is left unchanged because split drops trailing empty parts,
		// and ";x" is left unchanged because its first part is empty. A null run throws.
		if (widgetPak.contains(";")) {
			String[] wp = widgetPak.split(";");
			if (wp.length > 1 && !TextUtils.isEmpty(wp[0]) && !TextUtils.isEmpty(wp[1])){
				widgetPak = wp[0];
			}
		}
		return widgetPak;
	}
}
