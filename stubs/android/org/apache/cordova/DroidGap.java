// Stand-in for Apache Cordova Android 2.x (org.apache.cordova.DroidGap), a small replacement
// written from the app's subclasses WebViewApp, LoadHtmlAppActivity and LoadingWebActivity.
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An activity holding one web view ({@link #appView}, made on the first loadUrl). Each page that
 * finishes loading gets a small {@code window.cordova} script whose
 * {@code cordova.exec(success, fail, service, action, args)} reaches the plugins named in
 * res/xml/config.xml through {@link CordovaBridge}; results come back through
 * {@code cordova.callbackFromNative(callbackId, ok, message)}.
 */
public class DroidGap extends Activity implements CordovaInterface {

    /** Script given to every finished page; a marker keeps it from running twice on one page. */
    static final String BRIDGE_JS = "(function(){"
            + "if(window.cordova&&window.cordova._bridged)return;"
            + "var n=0,cbs={};"
            + "window.cordova={_bridged:true,"
            + "exec:function(success,fail,service,action,args){"
            + "var id=service+(n++);cbs[id]={s:success,f:fail};"
            + "cordovaBridge.exec(service,action,JSON.stringify(args||[]),id);},"
            + "callbackFromNative:function(id,ok,message){"
            + "var c=cbs[id];if(!c)return;delete cbs[id];"
            + "var fn=ok?c.s:c.f;if(fn)fn(message);}};"
            + "document.dispatchEvent(new Event('deviceready'));"
            + "})();";

    /** The web view; null until the first loadUrl. */
    protected CordovaWebView appView;

    private final Bundle properties = new Bundle();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameLayout root;
    private ImageView splash;
    private CordovaPlugin activityResultCallback;

    /** Makes the web view, its settings, the bridge and the page-finished hook. */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        if (appView != null) {
            return;
        }
        appView = new CordovaWebView(this);
        WebSettings settings = appView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        appView.addJavascriptInterface(new CordovaBridge(this, appView), "cordovaBridge");
        appView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Cordova injects no such script; pages load their own cordova.js, which defines
                // window.cordova and fires deviceready.
                view.evaluateJavascript(BRIDGE_JS, null);
            }
        });
        root = new FrameLayout(this);
        root.addView(appView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    /** Loads {@code url} in the web view now. */
    public void loadUrl(String url) {
        init();
        appView.loadUrl(url);
    }

    /**
     * Shows the "splashscreen" drawable (if set through setIntegerProperty) for {@code time} ms,
     * then loads {@code url}.
     */
    public void loadUrl(final String url, int time) {
        init();
        int splashId = properties.getInt("splashscreen", 0);
        if (splashId != 0 && splash == null) {
            splash = new ImageView(this);
            splash.setScaleType(ImageView.ScaleType.FIT_XY);
            splash.setImageResource(splashId);
            root.addView(splash, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || appView == null) {
                    return;
                }
                if (splash != null) {
                    root.removeView(splash);
                    splash = null;
                }
                loadUrl(url);
            }
        }, Math.max(0, time));
    }

    /** Stores an integer setting; "splashscreen" (a drawable id) is used by loadUrl(url, time). */
    public void setIntegerProperty(String name, int value) {
        properties.putInt(name, value);
    }

    /** Clears the web view's cache (nothing to clear before the first loadUrl). */
    public void clearCache() {
        if (appView != null) {
            appView.clearCache(true);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode) {
        activityResultCallback = plugin;
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CordovaPlugin plugin = activityResultCallback;
        activityResultCallback = null;
        if (plugin != null) {
            plugin.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (appView != null) {
            root.removeView(appView);
            appView.destroy();
            appView = null;
        }
        super.onDestroy();
    }
}
