// Stand-in for Apache Cordova Android 2.x (org.apache.cordova.CallbackContext), written from the
// app's plugins: sends a plugin's result back to the page that called it.
package org.apache.cordova;

import android.util.Log;

import org.json.JSONObject;

/**
 * One pending {@code cordova.exec(...)} call of the page. Its first result is handed to the page by
 * evaluating {@code cordova.callbackFromNative(callbackId, ok, message)} in the web view (on the
 * main thread); the page's script drops the callback then, so later results are not sent.
 */
public class CallbackContext {

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public synchronized void sendPluginResult(PluginResult result) {
        if (finished) {
            Log.w("CallbackContext", "second result for " + callbackId + " dropped");
            return;
        }
        // Cordova keeps the call open for a keepCallback result. Here the first result always ends
        // it.
        finished = true;
        boolean ok = result.getStatus() == PluginResult.Status.OK;
        String js = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + ok + ","
                + result.getMessageAsJs() + ");";
        webView.sendJavascript(js);
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(int message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
