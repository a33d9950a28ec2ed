/*
 * Resets a forgotten password in three server steps. First, getValidCode sends an SMS code to the
 * entered account. Then submit checks the form locally and asks the server to validate the code.
 * Only if validation succeeds does resetPwd send the new password. On success it clears saved
 * passwords, closes every activity and opens login. A shared countdown on the get-code button and
 * the enabled state of the submit button are reset on every failure path, so the user can retry.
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

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.FinalDb;
import com.zenronix.core.HttpService;
import com.zenronix.core.annotation.view.ViewInject;
import com.zenronix.core.common.StringUtils;
import com.evdetra.project.AppManager;
import com.evdetra.project.Constants;
import com.evdetra.project.engine.model.ParamsMap;
import com.evdetra.project.engine.model.PasswordVO;
import com.evdetra.project.resp.BaseResp;
import com.evdetra.project.util.D;
import com.evdetra.project.util.TimeCount;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FindPwdActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(id=com.zenronix.commonlibrary.R.id.title_bar_menu_btn) 
	private ImageButton mIbLeft;
	@ViewInject(id=R.id.title_bar_menu_share)
	private ImageButton mIbRight;
	@ViewInject(id=R.id.tv_left)
	private TextView mTvLeft;
	@ViewInject(id=com.zenronix.commonlibrary.R.id.title_bar_name)
	private TextView mTvTitle;
	
	@ViewInject(id=R.id.et_user_job_num)
	private EditText userCode;
	@ViewInject(id=R.id.et_user_valid_code)
	private EditText mEtValidCode;
	@ViewInject(id=R.id.et_new_password)
	private EditText mEtNewPassword;
	@ViewInject(id=R.id.et_renew_password)
	private EditText mEtReNewPassword;
	@ViewInject(id = R.id.btn_get_valid_code)
	private Button mGetValidCode;
	@ViewInject(id = R.id.btn_submit,click="mUpdateBtnClick")
	private Button mBtnSubmit;
	
	private TimeCount mTimeCount;
	private FinalDb finalDb = null;//数据库操作工具
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		
		init();
	}
	
	private void init(){
		mTvTitle.setText("忘记密码");
		mIbRight.setVisibility(View.INVISIBLE);
		mIbLeft.setVisibility(View.GONE);
		mTvLeft.setVisibility(View.VISIBLE);
		mIbLeft.setOnClickListener(this); 
		mTvLeft.setOnClickListener(this);
		mGetValidCode.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
			
		finalDb = FinalDb.create(this);
		// 60000 ms in total with 1000 ms ticks drives the countdown on the get-code button.
		mTimeCount = new TimeCount(60000L, 1000L, mGetValidCode, this);
	}
	
	public void getValidCode(){
		//用户账号验证
		String loginCode = userCode.getText().toString().trim();
		if(TextUtils.isEmpty(loginCode)){
			BaseResp.makeText(this, getString(R.string.user_job_num_hint)+"不能为空!");
			return;
		}

		HttpService service = new HttpService(this);
		ParamsMap params = new ParamsMap(getTabletDevice(), getOsVersion(),getDeviceId_2());
		Map<String, Object> map = params.getParams();
		map.put("acc_nbr", loginCode);
		map.put("service_code", "PORTAL_SMS_SEND");
		// The countdown is started before the request goes out, so it is already running while the
		// request is in flight; a rejection or failure cancels and resets it.
		mTimeCount.start();
		service.getHttpRequest(new HttpService.RequestCallBack() {
			@Override
			public void onSuccess(Object t) {
				// Replies can arrive after the user has left the screen; the isFinishing check
				// skips toasts and countdown changes in that case.
				if (!isFinishing()) {
					D.d(t);

					BaseResp resp = BaseResp.fromJson(t, BaseResp.class);
					if (BaseResp.isSuccess(resp)) {
						BaseResp.makeText(FindPwdActivity.this, "短信验证码已发送");
					} else {
						BaseResp.makeText(FindPwdActivity.this, resp, "获取短信验证码失败");
						mTimeCount.cancel();
						mTimeCount.reset();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				if (!isFinishing()) {
					String s = !TextUtils.isEmpty(strMsg) ? strMsg : "获取短信验证码失败";
					BaseResp.makeText(FindPwdActivity.this, s);
					mTimeCount.cancel();
					mTimeCount.reset();
				}

			}

		}, map, Constants.SMS_SEND);
	}
	
	public void submit(){
		//用户账号验证
		String loginCode = userCode.getText().toString().trim();
		if(TextUtils.isEmpty(loginCode)){
			BaseResp.makeText(this, getString(R.string.user_job_num_hint)+"不能为空!");
			userCode.requestFocus();
			return;
		}		
		String validCode = mEtValidCode.getText().toString().trim();
		if(TextUtils.isEmpty(validCode)){
			BaseResp.makeText(this,"验证码不能为空!");
			mEtValidCode.requestFocus();
			return;
		}
		
		String newPwd = mEtNewPassword.getText().toString().trim();
		if (TextUtils.isEmpty(newPwd)) {
			BaseResp.makeText(this, "请输入新密码!");
			mEtNewPassword.requestFocus();
			return;
		}
		// Checked on the trimmed value: the length must be 8 to 19 inclusive, with at least one
		// digit and one letter. abc12345 passes, abcdefgh fails for lacking a digit, and a
		// 20-character password fails on length.
		if(newPwd.length() < 8 || newPwd.length() > 19 || !StringUtils.hasDigit(newPwd) || !StringUtils.hasLetter(newPwd)){//密码规则
			Toast.makeText(this, "密码必须包含数字和字母,长度必须大于等于8,小于20", Toast.LENGTH_SHORT).show();
			return;
		}
		String reNewPwd = mEtReNewPassword.getText().toString().trim();
		if (TextUtils.isEmpty(reNewPwd)) {
			BaseResp.makeText(this, "确认新密码不能为空!");
			mEtReNewPassword.requestFocus();
			return;
		}
		
		// Both fields are trimmed before comparing, so spaces at the ends of either one do not
		// cause a mismatch.
		if(!reNewPwd.equals(newPwd)){
			Toast.makeText(this, "两次密码输入不一致!", Toast.LENGTH_SHORT).show();
			return;
		}
		//校验验证码
		ParamsMap params = new ParamsMap(getTabletDevice(), getOsVersion(),getDeviceId_2());
		Map<String, Object> map = params.getParams();
		map.put("service_code", "PORTAL_SMS_VALIDATE");
		map.put("acc_nbr", loginCode);
		map.put("random_code", validCode);
		
		final String loadingMsg = "正在验证验证码...";
		HttpService service = new HttpService(this,loadingMsg);
		// Submit stays disabled while validation and reset run. Each failure branch enables it
		// again, while a successful reset leaves the screen instead.
		btnEnable(false);
		service.getHttpRequest(new HttpService.RequestCallBack() {
			
			@Override
			public void onSuccess(Object t) {
				if (!isFinishing()) {
					D.d(t);

					BaseResp resp = BaseResp.fromJson(t, BaseResp.class);
					if (BaseResp.isSuccess(resp)) {
						//重置密码
						resetPwd(loginCode,validCode,newPwd);
					} else {
						BaseResp.makeText(FindPwdActivity.this, resp, "短信验证码校验失败");
						btnEnable(true);
						mTimeCount.cancel();
						mTimeCount.reset();
					}
				}
				
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				if (!isFinishing()) {
					String s = !TextUtils.isEmpty(strMsg) ? strMsg : "短信验证码校验失败";
					BaseResp.makeText(FindPwdActivity.this, s);
					btnEnable(true);
					mTimeCount.cancel();
					mTimeCount.reset();
				}
			}
		}, map, Constants.VALID_SMSCODE);
	}
	
	private void btnEnable(boolean statu) {
        mBtnSubmit.setEnabled(statu);
    }
	
	private void resetPwd(String jobNum,String validCode,String newPwd){
		HttpService service = new HttpService(this);
		ParamsMap params = new ParamsMap(getTabletDevice(), getOsVersion(),getDeviceId_2());
		Map<String, Object> map = params.getParams();
		map.put("acc_nbr", jobNum);
		map.put("service_code", "PASSWORD_RESET");
		map.put("random_code", validCode);
		map.put("new_password", newPwd);
		service.getHttpRequest(new HttpService.RequestCallBack() {
			
			@Override
			public void onSuccess(Object t) {
				if (!isFinishing()) {

					D.d(t);
					// The reset reply is parsed as raw JSON rather than through BaseResp. Both
					// code and msg must be present: a reply without msg throws before code is
					// compared, and falls to the failure toast with the default text. Only code
					// 0000 counts as success.
					String code;
					String strMsg = null;
					try {
						JSONObject jsonObject = new JSONObject(t.toString());
						code = jsonObject.getString("code");
						strMsg = jsonObject.getString("msg");
						if(code.equals("0000")){							
							deletePwd(); //删除密码记录,用于被记住密码和自动登录
							Toast.makeText(FindPwdActivity.this, "密码重置成功,请登录!", Toast.LENGTH_SHORT).show();
							// All open activities are closed before login opens, so back
							// navigation cannot return to this screen or to any earlier one.
							AppManager.getAppManager().finishAllActivity();
							Intent intent = new Intent(FindPwdActivity.this,LoginActivity.class);
							startActivity(intent);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}						
					String s = !TextUtils.isEmpty(strMsg) ? strMsg : "重置密码失败";
					BaseResp.makeText(FindPwdActivity.this, s);
					btnEnable(true);
					mTimeCount.cancel();
					mTimeCount.reset();
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				String s = !TextUtils.isEmpty(strMsg) ? strMsg : "重置密码失败";
				BaseResp.makeText(FindPwdActivity.this, s);
				btnEnable(true);
				mTimeCount.cancel();
				mTimeCount.reset();
			}
		}, map, Constants.PWD_RESET);
	}
	
	/**
	 * 清除记录的密码
	 */
	private void deletePwd() {
		// Rows are deleted one at a time; when the table is empty there is nothing to remove.
		List<PasswordVO> list = finalDb.findAll(PasswordVO.class);
		if (!list.isEmpty()) {
			for (PasswordVO passInfo : list) {
				finalDb.delete(passInfo);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Both the image back button and the text back control finish the activity; clicks on ids
		// not listed here are ignored.
		switch(v.getId()){
		case R.id.btn_get_valid_code:
			getValidCode();
			break;
		case R.id.btn_submit:
			submit();
			break;
		case com.zenronix.commonlibrary.R.id.title_bar_menu_btn:
		case R.id.tv_left:
			finish();
			break;	
		}
		
	}
}
