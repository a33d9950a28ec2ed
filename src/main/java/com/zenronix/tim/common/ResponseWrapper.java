/*
 * Holds one service response: its status code, raw body text, rate-limit counters and the objects
 * parsed from the body. Each of the three parameterless set methods parses responseContent with
 * fastjson, so the content must be stored first. isServerResponse only sees an error code after
 * setErrorObject has run.
 */
package com.zenronix.tim.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class ResponseWrapper {
    public static class ErrorEntity implements Serializable {
        private static final long serialVersionUID = -5942379988101702113L;
        public int code;
        public String message;

        public String toString() {
            return JSON.toJSONString(this);
        }
    }
    public static class ErrorObject {
        public ErrorEntity error;
    }

    private static final int RESPONSE_CODE_NONE = -1;

    public String exceptionString;
    public int rateLimitQuota;
    public int rateLimitRemaining;
    public int rateLimitReset;
    public String responseContent;
    /**
     * -1 marks that no status code has been recorded.
     */
    public int responseCode = RESPONSE_CODE_NONE;
    public ErrorObject error;
    public TimServerHost timServerHost;
    public ResponseData  responseData;

    public  void setRateLimit(String Quota, String Remaining, String Reset){
        if (Quota != null){
            try {
                rateLimitQuota = Integer.parseInt(Quota);
                // Parsing stops at the first bad value, so a bad Remaining leaves Quota updated
                // but Remaining and Reset unchanged.
                rateLimitRemaining = Integer.parseInt(Remaining);
                rateLimitReset = Integer.parseInt(Reset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setErrorObject() {
        error = JSONObject.parseObject(responseContent, ErrorObject.class);
    }

    public void setTimServerHost(){
        timServerHost = JSONObject.parseObject(responseContent, TimServerHost.class);
    }

    public void setResponseData(){
        responseData = JSONObject.parseObject(responseContent,ResponseData.class);
    }

    public boolean isServerResponse() {
        // && binds tighter than ||, so this is true for 200, or for any positive code whose parsed
        // error carries a positive code.
        return responseCode == 200 || responseCode > 0 && error != null && error.error != null && error.error.code > 0;
    }

    public String toString() {
        return JSON.toJSONString(this);
    }
}
