package com.zenronix.tim.message;

import com.zenronix.tim.common.OperationConstants;

/**
 * 心跳应答 (type 8); its arrival alone shows the connection is alive.
 */
public class TimAckHeatBeat extends AbstractMessage {

    /**
     * Stays 0 when the reply carries no time.
     */
    private long time;

    public TimAckHeatBeat() {
        super(OperationConstants.OP_HEARTBEAT_REPLY);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
