package com.zenronix.tim.message;

import com.zenronix.tim.common.OperationConstants;

/**
 * 离线消息 (type 9): a chat message stored by the server while the account was offline; same
 * fields as a chat message.
 */
public class TimOffLineMessage extends TimChatMessage {

    public TimOffLineMessage() {
        // Only the header type differs from a chat message. As a TimChatMessage subclass it must
        // be tested first in instanceof chains.
        super(OperationConstants.OP_GET_OFFLINE_MESSAGE);
    }
}
