package com.evdetra.project.im.bean;

import java.util.List;

public class TypeInfo {
    /**
     * code : 0
     * msg : Ajax请求成功
     * data : [{"ASK_ID":"220","ASK_NAME":"CMNET","ASK_TYPE":"ROOT","P_ASK_ID":"220","ASK_TYPE_NAME":"CMNET"}]
     */

    public int code;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {
        /**
         * ASK_ID : 220
         * ASK_NAME : CMNET
         * ASK_TYPE : ROOT
         * P_ASK_ID : 220
         * ASK_TYPE_NAME : CMNET
         */

        public String ASK_ID;
        /**
         * An entry can be its own parent: in the sample, a ROOT type has ASK_ID and P_ASK_ID both
         * "220".
         */
        public String ASK_NAME;
        public String ASK_TYPE;
        public String P_ASK_ID;
        public String ASK_TYPE_NAME;
    }
}
