/*
 * Keeps the program's app lists in step with server data, hidden-app settings, update checks and
 * the apps actually on the device. It also keeps a comma-joined list of installed app ids in the
 * "app_install_name" preferences under "key_app_id". The list methods edit the caller's List in
 * place. clearAppByPref reconciles three things: the app directories under the AMS file path, the
 * installed collection and that preference. It relies on addAppIdToPref, str2List and list2Str,
 * which share one separator. The class also fills common HTTP parameters and performs logout by
 * closing activities and opening the gesture screen.
 */
package com.evdetra.project.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zenronix.core.cache.ClientDataCache;
import com.evdetra.project.AppManager;
import com.evdetra.project.Constants;
import com.evdetra.project.TrayApplication;
import com.evdetra.project.activity.AppGestureActivity;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.AppInfoVO;
import com.evdetra.project.engine.model.AppUpCheckVO;
import com.evdetra.project.engine.model.Application;
import com.evdetra.project.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 * 处理数据
 *
 */
public final class HandlerDataHelper {

    /**
     * 过滤隐藏应用
     */
    public static synchronized void filterHideApp(AMS instance, List<AppInfoVO> appInfoVOs) {
        Map<String, String> hideAppMap = instance.getHideAppMap();
        Set<String> keySet = hideAppMap.keySet();
        // Each hidden id is matched against every entry. Removing at i and stepping i back keeps
        // the entry that shifts into slot i from being skipped. Example: entries [a,b,c] with b
        // hidden leave [a,c].
        for (String appId : keySet) {
            for (int i = 0; i < appInfoVOs.size(); i++) {
                if (appId.equals(appInfoVOs.get(i).getAppId())) {
                    appInfoVOs.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * 和最新数据 进行比较
     */
    public static void compareApps(List<AppInfoVO> appInfoVOs, List<AppInfoVO> nList) {
        // Each pass takes the head of nList. Both branches remove index i and step i back, and i++
        // returns it to 0, so the loop runs until nList is empty. A matching old entry is pulled
        // out of appInfoVOs, updated from the new entry by setNewAppAttrs2App and reused;
        // otherwise the new object itself is kept.
        List<AppInfoVO> newList = new ArrayList<>();// 合并所有
        int i = 0;
        while (nList.size() > 0) {
            AppInfoVO nAppInfoVO = nList.get(i);
            AppInfoVO mAppInfoVO = null;
            for (int j = 0; j < appInfoVOs.size(); j++) {
                if (appInfoVOs.get(j).getAppId().equals(nAppInfoVO.getAppId())) {
                    mAppInfoVO = appInfoVOs.remove(j);// remove，退出。
                    break;
                }
            }
            if (mAppInfoVO != null) {
                AppInfoVO.setNewAppAttrs2App(nAppInfoVO, mAppInfoVO);
                newList.add(mAppInfoVO);
                nList.remove(i);// remove 返回删除 , 如果从0开始，后面会是index=1, 所以在-1再+1一下不变。
                i--;
            } else {
                newList.add(nList.remove(i));// remove 返回删除, 如果从0开始，后面会是index=1, 所以在-1再+1一下不变。
                i--;
            }
            i++;
        }
        // Old entries with no counterpart stay at the front and the merged entries follow in
        // nList's order. Example: appInfoVOs [a,b] and nList [b,c] end as [a, updated b, c].
        appInfoVOs.addAll(newList);
        appInfoVOs.addAll(nList);
    }

    /**
     * 处理update检查
     */
    public static synchronized void handleUpCheck(AMS instance, List<AppInfoVO> lstData) {
        // For each entry, a non-null result from checkAppUpdate marks it as updatable and copies
        // the status, package URL and force-update flag from that result. A null result marks it
        // not updatable. Entries are changed in place and none are removed.
        for (int i = 0; i < lstData.size(); i++) {
            AppInfoVO appInfoVO = lstData.get(i);
            AppUpCheckVO appUpCheckVO = instance.checkAppUpdate(appInfoVO.getAppId());
            if (appUpCheckVO != null) {
                appInfoVO.setApp_status(appUpCheckVO.getApp_status());
                appInfoVO.setAppId(appInfoVO.getAppId());
                appInfoVO.setName(appInfoVO.getName());
                appInfoVO.setInstallIcon(appInfoVO.getInstallIcon());
                appInfoVO.setPkgUrl(appUpCheckVO.getPkgUrl());
                appInfoVO.setIsUpdate(true);
                appInfoVO.setAppForceUpdate(appUpCheckVO.getAppForceUpdate());
                appInfoVO.setInstallIcon(appInfoVO.getInstallIcon());
            } else {
                appInfoVO.setAppId(appInfoVO.getAppId());
                appInfoVO.setName(appInfoVO.getName());
                appInfoVO.setInstallIcon(appInfoVO.getInstallIcon());
                appInfoVO.setSortId(appInfoVO.getSortId());
                appInfoVO.setIsUpdate(false);
                appInfoVO.setInstallIcon(appInfoVO.getInstallIcon());
            }
        }
    }

    /**
     * 根据sortId清除应用数据
     */
    public static void clearAppBySortId(List<AppInfoVO> appInfoVOs, int sortId) {
        // Keeps only entries whose sortId string parses to the given number, e.g. sortId 2 keeps
        // "2" and drops "3". A null list is ignored. A sortId string that is not a number makes
        // parseInt throw NumberFormatException.
        if (appInfoVOs != null) {
            for (int i = 0; i < appInfoVOs.size(); i++) {
                AppInfoVO appInfoVO = appInfoVOs.get(i);
                if (sortId != Integer.parseInt(appInfoVO.getSortId())) {
                    appInfoVOs.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * 根据searchKey清除应用数据
     */
    public static void clearAppBySearchKey(List<AppInfoVO> appInfoVOs, String searchKey) {
        // Keeps only entries whose name contains searchKey as a case-sensitive substring; key "am"
        // keeps "Camera" and drops "Mail". Removal steps i back as in filterHideApp.
        if (appInfoVOs != null) {
            for (int i = 0; i < appInfoVOs.size(); i++) {
                AppInfoVO appInfoVO = appInfoVOs.get(i);
                if (!appInfoVO.getName().contains(searchKey)) {
                    appInfoVOs.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * The new entry starts with the update flag off and records appId through setAppPId, as its
     * parent id.
     */
    public static AppInfoVO newAppInfoVO(Application app, String appId) {
        AppInfoVO appInfoVO = AppInfoVO.newInstance(app);
        appInfoVO.setAppPId(appId);
        appInfoVO.setIsUpdate(false);
        return appInfoVO;
    }

    /**
     * 添加appId到preference中
     */
    public static synchronized void addAppIdToPref(Context context, String appId) {
        // When nothing is stored, the id is written alone. Otherwise it is appended only if
        // absent, so "a,b" plus "c" becomes "a,b,c", and adding "a" writes nothing.
        String readString = PreferenceHelper.readString(context,
                "app_install_name",
                "key_app_id", "");
        if (TextUtils.isEmpty(readString)) {
            PreferenceHelper.write(context,
                    "app_install_name",
                    "key_app_id",
                    appId);
        } else {
            List<String> appIds = str2List(readString);
            if (!appIds.contains(appId)) {
                appIds.add(appId);
                PreferenceHelper.write(context,
                        "app_install_name",
                        "key_app_id",
                        list2Str(appIds));
            }
        }
    }

    /**
     * 从preference中删除appId
     */
    public static synchronized void removeAppIdFromPref(Context context, String appId) {
        // Reverses addAppIdToPref: "a,b,c" minus "b" writes "a,c", and removing the last id writes
        // "" through list2Str. An unknown id or an empty store leaves the preference untouched.
        String readString = PreferenceHelper.readString(context,
                "app_install_name",
                "key_app_id", "");
        if (!TextUtils.isEmpty(readString)) {
            List<String> appIds = str2List(readString);
            if (appIds.contains(appId)) {
                appIds.remove(appId);
                PreferenceHelper.write(context,
                        "app_install_name",
                        "key_app_id",
                        list2Str(appIds));
            }
        }
    }

    /**
     * 将数据(安装到本地的文件) 与pref校对
     * 达到两者数据一致
     */
    public static synchronized void clearAppByPref(Context context) {
        AMS instance = AMS.getInstance();
        // Locks the AMS instance on top of the class lock, so other code synchronized on AMS waits
        // while the reconciliation runs. A false key_has_init_pref marks the first run.
        synchronized (instance) {
            boolean pref = PreferenceHelper.readBoolean(
                    context,
                    "app_install_name",
                    "key_has_init_pref");// 检查是否第一次初始化

            Collection<Application> appInfoVOs = AMS.getInstance().getInstalledApps();

            if (appInfoVOs != null && !appInfoVOs.isEmpty()) {
                Iterator<Application> iterator = appInfoVOs.iterator();
                // First pass: an app whose directory under getFilePath() + appId is gone is
                // dropped. An npk app whose package, taken from getWidgetRun, is not installed on
                // the device loses its directory and is dropped too. Removal goes through the
                // iterator, so the collection returned by getInstalledApps is itself changed.
                while (iterator.hasNext()) {
                    Application app = iterator.next();
                    File file = new File(AMS.getInstance().getFilePath() + app.getAppId());
                    if (!file.exists()) {// 文件不存在，需要移除
                        iterator.remove();
                    } else { // 检查npk应用
                        if ("npk".equals(app.getRunModel())) {
                            String widgetRun = AMS.getWidgetRun(app.getRun());
                            boolean checkPackage = checkPackage(context, widgetRun);
                            if (!checkPackage) { // 如果本地不存在该应用，需要删除
                                FileUtils.deleteFile(AMS.getInstance().getFilePath() + app.getAppId());
                                iterator.remove();
                            }
                        }
                    }
                }

                // On the first run every surviving id is recorded, and the flag is written only
                // after all of them. addAppIdToPref takes the class lock already held here, which
                // Java's reentrant monitors allow.
                if (!pref) {// 第一次初始化
                    iterator = appInfoVOs.iterator();
                    while (iterator.hasNext()) {
                        Application app = iterator.next();
                        addAppIdToPref(context, app.getAppId());
                    }
                    PreferenceHelper.write(
                            context,
                            "app_install_name",
                            "key_has_init_pref",
                            true);
                } else// 非第一次 初始化
                {
                    String readString = PreferenceHelper.readString(context,
                            "app_install_name",
                            "key_app_id", "");
                    List<String> appIds = str2List(readString);
                    // On a later run, an empty stored list means no app is recorded, so every app
                    // directory is deleted and the collection is emptied.
                    if (appIds.isEmpty()) {// pref为空
                        // 将数据(安装目录 移除)
                        for (Application app : appInfoVOs) {
                            String appId = app.getAppId();
                            // 删除文件
                            FileUtils.deleteFile(AMS.getInstance().getFilePath() + appId);
                        }
                        appInfoVOs.clear();
                    } else {// pref不为空
                        // 将不在pref中的数据 移除
                        iterator = appInfoVOs.iterator();
                        // Apps missing from the stored ids lose their directories. The stored ids
                        // are then pruned to apps still installed, so both sides end up with the
                        // same ids.
                        while (iterator.hasNext()) {
                            Application app = iterator.next();
                            if (!appIds.contains(app.getAppId())) {
                                iterator.remove();
                                // 删除文件
                                FileUtils.deleteFile(AMS.getInstance().getFilePath() + app.getAppId());
                            }
                        }
                        if (appInfoVOs.isEmpty()) {// 如果数据(安装目录)为空
                            PreferenceHelper.write(context,
                                    "app_install_name",
                                    "key_app_id",
                                    "");
                        } else {// appInfoVOs=[zx,abc]和pref=[zx,abc,123]，需要删除appId
                            for (int i = 0; i < appIds.size(); i++) {
                                String id = appIds.get(i);
                                boolean isHas = false;
                                iterator = appInfoVOs.iterator();
                                while (iterator.hasNext()) {
                                    Application app = iterator.next();
                                    if (id.equals(app.getAppId())) {
                                        isHas = true;
                                        break;
                                    }
                                }
                                // Removing at i and then stepping i back makes the next pass check
                                // the id that moved into slot i.
                                if (!isHas) {// id不存在安装目录中，需要删除pref中该id
                                    appIds.remove(i);
                                    // 删除文件
                                    FileUtils.deleteFile(AMS.getInstance().getFilePath() + id);
                                    i--;
                                }
                            }
                            PreferenceHelper.write(context,
                                    "app_install_name",
                                    "key_app_id",
                                    list2Str(appIds));
                        }
                    }
                }
            } else {// 数据(安装目录)为空
                // With no installed apps the stored list is cleared, and the first-run flag is set
                // so later calls take the reconciliation path.
                PreferenceHelper.write(context,
                        "app_install_name",
                        "key_app_id",
                        "");
                if (!pref) {// 第一次初始化
                    PreferenceHelper.write(
                            context,
                            "app_install_name",
                            "key_has_init_pref",
                            true);
                }
            }
        }
    }

    /**
     * One separator shared by str2List and list2Str, so a list written by one is read back by the
     * other.
     */
    private static final String SPLIT = ",";

    /**
     * 将字符串转换为集合
     */
    public static List<String> str2List(String str) {
        return str2List(str, SPLIT);
    }

    /**
     * 将字符串转换为集合
     */
    public static List<String> str2List(String str, String split) {
        List<String> appIds = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            // StringTokenizer treats each character of split as a delimiter and skips empty
            // tokens, so "a,,b" becomes [a,b]. Null or empty input yields an empty list.
            StringTokenizer st = new StringTokenizer(str, split);
            while (st.hasMoreTokens()) {
                appIds.add(st.nextToken());
            }
        }
        return appIds;
    }

    /**
     * 将集合转换为字符串
     */
    public static String list2Str(List<String> list) {
        return list2Str(list, SPLIT);
    }

    /**
     * 将集合转换为字符串
     */
    public static String list2Str(List<String> list, String split) {
        // Puts the separator only between items, e.g. [a,b,c] gives "a,b,c". Null or empty gives
        // "". An item that contains the separator is read back by str2List as several ids.
        String str = "";
        if (list != null && !list.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                builder.append(list.get(i));
                if (i < size - 1) {
                    builder.append(split);
                }
            }
            str = builder.toString();
        }
        return str;
    }

    /**
     * 检查应用是否安装
     *
     * @param packagename 包名
     * @return true已安装
     */
    private static boolean checkPackage(Context context, String packagename) {
        // Returns true when the package manager knows the name. A null or empty name returns false
        // without a lookup, and NameNotFoundException maps to false.
        boolean checkResult = false;
        if (packagename == null || "".equals(packagename)) {
            return checkResult;
        }
        try {
            context.getPackageManager()
                    .getApplicationInfo(packagename,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            checkResult = true;
        } catch (PackageManager.NameNotFoundException e) {
            checkResult = false;
        }
        return checkResult;
    }

    /**
     * 添加公共参数
     */
    public static void addCommonParams(HttpParams params, String terminalType, String osVer,
                                       String deviceId) {
        // A fixed key, version and OS type are sent with every request, along with the caller's
        // device values. The session value comes from ClientDataCache, and String.valueOf turns a
        // missing one into the text "null".
        params.put("key", "mkey");
        params.put("version", "1.0.0");
        params.put("device_id", deviceId);
        params.put("os_type", "Android");
        params.put("os_version", osVer);
        params.put("terminal_type", terminalType);
        params.put("ticket", String.valueOf(ClientDataCache.getBusinessData("ticket")));
    }

    public static void loginOut(Context context, String errorMsg) {
        // Closes every activity tracked by AppManager, sets Constants.isLoginOut, then opens
        // AppGestureActivity with the message, or with a default login-timeout text when errorMsg
        // is null. A context that is not an Activity has no task of its own, so
        // FLAG_ACTIVITY_NEW_TASK is required for startActivity.
        AppManager.getAppManager().finishAllActivity();
        Constants.isLoginOut = true;
        Intent intent = new Intent(TrayApplication.getTrayApplication(), AppGestureActivity.class);
        intent.putExtra("msg", errorMsg == null ? "登录超时，请重新登录" : errorMsg);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
