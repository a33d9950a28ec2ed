/*
 * Pairs an app id with the HttpHandler of that app's file download, so code can find the running
 * download by app id.
 */
package com.evdetra.project.engine.model;

import com.zenronix.core.http.HttpHandler;

import java.io.File;

/**
 * 应用下载任务与其 HttpHandler 的对应。
 */
public class HttpHandlerVO {

    private String appid;
    private HttpHandler<File> httpHandler;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public HttpHandler<File> getHttpHandler() {
        return httpHandler;
    }

    public void setHttpHandler(HttpHandler<File> httpHandler) {
        this.httpHandler = httpHandler;
    }
}
