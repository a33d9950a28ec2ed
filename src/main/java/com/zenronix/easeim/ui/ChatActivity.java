/*
 * Chat screen for one conversation. It loads the conversation's stored messages from ImDbManager
 * into mData and shows them through ChatAdapter. A pull-down prepends older pages, and the custom
 * keyboard sends text, voice, image and file messages through ImChatHelper. EventBus events for
 * this chat update message status or append incoming messages. mData is the list the adapter
 * displays, and row redraws are posted through mHandler. initView stores the intent extras and
 * views that initData then uses to query the database and build the list.
 */
package com.zenronix.easeim.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronix.easeim.ImClient;
import com.zenronix.easeim.ImConstant;
import com.zenronix.easeim.ImLaunch;
import com.zenronix.easeim.R;
import com.zenronix.easeim.adapter.ChatAdapter;
import com.zenronix.easeim.api.ImApi;
import com.zenronix.easeim.api.ImEvent;
import com.zenronix.easeim.db.ImDbManager;
import com.zenronix.easeim.emoji.EmojiIcon_;
import com.zenronix.easeim.emoji.EmojiUtil;
import com.zenronix.easeim.entity.FaceIcon;
import com.zenronix.easeim.entity.ImEnums;
import com.zenronix.easeim.entity.ImMessage;
import com.zenronix.easeim.entity.ImUser;
import com.zenronix.easeim.entity.Recorder;
import com.zenronix.easeim.helper.ImChatHelper;
import com.zenronix.easeim.listener.ImChatHelperListener;
import com.zenronix.easeim.listener.OnChatItemClickListener;
import com.zenronix.easeim.listener.OnOperationListener;
import com.zenronix.easeim.manager.MediaManager;
import com.zenronix.easeim.widget.ChatMenuPopupWindow;
import com.zenronix.easeim.widget.KJChatKeyboard;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.kymjs.kjframe.utils.FileUtils;

/**
 * 聊天界面
 */
public class ChatActivity extends ImBaseActivity implements View.OnClickListener, ImChatHelperListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Request codes for the album, camera and file pickers; onActivityResult tells the results
	 * apart by these values.
	 */
	private final static int REQUEST_CAMERA = 0x114;
	public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 1;
	private final static int FILE_SELECT_CODE = 1010;

	/**
	 * Handler message codes; SEND_MESSAGE matches a case that does nothing.
	 */
	private final static int REFRESH_COMPLETE = 0X110;
	private final static int REFRESH_COMPLETE_EMPTY = 0X111;
	private static final int REFERSH_SINGITEM = 0X112;
	private static final int SEND_MESSAGE = 275;

	private ListView mRealListView;
	private RelativeLayout mIvBackLayout;
	private ImageView mIvBackimg;
	private ImageView mIvOpts;
	private ChatAdapter adapter;
	private Context mContext;
	private KJChatKeyboard box;
	private String currentChatId;
	private String currentChatName;
	private ImEnums.ChatType chatType;
	private SwipeRefreshLayout chatSwipeLy;
	private ImUser imUser;
	private ImChatHelper imChatHelper;
	/**
	 * Messages in display order: refresh pages are inserted at index 0 and new messages are
	 * appended at the end. Positions from the adapter's click callbacks index into this list.
	 */
	List<ImMessage> mData = new ArrayList<ImMessage>();
	/**
	 * Size of the page most recently prepended by onRefresh. Selecting index count - 1 places the
	 * last older message at the top, directly above the message that was first before the refresh.
	 */
	private int latestRefershCount = 0;

	/**
	 * Created during activity construction, so it uses the main looper; all list and adapter
	 * updates below run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_COMPLETE:
				adapter.refresh(mData);
				mRealListView.setSelection(latestRefershCount - 1);
				chatSwipeLy.setRefreshing(false);
				break;
			case REFRESH_COMPLETE_EMPTY:
				chatSwipeLy.setRefreshing(false);
				break;
			case REFERSH_SINGITEM:
				ImMessage imMessage = (ImMessage) msg.obj;
				// Scans from the end and replaces the first match with the new object, then
				// redraws only row i; if no message id matches, nothing changes.
				for (int i = mData.size() - 1; i >= 0; i--) {
					if (mData.get(i).getMsgId().equals(imMessage.getMsgId())) {
						mData.set(i, imMessage);
						adapter.refreshSingleItem(mRealListView, imMessage, i);
						break;
					}
				}
				break;
			case SEND_MESSAGE:
				break;
			}
		}

		;

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy, so chat events arrive only while this activity
		// exists.
		EventBus.getDefault().register(this);
		System.out.println("chat-----onCreate");
	}

	@Override
	public void initRootView() {
		setContentView(R.layout.activity_chat);
	}

	@Override
	public void initView() {
		chatType = (ImEnums.ChatType) getIntent().getSerializableExtra("chatType");
		currentChatId = getIntent().getStringExtra("chatId");
		currentChatName = getIntent().getStringExtra("chatName");
		if (getIntent().hasExtra("imuser")) {
			imUser = (ImUser) getIntent().getSerializableExtra("imuser");
		}

		// If the IM session is not logged in but a user was passed in the intent, asks ImLaunch to
		// check and restore the session.
		if (!ImApi.getInstance().getImIsLogin() && imUser != null) {
			ImLaunch.getInstance(this, imUser).checkImStatus();
		}
		mContext = this;
		imChatHelper = new ImChatHelper(mContext, this);
		chatSwipeLy = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_ly);
		box = (KJChatKeyboard) findViewById(R.id.chat_msg_input_box);
		mRealListView = (ListView) findViewById(R.id.chat_listview);
		mIvBackLayout = (RelativeLayout) findViewById(R.id.left_layout);
		mIvBackimg = (ImageView) findViewById(R.id.left_image);
		TextView mTvTitle = (TextView) findViewById(R.id.title);
		mIvOpts = (ImageView) findViewById(R.id.right_image);
		// Without a chat name extra, the title falls back to the contact's name looked up by chat
		// id.
		if (TextUtils.isEmpty(currentChatName)) {
			mTvTitle.setText(ImClient.getNameByContactId(currentChatId));
		} else {
			mTvTitle.setText(currentChatName);
		}

		chatSwipeLy.setOnRefreshListener(this);
		mIvBackimg.setImageResource(R.drawable.ic_back_im);
		mIvOpts.setImageResource(R.drawable.icon_group_members);
		mIvOpts.setOnClickListener(this);
		mIvBackLayout.setOnClickListener(this);
		mRealListView.setSelector(android.R.color.transparent);

		// Recording permission is requested up front because voice messages are recorded from the
		// input box.
		if (!hasPermission(Manifest.permission.RECORD_AUDIO))
			requestPermission(ImConstant.PREMISSSION_RECORD_AUDIO, Manifest.permission.RECORD_AUDIO);
	}

	@Override
	public void initData() {
		// Offset is mData.size(), which is 0 here, so the first page is loaded; this replaces the
		// list object, so it must run before initListView hands mData to the adapter.
		mData = ImDbManager.getMsgListByToId(currentChatId, mData.size());

		// The conversation is being opened, so all its stored messages are marked read.
		ImDbManager.updateReadAllMsg(currentChatId);

		initInputBox();
		initListView();
	}

	@Override
	public void onClick(View v) {
		// The back arrow works like the hardware back key: it stops playing voice first, then
		// closes the input panel, and only then finishes.
		if (v == mIvOpts) {
			showOptMenu();
		} else if (v == mIvBackLayout) {
			if (MediaManager.isPlaying()) {
				imChatHelper.stopVoice(imChatHelper.getImMessage());
			} else if (box.isShow()) {
				box.hideLayout();
			} else {
				finish();
			}
		}
	}

	/** 群组操作菜单 */
	private void showOptMenu() {
		ChatMenuPopupWindow menu = new ChatMenuPopupWindow(this);
		menu.setOnPopItemClickListener(new ChatMenuPopupWindow.OnPopItemClickListener() {

			@Override
			public void onItemClick(int pos, String content) {
				// Items 0 and 1 both open the invite page; item 2 opens the group member page.
				switch (pos) {
				case 0:
					inviteOther("inviteProfessor");
					break;
				case 1:
					inviteOther("inviteProfessor");
					break;
				case 2:
					inviteOther("groupMemberInfo");
					break;
				default:
					break;
				}

			}
		});

		// Measuring with UNSPECIFIED specs gives the icon's natural size; the popup goes one icon
		// width to the left of the icon's screen position, just below it. Example: icon at (1000,
		// 50), size 96x96, puts the popup at (904, 146).
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mIvOpts.measure(w, h);
		int height = mIvOpts.getMeasuredHeight();
		int width = mIvOpts.getMeasuredWidth();
		int[] location = new int[2];
		mIvOpts.getLocationOnScreen(location);

		menu.getContentView().measure(0, 0);
		menu.showAtLocation(mIvOpts, Gravity.NO_GRAVITY, location[0] - width, location[1] + height);
	}

	private void inviteOther(String goal) {
		Intent intent = new Intent(this, InviteMemberActivity.class);
		// Local asset page with the group id and the logged-in user's fields appended as query
		// parameters, concatenated without URL encoding.
		String local = "file:///android_asset/EaseAskResource.bundle/InviteProfessor/" + goal + ".html";
		String url = local + "?groupId=" + currentChatId + "&latnId=" + ImClient.getImUser().getLatnID() + "&staffId="
				+ ImClient.getImUser().getUserId() + "&staffName=" + ImClient.getImUser().getUserName();
		try {
			// Encodes with the default charset and decodes as UTF-8; with a UTF-8 default this
			// gives an equal string. If the exception is thrown, the activity starts without a url
			// extra.
			byte[] b = url.getBytes();
			String s = new String(b, "UTF-8");
			intent.putExtra("url", s);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		startActivity(intent);
	}

	private void initInputBox() {
		// Keyboard callbacks: typed text and recorded voice become messages through
		// imChatHelper.dealSendMsg, and emoji picks edit the text box.
		box.setOnOperationListener(new OnOperationListener() {
			@Override
			public void send(String content) {
				imChatHelper.dealSendMsg(ImEnums.Type.TXT, content, null);
			}

			@Override
			public void selectedFace(FaceIcon content) {

			}

			@Override
			public void selectedEmoji(EmojiIcon_ emoji) {
				// Appends the emoji's text converted by EmojiUtil, so the icon shows inline in the
				// edit box.
				box.getEditTextBox().append(EmojiUtil.getSmiledText(mContext, emoji.getEmojiText()));
			}

			@Override
			public void selectedBackSpace(EmojiIcon_ back) {
				EmojiUtil.onEmojiconDeleteEvent(box.getEditTextBox());
			}

			@Override
			public void selectedFunction(int index) {

				// Function panel: 0 album, 1 camera, 2 file, 3 roaming history. When the camera or
				// storage permission is missing, only the permission request is made and the
				// picker is not opened here.
				switch (index) {
				// 相册选择
				case 0:
					imChatHelper.goToAlbum(ChatActivity.this, REQUEST_CODE_GETIMAGE_BYSDCARD);
					break;
				// 拍照
				case 1:
					if (hasPermission(Manifest.permission.CAMERA))
						goCamera();
					else
						requestPermission(ImConstant.PREMISSSION_CAMERA, Manifest.permission.CAMERA);
					break;
				case 2:
					// 文件
					if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
						goSelectFile();
					else
						requestPermission(ImConstant.PREMISSSION_FILE, Manifest.permission.READ_EXTERNAL_STORAGE);
					break;
				case 3:
					// 漫游
					imChatHelper.goToRoam(ChatActivity.this, chatType, currentChatId, currentChatName);
					break;
				default:
					break;
				}
			}

			@Override
			public void sendVoiceMsg(float seconds, String filePath) {

				// Duration is rounded to whole seconds before being stored as text, e.g. 2.6 s
				// becomes "3".
				String time = "" + Math.round(seconds);
				Recorder recorder = new Recorder(time, filePath);
				String voicePath = recorder.getFilePathString();
				imChatHelper.dealSendMsg(ImEnums.Type.VOICE, voicePath, recorder);
			}
		});

		// Face categories are the absolute paths of non-hidden entries in the face folder; when
		// that path is not a directory, the keyboard receives an empty list.
		List<String> faceCategory = new ArrayList<String>();

		File faceList = new File("");
		if (faceList.isDirectory()) {
			File[] faceFolderArray = faceList.listFiles();
			for (File f : faceFolderArray) {
				if (f.isHidden())
					continue;
				faceCategory.add(f.getAbsolutePath());
			}
		}

		box.setFaceData(faceCategory);
		// 点击列表时隐藏键盘
		mRealListView.setOnTouchListener(getOnTouchListener());
	}

	private void initListView() {
		// The adapter is given the same mData list, so later changes to mData are shown after
		// adapter.refresh.
		adapter = new ChatAdapter(mContext, mData, getOnChatItemClickListener());
		mRealListView.setAdapter(adapter);
		// Scrolls to the newest message; with an empty list the index is -1.
		mRealListView.setSelection(mData.size() - 1);
	}

	/** 拍照 */
	@Override
	public void goCamera() {
		imChatHelper.goCamera(this, REQUEST_CAMERA);
	}

	/** 选择文件 */
	@Override
	public void goSelectFile() {
		imChatHelper.showFileChooser(this, FILE_SELECT_CODE);
	}

	/**
	 * The worker thread only posts back to the UI thread, so the append and adapter refresh always
	 * run on the main thread, like the handler updates.
	 */
	private void refreshMsgList(final ImMessage message) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mData.add(message);
							adapter.refresh(mData);
							mRealListView.setSelection(mData.size() - 1);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDealChatMsgEvent(ImEvent event) {
		// eventId1 carries the chat id and eventId2 the message id; events for other chats are
		// ignored.
		if (event.getEventId1() == null || !event.getEventId1().equals(currentChatId))
			return;
		switch (event.getEventType()) {
		// Marks the matching message sent, sets its file status to DOWN, and queues a redraw of
		// that row through mHandler.
		case SUCCESS: {
			int msgSize = mData.size();
			for (int index = 0; index < msgSize; index++) {
				if (mData.get(index).getMsgId().equals(event.getEventId2())) {
					mData.get(index).setMsgStatus(ImEnums.Status.SUCCESS);
					mData.get(index).setFileStatus(ImEnums.FileStatus.DOWN);
					refreshSingleItem(mData.get(index));
					break;
				}
			}
		}
			break;
		// Same lookup as SUCCESS, but marks the message failed.
		case FAIL: {
			int msgSize = mData.size();
			for (int index = 0; index < msgSize; index++) {
				if (mData.get(index).getMsgId().equals(event.getEventId2())) {
					mData.get(index).setMsgStatus(ImEnums.Status.FAIL);
					mData.get(index).setFileStatus(ImEnums.FileStatus.DOWN);
					refreshSingleItem(mData.get(index));
					break;
				}
			}
		}
			break;
		// CREATE carries a new message; it is appended and marked read at once because this chat
		// is open.
		case CREATE:

			refreshMsgList((ImMessage) event.getEventContent());
			// 和发消息者处于同一个界面
			ImDbManager.updateReadMsg(event.getEventId2());
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key priority: stop voice playback, then hide the input panel; either one consumes
		// the key by returning true. Every other case goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && MediaManager.isPlaying()) {
			imChatHelper.stopVoice(imChatHelper.getImMessage());
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK && box.isShow()) {
				box.hideLayout();
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The camera writes to a path chosen before launch, and onActivityResult reads that path
		// from imChatHelper; saving it lets the result still find the photo if the activity is
		// recreated meanwhile.
		String cameraPath = imChatHelper.getCameraPath();
		outState.putString("cameraPath", cameraPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			imChatHelper.setCameraPath(savedInstanceState.getString("cameraPath"));
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed picks are ignored.
		if (resultCode == RESULT_OK) {
			// 相册
			if (requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD) {
				Uri dataUri = data.getData();

				if (dataUri != null) {
					try {
						// A file URI is sent by its path, and a content URI is first turned into a
						// File; other schemes send nothing, and any exception (for example no
						// scheme) is only printed.
						String schemeStr = data.getScheme().toString();
						if (schemeStr.compareTo("file") == 0) {
							imChatHelper.dealSendMsg(ImEnums.Type.IMAGE, dataUri.getPath(), null);
						} else if (schemeStr.compareTo("content") == 0) {
							File file = FileUtils.uri2File(this, dataUri);
							imChatHelper.dealSendMsg(ImEnums.Type.IMAGE, file.getAbsolutePath(), null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// 拍照
			if (requestCode == REQUEST_CAMERA) {
				// The camera result uses the stored capture path, not the returned intent; nothing
				// is sent if the path is empty.
				String cameraPath = imChatHelper.getCameraPath();
				if (!TextUtils.isEmpty(cameraPath)) {
					imChatHelper.dealSendMsg(ImEnums.Type.IMAGE, cameraPath, null);
				}
			}
			// 文件
			if (requestCode == FILE_SELECT_CODE) {
				Uri dataUri = data.getData();
				if (dataUri != null) {
					try {
						// The chosen URI is turned into a local file and sent as a FILE message.
						imChatHelper.dealSendMsg(ImEnums.Type.FILE, FileUtils.uri2File(this, dataUri).getAbsolutePath(), null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private View.OnTouchListener getOnTouchListener() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list closes the panel and the soft keyboard; returning false lets
				// the list still scroll and handle clicks.
				box.hideLayout();
				box.hideKeyboard(mContext);
				return false;
			}
		};
	}

	private OnChatItemClickListener getOnChatItemClickListener() {
		return new OnChatItemClickListener() {
			@Override
			public void onPhotoClick(int position) {
				// Adapter positions match mData indexes because the adapter is built from and
				// refreshed with this list.
				imChatHelper.onPhotoClick(mContext, mData.get(position));
			}

			@Override
			public void onTextClick(int position) {
				imChatHelper.onTextClick(mContext, mData.get(position));
			}

			@Override
			public void onFileClick(int position) {
				imChatHelper.onFileClick(mContext, mData.get(position));
			}

			@Override
			public void onFaceClick(int position) {

			}

			@Override
			public void onVoiceClick(View view, int position) {
				imChatHelper.onVoiceClick(view, mData.get(position));
			}
		};
	}

	@Override
	public void onStart() {
		super.onStart();

		System.out.println("chat-----onStart");
	}

	@Override
	public void onStop() {
		super.onStop();

		System.out.println("chat-----onStop");
	}

	@Override
	public void onRefresh() {
		// 执行下拉刷新的具体代码
		List<ImMessage> refershDatas = ImDbManager.getMsgListByToId(currentChatId, mData.size());

		// 处理下拉刷新数据
		if (refershDatas == null || refershDatas.size() == 0) {
			mHandler.sendEmptyMessage(REFRESH_COMPLETE_EMPTY);
		} else {
			// Older messages go to the front of the list. Example: 20 messages loaded, so the
			// query starts at offset 20; if it returns 20 more, the list holds 40,
			// latestRefershCount is 20 and the handler selects index 19.
			mData.addAll(0, refershDatas);
			latestRefershCount = refershDatas.size();
			mHandler.sendEmptyMessage(REFRESH_COMPLETE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking is paired with onPause.
		MobclickAgent.onResume(this);
		System.out.println("chat-----onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		System.out.println("chat-----onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		EventBus.getDefault().unregister(this);
		System.out.println("chat-----onDestory");
	}

	@Override
	public ImEnums.ChatType getChatType() {
		return chatType;
	}

	@Override
	public String getCurrentChatId() {
		return currentChatId;
	}

	@Override
	public String getCurrentName() {
		// Same fallback as the title: the chat name, or the contact's name looked up by chat id.
		return TextUtils.isEmpty(currentChatName) ? ImClient.getNameByContactId(currentChatId) : currentChatName;
	}

	@Override
	public void refreshMsgList_(ImMessage imMessage) {
		// Callback for ImChatHelper: it delegates to the same append as incoming messages.
		refreshMsgList(imMessage);
	}

	@Override
	public void refreshSingleItem(ImMessage imMessage) {
		// Posts through mHandler, so this can be called from any thread; the list replacement and
		// row redraw happen on the main thread.
		Message message = new Message();
		message.what = REFERSH_SINGITEM;
		message.obj = imMessage;
		mHandler.sendMessage(message);
	}

}
