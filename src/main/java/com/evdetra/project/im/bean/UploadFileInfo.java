/*
 * Reply of the three ApiStores upload calls, read without Result, so the RES_ keys map by field
 * name and RES_CODE arrives as a String, not an int.
 */
package com.evdetra.project.im.bean;

import java.util.List;

public class UploadFileInfo {

    /**
     * RES_CODE : 0
     * RES_DESC : 附件上传成功! 
     * RES_DATA : [{"ANNEX_NAME":"Img_20170803_181006.jpg","ANNEX_PATH":"/upload/cpc/Img_20170803_181006.jpg","SMALL_NAME":"","ANNEX_ID":"s20170829a160453276348","DEMAND_ID":"postman"}]
     */

    public String RES_CODE;
    public String RES_DESC;
    public List<RESDATABean> RES_DATA;

    public static class RESDATABean {
        /**
         * ANNEX_NAME : Img_20170803_181006.jpg
         * ANNEX_PATH : /upload/cpc/Img_20170803_181006.jpg
         * SMALL_NAME :
         * ANNEX_ID : s20170829a160453276348
         * DEMAND_ID : postman
         */

        public String ANNEX_NAME;
        public String ANNEX_PATH;
        /**
         * Can be an empty string, as the sample reply shows.
         */
        public String SMALL_NAME;
        public String ANNEX_ID;
        public String DEMAND_ID;
    }
}
