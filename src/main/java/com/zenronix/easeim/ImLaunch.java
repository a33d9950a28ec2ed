/*
 * Starts the chat module for a user. getInstance keeps one instance per user id. The constructor
 * stores the user in ImClient and registers a receiver for login-status broadcasts. checkImStatus
 * returns true if the user is already logged in; otherwise it opens a loading dialog, fetches a
 * token over HTTP and, on result code "0", logs in to the chat server on a new thread. The result
 * comes back later as a broadcast, which closes the loading dialog or shows a tip dialog. Static
 * helpers build intents for the main and group chat screens.
 */
package com.zenronix.easeim;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zenronix.easeim.api.HttpApi;
import com.zenronix.easeim.api.ImApi;
import com.zenronix.easeim.db.ImDbManager;
import com.zenronix.easeim.entity.ImEnums;
import com.zenronix.easeim.entity.ImUser;
import com.zenronix.easeim.model.TokenModel;
import com.zenronix.easeim.ui.ChatActivity;
import com.zenronix.easeim.ui.EaseMainActivity;
import com.zenronix.easeim.view.ImLoading;
import com.zenronix.easeim.widget.ImTipDialog;

import org.kymjs.kjframe.http.HttpCallBack;

/**
 *
 * 类说明 核心启动类，需要通过
 * 1、toMainChatView跳转到聊天主界面
 * 2、toChatView跳转到群组聊天界面
 * 这两个方法接口
 */
public class ImLaunch {

	private Context mContext;
	/**
	 * 存入跳转聊天界面需要的用户信息
	 */
	private ImUser imUser;

	/**
	 * 接收IM登录的状态广播
	 */
	public static final String BROADCASTRECEIVE_ACTION="com.zenronix.imlaunch";
	/**
	 * Set only when a user is given and null otherwise; getInstance checks it before
	 * unregistering.
	 */
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Created by checkImStatus before the token request, then closed by the token callbacks or by
	 * the login broadcast handler.
	 */
	private ImLoading imLoading;

	private static ImLaunch imLaunch;

	/**
	 * The singleton is kept while its user stays, on the latest caller's context; another user (a
	 * new login in this run) gives a new instance, and the old one's receiver is unregistered.
	 */
	public static synchronized ImLaunch getInstance(Context context, ImUser iu){
		// Example: the cached user is "a". A call with "b" builds a new instance. A call with null
		// keeps the cached one. A call with any user when the cached instance has none also builds
		// a new one.
		if(imLaunch==null||iu!=null&&(imLaunch.imUser==null||!TextUtils.equals(iu.getUserId(),imLaunch.imUser.getUserId()))){
			if(imLaunch!=null&&imLaunch.broadcastReceiver!=null){
				imLaunch.mContext.getApplicationContext().unregisterReceiver(imLaunch.broadcastReceiver);
			}
			imLaunch=new ImLaunch(context,iu);
		}
		// A reused instance also takes the latest context, so later toasts and dialogs use the
		// newest caller.
		imLaunch.mContext=context;
  		return imLaunch;
	}

	public ImLaunch(Context context, ImUser iu){

		mContext=context;
		imUser=iu;

		// Without a user, no receiver is registered and ImClient's user is left as it was.
		if(iu==null){
			Toast.makeText(mContext,"用户ID缺失",Toast.LENGTH_LONG).show();
		}else{
			ImClient.setImUser(iu);

			initBroadcastReceiver();
		}
	}

	private void initBroadcastReceiver() {

		broadcastReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("loginTime     getBroadcast--------"+System.currentTimeMillis());
				// Reads the status from the "login_status" extra and the text from "login_desc"; a
				// broadcast with no status is ignored.
				if(intent.getAction().equals(BROADCASTRECEIVE_ACTION)){
					ImEnums.Status loginStatus=(ImEnums.Status)intent.getSerializableExtra("login_status");
					String desc=intent.getStringExtra("login_desc");
					if(loginStatus!=null){
						dealLoginStatus(loginStatus,desc);
					}
				}
			}
		};
		IntentFilter filter=new IntentFilter();
		filter.addAction(BROADCASTRECEIVE_ACTION);
		// Registered on the application context, not on the screen that made the singleton; it
		// lives as long as the singleton and getInstance unregisters it when replacing it.
		mContext.getApplicationContext().registerReceiver(broadcastReceiver,filter);
	}

	/**
	 * SUCCESS closes both dialogs and calls ImDbManager.failAllMsgStatus. FAIL shows the
	 * description, or a default text when it is empty, and closes the loading dialog. EXCEPTION
	 * only shows the tip dialog.
	 */
	private void dealLoginStatus(ImEnums.Status loginStatus, String desc) {

		switch (loginStatus){
			case SUCCESS:
				imLoading.closeDialog();
				ImDbManager.failAllMsgStatus();
				ImTipDialog.getInstance().closeDialog();
				//登陆成功
				break;
			case FAIL:
				if(TextUtils.isEmpty(desc)){
					Toast.makeText(mContext, "服务器登录失败", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(mContext, desc, Toast.LENGTH_LONG).show();
				}
				imLoading.closeDialog();
				break;
			case EXCEPTION:
				ImTipDialog.getInstance().showDialog();
				break;
		}
	}

	/**
	 * 进入聊天界面前，必须先执行这个方法，确保Im服务器连接处于正常状态
	 * @return
	 */
	public boolean checkImStatus() {
		// Returns false while a login is starting, and the outcome arrives by broadcast. A later
		// call returns true once ImApi reports the user as logged in.
		boolean isLogin=false;
		if(!ImApi.getInstance().getImIsLogin()){
			if(imUser==null){
				Toast.makeText(mContext,"用户ID缺失",Toast.LENGTH_LONG).show();
			}else{
				// A new loading dialog is made on each attempt, replacing the earlier reference.
				imLoading = new ImLoading(mContext,"登录服务器...");
				getImToken();
			}
		}else{
			isLogin=true;
		}
		return isLogin;
	}

	/**
	 * 断开IM通道
	 */
	public static void breakConn(){
		ImApi.getInstance().breakConn();
	}

	/**
	 * 获取token
	 */
	private void getImToken() {
		imLoading.showDialog();
		System.out.println("loginTime     getToken--------"+System.currentTimeMillis());
		// checkImStatus comes here only with a user.
		HttpApi.getUserToken(imUser.getUserId(), new HttpCallBack(){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				System.out.println("loginTime     tokenSuccess--------"+System.currentTimeMillis());
				if(!TextUtils.isEmpty(response)){
					TokenModel model= JSON.parseObject(response,TokenModel.class);
					// Any code other than "0" shows RES_DESC and closes the dialog. On success the
					// dialog stays open until the login broadcast arrives.
					if("0".equals(model.getRES_CODE())){
						String token=model.getRES_DATA().getToken();
						loginIm(token);
					}else{
						Toast.makeText(mContext, model.getRES_DESC(), Toast.LENGTH_LONG).show();
						imLoading.closeDialog();
					}
				}else{
					imLoading.closeDialog();
					Toast.makeText(mContext, "服务器登录失败", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				imLoading.closeDialog();
				Toast.makeText(mContext,"服务器登录失败",Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * 连接Im服务器
	 * @param token
	 */
	private void loginIm(final String token) {
		if(!TextUtils.isEmpty(token)){
			// loginIMServer runs on its own thread, off the main thread; its result is reported
			// through the broadcast.
			new Thread(new Runnable() {
				public void run() {
					System.out.println("loginTime     loginImServer--------"+System.currentTimeMillis());
					ImApi.getInstance().loginIMServer(token, imUser.getUserId(), mContext);
				}
			}).start();
		}else{
			new AlertDialog.Builder(mContext).setTitle("提示").setCancelable(false).setMessage("Token为空，无法登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		}
	}

	/**
	 * 跳转到聊天主界面（包括最近聊天、联系人列表界面）
	 * @param context
	 * @param iu 用户信息
	 * @return
	 */
	public static Intent toMainChatView(Context context, ImUser iu) {
		// Returns the intent without starting it, unlike toChatView, which starts the activity
		// itself.
		return new Intent(context, EaseMainActivity.class).putExtra("user_info", iu);
	}

	/**
	 * 跳转到群组聊天界面
	 * @param context
	 * @param targetId
	 * @param name
	 */
	public static void toChatView(Context context, String targetId, String name, ImUser iu) {
		context.startActivity(new Intent(context, ChatActivity.class)
				.putExtra(ImConstant.EXTRA_CHAT_ID, targetId)
				.putExtra(ImConstant.EXTRA_CHAT_NAME, name)
				.putExtra(ImConstant.EXTRA_CHAT_TYPE, ImEnums.ChatType.GroupChat)
				.putExtra(ImConstant.EXTRA_IMUSER,iu));
	}

	/**
	 * Counts unread messages from the local database.
	 */
	public static int getAllUnReadMsgCount(){
		return ImDbManager.getAllUnReadMsgCount();
	}

}
