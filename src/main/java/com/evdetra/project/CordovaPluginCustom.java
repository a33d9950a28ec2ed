/*
 * Bridges JavaScript calls from a Cordova web view to native features. It closes or launches
 * hosted apps through AMS, reads a ticket and stores string values in ClientDataCache, and handles
 * ticket errors by posting notifications and finishing activities. It also opens IM chat screens,
 * uploads an image and shows a voice dialog. execute compares the action string with each constant
 * in turn and hands the CallbackContext to a helper, which answers JavaScript either at once or
 * later from an asynchronous callback. Several helpers read the signed-in user from
 * TrayApplication.mLoginResp, so they need a completed login first.
 */
package com.evdetra.project;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenronix.core.FinalHttp;
import com.zenronix.core.FinalLogger;
import com.zenronix.core.cache.ClientDataCache;
import com.zenronix.core.extend.draw.ImageUtils;
import com.zenronix.core.http.AjaxCallBack;
import com.zenronix.easeim.ImLaunch;
import com.zenronix.easeim.entity.ImUser;
import com.zenronix.easeim.ui.InviteMemberActivity;
import com.zenronix.selimage.FileUtils;
import com.evdetra.project.activity.MainActivity;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.Application;
import com.evdetra.project.im.bean.UploadFileInfo;
import com.evdetra.project.im.net.ApiStores;
import com.evdetra.project.im.net.AppClient;
import com.evdetra.project.resp.LoginResp;
import com.evdetra.project.util.D;
import com.evdetra.project.view.WXVoiceDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CordovaPluginCustom extends CordovaPlugin {
	private final String ACTION_EXIT = "closeHtmlApp";
	private final String ACTION_BACKGROUND = "getBackgroundPath";
	private final String ACTION_ADD_CACHE = "saveCache";
	private final String ACTION_GET_CHCHE = "getCache";
	private static final String START_APP = "pushApp";
	private static final String GET_TICKET = "getTicket";
	private static final String WX_VOICE_ = "wxVocie";
	private static final String LOG_TAG = "CordovaPluginCustom";
	private static final String TICKET_ERROR = "ticketError";
	private static Map<Object, Object> activityMap = new HashMap<Object, Object>();
	private final String ACTION_START_APP = "startApp";
	/**
	 * Overwritten on every execute call, so the unread-count callback answers whichever call
	 * reached execute last.
	 */
	private CallbackContext callbackContext;
	/**
	 * Returning true tells Cordova the action was recognised; the final false is returned for any
	 * action matched by none of the checks.
	 */
	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext)
			throws JSONException {
		D.d(action + args);
		this.callbackContext = callbackContext;
		if (ACTION_EXIT.equals(action)) {

			FinalLogger.d(LOG_TAG, "AMS exitApp execue");
			// When the static InviteMemberActivity.isFromIM flag is set, only the hosting activity
			// is finished; otherwise AMS closes the popped web view app. Neither branch sends a
			// plugin result.
			if(InviteMemberActivity.isFromIM){
				cordova.getActivity().finish();
			}else {
				exit(callbackContext, this.cordova.getActivity());
			}

			return true;
		}
		if (ACTION_BACKGROUND.equals(action)) {
			// Recognised but answered with nothing; the JavaScript callback is never invoked.
			return true;
		}
		if (START_APP.equals(action)) {
			// The cast requires a string first argument; any other type throws ClassCastException
			// out of execute.
			String url = (String) args.get(0);
			startApp(callbackContext, cordova.getActivity(), url);
			return true;
		}
		if (GET_TICKET.equals(action)) {
			getTicket(callbackContext, cordova.getActivity());
			return true;
		}
		if (ACTION_ADD_CACHE.equals(action)) {
			String key = (String) args.get(0);
			String js = (String) args.get(1);
			addCache(callbackContext, cordova.getActivity(), key, js);
			return true;
		}
		if (ACTION_GET_CHCHE.equals(action)) {
			String key = (String) args.get(0);
			getCache(callbackContext, cordova.getActivity(), key);
			return true;
		}
		if(TICKET_ERROR.equals(action)){
			String json = null;
			// With no arguments, json stays null and ticketError takes its generic-notification
			// branch.
			if(args.length()>=1){
				json = args.get(0).toString();
			} 
			ticketError(callbackContext, cordova.getActivity(), json);
		}
		if (ACTION_START_APP.equals(action)) {
			try {
				String appID = (String) args.get(0);
				// JSONArray.get throws when the index is missing, so a call with only an app id
				// ends in the catch below and reports JSON_EXCEPTION instead of starting the app.
				String price = args.get(1) == null ? "" : ((String) args.get(1));
				AMS ams = AMS.getInstance();
				ams.init(cordova.getActivity());
				ams.startApp(appID, price);
				return true;
			} catch (Exception e) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
			}
		}

		if(WX_VOICE_.equals(action)){
			wxVoice(callbackContext,cordova.getActivity());
			return true;
		}

		if (action.equals("pushPageLaunch")) {
			// Builds the IM launcher from the current activity and the user taken from the login
			// response.
			ImLaunch imLaunch = ImLaunch.getInstance(cordova.getActivity(), getImUser());
			imLaunch.checkImStatus();
			return true;
		} else if (action.equals("openMainChatViewController")) {
			Intent i = ImLaunch.toMainChatView(cordova.getActivity(), getImUser());
			// The chat screen is started for result with request code 2001, so its result is
			// routed back to this plugin.
			cordova.startActivityForResult(this, i, 2001);
			return true;
		} else if (action.equals("openChatViewController")) {
			// opt returns null for a missing index, and TextUtils.isEmpty treats null as empty, so
			// a missing id or name shows a toast and still returns true without any result.
			String id = (String) args.opt(0);
			String name = (String) args.opt(1);
			if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
				Toast.makeText(cordova.getActivity(), "发生未知错误", Toast.LENGTH_SHORT).show();
			} else {
				ImLaunch.toChatView(cordova.getActivity(), id, name, getImUser());
			}
			return true;
		} else if (action.equals("easeAskUploadFile")) {
			// Expects a demand id and then an array whose first element is a URI string;
			// ImageUtils.getPath turns that URI into a file path for the upload.
			String demandId = args.optString(0);
			JSONArray mArray = args.optJSONArray(1);
			String selectedImagePath = mArray.optString(0);
			String path = ImageUtils.getPath(cordova.getActivity(),Uri.parse(selectedImagePath));
			D.d("getPath",path);
			this.uploadFiles(demandId,path,callbackContext);
			return true;
		} else if (action.equals("easeAskGetUnreadMessage")) {
			// The unread count is sent at once, not through the asynchronous RongIM callback.
			callbackContext.success(ImLaunch.getAllUnReadMsgCount());
			return true;
		}




		return false;
	}

	/**
	 * The count for group conversations arrives later in callback, not as a return value.
	 */
	private void getUnread(){
		RongIM.getInstance().getUnreadCount(callback , Conversation.ConversationType.GROUP);
	}

	//获取未读消息回调
	private RongIMClient.ResultCallback<Integer> callback = new RongIMClient.ResultCallback<Integer>() {
		@Override
		public void onSuccess(Integer integer) {
			D.d(integer);
			// Answers through the shared field, so a later execute call in between redirects this
			// reply.
			callbackContext.success(integer);
		}

		@Override
		public void onError(RongIMClient.ErrorCode errorCode) {
			callbackContext.error(errorCode.getMessage());
		}
	};

	/**
	 * Copies id, name and department from the stored login data into a new ImUser each time it is
	 * called.
	 */
	private ImUser getImUser() {

		LoginResp.Data data = TrayApplication.mLoginResp.getData();
		ImUser imUser = new ImUser();
		imUser.setUserId(data.getUser_id());
		imUser.setUserName(data.getUser_name());
		imUser.setUserDepartment(data.getDepartment());
		return imUser;
	}

	/**
	 * Builds a multipart map with one file part and two text parts, INTF_CODE and SERVICE_PARAM,
	 * and posts it asynchronously; JavaScript gets the response body as a JSON string or an error
	 * message.
	 */
	private void uploadFiles(String demandId,String path,final CallbackContext callbackContext) {
		Map<String, RequestBody> params = new  HashMap<>(3);

		File file = new File(path);

		// OkHttp reads a File body when the request is written, so whatever sits at path when the
		// request is sent is what gets uploaded.
		RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"),
				file);

		String filename = file.getName();

		D.d(filename);

		Bitmap bimmap = FileUtils.compressImageFromFile(path);
		try {
			FileUtils.compressAndGenImage(bimmap,path,256);
		} catch (IOException e) {
			D.d(e.getMessage());
		}
		// For a multipart part map the key becomes the part name inside quotes, so for a.jpg the
		// header reads name="files"; filename="a.jpg" and the server sees a named file.
		params.put("files\"; filename=\"" + filename, requestFile);

		// LinkedHashMap keeps insertion order, so the JSON always lists interStaffId before
		// demand_id.
		Map<String,Object> ReqBody = new LinkedHashMap<String,Object>(1);
		ReqBody.put("interStaffId",TrayApplication.mLoginResp.getData().getUser_id());
		ReqBody.put("demand_id",demandId);

		MediaType typeS = MediaType.parse("text/plain");
		RequestBody INTF_CODE = RequestBody.create(typeS, "CPC_IN_FILEUPDATE");
		RequestBody SERVICE_PARAM = RequestBody.create(typeS, new Gson().toJson(ReqBody));

		D.d("serviceParam",new Gson().toJson(ReqBody));
		params.put("INTF_CODE",INTF_CODE);
		params.put("SERVICE_PARAM",SERVICE_PARAM);

		// The base URL comes from Constants.SERVER_HOST on port 9001.
		Retrofit retrofit = AppClient.getRetrofit("http://" + Constants.SERVER_HOST + ":9001/cpc_app/api/");
		ApiStores apiStores =  retrofit.create(ApiStores.class);
		Call<UploadFileInfo> mCall = apiStores.upLoadFiles(params);
		mCall.enqueue(new Callback<UploadFileInfo>() {
			@Override
			public void onResponse(Call<UploadFileInfo> call, Response<UploadFileInfo> response) {
				// A non-2xx status is reported as text such as "HTTP 500 Internal Server Error"
				// and the body is not parsed.
				if (!response.isSuccessful()) {
					callbackContext.error("HTTP " + response.code() + " " + response.message());
					return;
				}
				callbackContext.success(new Gson().toJson(response.body()));
				D.d(new Gson().toJson(response.body()));
			}

			@Override
			public void onFailure(Call<UploadFileInfo> call, Throwable t) {
				// Covers network errors and failures to convert the response body.
				callbackContext.error(t.getMessage());
				D.d(t.getMessage());
			}
		 });

	}



	/**
	 * Downloads one fixed URL into a file at the external storage root named by the current time
	 * in milliseconds, and only logs the outcome.
	 */
	@Deprecated
	private void lookFile(String url) {
		String path = Environment.getExternalStorageDirectory() + File.separator + new Date().getTime();
		FinalHttp fh = new FinalHttp();
		fh.download("http://203.0.113.42:9001/CpcWeb/sale/accessInterface.do?type=1007&interStaffId=90014&staffId=90014&fileName=%25E6%2596%25B0%25E5%25B8%2582%25E5%2585%25AC%25E5%258F%25B8%25E5%25AE%2589%25E4%25BF%259D%25E9%2583%25A8%25E8%25AF%2581%25E6%2598%258E%25E4%25B8%25B4%25E6%2597%25B6%25E5%2587%25BA%25E5%2585%25A5%25E8%25AF%2581-%25E5%2580%2592%25E4%25B8%2589%25E8%25A7%2592%25E9%25A1%25B9%25E7%259B%25AE.doc&filePath=upLoadFile%252FE161103192459%252F&downloadName=%25E6%2596%25B0%25E5%25B8%2582%25E5%2585%25AC%25E5%258F%25B8%25E5%25AE%2589%25E4%25BF%259D%25E9%2583%25A8%25E8%25AF%2581%25E6%2598%258E%25E4%25B8%25B4%25E6%2597%25B6%25E5%2587%25BA%25E5%2585%25A5%25E8%25AF%2581-%25E5%2580%2592%25E4%25B8%2589%25E8%25A7%2592%25E9%25A1%25B9%25E7%259B%25AE.doc",
				path, new AjaxCallBack<File>() {
			@Override
			public void onSuccess(File file) {
				super.onSuccess(file);
				D.d("file", file.getAbsolutePath());
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				D.d(t.getMessage());
			}
		});

	}

	/**
	 * Both parameters are ignored and no plugin result is sent.
	 */
	public void exit(CallbackContext callBackContext, Context activity) {

		AMS.getInstance().destroyPopWebviewApp();

	}

	/**
	 * Resolves the rule code to an Application; when there is no match a toast is shown. Any
	 * exception is only printed, and no plugin result is sent on any path.
	 */
	public void startApp(CallbackContext callBackContext, Context activity, String ruleCode) {
		try {
			final AMS ams = AMS.getInstance();
			ams.init(cordova.getActivity());
			Application app = ams.getApplication(ruleCode);
			if (app == null) {
				Toast.makeText(cordova.getActivity(), "没找到应用!", Toast.LENGTH_SHORT).show();

			} else {
				ams.startApp(app.getAppId(), "");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void getTicket(CallbackContext callBakcContext, Context activity) {
		// Appending "" turns a missing cache entry into the string "null" rather than a null
		// result.
		String ticket = ClientDataCache.getBusinessData("ticket") + "";
		callBakcContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ticket));

	}

	public void addCache(CallbackContext callBakcContext, Context context, String key, String jsString) {
		// Stores the string under the key and always replies OK with a fixed message.
		ClientDataCache.addBusinessData(key, jsString);
		callBakcContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "设置成功"));
	}
	public void getCache(CallbackContext callBakcContext, Context context, String key) {
		// A missing key yields a null result; a stored value that is not a String throws
		// ClassCastException.
		String jsString = (String) ClientDataCache.getBusinessData(key);
		callBakcContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsString));
	}
	public void ticketError(CallbackContext callback,Context context,String json){
		// Set before any parsing, so the logged-out flag is raised on every path, including parse
		// failures.
		Constants.isLoginOut = true;
		// With no payload, only a generic notification is posted and no activity is finished.
		if(json == null){
			MainActivity.addNotification("您的账号在另外一台终端登录或认证失效");
		}else{
			try {
				JSONObject jsonObj = new JSONObject(json);
				String code = jsonObj.getString("code");
				String msg = jsonObj.getString("msg");
				if(code.equals("0000")){
					//code为0000时判断是否在data里面有valid_result
					JSONObject data = jsonObj.getJSONObject("data");
					// contains searches the whole serialised object, nested values included, so
					// getString can still throw when valid_result is not a top-level key; the
					// catch below then skips the finishing steps.
					if(data!=null&&data.toString().contains("valid_result")){
						if (data.getString("valid_result").equals("AT01")) {
							String s = data.getString("valid_result_msg");
							MainActivity.addNotification(s);
						}
					}
					
				}else{
					//code为AT01说明认证失效
					if ("AT01".equals(code)) {
						JSONObject data = null;
						try {
							// data is optional for AT01; when it is missing, msg is shown instead
							// of valid_result_msg.
							data = jsonObj.getJSONObject("data");
						} catch (Exception e) {
						}
						if(data!=null&&data.toString().contains("valid_result")){
							//判断子对象是否有valid_result
							if (data.getString("valid_result").equals("AT01")) {
								//如果有valid_result 判断code是否为AT01 是的化提示valid_result_msg中的内容
								String s = data.getString("valid_result_msg");
								MainActivity.addNotification(s);
							}
						}else {
							MainActivity.addNotification(msg);
						}
					}else{
						// Any code other than 0000 or AT01 only shows msg as a toast, yet still
						// reaches the finishing steps below.
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				}
				// Reached on every path that parses without an exception; a missing code or msg
				// throws first, so nothing is finished.
				cordova.getActivity().finish();
				MainActivity.finishActivity();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 弹窗说词
	 */
	public void wxVoice(CallbackContext callbackContext,Context context){
	    // The dialog receives the callback context, so it answers the JavaScript call itself.
	    WXVoiceDialog wxVoiceDialog = new  WXVoiceDialog(context,callbackContext);
	    wxVoiceDialog.showDialog();
	}
}
