/*
 * Screen where a signed-in user re-enters their password before opening the password-update flow.
 * On creation it reads the cached login code, password and user info, and shows the login code in
 * a read-only label. The confirm button checks the typed password against the cached one. On a
 * match it opens AppSetActivity and closes itself; otherwise it shows a toast.
 */
package com.evdetra.project.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronix.commonlibrary.R;
import com.zenronix.core.FinalDb;
import com.zenronix.core.FinalLogger;
import com.zenronix.core.annotation.view.ViewInject;
import com.zenronix.core.cache.ClientDataCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ResourceAsColor", "NewApi", "SimpleDateFormat" })
public class UserAuthenticationActivity extends BaseActivity {

	// Set to the newest instance in onCreate; nothing in this class clears it.
	public static UserAuthenticationActivity instance = null;

	@ViewInject(id = R.id.title_bar_menu_btn, click = "goBack")
	ImageButton appMenu;

	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.user_Auth_cbtn, click = "userAcuthBtnClick")
	Button userAcuthC;

	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.user_login_code)
	TextView userLoginCode;

	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.user_login_password)
	EditText userLoginPassword;
	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.title_bar_menu_share)
	ImageButton titleBarMenuBtn1;

	@ViewInject(click = "restPwdClick", id = com.chinatelecom.xinjiang.portal.R.id.reset_pwd)
	Button reset_pwd;

	@ViewInject(click = "goBack", id = com.chinatelecom.xinjiang.portal.R.id.tv_left)
	private TextView mTvLeft;

	@ViewInject(id = R.id.title_bar_name)
	TextView titleBarNames;

	private static final String TAG = "AppSetActivity";
	private FinalDb finalDb = null;
	private static final String LOADING_MSG = "验证中,请稍后...";


	// Cached password that login compares against, so initUserInfo must run before any login call.
	private String user_login_pwd;
	private String user_login_code;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		finalDb = FinalDb.create(this);

		this.setContentView(com.chinatelecom.xinjiang.portal.R.layout.user_authentication);
		instance = this;

		// initView reads views from this layout, so it must come after setContentView.
		initView();
	}

	private void initView() {

		titleBarMenuBtn1.setVisibility(View.GONE);
		titleBarNames.setText("账号验证");
		appMenu.setVisibility(View.GONE);
		mTvLeft.setVisibility(View.VISIBLE);
		initUserInfo();
	}

	@Override
	public void goBack(View v) {
		this.finish();
	}

	public void userAcuthBtnClick(View v) {

		String pwd = userLoginPassword.getText().toString();
		// The login code is taken from the label that initUserInfo filled, not from user typing.
		String loginCode = userLoginCode.getText().toString();
		// An empty box only gets a prompt toast; login repeats the emptiness check for callers
		// that skip this method.
		if(pwd.isEmpty()){
			Toast.makeText(UserAuthenticationActivity.this, "请输入您的登录密码", Toast.LENGTH_SHORT).show();
		}else{
			this.login(loginCode,pwd);
		}
	}

	// Parses a yyyy-MM-dd string; on malformed input it prints the exception and returns null, so
	// callers must handle null.
	public Date parseDate(String str) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;

	}

	// Formats a date as a zero-padded yyyy-MM-dd string, the same pattern parseDate reads.
	public String formatString(Date value) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		String str = sdf.format(value);

		return str;

	}

	// Requires the cache to hold loginCode, loginPwd and a UserInfo JSONObject; if login_code is
	// absent, the error is logged and the label keeps its layout text.
	private void initUserInfo() {
		user_login_code = ClientDataCache.getBusinessData("loginCode").toString();
		user_login_pwd = ClientDataCache.getBusinessData("loginPwd").toString();
		JSONObject user = (JSONObject) ClientDataCache.getBusinessData("UserInfo");
		try {
			userLoginCode.setText(user.getString("login_code"));
		} catch (JSONException e) {
			FinalLogger.d(TAG, e.getMessage());
			e.printStackTrace();
		}

	}

	public void login(final String userName, final String passWord) {
		// Only the typed input is trimmed, and the match is case-sensitive: with cached abc, " abc
		// " passes, while ABC or a blank box shows the failure toast.
		if (TextUtils.isEmpty(passWord) || !user_login_pwd.equals(passWord.trim())) {

			Toast.makeText(UserAuthenticationActivity.this, "验证失败，用户名密码错误！", Toast.LENGTH_LONG).show();
		} else {
			checkSuccess();
		}
	}

	private void checkSuccess() {

		// The openType and password_type extras open AppSetActivity in update-password mode;
		// finishing afterwards keeps Back from returning to this check.
		Intent intent = new Intent(UserAuthenticationActivity.this, AppSetActivity.class);
		intent.putExtra("openType", "password");
		intent.putExtra("password_type", "update");

		this.startActivity(intent);

		this.finish();
	}
}
