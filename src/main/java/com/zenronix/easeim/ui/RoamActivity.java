/*
 * Shows the stored chat history for one conversation as a view-only list, loading it page by page
 * from ImRequest.getRoam and putting each new page above the messages already shown. initData
 * reads the chat type, id, name and optional user from the Intent, then initWidget builds the
 * views, asks for the record-audio permission and starts the first load. Server results go into
 * mData and are shown through mHandler, so the adapter and list are updated on the main thread.
 * ImChatHelper calls back through the listener methods to append or replace messages, and item
 * clicks are passed to the same helper.
 */
package com.zenronix.easeim.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronix.easeim.ImClient;
import com.zenronix.easeim.R;
import com.zenronix.easeim.adapter.ChatAdapter;
import com.zenronix.easeim.api.ImRequest;
import com.zenronix.easeim.entity.ImEntity;
import com.zenronix.easeim.entity.ImEnums;
import com.zenronix.easeim.entity.ImMessage;
import com.zenronix.easeim.entity.ImUser;
import com.zenronix.easeim.helper.ImChatHelper;
import com.zenronix.easeim.listener.ImChatHelperListener;
import com.zenronix.easeim.listener.ImEntityListener;
import com.zenronix.easeim.listener.OnChatItemClickListener;
import com.zenronix.easeim.manager.MediaManager;
import com.zenronix.easeim.widget.AutoSwipeRefreshLayout;
import com.zenronix.easeim.widget.KJChatKeyboard;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * Serves as the ImChatHelperListener for its own ImChatHelper and as the pull-to-refresh listener;
 * mIvBackLayout registers this activity for clicks, so taps reach the onClick override below.
 */
public class RoamActivity extends KJActivity implements ImChatHelperListener, SwipeRefreshLayout.OnRefreshListener {
    private Context mContext;
    private ChatAdapter adapter;

    private ListView mRealListView;
    /**
     * The one list behind the adapter: getRoamMsg inserts pages at index 0, refreshMsgList appends
     * at the end, and REFERSH_SINGITEM replaces an entry in place by message id.
     */
    List<ImMessage> mData = new ArrayList<>();
    private KJChatKeyboard box;
    private AutoSwipeRefreshLayout chatSwipeLy;
    private RelativeLayout mIvBackLayout;
    private ImageView mIvBackimg;
    private ImageView mIvOpts;
    /**
     * Size of the most recently loaded page, used by REFRESH_COMPLETE to keep the view at the seam
     * between the new messages and the ones already shown.
     */
    private int latestRefershCount = 0;
    /**
     * Starts at 1 and rises only after a successful load, so a failed request asks for the same
     * page again on the next pull.
     */
    private int pageNumber = 1;
    private int pageSize = 20;

    /**
     * Message codes handled by mHandler; SEND_MESSAGE has no case there.
     */
    private static final int REFRESH_COMPLETE = 0X110;
    private static final int REFRESH_COMPLETE_EMPTY = 0X111;
    private static final int REFERSH_SINGITEM = 0X112;
    private static final int SEND_MESSAGE = 0X113;

    private ImChatHelper imChatHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The activity is passed as both the context and the listener, so the helper's callbacks
        // land in the listener methods below.
        imChatHelper = new ImChatHelper(this,this);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_chat_roam);
    }

    private ImEnums.ChatType chatType;
    private String currentChatId;
    private String currentChatName;
    private ImUser imUser;

    @Override
    public void initData() {
        // Missing extras leave these fields null; a missing chatType is returned as null by
        // getChatType.
        chatType = (ImEnums.ChatType) getIntent().getSerializableExtra("chatType");
        currentChatId = getIntent().getStringExtra("chatId");
        currentChatName = getIntent().getStringExtra("chatName");
        if(getIntent().hasExtra("imuser")){
            imUser = (ImUser) getIntent().getSerializableExtra("imuser");
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        chatSwipeLy = (AutoSwipeRefreshLayout) this.findViewById(R.id.chat_swipe_ly);
        mRealListView = (ListView) findViewById(R.id.chat_listview);
        mIvBackLayout = (RelativeLayout) this.findViewById(R.id.left_layout);
        mIvBackimg = (ImageView) this.findViewById(R.id.left_image);
        TextView mTvTitle = (TextView) this.findViewById(R.id.title);
        mIvOpts = (ImageView) this.findViewById(R.id.right_image);
        box = (KJChatKeyboard) this.findViewById(R.id.chat_msg_input_box);
        // A null or empty chat name falls back to a lookup by contact id, the same rule
        // getCurrentName applies.
        if(TextUtils.isEmpty(currentChatName)){
            mTvTitle.setText(ImClient.getNameByContactId(currentChatId));
        }else{
            mTvTitle.setText(currentChatName);
        }
        chatSwipeLy.setOnRefreshListener(this);
        mIvBackimg.setImageResource(R.drawable.ic_back_im);
        mIvBackLayout.setOnClickListener(this);
        // The input keyboard is hidden, so this screen only shows history and never sends.
        box.setVisibility(View.GONE);
        //去掉列表项的选中效果
        mRealListView.setSelector(android.R.color.transparent);
        // The adapter has to exist before the first page arrives, because REFRESH_COMPLETE calls
        // adapter.refresh.
        initListView();

        //申请权限
        requestPermission();
        // autoRefresh shows the spinner, and getRoamMsg then starts the first page load.
        chatSwipeLy.autoRefresh();
        getRoamMsg();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // While audio is playing, the first tap on back only stops playback; a later tap closes
        // the screen.
        if (v == mIvBackLayout) {
            if (MediaManager.isPlaying()) {
                imChatHelper.stopVoice(imChatHelper.getImMessage());
            }else{
                RoamActivity.this.finish();
            }
        }
    }

    private void requestPermission() {
        /**申请录音权限*/
        if (ContextCompat.checkSelfPermission(RoamActivity.this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Request code 3 is the one that onRequestPermissionsResult checks.
            ActivityCompat.requestPermissions(RoamActivity.this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    3);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (3 == requestCode) {
            // A denial shows a toast and closes the screen; an empty result array, as when the
            // request is cancelled, leaves it open.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ViewInject.toast(RoamActivity.this, "使用该功能需要开启录音权限，请到系统设置中开启");
                this.finish();
            }
        }
    }

    private void initListView() {
        adapter = new ChatAdapter(this, mData, getOnChatItemClickListener());
        mRealListView.setAdapter(adapter);
        mRealListView.setSelection(mData.size() - 1);
    }
    private void refreshMsgList(final ImMessage message){
        // The body is posted back to the UI thread, so mData and the adapter change only on the
        // main thread, whatever thread the helper calls from.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RoamActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mData.add(message);
                            adapter.refresh(mData);
                            // After the append, the list scrolls to the last row so the new
                            // message is visible.
                            mRealListView.setSelection(mData.size() - 1);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
    /**
     * Mirrors the back button: when audio is playing, back only stops playback and is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Returning true consumes back, so the default handling, which would close the activity,
        // does not run while audio plays.
        if (keyCode == KeyEvent.KEYCODE_BACK && MediaManager.isPlaying()) {
            imChatHelper.stopVoice(imChatHelper.getImMessage());
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private OnChatItemClickListener getOnChatItemClickListener() {
        return new OnChatItemClickListener() {

            @Override
            public void onPhotoClick(int position) {
                // Positions index straight into mData, so the adapter must show mData in the same
                // order.
                imChatHelper.onPhotoClick(mContext,mData.get(position));
            }

            @Override
            public void onTextClick(int position) {
                imChatHelper.onTextClick(mContext,mData.get(position));
            }

            @Override
            public void onFileClick(int position) {
                // ROAM_MODE is passed only for file and voice clicks, which are the two that take
                // a mode.
                imChatHelper.onFileClick(mContext,mData.get(position),ImChatHelper.ROAM_MODE);
            }

            @Override
            public void onFaceClick(int position) {
            }

            @Override
            public void onVoiceClick(View v, int position) {
                imChatHelper.onVoiceClick(v,mData.get(position),ImChatHelper.ROAM_MODE);
            }

        };
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRefresh() {
        // Each pull loads the next page number, which getRoamMsg places above the current
        // messages.
        getRoamMsg();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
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
    public String getCurrentName(){
        return TextUtils.isEmpty(currentChatName)? ImClient.getNameByContactId(currentChatId) : currentChatName;
    }

    @Override
    public void refreshMsgList_(ImMessage imMessage) {
        refreshMsgList(imMessage);
    }

    @Override
    public void refreshSingleItem(ImMessage imMessage) {
        // Posted to mHandler so the replacement runs on the main thread.
        Message message = new Message();
        message.what = REFERSH_SINGITEM;
        message.obj = imMessage;
        mHandler.sendMessage(message);
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * the main thread's looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    adapter.refresh(mData);
                    // Selects the last row of the newly prepended block: a page of 20 selects
                    // index 19, leaving the earlier view just below it; an empty page selects 0.
                    mRealListView.setSelection(latestRefershCount >= 1 ? latestRefershCount-1 : 0);
                    chatSwipeLy.setRefreshing(false);
                    break;
                case REFRESH_COMPLETE_EMPTY:
                    chatSwipeLy.setRefreshing(false);
                    break;
                case REFERSH_SINGITEM:
                    ImMessage imMessage = (ImMessage) msg.obj;
                    // Scans from the newest end and stops at the first matching id; if no message
                    // matches, nothing changes.
                    for (int i = mData.size()-1; i >= 0; i--) {
                        if(mData.get(i).getMsgId().equals(imMessage.getMsgId())){
                            mData.set(i, imMessage);
                            adapter.refreshSingleItem(mRealListView,imMessage,i);
                            break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 获取漫游消息
     */
    private void getRoamMsg(){
        // The page number and size are sent as strings, for example "1" and "20" on the first
        // load.
        ImRequest.getRoam(currentChatId, pageNumber+"", pageSize+"", new ImEntityListener() {
            @Override
            public void onSuccess(List<? extends ImEntity> imEntities) {
                latestRefershCount = imEntities.size();
                // The page goes in front of the existing messages; an empty page still sends
                // REFRESH_COMPLETE and still advances pageNumber.
                mData.addAll(0,(List<ImMessage>)imEntities);
                mHandler.sendEmptyMessage(REFRESH_COMPLETE);
                pageNumber++;
            }

            @Override
            public void onFail(String error) {
                // On failure the error text is shown, the spinner is stopped, and pageNumber stays
                // the same, so the next pull retries that page.
                Toast.makeText(RoamActivity.this,error,Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessage(REFRESH_COMPLETE_EMPTY);
            }
        });
    }
}
