package com.zenronix.core.http;

/**
 * 异步请求回调，全部在主线程调用。子类只覆盖关心的方法。
 * 失败时先调用 {@link #onFailure(Throwable, int, String)}，其默认实现再转给 {@link #onFailure(Throwable, String)}。
 *
 * @param <T> 成功结果类型：普通请求为响应正文 String，下载为 File
 */
public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    /**
     * @param count   总字节数，未知时为 -1
     * @param current 已完成字节数
     */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, String strMsg) {
    }

    /**
     * @param errorNo HTTP 状态码；网络异常时为 0
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        // Routes to the two-argument overload by default, so a subclass that overrides only
        // onFailure(Throwable, String) still gets every failure.
        onFailure(t, strMsg);
    }
}
