/*
 * Click listener that closes the activity it was built with by calling finish on every click.
 */
package com.evdetra.project.activity;

import android.view.View;

class FinishClickListener implements View.OnClickListener{
	final LoadingWebActivity activity;
	FinishClickListener(LoadingWebActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.finish();
	}
}
