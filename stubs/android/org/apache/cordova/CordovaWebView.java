// Stand-in for Apache Cordova Android 2.x (org.apache.cordova.CordovaWebView), written from the
// app's DroidGap subclasses: the WebView that DroidGap holds as appView.
package org.apache.cordova;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * A WebView that can run script sent from any thread (plugin results arrive on other threads).
 */
public class CordovaWebView extends WebView {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CordovaWebView(Context context) {
        super(context);
    }

    /** Evaluates {@code js} in the page, on the main thread. */
    public void sendJavascript(final String js) {
        // Runs the script at once; Cordova 2.x queues it instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(js, null);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(js, null);
                }
            });
        }
    }
}
