/*
 * Shows the "me" tab. It sets up the title bar and shows the login code, role name and user name
 * taken from ClientDataCache. A fixed list of settings entries is built once in initListData and
 * drawn by MyAdapter. A tap on a row reaches itemClick, which picks an activity or loginOut from
 * the entry's type string. Logout has two steps: loginOut asks for confirmation, clears the stored
 * IM token and sends a request, then requestCallBack deletes the user's saved gesture-password
 * record and returns to the login screen; the host activity must implement MainTabToHomeListener,
 * which onCreate checks.
 */
package com.evdetra.project.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.FinalDb;
import com.zenronix.core.FinalLogger;
import com.zenronix.core.HttpService;
import com.zenronix.core.annotation.view.ViewInject;
import com.zenronix.core.cache.ClientDataCache;
import com.zenronix.core.cache.PreferencesUtils;
import com.evdetra.project.Constants;
import com.evdetra.project.MyApplication;
import com.evdetra.project.TrayApplication;
import com.evdetra.project.activity.AppFeedbackActivity;
import com.evdetra.project.activity.AppSetActivity;
import com.evdetra.project.activity.AutoStart;
import com.evdetra.project.activity.EwmFxActivity;
import com.evdetra.project.activity.LaunchSettingActivity;
import com.evdetra.project.activity.LoginActivity;
import com.evdetra.project.activity.MainActivity;
import com.evdetra.project.activity.ModifyPasswordActivity;
import com.evdetra.project.activity.OrderActivity;
import com.evdetra.project.activity.PersonalInfoActivity;
import com.evdetra.project.activity.UpdateLogActivity;
import com.evdetra.project.activity.UpdateVersionActivity;
import com.evdetra.project.activity.UserAuthenticationActivity;
import com.evdetra.project.engine.model.ParamsMap;
import com.evdetra.project.engine.model.PasswordVO;
import com.evdetra.project.im.IMinit;
import com.evdetra.project.interf.MainTabToHomeListener;
import com.evdetra.project.interf.OnRoleChanged4FragmentListener;
import com.evdetra.project.util.DeviceUtil;
import com.evdetra.project.util.Utility;
import com.evdetra.project.view.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends BaseFragment implements
		OnRoleChanged4FragmentListener {
	private static final String TAG = MeFragment.class.getSimpleName();
	private static final boolean DBG = true;
	/**
	 * Host activity cast in onCreate; the left title text uses it to switch back to the home tab.
	 */
	private MainTabToHomeListener mMainTabToHomeListener;

	@ViewInject(id = com.zenronix.commonlibrary.R.id.title_bar_menu_btn)
	ImageButton appMenu;
	@ViewInject(id = R.id.user_name)
	TextView userName;

	/**
	 * The itemClick attribute names the public method below as the handler for row taps.
	 */
	@ViewInject(id = R.id.list_view, itemClick = "itemClick")
	ListView listView;

	@ViewInject(id = R.id.title_bar_menu_share)
	ImageButton titleBarMenuBtn1;
	@ViewInject(id = com.zenronix.commonlibrary.R.id.title_bar_name)
	TextView titleBarNames;
	@ViewInject(id = R.id.me_btn_exit)
	private TextView mBtnExit;
	@ViewInject(id = R.id.tv_me_workNumber)
	private TextView mTvWorkNumber;
	@ViewInject(id = R.id.tv_role)
	private MarqueeTextView mTvRole;
	@ViewInject(id = R.id.tv_left)
	private TextView mTvLeft;

	@ViewInject(id = R.id.title_bottom_line)
	ImageView mTitleBottomLine;

	/**
	 * Entries in display order, filled by initListData and read by both MyAdapter and itemClick,
	 * so a row position indexes the same bean in both places.
	 */
	private List<PersonBean> listData = new ArrayList<PersonBean>();
	private static final String LOADING_MSG = "退出中,请稍后...";
	/**
	 * Set in initViews from mActivity; MyAdapter.getView inflates rows with it, so rows can only
	 * be drawn after initViews has run.
	 */
	private LayoutInflater inflater = null;
	@ViewInject(click = "clickPersonalInfo", id = R.id.iv_personal_info)
	ImageView mIvPersonalInfo;
	/**
	 * Opened lazily by noremenber on the "saveUserNamePwd" preference file.
	 */
	private SharedPreferences mSharedPreferences = null;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws if the host activity does not implement MainTabToHomeListener, and that
		// is rethrown as a RuntimeException, so the fragment fails when it is created rather than
		// on the first tap of the left text.
		try {
			mMainTabToHomeListener = (MainTabToHomeListener) getActivity();
		} catch (Exception e) {
			throw new RuntimeException(ToolsFragment.class.getName()
					+ "'Activity must implements "
					+ MainTabToHomeListener.class.getName());
		}
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_me, null);

	}

	@Override
	protected void initViews(View rootView) {
		inflater = LayoutInflater.from(mActivity);
		// 去除首页左侧菜单侧栏
		appMenu.setVisibility(View.GONE);

		mTvLeft.setVisibility(View.INVISIBLE);

		// 设置标题
		titleBarNames.setText(R.string.me);
		titleBarMenuBtn1.setVisibility(View.GONE);
		mTitleBottomLine.setVisibility(View.GONE);

		// Falls back to an empty string when no login code is cached, so the label never shows the
		// text "null".
		String loginCode = ClientDataCache.getBusinessData("loginCode") == null ? ""
				: ClientDataCache.getBusinessData("loginCode").toString();
		mTvWorkNumber.setText(loginCode);
		mTvRole.setText(MyApplication.HOME_ROLE_NAME);

		initListData();
		listView.setAdapter(new MyAdapter());
		// Runs after setAdapter, since the list's height is computed from its rows.
		Utility.setListViewHeightBasedOnChildren(listView);

		initUserInfo();
	}

	@Override
	protected void initListeners() {
		mTvLeft.setOnClickListener(this);
		mBtnExit.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v) {
		// Only the exit button and the left title text are registered in initListeners; any other
		// id reaches default and does nothing.
		switch (v.getId()) {
		case R.id.me_btn_exit:
			loginOut();
			break;
		case R.id.tv_left:
			mMainTabToHomeListener.toHome();
			break;
		default:
			break;
		}
	}

	// 初始化用户信息 ，显示
	private void initUserInfo() {
		// If no UserInfo is cached, userInfo is null; the resulting exception is caught by the
		// broad catch, and the name label keeps its layout text.
		JSONObject userInfo = (JSONObject) ClientDataCache
				.getBusinessData("UserInfo");
		try {
			userName.setText(userInfo.getString("user_name"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("all")
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes listData directly, as MyAdapter.getItem does; with the order built in
		// initListData, position 0 opens OrderActivity and position 1 the gesture-password entry.
		PersonBean bean = listData.get(position);
		// Type strings must match those set in initListData; any type with no branch falls to the
		// last else and opens AppSetActivity with that type as openType.
		if (bean.type.equals("cancellation")) {
			loginOut();
			
		} else if (bean.type.equals("feedback")) {

			Intent intent = new Intent(mActivity, AppFeedbackActivity.class);
			startActivity(intent);

		} else if (bean.type.equals("password")) {

			// When the app was started from a token, the gesture-password and password-change
			// entries only show a toast and open nothing.
			if (TrayApplication.START_FROM_Token) {
				Toast.makeText(mActivity, "您不能使用该功能!",
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(mActivity,
						UserAuthenticationActivity.class);
				intent.putExtra("openType", bean.type);
				startActivity(intent);
			}
		} else if (bean.type.equals("datum")) {

			if (TrayApplication.START_FROM_Token) {
				Toast.makeText(mActivity, "您不能使用该功能!",
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(mActivity,
						ModifyPasswordActivity.class);
				startActivity(intent);
			}

		} else if (bean.type.equals("ewm")) {

			Intent intent = new Intent(mActivity, EwmFxActivity.class);
			startActivity(intent);

		} else if(bean.type.equals("launchSetting")){
			
			Intent intent = new Intent(mActivity, LaunchSettingActivity.class);
			startActivity(intent);
			
		} else if (bean.type.equals("updateClient")) {

			Intent intent = new Intent(mActivity,
					UpdateVersionActivity.class);
			intent.putExtra("openType", bean.type);
			startActivity(intent);

		} else if (bean.type.equals("updateLog")) {
			
			startActivity(new Intent(mActivity, UpdateLogActivity.class));
			
		} else if (bean.type.equals("commonFuntionsSetting")) {

			startActivity(new Intent(mActivity, OrderActivity.class));
			
		} else {

			Intent intent = new Intent(mActivity, AppSetActivity.class);
			intent.putExtra("openType", bean.type);
			startActivity(intent);
		}
	}

	/**
	 * Nothing changes until the user confirms; the dialog is not cancelable, so it closes only
	 * through one of its two buttons.
	 */
	public void loginOut() { // 注销
		new AlertDialog.Builder(mActivity).setTitle("提示").setCancelable(false)
				.setMessage("您确定要退出?")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The IM token is cleared on the device before the request is sent, so it
						// stays cleared even if the server later rejects the logout.
						AutoStart.isCalled = false;
						PreferencesUtils.putString(mActivity, IMinit.TOKEN, "");
						// ParamsMap is seeded with the device type, OS version and device id, and
						// the service code and cached login credentials are then added to its map.
						ParamsMap map = new ParamsMap(DeviceUtil
								.getTabletDevice(mActivity),
								DeviceUtil.getOsVersion(), DeviceUtil
										.getDeviceId(mActivity));
						Map<String, Object> params = map.getParams();
						params.put("service_code", "AUTHOR_0002");
						params.put(
								"user_code",
								String.valueOf(ClientDataCache
										.getBusinessData("loginCode")));
						params.put(
								"user_password",
								String.valueOf(ClientDataCache
										.getBusinessData("loginPwd")));
						HttpService service = new HttpService(mActivity,
								LOADING_MSG);
						// The reply is handled asynchronously by requestCallBack; LOADING_MSG is
						// passed to HttpService as its waiting text.
						service.getHttpRequest(requestCallBack, params,
								Constants.CLICENT_LAYOUT);
					}

				}).show();
	}

	private void initListData() {
		
		// The order of the add calls sets the row order on screen and therefore the
		// position-to-action mapping in itemClick.
		PersonBean commonFuntionsSetting = new PersonBean(); 
		commonFuntionsSetting.type = "commonFuntionsSetting";
		commonFuntionsSetting.title = "常用功能定制";
		commonFuntionsSetting.res_id = R.drawable.icon_commonly_used_functions;
		listData.add(commonFuntionsSetting);
		
		// 手势密码
		PersonBean gesturePassword = new PersonBean();
		gesturePassword.type = "password";
		gesturePassword.title = "手势密码";
		gesturePassword.res_id = R.drawable.icon_gesture_password;
		listData.add(gesturePassword);
		// 密码修改
		PersonBean modifyPassword = new PersonBean();
		modifyPassword.type = "datum";
		modifyPassword.title = "密码修改";
		modifyPassword.res_id = R.drawable.icon_password_modify;
		listData.add(modifyPassword);
		

		// 提出问题反馈
		PersonBean feedback = new PersonBean();
		feedback.type = "feedback";
		feedback.title = "问题反馈";
		feedback.res_id = R.drawable.icon_problem;
		listData.add(feedback);
		

		// 软件更新
		PersonBean updateClient = new PersonBean();
		updateClient.type = "updateClient";
		updateClient.title = "软件更新";
		updateClient.res_id = R.drawable.icon_software_update;
		listData.add(updateClient);
		
		//添加{我的二维码}模块
		PersonBean ewm = new PersonBean();
		ewm.type = "ewm";
		ewm.title = "我的二维码";
		ewm.res_id = R.drawable.icon_2barcode;
		listData.add(ewm);
		
		PersonBean launchSetting = new PersonBean();
		launchSetting.type = "launchSetting";
		launchSetting.title = "自启动应用设置";
		launchSetting.res_id = R.drawable.icon_self_launch;
		listData.add(launchSetting);
		
		
		PersonBean updateLog = new PersonBean();
		updateLog.type = "updateLog";
		updateLog.title = "升级日志";
		updateLog.res_id = R.drawable.icon_update_log;
		listData.add(updateLog);
	}

	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int location) {
			return listData.get(location);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a view and ViewHolder are built only when convertView is null;
			// otherwise the holder kept in the view's tag is reused, and only the text and icon
			// are set again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.person_center_item_layout, parent, false);
				viewHolder.appIcon = (ImageView) convertView
						.findViewById(R.id.app_icon);
				viewHolder.appName = (TextView) convertView
						.findViewById(R.id.app_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			PersonBean bean = (PersonBean) getItem(position);
			viewHolder.appName.setText(bean.title);
			viewHolder.appIcon.setImageResource(bean.res_id);
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView appIcon;
		TextView appName;
	}

	/**
	 * One settings row: type selects the action in itemClick, and title and res_id are what
	 * MyAdapter shows.
	 */
	class PersonBean {
		public String type;
		public String title;
		public int res_id;
	}

	/**
	 * Empties the stored password and sets isMemory to "yes" in "saveUserNamePwd"; commit writes
	 * the change synchronously.
	 */
	public void noremenber() {

		SharedPreferences.Editor sp_edit = null;
		if (mSharedPreferences == null) {
			mSharedPreferences = mActivity.getSharedPreferences(
					"saveUserNamePwd", Context.MODE_PRIVATE);
		}
		sp_edit = mSharedPreferences.edit();
		sp_edit.putString("password", "");
		sp_edit.putString("isMemory", "yes");
		sp_edit.commit();
	}

	//点击个人头像，传值到个人信息详情页
	public void clickPersonalInfo(View v){
		Intent intent = new Intent(mActivity, PersonalInfoActivity.class);
		startActivity(intent);
	}
	/**
	 * 1)登出成功或超时，跳转登录界面 2）登出失败提示
	 */
	@SuppressWarnings("rawtypes")
	private HttpService.RequestCallBack requestCallBack = new HttpService.RequestCallBack() {
		@SuppressWarnings({ "deprecation" })
		@Override
		public void onSuccess(Object t) {
			try {
				// The reply must be JSON with both code and msg; a missing key throws
				// JSONException, which is only logged, so the user stays on this screen.
				JSONObject userlogin = new JSONObject(t.toString());
				String code = userlogin.getString("code"); // 错误代码
				String msg = userlogin.getString("msg"); // 错误描述
				/** 注销成功或超时，跳转登录界面 */
				if (code.equals("AT00")) { // AT00:成功
					/** 登出后将上次登陆该用户记录的手势密码删除 **/
					FinalDb finalDb = FinalDb.create(getActivity());
					// Only the PasswordVO whose id equals the cached login code is deleted, and
					// the loop stops at the first match; isMemory is set to "no" only when such a
					// record was found.
					List<PasswordVO> list = finalDb
							.findAll(PasswordVO.class);
					if (null != list && !list.isEmpty()) {
						for (int i = 0; i < list.size(); i++) {
							PasswordVO vo = list.get(i);
							if (vo.getId()
									.equals(String
											.valueOf(ClientDataCache
													.getBusinessData("loginCode")))) {
								finalDb.delete(vo);
								SharedPreferences sp = getActivity()
										.getSharedPreferences(
												"saveUserNamePwd",
												Context.MODE_PRIVATE);
								sp.edit().putString("isMemory", "no").apply();
								break;
							}
						}
					}
					// Both AT00 and AT01 start the login screen and call
					// MainActivity.finishActivity; AT01 skips the gesture-password cleanup.
					Intent intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
					MainActivity.finishActivity();
				} else if (code.equals("AT01")) {
					// 致命错误，后台返回需要退出
					Intent intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
					MainActivity.finishActivity();
				} else {
					// Any other code shows the server's msg and leaves the user on this screen,
					// although loginOut has already cleared the IM token.
					Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				FinalLogger.d(TAG, e.getMessage());
			}
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {

		}
	};


	@Override
	public void onRoleChanged() {
		// Reads the shared role name again so the label follows role switches without rebuilding
		// the view.
		mTvRole.setText(MyApplication.HOME_ROLE_NAME);
	}
}
