/*
 * Web view client that keeps navigation inside the activity's web view and switches the activity's
 * loading indicators. When a page starts, it hides refresh and search and starts a rotating footer
 * icon and an animated header GIF; when the page finishes, it reverses this. On an error, it
 * blanks the page and shows the failure panel. It writes the activity's views directly, so they
 * must all be bound before any page loads.
 */
package com.evdetra.project.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ant.liao.GifView;
import com.zenronix.commonlibrary.R;

class LoadingWebViewClient extends WebViewClient{
	
	final LoadingWebActivity activity;
	
	LoadingWebViewClient(LoadingWebActivity activity){
		this.activity = activity;
	}
	
	/**
	 * Loading the URL in the same view and returning true keeps every link inside this web view.
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String url) {      
		 view.loadUrl(url);      
		return true;
	}
	
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		
		
		
		Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.rotate);
		// A linear interpolator keeps the rotation speed constant, with no easing between cycles.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		
		activity.refreshWebView.setVisibility(View.GONE);
		activity.footerRefresh.setVisibility(ImageView.VISIBLE);
		activity.footerRefresh.startAnimation(operatingAnim);
		activity.headRefresh.setVisibility(View.VISIBLE);
		
		activity.headRefresh.setGifImage(com.chinatelecom.xinjiang.portal.R.drawable.load_webview);
		activity.headRefresh.setShowDimension(-1, -1);
		activity.headRefresh.setGifImageType(GifView.GifImageType.COVER);
		
		activity.search.setVisibility(ImageView.GONE);
		
		
		activity.headRefresh.showAnimation();
		// Each new page clears isGoBack so the chrome client shows that page's own title.
		activity.isGoBack = false;
		super.onPageStarted(view, url, favicon);
	}
	
	public void onPageFinished (WebView view, String url){
		activity.headRefresh.setVisibility(View.INVISIBLE);
		activity.footerRefresh.clearAnimation();
		activity.footerRefresh.setVisibility(View.GONE);
		activity.refreshWebView.setVisibility(View.VISIBLE);
		activity.search.setVisibility(ImageView.VISIBLE);
		super.onPageFinished(view, url);
	}
	
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		  super.onReceivedError(view, errorCode, description, failingUrl);
		  // Replacing the content with an empty page keeps the web view's own error page from
		  // showing beside the failure panel.
		  view.loadDataWithBaseURL(null,"","text/html","utf-8", null);
		  activity.net_load_fail.setVisibility(View.VISIBLE);
		  activity.txtTitle.setText("加载失败");
	}
}
