/*
 * A chat message row in the LiteOrm table im_message_table, holding content, timing, sender,
 * receiver and peer details plus file and voice extras. Each enum-valued property is kept twice:
 * an enum field for in-memory use and an int ordinal column. Setters write both. Getters return
 * the cached enum when present and otherwise rebuild it by indexing the enum's constants with the
 * stored ordinal, which is how a message read from the table gets its enums back.
 */
package com.zenronix.easeim.entity;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("im_message_table")
public class ImMessage extends ImEntity {

    /**
     * Auto-increment key assigned by the database, kept apart from msgId, the message's own string
     * identifier.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int _id;

    //----------------------------------------------- 消息相关参数 Start --------------------------------------------------
    private String msgId; // 注：普通消息格式为 udid|from|to|chatype|time|系统分配recordid|随机数

    /**
     * Holds the ordinal of msgType within ImEnums.Type, not its getType code; the default 0 reads
     * back as SYSTEM_INFO.
     */
    private int msgType_id;
    @Ignore
    private ImEnums.Type msgType;
    private String msgContent;
    private String msgTime;
    private long msgTimeStamp;
    private boolean isMsgSender;

    /**
     * Holds the ordinal of msgChatType; the default 0 reads back as SingleChat.
     */
    private int msgChatType_id;
    @Ignore
    private ImEnums.ChatType msgChatType;

    /**
     * Holds the ordinal of msgStatus; the default 0 reads back as SUCCESS.
     */
    private int msgStatus_id;
    @Ignore
    private ImEnums.Status msgStatus;
    //----------------------------------------------- 消息相关参数 End ----------------------------------------------------

    //----------------------------------------------- 发/收信息参数 Start -------------------------------------------------
    private String fromId;
    private String fromAvatar;
    private String fromName;

    private String toId;
    private String toName;
    private String toAvatar;

    private String withId;
    private String withName;
    private String withAvatar;
    //----------------------------------------------- 发/收信息参数 End ---------------------------------------------------

    //----------------------------------------------- 附加参数 Start -----------------------------------------------------
    private boolean isRead;

    private boolean isReSend;
    //----------------------------------------------- 附加参数 End -------------------------------------------------------

    //----------------------------------------------- 其他参数 Start -------------------------------------------------------
    private String audioTime; // 语音附加参数

    private String fileName;

    private String fileSize;

    private String fileUrl;

    /**
     * Holds the ordinal of fileStatus; the default 0 reads back as UNDOWN.
     */
    private int fileStatus_id;
    /**
     * getFileStatus never reads this field; it always decodes fileStatus_id.
     */
    private ImEnums.FileStatus fileStatus;

    //----------------------------------------------- 其他参数 End ---------------------------------------------------------


    public String getMsgId() {
        return msgId;
    }


    public ImEnums.Type getMsgType() {
        // Example: setMsgType(TXT) stores id 1; on a loaded row msgType is null, so constants[1]
        // yields TXT again. Reordering the Type constants changes what stored ids mean, and an id
        // outside the range throws ArrayIndexOutOfBoundsException.
        return msgType == null ? ImEnums.Type.class.getEnumConstants()[getMsgType_id()] : msgType;
    }

    public void setMsgType(ImEnums.Type msgType) {
        this.msgType = msgType;
        // A null argument throws NullPointerException here, after the enum field has already been
        // set to null.
        setMsgType_id(msgType.ordinal());
    }

    public ImEnums.ChatType getMsgChatType() {
        // Uses the same ordinal fallback as getMsgType; with the id never set, this returns
        // SingleChat.
        return msgChatType == null ? ImEnums.ChatType.class.getEnumConstants()[getMsgChatType_id()] : msgChatType;
    }

    public void setMsgChatType(ImEnums.ChatType msgChatType) {
        this.msgChatType = msgChatType;
        setMsgChatType_id(msgChatType.ordinal());
    }

    public ImEnums.Status getMsgStatus() {
        // Uses the same ordinal fallback, so a new message with no status set reports SUCCESS.
        return msgStatus == null ? ImEnums.Status.class.getEnumConstants()[getMsgStatus_id()] : msgStatus;
    }

    public void setMsgStatus(ImEnums.Status msgStatus) {
        this.msgStatus = msgStatus;
        setMsgStatus_id(msgStatus.ordinal());
    }

    public ImEnums.FileStatus getFileStatus() {
        // Decodes from the id alone, so the result depends only on what setFileStatus or the
        // database wrote into fileStatus_id.
        return ImEnums.FileStatus.class.getEnumConstants()[getFileStatus_id()];
    }

    public void setFileStatus(ImEnums.FileStatus fileStatus) {
        this.fileStatus = fileStatus;
        setFileStatus_id(fileStatus.ordinal());
    }

    /**
     * The id accessors are private so that each ordinal changes only through its enum setter,
     * which keeps the id and the enum in step.
     */
    private int getFileStatus_id() {
        return fileStatus_id;
    }

    private void setFileStatus_id(int fileStatus_id) {
        this.fileStatus_id = fileStatus_id;
    }

    private int getMsgType_id() {
        return msgType_id;
    }

    private void setMsgType_id(int msgType_id) {
        this.msgType_id = msgType_id;
    }

    private int getMsgChatType_id() {
        return msgChatType_id;
    }

    private void setMsgChatType_id(int msgChatType_id) {
        this.msgChatType_id = msgChatType_id;
    }

    private int getMsgStatus_id() {
        return msgStatus_id;
    }

    private void setMsgStatus_id(int msgStatus_id) {
        this.msgStatus_id = msgStatus_id;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public long getMsgTimeStamp() {
        return msgTimeStamp;
    }

    public void setMsgTimeStamp(long msgTimeStamp) {
        this.msgTimeStamp = msgTimeStamp;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }


    public String getFromAvatar() {
        return fromAvatar;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }


    public String getToAvatar() {
        return toAvatar;
    }

    public void setToAvatar(String toAvatar) {
        this.toAvatar = toAvatar;
    }

    public String getWithId() {
        return withId;
    }

    public void setWithId(String withId) {
        this.withId = withId;
    }

    public String getWithName() {
        return withName;
    }

    public void setWithName(String withName) {
        this.withName = withName;
    }

    public String getWithAvatar() {
        return withAvatar;
    }

    public void setWithAvatar(String withAvatar) {
        this.withAvatar = withAvatar;
    }

    public boolean isMsgSender() {
        return isMsgSender;
    }

    public void setMsgSender(boolean msgSender) {
        isMsgSender = msgSender;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public boolean isReSend() {
        return isReSend;
    }

    public void setReSend(boolean reSend) {
        isReSend = reSend;
    }

    public String getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(String audioTime) {
        this.audioTime = audioTime;
    }


    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }


}
