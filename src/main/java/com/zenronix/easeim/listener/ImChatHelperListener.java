/*
 * Implemented by a chat screen so callers can query the open conversation and refresh its whole
 * list or one item.
 */
package com.zenronix.easeim.listener;

import com.zenronix.easeim.entity.ImEnums;
import com.zenronix.easeim.entity.ImMessage;

public interface ImChatHelperListener {

    //获取当前聊天的会话类型
    ImEnums.ChatType getChatType();

    //刷新消息列表
    void refreshMsgList_(ImMessage message);

    //刷新单个项
    void refreshSingleItem(ImMessage message);

    String getCurrentChatId();

    String getCurrentName();
}
