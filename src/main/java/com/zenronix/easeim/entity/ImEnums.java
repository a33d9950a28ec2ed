/*
 * Enumerations describing a chat message: its content kind, direction, send status, file download
 * status, chat type and chat progress.
 */
package com.zenronix.easeim.entity;

public class ImEnums {
    /* 消息内容类型 */
    public enum Type {
        /**
         * Several kinds share the code 0, so getType cannot tell them apart; ImMessage persists
         * the ordinal instead, e.g. TXT has code 2 but ordinal 1.
         */
        SYSTEM_INFO(0), TXT(2), VOICE(3), IMAGE(4), FILE(5), VIDEO(0), LOCATION(0), FACE(0), CMD(0);

        private int type;

        Type(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /* 消息的走向 */
    public enum Direct {
        SEND, RECEIVE
    }

    /* 消息的发送状态 */
    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE, EXCEPTION
    }

    /* 文件类消息的下载状态 */
    public enum FileStatus {
        UNDOWN, DOWN, FAIL, ING
    }

    /* 聊天的类型 */
    public enum ChatType {
        /**
         * ImMessage stores the ordinal, which here happens to equal the code: SingleChat is 0,
         * GroupChat is 1.
         */
        SingleChat(0), GroupChat(1);

        private int chatType;

        ChatType(int chatType) {
            this.chatType = chatType;
        }

        public int getChatType() {
            return chatType;
        }
    }

    /* 聊天进程 ChatProgress */
    public enum ChatProgress {ing, end}
}
