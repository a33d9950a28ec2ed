/*
 * Activity that forwards its URL extra to WebAppActivity and finishes at once. Its package-visible
 * fields and methods are shared with the listener and client classes here. goBack steps back in
 * the Cordova web view or closes the activity, and the other methods move forward, back or reload.
 * The chrome client uses isGoBack and titleList to restore the first title after going back.
 */
package com.evdetra.project.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.DroidGap;

@SuppressLint("SetJavaScriptEnabled")
public class LoadingWebActivity extends DroidGap {

	LinearLayout net_load_fail;

	LinearLayout webView;

	ImageButton backWebView;
	ImageButton goWebView;
	ImageButton appMenu;
	ImageButton refreshWebView;
	ImageButton search;
	TextView txtTitle;
	
	GifView headRefresh;
	ImageView footerRefresh;
	RelativeLayout loading_web_footer_relativelayout;
	
	private static String URL = "www.baidu.com";

	CordovaWebView cordovaWebView = null;

	/**
	 * Titles recorded by the chrome client in arrival order; goBack reads index 0.
	 */
	List<String> titleList = new ArrayList<String>();

	
	/**
	 * Set by goBack, cleared by the chrome client on the next title and by the web view client at
	 * each page start.
	 */
	boolean isGoBack = false;
	
	private TextView mTvLeft;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Hands the requested URL over to WebAppActivity and closes itself
		Intent intent = new Intent(this, WebAppActivity.class);
		intent.putExtra("URL", getIntent().getStringExtra("URL"));
		startActivity(intent);
		finish();
		
		

	}

	/**
	 * When the web view can go back, at least one title must already be recorded, since
	 * titleList.get(0) is read.
	 */
	public void goBack() {
		if (cordovaWebView.canGoBack()) {
			cordovaWebView.goBack();
			isGoBack = true;
			txtTitle.setText(titleList.get(0));
		} else {
			finish();
		}
	}

	public void goWebView(View v) {
		cordovaWebView.goForward();
	}

	public void backWebView(View v) {
		cordovaWebView.goBack();
	}

	public void refresh_webview(View v) {
		 cordovaWebView.reload();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is always consumed here, either moving back in web history or finishing,
		// and never reaches the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
