/*
 * Service codes that AppClient.getRequestParams writes into the INTF_CODE form field; each value
 * is the same text as its constant's name.
 */
package com.evdetra.project.im.net;

/**
 * 服务接口的编码
 */
public class ServiceCode {
    // 获取Token
    public static final String CPC_OUT_GET_TOKEN = "CPC_OUT_GET_TOKEN";
    // 获取文件
    public static final String CPC_IN_FILEUPDATE = "CPC_IN_FILEUPDATE";
    // 默认创建群
    public static final String CPC_IN_CREATE_GROUP = "CPC_IN_CREATE_GROUP";
    // 根据群组ID获取群信息
    public static final String CPC_GET_GROUP_BY_GROUPID = "CPC_GET_GROUP_BY_GROUPID";
    // 获取外系统群组服务
    public static final String CPC_OUT_GET_GROUP = "CPC_OUT_GET_GROUP";
    // 获取外系统群成员服务
    public static final String CPC_OUT_GET_GROUP_USERS = "CPC_OUT_GET_GROUP_USERS";
    /**
     * Like every code here, only the string value is sent, so renaming the constant changes
     * nothing on the wire while editing the text does.
     */
    public static final String CPC_GET_HISTORYMSG_BY_GROUPID = "CPC_GET_HISTORYMSG_BY_GROUPID";
    public static final String CPC_IN_ADD_USER_TO_GROUP = "CPC_IN_ADD_USER_TO_GROUP";
    public static final String CPC_DEL_USER_FROM_GROUP = "CPC_DEL_USER_FROM_GROUP";

}
