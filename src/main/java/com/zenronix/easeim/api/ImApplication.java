/*
 * Stores itself in a static field in onCreate, installs the default emoji provider, and keeps a
 * static pointer to the most recently resumed activity through lifecycle callbacks. Code anywhere
 * in the process reads both through static getters.
 */
package com.zenronix.easeim.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zenronix.easeim.emoji.DefaultEmojiconInfoProvider;
import com.zenronix.easeim.emoji.EmojiconProvider;

/**
 * IM 模块的 Application 基类：保存进程内的 Application 实例，供数据库、消息处理等没有界面上下文的
 * 代码通过 {@link #getContext()} 取得 Context；同时记录当前在前台的 Activity，供全局提示框使用。
 */
public class ImApplication extends Application {

    private static ImApplication instance;
    private static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 聊天中的表情（表情面板、消息和最近会话中的表情图片）取自此处
        EmojiconProvider.getInstance().setEmojiconInfoProvider(new DefaultEmojiconInfoProvider());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Each resume overwrites the pointer, so it follows whichever activity came to the
                // front last; pause and stop leave it unchanged.
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is the one stored, so destroying a
                // background activity keeps the foreground one.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    /**
     * Application 级 Context；onCreate 之前为 null。
     */
    public static Context getContext() {
        return instance;
    }

    /**
     * 最近一个进入前台且尚未销毁的 Activity，没有时为 null。
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }
}
