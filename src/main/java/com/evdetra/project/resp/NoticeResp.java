/*
 * Response for the notice list, with an id and a title for each notice. The list stays null when
 * the reply omits noticeLst.
 */
package com.evdetra.project.resp;

import java.io.Serializable;
import java.util.List;

/**
 * 公告列表响应（QUERY_NOTICE_LIST）。
 */
public class NoticeResp extends BaseResp {

    private List<NoticeInfo> noticeLst;

    public List<NoticeInfo> getNoticeLst() {
        return noticeLst;
    }

    /** 一条公告 */
    public static class NoticeInfo implements Serializable {
        /**
         * Only the id and title are mapped; Gson drops any other keys in each notice.
         */
        private String notice_id;
        private String notice_title;

        public String getNotice_id() {
            return notice_id;
        }

        public String getNotice_title() {
            return notice_title;
        }
    }
}
