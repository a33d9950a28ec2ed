/*
 * Holds the account id, token and platform of a login request, with the type byte fixed to the
 * login type by the constructor. The server answers it with a TimAckLogin.
 */
package com.zenronix.tim.message;

import com.zenronix.tim.common.OperationConstants;

/**
 * 登录消息 (type 1): sent first on every new channel.
 */
public class TimLoginMessage extends AbstractMessage {

    private String accountId;
    private String token;
    private String platform;

    public TimLoginMessage() {
        super(OperationConstants.OP_LOGIN);
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
