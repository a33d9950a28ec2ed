/*
 * Cordova plugin with a single action, "intent", that opens WXVoiceActivity for result and then
 * reports its outcome to JavaScript. The outcome is read from the static Constants.SUCCESS_TEXT
 * and ERROR_TEXT fields.
 */
package com.evdetra.project;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.zenronix.wxvoice.common.Constants;
import com.evdetra.project.activity.WXVoiceActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Plugin_intent extends CordovaPlugin {

	CallbackContext callbackContext;

	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext)
			throws JSONException {
		this.callbackContext = callbackContext;
		if (action.equals("intent")) {
			startVoiceActivity();
			return true;
		}
		return false;

	}
	private void startVoiceActivity() {
		Intent intent = new Intent(cordova.getActivity(),WXVoiceActivity.class);
		cordova.startActivityForResult(this, intent, 200);
	}

	/**
	 * requestCode and resultCode are not checked; only the two static texts decide what is sent.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each text is cleared right after it is sent, so the same result is not reported again on
		// a later return from the activity.
		if (!Constants.SUCCESS_TEXT.isEmpty()) {
			callbackContext.success(Constants.SUCCESS_TEXT);
			Constants.SUCCESS_TEXT = "";
		}

		if (!Constants.ERROR_TEXT.isEmpty()) {
			callbackContext.error(Constants.ERROR_TEXT);
			Constants.ERROR_TEXT = "";
		}

	}

}
