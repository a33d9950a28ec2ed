/*
 * Shows a read-only personal information screen for the logged-in user. onCreate sets the layout
 * and then initView fills the injected text views. The name, login code and phone come from the
 * ClientDataCache business store, the role name comes from a static field on MyApplication, and
 * sex, region and e-mail come from the stored login response on TrayApplication. Empty
 * login-response fields show a dash placeholder instead of blank text. Tapping the role line opens
 * a dialog that repeats the role name, and the left title text closes the screen.
 */
package com.evdetra.project.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenronix.commonlibrary.R;
import com.zenronix.core.annotation.view.ViewInject;
import com.zenronix.core.cache.ClientDataCache;
import com.evdetra.project.MyApplication;
import com.evdetra.project.TrayApplication;

/**
 * 
 * Class name: PersonalInfoActivity.java
 * 
 * Description: 个人信息界面
 *
 */
public class PersonalInfoActivity extends BaseActivity
{

    @ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.tv_left, click = "goBack")
	private TextView mTvLeft;

    @ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.title_bar_menu_share)
	private ImageButton mBtnShare;

	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.tv_personalInfo_account)
	private TextView mTvAccount;

	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.tv_personalInfo_role, click = "showRoleInfo")
	private TextView mTvRole;

	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.tv_personalInfo_name)
	private TextView mTvName;

	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.tv_personalInfo_sex)
	private TextView mTvSex;

	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.tv_personalInfo_region)
	private TextView mTvRegion;

	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.tv_personalInfo_tel)
	private TextView mTvTel;

	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.tv_personalInfo_mail)
	private TextView mTvMail;

	@ViewInject(id = R.id.title_bar_name)
	private TextView mTvTitle;
	@ViewInject(click = "goBack", id = R.id.title_bar_menu_btn)
	private ImageButton appMenu;
	/**
	 * Placeholder shown for sex, region and e-mail when the login response gives null or empty
	 * text; cached values fall back to an empty string instead.
	 */
	private String nullLine = "-- --";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// initView touches the injected views, so it runs only after the layout is in place.
		setContentView(com.chinatelecom.xinjiang.portal.R.layout.personal_info);
		initView();
	}

	private void initView()
	{
		mBtnShare.setVisibility(View.INVISIBLE);
		mTvTitle.setText("个人信息");
		appMenu.setVisibility(View.GONE);
		mTvLeft.setVisibility(View.VISIBLE);
		
		mTvName.setText(getValueFromCache("user_name"));
		mTvAccount.setText(getValueFromCache("loginCode"));
		mTvRole.setText(MyApplication.HOME_ROLE_NAME);
		// Expects login to have already stored mLoginResp with its data object; the same object is
		// read again for region and e-mail below.
		String sex = TrayApplication.mLoginResp.getData().getSex();
		mTvSex.setText(TextUtils.isEmpty(sex) ? nullLine : sex);
		String region = TrayApplication.mLoginResp.getData().getRegion_name();
		mTvRegion.setText(TextUtils.isEmpty(region) ? nullLine : region);
		mTvTel.setText(getValueFromCache("user_tel"));
		String mail = TrayApplication.mLoginResp.getData().getEmail_addr();
		mTvMail.setText(TextUtils.isEmpty(mail) ? nullLine : mail);
	}

	private String getValueFromCache(String key)
	{
		// Looks the key up twice, once to test for null and once to read it. A missing key yields
		// "" and any other value yields its toString text.
		return ClientDataCache.getBusinessData(key) == null ? "" : ClientDataCache.getBusinessData(key).toString();
	}
	
	public void showRoleInfo(View v)
    {
        // The close button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(this).setTitle("提示").setMessage(MyApplication.HOME_ROLE_NAME).setPositiveButton("关闭", null).setNegativeButton(null, null).create().show();
    }

	/**
	 * 返回
	 * @param view
	 */
	@Override
	public void goBack(View view)
	{
		finish();
	}
}
