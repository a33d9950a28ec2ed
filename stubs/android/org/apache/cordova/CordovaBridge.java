// Part of the stand-in for Apache Cordova Android 2.x: the JavaScript-to-plugin bridge that
// DroidGap adds to its web view as "cordovaBridge". Written for this app, not taken from Cordova.
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up the plugin class of a service in res/xml/config.xml
 * ({@code <feature name="SERVICE"><param name="android-package" value="a.b.Class"/></feature>}),
 * makes one instance of it per activity and runs its {@code execute} on the main thread.
 */
public class CordovaBridge {

    private static final String TAG = "CordovaBridge";

    private final CordovaInterface cordova;
    private final CordovaWebView webView;
    private Map<String, String> classes;
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

    public CordovaBridge(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /** Called by the page's {@code cordova.exec}; {@code argsJson} is a JSON array. */
    @JavascriptInterface
    public void exec(final String service, final String action, final String argsJson,
            final String callbackId) {
        // Cordova itself runs execute on the web view's JavaScript thread. This stub moves every
        // call to the main thread, so a slow plugin blocks the UI.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dispatch(service, action, argsJson, callbackId);
            }
        });
    }

    private void dispatch(String service, String action, String argsJson, String callbackId) {
        CallbackContext callback = new CallbackContext(callbackId, webView);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callback.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND));
            return;
        }
        try {
            JSONArray args = new JSONArray(argsJson == null ? "[]" : argsJson);
            if (!plugin.execute(action, args, callback)) {
                callback.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            Log.w(TAG, service + "." + action, e);
            callback.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        } catch (RuntimeException e) {
            Log.w(TAG, service + "." + action, e);
            callback.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
        }
    }

    /** The plugin of {@code service}, made on first use; null when config.xml does not name it. */
    synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin != null) {
            return plugin;
        }
        String className = pluginClasses().get(service);
        if (className == null) {
            Log.w(TAG, "no plugin for service " + service);
            return null;
        }
        try {
            plugin = (CordovaPlugin) Class.forName(className).newInstance();
        } catch (Exception e) {
            Log.w(TAG, "cannot make plugin " + className, e);
            return null;
        }
        plugin.cordova = cordova;
        plugin.webView = webView;
        plugins.put(service, plugin);
        return plugin;
    }

    /** service name to class name, read once from res/xml/config.xml. */
    private Map<String, String> pluginClasses() {
        if (classes != null) {
            return classes;
        }
        classes = new HashMap<String, String>();
        Activity activity = cordova.getActivity();
        int id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
        if (id == 0) {
            Log.w(TAG, "res/xml/config.xml is missing");
            return classes;
        }
        XmlResourceParser xml = activity.getResources().getXml(id);
        try {
            String feature = null;
            for (int ev = xml.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
                if (ev == XmlPullParser.START_TAG && "feature".equals(xml.getName())) {
                    feature = xml.getAttributeValue(null, "name");
                } else if (ev == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                    feature = null;
                } else if (ev == XmlPullParser.START_TAG && "param".equals(xml.getName())
                        && feature != null
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    classes.put(feature, xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot read config.xml", e);
        } finally {
            xml.close();
        }
        return classes;
    }
}
