/*
 * Row of im_conversation_table that backs one entry of the conversation list: target id, display
 * name, avatar, unread count, the latest message's content, time and type, and a progress status.
 * The two enum values are not stored directly. Each is kept in an @Ignore field with an int twin
 * holding its ordinal, and the ORM stores the int. The enum setter writes both, and the enum
 * getter rebuilds the constant from the ordinal when the ignored field is empty, as after a row is
 * read back.
 */
package com.zenronix.easeim.model;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;
import com.zenronix.easeim.entity.ImEnums;
import com.zenronix.easeim.view.ImSlideView;

@Table("im_conversation_table")
public class ImConversationModel {

    /**
     * Assigned by the ORM on insert.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int _id;

    private String conversationToId; //对话目标

    private String conversationName; //对话显示名称

    private String conversationAvatar;

    private int conversationUnReadCount; //会话列表显示 未读消息数量统计

    private String conversationLatestMsgContent; //会话列表显示  最后一条消息内容

    private String conversationLatestMsgTime; //会话列表显示 最后一条消息时间
    @Ignore
    private ImEnums.Type conversationLatestMsgType; //会话列表显示  最后一条消息类型

    private int conversationLatestMsgType_id;

    @Ignore
    private ImEnums.ChatProgress conversationStatus;
    private int conversationStatus_id;


    public ImEnums.ChatProgress getConversationStatus() {
        // Falls back to the stored ordinal: with conversationStatus_id 2 this returns the third
        // ChatProgress constant, and an unset id of 0 gives the first. Reordering or removing
        // constants changes what stored rows map to.
        return conversationStatus != null ? conversationStatus : ImEnums.ChatProgress.class.getEnumConstants()[getConversationStatus_id()];
    }

    public void setConversationStatus(ImEnums.ChatProgress conversationStatus) {
        this.conversationStatus = conversationStatus;
        // The argument must not be null, since ordinal() is called on it; the int copy keeps the
        // stored row in step with the enum.
        setConversationStatus_id(conversationStatus.ordinal());
    }

    /**
     * Private, so the ordinal can change only through the enum setter.
     */
    private int getConversationStatus_id() {
        return conversationStatus_id;
    }

    private void setConversationStatus_id(int conversationStatus_id) {
        this.conversationStatus_id = conversationStatus_id;
    }

    public ImEnums.Type getConversationLatestMsgType() {
        return conversationLatestMsgType != null ? conversationLatestMsgType : ImEnums.Type.class.getEnumConstants()[getConversationLatestMsgType_id()];
    }

    public void setConversationLatestMsgType(ImEnums.Type conversationLatestMsgType) {
        this.conversationLatestMsgType = conversationLatestMsgType;
        setConversationLatestMsgType_id(conversationLatestMsgType.ordinal());
    }

    private int getConversationLatestMsgType_id() {
        return conversationLatestMsgType_id;
    }

    private void setConversationLatestMsgType_id(int conversationLatestMsgType_id) {
        this.conversationLatestMsgType_id = conversationLatestMsgType_id;
    }

    public String getConversationToId() {
        return conversationToId;
    }

    public void setConversationToId(String conversationToId) {
        this.conversationToId = conversationToId;
    }

    public String getConversationName() {
        return conversationName;
    }

    public void setConversationName(String conversationName) {
        this.conversationName = conversationName;
    }

    public String getConversationAvatar() {
        return conversationAvatar;
    }

    public void setConversationAvatar(String conversationAvatar) {
        this.conversationAvatar = conversationAvatar;
    }

    public int getConversationUnReadCount() {
        return conversationUnReadCount;
    }

    public void setConversationUnReadCount(int conversationUnReadCount) {
        this.conversationUnReadCount = conversationUnReadCount;
    }

    public String getConversationLatestMsgContent() {
        return conversationLatestMsgContent;
    }

    public void setConversationLatestMsgContent(String conversationLatestMsgContent) {
        this.conversationLatestMsgContent = conversationLatestMsgContent;
    }

    public String getConversationLatestMsgTime() {
        return conversationLatestMsgTime;
    }

    public void setConversationLatestMsgTime(String conversationLatestMsgTime) {
        this.conversationLatestMsgTime = conversationLatestMsgTime;
    }

    /**
     * A list-item widget, kept out of the table so it exists only on the in-memory object.
     */
    @Ignore
    private ImSlideView slideView;

    public ImSlideView getSlideView() {
        return slideView;
    }

    public void setSlideView(ImSlideView slideView) {
        this.slideView = slideView;
    }
}
