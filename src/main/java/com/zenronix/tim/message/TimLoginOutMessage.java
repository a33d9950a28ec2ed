package com.zenronix.tim.message;

import com.zenronix.tim.common.OperationConstants;

/**
 * 下线通知 (type 10): the account was logged in elsewhere on this platform and this connection
 * is kicked.
 */
public class TimLoginOutMessage extends AbstractMessage {

    private String accountId;
    private String platform;

    /**
     * On receipt the handler closes the client before telling the listener, so this connection is
     * not re-established.
     */
    public TimLoginOutMessage() {
        super(OperationConstants.OP_LOGINOUT);
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
