/*
 * Gson model of one message payload; every field, size, duration and isFull included, holds text.
 */
package com.evdetra.project.im.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 数据格式
 */
public class ContentInfo {

    public String type;
    public String title;
    public String content;
    public String url;
    public String message;
    public String extra;
    public String size;
    public String duration;
    public String name;
    public String fileUrl;
    public String imageUri;
    public String isFull;
    /**
     * Maps the JSON key userBean onto user; without it Gson would look for a key named user.
     */
    @SerializedName("userBean")
    public UserBean user;

    public static class UserBean {
        public String id;
        public String name;
    }
}
