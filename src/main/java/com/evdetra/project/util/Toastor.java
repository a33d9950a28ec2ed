/*
 * Shows short toasts for one activity, cancelling the previous toast first so only the newest one
 * stays on screen.
 */
package com.evdetra.project.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * 提示工具：同一时间只显示一个 Toast。
 */
public class Toastor {

    private final Activity mActivity;
    private Toast mToast;

    public Toastor(Activity activity) {
        mActivity = activity;
    }

    public void showToast(String text) {
        if (mToast != null) {
            mToast.cancel();
        }
        // Uses the application context, so the toast itself does not hold the activity.
        mToast = Toast.makeText(mActivity.getApplicationContext(), text, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
