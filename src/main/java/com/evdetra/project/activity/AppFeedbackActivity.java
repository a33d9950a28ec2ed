/*
 * A feedback form. The user sets a category through AppFeedTypeActivity or a local dialog, then
 * types text while a counter shows its length. Voice input can append recognised text, and an
 * attached image id is read from shared constants. onActivityResult takes both the category choice
 * and the voice text. The voice text arrives through static fields in the voice module's
 * Constants, which are cleared after use. fendBackBtnClick checks that a category is set and the
 * text is non-empty before it sends the RET_ADD request.
 */
package com.evdetra.project.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronix.commonlibrary.R;
import com.zenronix.core.FinalLogger;
import com.zenronix.core.HttpService;
import com.zenronix.core.annotation.view.ViewInject;
import com.zenronix.wxvoice.common.Constants;
import com.evdetra.project.engine.model.ParamsMap;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AppFeedbackActivity extends BaseActivity {

	private static final String TAG = "AppRegActivity";

	@ViewInject(id = R.id.title_bar_menu_btn, click = "goBack")
	ImageButton appMenu;

	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.title_bar_menu_share)
	ImageButton titleBarMenuBtn1;

	@ViewInject(id = R.id.title_bar_name)
	TextView titleBarName;

	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.tv_left, click = "goBack")
	private TextView mTvLeft;

	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.ll_feed, click = "feedTypeRlclick")
	View feedTypeLl;

	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.type_text_btn)
	TextView typeTextBtn;

	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.image_btn_xuanz, click = "imageBtnXuanzClick")
	View imageBtnXuanz;

	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.yuyin_btn, click = "yuyinBtnClick")
	ImageView yuyin;

	// 已输入字数
	private int textCount = 0;


	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.text_count)
	TextView text_count;

	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.feed_back_edit_value)
	EditText feedBackEditValue;

	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.fend_back_btn, click = "fendBackBtnClick")
	Button fendBackBtn;

	// 问题类别名称及编号
	String[] typeListValue = new String[6];

	String[] typeListID = new String[6];

	// 语音录入的文字 wxVoiceMsg
	private String wxVoiceMsg = "";

	/**
	 * Stays null until a category is chosen; fendBackBtnClick refuses to submit while it is null
	 * or empty.
	 */
	private String typeId;

	private String typeContent;

	public static final int REQUEST_CODE_FEED_TYPE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.chinatelecom.xinjiang.portal.R.layout.app_feed_back);

		// 初始化
		initView();
	}

	private void initView() {

		titleBarName.setText("问题反馈");
		titleBarMenuBtn1.setVisibility(View.GONE);
		appMenu.setVisibility(View.GONE);
		mTvLeft.setVisibility(View.VISIBLE);


		// 增加文本监听的事件
		feedBackEditValue.addTextChangedListener(textChangedListener);

		// 设置 类别信息
		setTypeValue();

	}

	private void setTypeValue() {
		typeListValue[0] = "页面展示问题";
		typeListID[0] = "001";
		typeListValue[1] = "数据问题";
		typeListID[1] = "002";
		typeListValue[2] = "易用性及性能问题";
		typeListID[2] = "003";
		typeListValue[3] = "新需求";
		typeListID[3] = "004";
		typeListValue[4] = "改进意见";
		typeListID[4] = "005";
		typeListValue[5] = "其他";
		typeListID[5] = "006";
	}

	/**
	 * 后退
	 * 
	 * @param v
	 */
	public void goBack(View v) {
		finish();
	}

	/**
	 * 语音录入
	 */
	public void yuyinBtnClick(View v) {
		Intent intent = new Intent(this, WXVoiceActivity.class);
		// Request code 200 falls into the else branch of onActivityResult, which reads the
		// recognised text from shared constants rather than from the result intent.
		startActivityForResult(intent, 200);
	}

	/**
	 * 文本改变事件
	 */
	private TextWatcher textChangedListener = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// This is the editor's total length, not the size of this edit: pasting "abc" into
			// "hi" shows 5.
			textCount = feedBackEditValue.length();
			text_count.setText(String.valueOf(textCount));
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {

		}
	};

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

	public void imageBtnXuanzClick(View v) {
		// The picker is not started for a result. Its image id is expected in the shared imageID,
		// which submission sends as file_id.
		Intent intent = new Intent(this, PublishedActivity.class);
		startActivity(intent);
	}

	public void feedTypeRlclick(View v) {
		Intent intent = new Intent(this, AppFeedTypeActivity.class);
		// The current code is passed along, so the type screen starts from the existing choice.
		intent.putExtra("type_id", typeId);
		startActivityForResult(intent, REQUEST_CODE_FEED_TYPE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A normal pick from the type screen sets the code and shows the trimmed name.
		if(requestCode==REQUEST_CODE_FEED_TYPE && resultCode==RESULT_OK){
			typeId = data.getStringExtra("type_id");
			typeContent = data.getStringExtra("type_content");
			typeTextBtn.setText(typeContent.trim());
			super.onActivityResult(requestCode, resultCode, data);
		}else{
			// Every other result, including voice input and cancellations, consumes the static
			// texts and clears them so they are used once. For example, "hello" plus SUCCESS_TEXT
			// " world " becomes "helloworld", with the cursor moved to the end.
			String successText = Constants.SUCCESS_TEXT;
			String errorText = Constants.ERROR_TEXT;
			if (!successText.isEmpty()) {
				wxVoiceMsg = successText.trim();
				String editv = feedBackEditValue.getText() + wxVoiceMsg;
				feedBackEditValue.setText(editv);
				feedBackEditValue
						.setSelection(feedBackEditValue.length());
				Constants.SUCCESS_TEXT = "";
			}
			if (!errorText.isEmpty()) {
				// 提示
				Toast.makeText(AppFeedbackActivity.this, errorText,
						Toast.LENGTH_SHORT).show();
				Constants.ERROR_TEXT="";
			}
			if (data != null) {
				// Result code 101 from the type screen is also accepted as a pick, but only when
				// an intent came back.
				if (requestCode == REQUEST_CODE_FEED_TYPE && resultCode == 101) {
					typeId = data.getStringExtra("type_id");
					typeContent = data.getStringExtra("type_content");
					typeTextBtn.setText(typeContent.trim());
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Opens the local dialog built from the fixed arrays instead of the server list.
	 */
	public void typeTextBtnClick(View v) {
		chooseDistrictClick();
	}

	public void fendBackBtnClick(View v) {

		String retDesc = feedBackEditValue.getText().toString();
        // The category is checked first. The text is checked only once a category is set, and it
        // is trimmed when sent.
        if("".equals(typeId)||typeId==null){
        	Toast.makeText(AppFeedbackActivity.this,
					"请选择问题类型", Toast.LENGTH_SHORT).show();
        }else{
        	
        	if (retDesc.isEmpty()) {
    			
    			Toast.makeText(AppFeedbackActivity.this,
    					"请填写您的反馈信息", Toast.LENGTH_SHORT).show();
    		} else {
    			ParamsMap paramsMap = new ParamsMap(getTabletDevice(),
    					getOsVersion(), getDeviceId_2());
    			Map<String, Object> map = paramsMap.getParams();
    			map.put("ret_title", "");
    			map.put("ret_type", typeId);
    			map.put("ret_desc", retDesc.trim());
    			// imageID is cleared only after a successful submit, so a failed or rejected
    			// submit keeps the attachment for the next try.
    			map.put("file_id", com.evdetra.project.Constants.imageID);
    			map.put("service_code", "RET_ADD");

    			HttpService service = new HttpService(this, "正在提交,请稍后...");
    			service.getHttpRequest(
    					new HttpService.RequestCallBack() {

    						@Override
    						public void onSuccess(Object t) {
    							try {
    								JSONObject jsonObj = new JSONObject(t
    										.toString());
    								String code = jsonObj.getString("code");
    								String msg = jsonObj.getString("msg");
    								// On success the server's message is shown, the attachment is
    								// reset and the form closes. "AT01" goes to login instead.
    								if (code.equals("0000")) {
    									Toast.makeText(AppFeedbackActivity.this,
    											msg, Toast.LENGTH_SHORT).show();
    									com.evdetra.project.Constants.imageID = "";
    									finish();
    								} else if (code.equals("AT01")) {
    									Intent intent = new Intent(
    											AppFeedbackActivity.this,
    											LoginActivity.class);
    									startActivity(intent);
    									finish();
    								} else {
    									Toast.makeText(AppFeedbackActivity.this,
    											msg, Toast.LENGTH_SHORT).show();
    								}
    							} catch (JSONException e) {
    								// Parse errors are logged under TAG, and the form stays open
    								// with its content.
    								FinalLogger.d(TAG, e.getMessage());
    								e.printStackTrace();
    							}
    						}

    						// Network failures are ignored and the form stays as it was.
    						@Override
    						public void onFailure(Throwable t, String strMsg) {

    						}

    					}, map, com.evdetra.project.Constants.RET_ADD);
    		}
        } 

	}

	public void chooseDistrictClick() {

		// getParent() is used as the dialog's context, so this dialog expects the activity to be
		// hosted inside a parent activity.
		new AlertDialog.Builder(getParent())
				.setTitle("选择分类")
				.setItems(typeListValue,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// which indexes both arrays: tapping item 2 shows "易用性及性能问题" and
								// sets the code to "003".
								typeTextBtn.setText(typeListValue[which]);
								typeId = typeListID[which];
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

}
