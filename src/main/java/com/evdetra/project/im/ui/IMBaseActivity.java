package com.evdetra.project.im.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * 融云 IM 相关界面的基类。子类在 setContentView 之后自行调用 initData、initView；
 * showFragment 在同一容器中的几个按 tag 添加的 Fragment 之间切换。
 */
public abstract class IMBaseActivity extends FragmentActivity {

    /**
     * Called by subclasses after setContentView, not by this class.
     */
    protected abstract void initData();

    protected abstract void initView();

    /**
     * 隐藏 tag 为 hideTag 的 Fragment，显示 tag 为 showTag 的 Fragment；找不到的一方忽略。
     */
    public void showFragment(String hideTag, String showTag) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment hide = manager.findFragmentByTag(hideTag);
        Fragment show = manager.findFragmentByTag(showTag);
        // Hide and show go in one transaction, so both apply together.
        FragmentTransaction transaction = manager.beginTransaction();
        if (hide != null) {
            transaction.hide(hide);
        }
        if (show != null) {
            transaction.show(show);
        }
        // A commit after the activity's state has been saved throws IllegalStateException, so call
        // this only while the activity is active.
        transaction.commit();
    }
}
