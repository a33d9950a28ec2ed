/*
 * A plain bean of chat fields shared by sent, received and offline chat messages. The no-argument
 * constructor presets the send type byte, and the protected one lets a subclass keep every field
 * under its own type byte.
 */
package com.zenronix.tim.message;

import com.zenronix.tim.common.OperationConstants;

/**
 * 聊天消息 (type 2 sent, type 3 received). ope is 0 for a single chat (to is set) and 1 for a
 * group chat (group is set); content is base64 text; time is "yyyy-MM-dd HH:mm:ss".
 */
public class TimChatMessage extends AbstractMessage {

    private String from;
    private String to;
    private String group;
    private int ope;
    private String msgId;
    private String time;
    private String content;
    private int msgType;

    public TimChatMessage() {
        super(OperationConstants.OP_MESSAGE_SEND);
    }

    /**
     * TimOffLineMessage passes its own type here. The fields and their meaning stay the same as in
     * a normal chat message.
     */
    protected TimChatMessage(int headerType) {
        super(headerType);
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public int getOpe() {
        return ope;
    }

    public void setOpe(int ope) {
        this.ope = ope;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
}
