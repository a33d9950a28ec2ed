/*
 * Keeps app-id collections that decide how apps are treated: which are authorized, which are
 * hidden, which start on their own and which are installed by default. All four collections are
 * static, so every subclass instance reads and writes the same shared data, and they are
 * concurrent collections meant for use from several threads. Getters return the live collections
 * rather than copies, so callers see later changes, and their own edits reach every instance.
 */
package com.evdetra.project.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用授权
 *
 */
public abstract class AMSAuthority {

    /**
     * 授权的应用ID(appId)
     */
    public static ConcurrentHashMap<String, String> authorityAppIdMap = new ConcurrentHashMap<String, String>();

    /**
     * 需要隐藏的appid
     */
    protected volatile static ConcurrentHashMap<String, String> hideAppIdMap = new ConcurrentHashMap<String, String>();

    /**
     * 自启动应用列表
     */
    protected volatile static CopyOnWriteArrayList<String> autoAppIdList = new CopyOnWriteArrayList<String>();

    /**
     * 默认安装应用列表
     */
    protected volatile static CopyOnWriteArrayList<String> defaultAppIdList = new CopyOnWriteArrayList<String>();

    protected AMSAuthority() {

    }

    /**
     * 批量添加授权应用ID
     */
    public void putAuthorityAppIdAll(Map<String, String> authorityAppIdList) {
        // Re-creates the map if it has been set to null, then merges the new entries; an id
        // already present takes the new value.
        if (authorityAppIdMap == null)
            authorityAppIdMap = new ConcurrentHashMap<String, String>();
        authorityAppIdMap.putAll(authorityAppIdList);
    }

    /**
     * 获取授权应用列表（appid）
     */
    public ConcurrentHashMap<String, String> getAuthorityAppIdMap() {
        if (authorityAppIdMap == null)
            authorityAppIdMap = new ConcurrentHashMap<String, String>();
        return authorityAppIdMap;
    }

    /**
     * 判断应用是否已授权（appid）
     */
    public boolean checkAuthorityAppId(String appId) {
        // A null id, a null map or an unknown id all yield false; only the key is checked, never
        // its value.
        if (appId != null && authorityAppIdMap != null
                && authorityAppIdMap.containsKey(appId))
            return true;
        return false;
    }

    /**
     * 添加授权应用appid
     *
     * @param key 应用id
     */
    public void putAuthorityAppId(String key, String value) {
        authorityAppIdMap.put(key, value);
    }

    /**
     * 批量添加需要隐藏的应用
     */
    public void putHideAppIdAll(Map<String, String> hideAppIdMaplist) {
        // Values in this map are the app's version, as putHideAppId shows, but checkHideAppId
        // looks at the id alone.
        if (hideAppIdMap == null)
            hideAppIdMap = new ConcurrentHashMap<String, String>();
        hideAppIdMap.putAll(hideAppIdMaplist);
    }

    /**
     * 判断是否应该隐藏
     */
    public boolean checkHideAppId(String appId) {
        if (appId != null && hideAppIdMap != null
                && hideAppIdMap.containsKey(appId))
            return true;

        return false;
    }

    /**
     * 添加需要隐藏的应用
     */
    public void putHideAppId(String appId, String version) {
        hideAppIdMap.put(appId, version);
    }

    /**
     * 获得需要隐藏的app列表
     */
    public Map<String, String> getHideAppMap() {
        if (hideAppIdMap == null)
            hideAppIdMap = new ConcurrentHashMap<String, String>();
        return hideAppIdMap;
    }

    /**
     * 获得需要自动运行的app列表
     */
    public CopyOnWriteArrayList<String> getAutoApps() {
        if (autoAppIdList == null)
            autoAppIdList = new CopyOnWriteArrayList<String>();
        return autoAppIdList;
    }

    /**
     * 获得默认安装的app列表
     */
    public CopyOnWriteArrayList<String> getDefaultAppIdList() {
        return defaultAppIdList;
    }

    /**
     * 添加默认app
     */
    public static void addDefaultAppId(String appId) {
        // Static, so a default id can be added before any instance exists; a duplicate id is
        // appended again.
        defaultAppIdList.add(appId);
    }

    /**
     * 校验是否默认安装的应用
     */
    public boolean checkDefaultAppId(String appId) {
        return appId != null && defaultAppIdList.contains(appId);
    }
}
