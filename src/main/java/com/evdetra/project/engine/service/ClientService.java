/*
 * Wraps the portal and auth server calls the client makes. Most methods put a service_code into a
 * ParamsVO's AjaxParams and POST to a URL from Constants. The blocking ones either hand back the
 * parsed JSONObject for the caller to check, or read code and msg themselves and throw on failure.
 * The callback-based ones act inside their callbacks: they cache data, show Toasts, post a
 * notification or open LoginActivity. Those paths use the Context from the one-argument
 * constructor, so they need an instance built with it.
 */
package com.evdetra.project.engine.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.zenronix.core.FinalDb;
import com.zenronix.core.FinalHttp;
import com.zenronix.core.FinalLogger;
import com.zenronix.core.HttpService;
import com.zenronix.core.cache.ClientDataCache;
import com.zenronix.core.common.Network;
import com.zenronix.core.http.AjaxCallBack;
import com.zenronix.core.http.AjaxParams;
import com.zenronix.customview.MessageVO;
import com.evdetra.project.Constants;
import com.evdetra.project.activity.LoginActivity;
import com.evdetra.project.activity.MainActivity;
import com.evdetra.project.engine.model.ParamsMap;
import com.evdetra.project.engine.model.ParamsVO;
import com.evdetra.project.engine.model.TrayVO;
import com.evdetra.project.util.HandlerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端业务
 * **/
public class ClientService {
	/**请求http实例**/
	private FinalHttp finalHttp = new FinalHttp();
	/**
	 * Context from the one-argument constructor, used for Toasts, Intents and HttpService. It
	 * stays null after the no-argument constructor.
	 */
	private Context mxt;
	private FinalDb finalDb = null;

	/**
	 * Leaves mxt and finalDb null, so this instance suits only the methods that never touch mxt,
	 * such as the blocking calls that return raw JSON.
	 */
	public ClientService(){
		super();
	}

	public ClientService(Context context){
		super();
		mxt = context;
		finalDb = FinalDb.create(context);
	}

	/***
	 * 客户端更新检查
	 * @param pvo ParamsVO
	 * **/
	public TrayVO clientUpdateCheck(ParamsVO pvo) throws Exception{
		if(pvo==null) pvo = new ParamsVO();
		pvo.setParams(pvo);
		AjaxParams params = pvo.getParams();
		params.put("service_code", "PORTAL_0004");
		TrayVO vo = null;
		JSONObject obj = null;
		obj = new JSONObject(finalHttp.postSync(Constants.CLICENT_UP_CHECK,params).toString());
		String code = obj.getString("code");
		String msg = obj.getString("msg");
		if(code.equals("0000")){//成功
			// The data key is optional: when it is absent, vo stays null and the caller gets null
			// instead of update details.
			boolean ishas = obj.has("data");
			if(ishas){
				JSONObject data=obj.getJSONObject("data");
				if(data!=null){
					vo =new TrayVO();
					vo.setPkgUrl(data.getString("pkg_url"));
					vo.setPortalDate(data.getString("portal_date"));
					vo.setPortalForceUpdate(data.getString("portal_force_update"));
					vo.setPortalId(data.getString("portal_id"));
					vo.setPortalUpdateLog(data.getString("portal_update_log"));
					vo.setPortalVersion(data.getString("portal_version"));
					// file_size is divided by 1024 twice and then rounded to two decimals; for
					// example, "1234567" gives 1.17737…, times 100 is 117.737, which rounds to 118
					// and becomes 1.18.
					Double fileSize = Double.parseDouble(data.getString("file_size"))/1024.0/1024.0;
					fileSize = Math.round(fileSize*100) / 100.0;
					vo.setFileSize(fileSize);
				}
			}
		}else if(code.equals("0001")){
			throw new Exception(msg);
		}else if(code.equals("UE01")){
			throw new Exception(msg);
		}else if(code.equals("0002")){
			throw new Exception(msg);
		}else if(code.equals("0003")){
			throw new Exception(msg);
		}else if(code.equals("0004")){
			throw new Exception(msg);
		}else if(code.equals("AT01")){
			// AT01 does not throw: it posts msg as a notification and returns null, because vo was
			// never filled.
			MainActivity.addNotification(msg);
		}else{
			throw new Exception(msg);
		}
		return vo;
	}
	
	/**
	 * 登陆
	 * **/
	public JSONObject login(ParamsVO pvo) throws Exception{
		if(pvo==null) pvo = new ParamsVO();
		pvo.setParams(pvo);
		AjaxParams params = pvo.getParams();
		params.put("service_code", "AUTHOR_0001");
		// No status check is made here; the caller must read code and msg from the returned
		// object, as with the other raw-JSON methods below.
		return new JSONObject(finalHttp.postSync(Constants.CLICENT_LOGIN,params).toString());
	}
	
	/***
	 * 登出接口
	 * @param pvo ParamsVO
	 * **/
	public JSONObject clicentSignOut(ParamsVO pvo) throws Exception{
		if(pvo==null) pvo = new ParamsVO();
		pvo.setParams(pvo);
		AjaxParams params = pvo.getParams();
		params.put("service_code", "AUTHOR_0002");
 		return new JSONObject(finalHttp.postSync(Constants.CLICENT_LAYOUT,params).toString());
	}
	
	/**
	 * 取验证码
	 * @throws JSONException 
	 * **/
	public JSONObject clicentCcaptcha(ParamsVO pvo) throws JSONException{
		if(pvo==null) pvo = new ParamsVO();
		pvo.setParams(pvo);
		AjaxParams params = pvo.getParams();
		params.put("service_code", "AUTHOR_0005");
		return new JSONObject(finalHttp.postSync(Constants.CLICENT_CAPTCHA,params).toString());
	}
	
	/**
	 * 修改密码
	 * @throws JSONException 
	 * **/
	public JSONObject updatePwd(ParamsVO pvo) throws JSONException{
		if(pvo==null) pvo = new ParamsVO();
		pvo.setParams(pvo);
		AjaxParams params = pvo.getParams();
		params.put("service_code", "AUTHOR_0004");
		return new JSONObject(finalHttp.postSync(Constants.PWD_MODIFY,params).toString());
	}
	
	/***
	 * 保存用户统计数据
	 * 当终端类型为客户端访问时，需传入 app_type， op_status，terminal_type三个参数
	 * 当终端类型为Portal页面访问时， 只需传入该 app_type参数，其他不需要
	 * @param object_id  页面标识_触发元素标识(Portal页面标识) 或 APP_ID(普通APP标识) 或 APP_SORT_ID(APP分类标识) 或 AD_ID(广告标识)
	 * @param app_type   (APP分类，如：流量经营、宽带经营，活动策划，VIP服务、一本账、精准营销、预付费等)
	 * @param op_status   1:启动   2:停止   3:广告栏点击   4:广告详细点击
	 * @param terminal_type  终端类型: 1:PC; 2:INTERNET; 3:MO; 4:客户端; 5:AIP
	 * @param mContext  上下文对象
	 * **/
	public void userStatistics(final String object_id,final String app_type,final String op_status,final String terminal_type,Context mContext,final String app_version){
		// The argument is copied into a final local so the anonymous Runnable can capture it; it
		// shadows the field, so this method uses the passed Context rather than the constructor's.
		final Context mxt = mContext;
		HandlerUtil.runOnUiThread(new Runnable(){
			@Override
			public void run() {//定位到UI用户线程
				Network network = Network.getInstance();
				network.init(mxt);
				int type = network.getNetWorkType();
				// A network type of 0 sends nothing and reports nothing; the event is simply
				// dropped.
				if(type!=0){
					ParamsVO vo = new ParamsVO();
					// Unlike the other requests, this one never calls setParams, so it carries
					// only what a fresh ParamsVO holds plus the keys added below.
					AjaxParams params = vo.getParams();
					params.put("object_id", object_id);
					params.put("app_type", app_type);
					params.put("op_status", op_status);
					params.put("terminal_type", terminal_type);
					params.put("service_code", "PORTAL_0007");
					params.put("app_version", app_version);
					params.put("phone_models", getPhoneModel());
					Log.i("print", params.getParamString());
					// The request is fire-and-forget: success is only logged, and no onFailure
					// override exists, so failures go to the callback's default handling.
					finalHttp.post(Constants.USER_STATISTICS, params, new AjaxCallBack<Object>() {
	
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.i("print", "is ok");
						}
						
					});
				}
			}
		});
	}
	
	/***
	 * 手机型号获取
	 * @return String
	 * **/
	private String getPhoneModel(){
		// Build.MODEL is the end-user-visible device model name reported by Android.
		return Build.MODEL;
	}
	
	/**
	 * 获取用户信息
	 * **/
	public JSONObject getUserInfo(ParamsVO pvo) throws Exception {
		if(pvo==null) pvo = new ParamsVO();
		pvo.setParams(pvo);
		AjaxParams params = pvo.getParams();
		params.put("service_code", "AUTHOR_0006");
		return new JSONObject(finalHttp.postSync(Constants.USERINFO,params).toString());
	}
	
	/**
	 * 密码找回
	 * **/
	public JSONObject forgotPassword(ParamsVO pvo) throws Exception {
		if(pvo==null) pvo = new ParamsVO();
		pvo.setParams(pvo);
		AjaxParams params = pvo.getParams();
		params.put("service_code", "AUTHOR_0009");
		return new JSONObject(finalHttp.postSync(Constants.FORGOTPASSWORD,params).toString());
	}
	
	/**
	 * 注册
	 * **/
	public JSONObject registered(ParamsVO pvo,String regionId,String staffName,String post,String department) throws Exception {
		if(pvo==null) pvo = new ParamsVO();
		pvo.setParams(pvo);
		AjaxParams params = pvo.getParams();
		params.put("service_code", "AUTHOR_0008");
		// Registration fields are added on top of the ParamsVO defaults, and a key already present
		// is replaced.
		params.put("region_id", regionId);
		params.put("staff_name", staffName);
		params.put("post", post);
		params.put("department", department);
		return new JSONObject(finalHttp.postSync(Constants.REGISTERED,params).toString());
	}
	
	/**
	 * 地市选择
	 * **/
	public void getRegionList(ParamsVO pvo) {
		// There is no null guard here, so pvo must not be null.
		pvo.setParams(pvo);
		AjaxParams params = pvo.getParams();
		params.put("service_code", "PORTAL_0008");
		finalHttp.post(Constants.REGION_GET,params,new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject obj=new JSONObject(t.toString());
					String code = obj.getString("code");
					if(code.equals("0000")){
						JSONArray regionalArray=obj.getJSONArray("data");
						// Only code "0000" stores the region array in ClientDataCache under
						// "regionalArray"; any other code leaves the cache unchanged, so readers
						// must cope with the key being absent.
						ClientDataCache.addBusinessData("regionalArray",regionalArray);
					}
				} catch (Exception e) {
					// A malformed reply is only logged at debug level; the caller is never told.
					FinalLogger.d("ClicentService",e.getMessage());
				}
			};
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
	}
	
	/**
	 * 修改个人资料保存
	 * **/
	public void userModify(ParamsVO pvo) {
		pvo.setParams(pvo);
		AjaxParams params = pvo.getParams();
		params.put("service_code", "AUTHOR_0010");
		finalHttp.post(Constants.USERMODIFY,params,new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject obj=new JSONObject(t.toString());
					String code = obj.getString("code");
					String msg = obj.getString("msg");
					if(code.equals("0000")){
						// The Toast needs mxt, so this callback depends on the Context
						// constructor.
						Toast.makeText(mxt, "保存成功!", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mxt, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					FinalLogger.d("ClicentService",e.getMessage());
				}
			};
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
	}
	
	/**
	 * ticket验证
	 * **/
	public void ticketValid(String terminalType, String osVer, String deviceId) {
		// Parameters come from ParamsMap built from the terminal type, OS version and device id
		// rather than from ParamsVO, and are sent through HttpService.
		ParamsMap map = new ParamsMap( terminalType, osVer, deviceId);
		Map<String, Object> mapParam = map.getParams();
		mapParam.put("service_code", "AUTHOR_0003");
		HttpService service = new HttpService(mxt);
		service.getHttpRequest(new HttpService.RequestCallBack() {

			@Override
			public void onSuccess(Object t) {
				JSONObject jsonObj;
				JSONObject datajson = null;
				try {
					jsonObj = new JSONObject(t.toString());
					String code = jsonObj.getString("code");
					String msg = jsonObj.getString("msg");
					if("0000".equals(code)) {
						datajson = jsonObj.getJSONObject("data");
						String validResult = datajson.getString("valid_result");
						// Inside a successful reply, a valid_result of AT01 shows a timeout Toast
						// and starts LoginActivity.
						if(validResult.equals("AT01")) {
							Toast.makeText(mxt, "您使用账号已经超时,请重新登录！", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(mxt,LoginActivity.class);
							mxt.startActivity(intent);
						}
					}else if(code.equals("AT01")){
						// AT01 as the top-level code only posts a notification and does not open
						// the login screen.
						MainActivity.addNotification(msg);
					}
				} catch (JSONException e) {
					FinalLogger.d("ClientService_ticketValid", e.getMessage());
					e.printStackTrace();
				}
			}

			// Network failures are ignored, so an unreachable server leaves the session as it is.
			@Override
			public void onFailure(Throwable t, String strMsg) {
				
			}
		}, mapParam, Constants.TICKETVALID);
	}

	/***
	 * 消息列表获取
	 * @param pvo ParamsVO
	 * **/
	public List<MessageVO> getMessageList(ParamsVO pvo) {
		if(pvo==null) pvo = new ParamsVO();
		pvo.setParams(pvo);
		AjaxParams params = pvo.getParams();
		params.put("service_code", "PORTAL_MSG_LIST_QRY");
		String result = (String)finalHttp.postSync(Constants.PORTAL_MSG_LIST_QRY,params);
		List<MessageVO> listVo = new ArrayList<MessageVO>();
		JSONObject obj = null;
		JSONArray array = null;
		JSONObject jobj = null;
		try {
			obj = new JSONObject(result);
			String code = obj.getString("code");
			String msg =  obj.getString("msg");
			if(code.equals("0000")) {
				array = obj.getJSONArray("data");
				// An empty data array is accepted and leaves the list empty.
				if(array!=null&&array.length()>0){
					int length = array.length();
					for(int i=0;i<length;i++) {
						jobj = array.getJSONObject(i);
						MessageVO message = new MessageVO();
						message.setId(jobj.getString("msg_id"));
						message.setCreate_date(jobj.getString("create_date"));
						String msgc = jobj.getString("msg_content");
						// msg_content is itself a JSON string, parsed a second time for title,
						// content and params; a missing key throws into the catch below.
						JSONObject msgContent = new JSONObject(msgc);
						message.setMsgTitle(msgContent.getString("title"));
						message.setMsgContent(msgContent.getString("content"));
						message.setCustomContent(msgContent.getString("params"));
						message.setMsgSortCode(jobj.getString("msg_code"));
						// Every message fetched here starts as unread.
						message.setRead(false);
						listVo.add(message);
					}
				}
			}else if(code.equals("AT01")) {
				// On AT01 the login screen is opened and an empty list is returned.
				Intent intent = new Intent(mxt,LoginActivity.class);
				mxt.startActivity(intent);
			}else {
				Toast.makeText(mxt, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Any exception is printed and the messages already added are kept, so a bad item
			// mid-array yields a partial list rather than an error.
			e.printStackTrace();
		}
		return listVo;
	}

	/**
	 * Copies getMessageList's result into a new list, so the caller always gets a non-null list,
	 * empty when nothing was fetched.
	 */
	public List<MessageVO> getMessageTOList(ParamsVO pvo) {
		List<MessageVO> listVo = new ArrayList<MessageVO>();
		List<MessageVO> noRead = getMessageList(pvo);
		if(!noRead.isEmpty()) {
    		listVo.addAll(noRead);
    	}
		return listVo;
	}

	
}
