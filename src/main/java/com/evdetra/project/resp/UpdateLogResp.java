/*
 * Uses the same data.rows nesting as the app list response. Each row describes one update with a
 * date, a name, log text and an icon path. This code only reads these fields and never sets them.
 */
package com.evdetra.project.resp;

import java.io.Serializable;
import java.util.List;

/**
 * 更新日志响应（PORTAL_UPDATE_LOG）：{"code","msg","data":{"rows":[...]}}。
 */
public class UpdateLogResp extends BaseResp {

    private Data data;

    public Data getData() {
        return data;
    }

    /** data 节点 */
    public static class Data implements Serializable {
        private List<Row> rows;

        public List<Row> getRows() {
            return rows;
        }
    }

    /** 一条更新记录；icon_url 相对于 SERIVCE_DOWNLOAD */
    public static class Row implements Serializable {
        /**
         * Kept as the server's string and not parsed here.
         */
        private String update_date;
        private String name;
        /**
         * Free text as sent by the server; no formatting is applied here.
         */
        private String update_log;
        private String icon_url;

        public String getUpdate_date() {
            return update_date;
        }

        public String getName() {
            return name;
        }

        public String getUpdate_log() {
            return update_log;
        }

        public String getIcon_url() {
            return icon_url;
        }
    }
}
