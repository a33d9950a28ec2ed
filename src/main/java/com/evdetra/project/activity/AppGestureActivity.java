/*
 * Shows the gesture-password unlock screen and two ways out of it to the password login screen.
 * onCreate inflates the layout, resets the shared Constants.ITME_OUT value, puts a
 * NinePointLineView into set_pwd_login, and shows the intent's "msg" text in a dialog when
 * Constants.isLoginOut is set. Both exit links clear Constants.IS_HTH, rewrite the
 * "saveUserNamePwd" preferences through remenber, delete every stored PasswordVO row, open
 * LoginActivity, finish this screen and MainActivity, and blank the IM token preference. The back
 * key is handed to DoubleClickExitHelper.
 */
package com.evdetra.project.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.FinalDb;
import com.zenronix.core.annotation.view.ViewInject;
import com.zenronix.core.cache.PreferencesUtils;
import com.evdetra.project.Constants;
import com.evdetra.project.DoubleClickExitHelper;
import com.evdetra.project.TrayApplication;
import com.evdetra.project.engine.model.PasswordVO;
import com.evdetra.project.im.IMinit;
import com.evdetra.project.view.NinePointLineView;

import java.util.List;

@SuppressLint("NewApi")
public class AppGestureActivity extends BaseActivity {
	private static final String TAG = "AppGestureActivity";
	@ViewInject(id = R.id.set_pwd_login)
	LinearLayout set_pwd_login;
	@ViewInject(id = R.id.user_login_code, click = "forgetPassClick")
	TextView user_login_code;
	@ViewInject(id = R.id.forget_gesture_pass, click = "forgetGesturePassClick")
	TextView forgetGesturePass;
	@ViewInject(id = R.id.othter_login, click = "othterLoginClick")
	TextView othterLogin;

	
	private DoubleClickExitHelper mDoubleClickExit;
	private SharedPreferences sp = null;
    private String isMemory = "";
    FinalDb finalDb = null;
	
	@Override
	protected boolean isShowGestureUI() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_gesture_login_phone);// 进入手势密码验证页面
		finalDb = FinalDb.create(this);
		Constants.ITME_OUT = 0L;
		initView();
		
		// show() returns at once, so the flag is cleared right after the dialog appears and not
		// only when the button is pressed; a later onCreate with the flag still false shows no
		// dialog.
		if (Constants.isLoginOut) {
			AlertDialog.Builder diaBuilder = new AlertDialog.Builder(this)
					.setMessage(getIntent().getStringExtra("msg"))
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									Constants.isLoginOut = false;
								}
							});
			diaBuilder.show();
			Constants.isLoginOut = false;
		}
		AutoStart.isCalled = false;
		((TrayApplication) getApplication()).flag = true;
		mDoubleClickExit = new DoubleClickExitHelper();
	}
	
	/**
	 * 初始化控件
	 */
	public void initView(){
		
		// The phone width is passed as both width and height, so the gesture area is square.
		View v = new NinePointLineView(this, user_login_code, "login",
				this.getPhoneWidth(), this.getPhoneWidth(), this);
		set_pwd_login.addView(v);
		FinalDb db = FinalDb.create(this);
		db.findAll(PasswordVO.class);
		// sp is loaded here, but remenber still loads it again if it is null.
		sp = getSharedPreferences("saveUserNamePwd", Context.MODE_PRIVATE);
	}
	
	

	/**
	 * 其他登录
	 * 
	 * @param v
	 */
	public void othterLoginClick(View v) {
		Constants.IS_HTH = false;
		// commit() inside remenber writes synchronously, so the preferences are stored before
		// LoginActivity is started below.
		remenber("othterLogin");
		Intent intent = new Intent();
		intent.setClass(AppGestureActivity.this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(com.zenronix.commonlibrary.R.anim.slide_left_in,
				com.zenronix.commonlibrary.R.anim.slide_left_out);
		finish();
		MainActivity.finishActivity();
		// finish() does not end this method, so the token is still blanked after both activities
		// are asked to finish.
		PreferencesUtils.putString(AppGestureActivity.this, IMinit.TOKEN, "");
	}

	/**
	 * 忘记手势 直接密码登陆
	 * 
	 * @param v
	 */
	public void forgetGesturePassClick(View v) {
		Constants.IS_HTH = false;
		remenber("forgetGesturePass");
		Intent intent = new Intent();
		intent.setClass(AppGestureActivity.this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(com.zenronix.commonlibrary.R.anim.slide_left_in,
				com.zenronix.commonlibrary.R.anim.slide_left_out);
		finish();
		MainActivity.finishActivity();
		// Same exit sequence as othterLoginClick; only the type passed to remenber differs.
		PreferencesUtils.putString(AppGestureActivity.this, IMinit.TOKEN, "");
	}

	/**
	 * 按登录方式保存记住用户名的设置，并清除已存密码
	 */
	public void remenber(String type) {
		// For "forgetGesturePass", the login code of the first stored PasswordVO row is kept as
		// "name", "password" is blanked and "isMemory" becomes "yes"; with no rows, the
		// preferences stay untouched. For "othterLogin", only "isMemory" is set to "no". Any other
		// type changes no preference, but every call still ends in deletePwd. type must not be
		// null, or equals throws.
		if (type.equals("forgetGesturePass")) {
			if (sp == null) {
				sp = getSharedPreferences("saveUserNamePwd", Context.MODE_PRIVATE);
			}
			List<PasswordVO> list = finalDb.findAll(PasswordVO.class);
			if (!list.isEmpty()) {
				PasswordVO vo = list.get(0);
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("name", vo.getLoginCode());
				edit.putString("password", "");
				edit.putString("isMemory", "yes");
				edit.commit();
			}
		} else if (type.equals("othterLogin")) {
			if (sp == null) {
				sp = getSharedPreferences("saveUserNamePwd", Context.MODE_PRIVATE);
			}
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("isMemory", "no");
			edit.commit();
		}
		deletePwd();
	}
	
	/**
	 * 清除数据库用户密码
	 */
	private void deletePwd() {
		// Rows are deleted one at a time; an empty table makes this a no-op.
		List<PasswordVO> list = finalDb.findAll(PasswordVO.class);
		if (!list.isEmpty()) {
			for (PasswordVO vo : list) 
				finalDb.delete(vo);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The helper's return value decides whether the back press is consumed; all other keys get
		// the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return mDoubleClickExit.onKeyDown(keyCode, event);
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
