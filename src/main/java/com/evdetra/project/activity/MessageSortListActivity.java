/*
 * Builds the list of message categories for one tab from a JSON string and a local message list
 * passed in the intent. parseSorts turns each JSON object into a MessageSortModel in objList.
 * Categories without a server URL get an unread count from the local messages, and those with one
 * are queried through the adapter after the list is shown. The static ins exposes this screen to
 * the adapter, and a tap opens the message centre with the tapped category's fields.
 */
package com.evdetra.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.annotation.view.ViewInject;
import com.zenronix.customview.LoadMoreListView;
import com.zenronix.customview.MessageVO;
import com.evdetra.project.adapter.MessageSortAdapter;
import com.evdetra.project.engine.model.MessageSortModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MessageSortActivity 中一个标签页的内容：该消息大类下的各个分类。
 * extra msg_sort_cha 为分类 JSON 数组（sort_id、sort_code、sort_name、sort_img、sort_url），
 * msg_sys_cha 为本地消息列表。有 sort_url 的分类由 MessageSortAdapter 向该地址查询消息数，
 * 其余按本地未读消息计数。点击分类打开 MessageCenterActivity。
 */
public class MessageSortListActivity extends BaseActivity {

    /** 当前实例，MessageSortAdapter 刷新消息数时同步更新 objList */
    public static MessageSortListActivity ins;

    @ViewInject(id = R.id.lv_msg_sort)
    private LoadMoreListView mListView;

    /** 与适配器中的列表按下标一一对应 */
    public List<Object> objList = new ArrayList<Object>();
    private MessageSortAdapter mAdapter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_sort_list);
        // Set before the adapter exists and remote counts are requested, so responses that arrive
        // later can reach this instance.
        ins = this;

        List<MessageVO> localMsgs = (List<MessageVO>) getIntent()
                .getSerializableExtra(MessageSortActivity.MSG_SYS_CHA);
        parseSorts(getIntent().getStringExtra(MessageSortActivity.MSG_SORT_CHA), localMsgs);

        mAdapter = new MessageSortAdapter(this, mListView);
        mListView.setAdapter(mAdapter);
        // The adapter receives a copy, so objList and the adapter's list are separate and must be
        // kept in the same order for taps to map to the right category.
        mAdapter.updateView(new ArrayList<Object>(objList));
        for (Object o : objList) {
            MessageSortModel model = (MessageSortModel) o;
            // Only categories with a sort_url send a remote request; the rest keep the count
            // computed in parseSorts.
            if (!TextUtils.isEmpty(model.getSortUrl())) {
                mAdapter.getMsgList(model.getSortUrl(), null, model.getSortId());
            }
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageSortModel model = (MessageSortModel) objList.get(position);
                Intent intent = new Intent(MessageSortListActivity.this, MessageCenterActivity.class);
                intent.putExtra("title", model.getSortName());
                intent.putExtra("sortId", model.getSortId());
                intent.putExtra("httpUrl", model.getSortUrl());
                intent.putExtra("sortType", model.getSortCode());
                startActivity(intent);
            }
        });
    }

    private void parseSorts(String json, List<MessageVO> localMsgs) {
        // Empty or missing JSON leaves objList empty, and the screen shows an empty list.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                MessageSortModel model = new MessageSortModel();
                // optString yields an empty string for a missing key, so each field is set even
                // when absent from the JSON.
                model.setSortId(o.optString("sort_id"));
                model.setSortCode(o.optString("sort_code"));
                model.setSortName(o.optString("sort_name"));
                model.setSortImg(o.optString("sort_img"));
                model.setSortUrl(o.optString("sort_url"));
                // Example: a category with code A and no URL, with local messages A unread, A read
                // and B unread, gets a count of 1.
                if (TextUtils.isEmpty(model.getSortUrl()) && localMsgs != null) {
                    int unread = 0;
                    for (MessageVO vo : localMsgs) {
                        if (model.getSortCode().equals(vo.getMsgSortCode()) && !vo.isRead()) {
                            unread++;
                        }
                    }
                    model.setMessageCount(unread);
                }
                objList.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still refers to this instance.
        if (ins == this) {
            ins = null;
        }
        super.onDestroy();
    }
}
