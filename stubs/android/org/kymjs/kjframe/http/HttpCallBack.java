// Stand-in for KJFrame 2.x (org.kymjs.kjframe), written for this app: request callback.
package org.kymjs.kjframe.http;

import java.nio.charset.StandardCharsets;

/**
 * Callback of a KJHttp request, always called on the main thread: onLoading while a body is
 * transferred (only when its length is known), then onSuccess or onFailure, then onFinish.
 */
public abstract class HttpCallBack {

    public void onLoading(long count, long current) {
    }

    /** Raw answer; by default decoded as UTF-8 text and passed to onSuccess(String). */
    public void onSuccess(byte[] t) {
        onSuccess(t == null ? null : new String(t, StandardCharsets.UTF_8));
    }

    public void onSuccess(String t) {
    }

    /** errorNo is the HTTP status, or -1 when no answer came (network error, timeout). */
    public void onFailure(int errorNo, String strMsg) {
    }

    public void onFinish() {
    }
}
