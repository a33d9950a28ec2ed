/*
 * Update-check response that adds a nested Data object to BaseResp's code and msg. Data holds the
 * package URL, date, force-update flag, id, update log, version and file size, all kept as
 * strings.
 */
package com.evdetra.project.resp;

import java.io.Serializable;

/**
 * @描述 版本更新响应
 */

public class UpdateResp extends BaseResp {
    /**
     * Null when the JSON has no data object, so check isSuccess and null before reading its
     * fields.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Gson maps these fields by name, so the underscored names must match the JSON keys; if a
     * field is renamed, Gson silently leaves it null.
     */
    public static class Data implements Serializable {
        private String pkg_url;//下载路径
        private String portal_date;
        /**
         * Kept as raw text; no values are interpreted here, so callers decide what counts as
         * forced.
         */
        private String portal_force_update;//是否强制更新
        private String portal_id;
        private String portal_update_log;//更新日志
        private String portal_version;//版本号

        public String getPkg_url() {
            return pkg_url;
        }

        public void setPkg_url(String pkg_url) {
            this.pkg_url = pkg_url;
        }

        public String getPortal_date() {
            return portal_date;
        }

        public void setPortal_date(String portal_date) {
            this.portal_date = portal_date;
        }

        public String getPortal_force_update() {
            return portal_force_update;
        }

        public void setPortal_force_update(String portal_force_update) {
            this.portal_force_update = portal_force_update;
        }

        public String getPortal_id() {
            return portal_id;
        }

        public void setPortal_id(String portal_id) {
            this.portal_id = portal_id;
        }

        public String getPortal_update_log() {
            return portal_update_log;
        }

        public void setPortal_update_log(String portal_update_log) {
            this.portal_update_log = portal_update_log;
        }

        public String getPortal_version() {
            return portal_version;
        }

        public void setPortal_version(String portal_version) {
            this.portal_version = portal_version;
        }

        /**
         * Declared after the accessors, but Gson maps it like the other fields.
         */
        private String file_size;

        public String getFile_size() {
            return file_size;
        }

        public void setFile_size(String file_size) {
            this.file_size = file_size;
        }
    }
}
