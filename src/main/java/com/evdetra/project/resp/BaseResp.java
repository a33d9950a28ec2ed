/*
 * Base type for JSON server responses. It holds the code and msg fields and classifies the code as
 * success or as an authorization result. It parses JSON with one shared Gson instance and shows
 * the response message, or a fallback text, in a long toast.
 */
package com.evdetra.project.resp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Describe: 基础响应类
 */

public class BaseResp implements Serializable {
    public static final String ERROR_TEXT = "请求失败";
    public static final Gson GSON = new Gson();

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * True only when the response exists and its code is exactly "0000"; a null response or a null
     * code counts as failure, with no exception.
     */
    public static boolean isSuccess(BaseResp baseResp) {
        return baseResp != null && "0000".equals(baseResp.code);
    }

    public static boolean isAuthInvalid(BaseResp baseResp) {
        return baseResp != null && "AT01".equals(baseResp.code);
    }

    /**
     * Although this is an instance method, it tests the argument's code, not this object's code.
     */
    public boolean isAuthSuccess(BaseResp baseResp) {
        return baseResp != null && "AT00".equals(baseResp.code);
    }

    /**
     * json 转 成 对象
     *
     * @param respData 响应的数据
     * @param clazz    数据类型
     * @param <T>      数据类型
     * @return 对象
     */
    public static <T extends Serializable> T fromJson(Object respData, Class<T> clazz) {
        T resp = null;
        try {
            // respData.toString() is used as the JSON text. A parse error is printed and null is
            // returned, so callers must null-check the result. A null respData throws inside the
            // try and also yields null.
            resp = GSON.fromJson(respData.toString(), clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    public static void makeText(@NonNull Context context, @NonNull String errorText) {
        makeText(context, null, errorText);
    }

    public static void makeText(@NonNull Context context, BaseResp baseResp) {
        makeText(context, baseResp, ERROR_TEXT);
    }

    public static void makeText(@NonNull Context context, BaseResp baseResp, @NonNull String errorText) {
        // The server msg wins. The errorText fallback is used when the response is null or its msg
        // is null or empty, so a msg of "" shows errorText.
        String errorMsg = baseResp != null && !TextUtils.isEmpty(baseResp.msg) ? baseResp.msg: errorText;
        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
    }
}
