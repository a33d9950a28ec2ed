/*
 * Shows the toolkit tab: a title bar with its side buttons hidden, a keyword search box and a
 * pull-to-refresh list. All list loading, searching and app updates are handed to a ToolsHelper
 * built in initViews. The hosting activity is cast to MainTabToHomeListener in onCreate so the
 * left text view can switch back to the home tab. Download and delete callbacks are forwarded to
 * the same helper and are dropped while the helper does not exist yet.
 */
package com.evdetra.project.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.annotation.view.ViewInject;
import com.evdetra.project.helper.ToolsHelper;
import com.evdetra.project.interf.DelAppListener;
import com.evdetra.project.interf.DownAppListener;
import com.evdetra.project.interf.MainTabToHomeListener;
import com.evdetra.project.interf.OnRoleChanged4FragmentListener;
import com.evdetra.project.service.AppDownItem;
import com.evdetra.project.view.EmptyLayout;
import com.evdetra.project.view.PullToRefreshView;

public class ToolsFragment extends BaseFragment implements DownAppListener, DelAppListener, OnRoleChanged4FragmentListener{

    @ViewInject(id= com.zenronix.commonlibrary.R.id.title_bar_menu_btn)
    private ImageButton mIbLeft;
    @ViewInject(id = R.id.tv_left)
    private TextView mTvLeft;
    @ViewInject(id = R.id.title_bar_menu_share)
    private ImageButton mIbRight;
    @ViewInject(id = com.zenronix.commonlibrary.R.id.title_bar_name)
    private TextView mTvTitle;

    @ViewInject(id = R.id.et_search_keyword)
    private EditText mEtKeyword;
    @ViewInject(id = R.id.sear_text_btn)
    private TextView mTvSearch;

    @ViewInject(id = R.id.lv)
    private ListView mListView;
    @ViewInject(id = R.id.pullView)
    private PullToRefreshView mPullView;
    @ViewInject(id = R.id.empty_layout)
    private EmptyLayout mEmptyLayout;

    /**
     * Hosting activity, used to return to the home tab; set once in onCreate.
     */
    private MainTabToHomeListener mMainTabToHomeListener;

    /**
     * Assigned only in initViews, so the null checks in the callbacks below turn any call made
     * before that into a no-op.
     */
    private ToolsHelper mToolsHelper;

    public ToolsFragment() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the host activity does not implement MainTabToHomeListener, the cast throws and the
        // fragment fails at once with a message naming both classes, rather than later on a click.
        try {
            mMainTabToHomeListener = (MainTabToHomeListener) getActivity();
        } catch (Exception e) {
            throw new RuntimeException(ToolsFragment.class.getName() + "'Activity must implements " + MainTabToHomeListener.class.getName());
        }

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tools1, null);
    }

    @Override
    protected void initViews(View rootView) {
        mIbLeft.setVisibility(View.INVISIBLE);
        mTvLeft.setVisibility(View.INVISIBLE);
        mIbRight.setVisibility(View.INVISIBLE);

        mTvTitle.setText(R.string.toolkit);

        // The list only refreshes by pulling down; loading more by pulling up is turned off before
        // the helper takes over the view.
        mPullView.setEnablePullLoadMoreDataStatus(false);
        mToolsHelper =new  ToolsHelper(mActivity, mPullView, mListView, mEmptyLayout);
        mToolsHelper.init();
    }

    @Override
    protected void initListeners() {
        // The fragment itself is the click listener for both views, and widgetClick tells the
        // clicks apart by view id.
        mTvLeft.setOnClickListener(this);
        mTvSearch.setOnClickListener(this);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        mToolsHelper.onVisible();
    }

    @Override
    protected void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left://跳转到首页
                mMainTabToHomeListener.toHome();
                break;
            case R.id.sear_text_btn://搜索应用
                // Surrounding spaces are trimmed, so a keyword made only of spaces reaches the
                // helper as an empty string.
                String key = mEtKeyword.getText().toString().trim();
                if(null!=mToolsHelper) {
                    mToolsHelper.searchApp(key);
                }
                break;
        }
    }

    @Override
    public void updateApp(AppDownItem appDownItem) {
        if(null!=mToolsHelper) {
            mToolsHelper.updateApp(appDownItem);
        }
    }

    @Override
    public void delApp(String appId) {
        if(null!=mToolsHelper) {
            mToolsHelper.delApp(appId);
        }
    }

    @Override
    public void onRoleChanged() {
        if(null!=mToolsHelper) {
        }
    }
}
