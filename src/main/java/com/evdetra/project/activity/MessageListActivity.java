/*
 * Shows the signed-in user's message list, kept in a local database and filled from a server. On
 * pull-to-refresh a queued task runs on a worker thread: it fetches messages, stores the ones
 * whose ids are not yet saved for this user, reloads all of the user's rows into the static mData,
 * and then gives that list to the adapter on the UI thread. Tapping a row opens a detail screen.
 * For an unread message it also sends a read request, and the reply writes the row back to the
 * database. onResume reloads from the database every time the screen returns after its first
 * start.
 */
package com.evdetra.project.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.task.AbThread;
import com.ab.view.listener.AbOnRefreshListener;
import com.ab.view.pullview.AbPullView;
import com.zenronix.commonlibrary.R;
import com.zenronix.core.FinalDb;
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
import com.evdetra.project.adapter.MessageListAdapter;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.ParamsMap;
import com.evdetra.project.engine.model.ParamsVO;
import com.evdetra.project.engine.service.ClientService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MessageListActivity extends BaseActivity implements TotiPotentListView.ICommViewListener, SlideView.OnSlideListener {

	private static final String TAG = "MessageCenterActivity";

	private LoadMoreListView loadMoreListView;
	private TextView textView = null;
	private FinalDb finalDb = null;

	private boolean isHeadRefresh = false;
	private String mUserId;

	@ViewInject(id = R.id.title_bar_name)
	TextView mTvTitle;
	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.loaddataview)
	TotiPotentListView loadDataView;
	private AbTaskQueue mAbTaskQueue = null;
	/**
	 * Static so that the static mHandler can reach them. Each holds whatever the most recently
	 * created instance set in initView and initParam.
	 */
	public static MessageListAdapter mAdapter;
	public static ArrayList<Object> mData = null;

	public static MessageListActivity mActivity;

	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.mPullView)
	AbPullView mAbPullView;

	/**
	 * Puts the list carried in msg.obj in place of mData and hands it to the adapter. The handler
	 * is bound to the looper of the thread that initialises this class.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mData = (ArrayList<Object>) msg.obj;
			mAdapter.update(mData);
		}
	};
	/**
	 * Keeps onResume from reloading on the first resume, which comes straight after onCreate.
	 */
	private boolean mIsFirst = true;
	private RelativeLayout notDataView;

	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.title_bar_menu_share)
	ImageButton menuImg;
	@ViewInject(click = "goBack", id = R.id.title_bar_menu_btn)
	ImageButton appMenu;
	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.tv_left,click="goBack")
	private TextView mTvLeft;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(com.chinatelecom.xinjiang.portal.R.layout.message_list);
		// Must run before initView: it creates finalDb and mData, and initDataView reads
		// mData.size().
		initParam();
		initView();
		loadDataView.initData();
	}

	private LinearLayout.LayoutParams layoutParamsFF = null;

	private void initParam() {
		mActivity = this;
		finalDb = FinalDb.create(this);
		mData = new ArrayList<Object>();
		// 获取用户信息
		JSONObject obj = (JSONObject) ClientDataCache.getBusinessData("UserInfo");
		// If the cache has no UserInfo or it lacks user_id, the exception is only logged and
		// mUserId stays null, so doInBackGround later returns null without fetching.
		try {
			mUserId = obj.getString("user_id");
		} catch (Exception e) {
			e.printStackTrace();
		}

		layoutParamsFF = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	}

	public void initView() {
		appMenu.setBackgroundResource(com.chinatelecom.xinjiang.portal.R.drawable.backbutton);
		appMenu.setVisibility(View.GONE);
		menuImg.setVisibility(View.GONE);
		mTvTitle.setText("公告");
		loadMoreListView = loadDataView.getLoadMoreListView();
		loadDataView.setCommViewListener(this);
		loadDataView.setNodataShowNoIcon(com.chinatelecom.xinjiang.portal.R.drawable.qry_no_data);
		mAdapter = new MessageListAdapter(MessageListActivity.this,loadMoreListView);
		loadMoreListView.setAdapter(mAdapter);
		loadDataView.setPullToreshareEnable(true);
		loadMoreListView.setIsSlideView(false);
		initDataView();
		// One task item serves every refresh; each pull queues the same item again.
		mAbTaskQueue = AbTaskQueue.getInstance();
		final AbTaskItem item = new AbTaskItem();
		item.listener = new AbTaskListener() {

			@Override
			public void get() {
				// 此处在线程中

				try {
					// Runs on the task queue's worker thread; doInBackGround(0) replaces mData with
					// a new list, and update() then renders it on the UI thread.
					Thread.sleep(500);
					doInBackGround(0);
				} catch (Exception e) {
				}

			}

			@Override
			public void update() {
				// 此处在UI主线程中
				// 刷新完毕，暂停刷新动画
				mAbPullView.stopRefresh();
				// Reads mData after get has replaced it, so the adapter receives the freshly
				// loaded list.
				callBackListData(mData);
			}
		};
		// 设置刷新
		mAbPullView.setAbOnRefreshListener(new AbOnRefreshListener() {
			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(item);
			}
		});

		loadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				try {
					// position indexes mData directly. Any exception here, such as an out-of-range
					// index or an item that is not a MessageVO, is caught and logged.
					MessageVO vo = (MessageVO) mData.get(position);
					if (vo != null) {
						showDetail(vo, position, view);
					}
					// The item is marked read locally and redrawn at once, without waiting for the
					// server reply to readMessage.
					vo.setRead(true);
					mData.set(position, vo);
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Description:一级页面详情
	 */
	public void showDetail(MessageVO msg, int position, View view) {

		// 未阅读时先更新阅读标志，然后跳转到详情页面
		if (!msg.isRead()) {
			// readMessage is asynchronous, so the detail screen opens before its reply arrives.
			readMessage(msg, position, view);
		}
		goToMsgDetail(msg);

	}

	/**
	 * Description:消息阅读
	 */
	public void readMessage(final MessageVO msgVO, int position, View view) {
		// Sends the common device parameters plus service_code MSG_HAD_READ and the message id to
		// Constants.MSG_PUSH_RESULT_QRY. position and view are not read.
		HttpService httpService = new HttpService(MessageListActivity.this, false);

		ParamsMap paramsMap = new ParamsMap(this.getTabletDevice(), this.getOsVersion(), this.getDeviceId_2());
		Map<String, Object> paramsMapData = paramsMap.getParams();
		paramsMapData.put("service_code", "MSG_HAD_READ");
		paramsMapData.put("msg_id", msgVO.getId());

		httpService.getHttpRequest(new HttpService.RequestCallBack() {
			@Override
			public void onSuccess(Object result) {
				try {
					JSONObject object = new JSONObject(result.toString());
					String code = object.getString("code");
					String msg = object.getString("msg");
					// Code 0000 writes the row back to the database, and AT01 passes the server's
					// msg to MainActivity.addNotification. Other codes, parse errors and failures
					// change nothing.
					if (code.equals("0000")) {
						saveMessageToDB(msgVO);
					} else if (code.equals("AT01")) {
						MainActivity.addNotification(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
			}
		}, paramsMapData, Constants.MSG_PUSH_RESULT_QRY);
	}

	/**
	 * Description:消息阅读
	 */
	public void readMessage(final MessageVO msgVO) {
		// Sends the same read request as the three-argument overload and handles the reply the
		// same way.
		HttpService httpService = new HttpService(MessageListActivity.this, false);

		ParamsMap paramsMap = new ParamsMap(this.getTabletDevice(), this.getOsVersion(), this.getDeviceId_2());
		Map<String, Object> paramsMapData = paramsMap.getParams();
		paramsMapData.put("service_code", "MSG_HAD_READ");
		paramsMapData.put("msg_id", msgVO.getId());

		httpService.getHttpRequest(new HttpService.RequestCallBack() {
			@Override
			public void onSuccess(Object result) {
				try {
					JSONObject object = new JSONObject(result.toString());
					String code = object.getString("code");
					String msg = object.getString("msg");
					if (code.equals("0000")) {
						saveMessageToDB(msgVO);
					} else if (code.equals("AT01")) {
						MainActivity.addNotification(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
			}
		}, paramsMapData, Constants.MSG_PUSH_RESULT_QRY);
	}

	/**
	 * 更新DB数据库中的消息
	 * 
	 * @param messageVO
	 */
	private void saveMessageToDB(MessageVO messageVO) {
		if (messageVO == null) {
			return;
		}
		// Single quotes in the id are doubled so the value stays inside the SQL literal; for
		// example, id a'b becomes 'a''b'.
		finalDb.update(messageVO, "id = '" + String.valueOf(messageVO.getId()).replace("'", "''") + "'");
	}

	public void goToMsgDetail(MessageVO vo) {
		AMS ams = AMS.getInstance();

		ams.init(MessageListActivity.this);

		// A null message opens nothing.
		if (vo != null) {
			Intent intent = new Intent(getApplicationContext(), MsgDetailActivity.class);
			intent.putExtra("title", vo.getMsgTitle());
			intent.putExtra("date", vo.getCreate_date());
			intent.putExtra("content", vo.getMsgContent());
			intent.putExtra("customContent", vo.getCustomContent());
			startActivity(intent);
		}

	}

	@Override
	public List<Object> doInBackGround(int CurrentPage) {
		List<Object> result = null;
		try {

			Thread.sleep(30);

			// With no user id, null is returned and mData is left unchanged.
			if (mUserId == null) {
				return null;
			}
			result = objects(CurrentPage);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the shared mData, not a page. currentPae is not read, so every page number yields
	 * the user's full stored list.
	 */
	public List<Object> objects(int currentPae) throws JSONException {
		ClientService clientService = new ClientService(MessageListActivity.this);
		// 发送消息请求
		List<MessageVO> msgList = clientService
				.getMessageTOList((new ParamsVO(this.getTabletDevice(), this.getOsVersion(), this.getDeviceId_2())));
		// save must finish before initDataByDb so that newly fetched rows are included in the
		// reload.
		save(msgList);// 存放到数据库

		initDataByDb();
		isHeadRefresh = false;
		return mData;
	}

	/**
	 * Fills a new list and then puts it in place of the shared mData, so the list that the UI
	 * thread reads is never changed from this worker thread. If the query throws, mData becomes
	 * empty and the error is only logged.
	 */
	public void initDataByDb() {
		ArrayList<Object> data = new ArrayList<Object>();
		try {
			// Rows are ordered by isRead, then by create_date with the newest first. The user id
			// is quoted the same way as in saveMessageToDB.
			List<MessageVO> messageList = finalDb.findAllByWhere(MessageVO.class,
					"userId = '" + String.valueOf(mUserId).replace("'", "''") + "'",
					"isRead,create_date desc");
			data.addAll(messageList);
		} catch (Exception e1) {
			FinalLogger.e(MessageListActivity.class.getName(), e1.getMessage());
		}
		mData = data;
	}

	@Override
	public void callBackListData(List<Object> list) {
		mAdapter.update((ArrayList<Object>) list);
		// A null or empty list hides loadDataView and shows the pull view, which holds the no-data
		// layout added in initDataView. A non-empty list does the reverse.
		if (list == null || list.isEmpty()) {
			loadDataView.setVisibility(View.GONE);
			mAbPullView.setVisibility(View.VISIBLE);
		} else {
			loadDataView.setVisibility(View.VISIBLE);
			mAbPullView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onHeadRefresh() {
		// Only sets the flag; objects clears it after each fetch.
		isHeadRefresh = true;
	}

	@Override
	public void goBack(View v) {
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new thread and item are built on every resume, but they run only from the second
		// resume on. get reloads mData off the UI thread, and update then hands it to the adapter.
		final AbThread thread = new AbThread();
		final AbTaskItem item = new AbTaskItem();
		item.listener = new AbTaskListener() {

			@Override
			public void get() {
				// 此处在线程中
				initDataByDb();
			}

			@Override
			public void update() {
				// 此处在UI主线程中
				mAdapter.update(mData);
			}
		};

		if (!mIsFirst) {
			thread.execute(item);
		}
		mIsFirst = false;
	}

	/**
	 * 定义slide时的操作
	 */
	@Override
	public void onSlide(View view, int status) {
	}

	/**
	 * Copies a map into AjaxParams and skips values whose text is empty; for example, {a:"1",
	 * b:""} yields params holding only a. An empty map returns null. If a value is null, toString
	 * throws, the exception is logged, and the params added so far are returned.
	 */
	public AjaxParams getParams(Map<String, Object> paramsMapData) {
		AjaxParams params = null;
		if (paramsMapData.isEmpty()) {
			return null;
		} else {
			params = new AjaxParams();
			try {
				for (String key : paramsMapData.keySet()) {
					String val = paramsMapData.get(key).toString();
					if (!val.isEmpty()) {
						params.put(key, val);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return params;
	}

	/**
	 * Only ids missing from this user's DB rows, read or unread, are saved.
	 */
	public void save(List<MessageVO> msgList) {
		if (msgList.isEmpty()) {
			return;
		}
		ArrayList<MessageVO> messagesOfDb = (ArrayList<MessageVO>) finalDb.findAllByWhere(MessageVO.class,
				"userId = '" + String.valueOf(mUserId).replace("'", "''") + "'");
		// With no stored rows for this user, every fetched message is tagged with mUserId and
		// saved.
		if (messagesOfDb == null || messagesOfDb.isEmpty()) {
			for (MessageVO mv : msgList) {
				mv.setUserId(mUserId);
				finalDb.save(mv);
			}
			return;
		}

		// Used as a set of stored ids. Fetched ids are trimmed before lookup but stored ids are
		// not, so a stored a1 matches a fetched " a1 ".
		Map<String, String> idMap = new HashMap<String, String>();

		for (MessageVO mvTmp : messagesOfDb) {
			idMap.put(mvTmp.getId(), mvTmp.getId());
		}

		for (MessageVO mv : msgList) {
			if (!idMap.containsKey(mv.getId().trim())) {
				mv.setUserId(mUserId);
				finalDb.save(mv);
			}
		}
	}

	public void initDataView() {
		// The no-data layout is inflated and added to the pull view only once. Each call then
		// shows it when mData is empty and hides it otherwise.
		if (notDataView == null) {
			notDataView = (RelativeLayout) LayoutInflater.from(this)
					.inflate(com.chinatelecom.xinjiang.portal.R.layout.comment_no_data_layout, null);
			TextView textview = (TextView) notDataView
					.findViewById(com.chinatelecom.xinjiang.portal.R.id.tvNotDataTxt);
			textview.setText("抱歉!暂无数据!");
			ImageView imageView = (ImageView) notDataView
					.findViewById(com.chinatelecom.xinjiang.portal.R.id.ivNotDataDefaultImg);
			imageView.setImageResource(com.chinatelecom.xinjiang.portal.R.drawable.qry_no_data);

			mAbPullView.addChildView(notDataView);
		}

		if (mData.size() > 0) {
			notDataView.setVisibility(View.GONE);
		} else {
			notDataView.setVisibility(View.VISIBLE);
		}

	}
}
