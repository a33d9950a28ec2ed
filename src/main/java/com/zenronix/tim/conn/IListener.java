/*
 * Callbacks the library makes into client code. delayMsg arrives on the DelayReconnectRunnable
 * worker and receiveOfflineMsg on TimContext's offline scheduler thread, so a slow handler holds
 * back later timeouts or batches.
 */
package com.zenronix.tim.conn;

import com.zenronix.tim.message.TimAckMessage;
import com.zenronix.tim.message.TimChatMessage;
import com.zenronix.tim.message.TimLoginOutMessage;
import com.zenronix.tim.message.TimOffLineMessage;

import java.util.List;

public interface IListener {

	public void receiveMsg(final TimChatMessage msg);//接收对方消息
	
	public void receiveOfflineMsg(final List<TimOffLineMessage> offLineMessage);//接收离线消息
	
	public void ackMsg(final TimAckMessage msg);//消息发送成功 
	
	public void delayMsg(final TimChatMessage msg);//超时重发消息
	
	public void loginSuccess(final String loginInfo);//登陆成功通知
	
	public void connectException(final String exceptionInfo);//连接异常通知 
	
	public void loginFail(final String loginInfo);//登录失败、账号异常
	
	public void loginOutMsg(final TimLoginOutMessage msg);//账号被踢通知
	 
}
