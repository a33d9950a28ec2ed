/*
 * Shows a searchable list of apps, starting from an optional search key passed in the intent.
 * Loading, searching, download-progress rows and row removal are all handled by AppListHelper;
 * this activity only wires the views to it. A receiver for MainActivity.ACTION_DEL_APP, registered
 * in onCreate and unregistered in onDestroy, removes deleted apps from the list.
 */
package com.evdetra.project.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.annotation.view.ViewInject;
import com.evdetra.project.helper.AppListHelper;
import com.evdetra.project.service.AppDownItem;
import com.evdetra.project.view.EmptyLayout;
import com.evdetra.project.view.PullToRefreshView;

public class AppListActivity extends BaseDownActivity implements View.OnClickListener {

    public static final String EXTRA_SEARCH_KEY = "extra_search_key";
    public static final String EXTRA_SORT_ID = "extra_sort_id";

    @ViewInject(id = com.zenronix.commonlibrary.R.id.title_bar_menu_btn)
    private ImageButton mIbLeft;
    @ViewInject(id = com.zenronix.commonlibrary.R.id.title_bar_name)
    private TextView mTvTitle;
    @ViewInject(id = R.id.title_bar_menu_share)
    private ImageButton mIbRight;

    @ViewInject(id = R.id.et_search_keyword)
    private EditText mEtKeyword;
    @ViewInject(id = R.id.sear_text_btn)
    private TextView mTvSearch;
    @ViewInject(id = R.id.pullView)
    private PullToRefreshView mPullView;
    @ViewInject(id = R.id.empty_layout)
    private EmptyLayout mEmptyLayout;
    @ViewInject(id = R.id.lv)
    private ListView mListView;
    private AppListHelper mAppListHelper;
    private BroadcastReceiver mDelAppReceiver;
    @ViewInject(id = R.id.tv_left)
    private TextView mTvLeft;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before init assigns mAppListHelper. This works because
        // onReceive runs on the main thread, which cannot run it until onCreate has returned.
        mDelAppReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (MainActivity.ACTION_DEL_APP.equals(intent.getAction())) {
                    // The id is passed to the helper as received, even when the extra is missing
                    // and it is null.
                    String appId = intent.getStringExtra("extra_del_app_id");

                    mAppListHelper.delApp(appId);
                }
            }
        };

        registerReceiver(mDelAppReceiver, new IntentFilter(MainActivity.ACTION_DEL_APP));
        setContentView(R.layout.activity_app_list);
        init();

    }

    private void init() {
        mIbRight.setVisibility(View.INVISIBLE);
        mTvTitle.setText("应用列表");
        // Null when the extra is absent; the same value fills the search box and starts the
        // helper's first load.
        String searchKey = getIntent().getStringExtra(EXTRA_SEARCH_KEY);
        mEtKeyword.setText(searchKey);
        // Pull-to-refresh and load-more are both turned off, so the list changes only through
        // search, deletion broadcasts and download events.
        mPullView.setEnablePullTorefresh(false);
        mPullView.setEnablePullLoadMoreDataStatus(false);
        mAppListHelper = new AppListHelper(this, mPullView, mListView, mEmptyLayout, searchKey);
        mAppListHelper.init();

        mIbLeft.setVisibility(View.GONE);
        mTvLeft.setVisibility(View.VISIBLE);

        mIbLeft.setOnClickListener(this);
        mTvLeft.setOnClickListener(this);
        mTvSearch.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Guards the unregister so it runs only when a receiver was created.
        if (mDelAppReceiver != null) {
            unregisterReceiver(mDelAppReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.zenronix.commonlibrary.R.id.title_bar_menu_btn:
            case R.id.tv_left:
                finish();
                break;
            case R.id.sear_text_btn:
                // The trimmed text is passed even when empty; the helper decides what an empty
                // search does.
                String searchText = mEtKeyword.getText().toString().trim();
                if (null != mAppListHelper) {
                    mAppListHelper.searchApp(searchText);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void updateApp(AppDownItem item) {
        // Every download event is forwarded unfiltered; the helper finds the affected row.
        mAppListHelper.updateApp(item);
    }
}
