/*
 * Drawer panel that lists the installed, authorized apps in the user's saved order. drawerOpened
 * compares the saved order ids with the cached mIds and reloads through initApps only on first
 * open or when the ids differ. initApps builds the list on a worker thread from AMS's installed
 * apps, removes hidden and unauthorized ones, reconciles and saves the order ids, and passes the
 * ordered result to the UI thread, which refills mAppInfoVOs and refreshes the adapter. A tap
 * starts the app and closes the drawer; if ams.checkAppUninstall returns false, the user is asked
 * to confirm and the app is uninstalled instead.
 */
package com.evdetra.project.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.annotation.view.ViewInject;
import com.evdetra.project.TrayApplication;
import com.evdetra.project.activity.MainActivity;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.AppInfoVO;
import com.evdetra.project.engine.model.Application;
import com.evdetra.project.helper.HandlerDataHelper;
import com.evdetra.project.helper.MultiThreadhelper;
import com.evdetra.project.helper.OrderHelper;
import com.evdetra.project.helper.RoleChangeHelper;
import com.evdetra.project.util.D;
import com.evdetra.project.view.EmptyLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 侧滑栏
 */
public class NavigationDrawerFragment extends BaseFragment {

    @ViewInject(id = R.id.lv)
    private ListView mListView;
    @ViewInject(id = R.id.empty_layout)
    private EmptyLayout mEmptyLayout;
    /**
     * Wraps mAppInfoVOs, so changes to that list appear only after notifyDataSetChanged.
     */
    private KJAdapter<AppInfoVO> mAdapter;
    /**
     * Synchronized list shared with the adapter; its contents are replaced but the field is never
     * reassigned, because the adapter keeps this instance.
     */
    private List<AppInfoVO> mAppInfoVOs = Collections
            .synchronizedList(new ArrayList<AppInfoVO>());
    private AMS ams = AMS.getInstance();

    // 缓存order by ids
    private List<String> mIds; // order by ids

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_drawer, null);
    }

    @Override
    protected void initViews(View rootView) {
        mAdapter = new KJAdapter<AppInfoVO>(mListView, mAppInfoVOs,
                R.layout.item_order) {
            @Override
            public void convert(AdapterHolder helper, AppInfoVO item,
                                boolean isScrolling) {
                ImageView iv1 = helper.getView(R.id.iv1);
                helper.getView(R.id.iv2).setVisibility(View.INVISIBLE);
                // The icon is decoded from the installed icon's file path each time a row is
                // bound.
                iv1.setImageBitmap(BitmapFactory.decodeFile(item.getInstallIcon()));
                helper.setText(R.id.tv, item.getName());
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                final AppInfoVO app = mAdapter.getItem(position);
                // A false result leads to the uninstall prompt; true starts the app.
                if (!ams.checkAppUninstall(app.getAppId())) {
                    new AlertDialog.Builder(mActivity).setTitle("删除提示")
                            .setMessage(app.getName() + "应用已经下线，请卸载！")
                            .setCancelable(false)
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // After uninstalling, the sort statistics are updated and the
                                    // item is removed from the shown list directly, without a full
                                    // initApps reload.
                                    ams.uninstall(app.getAppId(), app.getVersion());
                                    TrayApplication.statSortMap(app.getSortId(),
                                            app.getAppId(), TrayApplication.StatSortType.UNINSTALL);
                                    mAppInfoVOs.remove(app);
                                    mAdapter.notifyDataSetChanged();

                                }
                            }).show();
                } else {
                    ams.startApp(app.getAppId(), null);
                    // closeDrawer is called only when the host is MainActivity.
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).closeDrawer();
                    }
                }
            }
        });
    }


    public void drawerOpened() {
        // 验证orderids
        List<String> myOrderIds = OrderHelper.getMyOrderIds(mActivity);
        D.d("myOrderIds:" + myOrderIds);
        // Example: on the first open mIds is null, so the saved ids are adopted and the apps load;
        // a later open with unchanged saved ids skips the reload.
        if (mIds == null
                || OrderHelper.checkIdsChanged(mIds, myOrderIds)) {
            mIds = myOrderIds;
            D.d("mIds:" + mIds);
            initApps();
        }
    }

    private void initApps() {

        // NETWORK_LOADING shows while loading; after loading, NODATA is set only when the list is
        // empty.
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);

        MultiThreadhelper.execute(
                new MultiThreadhelper.RunOrUpdateListener<List<AppInfoVO>>() {
                    @Override
                    public List<AppInfoVO> onRunInThread() {
                        HandlerDataHelper
                                .clearAppByPref(mActivity);
                        // This local list hides the field of the same name, so the worker thread
                        // never changes the list the adapter shows; the field is updated only in
                        // onRunUiThread.
                        List<AppInfoVO> mAppInfoVOs = new ArrayList<AppInfoVO>();
                        Collection<Application> installedAppList = ams
                                .getInstalledApps();
                        for (Application app : installedAppList) {

                            String appId = app.getAppId();
                            // Apps with no id, or that fail checkAuthorityAppId, are skipped.
                            if (appId != null && ams.checkAuthorityAppId(appId)) {
                                AppInfoVO appInfoVO = new AppInfoVO();
                                appInfoVO.setAppId(appId);
                                appInfoVO.setName(app.getName());
                                appInfoVO.setInstallIcon(app.getInstallIcon());
                                appInfoVO.setSortId(app.getSortId());
                                appInfoVO.setIsUpdate(false); // first set false
                                mAppInfoVOs.add(appInfoVO);
                            }

                        }
                        D.d("开始加载本地：" + mAppInfoVOs);
                        /** 取出隐藏应用 **/
                        HandlerDataHelper.filterHideApp(ams,
                                mAppInfoVOs);
                        D.d("加载本地后删除隐藏应用后：" + mAppInfoVOs);
                        /** 校验非授权app */
                        RoleChangeHelper.authApps(mAppInfoVOs);
                        D.d("加载本地后过滤非授权：" + mAppInfoVOs);
                        // 修正non local正在使用的orderIds，操作本地orderIds
                        OrderHelper.resetOrderIdsByAppInfoVOs(mIds,
                                mAppInfoVOs);
                        // 保存正在使用的orderids
                        OrderHelper.saveMyOrderIds(mActivity, mIds);
                        // Builds the final list in mIds order from the filtered apps, then copies
                        // it back into the local list that is returned.
                        List<AppInfoVO> appInfoVOs = OrderHelper
                                .getAppInfoVOsByOrderIds(mIds,
                                        mAppInfoVOs);
                        mAppInfoVOs.clear();
                        mAppInfoVOs.addAll(appInfoVOs);
                        return mAppInfoVOs;
                    }

                    @Override
                    public void onRunUiThread(List<AppInfoVO> obj) {
                        // Runs on the UI thread and replaces the field's contents, so the
                        // adapter's reference stays valid.
                        mAppInfoVOs.clear();
                        mAppInfoVOs.addAll(obj);

                        mEmptyLayout.dismiss();
                        if (mAppInfoVOs.isEmpty()) {
                            mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }
}
