/*
 * Keeps a process-wide stack of open activities so that logout or re-login can close them all at
 * once. Activities are pushed with addActivity, removed and finished one at a time with
 * finishActivity, or copied and cleared in one step by finishAllActivity. getActivity searches
 * from the newest entry down. Every read and write of the shared stack happens inside a lock on
 * the stack itself.
 */
package com.evdetra.project;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈管理：记录已打开的 Activity，用于退出或重新登录时统一关闭。
 */
public class AppManager {

    /**
     * Static, so every AppManager reference shares this one stack; it is also the lock object for
     * every access below.
     */
    private static final Stack<Activity> activityStack = new Stack<Activity>();
    private static AppManager instance;

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /** 入栈 */
    public void addActivity(Activity activity) {
        synchronized (activityStack) {
            // Null and already-present activities are ignored, so each activity appears at most
            // once.
            if (activity != null && !activityStack.contains(activity)) {
                activityStack.add(activity);
            }
        }
    }

    /** 出栈并关闭 */
    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (activityStack) {
            activityStack.remove(activity);
        }
        // An activity that is already finishing is only removed from the stack, so it is not
        // finished a second time.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /** 关闭栈中所有界面 */
    public void finishAllActivity() {
        Activity[] all;
        synchronized (activityStack) {
            // Copies and clears under the lock, then finishes outside it, so the loop works on a
            // copy and stack changes made while activities finish cannot disturb it.
            all = activityStack.toArray(new Activity[0]);
            activityStack.clear();
        }
        for (Activity activity : all) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** 栈中最近加入的指定类型界面，没有时返回 null */
    public static Activity getActivity(Class<?> cls) {
        synchronized (activityStack) {
            // Walks from the top down, so when several instances of cls are open the most recently
            // added one is returned; matching is by exact class, so subclasses do not match.
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                Activity activity = activityStack.get(i);
                if (activity.getClass().equals(cls)) {
                    return activity;
                }
            }
        }
        return null;
    }
}
