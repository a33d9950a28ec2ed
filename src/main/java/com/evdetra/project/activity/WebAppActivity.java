/*
 * Shows a remote web page in an embedded WebView under a title bar. onCreate reads the "URL"
 * intent extra, appends the cached ticket and login code as query parameters, configures the
 * WebView and loads the result. MyWebViewClient keeps every link inside the WebView, switches the
 * title-bar spinner and home button, and stores the last finished URL in mCurrentUrl;
 * MyWebChromeClient copies each page title into the header. goBack, reached from the left text
 * button and the Back key, compares mCurrentUrl with the starting URL to choose between WebView
 * history and closing. The activity registers with AppManager on create and unregisters on
 * destroy.
 */
package com.evdetra.project.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.cache.ClientDataCache;
import com.evdetra.project.AppManager;
import com.evdetra.project.util.D;

//嵌入式webview
public class WebAppActivity extends BaseActivity {
	
	private LinearLayout mLlFail;
	private WebView mWebView;
	private ImageButton mIbRight;
	private ProgressBar mPbRight;
	private TextView mTvTitle;
	/**
	 * This default only lasts until onCreate, which replaces it with the intent extra plus the
	 * added parameters.
	 */
	private String mUrl = "http://www.baidu.com";
	/**
	 * Written only in onPageFinished, so it stays null until the first page completes and goBack's
	 * equality test is false until then.
	 */
	private String mCurrentUrl;

	@Override
  public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_web1);

		TextView tvLeft = (TextView) findViewById(R.id.tv_left);
		tvLeft.setVisibility(View.VISIBLE);
		tvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mIbRight = (ImageButton) findViewById(R.id.ib_right);
		mPbRight = (ProgressBar) findViewById(R.id.pb_right);
		mIbRight.setImageResource(R.drawable.home_title);
		mIbRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebAppActivity.this.finish();
			}
		});
		// The home button stays hidden until onPageFinished shows it.
		mIbRight.setVisibility(View.GONE);

		mWebView = (WebView) findViewById(R.id.webView);
		mLlFail = (LinearLayout) findViewById(R.id.ll_fail);
		
		// The "URL" extra must be present, because contains is called on it right away.
		mUrl = getIntent().getStringExtra("URL");
		// Chooses the separator: "a/b" becomes "a/b?ticket=...&x_field_1=...", while "a/b?x=1"
		// becomes "a/b?x=1&ticket=...&x_field_1=...".
		if (!mUrl.contains("?")) {
			mUrl = mUrl + "?ticket="+ClientDataCache.getBusinessData("ticket")+"&x_field_1="+ClientDataCache.getBusinessData("loginCode");
		} else {
			mUrl = mUrl + "&ticket="+ClientDataCache.getBusinessData("ticket")+"&x_field_1="+ClientDataCache.getBusinessData("loginCode");
		}
		D.d("URL:" + getIntent().getStringExtra("URL"));

		// Deleting this database and setting LOAD_NO_CACHE in initWebView means pages are fetched
		// from the network instead of a stored copy.
		deleteDatabase("webviewCache.db");
		initWebView();
		mWebView.loadUrl(mUrl);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mWebView.onPause();
	}
	
	@Override
	public void onDestroy() {
		mWebView.destroy();
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}

	private void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAllowFileAccess(true);// 设置可以访问文件
		webSettings.setBuiltInZoomControls(false);// 设置内置的缩放控件。
		// setPluginState and setDisplayZoomControls are called only on API level 11 and above.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setPluginState(WebSettings.PluginState.ON); // 设置是否支持Flash
																		// Plugin
			webSettings.setDisplayZoomControls(false);
		}

		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
	}

	protected void onWebTitle() {
		// A title can arrive after the screen starts closing, so the header is updated only while
		// the activity is still live.
		if (!isFinishing() && mWebView != null) {
			mTvTitle.setText(mWebView.getTitle());
		}
	}

	public void goBack() {
		// mUrl holds the full URL with the added parameters, so Back closes the screen when the
		// finished page is exactly that URL; otherwise it walks WebView history and finishes once
		// none is left.
		if (mUrl.equals(mCurrentUrl)) {
			finish();
		} else if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Returning true consumes Back so the default handling does not also close the
			// activity.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The spinner replaces the home button during navigation, and returning true after
			// loadUrl stops the system from handing the link to another app.
			mPbRight.setVisibility(View.VISIBLE);
			mIbRight.setVisibility(View.GONE);
			view.loadUrl(url);
			D.d("shouldOverrideUrlLoading:" + url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mPbRight.setVisibility(View.INVISIBLE);
			mIbRight.setVisibility(View.VISIBLE);
			// This value is what goBack compares with mUrl.
			mCurrentUrl = url;
			D.d("onPageFinished:" + url);
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			onWebTitle();
			D.d("onReceivedTitle:" + title);
		}
	}
}
