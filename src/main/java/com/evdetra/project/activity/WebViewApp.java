/*
 * Opens a packaged app picked by the "type" extra on top of Cordova's DroidGap activity. For "xpk"
 * it shows a splash image and loads the "start_path" page through Cordova. For "npk" it asks
 * NativeAppManager to start the native app and, if that throws, installs the first apk file found
 * under start_path. The cache directory and WebView databases are cleared at creation, each
 * instance is pushed onto AMS's webview-app stack, and the Back key asks AMS to destroy the top
 * entry.
 */
package com.evdetra.project.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zenronix.commonlibrary.R;
import com.zenronix.core.common.FileUtils;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.NativeAppManager;

import java.io.File;
import java.util.List;

import org.apache.cordova.DroidGap;

//加载本地应用
public class WebViewApp extends DroidGap {

  @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    clearCache();
    this.overridePendingTransition(R.anim.slide_left_in,  
            R.anim.slide_left_out); 
   
    instance = this;
    Bundle bundle = getIntent().getExtras();
    // Extras and "type" must be non-null; any other type runs neither branch but the activity is
    // still pushed to AMS.
    String type = bundle.getString("type");
    if(type.equals("xpk")){
      instance = this;
      String start = getIntent().getStringExtra("start_path");
      super.setIntegerProperty("splashscreen", com.chinatelecom.xinjiang.portal.R.drawable.app_loading);
      try {
        // The second argument is the splash display time, 1000 ms.
        super.loadUrl(start , LOAD_DISPLAY_TIME);
      } catch (Exception e) {
        e.printStackTrace();
      }   
    }else if(type.equals("npk")){
      String startPath = bundle.getString("start_path");
      try {
        NativeAppManager.startNativeApp(this ,  bundle.getString("runing"),bundle.getString("startParam"),bundle.getString("app_id"));
      } catch (Exception e) {
       // Looks only directly in startPath (the false argument) for files with the apk extension,
       // and installs the first one listed.
       List<String> files = FileUtils.getFiles(startPath, "apk", false);
       if(files.size()>0){
         NativeAppManager.installNativeApp(this ,  files.get(0));
       }
      }  
    }
    AMS.getInstance().pushWebviewApp(this);
    
  }

  ProgressBar progressBar;
  private WebViewApp instance = null;
  private static final int LOAD_DISPLAY_TIME = 1000;

 
  private class WebViewClient extends WebChromeClient {
    @Override
    public void onProgressChanged(WebView view, int progress) {
      // Mirrors load progress into progressBar and hides the bar once it reaches 100.
      progressBar.setProgress(progress);
      if (progress == 100) {
        progressBar.setVisibility(View.GONE);
      }
      super.onProgressChanged(view, progress);
    }
  }
  
 @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      try {
        AMS.getInstance().destroyPopWebviewApp();
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Errors from AMS are printed and swallowed, and returning false leaves the key event
      // unconsumed.
      return false;
    } else {
      return super.onKeyDown(keyCode, event);
    }

  }
  
  @Override
  public void clearCache() {
    File file = getCacheDir();
    // Only direct children are deleted; File.delete removes a directory only when it is empty, so
    // the cache directory itself goes only if every child was removed.
    if(file != null && file.exists() && file.isDirectory()){
      File[] files = file.listFiles();
      for(File f : files){
        f.delete();
      }
      file.delete();
    }
    this.deleteDatabase("webview.db");
    this.deleteDatabase("webviewCache.db");
  }
}
