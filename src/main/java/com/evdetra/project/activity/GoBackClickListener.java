/*
 * Click listener that delegates to goBack: the web view goes back if it has history, otherwise the
 * activity finishes.
 */
package com.evdetra.project.activity;

import android.view.View;

class GoBackClickListener implements View.OnClickListener {
	final	LoadingWebActivity activity;
	GoBackClickListener (LoadingWebActivity activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.goBack();
	}
}
