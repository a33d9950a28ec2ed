/*
 * Holds one lazily created instance and one AlertDialog reference shared by showDialog and
 * closeDialog. Both are routed through runOnMain, so the dialog field is only read and written on
 * the main thread. showDialog attaches the dialog to ImApplication's current Activity. It does
 * nothing if that Activity is null, finishing or already owns the showing dialog. Otherwise it
 * dismisses a dialog shown on another Activity and builds a new one.
 */
package com.zenronix.easeim.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.zenronix.easeim.api.ImApplication;

/**
 * 全局唯一的“IM 连接已断开”提示框。显示在当前前台 Activity 上；网络恢复或重新登录成功后关闭。
 * 可在任意线程调用，实际操作切到主线程执行。
 */
public class ImTipDialog {

    private static ImTipDialog instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AlertDialog dialog;

    /**
     * synchronized so concurrent first calls from different threads still create only one
     * instance.
     */
    public static synchronized ImTipDialog getInstance() {
        if (instance == null) {
            instance = new ImTipDialog();
        }
        return instance;
    }

    private ImTipDialog() {
    }

    public void showDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Activity activity = ImApplication.getCurrentActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    // Identity comparison against the owner recorded below when the dialog was
                    // built.
                    if (dialog.getOwnerActivity() == activity) {
                        return;
                    }
                    dismiss();
                }
                dialog = new AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage("与服务器的连接已断开，请检查网络，恢复后将自动重新连接")
                        .setCancelable(true)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                d.dismiss();
                            }
                        })
                        .create();
                // Recorded so a later showDialog can tell whether the dialog already sits on the
                // foreground Activity.
                dialog.setOwnerActivity(activity);
                dialog.show();
            }
        });
    }

    public void closeDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private void dismiss() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // 所属 Activity 已销毁
            }
            // Cleared even when dismiss threw, so the next showDialog builds a fresh dialog.
            dialog = null;
        }
    }

    private void runOnMain(Runnable r) {
        // Runs inline when already on the main thread, so the change is done before the call
        // returns; other threads queue it on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }
}
