/*
 * Collects request parameters in insertion order and turns them into one UTF-8 URL-encoded
 * "k=v&k=v" string; put keeps null values out of the map, and the static encode does the same
 * encoding for any Map.
 */
package com.zenronix.core.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单参数集合，按放入顺序保存；值为 null 的参数不会发送。
 */
public class AjaxParams {

    /**
     * LinkedHashMap keeps the order in which keys were first put; replacing a key's value keeps
     * its old position.
     */
    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

    public AjaxParams() {
    }

    public void put(String key, String value) {
        if (key == null) {
            return;
        }
        // A null value removes any earlier entry, so put("a", null) undoes put("a", "1").
        if (value == null) {
            urlParams.remove(key);
        } else {
            urlParams.put(key, value);
        }
    }

    /**
     * @return UTF-8 URL 编码后的 "k1=v1&k2=v2" 形式，可直接用作查询串或表单体
     */
    public String getParamString() {
        return encode(urlParams);
    }

    /** 把任意 Map 编码为表单串，null 值跳过，其余取 String.valueOf。 */
    public static String encode(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            // The separator goes before every written entry except the first, so skipped null
            // entries leave no stray '&'; {a=1, b=null, c=x y} gives "a=1&c=x+y".
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getParamString();
    }
}
