/*
 * Reply of ApiStores.getExpert, read directly rather than through Result, so code and msg map by
 * field name and totalSize stays text.
 */
package com.evdetra.project.im.bean;

import java.util.List;

public class ExpertListInfo {

    public int code;
    public String msg;
    public String totalSize;
    public List<DataBean> data;

    public static class DataBean {

        public String STAFF_ID;
        public String STAFF_NAME;
        public String REGION_ID;
        public String REGION_NAME;
        public String DEPARTMENT_CODE;
        public String DEPARTMENT;
        public String LEVAL_Z;
        public String LEVAL_D;
        public String STATE_DATE;
        public String OVER_EVAL;
        public String MOB_TEL;
        public String COUNTDA;
        public String COUNTPEOLPLE;
        public String COUNTAPPROVAL;
        public String RN;
        /**
         * Gson builds rows through the default constructor, so this stays false unless the JSON
         * has an isChecked key.
         */
        public boolean isChecked = false;
    }
}
