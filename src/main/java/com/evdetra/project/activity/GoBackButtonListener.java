/*
 * Click listener that calls the activity's goBack, which steps back in web history or otherwise
 * closes the activity.
 */
package com.evdetra.project.activity;

import android.view.View;

class GoBackButtonListener implements View.OnClickListener {
	final	LoadingWebActivity activity;
	GoBackButtonListener (LoadingWebActivity activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.goBack();
	}
}
