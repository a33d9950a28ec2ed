/*
 * The app list sits one level down, under data then rows. Either level is null when the reply
 * omits it.
 */
package com.evdetra.project.resp;

import com.evdetra.project.engine.model.AppInfoVO;

import java.io.Serializable;
import java.util.List;

/**
 * 应用列表响应（QUERY_APP_LIST）：{"code","msg","data":{"rows":[...]}}。
 */
public class AppResp extends BaseResp {

    private Data data;

    public Data getData() {
        return data;
    }

    /** data 节点 */
    public static class Data implements Serializable {
        private List<AppInfoVO> rows;

        public List<AppInfoVO> getRows() {
            return rows;
        }
    }
}
