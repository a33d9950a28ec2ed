/*
 * Shows the user's QR code screen, using a text back control in place of the menu button. A share
 * action hands a plain-text message to whichever app the user picks.
 */
package com.evdetra.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronix.commonlibrary.R;
import com.zenronix.core.FinalBitmap;
import com.zenronix.core.annotation.view.ViewInject;

/**
 * 描述：我的二维码-分享
 */
public class EwmFxActivity extends BaseActivity {

	private static final String TAG = "EwmFxActivity";
	private FinalBitmap finalBitmap = null;// 图片工具
	
	@ViewInject(click = "goBack", id = R.id.title_bar_menu_btn)
	ImageButton appMenu;

	@ViewInject(id = R.id.title_bar_name)
	TextView titleBarNames;
	
	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.ewm_image)
	ImageView ewmImageView;
	
	@ViewInject(click="goBack",id=com.chinatelecom.xinjiang.portal.R.id.tv_left)
	private TextView mTvLeft;
	
	@ViewInject(click = "fenxiangBtn", id = com.chinatelecom.xinjiang.portal.R.id.title_bar_menu_share)
	ImageButton mIBtnShare;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		setContentView(com.chinatelecom.xinjiang.portal.R.layout.ewm_fx);
		
		finalBitmap = FinalBitmap.create(this);
		
		initView();
		
		
	}

	private void initView() {
		titleBarNames.setText("我的二维码");		
		// The menu button is also wired to goBack but is hidden, which leaves the text control as
		// the only visible back action.
		appMenu.setVisibility(View.GONE);
		mTvLeft.setVisibility(View.VISIBLE);		
	}
	@Override
	public void goBack(View v) {
		finish();
	};
	/**
	 * The message is the app name from resources followed by a fixed description and a download
	 * address. createChooser shows the picker every time and titles it with this activity's title.
	 */
	public void fenxiangBtn(View v) {
		 
			Intent it = new Intent(Intent.ACTION_SEND);
			it.putExtra(Intent.EXTRA_TEXT, getResources().getText(com.ab.R.string.app_name)
					+ "是示例科技公司融合查、缴、办、看、管等各类系统应用，为一线承包人提供的一站式支撑平台。"
					+ " 软件下载地址:http://portal-download.example/app");
			it.setType("text/plain");
			startActivity(Intent.createChooser(it, getTitle())); 
		 
	}
}
