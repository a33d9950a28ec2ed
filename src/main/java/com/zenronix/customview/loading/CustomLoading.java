/*
 * Wraps an Android Dialog, built with the library's cdialog style, that shows a progress layout
 * with an optional message. showDialog builds and shows the content only when the dialog is not
 * already showing. closeDialog dismisses it. The constructor that takes a message also stops the
 * back key and outside touches from cancelling the dialog.
 */
package com.zenronix.customview.loading;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenronix.commonlibrary.R;

public class CustomLoading {

    /**
     * Used when no message is passed. If the message is empty, the inflated layout keeps its own
     * text.
     */
    private String down_msg="拼命加载中，请稍候";


    private Context context;
    private Dialog dialog;
    private TextView msg_init;

    /**
     * Both constructors attach this listener, so a cancel dismisses the dialog.
     */
    DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            dialog.dismiss();

        }
    };
    public CustomLoading(Context context) {
        this.context = context;
        this.dialog = new Dialog(context, R.style.cdialog);
        this.dialog.setOnCancelListener(onCancelListener);
    }

    public CustomLoading(Context context, String msg) {
        this.context = context;
        this.down_msg = msg;
        this.dialog = new Dialog(context, R.style.cdialog);
        this.dialog.setOnCancelListener(onCancelListener);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Builds the content again on every call: it inflates a fresh layout, sets the window alpha to
     * half, and fills the message view, all before showing. Any exception thrown by show is
     * swallowed.
     */
    @SuppressLint("NewApi")
    public void initDialog() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.progressbar, null);
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.alpha = 0.5f;// 透明度   
        dialog.getWindow().setAttributes(lp);
        msg_init = dialog.findViewById(R.id.down_msg);
        if (!down_msg.isEmpty()) {
            msg_init.setText(down_msg);
        }

        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    public void setProgress(long progressValue) {

    }

    public void showDialog() {
        if (dialog != null) {
            if (!isShowing()) {
                initDialog();
            }
        }
    }

    public void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
