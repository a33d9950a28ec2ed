/*
 * Sends one GET per call on its own HttpURLConnection, reads the whole body as a UTF-8 string and
 * returns it with the status code and three rate-limit headers. The connection is disconnected in
 * every case, even when reading throws. Connect and read failures propagate as IOException, while
 * a failure to parse an error body is kept in the wrapper.
 */
package com.zenronix.tim.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Minimal HttpURLConnection client for the access server. The reply is returned in a
 * ResponseWrapper: on 200 its body is also parsed as a TimServerHost, otherwise as an error
 * object.
 */
public class NativeHttpClient {

    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    /**
     * GET url?query with the given extra headers (may be null).
     */
    public ResponseWrapper sendGet(String url, String query, Map<String, String> headers) throws IOException {
        // The query is joined with "&" when the URL already has one: "a?x=1" plus "y=2" gives
        // "a?x=1&y=2". A null or empty query leaves the URL as it is.
        String fullUrl = (query == null || query.length() == 0) ? url : url + (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
        ResponseWrapper wrapper = new ResponseWrapper();
        try {
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            wrapper.responseCode = conn.getResponseCode();
            wrapper.setRateLimit(conn.getHeaderField("X-Rate-Limit-Limit"),
                    conn.getHeaderField("X-Rate-Limit-Remaining"), conn.getHeaderField("X-Rate-Limit-Reset"));
            // For status 400 and above, getInputStream throws, so the error stream is read
            // instead. It is null when there is no body, which gives empty content.
            InputStream in = wrapper.responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            wrapper.responseContent = in == null ? "" : readAll(in);
            if (wrapper.responseCode == 200) {
                wrapper.setTimServerHost();
            } else if (wrapper.responseContent.length() > 0) {
                try {
                    wrapper.setErrorObject();
                } catch (Exception e) {
                    wrapper.exceptionString = e.getMessage();
                }
            }
        } finally {
            conn.disconnect();
        }
        return wrapper;
    }

    /**
     * Drains the stream in 4 KB chunks and decodes as UTF-8 only at the end, so a character split
     * across chunks stays whole. The stream is closed even if a read fails.
     */
    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
