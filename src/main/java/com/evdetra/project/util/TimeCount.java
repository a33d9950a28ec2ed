/*
 * Countdown that disables a view and shows the remaining seconds on each tick, then restores the
 * view's earlier text and enables it when time runs out or reset is called.
 */
package com.evdetra.project.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 短信验证码按钮的倒计时：计时中按钮不可用并显示剩余秒数，结束或 reset 后恢复。
 */
public class TimeCount extends CountDownTimer {

    private final TextView mView;
    private final Activity mActivity;
    private final CharSequence mText;

    public TimeCount(long millisInFuture, long countDownInterval, TextView view, Activity activity) {
        super(millisInFuture, countDownInterval);
        mView = view;
        mActivity = activity;
        // The text is captured here, so reset restores whatever the view showed when the timer was
        // built.
        mText = view.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Stops ticking once the activity is finishing, so the view is not updated further.
        if (mActivity.isFinishing()) {
            cancel();
            return;
        }
        mView.setEnabled(false);
        // Integer division drops the fraction: 59,500 ms left shows 59.
        mView.setText(millisUntilFinished / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        reset();
    }

    /** 恢复按钮原文字并可点击 */
    public void reset() {
        mView.setText(mText);
        mView.setEnabled(true);
    }
}
