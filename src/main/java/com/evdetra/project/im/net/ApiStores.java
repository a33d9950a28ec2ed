/*
 * Retrofit interface whose relative paths resolve against the base URL of the Retrofit instance
 * that creates it. All form and multipart POSTs share the path call, so the path alone does not
 * tell them apart and the fields in the map must, while the GET methods send their map or id as
 * query parameters. Form replies come wrapped in Result; upload and GET replies are read directly.
 * upLoadPhoto names its part files"; filename="photo.JPEG, so the part header also carries a file
 * name.
 */
package com.evdetra.project.im.net;

import com.evdetra.project.im.bean.CreateGroupInfo;
import com.evdetra.project.im.bean.ExpertListInfo;
import com.evdetra.project.im.bean.GroupInfo;
import com.evdetra.project.im.bean.GroupListInfo;
import com.evdetra.project.im.bean.GroupMemberInfo;
import com.evdetra.project.im.bean.HistoryMessage;
import com.evdetra.project.im.bean.Result;
import com.evdetra.project.im.bean.SupportInfo;
import com.evdetra.project.im.bean.TokenInfo;
import com.evdetra.project.im.bean.TypeInfo;
import com.evdetra.project.im.bean.UploadFileInfo;
import com.evdetra.project.im.bean.UserInfo;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 接口协议定义类[参照retrofit注释写法]
 */
public interface ApiStores {
    // 获取Token值
    @FormUrlEncoded()
    @POST("call")
    Call<Result<TokenInfo>> getTokenInfo(@FieldMap Map<String, String> map);

    // 传文件
    @Multipart
    @POST("call")
    Call<UploadFileInfo> upLoadPhoto(@PartMap Map<String, RequestBody> params, @Part("files\"; filename=\"photo" + ".JPEG") RequestBody file);

    // 传文件
    @Multipart
    @POST("call")
    Call<UploadFileInfo> upLoadFile(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    // 传文件
    @Multipart
    @POST("call")
    Call<UploadFileInfo> upLoadFiles(@PartMap Map<String, RequestBody> params);

    // 默认创建群
    @FormUrlEncoded()
    @POST("call")
    Call<Result<CreateGroupInfo>> createGroup(@FieldMap Map<String, String> map);

    // 后台服务
    @FormUrlEncoded()
    @POST("call")
    Call<Result<GroupInfo>> getGroupInfo(@FieldMap Map<String, String> map);

    /**
     * Reply data is GroupListInfo, a count with group rows.
     */
    @FormUrlEncoded()
    @POST("call")
    Call<Result<GroupListInfo>> getGroupList(@FieldMap Map<String, String> map);

    /**
     * Reply data is GroupMemberInfo, one row per member.
     */
    @FormUrlEncoded()
    @POST("call")
    Call<Result<GroupMemberInfo>> getGroupMember(@FieldMap Map<String, String> map);

    /**
     * Reply data is HistoryMessage; each row keeps its message content as a plain string.
     */
    @FormUrlEncoded()
    @POST("call")
    Call<Result<HistoryMessage>> getGroupMessage(@FieldMap Map<String, String> map);

    // 后台服务
    @GET("accessInterface.do")
    Call<ExpertListInfo> getExpert(@QueryMap Map<String, String> map);

    // 支援单位
    @GET("accessInterface.do")
    Call<SupportInfo> getSupport(@QueryMap Map<String, String> map);


    // 支援类型
    @GET("accessInterface.do")
    Call<TypeInfo> getTypeInfo(@QueryMap Map<String, String> map);


    // 获取用户信息
    @GET("users")
    Call<UserInfo> getUserInfo(@Query("interStaffId") String interStaffId);

}
