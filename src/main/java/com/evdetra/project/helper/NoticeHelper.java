package com.evdetra.project.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.zenronix.core.cache.ClientDataCache;
import com.evdetra.project.Constants;
import com.evdetra.project.activity.LoadingWebActivity;
import com.evdetra.project.resp.BaseResp;
import com.evdetra.project.resp.NoticeResp;
import com.evdetra.project.util.D;
import com.evdetra.project.view.AutoTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

public class NoticeHelper {
    private final AutoTextView mAtvNotice;
    private final Activity     mActivity;
    private KJHttp mKJHttp;
    private List<NoticeResp.NoticeInfo> mData = new ArrayList<>();
    /**
     * Each NoticeHelper has its own rotation index, -1 until the first tick.
     */
    private int mPosition = -1;
    private int mNoticeNum;
    private String       loginCode;
    private Timer timer;

    public NoticeHelper(Activity activity, AutoTextView atvNotice) {
        this.mActivity = activity;
        this.mAtvNotice = atvNotice;
        mKJHttp = new KJHttp();
    }

    public void init() {
        mAtvNotice.next();
        Object loginCodeObj = ClientDataCache.getBusinessData("loginCode");
        if (loginCodeObj != null && !loginCodeObj.equals("")) {
            loginCode = loginCodeObj.toString();
            fetchData();
        } else {
            HandlerDataHelper.loginOut(mActivity, "登录超时，请重新登录");
        }
    }


    /**
     * Only one TimerTask exists per helper. Scheduling it again, for example when refersh runs a
     * second time, throws IllegalStateException.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // The timer ends with the activity, so no tick reaches a closed screen.
            if (mActivity.isFinishing()) {
                timer.cancel();
                return;
            }
            handler.sendEmptyMessage(1);
        }
    };
    private void refersh() {
        /**
         * 初始化、开启线程执行
         */
        if (mData != null && mData.size() > 0) {//判断是否大于
            timer = new Timer(true);
            // Fires at once and then every 5 seconds, until the activity finishes.
            timer.schedule(timerTask, 0, 5*1000);
        }

        /**
         * 单击消息内容事件
         */
        mAtvNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPosition is -1 until the first tick, and with no notices there is none: such a
                // click opens nothing.
                if (mPosition < 0) {
                    return;
                }
                String noticeId = mData.get(mPosition).getNotice_id();
                Intent intent= new Intent(mActivity, LoadingWebActivity.class);
                intent.putExtra("URL", Constants.SERVICE_H5_IP +
                        "/msg/notice/detail?pageNum=1&pageSize=1&loginCode=" + loginCode +
                        "&noticeId="
                        + noticeId);
                mActivity.startActivity(intent);
            }
        });
    }
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mPosition++;
                // The index wraps at mNoticeNum, which is at most 5: the sequence runs
                // 0,1,2,3,4,0.
                if (mPosition == mNoticeNum) {
                    mPosition = 0;
                }
                NoticeResp.NoticeInfo noticeInfo = mData.get(mPosition);
                mAtvNotice.setText(TextUtils.isEmpty(noticeInfo.getNotice_title()) ? "" : noticeInfo.getNotice_title());
            }

        }
    };



    /**
     * 获得消息内容列表
     */
    private void fetchData() {
        HttpParams params = new HttpParams();
        // Only the first five notices are requested, which matches the cap on mNoticeNum.
        params.put("pageSize", "5");
        params.put("pageNum", "1");
        params.put("noticeId", "");
        params.put("loginCode", loginCode);
        D.d("params:" + params.getUrlParams());
        mKJHttp.post(Constants.QUERY_NOTICE_LIST, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if (mActivity.isFinishing()) {
                    return;
                }
                super.onSuccess(t);
                D.d("请求网络应用：" + t);

                BaseResp baseResp = BaseResp.fromJson(t, BaseResp.class);
                // isAuthInvalid being true sends the user to logout with the server's message.
                // Otherwise the same body is parsed as a notice list.
                if (BaseResp.isAuthInvalid(baseResp)) {
                    HandlerDataHelper.loginOut(mActivity, baseResp.getMsg());
                } else {
                    Gson gson = new Gson();
                    NoticeResp resp = gson.fromJson(t, NoticeResp.class);
                    String code = resp.getCode();
                    if ("0".equals(code)) {
                        mData = resp.getNoticeLst();
                        if (mData != null && mData.size() >= 0) {
                            // The size check is always true once mData is non-null. A null list
                            // leaves mNoticeNum unchanged, and refersh skips the timer.
                            mNoticeNum = mData.size() <= 5 ? mData.size() : 5;
                        }
                        refersh();
                    } else {
                        BaseResp.makeText(mActivity, resp.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (mActivity.isFinishing()) {
                    return;
                }
                super.onFailure(errorNo, strMsg);
            }
        });
    }
}
