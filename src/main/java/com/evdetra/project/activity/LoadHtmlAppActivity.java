/*
 * Cordova activity that slides in and loads the page named by the start_path extra, passing
 * LOAD_DISPLAY_TIME (1500 ms) as the load time argument.
 */
package com.evdetra.project.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zenronix.commonlibrary.R;

import org.apache.cordova.DroidGap;

public class LoadHtmlAppActivity extends DroidGap {

	private static final int LOAD_DISPLAY_TIME = 1500;
	public static LoadHtmlAppActivity instance = null;
	ProgressBar progressBar;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		
		// A missing start_path extra leaves start null, and it is passed straight to loadUrl.
		String start = getIntent().getStringExtra("start_path");
		
		
		super.loadUrl(start, LOAD_DISPLAY_TIME);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	

	/**
	 * This chrome client drives progressBar from load progress and hides it at 100, so progressBar
	 * must be non-null whenever the client gets progress.
	 */
	private class WebViewClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			progressBar.setProgress(newProgress);
			
			if(newProgress==100){
				progressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
