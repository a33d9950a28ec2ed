/*
 * Lists the messages of one category, with loading driven by TotiPotentListView through its
 * listener callbacks. doInBackGround calls objects to build the list, callBackListData hands the
 * list to the adapter, and onHeadRefresh forces the next load to skip the cache. When the intent
 * carries an httpUrl, messages come from the server and are cached in ClientDataCache under
 * sortType; otherwise they are read from the local FinalDb, filtered by category and user. Tapping
 * a message opens MsgDetailActivity and, for unread local messages, reports the read to the server
 * and updates the stored row when the server reports success. updateData merges cached new
 * messages with stored ones and posts the result through mHandler; objList, msgCenterAdapter and
 * messageCenterActivity are static.
 */
package com.evdetra.project.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronix.commonlibrary.R;
import com.zenronix.core.FinalDb;
import com.zenronix.core.FinalHttp;
import com.zenronix.core.FinalLogger;
import com.zenronix.core.HttpService;
import com.zenronix.core.annotation.view.ViewInject;
import com.zenronix.core.cache.ClientDataCache;
import com.zenronix.core.http.AjaxParams;
import com.zenronix.customview.LoadMoreListView;
import com.zenronix.customview.MessageVO;
import com.zenronix.customview.SlideView;
import com.zenronix.customview.TotiPotentListView;
import com.evdetra.project.Constants;
import com.evdetra.project.adapter.MessageCenterAdapter;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.ParamsMap;
import com.evdetra.project.engine.service.AppService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心界面
 */
@SuppressLint("NewApi")
public class MessageCenterActivity extends BaseActivity implements TotiPotentListView.ICommViewListener, SlideView.OnSlideListener{
	/**
	 * These views are filled by ViewInject from the layout ids, and click="goBack" wires the named
	 * views to goBack.
	 */
	@ViewInject(id = R.id.title_bar_name)
    TextView text;
	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.title_bar_menu_share)
    ImageButton menuImg;
	@ViewInject(id = R.id.title_bar_menu_btn,click="goBack")
	ImageButton appMenu;
	@ViewInject(id=com.chinatelecom.xinjiang.portal.R.id.loaddataview)
	TotiPotentListView loadDataView;
	@ViewInject(id=com.chinatelecom.xinjiang.portal.R.id.tv_left,click="goBack")
	private TextView mTvLeft;
	
    private static final String TAG = "MessageCenterActivity";
    public static MessageCenterActivity messageCenterActivity;
    
	private LoadMoreListView loadMoreListView = null;
	public static MessageCenterAdapter msgCenterAdapter;
	private AppService service = new AppService(this);
	private FinalDb finalDb = null;
	/**
	 * Holds the list currently shown. objects and mHandler replace it, and the item click indexes
	 * into it by list position.
	 */
	public static ArrayList<Object> objList = null;
    private String sortId = null;
    private String sortType = null;
    private String sort_url = null;
    /**
     * Set by onHeadRefresh so that the next remote load bypasses the cache; objects resets it at
     * the end of every load.
     */
    private boolean isHeadRefresh = false;//刷新开关 （是否刷新）
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.chinatelecom.xinjiang.portal.R.layout.message_center);
		initView();
	}
	
	/**
	 * 进行控件初始化，为控件注册监听对象
	 */
	public void initView() {
		appMenu.setBackgroundResource(com.chinatelecom.xinjiang.portal.R.drawable.backbutton);
		appMenu.setVisibility(View.GONE);
		mTvLeft.setVisibility(View.VISIBLE);
		menuImg.setVisibility(View.GONE);
		// The intent supplies the title, sortId, httpUrl and sortType; a non-blank httpUrl selects
		// the remote mode for this screen.
		text.setText(getIntent().getStringExtra("title"));
		sortId = getIntent().getStringExtra("sortId");
		sort_url = getIntent().getStringExtra("httpUrl");
		sortType = getIntent().getStringExtra("sortType");
		loadMoreListView = loadDataView.getLoadMoreListView();
		loadDataView.setCommViewListener(this);
		loadDataView.setNodataShowNoIcon(com.chinatelecom.xinjiang.portal.R.drawable.qry_no_data);
		msgCenterAdapter = new MessageCenterAdapter(this, loadMoreListView);
		loadMoreListView.setAdapter(msgCenterAdapter);
		messageCenterActivity = this;
		// Pull-to-refresh is enabled only in remote mode; sliding items are turned off in both
		// modes.
		if(sort_url != null && !sort_url.trim().equals("")){
			loadMoreListView.setIsSlideView(false);
			loadDataView.setPullToreshareEnable(true);
		}else{
			loadDataView.setPullToreshareEnable(false);
			loadMoreListView.setIsSlideView(false);
		}
		
		loadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id){
				try{
					// The tapped position is used directly as the index into objList.
					MessageVO msgvo = (MessageVO)objList.get(position);
					if(msgvo != null){
						showDetail(msgvo, position, view);
					}
					msgvo.setRead(true);
					objList.set(position, msgvo);
					msgCenterAdapter.notifyDataSetChanged();
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		service = new AppService(this);
		// finalDb is created here, so initView must run before objects or saveMessageToDB use it.
		finalDb = FinalDb.create(this);//获取或创建数据库实例
	}

	private void hideImportnt(MessageVO msgvo) {
	}
	
	/**
	 * 显示消息详情，如果没有阅读，标记为已阅读（提交到后台）
	 * 
	 * @param msgvo 要显示详情的消息
	 */
	public void showDetail(MessageVO msgvo,int location ,View view) {
		// A read is reported only in local mode and only for an unread message; the detail screen
		// opens in every case.
		if((sort_url == null || sort_url.trim().equals("")) && !msgvo.isRead()){
			readMessage(msgvo, location, view);
		}
		runingApp(msgvo);
	}

	/**
	 * 功能描述：标记用户已阅读某消息
	 * @param msgvos 已阅读的消息
	 */
	public void readMessage(final MessageVO msgvos,final int location ,final View view) {
		HttpService service = new  HttpService(this,false);
		// The request starts from the device parameters, and the service code and message id are
		// added to them.
		ParamsMap paramsMap = new ParamsMap(getTabletDevice(),getOsVersion(),getDeviceId_2());
		Map<String,Object> map = paramsMap.getParams();
		map.put("service_code", "MSG_HAD_READ");
		map.put("msg_id", msgvos.getId());
		HttpService.RequestCallBack requestCallBack = new HttpService.RequestCallBack() {
			@Override
			public void onSuccess(Object result) {
				try{
					JSONObject object = new JSONObject(result.toString());
					String code = object.getString("code");
					String msg = object.getString("msg");
					// "0000" updates the local row, "AT01" raises a notification carrying the
					// server's msg text, and any other code is ignored, as is a failed request.
					if(code.equals("0000")){
						saveMessageToDB(msgvos);
					}else if(code.equals("AT01")){
						MainActivity.addNotification(msg);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
			}
		};
		service.getHttpRequest(requestCallBack, map, Constants.MSG_PUSH_RESULT_QRY);
	}
	
	// 标记用户已阅读某消息
	public void readMessage(final MessageVO msgvos) {
		HttpService service = new  HttpService(this,false);
		ParamsMap paramsMap = new ParamsMap(getTabletDevice(),getOsVersion(),getDeviceId_2());
		Map<String,Object> map = paramsMap.getParams();
		map.put("service_code", "MSG_HAD_READ");
		map.put("msg_id", msgvos.getId());
		HttpService.RequestCallBack requestCallBack = new HttpService.RequestCallBack() {
			@Override
			public void onSuccess(Object result) {
				try{
					JSONObject object = new JSONObject(result.toString());
					String code = object.getString("code");
					String msg = object.getString("msg");
					if(code.equals("0000")){
						saveMessageToDB(msgvos);
					}else if(code.equals("AT01")){
						MainActivity.addNotification(msg);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
			}
		};
		service.getHttpRequest(requestCallBack, map, Constants.MSG_PUSH_RESULT_QRY);
	}
	
	/**
	 * 功能描述：对某条消息标志为已读
	 */
	private void saveMessageToDB(MessageVO messageVO){
		if(messageVO != null){
			// The where clause is built by concatenation, with the id quoted through escapeSql.
			finalDb.update(messageVO, "id = '"+escapeSql(messageVO.getId())+"'");
		}
	}

	// 转义 SQL 字符串中的单引号
	private static String escapeSql(Object value){
		// Single quotes are doubled, so O'Neil becomes O''Neil, and String.valueOf turns null into
		// "null".
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * 运行对应的应用，传递数据，展现消息信息详情
	 * 
	 * @param messagevo 要展现的消息
	 */
	public void runingApp(MessageVO messagevo) {
		AMS ams = AMS.getInstance();//定义系统进入应用管理的入口
         ams.init(this);
		 if (messagevo != null) {
			 try {
				// customContent is parsed as JSON. For msg_type "NONE" no app extras are added;
				// any other type requires app_id and action_page. A missing key throws
				// JSONException, which shows a toast instead of opening the detail screen.
				JSONObject obj = new JSONObject(messagevo.getCustomContent());
				String msgType = obj.getString("msg_type");
				Intent intent = new Intent(getApplicationContext(),MsgDetailActivity.class);
				intent.putExtra("title", messagevo.getMsgTitle());
				intent.putExtra("date", messagevo.getCreate_date());
				intent.putExtra("content", messagevo.getMsgContent());
				intent.putExtra("customContent", messagevo.getCustomContent());
				intent.putExtra("msgType", msgType);
				if(msgType.equals("NONE")){//判断消息页面
					// 不处理
				} else {
					String appid = obj.getString("app_id");
					String action_page = obj.getString("action_page");
					intent.putExtra("appid", appid);
					intent.putExtra("action_page", action_page);
				}
				startActivity(intent);// 进入消息详情页面
			} catch (JSONException e) {
				Toast.makeText(this, "数据解析错误", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	@Override
	public List<Object> doInBackGround(int CurrentPage) {
		try {
			// Waits 30 ms and then builds the list; any JSON or interrupt exception is printed and
			// null is returned.
			Thread.sleep(30);
			return objects(CurrentPage);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<Object> objects(int currentPage) throws JSONException {
		// A new list is created on every call, replacing the one that item clicks index into.
		objList = new ArrayList<Object>();//存储到list集合里面
		if(sort_url != null && !sort_url.trim().equals("")){
			JSONArray objs = null;
			try {
				// The cached JSONArray is keyed by sortType; the server is queried when nothing is
				// cached or a head refresh is pending.
				objs = (JSONArray)ClientDataCache.getBusinessData(sortType);
				if (objs == null || isHeadRefresh) {
					objs = getMsgList(sort_url, sortId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (objs != null && objs.length() > 0) {
					int length=objs.length();
					for (int i = 0; i < length; i++) {
						// Each entry needs msg_id, create_date and msg_content, where msg_content
						// is itself a JSON string holding title, content and params. A missing key
						// throws out of objects.
						JSONObject jobj = objs.getJSONObject(i);
						MessageVO msg = new MessageVO();
						msg.setId(jobj.getString("msg_id"));
						msg.setCreate_date(jobj.getString("create_date"));
						String msgc = jobj.getString("msg_content");
						JSONObject msgContent = new JSONObject(msgc);
						msg.setMsgTitle(msgContent.getString("title"));
						msg.setMsgContent(msgContent.getString("content"));
						msg.setCustomContent(msgContent.getString("params"));
						msg.setRead(false);
						objList.add(msg);
					}
			}
			
		}else{
			// In local mode the user id comes from the cached UserInfo object; if it cannot be
			// read, the error is logged and null is returned.
			JSONObject userInfo = (JSONObject)ClientDataCache.getBusinessData("UserInfo");//UserInfo jsonobject
			String userId = "";
			try {
				 userId = userInfo.getString("user_id");//判断是哪个用户（编号）
			} catch (Exception e1) {
				FinalLogger.e(MessageCenterActivity.class.getName(), e1.getMessage());
				return null;
			}
			try {
				// Rows are ordered by isRead and then newest first. A database error is logged,
				// and the list stays empty.
				List<MessageVO> messageList = finalDb.findAllByWhere(MessageVO.class, "msgSortCode = '"+escapeSql(sortType)+"' and userId = '"+escapeSql(userId)+"'", "isRead,create_date desc");
				  objList.addAll(messageList);
			} catch (Exception e) {
				FinalLogger.e(MessageCenterActivity.class.getName(), e.getMessage());
			}
		}
		isHeadRefresh = false;
		return objList;
	}

	@Override
	public void callBackListData(List<Object> list) {
		msgCenterAdapter.setList(list, true);
	}

	@Override
	public void onHeadRefresh() {
		// Sets the flag and clears the adapter, so the next load refetches from the server instead
		// of reading the cache.
		isHeadRefresh = true;
		msgCenterAdapter.clear();
	}

	@Override
	public void goBack(View v){
		finish();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// The list is reloaded every time the screen resumes.
		loadDataView.initData();
	}

	@Override
	public void onSlide(View view, int status) {}

	public JSONArray getMsgList(String url, String sortId){
		JSONArray my_array = null;
		if(url.contains("http://")||url.contains("https://")){
			String httpurl = url.substring(0, url.indexOf("?"));
			String httpParams = url.substring(url.indexOf("?") + 1,url.length());
			ParamsMap paramsMap = new ParamsMap(getTabletDevice(),getOsVersion(), getDeviceId_2());
			Map<String, Object> params = paramsMap.getParams();
			String[] pairs = httpParams.split("&");
			int length = pairs.length;
			for (int i = 0; i < length; i++) {
				String strParam = pairs[i];
				String[] keyValue = strParam.split("=");
				params.put(keyValue[0], keyValue[1]);//向params中插入参数
			}
			params.put("msg_sort_id", sortId);
			String ticket = String.valueOf(ClientDataCache.getBusinessData("ticket"));
					params.put("ticket", ticket);
			AjaxParams ajaxParams = getParams(params);
			FinalHttp finalHttp = new FinalHttp();
			// getSync waits for the response before parsing continues.
			Object object = finalHttp.getSync(httpurl, ajaxParams);
			try {
				JSONObject obj = new JSONObject(object.toString());
				String code = obj.getString("code");
				String msg = obj.getString("msg");
				// On "0000" the data array is cached under sortType. On "AT01" the login screen
				// opens and this screen finishes; any other code shows the server's msg as a
				// toast.
				if (code.equals("0000")) {
					my_array = obj.getJSONArray("data");
					ClientDataCache.addBusinessData(sortType, my_array);
				} else if (code.equals("AT01")) {
					Intent intent = new Intent(this,LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return my_array;
	}
	
	public void updateData(){
		try{
			@SuppressWarnings("unchecked")
			List<MessageVO> msgList = (List<MessageVO>)ClientDataCache.getBusinessData("new_message_list_key");
			// Runs only when the cache holds a non-empty list of new messages; otherwise the shown
			// list is left unchanged.
			if(msgList != null && !msgList.isEmpty()){
				// 复制一份，缓存中的列表不被改动；objList 重新装载
				msgList = new ArrayList<MessageVO>(msgList);
				objList = new ArrayList<Object>();
				String userCode = (String)ClientDataCache.getBusinessData("loginCode");
				// Stored messages are selected by appName matching the cached loginCode, newest
				// first.
				String strWhere = "appName = '"+escapeSql(userCode)+"'";
				//获取数据库消息数据
				List<MessageVO> list = finalDb.findAllByWhere(MessageVO.class, strWhere, "create_date desc");

				// Stored messages are appended after the cached new ones (in the copy). Only entries
				// whose sort code matches this screen are added to the new objList.
				if(!list.isEmpty()){

                    //数据库消息数据加入消息缓存集合中
					msgList.addAll(list);

                }

                //消息缓存集合不为空，遍历所有消息
                for(int i=0; i<msgList.size(); i++){
					MessageVO vo = msgList.get(i);
					//如果消息分类与当前分类一致，则加入消息集合
					if(vo.getMsgSortCode().equals(sortType))
					    objList.add(vo);
				}

                // The filtered list goes to mHandler, which makes it the current objList and
                // passes it to the adapter.
                Message msg = mHandler.obtainMessage(1001, objList);
                mHandler.sendMessage(msg);

			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Created without a Looper argument, this handler is bound to the thread that constructs the
	 * activity.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			objList = (ArrayList<Object>)msg.obj;
			msgCenterAdapter.update(objList);
		}
	};

	/**
	 * An empty map gives null. Each value is converted with toString, and empty strings are
	 * skipped. A null value throws; the exception is caught, and the keys after it are left out.
	 */
	public AjaxParams getParams(Map<String, Object> map) {
		AjaxParams ajaxParams;
		if (map.isEmpty()) {
			ajaxParams = null;
		} else {
			ajaxParams = new AjaxParams();
			try {
                for(String key:map.keySet()){
                    String val = map.get(key).toString();
                    if(!val.isEmpty()){
                        ajaxParams.put(key, val);
                    }
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ajaxParams;
	}

}
