package com.zenronix.core.http;

/**
 * 一次异步请求（下载）的句柄。
 *
 * @param <T> 请求结果类型
 */
public class HttpHandler<T> {
}
