/*
 * Home screen fragment showing a title bar, a rolling pager banner, a notice text view and a grid
 * of apps, each driven by its own helper object. Views come from @ViewInject fields; initViews
 * sets up the helpers and initListeners routes the three clickable views to widgetClick. The host
 * activity must implement OnSlideMenuClickListener and RoleChangedListener. App download updates,
 * back presses and role changes from outside are forwarded to HomeAppHelper once it exists.
 */
package com.evdetra.project.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.jude.rollviewpager.RollPagerView;
import com.zenronix.core.annotation.view.ViewInject;
import com.zenronix.core.cache.ClientDataCache;
import com.evdetra.project.Constants;
import com.evdetra.project.MyApplication;
import com.evdetra.project.activity.LoadingWebActivity;
import com.evdetra.project.helper.AdvHelper;
import com.evdetra.project.helper.HomeAppHelper;
import com.evdetra.project.helper.NoticeHelper;
import com.evdetra.project.helper.RoleChangeHelper;
import com.evdetra.project.interf.DownAppListener;
import com.evdetra.project.interf.OnKeyBackHandlerListener;
import com.evdetra.project.interf.OnRoleChanged4FragmentListener;
import com.evdetra.project.interf.OnSlideMenuChangedListener;
import com.evdetra.project.interf.OnSlideMenuClickListener;
import com.evdetra.project.interf.RoleChangedListener;
import com.evdetra.project.service.AppDownItem;
import com.evdetra.project.view.AutoTextView;

import org.kymjs.kjframe.utils.DensityUtils;

public class HomeFragment extends BaseFragment implements OnSlideMenuChangedListener,DownAppListener,OnKeyBackHandlerListener,OnRoleChanged4FragmentListener {

    @ViewInject(id = com.zenronix.commonlibrary.R.id.title_bar_menu_btn)
    private ImageButton mIbLeft;

    @ViewInject(id = com.zenronix.commonlibrary.R.id.title_bar_name)
    private TextView mTvTitle;

    @ViewInject(id = R.id.title_bar_menu_share)
    private ImageButton mIbRight;

    private OnSlideMenuClickListener mSlideMenuClickListener;

    @ViewInject(id=R.id.gv_app)
    private GridView mGvApp;
    private HomeAppHelper mHomeAppHelper;

    @ViewInject(id=R.id.atv_notice)
    private AutoTextView mAtvNotice;
    private NoticeHelper mNoticeHelper;

    @ViewInject(id=R.id.roll_view_pager)
    private RollPagerView mRollViewPager;
    private AdvHelper mAdvHelper;

    @ViewInject(id=R.id.tv_more)
    private TextView mAtvMore;

    @ViewInject(id=R.id.rollPagerView_text)
    private TextView rollPagerView_text;


    /**
     * Created on the first tap of the title bar's right button and reused on later taps.
     */
    private RoleChangeHelper mRoleChangeHelper;
    private RoleChangedListener mRoleChangedListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts fail fast at attach, with one message naming both interfaces, instead of
        // failing later at the first menu click or role change.
        try {
            mSlideMenuClickListener = (OnSlideMenuClickListener)activity;
            mRoleChangedListener = (RoleChangedListener)activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new RuntimeException("activity must implements "+ OnSlideMenuClickListener.class.getName() + " and " + RoleChangedListener.class.getName());
        }
    }


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout is not attached here and its root layout
        // parameters are not resolved against a container.
        return inflater.inflate(R.layout.fragment_home, null);
    }


    @Override
    protected void initViews(View parent) {
        mTvTitle.setText("承包助手");
        mIbLeft.setImageResource(R.drawable.selector_slide);
        mIbRight.setImageResource(R.drawable.tab_icon_me);
        initAdvBar();
        initNotice();
        initApp();
    }

    private void initApp() {
        mHomeAppHelper = new HomeAppHelper(mActivity,mGvApp);
    }

    private void initNotice() {
        mNoticeHelper = new NoticeHelper(mActivity, mAtvNotice);
        mNoticeHelper.init();
    }

    private void initAdvBar() {
        // Sets the banner frame to a 2.5:1 ratio of the screen width; a width of 1080 from
        // getScreenW gives a height of 432 after the int cast.
        findViewById(R.id.fl_adv).getLayoutParams().height=(int) (DensityUtils.getScreenW(mActivity)/2.5f);

        mAdvHelper = new AdvHelper(mActivity, mRollViewPager, rollPagerView_text, findViewById(R.id.ll_adv_error));
        mAdvHelper.init();
    }

    @Override
    protected void initListeners() {
        mIbLeft.setOnClickListener(this);
        mIbRight.setOnClickListener(this);
        mAtvMore.setOnClickListener(this);
    }

    @Override
    protected void widgetClick(View v) {
        switch (v.getId()) {
            case com.zenronix.commonlibrary.R.id.title_bar_menu_btn:
                mSlideMenuClickListener.onSlideMenuClick();
                break;
            case R.id.title_bar_menu_share:
                if(mRoleChangeHelper ==null){
                    mRoleChangeHelper = new RoleChangeHelper(mActivity, v, mRoleChangedListener);
                }
                mRoleChangeHelper.show();
                break;
            case R.id.tv_more:
                // Reads the cached login code and opens the notice list page in
                // LoadingWebActivity, asking for page 1 with 10 items and an empty noticeId.
                String loginCode = ClientDataCache.getBusinessData("loginCode").toString();
                Intent intent = new Intent(mActivity, LoadingWebActivity.class);
                intent.putExtra("URL", Constants.SERVICE_H5_IP + "/msg/notice/query?pageNum=1&pageSize=10&loginCode=" + loginCode + "&noticeId=");
                mActivity.startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    public void onDrawerOpened() {

    }

    @Override
    public void onDrawerClosed() {

    }

    @Override
    public void onDestroy() {
        // Calls the app helper's onDestroy before the base class's own teardown.
        if(null!=mHomeAppHelper){
            mHomeAppHelper.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void updateApp(AppDownItem info) {
        // Download updates that arrive before initViews has created the helper are dropped.
        if(null!=mHomeAppHelper){
            mHomeAppHelper.updateApp(info);
        }
    }

    public HomeAppHelper getHomeAppHelper() {
        return mHomeAppHelper;
    }

    @Override
    public boolean onKeyBack() {
        // Returns false when there is no helper; otherwise the helper's answer is returned.
        return mHomeAppHelper!=null && mHomeAppHelper.onKeyBack();
    }

    @Override
    public void onRoleChanged() {
        if(null!=mHomeAppHelper){
            // Reloads the apps for the role id currently held in MyApplication.HOME_ROLE_ID; the
            // call is ignored before the helper exists.
            mHomeAppHelper.initApps(MyApplication.HOME_ROLE_ID);
        }
    }
}
