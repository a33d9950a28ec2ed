/*
 * Payload of ApiStores.getGroupMessage: a count and the stored messages of a group.
 */
package com.evdetra.project.im.bean;

import java.util.List;

public class HistoryMessage {

    public int count;
    public List<DataBean> data;

    public static class DataBean {

        public String appId;
        public String msgUID;
        public String classname;
        public String fromUserId;
        public String targetId;
        /**
         * The only numeric field of a row; an absent key leaves 0.
         */
        public int targetType;
        public String content;
        public String dateTime;
        public String GroupId;
        public String source;
    }
}
