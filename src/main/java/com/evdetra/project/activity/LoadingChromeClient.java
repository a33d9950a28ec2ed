/*
 * Chrome client that keeps the activity's title bar and titleList in step with page titles, and
 * shows the load-failure panel when a title contains Error in any case.
 */
package com.evdetra.project.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class LoadingChromeClient extends WebChromeClient{
	
	final LoadingWebActivity activity;
	
	LoadingChromeClient(LoadingWebActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onReceivedTitle(WebView view, String title){
		super.onReceivedTitle(view, title);
		if(title==null || title.contains("Error")){
			activity.titleList.add(title);
			activity.cordovaWebView.getUrl();
		}
		// Case-insensitive check: titles such as Error 404 or error show the failure panel and set
		// the title to the Chinese text for load failed.
		if(title.toUpperCase().contains("Error".toUpperCase())){
			activity.net_load_fail.setVisibility(View.VISIBLE);
			activity.txtTitle.setText("加载失败");
		}
		else{
			// After goBack, shows the first recorded title instead of the new one and resets the
			// flag, so later titles display normally.
			if(activity.isGoBack){
				activity.isGoBack = false;
				if(activity.titleList.size() > 0){
					activity.txtTitle.setText(activity.titleList.get(0));
				}
				
			}else{
				activity.txtTitle.setText(title);
			}
			
			// Each non-error title is appended, so titleList grows with navigation and index 0
			// stays the first title recorded.
			activity.titleList.add(title);
		}
				
	}
}
