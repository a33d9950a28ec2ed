package com.zenronix.tim.codec;

import com.alibaba.fastjson.JSONObject;
import com.zenronix.tim.common.LittleAndBigEndian;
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
            if (in.readableBytes() < 5) {
                return obj;  // 数据长度不足 ，不足数量为包头文件
            } else {
                in.markReaderIndex();
                // 读取包头
                byte headByte = in.readByte();
                int protocolType = LittleAndBigEndian.byteToInt(headByte);  //协议类型

                byte[] out = new byte[4];
                in.readBytes(out, 0, out.length);
                int bodyLength = LittleAndBigEndian.getBigEndianInt(out) - 5;  //消息体长度

                if (bodyLength < 0) {  //长度字段非法，丢弃已收到的数据
                    in.skipBytes(in.readableBytes());
                    return null;
                }

                if (in.readableBytes() < bodyLength) {  //数据长度不足，数据不为完整包
                    in.resetReaderIndex();
                    return null;
                } else {
                    // 读取包体
                    byte[] inBuf = new byte[bodyLength];
                    in.readBytes(inBuf, 0, bodyLength);

                    if (protocolType == 0) {
                        TimHeatBeatMessage heatBeatInfo = JSONObject.parseObject(inBuf, TimHeatBeatMessage.class);
                        heatBeatInfo.setHeaderType(0);
                        obj = heatBeatInfo;
                    } else if (protocolType == 1) {
                        TimLoginMessage loginInfo = JSONObject.parseObject(inBuf, TimLoginMessage.class);
                        loginInfo.setHeaderType(1);
                        obj = loginInfo;
                    } else if (protocolType == 2) {
                        TimChatMessage chatMsg = JSONObject.parseObject(inBuf, TimChatMessage.class);
                        chatMsg.setHeaderType(2);
                        obj = chatMsg;
                    } else if (protocolType == 3) {
                        TimChatMessage chatMsg = JSONObject.parseObject(inBuf, TimChatMessage.class);
                        chatMsg.setHeaderType(3);
                        obj = chatMsg;
                    } else if (protocolType == 6) {
                        TimAckLogin ackInfo = JSONObject.parseObject(inBuf, TimAckLogin.class);
                        ackInfo.setHeaderType(6);
                        obj = ackInfo;
                    } else if (protocolType == 7) {
                        TimAckMessage ackInfo = JSONObject.parseObject(inBuf, TimAckMessage.class);
                        ackInfo.setHeaderType(7);
                        obj = ackInfo;
                    } else if (protocolType == 8) {
                        TimAckHeatBeat ackInfo = JSONObject.parseObject(inBuf, TimAckHeatBeat.class);
                        ackInfo.setHeaderType(8);
                        obj = ackInfo;
                    } else if (protocolType == 9) {
                        TimOffLineMessage offLineMessage = JSONObject.parseObject(inBuf, TimOffLineMessage.class);
                        offLineMessage.setHeaderType(9);
                        obj = offLineMessage;
                    }else if (protocolType == 10) {                    // 退出消息
                        TimLoginOutMessage loginOutMessage = JSONObject.parseObject(inBuf, TimLoginOutMessage.class);
                        loginOutMessage.setHeaderType(10);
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
