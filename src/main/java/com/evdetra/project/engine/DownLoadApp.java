/*
 * Downloads an app package to external storage, hands the finished file to AMS to install or
 * update, then reports to the caller's DownCallBack. The holder-and-adapter constructor registers
 * a list row in DownMontorUtils.downMintor under the progress text's tag and remembers that id in
 * a thread-local. Progress callbacks then write a percentage into that row and redraw the adapter.
 * When the download ends either way, the row's entry is dropped from the shared map. downLoadFile,
 * init and download all lead to the same work.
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
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.FinalHttp;
import com.zenronix.core.FinalLogger;
import com.zenronix.core.http.AjaxCallBack;
import com.zenronix.customview.LoadMoreListView;
import com.evdetra.project.adapter.AppCenterAdapter;

import java.io.File;
import java.util.Date;

/**
 * 下载APP
 *
 */
public class DownLoadApp {

    private Notification notification;
    private NotificationManager manager;
    private Message msg;

    private Context context;
    private long progress = 1;
    private TextView progressTextView = null;

    /**
     * Zero means a .zip that is passed to AMS install or updateApp; any other value means a .apk
     * that is passed to installApp.
     */
    private int down_type = 0;

    /**
     * Only the value "upload" sends a zip to updateApp instead of install.
     */
    private String downType = "down";
    /**
     * A ThreadLocal returns the id only on the thread that set it, which is the thread that ran
     * the holder-and-adapter constructor. On any other thread, get yields null and the row steps
     * are skipped.
     */
    private ThreadLocal<Object> appIdThreadLocal = new ThreadLocal<Object>();
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 第一步获取下载的appid
            Object appid = appIdThreadLocal.get();
            // The id keys the holder in the shared monitor map; replace writes the holder back
            // only if the key is still present.
            if (appid != null) {
                // 从下载列表中获取此appid的viewholder
                AppCenterAdapter.ViewHolder holder = DownMontorUtils.downMintor.get(appid);
                holder.loadProgress.setText(String.valueOf(progress) + "%");
                DownMontorUtils.downMintor.replace(appid, holder);// 更新保存的值
            }
            // 重新绘制listview
            adapter.notifyDataSetChanged();
        }
    };
    private LoadMoreListView mListView;
    private Long position;
    private AppCenterAdapter.ViewHolder viewHolder;
    private AppCenterAdapter adapter;

    public DownLoadApp(Context mcontext, TextView progressTV) {
        progressTextView = progressTV;
        this.context = mcontext;
    }

    public DownLoadApp(Context context, TextView progressTV,
                       Long position, LoadMoreListView mListView,
                       AppCenterAdapter.ViewHolder holder) {
        progressTextView = progressTV;
        this.context = context;
        this.mListView = mListView;
        this.position = position;
        this.viewHolder = holder;
    }

    public DownLoadApp(Context context, TextView progressTV, String type) {
        progressTextView = progressTV;
        this.context = context;
        downType = type;
    }

    /**
     * Registers the row before any download starts, so progress for this id can find its holder. A
     * second download whose tag is equal replaces the first entry.
     */
    public DownLoadApp(Context context, AppCenterAdapter.ViewHolder holder,
                       AppCenterAdapter mAppCenterAdapter) {
        appIdThreadLocal.set(holder.loadProgress.getTag());
        DownMontorUtils.downMintor.put(holder.loadProgress.getTag(), holder);
        this.context = context;
        this.adapter = mAppCenterAdapter;
    }

    public void downLoadFile(String downurl, DownCallBack callBack) {
        init(downurl, callBack);
    }

    public void init(String downurl, DownCallBack callBack) {
        download(downurl, callBack);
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

    public void download(String url, DownCallBack callBack) {
        FinalHttp fh = new FinalHttp();
        // Without mounted storage the method returns after the toast, and callBack is never told.
        if (!isExternalStorageAvaliable())
            return;
        String type = ".zip";
        if (down_type != 0) {
            type = ".apk";
        }
        // The file name is the current time in milliseconds plus the extension, so a start time of
        // 123456 ms gives 123456.zip in the storage root.
        final String appPath = Environment.getExternalStorageDirectory()
                + File.separator + new Date().getTime() + type;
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
                // The caller's callback runs before the row's monitor entry is cleared.
                callBack.onFailure(t, strMsg);
                Log.i("download", "下载失败..." + t.getStackTrace() + strMsg);

                // 第一步获取下载的appid
                Object appid = appIdThreadLocal.get();
                // 执行完毕移除appid
                if (appid != null) {
                    DownMontorUtils.downMintor.remove(appid);
                }
                appIdThreadLocal.set(null);
            }

            @Override
            public void onStart() {
                super.onStart();
                FinalLogger.i("download", "开始下载...");
            }

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                FinalLogger.i("download", "下载完成...");
                AMS ams = AMS.getInstance();
                // AMS is given the context first, then only the file name, not the full path.
                ams.init(context);
                if (down_type == 0) {
                    if (!downType.equals("upload"))
                        ams.install(file.getName());
                    else {
                        ams.updateApp(file.getName());
                    }
                } else {
                    ams.installApp(file.getName());
                }
                if (progress == 100) {

                }
                callBack.onSuccess(file);
                // 第一步获取下载的appid
                Object appid = appIdThreadLocal.get();
                // 执行完毕移除appid
                if (appid != null) {
                    DownMontorUtils.downMintor.remove(appid);
                }
                appIdThreadLocal.set(null);
            }

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                FinalLogger.i("download", "progress = " + progress);
                try {
                    // The percentage is current over count times 100, truncated, so 512 of 2048
                    // bytes gives 25. A current equal to count, or zero, is shown as 100.
                    if (current == count || current == 0) {
                        progress = 100;
                    } else {
                        progress = (int) (((float) current / count) * 100);
                    }
                    // The handler runs directly on this callback's thread instead of being posted
                    // to its queue; the empty catch swallows any exception from the row update.
                    handler.handleMessage(msg);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Posts a bare notification with the app icon under id 0, so each call replaces the previous
     * one with that id.
     */
    public void sendNotification() {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(R.drawable.app_icon_d, null, System.currentTimeMillis());
        //执行更新的通知栏方法
        manager.notify(0, notification);
    }

    /**
     * Receives the saved file on success, or the error and message on failure; neither method is
     * called when storage is missing.
     */
    public interface DownCallBack {
        public void onSuccess(File t);

        public void onFailure(Throwable t, String strMsg);
    }

    /**
     * 更新状态显示
     *
     * @param position 更新的位置
     * @param progress 下载进度
     */
    private void updateView(long position, Long progress) {
        // 控制需要重绘的item的范围，否则会重绘所有的item。
        long visiablePosition = mListView.getFirstVisiblePosition();
        long offset = position - visiablePosition;

        View view = mListView.getChildAt((int) offset);

        AppCenterAdapter.ViewHolder holder = (AppCenterAdapter.ViewHolder) view.getTag();
        if (offset >= 0) {
            holder.loadProgress.setText(progress + "%");

        }
    }

}
