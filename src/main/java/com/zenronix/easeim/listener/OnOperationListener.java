/*
 * Input-panel events: sending text, or a voice recording with its length in seconds; choosing a
 * face, a function entry or an emoji; and backspace.
 */
package com.zenronix.easeim.listener;

import com.zenronix.easeim.emoji.EmojiIcon_;
import com.zenronix.easeim.entity.FaceIcon;

public interface OnOperationListener {
    void send(String content);

    void selectedFace(FaceIcon content);

    void selectedFunction(int index);

    void sendVoiceMsg(float seconds, String filePath);

    /**
     * 选中某一个表情
     */
    void selectedEmoji(EmojiIcon_ emojicon);

    /**
     * 退格 事件
     */
    void selectedBackSpace(EmojiIcon_ emojicon);

}
