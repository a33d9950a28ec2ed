package com.zenronix.easeim.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of CPC_OUT_GET_GROUP: {"RES_CODE", "RES_DESC", "RES_DATA": {"count", "data": [{"group_id",
 * "group_name"}]}}.
 */
public class GroupModel implements Serializable {
    private String RES_CODE;
    private String RES_DESC;
    private ResData RES_DATA;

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

    public ResData getRES_DATA() {
        return RES_DATA;
    }

    public void setRES_DATA(ResData RES_DATA) {
        this.RES_DATA = RES_DATA;
    }

    public static class ResData implements Serializable {
        private int count;
        private List<Data> data;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<Data> getData() {
            return data;
        }

        public void setData(List<Data> data) {
            this.data = data;
        }

        public static class Data implements Serializable {
            private String group_id;
            private String group_name;

            public String getGroup_id() {
                return group_id;
            }

            public void setGroup_id(String group_id) {
                this.group_id = group_id;
            }

            public String getGroup_name() {
                return group_name;
            }

            public void setGroup_name(String group_name) {
                this.group_name = group_name;
            }
        }
    }
}
