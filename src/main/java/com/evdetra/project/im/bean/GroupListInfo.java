/*
 * Payload of ApiStores.getGroupList: a count and a list of group rows.
 */
package com.evdetra.project.im.bean;

import java.util.List;

public class GroupListInfo {

    /**
     * Taken from the reply as sent; nothing here ties it to data.size().
     */
    public int count;
    public List<DataBean> data;

    /**
     * Same fields as GroupInfo in a separate type, so a change to one must be made to the other
     * too.
     */
    public static class DataBean {

        public String group_id;
        public String group_name;
        public String latn_id;
        public String latn_name;
        public String demand_id;
        public String department_id;
        public String department_name;
        public String join_time;
        public String staff_id;
        public String staff_name;
        public String staff_type;
        public String is_exist;
    }
}
