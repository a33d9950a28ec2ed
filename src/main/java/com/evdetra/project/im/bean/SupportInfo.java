/*
 * Reply of ApiStores.getSupport, read without Result: code, msg and staff rows with organisation
 * and phone fields.
 */
package com.evdetra.project.im.bean;

import java.util.List;

public class SupportInfo {

    public int code;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {

        public String STAFF_ID;
        public String STAFF_NAME;
        public String LOGIN_CODE;
        public String REGION_ID;
        public String ORG_ID;
        public String ORG_NAME;
        public String MOB_TEL;
        /**
         * Defaults to false, as in ExpertListInfo rows.
         */
        public boolean isChecked = false;
    }
}
