package com.zenronix.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zenronix.core.http.AjaxParams;
import com.zenronix.customview.loading.CustomLoading;

import java.util.Map;

/**
 * 以表单 POST 发送一组参数并把响应正文回调给调用方（主线程）。
 * 宿主是 Activity 时可在请求期间显示加载框。
 */
public class HttpService {

    private static final String TAG = "HttpService";

    private final Context context;
    private final boolean showDialog;
    private final String loadingMsg;

    /** 请求结果回调，在主线程调用。 */
    public static abstract class RequestCallBack {
        /** @param t 响应正文（String） */
        public abstract void onSuccess(Object t);

        public void onFailure(Throwable t, String strMsg) {
        }
    }

    /** 宿主为 Activity 时显示默认文字的加载框。 */
    public HttpService(Context context) {
        this(context, true);
    }

    /** 请求期间显示带 msg 文字的加载框。 */
    public HttpService(Activity activity, String msg) {
        this.context = activity;
        this.showDialog = true;
        this.loadingMsg = msg;
    }

    /** showDialog 为 false 时静默请求。 */
    public HttpService(Context context, boolean showDialog) {
        this.context = context;
        this.showDialog = showDialog;
        this.loadingMsg = null;
    }

    /**
     * 把 params 以表单 POST 到 url，成功时把响应正文交给 callBack.onSuccess。
     */
    public void getHttpRequest(final RequestCallBack callBack, Map<String, ?> params, final String url) {
        final String body = AjaxParams.encode(params);
        final CustomLoading loading = showLoading();
        FinalHttp.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                Exception error = null;
                try {
                    result = FinalHttp.execute("POST", url, body);
                } catch (Exception e) {
                    Log.e(TAG, "request " + url + " failed: " + e);
                    error = e;
                }
                final String finalResult = result;
                final Exception finalError = error;
                FinalHttp.MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loading != null) {
                            try {
                                loading.closeDialog();
                            } catch (Exception ignored) {
                                // 宿主已销毁
                            }
                        }
                        if (callBack == null) {
                            return;
                        }
                        if (finalError == null) {
                            callBack.onSuccess(finalResult);
                        } else {
                            String msg = finalError.getMessage() == null ? finalError.toString() : finalError.getMessage();
                            callBack.onFailure(finalError, msg);
                        }
                    }
                });
            }
        });
    }

    private CustomLoading showLoading() {
        if (!showDialog || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        try {
            CustomLoading loading = loadingMsg == null ? new CustomLoading(context) : new CustomLoading(context, loadingMsg);
            loading.showDialog();
            return loading;
        } catch (Exception e) {
            Log.w(TAG, "loading dialog not shown: " + e);
            return null;
        }
    }
}
