/*
 * Wraps a Dialog that shows a RoundProgressBar and a message line. The constructor only creates
 * the dialog. initDialog inflates the layout, finds the views and shows it, so it must run before
 * setProgress, which uses the progress bar it assigns. colseDialog and closeDialog both dismiss
 * it.
 */
package com.evdetra.project.engine.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.view.RoundProgressBar;

public class MyProgressBar {

	private RoundProgressBar progressBar;
	Dialog dialog;
	private TextView msg_init;
	private String down_msg = "正在下载....";
	Context context;

	public MyProgressBar(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setOnCancelListener(onCancelListener);
	}

	public MyProgressBar(Context context, String msg) {
		this.context = context;
		down_msg = msg;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setOnCancelListener(onCancelListener);
	}
	@SuppressLint("NewApi")
	public void initDialog() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.myprogressbar, null);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(layout);
		// Setting the window alpha to 0.5 draws the whole dialog half transparent.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.alpha = 0.5f;
		dialog.getWindow().setAttributes(lp);
		progressBar = (RoundProgressBar) dialog.findViewById(R.id.progressBar1);
		// The message view id is taken from com.zenronix.wxvoice.R rather than the app's own R
		// class.
		msg_init = (TextView) dialog.findViewById(com.zenronix.wxvoice.R.id.down_msg);
		// An empty message keeps whatever text the layout defines.
		if (!this.down_msg.isEmpty()) {
			msg_init.setText(down_msg);
		}
		progressBar.setMax(100);
		progressBar.setProgress(0);
		// Calling initDialog again resets the content and progress but does not show the dialog a
		// second time.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

		public void onCancel(DialogInterface dialog) {

			dialog.dismiss();

		}

	};

	public void setProgress(long progressValue) {

		progressBar.setProgress((int) progressValue);
	}
	
	public void colseDialog(){
		if(dialog!=null)
			dialog.dismiss();
	}
	
	public void closeDialog(){
		if(dialog!=null)
			dialog.dismiss();
	}
	
	public boolean isShowing(){
		return dialog.isShowing();
	}
}
