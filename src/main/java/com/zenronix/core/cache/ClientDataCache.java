package com.zenronix.core.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的业务数据缓存（登录信息、票据等），只保存在内存中。
 */
public class ClientDataCache {

    private static final Map<String, Object> BUSINESS_DATA = new HashMap<String, Object>();

    public static void addBusinessData(String key, Object value) {
        synchronized (BUSINESS_DATA) {
            BUSINESS_DATA.put(key, value);
        }
    }

    public static Object getBusinessData(String key) {
        synchronized (BUSINESS_DATA) {
            return BUSINESS_DATA.get(key);
        }
    }

    public static void removeAllBusinessData() {
        synchronized (BUSINESS_DATA) {
            BUSINESS_DATA.clear();
        }
    }
}
