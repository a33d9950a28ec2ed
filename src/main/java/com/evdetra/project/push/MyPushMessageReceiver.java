/*
 * Handles two broadcast actions and ignores any other. A bind broadcast stores userId and
 * channelId through PushUtils. A message broadcast parses the JSON only to find
 * custom_content.url. It then starts MsgDetailActivity, or TranslucentActivity when a url is
 * present, with the raw message attached. Last, it broadcasts UPDATE_VIEW.
 */
package com.evdetra.project.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evdetra.project.activity.MessageSortActivity;
import com.evdetra.project.activity.MsgDetailActivity;
import com.evdetra.project.activity.TranslucentActivity;
import com.evdetra.project.util.D;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送广播接收：绑定结果存入 PushUtils；透传消息（JSON：title、description、custom_content）
 * 打开消息详情，custom_content 带附件地址 url 的经 TranslucentActivity 打开该文件；
 * 每条消息都通知消息中心（MessageSortActivity.UPDATE_VIEW）刷新。
 */
public class MyPushMessageReceiver extends BroadcastReceiver {

    /** 推送消息的广播 action，消息 JSON 放在 KEY_MESSAGE */
    public static final String ACTION_MESSAGE = "com.evdetra.project.push.MESSAGE";
    /** 推送绑定结果的广播 action，带 userId、channelId */
    public static final String ACTION_BIND = "com.evdetra.project.push.BIND";

    /**
     * Extra key that tells the opened screen where the message came from.
     */
    public static final String KEY_FROM = "FROM";
    public static final String KEY_MESSAGE = "message";
    public static final String VALUE_BAIDU = "baidu";
    /** 打开附件的推送，FROM 取此值，地址放在 url */
    public static final String VALUE_FILE = "file";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_BIND.equals(action)) {
            // A missing extra is stored as "", because setBindValue turns null into "".
            PushUtils.setBindValue(context, "userId", intent.getStringExtra("userId"));
            PushUtils.setBindValue(context, "channelId", intent.getStringExtra("channelId"));
        } else if (ACTION_MESSAGE.equals(action)) {
            String message = intent.getStringExtra(KEY_MESSAGE);
            if (TextUtils.isEmpty(message)) {
                return;
            }
            String url = null;
            try {
                JSONObject custom = new JSONObject(message).optJSONObject("custom_content");
                // A missing or non-object custom_content, or a missing url key, leaves url null.
                url = custom == null ? null : custom.optString("url", null);
            } catch (JSONException e) {
                // Text that is not JSON is still shown: url stays null, so the raw string goes to
                // the detail screen.
                D.d("MyPushMessageReceiver", "message is not JSON: " + message);
            }
            Intent open;
            if (TextUtils.isEmpty(url)) {
                open = new Intent(context, MsgDetailActivity.class);
                open.putExtra(KEY_FROM, VALUE_BAIDU);
            } else {
                open = new Intent(context, TranslucentActivity.class);
                open.putExtra(KEY_FROM, VALUE_FILE);
                open.putExtra("url", url);
            }
            // Needed because this context belongs to a receiver, not an activity, so startActivity
            // needs a new task.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            open.putExtra(KEY_MESSAGE, message);
            context.startActivity(open);
            // Sent after the screen is started for every message, with or without an attachment.
            context.sendBroadcast(new Intent(MessageSortActivity.UPDATE_VIEW));
        }
    }
}
