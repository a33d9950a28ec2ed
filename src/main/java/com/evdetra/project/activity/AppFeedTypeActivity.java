/*
 * Lets the user pick a feedback question category from a list loaded from the server, and hands
 * the choice back to the caller. onCreate reads the caller's current "type_id" and init wires the
 * list click, then getFeedType posts the MPPS2_QUESTION_CLASS_QRY request. On success the rows go
 * into typeList and message 1 tells the handler to build the adapter. Tapping a row returns the
 * row's code as "type_id" and its name as "type_content" with RESULT_OK, then closes the screen.
 */
package com.evdetra.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronix.commonlibrary.R;
import com.zenronix.core.HttpService;
import com.zenronix.core.annotation.view.ViewInject;
import com.evdetra.project.Constants;
import com.evdetra.project.adapter.AppFeedTypeAdapter;
import com.evdetra.project.engine.model.ParamsMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppFeedTypeActivity extends BaseActivity {

	@ViewInject(id = R.id.title_bar_menu_btn, click = "goBack")
	ImageButton appMenu;

	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.title_bar_menu_share)
	ImageButton titleBarMenuBtn1;

	@ViewInject(id = R.id.title_bar_name)
	TextView titleBarName;

	@ViewInject(id=com.chinatelecom.xinjiang.portal.R.id.tv_left,click="goBack")
	private TextView mTvLeft;
	
	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.type_listview)
	ListView typeListView;

	/**
	 * Each row is a map with the keys ques_class_name, ques_class_code and ques_class_id. A row's
	 * index matches its list position, which onItemClick relies on.
	 */
	private List<Map<String, String>> typeList;

	private AppFeedTypeAdapter typeAdapter;

	/**
	 * The selected code starts as the caller's extra (null if none was passed) and is replaced by
	 * the tapped row's code.
	 */
	private String type_id = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.chinatelecom.xinjiang.portal.R.layout.app_feed_type);
		this.type_id = this.getIntent().getStringExtra("type_id");
		init();
	}

	public void init() {
		titleBarName.setText("问题分类");
		titleBarMenuBtn1.setVisibility(View.GONE);
		appMenu.setVisibility(View.GONE);
		mTvLeft.setVisibility(View.VISIBLE);
		typeList = new ArrayList<Map<String,String>>();
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Rows exist only after the handler has set the adapter, so typeAdapter is
				// non-null whenever a row can be tapped.
				Map<String, String> map = typeList.get(position);
				AppFeedTypeActivity.this.type_id = map.get("ques_class_code");

				typeAdapter.update(typeList, type_id);

				Intent intent = new Intent();
				intent.putExtra("type_id", type_id);
				intent.putExtra("type_content", map.get("ques_class_name"));
				setResult(RESULT_OK, intent);
				finish();

			}
		});

		this.getFeedType();

	}



	/**
	 * The no-argument Handler binds to the thread that creates the activity, so the adapter is
	 * built on the UI thread rather than inside the network callback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				typeAdapter = new AppFeedTypeAdapter(
						AppFeedTypeActivity.this, typeList, type_id);
				typeListView.setAdapter(typeAdapter);
			} 
		};
	};

	/**
	 * 获取问题分类列表
	 */
	public void getFeedType() {
		ParamsMap paramsMap = new ParamsMap(getTabletDevice(), getOsVersion(),
				getDeviceId_2());
		Map<String, Object> map = paramsMap.getParams();
		// service_code names the operation that the shared MPPS2_QUERY endpoint performs.
		map.put("service_code", "MPPS2_QUESTION_CLASS_QRY");
    
		HttpService service = new HttpService(this, "正在加载,请稍后...");
		service.getHttpRequest(new HttpService.RequestCallBack() {

			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject jsonObj = new JSONObject(t.toString());
					String code = jsonObj.getString("code");
					String msg = jsonObj.getString("msg");

					// "0000" means success and "AT01" sends the user to login and closes this
					// screen. Any other code shows the server's msg.
					if (code.equals("0000")) {
						// Each entry needs all three string fields. A missing field throws
						// JSONException, which skips the handler message, so rows added before it
						// stay in typeList without being shown.
						JSONArray typeArray = jsonObj.getJSONObject("data").getJSONArray("ord_detail_list");
						int len = typeArray.length();
						for (int i = 0; i < len; i++) {
							JSONObject obj = typeArray.getJSONObject(i);
							Map<String,String> map = new HashMap<String,String>();
							map.put("ques_class_name", obj.getString("ques_class_name"));
							map.put("ques_class_code", obj.getString("ques_class_code"));
							map.put("ques_class_id", obj.getString("ques_class_id"));
							typeList.add(map);
						}
						// Only message 1 is handled, so building the adapter happens once per
						// successful load.
						handler.sendEmptyMessage(1);
					} else if (code.equals("AT01")) {
						Intent intent = new Intent(AppFeedTypeActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(AppFeedTypeActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// On a parse error the list stays empty and only a stack trace is printed.
					e.printStackTrace();
				}

			}

			// Network failures are ignored, so the screen stays on an empty list.
			@Override
			public void onFailure(Throwable t, String strMsg) {

			}

		}, map, Constants.MPPS2_QUERY);
	}

	
	/**
	 * 后退
	 * 
	 * @param v
	 */
	public void goBack(View v) {
		finish();
	}
}
