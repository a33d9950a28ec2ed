/*
 * Envelope for form POST replies; Gson maps RES_CODE, RES_DESC and RES_DATA onto code, message and
 * data, with T set by each ApiStores return type.
 */
package com.evdetra.project.im.bean;

import com.google.gson.annotations.SerializedName;

public class Result<T> {

    /**
     *
     * 操作成功标志
     */
    @SerializedName("RES_CODE")
    public int code;
    /**
     * msg : 操作成功
     */
    @SerializedName("RES_DESC")
    public String message;
    /**
     * data : ["RP.RABBIT_1.RABBIT_1-933c5671-ebcf-4f01-a39d-93a9bd3ec151"]
     */
    @SerializedName("RES_DATA")
    public T data;
}
