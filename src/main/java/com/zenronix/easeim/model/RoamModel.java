package com.zenronix.easeim.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of CPC_GET_ROAM_MESSAGE (group history): {"RES_CODE", "RES_DESC", "RES_DATA":
 * {"roamMessageInfos": [{"id", "type", "from", "group", "to", "createTime", "content"}]}}, where
 * content is base64 of the chat JSON.
 */
public class RoamModel implements Serializable {
    private String RES_CODE;
    private String RES_DESC;
    private RESDATABean RES_DATA;

    public String getRES_CODE() {
        return RES_CODE;
    }

    public void setRES_CODE(String RES_CODE) {
        this.RES_CODE = RES_CODE;
    }

    public String getRES_DESC() {
        return RES_DESC;
    }

    public void setRES_DESC(String RES_DESC) {
        this.RES_DESC = RES_DESC;
    }

    public RESDATABean getRES_DATA() {
        return RES_DATA;
    }

    public void setRES_DATA(RESDATABean RES_DATA) {
        this.RES_DATA = RES_DATA;
    }

    public static class RESDATABean implements Serializable {
        private List<RoamMessageInfosBean> roamMessageInfos;

        public List<RoamMessageInfosBean> getRoamMessageInfos() {
            return roamMessageInfos;
        }

        public void setRoamMessageInfos(List<RoamMessageInfosBean> roamMessageInfos) {
            this.roamMessageInfos = roamMessageInfos;
        }

        public static class RoamMessageInfosBean implements Serializable {
            private String id;
            private int type;
            private String from;
            private String group;
            private String to;
            private String createTime;
            private String content;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getFrom() {
                return from;
            }

            public void setFrom(String from) {
                this.from = from;
            }

            public String getGroup() {
                return group;
            }

            public void setGroup(String group) {
                this.group = group;
            }

            public String getTo() {
                return to;
            }

            public void setTo(String to) {
                this.to = to;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }
    }
}
