package com.evdetra.project.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evdetra.project.activity.MsgDetailActivity;

/**
 * 推送广播接收：绑定结果存入 PushUtils；透传消息（JSON：title、description、custom_content）
 * 打开消息详情。
 */
public class MyPushMessageReceiver extends BroadcastReceiver {

    /** 推送消息的广播 action，消息 JSON 放在 KEY_MESSAGE */
    public static final String ACTION_MESSAGE = "com.evdetra.project.push.MESSAGE";
    /** 推送绑定结果的广播 action，带 userId、channelId */
    public static final String ACTION_BIND = "com.evdetra.project.push.BIND";

    public static final String KEY_FROM = "FROM";
    public static final String KEY_MESSAGE = "message";
    public static final String VALUE_BAIDU = "baidu";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_BIND.equals(action)) {
            PushUtils.setBindValue(context, "userId", intent.getStringExtra("userId"));
            PushUtils.setBindValue(context, "channelId", intent.getStringExtra("channelId"));
        } else if (ACTION_MESSAGE.equals(action)) {
            String message = intent.getStringExtra(KEY_MESSAGE);
            if (TextUtils.isEmpty(message)) {
                return;
            }
            Intent detail = new Intent(context, MsgDetailActivity.class);
            detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            detail.putExtra(KEY_FROM, VALUE_BAIDU);
            detail.putExtra(KEY_MESSAGE, message);
            context.startActivity(detail);
        }
    }
}
