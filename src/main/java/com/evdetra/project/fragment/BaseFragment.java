/*
 * Builds each main-screen fragment's root view once, on the first onCreateView, and returns that
 * same view on later calls. Subclasses supply createView and override the empty hooks.
 * onDestroyView detaches the kept root from its old parent so the next onCreateView can attach it
 * again. onResume and onHiddenChanged both lead to onVisible: one when a shown fragment resumes,
 * the other when a resumed fragment is unhidden.
 */
package com.evdetra.project.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.zenronix.core.FinalActivity;
import com.zenronix.core.annotation.view.ViewInject;

/**
 * 主界面各 Fragment 的基类。根 View 只创建一次（标签切换时复用）；创建后用
 * FinalActivity.injectViews 注入带 {@link ViewInject} 注解的字段（含 click / itemClick 方法绑定），再依次调用
 * initViews、initListeners。点击事件统一转给 widgetClick；每次对用户可见时调用 onVisible。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and kept for subclasses. It is null before the fragment is attached.
     */
    protected Activity mActivity;
    private View mRootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection and the init hooks run once per fragment instance. For example, a tab switched
        // away from and back to reuses the same view and skips them.
        if (mRootView == null) {
            mRootView = createView(inflater, container, savedInstanceState);
            FinalActivity.injectViews(this, mRootView);
            initViews(mRootView);
            initListeners();
        }
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 复用的根 View 需先从旧父容器移除，下次 onCreateView 才能再次添加
        ViewParent parent = mRootView == null ? null : mRootView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mRootView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both checks are needed: a hidden tab, or a pager page whose hint is false, resumes
        // without being seen.
        if (!isHidden() && getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Covers show/hide tab switches, which change the hidden state without any resume.
        if (!hidden && isResumed()) {
            onVisible();
        }
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    protected View findViewById(int id) {
        // Only valid once onCreateView has built the root; before that there is no view to search.
        return mRootView.findViewById(id);
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void initViews(View rootView) {
    }

    protected void initListeners() {
    }

    protected void widgetClick(View v) {
    }

    /** 每次对用户可见时调用 */
    protected void onVisible() {
    }
}
