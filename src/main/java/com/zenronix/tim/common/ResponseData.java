package com.zenronix.tim.common;

/**
 * Generic JSON reply of the access server: a result code, a message and an optional payload.
 */
public class ResponseData {

    /**
     * An int, so a reply without code reads as 0.
     */
    private int code;
    private String msg;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
