/*
 * Response that carries the home-page ad list. It has no setters, so only deserialisation fills
 * its fields.
 */
package com.evdetra.project.resp;

import java.io.Serializable;
import java.util.List;

/**
 * 首页广告列表响应（QUERY_ADV_LIST）。
 */
public class AdvResp extends BaseResp {

    /**
     * Stays null when the reply has no messageLst key.
     */
    private List<AdvInfo> messageLst;

    public List<AdvInfo> getMessageLst() {
        return messageLst;
    }

    /** 一条广告；message_photo 为 data URI（"data:image/...;base64,..."） */
    public static class AdvInfo implements Serializable {
        private String message_id;
        private String message_title;
        /**
         * Holds the image data itself rather than a link to it, so showing it needs no extra
         * request.
         */
        private String message_photo;

        public String getMessage_id() {
            return message_id;
        }

        public String getMessage_title() {
            return message_title;
        }

        public String getMessage_photo() {
            return message_photo;
        }
    }
}
