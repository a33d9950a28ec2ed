package com.zenronix.tim.conn;

import com.zenronix.tim.common.TimException;
import com.zenronix.tim.message.TimChatMessage;

/**
 * 传输连接抽象接口
 *
 */
public interface IConnection {

    /**
     * 检查是否可用
     *
     * @return true 可用，false 不可用
     */
    public boolean available();

    /**
     * 是否已经关闭
     *
     * @return boolean
     */
    public boolean isClosed();
    
    /**
     * 关闭连接
     *
     */
    public void close();
    
    /**
     * 重新连接
     *
     */
    public void reconnect();
    
    /**
     * 消息发送
     *
     * @throws Exception
     */
    public void send(TimChatMessage timChatMessage) throws TimException,Exception;
}
