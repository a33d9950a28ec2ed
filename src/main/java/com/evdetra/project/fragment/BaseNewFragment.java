/*
 * Base fragment that inflates its view once, runs a fixed series of init hooks on it, and tracks
 * visibility through FragmentUserVisibleController, to which lifecycle and user-visible-hint calls
 * are forwarded. The controller calls back onVisibleToUserChanged. The first visible call runs
 * onFirst and starts a background thread for initDataFromThread, which then posts WHICH_MSG to
 * threadHandle so that threadDataInited runs on the handler's thread. The cached rootView survives
 * onDestroyView and is dropped only in onDestroy.
 */
package com.evdetra.project.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.evdetra.project.util.Toastor;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;

public abstract class BaseNewFragment extends Fragment implements View.OnClickListener, FragmentUserVisibleController.UserVisibleCallback{

    /**
     * Message code posted after background init; the handler ignores any other what value.
     */
    public static final int WHICH_MSG = 225808;

    protected Toastor mToastor;
    protected Activity mActivity;
    protected View rootView;
    
    /**
     * Cleared after the first visible call, so onFirst and the background init run once per
     * fragment instance.
     */
    private boolean mFirstOnVisible = true;
    private ThreadDataCallBack callback = new ThreadDataCallBack() {
        @Override
        public void onSuccess() {
            threadDataInited();
        }
    };
    /**
     * Created along with the fragment, so the handler is bound to the Looper of the thread that
     * constructs the fragment.
     */
    private BaseFragmentHandle threadHandle = new BaseFragmentHandle(this);
    private static class BaseFragmentHandle extends Handler{
        /**
         * The soft reference lets the fragment be collected while a message is pending; a message
         * arriving after that is dropped by the null check.
         */
        private final SoftReference<BaseNewFragment> mOuterInstance;

        BaseFragmentHandle(BaseNewFragment outer) {
            mOuterInstance = new SoftReference<>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseNewFragment baseFragment = mOuterInstance.get();
            if (msg.what == WHICH_MSG && baseFragment != null) {
                // The callback is set with the fragment, so a subclass that overrides
                // initDataFromThread without calling super still gets threadDataInited.
                baseFragment.callback.onSuccess();
            }
        }
    }
    /**
     * Receives this fragment as both constructor arguments, and all visibility state is held
     * there.
     */
    private FragmentUserVisibleController userVisibleController = new FragmentUserVisibleController(this, this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mToastor = new Toastor(mActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("BaseFragment", "BaseFragment.onDestroy():" + getClass().getSimpleName());
        rootView = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userVisibleController.activityCreated();
    }

    @Override
    public final void onResume() {
        super.onResume();
        userVisibleController.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        userVisibleController.pause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisibleController.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void setWaitingShowToUser(boolean waitingShowToUser) {
        userVisibleController.setWaitingShowToUser(waitingShowToUser);
    }

    @Override
    public boolean isWaitingShowToUser() {
        return userVisibleController.isWaitingShowToUser();
    }

    @Override
    public boolean isVisibleToUser() {
        return userVisibleController.isVisibleToUser();
    }

    /**
     * Gives the controller a route to Fragment's own setUserVisibleHint that skips the override
     * above, which would forward to the controller again.
     */
    @Override
    public void callSuperSetUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        Log.d("BaseFragment", "BaseFragment.setUserVisibleHint():" + getClass().getSimpleName() + "|" +isVisibleToUser);
        if(isVisibleToUser){
            if (mFirstOnVisible) {
                onFirst();
                // initDataFromThread runs off the handler's thread, so view work belongs in
                // threadDataInited, which runs once the posted message is handled.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        initDataFromThread();
                        threadHandle.sendEmptyMessage(WHICH_MSG);
                    }
                }).start();

                mFirstOnVisible = false;
            }
            // Runs on every visible call, including the first, where it follows onFirst.
            onVisible();
        }else{
            onInVisible();
        }
    }


    protected void threadDataInited() {
        Log.d("BaseFragment", "BaseFragment.threadDataInited():" + getClass().getSimpleName());
    }

    /**
     * 在子线程中初始化数据。回调方法在UI线程执行。
     */
    protected void initDataFromThread() {
        Log.d("BaseFragment", "BaseFragment.initDataFromThread():" + getClass().getSimpleName());
    }

    /**
     * 首次对用户可见时调用
     */
    protected void onFirst(){
        Log.d("BaseFragment", "BaseFragment.onFirst():" + getClass().getSimpleName());
    }

    protected void onVisible(){
        Log.d("BaseFragment", "BaseFragment.onVisible():" + getClass().getSimpleName());
    }

    protected void onInVisible(){
        Log.d("BaseFragment", "BaseFragment.onInVisible():" + getClass().getSimpleName());
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        rootView = createView(inflater, container, savedInstanceState);
        initBindView(rootView);
        initParams();
        initViews(rootView);
        initDatas();
        initListeners();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("BaseFragment", "BaseFragment.onDestroyView():" + getClass().getSimpleName());
        // Detaches the cached view from its old container so onCreateView can return it for
        // reattachment, since a View that has a parent cannot be added to another.
        ViewParent parent = rootView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(rootView);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child-manager field by reflection; if the
            // field does not exist, detaching throws a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);


    /**
     * 控件绑定与初始化
     *
     */
    protected void initBindView(View fragmentRootView) {

    }


    /**
     * 初始化参数
     *
     */
    protected void initParams() {
        ;
    }

    /**
     * 初始化控件
     *
     */
    protected void initViews(View parent) {

    }

    /**
     * 初始化数据
     *
     */
    protected void initDatas() {

    }


    /**
     * 事件监听设置
     *
     */
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }


    /**
     * 单击事件回调
     *
     * @param view 被点击的view
     */
    protected void widgetClick(View view) {

    }


    /**
     * 根据id查找view
     *
     * @param id R.id.v_name
     * @return
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        // Searches the cached rootView, so it works only once createView has returned, that is
        // from initBindView onward.
        return (T) rootView.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id, boolean needFire) {
        T v = (T) rootView.findViewById(id);
        // With needFire set, the view's clicks go to onClick and from there to widgetClick.
        if (needFire) {
            v.setOnClickListener(this);
        }
        return v;
    }

    private interface ThreadDataCallBack {
        void onSuccess();
    }
}
