package com.zenronix.core.http;

/**
 * 一次异步请求（下载）的句柄，可用来中止传输。
 *
 * @param <T> 请求结果类型
 */
public class HttpHandler<T> {

    private volatile boolean stopped = false;

    /** 中止传输；已中止的下载以失败回调结束。 */
    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}
