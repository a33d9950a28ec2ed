package com.evdetra.project.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenronix.core.FinalDb;
import com.zenronix.core.FinalLogger;
import com.zenronix.core.HttpService;
import com.zenronix.core.HttpService.RequestCallBack;
import com.zenronix.core.cache.ClientDataCache;
import com.zenronix.core.cache.ImageFileCache;
import com.zenronix.core.cache.ImageGetFromHttp;
import com.zenronix.core.cache.ImageGetFromHttp.ImageDownCallBack;
import com.zenronix.core.http.AjaxParams;
import com.evdetra.project.Constants;
import com.evdetra.project.MainActivity;
import com.evdetra.project.TrayApplication;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.DownLoadManager;
import com.evdetra.project.engine.DownLoadManager.DownLoadCallBack;
import com.evdetra.project.engine.common.MyProgressBar;
import com.evdetra.project.engine.model.Advertisement;
import com.evdetra.project.engine.model.AppUpCheckVO;
import com.evdetra.project.engine.model.AppUpCheckVOFile;
import com.evdetra.project.engine.model.Application;
import com.evdetra.project.engine.model.ParamsMap;
import com.evdetra.project.engine.model.ParamsVO;
import com.evdetra.project.engine.model.SplashVO;
import com.evdetra.project.engine.model.TrayVO;
import com.evdetra.project.engine.service.AppService;
import com.evdetra.project.engine.service.ClientService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoStart {
    private static final String TAG = AutoStart.class.getSimpleName();
    /**
     * Static and shared by every instance. It starts as the application context, and each
     * constructor call replaces it.
     */
    protected static Context mContext = TrayApplication.getTrayApplication();
    public static boolean isCalled = false; // 是否已经执行过自启动

    private static final int LAUNCH_FINISH = 1; // 启动应用完成
    private static final int DOWN_READY_APP_FINISH = 2; // 下载预设应用完成
    private static final int DOWN_HIDE_APP_FINISH = 3; // 下载隐藏应用完成
    private static final int UNZIP_READY_APP_FINISH = 4; // 解压预设应用完成
    private static final int UNZIP_HIDE_APP_FINISH = 5; // 解压隐藏应用完成
    private static final int NOT_NEED_UPDATE = 6; // 不要更新承包助手客户端

    private MyProgressBar mProgressBar;

    private FinalDb finalDb = null;
    ImageFileCache fileCache = null;

    private volatile int downCount = 0; // 下载线程等待它们，须对其可见
    private volatile int updateCount = 0;
    private int progress=0;
    
    private List<AppUpCheckVO> checkUpdateApp;

    /**
     * Startup chain: NOT_NEED_UPDATE runs firstLoadApp; the preset installs end with
     * UNZIP_READY_APP_FINISH, which runs updateHiddenApp; hidden updates end with
     * UNZIP_HIDE_APP_FINISH, which runs launchApp; launchApp sends LAUNCH_FINISH, which closes the
     * progress dialog. Every stage posts here so the next step runs on this handler's thread.
     */
    Handler flowHandler = new Handler() {  
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case LAUNCH_FINISH:
                closeDialog();
                break;
            case UNZIP_READY_APP_FINISH:
                if(mContext instanceof MainActivity){
                    ((MainActivity) mContext).initView("init");
                }
                updateHiddenApp();
                break;
            case UNZIP_HIDE_APP_FINISH:
                launchApp();
                break;
            case NOT_NEED_UPDATE:
            	firstLoadApp();
            	
            	break;
            }
        }

    };
    /**
     * Created with no Looper argument, so it is bound to the thread that constructs AutoStart.
     * Anything posted here runs on that thread, not in the background.
     */
    private Handler handler = new Handler();
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
        	//从网络获取数据，更新ui
        	try {
        		// Exceptions stop here and are logged, so a failure does not propagate out of the
        		// AsyncTask's background thread.
        		updateClient();
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }        
    };
    
    Runnable imageRunnable =new Runnable() {
        
        @Override
        public void run() {
            //获取闪屏图片
            getSplashImg();
          //获取广告
            getAD();
        }
    };
    
    private DownLoadCallBack callBack = new DownLoadCallBack() {
        
        @Override
        public void onSuccess(File file) {
        }
        
        @Override
        public void onFailure(Throwable t, String strMsg) {
            
        }
    };

    private RequestCallBack firstLoadAppCallBack = new RequestCallBack() {

        @Override
        public void onSuccess(Object t) {

            if(t!= null){
                Log.d(TAG, "加载预设应用成功："+t.toString());
            }
            if(mContext instanceof MainActivity){
                ((MainActivity) mContext).initView("init");
            }

            // 解析返回的JSON字符串
            JSONObject firstObj;
            try {
                firstObj = new JSONObject(t.toString());
                String code = firstObj.getString("code");
                firstObj.getString("msg");
                if(code.equals("0000")){
                	
                    JSONArray jsa = firstObj.getJSONArray("data"); 
                    // An empty preset list goes straight to the hidden-app check with the bar at
                    // 90. No waiter thread is started.
                    if (jsa == null||jsa.length()<=0) {
                    	updateHiddenApp();
                    	mProgressBar.setProgress(90);
                    	return;
                    }
                    Log.i(TAG,"预下载应用数："+jsa.length());
                    JSONObject jo = null;
                    
                    final List<File> downFiles = new ArrayList<File>();
                    
                    for (int i = 0; i < jsa.length(); i++) {
                    	jo =  (JSONObject) jsa.get(i);
                        // Registered before the skip check, so updateHiddenApp's checkDefaultAppId
                        // also matches presets that were already installed.
                        AMS.addDefaultAppId(jo.getString("app_id"));
                    	//已有权限且已经安装该预设应用,直接跳过
                        if(ams.checkAuthorityAppId(jo.getString("app_id"))&&ams.isInstall(jo.getString("app_id"))){
                        	downCount++;
                        	// Presets share 90% of the bar, 90/n each. Compound assignment to an
                        	// int truncates the running sum: with n = 7 each step adds about
                        	// 12.857, so the bar goes 12, 24, … 84.
                        	progress += 1.0f/jsa.length()*0.9*100;
                        	mProgressBar.setProgress(progress);
                        	continue;
                        }
                    	String downUrl = Constants.SERIVCE_DOWNLOAD + jo.getString("pkg_url");
                    	// Auto-install is off. Files are installed only after all downloads
                    	// finish, by the waiter thread below, using the file name.
                    	DownLoadManager downLoadManager= new DownLoadManager(mContext, 0, false);
                    	downLoadManager.setAutoInstall(false);
                    	downLoadManager.downLoadFile(downUrl,new DownLoadCallBack() {
                            
                            @Override
                            public void onSuccess(File file) {
                            	downFiles.add(file);
                            	
                            	if(mContext instanceof MainActivity){
                                    ((MainActivity) mContext).initView("init");
                                }
                                downCount ++;
                            	Log.i(TAG, "downCount="+downCount);
                            	progress += 1.0f/jsa.length()*0.9*100;
                            	mProgressBar.setProgress(progress);
                            }
                            
                            @Override
                            public void onFailure(Throwable t, String strMsg) {
                            	downCount ++;
                            	Log.i(TAG, "downCount="+downCount);
                            	progress += 1.0f/jsa.length()*0.9*100;
                            	mProgressBar.setProgress(progress);
                            }
                        });
                    }
                    new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Polls until every preset app has reported once. The skip, success
							// and failure paths each add exactly one to downCount. A new path that
							// returns without counting leaves this thread spinning forever.
							while(downCount < jsa.length()){
								//未全部执行完毕之前，阻塞线程
								try { Thread.sleep(50); } catch (InterruptedException e) { }
							}
							Log.i(TAG, "下载预设应用线程池执行完毕。下载的文件数为："+downFiles.size());
							for (File file : downFiles) {
								Log.i(TAG, "解压文件："+file.getName());
								AMS ams = AMS.getInstance();
	                            ams.init(mContext);
								ams.install(file.getName());
								Log.i(TAG, "解压文件："+file.getName() + "完成");
							}
							// Install work stays off the handler's thread. Only the completion
							// message is posted back, so initView and updateHiddenApp run there.
							Message message = flowHandler.obtainMessage(UNZIP_READY_APP_FINISH);
							flowHandler.sendMessage(message);
						}
					}).start();              
                } else {
                	// Any code other than "0000" ends the flow here. No presets, no hidden-app
                	// check and no auto-launch follow.
                	closeDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                FinalLogger.d(TAG, e.getMessage());
                closeDialog();
            }            
        }

        @Override
        public void onFailure(Throwable t, String strMsg) {
        	closeDialog();
        }        
    };
    
	private AMS ams;

	public AutoStart(Context context) {
        // These two are built before mContext is reassigned below, so they use the context held
        // before this call: the application context on first construction.
        finalDb = FinalDb.create(mContext);
        fileCache = new ImageFileCache(mContext);

        mContext = context;
        ams = AMS.getInstance();
        ams.init(mContext);
    }

    /**
     * Does nothing when no bar is set or it is already hidden, so every failure path can call it.
     */
    private void closeDialog(){
        if (mProgressBar != null && mProgressBar.isShowing()) {
            mProgressBar.colseDialog();
        }
    }

    public void autoStartFlow() {
        // Runs only while isCalled is false. It becomes true only in updateHiddenApp.
        if (!isCalled) {
            initView();
        }
    }

    protected void initView() {
    	// Both start in parallel. The update check leads into the preset chain; the image fetch is
    	// independent of it.
    	updateClientInBackground();
        getOnlineImages();
    }

    // 加载预设应用
    protected void firstLoadApp() {
        try {

            ParamsMap map = new ParamsMap(getTabletDevice(), getOsVersion(), getDeviceId());
            Map<String, Object> params = map.getParams();

            params.put("service_code", "PORTAL_APP_PRE_QRY");
            // The cast throws if the cached regionId is not a String. That exception lands in the
            // catch below, which shows a toast and resets the counter.
            params.put("region_ids", (String) ClientDataCache.getBusinessData("regionId"));

            HttpService service = new HttpService(mContext, false);
            service.getHttpRequest(firstLoadAppCallBack, params, Constants.QUERY_DEFAULT_APP_LIST);

            // Counts launches that reached the preset request. The catch resets it to 0.
            SharedPreferences share = mContext.getSharedPreferences("count", Context.MODE_PRIVATE);
            int count= share.getInt("count", 0);
            count++;
            Editor editor = share.edit();
            editor.putInt("count", count);
            editor.commit();
        } catch (Exception e) {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
            SharedPreferences share = mContext.getSharedPreferences("count", Context.MODE_PRIVATE);
            Editor editor = share.edit();
            editor.putInt("count", 0);
            editor.commit();            
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    
    private void updateClientInBackground(){
    	UpLoadClient client = new UpLoadClient();
    	client.execute();
    }
    private void getOnlineImages(){
        GetOnlineImage onlineImage = new GetOnlineImage();
        onlineImage.execute();
    }
    class GetOnlineImage extends AsyncTask<String, Integer, String> {
    	@Override
    	protected String doInBackground(String... arg0) {
    		// Posted to a handler bound to the constructing thread, so both requests start from
    		// that thread, not from this background one.
    		handler.post(imageRunnable);
    		return null;
    	}
    }
    class UpLoadClient extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... arg0) {
            // 检查更新是阻塞的网络请求，在此后台线程执行；对话框再交主线程显示
            runnableUi.run();
            return null;
        }
    }

    public void updateClient() {
    	String content ="确认更新承包助手?";
        ClientService service = new ClientService();
        ParamsVO paramsVO = new ParamsVO(getTabletDevice(), getOsVersion(), getDeviceId());
        String packageName = mContext.getPackageName();
        paramsVO.setPortalId(packageName);
        paramsVO.setPortalVersion(Constants.PORTAL_OBJECT_VERSION);
        try {
            final TrayVO trayVO = service.clientUpdateCheck(paramsVO);
            if(trayVO==null){
            	sendMessage(NOT_NEED_UPDATE);
            }else{
            	// Any value other than "10A" makes the update mandatory. The message warns, and
            	// cancel ends the process. With "10A", cancel continues to preset loading.
            	if(!trayVO.getPortalForceUpdate().equals("10A")){
            		content = "确认更新承包助手?\n\n如果不更新将无法使用！";
            	}
            	
            	if (trayVO != null) {
            		// The dialog appears only when the server version differs from
            		// PORTAL_OBJECT_VERSION. An equal version goes straight on to preset loading.
            		if(!trayVO.getPortalVersion().equals(Constants.PORTAL_OBJECT_VERSION)){
            			final String message = content;
            			// updateClient runs on the AsyncTask thread, so the dialog is posted to
            			// the handler's thread to be shown.
            			handler.post(new Runnable() { public void run() {
            			new AlertDialog.Builder(mContext).setTitle("更新提示") 
            			.setMessage(message).setCancelable(false)
            			.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
            				public void onClick(DialogInterface arg0, int arg1) {
            					if(!trayVO.getPortalForceUpdate().equals("10A")){
            						//不更新则退出承包助手。
            						android.os.Process.killProcess(android.os.Process.myPid());  
            						System.exit(0);
            					} else {
            						sendMessage(NOT_NEED_UPDATE); // 不强制更新：照常加载预设应用
            					}
            				} 
            			}) 
            			.setPositiveButton("确认", new DialogInterface.OnClickListener() { 
            				public void onClick(DialogInterface arg0, int arg1) { 
            					// Confirm does not send NOT_NEED_UPDATE, so presets are not loaded
            					// after this. callBack ignores the download result.
            					closeDialog(); 
            					String downUrl = Constants.SERIVCE_DOWNLOAD + trayVO.getPkgUrl();
            					DownLoadManager downLoadManager= new DownLoadManager(mContext, 1);
            					downLoadManager.downLoadFile(downUrl,callBack);
            				} 
            			}).show();
            			}});
            		}else{   
            			sendMessage(NOT_NEED_UPDATE);
            		}
            	}

            }
        } catch (Exception e) {    
            e.printStackTrace();
            sendMessage(NOT_NEED_UPDATE); // 检查失败：照常加载预设应用
        }
    }
    private void sendMessage(int msgType){
    	Message message = flowHandler.obtainMessage(msgType);
		flowHandler.sendMessage(message);
    }
    
    public void getSplashImg() {
        HttpService service = new HttpService(mContext, false);
        ParamsMap paramsMap = new ParamsMap(getTabletDevice(), getOsVersion(), getDeviceId());
        Map<String, Object> params = paramsMap.getParams();
        params.put("service_code", "PORTAL_STARTPIC_QRY");
        
        service.getHttpRequest(new RequestCallBack() {
            
            @Override
            public void onSuccess(Object t) {
                try {
                    // Old splash rows and bitmaps are removed before the response is parsed. A
                    // non-"0000" code or bad JSON therefore leaves no splash images cached.
                    List<SplashVO> list = finalDb.findAll(SplashVO.class);
                    if (!list.isEmpty()) {
                        for (SplashVO splashVO : list) {
                            finalDb.delete(splashVO);
                            fileCache.delBitmap(splashVO.getFileId());
                        }
                    }
                    
                    JSONObject obj = new JSONObject(t.toString());
                    String code = obj.getString("code");
                    if (code.equals("0000")) {
                        JSONArray data = obj.getJSONArray("data");
                        if (data != null) {
                            ParamsVO params = new ParamsVO(getTabletDevice(), getOsVersion(), getDeviceId());
                            AjaxParams ajaxParams = params.getParams();
                            ajaxParams.put("service_code", "FILE_0000");
                            //拼接请求参数
                            final String paramsStr = ajaxParams.getParamString();
                            int length = data.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject json = data.getJSONObject(i);
                                SplashVO vo = new SplashVO();
                                // file_id is both the row id and the bitmap cache key. It is final
                                // so the download callback can use it.
                                final String fileId=json.getString("file_id");
                                vo.setId(json.getString("file_id"));
                                vo.setFileId(json.getString("file_id"));
                                vo.setFileUrl(json.getString("file_url"));
                                finalDb.save(vo);
                                // Request parameters are joined with "&", so file_url is taken to
                                // carry its own query part already.
                                String url=Constants.SERIVCE_IP+json.getString("file_url")+"&"+paramsStr;
                                ImageGetFromHttp.downImage(url, new ImageDownCallBack() {
                                    
                                    @Override
                                    public void onSuccess(Bitmap bitmap) {
                                        fileCache.saveBitmap(bitmap, fileId);
                                    }
                                    
                                    @Override
                                    public void onFailure(String strMsg) {
                                        
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(Throwable t, String strMsg) {
                
            }
        }, params, Constants.STARTPIC_QRY);
    }
    public void getAD() {
        HttpService service = new HttpService(mContext, false);
        ParamsMap paramsMap = new ParamsMap(getTabletDevice(), getOsVersion(), getDeviceId());
        Map<String, Object> params = paramsMap.getParams();
        params.put("service_code", "PORTAL_AD_QRY");
        service.getHttpRequest(new RequestCallBack() {
            @Override
            public void onSuccess(Object t) {
                try {
                    // Same rule as the splash images: the ad cache is emptied first, whatever the
                    // response turns out to be.
                    List<Advertisement> list = finalDb.findAll(Advertisement.class);
                    if (!list.isEmpty()) {
                          
                        for (Advertisement advertisement : list) {
                            finalDb.delete(advertisement);
                            fileCache.delBitmap(advertisement.getFileId());
                        }
                    }
                    JSONObject obj = new JSONObject(t.toString());
                    String code = obj.getString("code");
                    if (code.equals("0000")) {
                        ParamsVO params = new ParamsVO(getTabletDevice(), getOsVersion(), getDeviceId());
                        AjaxParams ajaxParams = params.getParams();
                        ajaxParams.put("service_code", "FILE_0000");
                      //拼接请求参数
                        final String paramsStr = ajaxParams.getParamString();
                        JSONArray data = obj.getJSONArray("data");
                        if (data != null) {
                            int length = data.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject json = data.getJSONObject(i);
                                Advertisement ad = new Advertisement();
                                final String fileId = json.getString("file_id");
                                ad.setAdTime(json.getString("ad_time"));
                                ad.setId(json.getString("file_id"));
                                ad.setFileUrl(json.getString("file_url"));
                                ad.setDisplayOrderId(json.getString("display_order_id"));
                                ad.setLoadAd(json.getString("load_ad"));                                
                                finalDb.save(ad);
                                String url=Constants.SERIVCE_IP+json.getString("file_url")+"&"+paramsStr;
                                ImageGetFromHttp.downImage(url, new ImageDownCallBack() {
                                    
                                    @Override
                                    public void onSuccess(Bitmap bitmap) {
                                        fileCache.saveBitmap(bitmap, fileId);
                                    }
                                    
                                    @Override
                                    public void onFailure(String strMsg) {
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(Throwable t, String strMsg) {
                
            }
        }, params, Constants.PORTAL_AD_QRY);
    }

    // 在线程池中安装文件
    public void startInstallAppThreadPool(ExecutorService threadPool,final File file) {
    	
        // AMS is re-initialised with the current static context before each install, because that
        // context may have been replaced since.
        threadPool.submit(new Runnable() {
            public void run() {
            	AMS ams = AMS.getInstance();
                ams.init(mContext);
            	ams.install(file.getName());
            }
        });
    }

    /**更新已安装、有权限的预设应用，完成后启动自启动应用*/
    public void updateHiddenApp() {
    	//获取安装的应用
    	Map<String, Application> installedAppMap = ams.updateInstalledAppMap();
    	Log.i(TAG,"获取已安装应用: "+ installedAppMap.toString());

		// Keeps only installed apps that are both authorised and presets. Only their versions are
		// sent for the update check.
		Map<String, Application> installedAuthAppMap = new HashMap<String, Application>();
		for (Entry<String, Application> entry : installedAppMap.entrySet()) {
		    Application application = entry.getValue();
    	    String appId = application.getAppId();
    	    //有权限且是预设应用
            if (ams.checkAuthorityAppId(appId) && ams.checkDefaultAppId(appId)) {
                installedAuthAppMap.put(appId, application);
            }
		}
		Log.i(TAG,"安装成功并且有权限的预设应用："+ installedAuthAppMap.toString());
		Log.i(TAG,"安装成功并且有权限的预设应用个数: "+ installedAuthAppMap.size());
		Log.i(TAG,"预设应用个数: "+ ams.getDefaultAppIdList().size());
		Log.i(TAG,"隐藏应用个数: "+ ams.getHideAppMap().size());
		
        //获取版本校验需要更新的隐藏应用
		AppService service = new AppService(mContext);
        ParamsVO paramsVO = new ParamsVO();
        String versions = AppService.getAppVersionAndId(installedAuthAppMap);
		paramsVO.setAppVersionList(versions);
		
        try {
            // On an exception the field keeps its previous value. On the first run that is null,
            // which leads to the direct launch below.
            checkUpdateApp = service.checkUpdateApp(paramsVO);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (checkUpdateApp !=null ) {
            Log.i(TAG,"需要更新的隐藏应用: "+checkUpdateApp.toString());
        }
        final List<AppUpCheckVOFile> downFiles = new ArrayList<AppUpCheckVOFile>();
        if (checkUpdateApp != null && checkUpdateApp.size() > 0) {
          //下载核查结果中的文件
			for (final AppUpCheckVO appUpCheckVO : checkUpdateApp) {
				String downUrl = Constants.SERIVCE_DOWNLOAD + appUpCheckVO.getPkgUrl();
		    	DownLoadManager downLoadManager= new DownLoadManager(mContext, 0, false);
		    	downLoadManager.setAutoInstall(false);//自动安装为false
		    	downLoadManager.downLoadFile(downUrl,new DownLoadCallBack() {
                    @Override
                    public void onSuccess(File file) {
                    	if(mContext instanceof MainActivity){
                            ((MainActivity) mContext).initView("init");
                        }
                    	downFiles.add(new AppUpCheckVOFile(appUpCheckVO, file));
                    	updateCount++;
                    	// Hidden updates share the last 10%, 10/n each, truncated the same way.
                    	// With n = 4 and the bar at 90 it reaches 92, 94, 96, 98.
                    	progress += 1.0f/checkUpdateApp.size()*0.1*100;
                    	mProgressBar.setProgress(progress);
                    }
                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                    	updateCount++;
                    	progress += 1.0f/checkUpdateApp.size()*0.1*100;
                    	mProgressBar.setProgress(progress);
                    }
                  });
			}
		    new Thread(){
		        public void run() {
		            // Same counting rule as the preset loop: both download callbacks add one to
		            // updateCount, and this loop waits for checkUpdateApp.size() of them.
		            while(updateCount < checkUpdateApp.size()){
		                //未全部执行完毕之前，阻塞线程
		                try { Thread.sleep(50); } catch (InterruptedException e) { }
		            }
		            
		            Log.i(TAG, "隐藏应用的线程池执行完毕,下载文件数为："+downFiles.size());
					for (AppUpCheckVOFile appUpCheckVOFile : downFiles) {
						AppUpCheckVO appUpCheckVO = appUpCheckVOFile.getAppUpCheckVO();
						File file = appUpCheckVOFile.getFile();
						
						Log.i(TAG, "开始更新隐藏应用："+file.getName());
						AMS ams = AMS.getInstance();
				    	ams.init(mContext);
				    	ams.updateApp(file.getName());
						Log.i(TAG, "隐藏应用："+file.getName() + "更新完成");
						
						// Each updated app leaves AMS's pending-update map once installed.
						AMS.getInstance().removeUpdateAppMap(appUpCheckVO.getAppId());
						Log.i("更新缓存AMS中的需要更新的应用：", "移除appId = " + appUpCheckVO.getAppId() + ";appUpCheckVO=" + appUpCheckVO);
					}
					// Cleared so the next read of installed apps rebuilds it after the updates.
					AMS.getInstance().clearInstalledAppMap();

					flowHandler.sendEmptyMessage(UNZIP_HIDE_APP_FINISH);
		        }
		    }.start();
        } else {
            // No updates: finish the bar and launch straight away on the current thread, without a
            // handler round trip.
            mProgressBar.setProgress(100);
            closeDialog();
            launchApp();
        }
        
        
        // Set as soon as the update downloads are started, before they complete. Until then
        // autoStartFlow starts the whole chain again on each call.
        isCalled = true;
    }


    public void launchApp() {       
        // Closes the dialog through the handler even when no auto-start app is found.
        flowHandler.sendEmptyMessage(LAUNCH_FINISH);
        String autoAppId = findAutoApp();
        Log.i(TAG, "自启动的应用appId："+autoAppId);
        if (TextUtils.isEmpty(autoAppId)) { 
            return;
        }
        //打开应用
		ams.startApp(autoAppId,null);
        
    }

    /**
     * 查找第一个已安装的自启动应用
     * @return 应用的appId，没有则为null
     */
    public static String findAutoApp() {
        AMS ams = AMS.getInstance();
        Collection<Application> installedApps = ams.getInstalledApps();
        // 获取自启动应用列表
        List<String> autoApps = ams.getAutoApps();
        // The order of getAutoApps decides which app wins, not the order of installed apps.
        for (String s : autoApps) {
            for (Application application : installedApps) {
                if (s.equals(application.getAppId())) {
                    return s;
                }
            }
        }
        return null;
    }
    
    public String getTabletDevice(){
        // Large and xlarge screen layouts count as "Pad"; smaller ones count as "Phone".
        Boolean isPad = ( (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        return isPad? "Pad" : "Phone";
    }
    public String getDeviceId(){
        // The cast requires a ContextWrapper, which Activity and Application both are. Reading
        // these telephony ids needs the phone-state permission.
        final TelephonyManager tm = (TelephonyManager) ((ContextWrapper) mContext).getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Concatenating with "" turns a null id into the text "null", so a missing id still hashes
        // to a fixed value.
        String tmDevice = "" + tm.getDeviceId();
        String tmSerial = "" + tm.getSimSerialNumber();
        String androidId = "" + android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // The Android ID hash fills the high 64 bits. The low 64 bits are the device-id hash
        // shifted up by 32, OR'd with the SIM-serial hash. That hash is sign-extended first: a
        // hash of -1 sets all 32 upper bits, hiding the device-id part.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        return uniqueId;
    }
    
    public  String getOsVersion() {
        String currentapiVersion = String.valueOf(android.os.Build.VERSION.RELEASE);
        return currentapiVersion;
    }

    
    public MyProgressBar getProgressBar() {
        return mProgressBar;
    }

    
    public void setProgressBar(MyProgressBar progressBar) {
        mProgressBar = progressBar;
    }


}
