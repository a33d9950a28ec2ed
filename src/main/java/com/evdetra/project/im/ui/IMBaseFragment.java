/*
 * Base class for the IM fragments. onAttach stores the host Context. onViewCreated then looks up a
 * Toolbar in the inflated layout before calling initView and then initData, so both hooks can
 * already use mToolbar, which may be null. Every toolbar helper does nothing when there is no
 * toolbar. showFragment swaps this fragment for a sibling by asking an IMBaseActivity host to hide
 * this fragment's own tag and show the given one; with any other host it does nothing.
 */
package com.evdetra.project.im.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.Constants;

/**
 * 融云 IM 相关 Fragment 的基类。视图创建后取布局中的 Toolbar（@id/toolbar，没有时为 null），
 * 再依次调用 initView、initData；提供标题、菜单、提示和 Fragment 切换的公共方法。
 */
public abstract class IMBaseFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

    /**
     * Set in onAttach and never cleared here, so it stays non-null after the first attach.
     */
    protected Context context;
    protected Toolbar mToolbar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up before the two hooks run, so initView can already set the title and menu.
        mToolbar = view.findViewById(R.id.toolbar);
        initView();
        initData();
    }

    protected abstract void initView();

    protected abstract void initData();

    /** 选人等菜单项的点击，默认不处理 */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    protected void setUpToolbarTitle(int titleRes) {
        if (mToolbar != null) {
            mToolbar.setTitle(titleRes);
        }
    }

    protected void setUpToolbarMenu(int menuRes) {
        if (mToolbar != null) {
            // Cleared first, so calling setUpToolbarMenu twice replaces the items instead of
            // adding a second copy of each.
            mToolbar.getMenu().clear();
            mToolbar.inflateMenu(menuRes);
            // Item clicks go to onMenuItemClick, which subclasses override to handle them.
            mToolbar.setOnMenuItemClickListener(this);
        }
    }

    protected void showMenu() {
        setMenuVisible(true);
    }

    protected void hiddenMenu() {
        setMenuVisible(false);
    }

    private void setMenuVisible(boolean visible) {
        if (mToolbar == null) {
            return;
        }
        Menu menu = mToolbar.getMenu();
        // Changes only the items inflated so far; items inflated later keep their own visibility.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(visible);
        }
    }

    /** 隐藏本 Fragment，显示宿主中 tag 为 tag 的 Fragment */
    protected void showFragment(String tag) {
        if (getActivity() instanceof IMBaseActivity) {
            ((IMBaseActivity) getActivity()).showFragment(getTag(), tag);
        }
    }

    /** 网络回调可能在界面关闭后到达，故用 Application Context */
    protected void showToastShort(String msg) {
        if (context != null && msg != null) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /** 支撑系统（CpcWeb）查询接口根地址 */
    protected static String cpcWebSaleUrl() {
        // Only the host comes from Constants; port 9001 and the path are fixed, and the trailing
        // slash lets callers append a method path directly.
        return "http://" + Constants.SERVER_HOST + ":9001/CpcWeb/sale/";
    }
}
