package com.evdetra.project.activity;

import android.view.View;

/**
 * Click handler that reloads the current page in the activity's web view.
 */
class RefreshWebViewListener implements View.OnClickListener{
	final LoadingWebActivity activity;
	RefreshWebViewListener(LoadingWebActivity activity){
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.refresh_webview(v);
	}
}
