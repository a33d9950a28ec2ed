/*
 * Bound Android service that downloads an app package, unpacks and registers it, and reports each
 * state change as an AppDownItem. downApp builds the full URL, refuses the request when too many
 * tasks are active, then either posts the status of an existing KJHttp controller or starts a file
 * download. That download's callbacks post progress, retry through another address on failure, or
 * hand the file to zipFile. zipFile unpacks the file off the UI path, replaces the app's database
 * row and the installed map, then posts success or failure and records statistics. Every post
 * broadcasts ACTION_APP_STATUS and updates the public static APP_STATE_MAP.
 */
package com.evdetra.project.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.zenronix.core.FinalDb;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.Application;
import com.evdetra.project.engine.service.ClientService;
import com.evdetra.project.engine.zip.ZipUtil;
import com.evdetra.project.helper.HandlerDataHelper;
import com.evdetra.project.helper.MultiThreadhelper;
import com.evdetra.project.util.D;
import com.evdetra.project.util.FileDownLoad;
import com.evdetra.project.view.ChangePlist_AD;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.DownloadController;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.utils.FileUtils;

// 描述:下载服务
public class DownLoadService extends Service {
    private static final String TAG = DownLoadService.class.getSimpleName();
    /**
     * Key under which each status broadcast carries its AppDownItem.
     */
    public static final String EXTRA = "extra";
    /**
     * Negative codes mark the phases after a download. downApp itself posts 0 on start, 1 on
     * progress and 3 when the file is complete. The task limit counts any status at or above
     * STATUS_UNZIPING as active, so the error and installed codes below it are treated as
     * finished.
     */
    public static final int STATUS_UNZIPING = -1;
    public static final int STATUS_DOWN_ERROR = -2;
    public static final int STATUS_UNZIP_ERROR = -3;
    public static final int STATUS_INSTALL_SUCCESS = -4;

    public static final String ACTION_APP_STATUS =
            DownLoadService.class.getSimpleName() + ".ACTION_APP_STATUS";

    /**
     * Default task limit used by the three-argument downApp and by the retry after a failed
     * download.
     */
    public static final int MAX_TASK_NUM = 3;

    /**
     * Static, so entries outlive a service instance and can be read anywhere in the process. Each
     * app id has one entry, replaced by every post.
     */
    public static final Map<String, AppDownItem> APP_STATE_MAP =
            Collections.synchronizedMap(new HashMap<String, AppDownItem>());

    private KJHttp kjhttp;
    private FinalDb finalDb;

    private DownloadBinder mDownloadBinder;

    /**
     * Clients receive this binder and call getService to reach downApp directly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mDownloadBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The HTTP client, binder and database handle are created once here; onBind, downApp and
        // zipFile all rely on them being set.
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        kjhttp = new KJHttp(config);
        mDownloadBinder = new DownloadBinder();
        finalDb = FinalDb.create(this);
    }

    @Override
    public void onDestroy() {
        // Releases the HTTP client created in onCreate.
        kjhttp.destroy();
        super.onDestroy();
    }

    /**
     * Selects which statistics code zipFile records after a successful install.
     */
    public enum DownSign {Down, Update}

    public class DownloadBinder extends Binder {
        public DownLoadService getService() {
            return DownLoadService.this;
        }
    }

    /**
     * 下载的App id
     */
    public void downApp(final String appId, final String url, final DownSign downSign) {
        downApp(appId, url, downSign, MAX_TASK_NUM);
    }

    /**
     * The file is stored under the down folder as appId plus the URL's suffix. Any earlier file
     * and preference entry for the app are cleared before the new download starts.
     */
    public void downApp(final String appId, final String url, final DownSign downSign, int maxTaskNum) {
        // The prefix comes from ChangePlist_AD for this app id, so a retry after a failure
        // computes it again.
        final String fullUrl = ChangePlist_AD.getPlistDownLoad(appId) + url;
        D.d(TAG, "url:" + fullUrl);
        // 谨防任务过多
        int count = 0;
        // Statuses 0, 1, 3 and -1 count as active, so an earlier entry for this same app also
        // counts.
        for (Map.Entry<String, AppDownItem> entry : APP_STATE_MAP.entrySet()) {
            AppDownItem downItem = entry.getValue();
            if (downItem.status >= STATUS_UNZIPING) {
                count++;
            }
        }
        // The check is strictly greater than, so with the default 3 a request is refused only once
        // four active entries exist; up to four tasks can therefore run.
        if (count > maxTaskNum) {
            Toast.makeText(this, "超过最大任务数，请稍候", Toast.LENGTH_SHORT).show();
            return;
        }

        // Without external storage nothing is posted, so listeners see no status change for this
        // request.
        if (!FileUtils.checkSDcard()) {
            Toast.makeText(DownLoadService.this, "未找到SDCard,请检查SDCard设置", Toast.LENGTH_SHORT)
                    .show();
        } else {

            String downPath = getDownPath(this);
            String suffix = null;
            try {
                // The suffix runs from the last dot in the full URL, so ".../pkg.zip" gives
                // ".zip". With no dot, lastIndexOf returns -1 and substring throws, which leaves
                // suffix null and selects the ".zip" default.
                suffix = fullUrl.substring(fullUrl.lastIndexOf("."));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (suffix == null) suffix = ".zip";
            final String storeFilePath = downPath + appId + suffix;


            // Removes the preference entry that zipFile adds after an install and deletes any old
            // file at the target path, so the download starts from nothing.
            HandlerDataHelper.removeAppIdFromPref(this, appId);
            com.evdetra.project.util.FileUtils.deleteFile(storeFilePath);

            DownloadController downloadController =
                    getDownloadController(storeFilePath, fullUrl);
            // When KJHttp already returns a controller for this path and URL, only that
            // controller's status is posted and no new download starts.
            if (null != downloadController) {
                AppDownItem downItem = new AppDownItem(appId, downloadController.getStatus());
                post(downItem);
            } else {
                FileDownLoad.getFile(fullUrl, new File(storeFilePath),
                        new FileDownLoad.FileCallBack() {

                            @Override
                            public void onSuccess(String path) {
                                // 下载后删除plist key
                                ChangePlist_AD.removeKeyOfPlist(appId);
                                // Status 3 with 100 of 100 marks the file as complete. zipFile
                                // reuses this object and overwrites its status before posting it.
                                AppDownItem downItem = new AppDownItem(appId, 100, 100, 3);
                                // 解压安装
                                zipFile(storeFilePath, downItem, downSign);

                            }

                            @Override
                            public void onProgress(int count, int current) {
                                // Status 1 carries the downloader's count and current values; each
                                // call replaces the app's map entry.
                                AppDownItem downItem = new AppDownItem(appId, count, current, 1);
                                post(downItem);
                            }

                            // If ChangePlist_AD allows a switch, downApp runs again with the same
                            // arguments. That rerun repeats the task-limit check, deletes the
                            // partial file and starts over; otherwise an error state is posted and
                            // the message is toasted.
                            @Override
                            public void onFailure(String strMsg) {
                                // 切换下载地址
                                if (ChangePlist_AD.isChangePlistToDownload(appId)) {
                                    // 再次打开下载
                                    downApp(appId, url, downSign, MAX_TASK_NUM);
                                } else {
                                    // 下载失败
                                    AppDownItem downItem = new AppDownItem(appId, 100, 100, 3);
                                    // A failed download is reported with the same code as a failed
                                    // install, so listeners cannot tell the two apart by status.
                                    downItem.status = STATUS_UNZIP_ERROR;
                                    post(downItem);
                                    Toast.makeText(DownLoadService.this, strMsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                // Status 0 marks the task as started, so it counts toward the task limit at once.
                AppDownItem downItem = new AppDownItem(appId, 0);
                post(downItem);
            }
        }
    }

    /**
     * Posts the unzipping status first. MultiThreadhelper then runs onRunInThread and passes its
     * boolean result to onRunUiThread.
     */
    private synchronized void zipFile(final String storeFilePath, final AppDownItem downItem,
                                      final DownSign downSign) {
        downItem.status = STATUS_UNZIPING;
        post(downItem);
        MultiThreadhelper.execute(new MultiThreadhelper.RunOrUpdateListener<Boolean>() {
            // Set by onRunInThread and read by onRunUiThread for the statistics call; it keeps its
            // initial value when the install fails.
            String tempVersion = "";

            @Override
            public Boolean onRunInThread() {
                // A null result from ZipUtil.unZip makes this return false, which leads to the
                // install-failure path.
                Application application =
                        ZipUtil.unZip(storeFilePath, getAppsPath(DownLoadService.this),
                                DownLoadService.this);
                if (application != null) {
                    // 保存数据库
                    String appId = downItem.appId;
                    // The old row is deleted before the save so the app id maps only to the new
                    // record; any exception from delete is printed and the install continues.
                    Application oldApp = finalDb.findById(appId, Application.class);
                    try {
                        finalDb.delete(oldApp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    application.setId(appId);
                    // Makes the icon path absolute: the apps folder, the app id, a separator and
                    // the trimmed icon name. For app a1 with icon.png this gives
                    // .../applications/a1/icon.png.
                    String icon = getAppsPath(DownLoadService.this) + appId
                            + File.separator + application.getInstallIcon().trim();
                    application.setInstallIcon(icon);

                    // Creates the shared map if nothing has filled it yet, so the put below never
                    // hits null.
                    if (null == AMS.installedAppMap) {
                        AMS.installedAppMap = new ConcurrentHashMap<String, Application>();
                    }

                    AMS.installedAppMap.put(appId, application);
                    tempVersion = application.getVersion();

                    // A finished install removes any pending update entry for this app.
                    if (AMS.getInstance().checkAppIsUpdate(appId)) {
                        AMS.getInstance().removeUpdateAppMap(appId);
                    }

                    // The database row is saved after the in-memory map is updated, and the
                    // preference id is added last, only on success.
                    finalDb.save(application);
                    HandlerDataHelper.addAppIdToPref(DownLoadService.this, appId);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onRunUiThread(Boolean success) {
                // On failure the entry stays in APP_STATE_MAP with STATUS_UNZIP_ERROR, which no
                // longer counts toward the task limit.
                if (!success) {
                    downItem.status = STATUS_UNZIP_ERROR;
                    post(downItem);
                    Toast.makeText(DownLoadService.this, "安装失败", Toast.LENGTH_SHORT).show();
                } else {
                    // 通知安装成功
                    downItem.status = STATUS_INSTALL_SUCCESS;
                    post(downItem);

                    // 记录统计信息
                    ClientService service = new ClientService();
                    // Down and Update make the same call except for the third code ("10D" versus
                    // "10M"), and both pass the version read during the install.
                    if (downSign == DownSign.Down) {
                        service.userStatistics(downItem.appId, "10A", "10D", "Phone",
                                DownLoadService.this, tempVersion);
                        D.d(TAG, "下载安装成功后，记录统计信息成功。");
                    } else if (downSign == DownSign.Update) {
                        service.userStatistics(downItem.appId, "10A", "10M", "Phone",
                                DownLoadService.this, tempVersion);
                        D.d(TAG, "更新安装成功后，记录统计信息成功。");
                    }
                }
            }
        });
    }

    /**
     * 广播下载状态并记录到状态表
     */
    private void post(AppDownItem downItem) {
        // The same object is broadcast and stored. zipFile later changes the status of that stored
        // instance before posting it again.
        Intent intent = new Intent(ACTION_APP_STATUS);
        intent.putExtra(EXTRA, downItem);
        sendBroadcast(intent);
        APP_STATE_MAP.put(downItem.appId, downItem);
    }

    /**
     * Builds a path under external storage's Android/data/<package> folder and creates the folder
     * on each call; the result of mkdirs is ignored.
     */
    private static String getAppsPath(Context context) {
        String appsPath = FileUtils.getSDCardPath()
                + "/Android/data/" + context.getPackageName()
                + "/applications/";
        new File(appsPath).mkdirs();
        return appsPath;
    }

    /**
     * Same layout as getAppsPath but with a down folder; downApp appends the app id and the URL
     * suffix to it.
     */
    private static String getDownPath(Context context) {
        String downPath = FileUtils.getSDCardPath()
                + "/Android/data/" + context.getPackageName()
                + "/down/";
        new File(downPath).mkdirs();
        return downPath;
    }

    /**
     * Asks KJHttp for a controller for this file and URL; downApp treats null as meaning no
     * existing download.
     */
    private DownloadController getDownloadController(String storeFile, String url) {
        return kjhttp.getDownloadController(storeFile, url);
    }
}
