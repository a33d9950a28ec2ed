/*
 * Frame type codes written in the first byte of each frame, plus frame-head sizes and timing
 * values.
 */
package com.zenronix.tim.common;

public class OperationConstants {

    public static final int  OP_HEARTBEAT = 0;

    public static final int  OP_LOGIN = 1;

    public static final  int OP_MESSAGE_SEND = 2;

    public static final  int OP_MESSAGE_RECEIVED = 3;

    public static final  int OP_CLOSE = 4;

    public static final  int OP_LOGIN_REPLY = 6;

    public static final  int OP_MESSAGE_REPLY = 7;

    public static final  int OP_HEARTBEAT_REPLY = 8;

    public static final  int OP_GET_OFFLINE_MESSAGE = 9;   // 离线信息消息类型

    /**
     * 14 * 24 * 60 * 60 is 1,209,600, the number of seconds in fourteen days.
     */
    public static final long TIME_OUT = 14 * 24 * 60 * 60;    // 离线信息存储的有效时间

    /**
     * Five bytes: one type byte followed by the four length bytes below.
     */
    public static final  int PROTOCOL_HEAD_LENGTH_BYTE = 5;      //协议中消息头的长度

    public static final  int PROTOCOL_HEAD_BODY_LENGTH_BYTE = 4;      //协议中标示消息体长度的字节数

    public static final int OP_DRPC_MESSAGE = 5;

    public static final  int OP_LOGINOUT = 10;                // 退出响应消息类型

    public static final long DELAY_TIME = 30 * 1000 ;         // 超过这个时间后，没有回复客户端发来的消息，那么延迟处理存入数据库
}
