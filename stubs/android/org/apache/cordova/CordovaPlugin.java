// Stand-in for Apache Cordova Android 2.x (org.apache.cordova.CordovaPlugin), written from the
// app's plugins CordovaPluginCustom and Plugin_intent.
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base class of a plugin named in res/xml/config.xml. The bridge makes one instance per activity,
 * fills {@link #cordova} and {@link #webView}, then calls {@link #execute} for each call the page
 * makes through {@code cordova.exec(...)}.
 */
public class CordovaPlugin {

    /** The hosting activity, set by the bridge before the first execute. */
    public CordovaInterface cordova;
    /** The web view whose page called the plugin. */
    public CordovaWebView webView;

    /**
     * Runs one action. Returns false when the action is not known; the page then gets an
     * "invalid action" error.
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        return false;
    }

    /**
     * Result of an activity started through {@link CordovaInterface#startActivityForResult}.
     * Nothing to do here; plugins that start activities override it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
