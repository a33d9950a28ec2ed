/*
 * Downloads a file from a URL into the external storage root and then installs it through AMS. A
 * call goes from downLoadFile through init to download. download checks that storage is mounted,
 * builds a timestamped path and starts a FinalHttp download with an AjaxCallBack. Loading events
 * update the shared progress field and write it to the TextView through handler. On success the
 * file name goes to AMS and then to the caller's DownCallBack; on failure the callback gets the
 * error and message.
 */
package com.evdetra.project.engine;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.FinalLogger;
import com.evdetra.project.engine.model.HttpHandlerVO;

import java.io.File;
import java.util.Date;

import com.zenronix.core.FinalHttp;
import com.zenronix.core.http.AjaxCallBack;
import com.zenronix.core.http.HttpHandler;

public class DownManager {

	private Message msg;
	/**
	 * Download percent from 0 to 100, written by onLoading and read by handler when it fills the
	 * TextView.
	 */
	private long progress = 1;
	private TextView progressTextView = null;
	private NotificationManager manager;
	private Notification notification;
	private String appId;
	private Context context;
	private int down_type = 0;// 下载类型 zip 和apk
	/**
	 * handleMessage ignores its message and only shows the current progress; download calls it
	 * directly instead of sending a message, so it runs on whichever thread delivers onLoading.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressTextView.setText(progress + "%");
			super.handleMessage(msg);
		}
	};

	public DownManager(Context mcontext, TextView textView ,String id) {
		this.progressTextView = textView;
		this.context = mcontext;
		this.appId = id;
		
	}

	public void downLoadFile(String downUrl, DownCallBack callBack) {
		init(downUrl, callBack);
	}

	public interface DownCallBack {
		public void onFailure(Throwable t, String strMsg);

		public void onSuccess(File file);
	}

	public void init(String downUrl, DownCallBack callBack) {
		download(downUrl, callBack);
	}

	/**
	 * Returns true only when the storage state is MEDIA_MOUNTED; otherwise it shows a toast, and
	 * download then starts nothing and calls neither callback method.
	 */
	public boolean isExternalStorageAvaliable() {
		boolean result = false;
		String extStorage = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorage)) {
			result = true;
		} else {
			Toast.makeText(context, "未检测到SD卡...", Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	public void download(String url, final DownCallBack callBack) {
		HttpHandler<File> httpHandler;
		HttpHandlerVO httpHandlerVO = new HttpHandlerVO();
		FinalHttp finalHttp = new FinalHttp();
		if (isExternalStorageAvaliable()) {
			String filesuffix = ".zip";
			if(this.down_type != 0){
				filesuffix = ".apk";
			}
			// The name is the current time in milliseconds plus the suffix, so each call gets its
			// own file in the storage root.
			String appPath = Environment.getExternalStorageDirectory()
					+ File.separator + new Date().getTime() + filesuffix;
			File f = new File(appPath);
			if(f.exists()){
				f.delete();
			}
			httpHandler = finalHttp.download(url, appPath,
						new AjaxCallBack<File>() {
			
							@Override
							public void onLoading(long count, long current) {
								super.onLoading(count, current);
								FinalLogger.i("download", "progress = "+progress);
							    try{
									// When current equals count, progress becomes 100; otherwise
									// the float cast avoids integer division, so 500 of 2000 bytes
									// gives 0.25 and progress 25.
									if(current == count || current == 0){
										progress = 100;
									}else{
										float result = (float) current / count; // 百分比
										progress = (int) (result*100);
									}
									handler.handleMessage(msg);
							    }catch(Exception e){
							    	FinalLogger.i("download", e.getMessage());
							    }
							}
			
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								// The toast appears only when a message exists, but the caller's
								// onFailure runs in every case.
								if(strMsg!=null)
								  Toast.makeText(context, "下载失败！"+strMsg, Toast.LENGTH_SHORT).show();
								callBack.onFailure(t, strMsg);
								FinalLogger.i("download", "下载失败..." + t.getStackTrace()+strMsg);
			
							}
			
							@Override
							public void onSuccess(File t) {
								super.onSuccess(t);
								FinalLogger.i("download",  "下载完成...");
								AMS ams = AMS.getInstance();
								ams.init(context);
								// down_type 0 goes to AMS.install and any other value goes to
								// AMS.installApp; both receive only the file name, not the full
								// path.
								if(down_type == 0){
									ams.install(t.getName());
								}else{
									ams.installApp(t.getName());
								}
								
								if (progress == 100) {
								}
								callBack.onSuccess(t);
							}
			
							@Override
							public void onStart() {
							
								super.onStart();
								FinalLogger.i("download", "开始下载...");
							}
						});
			httpHandlerVO.setAppid(appId);
			httpHandlerVO.setHttpHandler(httpHandler);
			httpHandlerVO.setAppid(appId);
		}
	}

	public void sendNotification() {
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.app_icon_d, null, System.currentTimeMillis());
		manager.notify(0, notification);
	}
}
