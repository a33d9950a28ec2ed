/*
 * Models the login reply as nested serialisable types. Data holds the user profile plus five
 * lists. RoleItem describes a role within a department. Item links an app to a role and a
 * department, and AccountItem pairs a sub-account with an app. Because every type is Serializable,
 * the whole tree can be put into an Intent or Bundle.
 */
package com.evdetra.project.resp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录响应（AUTHOR_0001 / AUTHOR_TICKEN），由 Gson 解析。
 */
public class LoginResp extends BaseResp {

    /**
     * Null when the reply has no data node.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * The only top-level setter, so code can replace the stored user data after parsing.
     */
    public void setData(Data data) {
        this.data = data;
    }

    /** 登录用户信息 */
    public static class Data implements Serializable {
        private String login_code;
        private String user_id;
        private String user_name;
        private String sex;
        private String acc_nbr;
        private String ticket;
        /**
         * Validity dates are kept as the server's strings; nothing here parses them.
         */
        private String eff_date;
        private String exp_date;
        private String latn_id;
        private String department;
        private String region_name;
        private String email_addr;
        /**
         * These start as empty lists, so a reply that omits one of these keys gives an empty list
         * instead of null.
         */
        private List<RoleItem> role_items = new ArrayList<RoleItem>();
        private List<Item> items = new ArrayList<Item>();
        private List<Item> app_hide_items = new ArrayList<Item>();
        private List<Item> auto_app_items = new ArrayList<Item>();
        private List<AccountItem> sub_account_items = new ArrayList<AccountItem>();

        public String getLogin_code() {
            return login_code;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getSex() {
            return sex;
        }

        public String getAcc_nbr() {
            return acc_nbr;
        }

        public String getTicket() {
            return ticket;
        }

        public String getEff_date() {
            return eff_date;
        }

        public String getExp_date() {
            return exp_date;
        }

        public String getLatn_id() {
            return latn_id;
        }

        public String getDepartment() {
            return department;
        }

        public String getRegion_name() {
            return region_name;
        }

        public String getEmail_addr() {
            return email_addr;
        }

        /**
         * The getters return the live lists, so a caller's changes alter this response object.
         */
        public List<RoleItem> getRole_items() {
            return role_items;
        }

        /** 各角色的应用权限 */
        public List<Item> getItems() {
            return items;
        }

        /** 隐藏打开按钮的应用 */
        public List<Item> getApp_hide_items() {
            return app_hide_items;
        }

        /** 自动启动的应用 */
        public List<Item> getAuto_app_items() {
            return auto_app_items;
        }

        /** 子账号 */
        public List<AccountItem> getSub_account_items() {
            return sub_account_items;
        }
    }

    /** 角色 */
    public static class RoleItem implements Serializable {
        /**
         * Kept as a string rather than a boolean; its values are not interpreted here.
         */
        private String is_index_view;
        private String role_name;
        private String role_id;
        private String dept_id;
        private String dept_name;

        public String getIs_index_view() {
            return is_index_view;
        }

        public String getRole_name() {
            return role_name;
        }

        public String getRole_id() {
            return role_id;
        }

        public String getDept_id() {
            return dept_id;
        }

        public String getDept_name() {
            return dept_name;
        }
    }

    /** 角色与应用的对应 */
    public static class Item implements Serializable {
        /**
         * app_id and role_id have setters but dept_id does not, so code can build or edit role-app
         * entries while dept_id comes only from the reply.
         */
        private String app_id;
        private String role_id;
        private String dept_id;

        public String getApp_id() {
            return app_id;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public String getRole_id() {
            return role_id;
        }

        public void setRole_id(String role_id) {
            this.role_id = role_id;
        }

        public String getDept_id() {
            return dept_id;
        }
    }

    /** 应用的子账号 */
    public static class AccountItem implements Serializable {
        /**
         * Nothing here enforces one account per app.
         */
        private String account;
        private String app_id;

        public String getAccount() {
            return account;
        }

        public String getApp_id() {
            return app_id;
        }
    }
}
