/*
 * Sample IListener that prints every callback to standard output and keeps no state. TimContext
 * accepts any IListener through setiMessageListener.
 */
package com.zenronix.tim.conn;

import com.zenronix.tim.message.TimAckMessage;
import com.zenronix.tim.message.TimChatMessage;
import com.zenronix.tim.message.TimLoginOutMessage;
import com.zenronix.tim.message.TimOffLineMessage;

import java.util.List;

public class MessageListener implements IListener {

	@Override
	public void receiveMsg(TimChatMessage msg) {
		System.out.println(msg.getTime() + "收到:" + msg.getFrom() + ",聊天信息:" + msg.getContent());
	}

	@Override
	public void receiveOfflineMsg(final List<TimOffLineMessage> offLineMessage) {
		// When called from TimContext.triggerOffline, the list is never null; it is the whole
		// batch detached from CallBackOfflineMessage.
		System.out.println("offlineMsg:" + offLineMessage.size());
	}

	@Override
	public void ackMsg(TimAckMessage msg) {
		System.out.println("已发送聊天消息id:" + msg.getMsgId());
	}

	@Override
	public void delayMsg(TimChatMessage msg) {
		// Runs on the timeout worker thread, after the message's pending copy has already been
		// removed.
		System.out.println("=======delayMsg======" + msg.getMsgId());
	}

	@Override
	public void loginSuccess(String loginInfo) {
		System.out.println("=======loginSuccess======" + loginInfo);
	}

	@Override
	public void connectException(String exceptionInfo) {
		System.out.println("=======connectException======" + exceptionInfo);
	}

	@Override
	public void loginFail(String loginInfo) {
		System.out.println("=======loginFail======" + loginInfo);
	}

	@Override
	public void loginOutMsg(TimLoginOutMessage loginout) {
		System.out.println("=======loginOutMsg======" + loginout.getAccountId() + " ,platfrom" + loginout.getPlatform());
	}

}
