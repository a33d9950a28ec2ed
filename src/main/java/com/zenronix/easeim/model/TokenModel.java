/*
 * Serializable holder for a response with a result code, a description and a nested Data payload.
 * That payload carries a code, a staff id and name, and a token.
 */
package com.zenronix.easeim.model;

import java.io.Serializable;

public class TokenModel implements Serializable {
    private String RES_CODE;
    private String RES_DESC;
    private Data RES_DATA;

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

    public Data getRES_DATA() {
        return RES_DATA;
    }

    public void setRES_DATA(Data RES_DATA) {
        this.RES_DATA = RES_DATA;
    }


    /**
     * Data is an inner class, not a static one, so each instance holds a reference to an enclosing
     * TokenModel. Creating one needs an outer instance, and serializing a Data on its own also
     * writes that TokenModel.
     */
    public class Data implements Serializable {
        private String code;
        private String staff_id;
        private String staff_name;
        /**
         * Kept as a plain string; nothing here checks or expires it.
         */
        private String token;

        public String getStaff_name() {
            return staff_name;
        }

        public void setStaff_name(String staff_name) {
            this.staff_name = staff_name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getStaff_id() {
            return staff_id;
        }

        public void setStaff_id(String staff_id) {
            this.staff_id = staff_id;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

}
