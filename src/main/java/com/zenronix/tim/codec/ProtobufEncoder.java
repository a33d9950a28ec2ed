/*
 * Turns an outgoing message object into one frame: a type byte, a four-byte total length, then the
 * fastjson bytes of the message. choseBodyBytes serialises only the eight message classes it
 * checks, and encode then builds the five-byte head and joins it to the body. The type byte comes
 * from the object's own header type, so that type must be set before writing for the receiver to
 * decode the frame.
 */
package com.zenronix.tim.codec;

import com.alibaba.fastjson.JSON;
import com.zenronix.tim.common.LittleAndBigEndian;
import com.zenronix.tim.common.OperationConstants;
import com.zenronix.tim.message.AbstractMessage;
import com.zenronix.tim.message.TimAckHeatBeat;
import com.zenronix.tim.message.TimAckLogin;
import com.zenronix.tim.message.TimAckMessage;
import com.zenronix.tim.message.TimChatMessage;
import com.zenronix.tim.message.TimHeatBeatMessage;
import com.zenronix.tim.message.TimLoginMessage;
import com.zenronix.tim.message.TimLoginOutMessage;
import com.zenronix.tim.message.TimOffLineMessage;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

public class ProtobufEncoder extends OneToOneEncoder {

    @Override
    protected Object encode(ChannelHandlerContext channelHandlerContext, Channel channel, Object msg) throws Exception {
        ChannelBuffer buffer = null;
        try {
            // For any other class this is null, so out.length throws, the catch logs it and null
            // is returned instead of a buffer.
            byte[] out = choseBodyBytes(msg);
            // The length counts head plus body: a 12-byte JSON body gives 17, the value the
            // decoder subtracts five from.
            int length = out.length + OperationConstants.PROTOCOL_HEAD_LENGTH_BYTE;// 消息总长度
            byte[] heads = new byte[OperationConstants.PROTOCOL_HEAD_LENGTH_BYTE];
            // Objects that are not AbstractMessage go out with type 0, which is the heartbeat
            // code.
            int msgType = 0;

            if (msg instanceof AbstractMessage) {
                msgType = ((AbstractMessage) msg).getHeaderType();
            }
            heads[0] =  LittleAndBigEndian. intToByte(msgType);

            // Copies the four length bytes into positions 1 to 4, right after the type byte at
            // position 0.
            System.arraycopy((LittleAndBigEndian. toBigEndian(length)), 0,
                    heads, 1, OperationConstants.PROTOCOL_HEAD_BODY_LENGTH_BYTE);
            byte[] msgOut = LittleAndBigEndian.combineByteArray(heads, out);
            buffer = ChannelBuffers.wrappedBuffer(msgOut);

        }catch (Exception e) {
            e.printStackTrace();
        }
        return  buffer;
    }
    /**
     * Each branch casts the object and hands it to JSON.toJSONBytes; the first matching instanceof
     * test wins.
     */
    private static byte[] choseBodyBytes(Object msg) {
        byte[] bodyBytes = null;

        if (msg instanceof TimHeatBeatMessage) {
            TimHeatBeatMessage heatBeatMessage =  (TimHeatBeatMessage) msg;
            bodyBytes = JSON.toJSONBytes(heatBeatMessage);
        } else if (msg instanceof TimLoginMessage){
            TimLoginMessage loginMessage= (TimLoginMessage) msg;
            bodyBytes = JSON.toJSONBytes(loginMessage);
        } else if (msg instanceof TimChatMessage) {
            TimChatMessage chatMessage = (TimChatMessage) msg;
            bodyBytes = JSON.toJSONBytes(chatMessage);
        } else if (msg instanceof TimAckLogin) {
            TimAckLogin ackLogin = (TimAckLogin) msg;
            bodyBytes = JSON.toJSONBytes(ackLogin);
        }else if (msg instanceof TimAckMessage) {
            TimAckMessage ackMessage = (TimAckMessage) msg;
            bodyBytes = JSON.toJSONBytes(ackMessage);
        }else if (msg instanceof TimAckHeatBeat) {
            TimAckHeatBeat ackHeatBeat = (TimAckHeatBeat) msg;
            bodyBytes = JSON.toJSONBytes(ackHeatBeat);
        }else if (msg instanceof TimOffLineMessage) {
            TimOffLineMessage timOffLineMessage = (TimOffLineMessage)msg;
            bodyBytes = JSON.toJSONBytes(timOffLineMessage);
        }else if (msg instanceof TimLoginOutMessage) {                 // 退出消息应答类型
            TimLoginOutMessage timLoginOutMessage = (TimLoginOutMessage)msg;
            bodyBytes = JSON.toJSONBytes(timLoginOutMessage);
        }

        return bodyBytes;
    }
}
