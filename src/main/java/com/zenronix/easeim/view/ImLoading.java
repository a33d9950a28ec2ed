package com.zenronix.easeim.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * IM 加载中提示框（转圈 + 文字），不可取消，由调用方在任务结束时 closeDialog。
 */
public class ImLoading {

    private final Context context;
    private final ProgressDialog dialog;

    public ImLoading(Context context) {
        this(context, "加载中...");
    }

    public ImLoading(Context context, String message) {
        this.context = context;
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void showDialog() {
        if (isWindowGone() || dialog.isShowing()) {
            return;
        }
        dialog.show();
    }

    public void closeDialog() {
        if (!dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // 所属窗口已被移除
        }
    }

    private boolean isWindowGone() {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }
}
