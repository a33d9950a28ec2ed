/*
 * Keeps the local IM message and conversation tables in step by wrapping ImDb calls. It stores
 * new, offline and history messages, pages messages per conversation, updates read, send and file
 * status columns, and counts unread messages. Every call goes through ImDb.getInstance(), which
 * opens a new database when the current user id changes. Conversation rows are rebuilt from a
 * message and saved through ImDb.update. Their unread count is read from the message table at that
 * moment, so messages must be stored before their conversation is updated.
 */
package com.zenronix.easeim.db;

import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.zenronix.easeim.entity.ImEnums;
import com.zenronix.easeim.entity.ImMessage;
import com.zenronix.easeim.model.ImConversationModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImDbManager {

    /**
     * Holds each withId whose conversation was already refreshed from an offline batch. It is
     * static and this class only adds to it, so later offline batches for the same withId do not
     * refresh that conversation again.
     */
    public static List<String> latestOfflineWithId = new ArrayList<>(); //首次有离线消息的对话列表

    /**
     * 接收到新消息
     *
     * @param imMessage
     */
    public static void addNewMsg(ImMessage imMessage) {
        ImDb.getInstance().insert(imMessage);
    }

    /**
     * 接收离线消息
     *
     * @param imMessageList
     */
    public static void addOffLineMsgList(List<ImMessage> imMessageList) {
        if (imMessageList != null && imMessageList.size() > 0) {
            // The batch is stored before the loop so that the unread count computed in
            // updateConversationLatestMsg includes these messages. Only the first message met for
            // each new withId, in list order, sets the conversation's latest message.
            ImDb.getInstance().insertAll(imMessageList);

            for (ImMessage msg : imMessageList) {
                if (null != latestOfflineWithId && !latestOfflineWithId.contains(msg.getWithId())) {
                    latestOfflineWithId.add(msg.getWithId());
                    //首次更新最新消息时间
                    updateConversationLatestMsg(msg);
                }
            }
        }
    }

    /**
     * 保存从im服务器拉取的消息记录（去重）
     *
     * @param imMessageList
     */
    public static void addHistoryMsgList(List<ImMessage> imMessageList) {
        if (imMessageList != null) {
            for (int i = 0; i < imMessageList.size(); i++) {
                // Stepping i back after a removal makes the loop re-check the slot the next
                // element shifted into. For example, with [a, b, c] where b is already stored, b
                // is removed at i = 1, i becomes 0 and then 1 again, and c is checked. The passed
                // list is changed in place.
                if (msgRepeat(imMessageList.get(i).getMsgId())) {
                    imMessageList.remove(i--);
                }
            }
            if (imMessageList.size() != 0) {
                ImDb.getInstance().insertAll(imMessageList);
            }
        }
    }

    /**
     * 查询数据库消息(默认从最后一条开始，并进行每页为20条的分页)
     *
     * @param start 起始位置
     * @return
     */
    public static List<ImMessage> getMsgListByToId(String withId, int start) {
        return getMsgListByToId(withId, start, 20);
    }

    /**
     * 查询数据库消息(默认从最后一条开始，并进行分页)
     *
     * @param start    起始位置
     * @param pageSize 每页条数
     * @return
     */
    public static List<ImMessage> getMsgListByToId(String withId, int start, int pageSize) {
        List<ImMessage> sortList;
        // A negative start or a non-positive page size yields an empty list without a query.
        if (start >= 0 && pageSize > 0) {
            // The query sorts by msgTimeStamp descending and takes pageSize rows from offset
            // start, so start 0 and size 20 gives the 20 newest messages. Reversing then puts them
            // oldest first.
            sortList = ImDb.getInstance().getQueryByWhereLength(ImMessage.class, "withId", withId, start, pageSize, "msgTimeStamp");
            Collections.reverse(sortList);
        } else {
            sortList = new ArrayList<>();
        }
        return sortList;
    }


    /**
     * 获取所有会话列表数据
     *
     * @return
     */
    public static List<ImConversationModel> getAllConversationList() {
        List<ImConversationModel> imConversations = ImDb.getInstance().getQueryAll(ImConversationModel.class);
        // Each conversation's unread count is recomputed from the message table rather than taken
        // from the stored row. The list is then returned in the reverse of the query's order.
        for (int i = 0, size = imConversations.size(); i < size; i++) {
            imConversations.get(i).setConversationUnReadCount(getUnReadMsgCount(imConversations.get(i).getConversationToId()));
        }
        Collections.reverse(imConversations);
        return imConversations;
    }

    /**
     * 更新会话数据
     *
     * @param imMessage
     */
    public static void updateConversationLatestMsg(ImMessage imMessage) {
        ImConversationModel conversationModel = new ImConversationModel();
        String withId = imMessage.getWithId();
        conversationModel.setConversationToId(withId);
        conversationModel.setConversationName(imMessage.getWithName());
        //todo 待开发会话图标查询关联
        conversationModel.setConversationAvatar("群聊图标待关联");
        conversationModel.setConversationStatus(ImEnums.ChatProgress.ing);
        conversationModel.setConversationLatestMsgContent(imMessage.getMsgContent());
        conversationModel.setConversationLatestMsgType(imMessage.getMsgType());
        conversationModel.setConversationLatestMsgTime(imMessage.getMsgTime());
        // Counts only the messages already stored for this withId, so messages inserted after this
        // call are not included.
        conversationModel.setConversationUnReadCount(getUnReadMsgCount(withId));

        //不存在则添加，存在就更新
        // The update deletes any row with this conversationToId and inserts the new one, so a
        // conversation holds at most one row.
        ImDb.getInstance().update(ImConversationModel.class, conversationModel, "conversationToId", withId);
    }


    /**
     * 删除会话
     *
     * @param conversationId
     */
    public static void deleteConversationById(String conversationId) {
        WhereBuilder where = new WhereBuilder(ImConversationModel.class, "conversationToId=?", new String[]{conversationId});
        ImDb.getInstance().deleteByWhere(where);
        // Marking the conversation's messages read after deleting its row stops getUnReadMsgCount
        // and getAllUnReadMsgCount from counting them.
        updateReadAllMsg(conversationId);
    }

    /**
     * 通过Id获取IM消息
     *
     * @param msgId
     * @return
     */
    public static ImMessage getMsgById(String msgId) {
        List<ImMessage> imMessageList = ImDb.getInstance().getQueryByWhere(ImMessage.class, "msgId", msgId);

        // When several rows share the msgId, the first returned by the query is used; no match
        // gives null.
        if (imMessageList == null || imMessageList.size() == 0) {
            return null;
        } else {
            return imMessageList.get(0);
        }
    }

    /**
     * 更改本地消息阅读状态
     *
     * @param msgId
     */
    public static void updateReadMsg(String msgId) {
        WhereBuilder where = new WhereBuilder(ImMessage.class, "msgId=?", new String[]{msgId});
        ColumnsValue cv = new ColumnsValue(new String[]{"isRead"}, new Object[]{true});
        ImDb.getInstance().update(where, cv);
    }

    /**
     * 更改本地消息全列表阅读状态
     *
     * @param withId
     */
    public static void updateReadAllMsg(String withId) {
        WhereBuilder where = new WhereBuilder(ImMessage.class, "withId=?", new String[]{withId});
        ColumnsValue cv = new ColumnsValue(new String[]{"isRead"}, new Object[]{true});
        // The update is skipped when the message table has not been created yet.
        if (ImDb.getInstance().checkTableExist(ImMessage.class))
            ImDb.getInstance().update(where, cv);
    }

    /**
     * 更改本地消息发送状态
     *
     * @param msgId
     */
    public static void updateMsgStatus(String msgId, ImEnums.Status status) {
        WhereBuilder where = new WhereBuilder(ImMessage.class, "msgId=?", new String[]{msgId});
        // The status is stored as the enum ordinal, so reordering ImEnums.Status constants would
        // change the meaning of rows already saved. The same holds for the file status column
        // below.
        ColumnsValue cv = new ColumnsValue(new String[]{"msgStatus_id"}, new Object[]{status.ordinal()});
        ImDb.getInstance().update(where, cv);
    }

    /**
     * 消息失败
     */
    public static void failAllMsgStatus() {
        // Turns every message still in INPROGRESS into FAIL, across all conversations.
        WhereBuilder where = new WhereBuilder(ImMessage.class, "msgStatus_id=?", new Object[]{ImEnums.Status.INPROGRESS.ordinal()});
        ColumnsValue cv = new ColumnsValue(new String[]{"msgStatus_id"}, new Object[]{ImEnums.Status.FAIL.ordinal()});
        if (ImDb.getInstance().checkTableExist(ImMessage.class))
            ImDb.getInstance().update(where, cv);
    }

    /**
     * 更改本地消息文件状态
     *
     * @param msgId
     */
    public static void updateFileStatus(String msgId, ImEnums.FileStatus status) {
        WhereBuilder where = new WhereBuilder(ImMessage.class, "msgId=?", new String[]{msgId});
        ColumnsValue cv = new ColumnsValue(new String[]{"fileStatus_id"}, new Object[]{status.ordinal()});
        ImDb.getInstance().update(where, cv);
    }

    /**
     * 获取消息未读数目
     *
     * @param withId
     */
    public static int getUnReadMsgCount(String withId) {
        // ImDb.getCountByWhere joins the two fields with AND, giving withId = ? AND isRead = ?
        // with false bound to the second.
        return ImDb.getInstance().getCountByWhere(ImMessage.class, new String[]{"withId", "isRead"}, new Object[]{withId, false});
    }

    /**
     * 获取全部消息未读数目
     */
    public static int getAllUnReadMsgCount() {
        // With a single field the condition is just isRead = false, counted over all
        // conversations.
        return ImDb.getInstance().getCountByWhere(ImMessage.class, new String[]{"isRead"}, new Object[]{false});
    }

    /**
     * 更改消息内容
     */
    public static void updateMsgContent(String msgId, String content) {
        WhereBuilder where = new WhereBuilder(ImMessage.class, "msgId=?", new String[]{msgId});
        ColumnsValue cv = new ColumnsValue(new String[]{"msgContent"}, new Object[]{content});
        ImDb.getInstance().update(where, cv);
    }

    /**
     * 本地数据库 消息去重
     *
     * @param msgID
     * @return true：重复 false：不重复
     */
    public static boolean msgRepeat(String msgID) {
        List<ImMessage> imMessages = ImDb.getInstance().getQueryByWhere(ImMessage.class, "msgId", msgID);
        // Returns true when at least one stored message has this msgId.
        if (!imMessages.isEmpty() && imMessages.size() != 0) {
            return true;
        }
        return false;
    }

}
