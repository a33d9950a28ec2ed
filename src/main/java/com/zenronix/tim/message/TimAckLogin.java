package com.zenronix.tim.message;

import com.zenronix.tim.common.OperationConstants;

/**
 * 登录应答 (type 6). code 0 means the login was accepted; any other code is a refusal described
 * by desc.
 */
public class TimAckLogin extends AbstractMessage {

    private String accountId;
    /**
     * An unset code stays 0, which the handler takes as an accepted login.
     */
    private int code;
    /**
     * May be null; the handler then reports the code instead.
     */
    private String desc;

    public TimAckLogin() {
        super(OperationConstants.OP_LOGIN_REPLY);
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
