package com.zenronix.tim.message;

import com.zenronix.tim.common.OperationConstants;

/**
 * 消息回执 (type 7): the server received the chat message with this msgId.
 */
public class TimAckMessage extends AbstractMessage {

    /**
     * A null msgId removes no pending timeout entry; the listener still gets the ack.
     */
    private String msgId;

    public TimAckMessage() {
        super(OperationConstants.OP_MESSAGE_REPLY);
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
