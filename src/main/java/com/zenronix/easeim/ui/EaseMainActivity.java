package com.zenronix.easeim.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenronix.easeim.ImLaunch;
import com.zenronix.easeim.R;
import com.zenronix.easeim.adapter.ImConversationListAdapter;
import com.zenronix.easeim.api.ImApi;
import com.zenronix.easeim.api.ImEvent;
import com.zenronix.easeim.db.ImDbManager;
import com.zenronix.easeim.entity.ImEnums;
import com.zenronix.easeim.entity.ImUser;
import com.zenronix.easeim.model.ImConversationModel;
import com.zenronix.easeim.widget.ImTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聊天主界面：最近会话列表。会话取自本地 IM 数据库，可按名称搜索、左滑删除，点击进入群聊界面；
 * 收到新消息（ImEvent CREATE）或回到前台时重新加载。启动时若 IM 未登录则先登录。
 */
public class EaseMainActivity extends ImBaseActivity {

    private ImUser imUser;
    private final List<ImConversationModel> conversations = new ArrayList<>();
    private ImConversationListAdapter adapter;
    private EditText searchBox;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void initRootView() {
        setContentView(R.layout.activity_recent_chats);
    }

    @Override
    public void initView() {
        imUser = (ImUser) getIntent().getSerializableExtra("user_info");
        if (imUser != null && !ImApi.getInstance().getImIsLogin()) {
            ImLaunch.getInstance(this, imUser).checkImStatus();
        }

        ImTitleBar titleBar = (ImTitleBar) findViewById(R.id.title_bar);
        ((TextView) findViewById(R.id.title)).setText("最近聊天");
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchBox = (EditText) findViewById(R.id.conversation_search);
        listView = (ListView) findViewById(R.id.conversation_list);
        listView.setEmptyView(findViewById(R.id.conversation_empty));
        adapter = new ImConversationListAdapter(this, R.layout.im_row_chat_history, conversations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImConversationModel conversation = adapter.getItem(position);
                if (conversation != null) {
                    ImLaunch.toChatView(EaseMainActivity.this, conversation.getConversationToId(),
                            conversation.getConversationName(), imUser);
                }
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshConversations();
    }

    /** 重新读取会话列表；搜索框有内容时重新筛选 */
    private void refreshConversations() {
        conversations.clear();
        conversations.addAll(ImDbManager.getAllConversationList());
        adapter.notifyDataSetChanged();
        if (searchBox.length() > 0) {
            adapter.getFilter().filter(searchBox.getText());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDealChatMsgEvent(ImEvent event) {
        if (event.getEventType() == ImEnums.Status.CREATE) {
            refreshConversations();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
