/*
 * Sets up process-wide services when the app starts and holds static state that screens share: the
 * login response, the token and sortMap, a table of category models keyed by category id. onCreate
 * sets the instance pointer, configures HTTP caching and the crash handler, initialises AMS and
 * reads the installed apps. It then starts DownLoadService, and sets up the RongIM chat library
 * only in the main process. statSortMap is called after a download, update or uninstall. It
 * adjusts that category's counters and the matching app's install and update flags, and refreshes
 * AMS where needed.
 */
package com.evdetra.project;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.AppInfoVO;
import com.evdetra.project.engine.model.SortModel;
import com.evdetra.project.resp.LoginResp;
import com.evdetra.project.service.DownLoadService;
import com.evdetra.project.util.DeviceUtil;

import im.fir.sdk.FIR;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.FileInputProvider;
import io.rong.imkit.widget.provider.FileMessageItemProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;
import io.rong.message.FileMessage;
import io.rong.message.GroupNotificationMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.http.HttpConfig;

public class TrayApplication extends MyApplication {
    private static TrayApplication mTrayApplication;
    public static LoginResp mLoginResp;
    public static String token = null;

    public static boolean START_FROM_Token = false;
    public static List<String> listAppid = new ArrayList<String>();
    /**
     * Picks which branch statSortMap takes: DOWN adds to the install count, UPDATE lowers the
     * pending-update count, and UNINSTALL lowers the install count.
     */
    public enum StatSortType {DOWN, UPDATE, UNINSTALL}

    /**
     * The map is keyed by the int category id and iterates in insertion order. volatile only makes
     * a swapped-in map reference visible to other threads; single get and put calls are not made
     * atomic by it.
     */
    public static volatile Map<Integer,SortModel> sortMap = new LinkedHashMap<Integer,SortModel>();
    public static int checkAppNew = 0;
    private Handler handler;
    public boolean flag = false;

    /**
     * 改变分类的下载数量
     *
     * @param sortId
     * @param AppId(当前下载的应用ID)
     * @param statSortType 统计类型：下载，更新，卸载
     */
    public static void statSortMap(Object sortId, String AppId, StatSortType statSortType) {
        // id stays 0 when sortId is neither an Integer nor a String, so the lookup below then uses
        // key 0. A String is parsed, so "12" becomes key 12, and a non-numeric String throws
        // NumberFormatException.
        int id=0;
        // A null sortId makes the whole call do nothing, not even the AMS refresh.
        if (sortId != null) {
            if (sortId instanceof Integer) {
                id = (Integer) sortId;
            } else if (sortId instanceof String) {
                id = Integer.parseInt((String) sortId);
            }

            SortModel sm = sortMap.get(id);

            if (sm != null) {
                // DOWN adds one to the install count with no upper bound, then marks the matching
                // app as installed with no update pending.
                if (statSortType==StatSortType.DOWN) {
                    sm.setInstallQuantum(sm.getInstallQuantum() + 1);

                    //更新该应用is_install=true
                    List<AppInfoVO> appInfoList = sm.getAppList();
                    // The scan stops at the first entry whose id equals AppId, so any later entry
                    // with the same id keeps its old flags. A null or empty list leaves only the
                    // counter changed.
                    if (appInfoList != null) {
                        int listsize = appInfoList.size();
                        for (int j = 0; j < listsize; j++) {
                            AppInfoVO ai = appInfoList.get(j);
                            if (ai.getAppId().equals(AppId)) {
                                ai.setIsInstall(true);
                                ai.setIsUpdate(false);
                                // The same object is written back at the same index, so the list
                                // keeps its size and order.
                                appInfoList.set(j, ai);
                                sm.setAppList(appInfoList);
                                break;
                            }
                        }
                    }
                }
                else if (statSortType==StatSortType.UPDATE) {
                    // The installed-app snapshot is refreshed before the counters change, so AMS
                    // reflects the update that just finished.
                    AMS.getInstance().updateInstalledAppMap();
                    int update_quantum = sm.getUpdateQuantum() - 1;
                    // The pending-update count is clamped at zero: 0 - 1 gives -1, which is stored
                    // as 0.
                    if(update_quantum<0)
                    {
                        update_quantum=0;
                    }
                    sm.setUpdateQuantum(update_quantum);

                    List<AppInfoVO> appInfoList = sm.getAppList();
                    if (appInfoList != null) {
                        int listsize = appInfoList.size();
                        for (int j = 0; j < listsize; j++) {
                            AppInfoVO ai = appInfoList.get(j);
                            if (ai.getAppId().equals(AppId)) {
                                ai.setIsInstall(true);
                                ai.setIsUpdate(false);
                                appInfoList.set(j, ai);
                                sm.setAppList(appInfoList);
                                // The app is removed from the AMS update map only when it is found
                                // in this category's list. If it is not found, only the counter
                                // drops.
                                AMS.getInstance().removeUpdateAppMap(AppId);
                                break;
                            }
                        }
                    }
                }
                else if (statSortType==StatSortType.UNINSTALL) {
                    // Same clamp as the update branch: an install count of 1 becomes 0, and a
                    // count of 0 stays 0.
                    int install_quantum = sm.getInstallQuantum()-1;
                    if(install_quantum<0)
                    {
                        install_quantum=0;
                    }
                    sm.setInstallQuantum(install_quantum);

                    List<AppInfoVO> appInfoList = sm.getAppList();
                    if (appInfoList != null) {
                        int listsize = appInfoList.size();
                        for (int j = 0; j < listsize; j++) {
                            AppInfoVO ai = appInfoList.get(j);
                            if (ai.getAppId().equals(AppId)) {
                                ai.setIsInstall(false);
                                ai.setIsUpdate(false);
                                appInfoList.set(j, ai);
                                sm.setAppList(appInfoList);
                                break;
                            }
                        }
                    }
                }

                // The model is put back under the same key. Because the key already exists, its
                // position in the LinkedHashMap order does not change.
                sortMap.put(id,sm);
            } else {
                // For a category that is not loaded, no counters change and only the installed-app
                // snapshot is refreshed.
                AMS.getInstance().updateInstalledAppMap();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext so secondary dex files are loaded before
        // onCreate touches classes that may live in them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored first, so getTrayApplication returns null until this line has
        // run.
        mTrayApplication = this;
        Constants.PORTAL_OBJECT_VERSION = DeviceUtil.getVersionName(this);
        //初始化数据框架
        HttpConfig.CACHEPATH = "Android/data/" + getPackageName()
                + "/cache";
        // The timeout is set globally on HttpConfig, so it applies to requests made after this
        // point.
        HttpConfig.TIMEOUT = 50000;
        //初始化异常处理
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);

        FIR.init(this);

        // init must come before getInstalledApps, and statSortMap later relies on AMS having been
        // set up here.
        AMS.getInstance().init(this);
        AMS.getInstance().getInstalledApps();

        //启动下载升级服务
        startService(new Intent(this, DownLoadService.class));

        // Chat setup runs only when the current process name equals the package name. Any other
        // process started for this app skips it.
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))) {
            //融云
            RongIM.init(this);

            RongIM.getInstance().setMessageAttachedUserInfo(true);

            // Failures while registering message types are printed and swallowed, so the rest of
            // startup still runs.
            try {
                RongIM.registerMessageType(GroupNotificationMessage.class);
                RongIM.registerMessageType(FileMessage.class);
                RongIM.registerMessageTemplate(new FileMessageItemProvider());
            } catch (Exception e) {
                e.printStackTrace(); // 捕获异常。
            }

            InputProvider.ExtendProvider[] provider = {
                    new ImageInputProvider(RongContext.getInstance()),//图片
                    new FileInputProvider(RongContext.getInstance()),//文件
            };
            // Group conversations get only the image and file input extensions listed above.
            RongIM.resetInputExtensionProvider(Conversation.ConversationType.GROUP, provider);
        }
    }

    public static TrayApplication getTrayApplication() {
        return mTrayApplication;
    }




}
