package com.zenronix.tim.message;

import com.zenronix.tim.common.OperationConstants;

/**
 * 心跳 (type 0): sent by the client when the channel has been idle; time is the send time in ms.
 */
public class TimHeatBeatMessage extends AbstractMessage {

    /**
     * Set when the object is built. The idle handler builds one right before writing it, so this
     * is the send time.
     */
    private long time = System.currentTimeMillis();

    public TimHeatBeatMessage() {
        super(OperationConstants.OP_HEARTBEAT);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
