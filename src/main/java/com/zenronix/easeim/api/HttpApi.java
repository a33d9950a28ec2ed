/*
 * Wraps the IM server's HTTP interface in static calls over one shared KJHttp client. Each request
 * call puts its arguments into a string map and serializes it with fastjson into the SERVICE_PARAM
 * field. It names the server operation in INTF_CODE, posts to the address from
 * ImConstant.getImServer(), and hands the response to the caller's HttpCallBack. The upload sends
 * the file instead of SERVICE_PARAM, and the download goes straight to a given URL.
 */
package com.zenronix.easeim.api;

import com.alibaba.fastjson.JSON;
import com.zenronix.easeim.ImConstant;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class HttpApi {
    /**
     * Created once when the class loads. Every request in this class goes through this client.
     */
    private static final KJHttp mKjHttp = new KJHttp();  //异步请求
    static {
        HttpConfig config = new HttpConfig();
        // A cache time of 0 is set on the config that all requests share.
        config.cacheTime = 0;
        mKjHttp.setConfig(config);
    }

    public static KJHttp getKJHttp() {
        return mKjHttp;
    }

    /**
     * 拉群
     *
     * @param demandStatus
     * @param staffID
     * @param pageNumber
     * @param pageSize
     * @param callBack
     */
    public static void getGroup(String demandStatus, String staffID, String pageNumber, String pageSize, HttpCallBack callBack) {
        HttpParams param = new HttpParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("staff_id", staffID);
        map.put("demand_status", demandStatus);
        map.put("page_no", pageNumber);
        map.put("page_size", pageSize);
        // The map keys become the JSON field names, and values are sent as given, including
        // page_no and page_size as strings.
        String json = JSON.toJSONString(map);
        param.put("SERVICE_PARAM", json);
        param.put("INTF_CODE", "CPC_OUT_GET_GROUP");
        getKJHttp().post(ImConstant.getImServer(), param, callBack);
    }

    /**
     * 拉群成员
     *
     * @param groupID
     * @param staffName
     * @param pageNumber
     * @param pageSize
     * @param callBack
     */
    public static void getGroupMembers(String groupID, String staffName, String pageNumber, String pageSize, HttpCallBack callBack) {
        HttpParams param = new HttpParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("group_id", groupID);
        map.put("staff_name", staffName);
        map.put("page_no", pageNumber);
        map.put("page_size", pageSize);
        String json = JSON.toJSONString(map);
        param.put("SERVICE_PARAM", json);
        param.put("INTF_CODE", "CPC_OUT_GET_GROUP_USERS");
        getKJHttp().post(ImConstant.getImServer(), param, callBack);
    }

    /**
     * 拉取漫游消息
     *
     * @param groupId
     * @param pageNumber
     * @param pageSize
     * @param callBack
     */
    public static void getRoamMsg(String groupId, String pageNumber, String pageSize, HttpCallBack callBack) {
        HttpParams param = new HttpParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("to_groupId", groupId);
        map.put("page_no", pageNumber);
        map.put("page_size", pageSize);
        String json = JSON.toJSONString(map);
        param.put("SERVICE_PARAM", json);
        param.put("INTF_CODE", "CPC_GET_ROAM_MESSAGE");
        getKJHttp().post(ImConstant.getImServer(), param, callBack);
    }

    /**
     * 拉取token
     *
     * @param staffID
     * @param callBack
     */
    public static void getUserToken(String staffID, HttpCallBack callBack) {
        HttpParams param = new HttpParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("staff_id", staffID);
        // The platform field is fixed at "1" for this client.
        map.put("platform", "1");
        String json = JSON.toJSONString(map);
        param.put("SERVICE_PARAM", json);
        param.put("INTF_CODE", "CPC_OUT_GET_TOKEN");
        getKJHttp().post(ImConstant.getImServer(), param, callBack);
    }

    /**
     * 文件上传
     *
     * @param path
     * @param callBack
     */
    public static void uploadFile(String path, HttpCallBack callBack) {
        HttpParams param = new HttpParams();
        File file = new File(path);
        // The File is added under the field "files", and only INTF_CODE goes with it. The path is
        // not checked here.
        param.put("files", file);
        param.put("INTF_CODE", "UPLOAD_FILEUPIMG");
        getKJHttp().post(ImConstant.getImServer(), param, callBack);
    }

    /**
     * 文件下载
     *
     * @param storagePath
     * @param url
     * @param callBack
     */
    public static void downloadFile(String storagePath, String url, HttpCallBack callBack) {
        // Deletes any leftover file at storagePath plus ".tmp" before the download starts, so the
        // download begins without a file from an earlier attempt.
        File mTemporaryFile = new File(storagePath + ".tmp");
        if (mTemporaryFile.exists()) {
            mTemporaryFile.delete();
        }
        getKJHttp().download(storagePath, url, callBack);
    }

    /**
     * 测试推送消息
     *
     * @param callBack
     */
    public static void testSystemPush(HttpCallBack callBack) {
        HttpParams param = new HttpParams();
        Map<String, String> map = new HashMap<String, String>();
        // These are fixed test values, so every call pushes the same message for the same staff id
        // and demand.
        map.put("staff_id", "123456");//接受推送工号
        map.put("demand_id", "E161228095301");//需求单号
        map.put("msg_content", "抢单推送消息");//消息内容
        map.put("title", "push_msg");//推送标题
        map.put("demand_status", "10A");//需求状态
        map.put("flow_record", "[]");//流程记录
        String json = JSON.toJSONString(map);
        param.put("SERVICE_PARAM", json);
        param.put("INTF_CODE", "CPC_SEND_PUSH_MESSAGE");
        getKJHttp().post(ImConstant.getImServer(), param, callBack);
    }

}
