/*
 * Outcome callback for sending a message, with a description on failure.
 */
package com.zenronix.easeim.listener;

public interface MsgSendListener {
    void succeed();

    void fail(String desc);
}
