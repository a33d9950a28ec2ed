/*
 * Click listener that forwards each click to the activity's backWebView, stepping its web view
 * back one page.
 */
package com.evdetra.project.activity;

import android.view.View;

class BackWebViewListener implements View.OnClickListener{
	
	final LoadingWebActivity activity;
	
	BackWebViewListener(LoadingWebActivity activity){
		this.activity = activity;
	}
	
	
	
	public void onClick(View v) {
		activity.backWebView(v);
	}
	
}
