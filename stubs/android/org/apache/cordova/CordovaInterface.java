// Stand-in for Apache Cordova Android 2.x (org.apache.cordova.CordovaInterface), written from the
// app's plugins; implemented by this tree's DroidGap.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

/**
 * What a plugin may ask of the activity that hosts it.
 */
public interface CordovaInterface {

    /** The activity hosting the web page and its plugins. */
    Activity getActivity();

    /**
     * Starts an activity for a result; the result is handed to {@code plugin.onActivityResult}.
     */
    void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode);
}
