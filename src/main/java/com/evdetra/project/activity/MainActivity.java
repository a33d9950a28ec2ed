/*
 * Hosts the three bottom tabs and the home drawer, and passes events on to whichever tab fragments
 * currently exist and implement the matching listener: download progress, app deletion broadcasts,
 * drawer open and close, and role changes. A static instance and a main-thread Handler let other
 * screens and background threads close this screen or start the logout flow. The back key is
 * handled in a fixed order: close the drawer, let the current tab consume it, return to the home
 * tab, then double-press to exit.
 */
package com.evdetra.project.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.DoubleClickExitHelper;
import com.evdetra.project.TrayApplication;
import com.evdetra.project.fragment.NavigationDrawerFragment;
import com.evdetra.project.helper.HandlerDataHelper;
import com.evdetra.project.helper.RoleChangeHelper;
import com.evdetra.project.helper.UpdateHelper;
import com.evdetra.project.interf.DelAppListener;
import com.evdetra.project.interf.DownAppListener;
import com.evdetra.project.interf.MainTabToHomeListener;
import com.evdetra.project.interf.OnKeyBackHandlerListener;
import com.evdetra.project.interf.OnRoleChanged4FragmentListener;
import com.evdetra.project.interf.OnSlideMenuChangedListener;
import com.evdetra.project.interf.OnSlideMenuClickListener;
import com.evdetra.project.interf.RoleChangedListener;
import com.evdetra.project.service.AppDownItem;
import com.evdetra.project.tabhost.MainTab;

/**
 * 主界面：底部三个标签（首页、工具箱、我的，见 MainTab），首页左侧的侧滑栏
 * （NavigationDrawerFragment，放常用应用）。负责把下载进度、应用删除、角色切换
 * 转给各标签页，启动时检查客户端更新。
 */
public class MainActivity extends BaseDownActivity implements OnSlideMenuClickListener,
        RoleChangedListener, MainTabToHomeListener, TabHost.OnTabChangeListener {

    /** 删除应用的广播，extra "extra_del_app_id" 为应用 id */
    public static final String ACTION_DEL_APP = "com.evdetra.project.action.DEL_APP";

    /**
     * Bound to the main looper so the static methods below can post work from any thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to that instance, so
     * destroying an older MainActivity does not wipe a newer one's reference.
     */
    private static MainActivity sInstance;
    /**
     * Guarded by the class lock; stays true from the moment a logout is posted until it has run on
     * the main thread.
     */
    private static boolean sLoginOutPosted;

    private DrawerLayout mDrawerLayout;
    private FragmentTabHost mTabHost;
    private NavigationDrawerFragment mDrawerFragment;
    private UpdateHelper mUpdateHelper;
    private final DoubleClickExitHelper mDoubleClickExit = new DoubleClickExitHelper();

    private final BroadcastReceiver mDelAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String appId = intent.getStringExtra("extra_del_app_id");
            // A tab never opened has no fragment yet; findTabFragment returns null, which fails
            // the instanceof check and is skipped.
            for (MainTab tab : MainTab.values()) {
                Fragment f = findTabFragment(tab);
                if (f instanceof DelAppListener) {
                    ((DelAppListener) f).delApp(appId);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        setContentView(R.layout.activity_main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // The drawer fragment is told first, then the tabs.
                mDrawerFragment.drawerOpened();
                notifyDrawer(true);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                notifyDrawer(false);
            }
        });

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // Must run before any addTab; tab fragments are placed in the realtabcontent container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // The first matching state wins: a selected tab gets blue text, and every other tab
        // matches the empty state set and gets gray.
        ColorStateList textColor = new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.rgb(0x1E, 0x88, 0xE5), Color.GRAY});
        for (MainTab tab : MainTab.values()) {
            // The localised tab title serves as both tab id and fragment tag, which is how
            // findTabFragment and onTabChanged find tabs again.
            String tag = getString(tab.getResName());
            TextView indicator = new TextView(this);
            indicator.setText(tag);
            indicator.setGravity(Gravity.CENTER);
            indicator.setTextColor(textColor);
            indicator.setCompoundDrawablesWithIntrinsicBounds(0, tab.getResIcon(), 0, 0);
            mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(indicator), tab.getClz(), null);
        }
        mTabHost.setOnTabChangedListener(this);

        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(mDelAppReceiver, new IntentFilter(ACTION_DEL_APP));

        mUpdateHelper = new UpdateHelper(this, false);
        // The update check starts as soon as the main screen is created.
        mUpdateHelper.checkUpdate();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mDelAppReceiver);
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    private Fragment findTabFragment(MainTab tab) {
        // Looks up by the same localised title used as the tag in onCreate; returns null for a tab
        // not yet shown.
        return getSupportFragmentManager().findFragmentByTag(getString(tab.getResName()));
    }

    private void notifyDrawer(boolean opened) {
        for (MainTab tab : MainTab.values()) {
            Fragment f = findTabFragment(tab);
            if (f instanceof OnSlideMenuChangedListener) {
                if (opened) {
                    ((OnSlideMenuChangedListener) f).onDrawerOpened();
                } else {
                    ((OnSlideMenuChangedListener) f).onDrawerClosed();
                }
            }
        }
    }

    /** 下载服务的进度广播，转给各标签页 */
    @Override
    protected void updateApp(AppDownItem item) {
        for (MainTab tab : MainTab.values()) {
            Fragment f = findTabFragment(tab);
            if (f instanceof DownAppListener) {
                ((DownAppListener) f).updateApp(item);
            }
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // 侧滑栏只在首页可拉出
        boolean home = getString(MainTab.HOME.getResName()).equals(tabId);
        // Switching away from home with LOCK_MODE_LOCKED_CLOSED also closes the drawer if it is
        // open.
        mDrawerLayout.setDrawerLockMode(home ? DrawerLayout.LOCK_MODE_UNLOCKED
                : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onSlideMenuClick() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /** 首页切换角色后重设权限，再通知各标签页 */
    @Override
    public void onRoleChanged(int roleType) {
        // The role is reset before the tabs are notified, so each tab sees the new role when it
        // refreshes.
        RoleChangeHelper.resetRole(roleType);
        for (MainTab tab : MainTab.values()) {
            Fragment f = findTabFragment(tab);
            if (f instanceof OnRoleChanged4FragmentListener) {
                ((OnRoleChanged4FragmentListener) f).onRoleChanged();
            }
        }
    }

    @Override
    public void toHome() {
        // Depends on the tabs being added in MainTab declaration order, so an enum ordinal equals
        // the tab index.
        mTabHost.setCurrentTab(MainTab.HOME.ordinal());
    }

    public UpdateHelper getUpdateHelper() {
        return mUpdateHelper;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                closeDrawer();
                return true;
            }
            // The current tab may consume the back key for its own navigation; a true return means
            // it was handled.
            Fragment current = getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
            if (current instanceof OnKeyBackHandlerListener
                    && ((OnKeyBackHandlerListener) current).onKeyBack()) {
                return true;
            }
            // On any other tab, back returns to home instead of leaving the app.
            if (mTabHost.getCurrentTab() != MainTab.HOME.ordinal()) {
                toHome();
                return true;
            }
            // Only on the home tab with the drawer closed does back reach the double-press exit
            // helper.
            return mDoubleClickExit.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭主界面（注销、切换账号时调用），可在任意线程调用
     */
    public static void finishActivity() {
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    sInstance.finish();
                }
            }
        };
        // Runs at once on the main thread and otherwise posts, so finish() is always called on the
        // UI thread; if no MainActivity exists when it runs, nothing happens.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            finish.run();
        } else {
            MAIN_HANDLER.post(finish);
        }
    }

    /**
     * 服务端返回登录失效（AT01：账号在另一终端登录或认证过期）时调用：关闭所有界面，
     * 进入手势/登录界面并提示 msg。可在任意线程调用，同一时刻的多次调用只处理一次。
     */
    public static void addNotification(final String msg) {
        // Checking and setting under the class lock makes a burst of calls from several threads
        // post only one logout; further calls return early until the posted runnable resets the
        // flag.
        synchronized (MainActivity.class) {
            if (sLoginOutPosted) {
                return;
            }
            sLoginOutPosted = true;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Falls back to the application context when the main screen is gone.
                Context context = sInstance != null ? sInstance : TrayApplication.getTrayApplication();
                HandlerDataHelper.loginOut(context, msg);
                // Reset after loginOut has run, so a later expiry can start the flow again.
                synchronized (MainActivity.class) {
                    sLoginOutPosted = false;
                }
            }
        });
    }
}
