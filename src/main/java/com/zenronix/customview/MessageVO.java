/*
 * Bean for one message, with getters and setters; besides its data it carries the SlideView row
 * now showing it, so list code can reach that row from the item.
 */
package com.zenronix.customview;

/**
 * 一条推送消息，由 FinalDb 存在 MessageVO 表中（slideView 只是当前显示它的列表行，不入库）。
 */
public class MessageVO {

    /** 消息 id（服务端 msg_id），主键。 */
    private String id;
    /**
     * Creation time kept as text exactly as given; nothing here parses or checks it.
     */
    private String create_date;
    private String msgTitle;
    private String msgContent;
    /** 消息附带的参数，JSON 文本。 */
    private String customContent;
    /** 消息分类编码（服务端 msg_code）。 */
    private String msgSortCode;
    /** 消息所属用户。 */
    private String userId;
    /** 按账号查询消息时用到的列。 */
    private String appName;
    /**
     * Whether the message has been read; false for a new object.
     */
    private boolean isRead;
    /**
     * transient only keeps it out of Java serialization; it is a live view reference, null until
     * setSlideView is called.
     */
    private transient SlideView slideView;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getCustomContent() {
        return customContent;
    }

    public void setCustomContent(String customContent) {
        this.customContent = customContent;
    }

    public String getMsgSortCode() {
        return msgSortCode;
    }

    public void setMsgSortCode(String msgSortCode) {
        this.msgSortCode = msgSortCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public SlideView getSlideView() {
        return slideView;
    }

    public void setSlideView(SlideView slideView) {
        this.slideView = slideView;
    }
}
