/*
 * Downloads an app package to external storage and can show a progress dialog while it runs. By
 * type, it then installs or updates the package through AMS before calling the caller's
 * DownLoadCallBack. The constructor picks the mode: the int form selects zip or apk handling,
 * isShow can drop the dialog, and the message-and-type form shows a dialog with that text and sets
 * the download kind. setAppId and setAutoInstall are read in onSuccess, so they must be called
 * before the download finishes.
 */
package com.evdetra.project.engine;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.FinalHttp;
import com.zenronix.core.http.AjaxCallBack;
import com.evdetra.project.engine.common.MyProgressBar;

import java.io.File;
import java.util.Date;

/**
 * 下载管理
 *
 */
public class DownLoadManager {
    private String LOG = "DownLoadManager";

    private Notification notification;
    private NotificationManager manager;
    private Context context;
    private long progress = 10;
    private int down_type = 0;

    private int sortId;
    private String appId;

    private String downType = "download";
    private RemoteViews contentView;
    private AjaxCallBack<File> callBack;
    private boolean isPaused;
    /**
     * 是否自动安装
     */
    private boolean isAutoInstall = true;
    /**
     * This is null when the manager is built with isShow false; the calls that close the dialog
     * check for that.
     */
    private MyProgressBar progressBar;

    private Message msg;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            progressBar.setProgress(progress);
            super.handleMessage(msg);
        }
    };

    /**
     * sortId 0 means a zip handled by AMS install or update, and any other value means an apk
     * passed to installApp; this form always creates the dialog.
     */
    public DownLoadManager(Context mcontext, int sortId) {
        progressBar = new MyProgressBar(mcontext);
        progressBar.initDialog();
        this.context = mcontext;
        this.down_type = sortId;
    }

    /**
     * 实例 DownloadManage
     *
     * @param mcontext 上下文
     * @param sortId   下载文件类型 0为 下载并安装应用包(.zip) 非0为下载.apk
     * @param isShow   是否显示 下载进度条 true显示
     */
    public DownLoadManager(Context mcontext, int sortId, boolean isShow) {
        if (isShow) {
            progressBar = new MyProgressBar(mcontext);
            progressBar.initDialog();
        }
        this.context = mcontext;
        this.down_type = sortId;
    }

    /**
     * Leaves the file type at zip; a type of "update" sends the file to updateApp instead of
     * install.
     */
    public DownLoadManager(Context mcontext, String msg, String type) {
        progressBar = new MyProgressBar(mcontext, msg);
        progressBar.initDialog();
        this.context = mcontext;
        downType = type;
    }

    public void downLoadFile(String downurl, DownLoadCallBack callBack) {
        this.init(downurl, callBack);
    }

    /**
     * Uses the caller's FinalHttp; passing null makes download create a fresh one.
     */
    public void downLoadFile(String downurl, DownLoadCallBack callBack,
                             FinalHttp fh) {
        this.download(downurl, callBack, fh);
    }

    public void init(String downurl, DownLoadCallBack callBack) {
        this.download(downurl, callBack);
    }

    /**
     * 检测SD卡
     *
     * @return
     */
    public boolean isExternalStorageAvaliable() {
        boolean isAvaliable = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {// 判断SD卡是否插入
            isAvaliable = true;
        } else {
            Toast.makeText(context, "未检测到SD卡...", Toast.LENGTH_SHORT)
                    .show();
        }
        return isAvaliable;
    }

    public void download(String url, DownLoadCallBack callBack) {
        this.download(url, callBack, null);
    }

    public void download(String url, DownLoadCallBack callBack, FinalHttp fh) {
        if (fh == null)
            fh = new FinalHttp();
        if (!isExternalStorageAvaliable())
            return;

        // The file name is the start time in ms, an underscore, the absolute hash of the URL and
        // the extension: time 123456 and hash -789 give 123456_789.zip.
        String type = ".zip";
        if (down_type != 0) {
            type = ".apk";
        }
        // 同一毫秒内开始的下载（如多个预设应用）按地址区分文件名
        final String appPath = Environment.getExternalStorageDirectory()
                + File.separator + new Date().getTime() + "_" + Math.abs(url.hashCode()) + type;
        File f = new File(appPath);
        if (f.exists()) {
            f.delete();
        }

        fh.download(url, appPath, new AjaxCallBack<File>() {
            @Override
            public void onFailure(Throwable t, String strMsg) {

                super.onFailure(t, strMsg);
                if (strMsg != null)
                    Toast.makeText(context, "下载失败！" + strMsg, Toast.LENGTH_SHORT)
                            .show();
                if (progressBar != null)
                    progressBar.colseDialog();
                // The dialog closes before the caller is told of the failure.
                callBack.onFailure(t, strMsg);
                Log.i("download", "下载失败..." + t.getStackTrace() + strMsg);
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i("download", "开始下载...");
            }

            @Override
            public void onSuccess(File file) {
                Log.i("download", "下载完成...");
                AMS ams = AMS.getInstance();
                ams.init(context);
                // A zip is installed or updated only while auto-install is on; an apk always goes
                // to installApp, whatever the flag.
                if (down_type == 0) {

                    if (isAutoInstall) {
                        if (!downType.equals("update")) {
                            ams.install(file.getName());
                        } else {
                            ams.updateApp(file.getName());

                            // After an update, the app's entry leaves AMS's update map, but only
                            // if setAppId gave this manager an id.
                            if (appId != null) {
                                AMS.getInstance().removeUpdateAppMap(appId);
                            }
                        }

                        // Runs after the install or update, so AMS refreshes its installed-app map
                        // before the caller's success callback.
                        ams.updateInstalledAppMap();
                    }

                } else {
                    ams.installApp(file.getName());
                }

                if (progressBar != null)
                    progressBar.colseDialog();

                callBack.onSuccess(file);

            }

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                Log.i("download", "progress = " + progress);
                try {
                    // For example, 300 of 1200 bytes gives 25 percent; reaching count, or a
                    // current of zero, shows 100.
                    if (current == count || current == 0) {
                        progress = 100;
                    } else {
                        progress = (int) (((float) current / count) * 100);
                    }
                    // Runs the handler inline on this thread to push progress into the dialog; any
                    // exception is logged with its message, or with an empty string if it has
                    // none.
                    handler.handleMessage(msg);
                } catch (Exception e) {
                    Log.i("download", (e.getMessage() != null) ? e.getMessage()
                            : "");
                }
            }
        });
    }

    /**
     * Posts a notification under id 0 with the app icon and the contentView field as its layout,
     * replacing any earlier notification with that id.
     */
    public void sendNotification() {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(R.drawable.app_icon_d, null, System.currentTimeMillis());
        notification.contentView = contentView;
        //执行更新的通知栏方法
        manager.notify(0, notification);
    }

    /**
     * Turning this off keeps zip downloads from being installed or updated, but the caller's
     * success callback still gets the file.
     */
    public void setAutoInstall(boolean isAutoInstall) {
        this.isAutoInstall = isAutoInstall;
    }

    public interface DownLoadCallBack {
        public void onSuccess(File t);

        public void onFailure(Throwable t, String strMsg);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
