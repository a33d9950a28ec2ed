/*
 * Shows the gesture-password entry screen, whose one action opens UserAuthenticationActivity to
 * reset the password. onCreate creates a FinalDb, sets the layout, stores itself in the static
 * instance field and hides the unused title-bar buttons. The back key and the left title text both
 * finish the screen. The class also has yyyy-MM-dd helpers for turning strings into dates and
 * back.
 */
package com.evdetra.project.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenronix.commonlibrary.R;
import com.zenronix.core.FinalDb;
import com.zenronix.core.annotation.view.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "ResourceAsColor", "NewApi", "SimpleDateFormat" })
public class UpatePassEntranceActivity extends BaseActivity {

	private static final String TAG = "AppSetActivity";

	@ViewInject(click = "goBack", id = R.id.title_bar_menu_btn)
	ImageButton appMenu;

	@ViewInject(click = "goBack", id = com.chinatelecom.xinjiang.portal.R.id.tv_left)
	private TextView mTvLeft;

	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.title_bar_menu_share)
	ImageButton titleBarMenuBtn1;

	@ViewInject(id = R.id.title_bar_name)
	TextView titleBarNames;

	@ViewInject(click = "restPwdClick", id = com.chinatelecom.xinjiang.portal.R.id.reset_pwd)
	Button reset_pwd;

	// Set to the most recently created instance in onCreate, so other code can reach this screen.
	public static UpatePassEntranceActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finalDb = FinalDb.create(this);
		setContentView(com.chinatelecom.xinjiang.portal.R.layout.update_pass_entrance_layout);
		instance = this;
		initView();
	}

	private void initView() {
		titleBarMenuBtn1.setVisibility(View.GONE);
		titleBarNames.setText("手势密码");
		appMenu.setVisibility(View.GONE);
		mTvLeft.setVisibility(View.VISIBLE);
	}

	private FinalDb finalDb = null;

	/**
	 * 返回
	 * 
	 * @param view
	 */
	@Override
	public void goBack(View view) {
		finish();
	}

	/*
	 * 重置密码
	 */
	public void restPwdClick(final View view) {
		Intent intent = new Intent(this, UserAuthenticationActivity.class);
		startActivity(intent);
	}

	
	// Parses a yyyy-MM-dd string. On a ParseException it prints the stack trace and returns null,
	// so a value such as "abc" gives null and callers must handle that.
	public Date parseDate(String value) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date validaDate = null;
		try {
			
			validaDate = sdf.parse(value);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return validaDate;

	}
	// Formats with the same yyyy-MM-dd pattern as parseDate, so a date parsed there formats back
	// to the same text.
	public String formatString(Date value) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(value);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event, with a repeat count of zero, finishes the screen and is
		// consumed. Held-key repeats and all other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
