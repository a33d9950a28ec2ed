/*
 * Stores one gesture-password record as plain string fields, keyed by the login account in id. It
 * also holds the login code, login password, creation time and phone number, each with a getter
 * and setter and no logic.
 */
package com.evdetra.project.engine.model;

/**
 * 手势密码记录，存于 FinalDb。
 */
public class PasswordVO {

    /** 主键，即登录账号 */
    private String id;
    /** 手势密码 */
    private String pwd;
    private String loginCode;
    private String loginPwd;
    /** 创建时间 */
    private String crateDate;
    /** 手机号 */
    private String number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getLoginCode() {
        return loginCode;
    }

    public void setLoginCode(String loginCode) {
        this.loginCode = loginCode;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    /**
     * Creation time is a plain string; this class enforces no format.
     */
    public String getCrateDate() {
        return crateDate;
    }

    public void setCrateDate(String crateDate) {
        this.crateDate = crateDate;
    }

    /**
     * Phone number is a free-form string; nothing here checks its shape.
     */
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
