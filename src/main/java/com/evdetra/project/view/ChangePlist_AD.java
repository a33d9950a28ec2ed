/*
 * Keeps the parsed list of download roots and a per-appId index into it, both static and shared by
 * every caller. setPlistDownLoad resets both, getPlistDownLoad reads an appId's current root,
 * isChangePlistToDownload advances it after a failure, and removeKeyOfPlist starts it again at the
 * first root.
 */
package com.evdetra.project.view;

import android.text.TextUtils;

import com.evdetra.project.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用包下载地址表。登录应答的 file_url 给出一个或多个下载根地址（以逗号、分号或空白分隔），
 * 每个下载任务（按 appId）从第一个地址开始，下载失败时切换到下一个地址重试。
 * 没有下发地址时使用 Constants.SERIVCE_DOWNLOAD。
 */
public class ChangePlist_AD {

    /** 登录时下发的下载根地址 */
    private static final List<String> sPlist = new ArrayList<String>();
    /** 每个下载任务当前使用的地址下标 */
    private static final Map<String, Integer> sIndexMap = new ConcurrentHashMap<String, Integer>();

    /**
     * 保存登录应答中的下载根地址，并清除各任务已切换的位置
     */
    public static synchronized void setPlistDownLoad(String fileUrl) {
        sPlist.clear();
        sIndexMap.clear();
        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }
        // Runs of separators count as one: "a, b;;c" gives a, b and c.
        for (String url : fileUrl.split("[,;\\s]+")) {
            if (!TextUtils.isEmpty(url)) {
                sPlist.add(url.trim());
            }
        }
    }

    /**
     * 取 appId 当前应使用的下载根地址
     */
    public static synchronized String getPlistDownLoad(String appId) {
        if (sPlist.isEmpty()) {
            return Constants.SERIVCE_DOWNLOAD;
        }
        Integer index = sIndexMap.get(appId);
        // An appId with no entry uses index 0.
        return sPlist.get(index == null ? 0 : index);
    }

    /**
     * 下载失败后切换到下一个地址；返回 true 表示已切换，可以重试，false 表示地址已用完
     */
    public static synchronized boolean isChangePlistToDownload(String appId) {
        Integer index = sIndexMap.get(appId);
        // With roots [a, b], the first failure moves to index 1 and returns true; the second gives
        // 2, which is not below 2, so the entry is dropped and false is returned.
        int next = (index == null ? 0 : index) + 1;
        if (next < sPlist.size()) {
            sIndexMap.put(appId, next);
            return true;
        }
        sIndexMap.remove(appId);
        return false;
    }

    /**
     * 下载结束后清除 appId 的切换记录，下次从第一个地址开始
     */
    public static void removeKeyOfPlist(String appId) {
        sIndexMap.remove(appId);
    }
}
