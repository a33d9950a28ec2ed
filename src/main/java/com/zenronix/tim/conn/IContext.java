package com.zenronix.tim.conn;

/**
 * 连接上下文抽象接口
 *
 */
public interface IContext {

    /**
     * 连接tim chat(连接到数据)
     *
     * @return 连接抽象
     * @throws Exception
     */
    public IConnection connect() throws Exception;

}
