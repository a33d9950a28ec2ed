/*
 * Creates Retrofit instances for ApiStores, each with a new OkHttpClient, Gson conversion and
 * main-thread callbacks, and packs parameters into the form map of the call endpoint. The
 * no-argument getRetrofit caches its instance; the baseUrl overload builds one per call.
 */
package com.evdetra.project.im.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.evdetra.project.util.D;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 接口服务的公用类
 */
public class AppClient {
    private static Retrofit imRetrofit;
    /**
     * Null until the first getRetrofit() call, then reused for every later call.
     */
    private static Retrofit retrofit;

    public static final int REQUEST_SUCCESS = 0;
    /**
     * Form keys; getRequestParams fills only INTF_CODE and SERVICE_PARAM.
     */
    public static final String INTF_CODE = "INTF_CODE";
    public static final String UPLOAD_FILE = "UPLOAD_FILE";
    public static final String SERVICE_PARAM = "SERVICE_PARAM";
    public static final String PAGINATION = "PAGINATION";
    public static final String CLIENT_INFO = "CLIENT_INFO";

    /** 回调在主线程执行（界面在回调里更新），与 Retrofit 在 Android 上的默认相同 */
    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Posting returns at once; the callback runs later on the main looper.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient.Builder okBuilder = new OkHttpClient().newBuilder();
            OkHttpClient client = okBuilder.build();
            retrofit = new Retrofit.Builder().baseUrl("http://" + com.evdetra.project.Constants.SERVER_HOST + ":9001/cpc_app/api/").addConverterFactory(GsonConverterFactory.create()).callbackExecutor(MAIN_THREAD).client(client).build();
        }
        return retrofit;
    }

    public static Retrofit getRetrofit(String baseUrl) {
        OkHttpClient.Builder okBuilder = new OkHttpClient().newBuilder();
        OkHttpClient client = okBuilder.build();
        return new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).callbackExecutor(MAIN_THREAD).client(client).build();

    }

    /**
     * Example: params {a → 1} and code X give {INTF_CODE=X, SERVICE_PARAM={"a":1}}; LinkedHashMap
     * keeps that order, and null params yield the text null.
     */
    public static Map<String, String> getRequestParams(Map<String, Object> params, String serviceCode) {
        Map<String, String> requestParams = new LinkedHashMap<>();
        Gson gson = new Gson();
        requestParams.put(INTF_CODE, serviceCode);
        requestParams.put(SERVICE_PARAM, gson.toJson(params));
        D.d(requestParams);
        return requestParams;
    }
}
