/*
 * Receives the IM connection's callbacks and hands each one to a matching static ImDealMsgHelper
 * method, adding console logs for chat, ack, login and offline events; the listener itself keeps
 * no state. Login failures and connection exceptions go to the same helper method and are told
 * apart by an ImEnums.Status value.
 */
package com.zenronix.easeim.listener;

import com.zenronix.easeim.entity.ImEnums;
import com.zenronix.easeim.helper.ImDealMsgHelper;
import com.zenronix.tim.conn.IListener;
import com.zenronix.tim.message.TimAckMessage;
import com.zenronix.tim.message.TimChatMessage;
import com.zenronix.tim.message.TimLoginOutMessage;
import com.zenronix.tim.message.TimOffLineMessage;

import java.util.List;

public class IMMessageListener_ implements IListener {

    /**
     * 在线消息
     */
    @Override
    public void receiveMsg(TimChatMessage timMessage) {
        ImDealMsgHelper.dealReceiveOnLineMessage(timMessage);
        // Logged only after the helper returns, so the line shows that the message was handed off.
        System.out.println("收到聊天信息:" + timMessage.getFrom() + "    id:" + timMessage.getMsgId());
    }

    /**
     * 消息发送回执
     */
    @Override
    public void ackMsg(TimAckMessage timAckMessage) {
        ImDealMsgHelper.dealMessageCallBack(timAckMessage);
        System.out.println("已发送聊天消息id:" + timAckMessage.getMsgId());
    }

    /**
     * 延迟消息
     */
    @Override
    public void delayMsg(TimChatMessage timChatMessage) {
        ImDealMsgHelper.dealMessageDelay(timChatMessage);
    }

    @Override
    public void loginSuccess(String token) {
        // The timestamp is in milliseconds and is printed before the helper runs.
        System.out.println("loginTime     LoginSuccess--------" + System.currentTimeMillis());
        ImDealMsgHelper.dealLoginSuccess(token);
    }

    @Override
    public void loginFail(String msg) {
        ImDealMsgHelper.dealLoginFail(ImEnums.Status.FAIL, msg);
    }

    @Override
    public void connectException(String localizedMessage) {
        // The exception text is not passed on; the helper gets the EXCEPTION status with an empty
        // message.
        ImDealMsgHelper.dealLoginFail(ImEnums.Status.EXCEPTION, "");
    }

    @Override
    public void loginOutMsg(TimLoginOutMessage timLoginOutMessage) {
        ImDealMsgHelper.dealOffLineTip(timLoginOutMessage.getAccountId());
    }

    @Override
    public void receiveOfflineMsg(List<TimOffLineMessage> timOffLineMessages) {
        ImDealMsgHelper.dealReceiveOfflineMsg(timOffLineMessages);
        System.out.println("收到离线消息条数:" + timOffLineMessages.size());
    }
}
