/*
 * Reply of ApiStores.getUserInfo, read directly; fields match JSON keys by exact name, so latn_id
 * and latn_name keep snake case beside the camelCase ones.
 */
package com.evdetra.project.im.bean;

import java.util.List;

/**
 * 用户信息实体类
 */
public class UserInfo {

    public String staffId;
    public String staffName;
    public String loginCode;
    public String departmentId;
    public String departmentName;
    public String tel;
    public String staffIdFlag;
    /**
     * A long, so a missing key leaves 0.
     */
    public long tokenNum;
    public String latn_id;
    public String latn_name;
    /**
     * Each entry carries one operation id in optId.
     */
    public List<PoolLstBean> poolLst;
    public List<RoleMapListBean> roleMapList;

    public static class PoolLstBean {
        /**
         * optId : OP_ASK_ADD
         */

        public String optId;
    }

    public static class RoleMapListBean {
        /**
         * role_id : 1
         * role_name : 系统管理员
         */

        public String role_id;
        public String role_name;
    }
}
