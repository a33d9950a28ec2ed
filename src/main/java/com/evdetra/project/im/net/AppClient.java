package com.evdetra.project.im.net;

import com.google.gson.Gson;
import com.evdetra.project.util.D;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 接口服务的公用类
 */
public class AppClient {
    private static Retrofit imRetrofit;
    private static Retrofit retrofit;

    public static final int REQUEST_SUCCESS = 0;
    public static final String INTF_CODE = "INTF_CODE";
    public static final String UPLOAD_FILE = "UPLOAD_FILE";
    public static final String SERVICE_PARAM = "SERVICE_PARAM";
    public static final String PAGINATION = "PAGINATION";
    public static final String CLIENT_INFO = "CLIENT_INFO";

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient.Builder okBuilder = new OkHttpClient().newBuilder();
            OkHttpClient client = okBuilder.build();
            retrofit = new Retrofit.Builder().baseUrl("http://" + com.evdetra.project.Constants.SERVER_HOST + ":9001/cpc_app/api/").addConverterFactory(GsonConverterFactory.create()).client(client).build();
        }
        return retrofit;
    }

    public static Retrofit getRetrofit(String baseUrl) {
        OkHttpClient.Builder okBuilder = new OkHttpClient().newBuilder();
        OkHttpClient client = okBuilder.build();
        return new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).client(client).build();

    }

    public static Map<String, String> getRequestParams(Map<String, Object> params, String serviceCode) {
        Map<String, String> requestParams = new LinkedHashMap<>();
        Gson gson = new Gson();
        requestParams.put(INTF_CODE, serviceCode);
        requestParams.put(SERVICE_PARAM, gson.toJson(params));
        D.d(requestParams);
        return requestParams;
    }
}
