/*
 * Builds a tabbed message screen whose tabs come from the server. getMsgSortType sends a query
 * with device parameters and the cached ticket. On reply code 0000 it also fetches the message
 * list through ClientService and posts both to mHandler. The handler rebuilds the tabs, one
 * MessageSortListActivity per array entry, each given that entry's sort items and the whole
 * message list. A broadcast with action UPDATE_VIEW repeats the query. Code AT01 opens
 * LoginActivity and finishes this screen, and any other code shows the server's msg in a toast.
 */
package com.evdetra.project.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.FinalLogger;
import com.zenronix.core.HttpService;
import com.zenronix.core.cache.ClientDataCache;
import com.zenronix.customview.MessageVO;
import com.evdetra.project.Constants;
import com.evdetra.project.engine.model.ParamsMap;
import com.evdetra.project.engine.model.ParamsVO;
import com.evdetra.project.engine.service.ClientService;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MessageSortActivity extends TabActivity {
	/**
	 * UPDATE_VIEW is the broadcast action that triggers a reload. MSG_SORT_CHA and MSG_SYS_CHA are
	 * the extra keys for a tab's sort_items JSON text and the serialized message list.
	 */
	public static final String UPDATE_VIEW = "update_view";
	public static final String LOADING_MSG = "加载中,请稍后...";
	public static final String MSG_SORT_CHA = "msg_sort_cha";
	public static final String MSG_SYS_CHA = "msg_sys_cha";

	private static final String TAG = "MessageSortActivity";
	public TabHost myTabhost;
	private BroadcastReceiver mReceiver;
	private TextView text;
	private ImageButton menuImg;
	private ImageButton titleBarMenuBtn;
	private TextView mTvLeft;

	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_sort);
		myTabhost = (TabHost) findViewById(android.R.id.tabhost);
		text = (TextView) findViewById(com.zenronix.commonlibrary.R.id.title_bar_name);
		menuImg = (ImageButton) findViewById(R.id.title_bar_menu_share);
		titleBarMenuBtn = (ImageButton)findViewById(com.zenronix.commonlibrary.R.id.title_bar_menu_btn);
		mTvLeft = (TextView) findViewById(R.id.tv_left);
		 
		// initView registers the receiver before the first query is sent.
		initView();
		getMsgSortType(true);
		
	}
	
	public void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MessageSortActivity.UPDATE_VIEW);// 监听更新View的消息
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					getMsgSortType(false);
				}
			}

		};
		// The receiver is registered on the application context; onDestroy unregisters it.
		this.getApplicationContext().registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the same application context that initReceiver registered on.
		this.getApplicationContext().unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Inflates the tab indicator layout and sets its label to the given text.
	 */
	public View getView(String text) {
		// 加载自定义的布局文件 这里只加载了一个TextView
		View niTab = LayoutInflater.from(MessageSortActivity.this).inflate(R.layout.msgtabmini, null);
		TextView label = (TextView) niTab.findViewById(R.id.tab_label);
		label.setText(text);
		return niTab;
	}

	private void initView() {
		text.setText("消息中心");
		titleBarMenuBtn.setVisibility(View.GONE);
		menuImg.setVisibility(View.GONE);
		initReceiver();
	}

	/**
	 * Acts only on what 1001, which getMsgSortType sends; other values are ignored. Because
	 * dispatchMessage is overridden, a Runnable posted to this handler is not run.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {

			switch (msg.what) {
			// 加载消息分类
			case 1001:
				JSONArray array = (JSONArray) msg.obj;
				// 追加消息类型
				initTabHost(array, msg.getData());
				break;
			}
		}
	};
	
	/**
	 * A null or empty array leaves the existing tabs untouched. Each entry must have msg_code,
	 * msg_name and sort_items; an entry missing one is logged and skipped, and index counts only
	 * the tabs actually added.
	 */
	public void initTabHost(JSONArray array, Bundle bundle) {
		int index = 0;
		if (array != null && array.length() > 0) {

			// Old tabs are removed before rebuilding, so that a refresh from the broadcast does
			// not pile up duplicate tabs.
			myTabhost.clearAllTabs();
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject j_obj = array.getJSONObject(i);
					Intent intent = new Intent(this,MessageSortListActivity.class);
					intent.putExtra(MessageSortActivity.MSG_SORT_CHA, j_obj.getJSONArray("sort_items").toString());
					intent.putExtras(bundle);
					myTabhost.addTab(myTabhost
							.newTabSpec(j_obj.getString("msg_code"))
							.setIndicator(getView(j_obj.getString("msg_name")))
							.setContent(intent));
					
					index++;
				} catch (JSONException e) {
					e.printStackTrace();
					FinalLogger.d(TAG, e.getMessage());
				}
			}

			// TabHost.setCurrentTab does nothing when the index is already current. With two or
			// more tabs, switching to tab 1 and back makes tab 0 the selection through a real
			// change.
			if (index > 1) {
				myTabhost.setCurrentTab(1);
				myTabhost.setCurrentTab(0);
			} else {
				myTabhost.setCurrentTab(0);
				myTabhost.setCurrentTab(0);
			}
		}
	}
	
	public String getTabletDevice() {
		// The check is the screen size class, so large and xlarge both return Pad and everything
		// smaller returns Phone.
		Boolean bln = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

		if (bln) {
			return "Pad";
		}
		return "Phone";
	}

	public String getDeviceId_2() {
		final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		// The concatenation turns a null from the platform into the text null rather than
		// throwing. The UUID takes the ANDROID_ID hash as its high 64 bits and builds the low 64
		// bits from the device-id hash shifted left 32 bits and ORed with the SIM serial hash.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(
				getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice
				.hashCode() << 32) | tmSerial.hashCode());

		String deviceId = deviceUuid.toString();
		return deviceId;
	}
	
	public String getOsVersion() {
		// 操作系统版本
		String currentapiVersion = String.valueOf(Build.VERSION.RELEASE);
		return currentapiVersion;
	}
	
	/**
	 * Set by the first onSuccess and never reset, so the generic failure toast appears only while
	 * no reply has yet been received.
	 */
	private boolean isNotNull = false;
	public void getMsgSortType(boolean isShowMessgeBox) {

		// 基参
		ParamsMap paramsMap = new ParamsMap(this.getTabletDevice(), this.getOsVersion(), this.getDeviceId_2());
		Map<String, Object> pMapData = paramsMap.getParams();
		pMapData.put("service_code", "THD_INTF_MSG_QRY");
		pMapData.put("query_type", "10M");
		// String.valueOf turns a missing ticket into the text null, which is then sent.
		String ticket = String.valueOf(ClientDataCache.getBusinessData("ticket"));
		pMapData.put("ticket", ticket);
		HttpService httpService = new HttpService(MessageSortActivity.this,LOADING_MSG);
		if (isShowMessgeBox) {
			httpService = new HttpService(MessageSortActivity.this,LOADING_MSG);
		}

		httpService.getHttpRequest(new HttpService.RequestCallBack() {

			@Override
			public void onSuccess(Object result) {
				isNotNull = true;
				try {
					JSONObject object = new JSONObject(result.toString());
					String code = object.getString("code");
					String msg = object.getString("msg");

					if (code.equals("0000")) {
						JSONArray jArray = object.getJSONArray("data");
						ClientService clientService = new ClientService(MessageSortActivity.this);
						// 发送消息请求
						List<MessageVO> msgList = clientService.getMessageTOList((new ParamsVO(getTabletDevice(), getOsVersion(), getDeviceId_2())));

						Message message = mHandler.obtainMessage(1001,jArray);
						
						Bundle bundle = new Bundle();
						// The cast requires the returned list object to be Serializable. If it is
						// not, the exception is caught below and no tabs are built.
						bundle.putSerializable(MSG_SYS_CHA, (Serializable)msgList);
						message.setData(bundle);
						
						mHandler.sendMessage(message);						

					} else if (code.equals("AT01")) {
						Intent intent = new Intent(MessageSortActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(MessageSortActivity.this, msg,Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// A given reason is shown first, and the generic toast may follow, so both can
				// appear for one failure.
				if (strMsg != null) {
					Toast.makeText(MessageSortActivity.this,"获取消息分类失败," + strMsg, Toast.LENGTH_LONG).show();
				}
				if( isNotNull == false ){
					Toast.makeText(MessageSortActivity.this, "服务请求失败!",Toast.LENGTH_LONG).show();
				}
			}

		}, pMapData, Constants.SERVICE_MESSAGE_CALL);
	}
}
