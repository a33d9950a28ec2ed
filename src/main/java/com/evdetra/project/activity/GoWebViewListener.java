/*
 * Click listener that forwards each click to goWebView, moving the activity's web view one page
 * forward.
 */
package com.evdetra.project.activity;

import android.view.View;

class GoWebViewListener implements View.OnClickListener{
	
	final LoadingWebActivity activity;
	
	GoWebViewListener(LoadingWebActivity activity){
		this.activity = activity;
	}
	
	
	
	public void onClick(View v) {
		activity.goWebView(v);
	}
	
}
