/*
 * Splits the incoming byte stream into frames made of one type byte and a four-byte length, then
 * turns each frame's JSON body into a message object. Netty's FrameDecoder calls decode again and
 * again on the buffered bytes. Returning null while the reader index stays where it was means more
 * bytes are needed. The length field counts the whole frame, including the five-byte head, which
 * is the layout ProtobufEncoder writes. The type byte picks the fastjson target class and is
 * copied into the object's header type, so both chat codes share one class but can still be told
 * apart.
 */
package com.zenronix.tim.codec;

import com.alibaba.fastjson.JSONObject;
import com.zenronix.tim.common.LittleAndBigEndian;
import com.zenronix.tim.common.OperationConstants;
import com.zenronix.tim.message.TimAckHeatBeat;
import com.zenronix.tim.message.TimAckLogin;
import com.zenronix.tim.message.TimAckMessage;
import com.zenronix.tim.message.TimChatMessage;
import com.zenronix.tim.message.TimHeatBeatMessage;
import com.zenronix.tim.message.TimLoginMessage;
import com.zenronix.tim.message.TimLoginOutMessage;
import com.zenronix.tim.message.TimOffLineMessage;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class ProtobufDecoder extends FrameDecoder {
    @Override
    protected Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer in)
            throws Exception {
        Object obj = null;
        try {
            // Fewer than five bytes cannot hold the head yet, so nothing is read and null asks for
            // more data.
            if (in.readableBytes() < OperationConstants.PROTOCOL_HEAD_LENGTH_BYTE) {
                return obj;  // 数据长度不足 ，不足数量为包头文件
            } else {
                // Marks the start of the frame so that a partial frame can be unread below.
                in.markReaderIndex();
                // 读取包头
                byte headByte = in.readByte();
                int protocolType = LittleAndBigEndian.byteToInt(headByte);  //协议类型

                byte[] out = new byte[OperationConstants.PROTOCOL_HEAD_BODY_LENGTH_BYTE];
                in.readBytes(out, 0, out.length);
                // The length field holds the total frame size, so subtracting the head gives the
                // body size; a field of 17 gives a 12-byte body.
                int bodyLength = LittleAndBigEndian.getBigEndianInt(out) - OperationConstants.PROTOCOL_HEAD_LENGTH_BYTE;  //消息体长度

                // A total below five cannot be a valid frame, so all buffered bytes are dropped
                // instead of being waited on.
                if (bodyLength < 0) {  //长度字段非法，丢弃已收到的数据
                    in.skipBytes(in.readableBytes());
                    return null;
                }

                if (in.readableBytes() < bodyLength) {  //数据长度不足，数据不为完整包
                    // Rewinds to the mark so the head is read again once the rest of the body has
                    // arrived.
                    in.resetReaderIndex();
                    return null;
                } else {
                    // 读取包体
                    byte[] inBuf = new byte[bodyLength];
                    // From here the frame is consumed: if parsing throws, the catch below logs it
                    // and null is returned with these bytes gone.
                    in.readBytes(inBuf, 0, bodyLength);

                    // Type codes with no branch here, such as OP_CLOSE (4) and OP_DRPC_MESSAGE
                    // (5), still consume their frame and return null.
                    if (protocolType == OperationConstants.OP_HEARTBEAT) {
                        TimHeatBeatMessage heatBeatInfo = JSONObject.parseObject(inBuf, TimHeatBeatMessage.class);
                        heatBeatInfo.setHeaderType(OperationConstants.OP_HEARTBEAT);
                        obj = heatBeatInfo;
                    } else if (protocolType == OperationConstants.OP_LOGIN) {
                        TimLoginMessage loginInfo = JSONObject.parseObject(inBuf, TimLoginMessage.class);
                        loginInfo.setHeaderType(OperationConstants.OP_LOGIN);
                        obj = loginInfo;
                    } else if (protocolType == OperationConstants.OP_MESSAGE_SEND) {
                        TimChatMessage chatMsg = JSONObject.parseObject(inBuf, TimChatMessage.class);
                        chatMsg.setHeaderType(OperationConstants.OP_MESSAGE_SEND);
                        obj = chatMsg;
                    } else if (protocolType == OperationConstants.OP_MESSAGE_RECEIVED) {
                        TimChatMessage chatMsg = JSONObject.parseObject(inBuf, TimChatMessage.class);
                        chatMsg.setHeaderType(OperationConstants.OP_MESSAGE_RECEIVED);
                        obj = chatMsg;
                    } else if (protocolType == OperationConstants.OP_LOGIN_REPLY) {
                        TimAckLogin ackInfo = JSONObject.parseObject(inBuf, TimAckLogin.class);
                        ackInfo.setHeaderType(OperationConstants.OP_LOGIN_REPLY);
                        obj = ackInfo;
                    } else if (protocolType == OperationConstants.OP_MESSAGE_REPLY) {
                        TimAckMessage ackInfo = JSONObject.parseObject(inBuf, TimAckMessage.class);
                        ackInfo.setHeaderType(OperationConstants.OP_MESSAGE_REPLY);
                        obj = ackInfo;
                    } else if (protocolType == OperationConstants.OP_HEARTBEAT_REPLY) {
                        TimAckHeatBeat ackInfo = JSONObject.parseObject(inBuf, TimAckHeatBeat.class);
                        ackInfo.setHeaderType(OperationConstants.OP_HEARTBEAT_REPLY);
                        obj = ackInfo;
                    } else if (protocolType == OperationConstants.OP_GET_OFFLINE_MESSAGE) {
                        TimOffLineMessage offLineMessage = JSONObject.parseObject(inBuf, TimOffLineMessage.class);
                        offLineMessage.setHeaderType(OperationConstants.OP_GET_OFFLINE_MESSAGE);
                        obj = offLineMessage;
                    }else if (protocolType == OperationConstants.OP_LOGINOUT) {                    // 退出消息
                        TimLoginOutMessage loginOutMessage = JSONObject.parseObject(inBuf, TimLoginOutMessage.class);
                        loginOutMessage.setHeaderType(OperationConstants.OP_LOGINOUT);
                        obj = loginOutMessage;
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
