/*
 * Turns chat traffic into ImMessage records and their side effects. Outgoing messages are built
 * from the chat listener and the current user, while online, offline and roamed messages are
 * decoded from Base64 JSON through dealContent into the same record shape. Online and offline
 * messages are then written through ImDbManager and announced on the EventBus as ImEvent objects.
 * Acks and send timeouts only change a stored message's status and post a SUCCESS or FAIL event
 * keyed by message id. Login results leave as a system broadcast, and a forced-offline notice
 * becomes a Toast posted to the main looper.
 */
package com.zenronix.easeim.helper;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.zenronix.easeim.ImClient;
import com.zenronix.easeim.api.ImApi;
import com.zenronix.easeim.api.ImApplication;
import com.zenronix.easeim.api.ImEvent;
import com.zenronix.easeim.db.ImDbManager;
import com.zenronix.easeim.entity.ImEnums;
import com.zenronix.easeim.entity.ImMessage;
import com.zenronix.easeim.entity.ImUser;
import com.zenronix.easeim.entity.Recorder;
import com.zenronix.easeim.listener.ImChatHelperListener;
import com.zenronix.easeim.manager.AudioManager;
import com.zenronix.easeim.manager.MediaManager;
import com.zenronix.easeim.model.RoamModel;
import com.zenronix.easeim.util.CacheUtil;
import com.zenronix.easeim.util.FileUtil;
import com.zenronix.easeim.util.ImDateUtil;
import com.zenronix.tim.message.TimAckMessage;
import com.zenronix.tim.message.TimChatMessage;
import com.zenronix.tim.message.TimOffLineMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.StringUtils;

public class ImDealMsgHelper {

    /**
     * 处理发送消息
     *
     * @param type                 消息类型
     * @param content              文本消息content
     * @param recorder             录音信息
     * @param imChatHelperListener imChatHelper的抽象方法
     */
    public static ImMessage dealSendMsg(ImEnums.Type type, String content, Recorder recorder, ImChatHelperListener imChatHelperListener) {

        // Chat type and chat id come from the listener, so the message is addressed to whatever
        // conversation the listener reports. Both are read before the try block, so an exception
        // here reaches the caller instead of being swallowed.
        ImEnums.ChatType chatType = imChatHelperListener.getChatType();
        String currentChatId = imChatHelperListener.getCurrentChatId();

        ImMessage imMessage = new ImMessage();
        // Any exception while filling fields is printed and swallowed, so the caller still
        // receives a partly filled ImMessage rather than an error.
        try {
            imMessage.setMsgType(type);
            imMessage.setMsgChatType(chatType);
            ImUser imUser = ImClient.getImUser();
            imMessage.setFromName(imUser.getUserDepartment() + imUser.getUserName());
            imMessage.setFromAvatar("fromUserAvatar");
            imMessage.setFromId(ImClient.getImUser().getUserId());
            // Only SingleChat gets a recipient id and name. For every other chat type the
            // to-fields stay unset and the conversation is identified only by withId below.
            switch (chatType) {
                case SingleChat:
                    imMessage.setToName(ImClient.getNameByContactId(currentChatId));
                    imMessage.setToId(currentChatId);
                    imMessage.setToAvatar("toUserAvatar");
                    break;
                default:
                    break;
            }
            imMessage.setWithId(currentChatId);
            imMessage.setWithName(imChatHelperListener.getCurrentName());
            imMessage.setWithAvatar("withAvatar");
            imMessage.setMsgContent(content);
            imMessage.setMsgSender(true);
            imMessage.setRead(true);
            imMessage.setMsgId(ImApi.getInstance().getMsgId());
            // The time is formatted once and the timestamp is derived from that same string, so
            // msgTime and msgTimeStamp agree to the second.
            String msgTime = StringUtils.getDataTime("yyyy-MM-dd HH:mm:ss");
            imMessage.setMsgTime(msgTime);
            imMessage.setMsgTimeStamp(ImDateUtil.getTimeStampFormDate(msgTime));

            // For FILE messages content is a local path. The file name and byte size are read from
            // that path, and the transfer starts as ING.
            if (type == ImEnums.Type.FILE) {
                imMessage.setMsgContent(content);
                imMessage.setFileName(FileUtil.getFileNameBypath(content));
                imMessage.setFileSize(FileUtil.getFileSize_b(content) + "");
                imMessage.setFileStatus(ImEnums.FileStatus.ING);
            } else if (type == ImEnums.Type.VOICE) {
                imMessage.setMsgContent(content);
            }
            // Audio length comes only from the recorder; passing null, as for text, leaves
            // audioTime unset.
            if (recorder != null) {
                imMessage.setAudioTime(String.valueOf(recorder.getTime()));
            }
            // Every outgoing message starts as INPROGRESS. dealMessageCallBack or dealMessageDelay
            // later moves it to SUCCESS or FAIL by message id.
            imMessage.setMsgStatus(ImEnums.Status.INPROGRESS);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return imMessage;
    }

    /**
     * 处理接收新消息
     */
    public static void dealReceiveOnLineMessage(TimChatMessage chatMessage) {
        //1、查重
        boolean msgRepeat = ImDbManager.msgRepeat(chatMessage.getMsgId());
        // A message id that the duplicate check reports ends processing before the tip sound,
        // storage or event, so a redelivered message is dropped without notice.
        if (msgRepeat) {
            return;
        }
        //2、播放音频
        MediaManager.playMsgTipVoice(ImApplication.getContext());

        //3、转换消息
        ImMessage imMessage = new ImMessage();

        imMessage.setMsgId(chatMessage.getMsgId() + "");
        // The numeric wire type is matched against each ImEnums.Type constant in turn, and the
        // first match wins. When none matches, msgType is never set here.
        for (ImEnums.Type type : ImEnums.Type.values()) {
            if (chatMessage.getMsgType() == type.getType()) {
                imMessage.setMsgType(type);
                break;
            }
        }

        // ope selects the conversation key: the sender id for single chats, the group id for group
        // chats. Any other value leaves both chat type and withId unset.
        if (chatMessage.getOpe() == ImEnums.ChatType.SingleChat.getChatType()) {
            imMessage.setMsgChatType(ImEnums.ChatType.SingleChat);
            imMessage.setWithId(chatMessage.getFrom());
        } else if (chatMessage.getOpe() == ImEnums.ChatType.GroupChat.getChatType()) {
            imMessage.setMsgChatType(ImEnums.ChatType.GroupChat);
            imMessage.setWithId(chatMessage.getGroup());
        }

        imMessage.setMsgStatus(ImEnums.Status.CREATE);
        imMessage.setToName("fromUserName");
        imMessage.setToId(chatMessage.getTo());
        // Every online message handled here is marked as received and unread.
        imMessage.setMsgSender(false);
        imMessage.setRead(false);
        imMessage.setMsgTime(chatMessage.getTime());
        imMessage.setMsgTimeStamp(ImDateUtil.getTimeStampFormDate(chatMessage.getTime()));
        String base64Result;
        try {
            // Content arrives as Base64-encoded JSON. If decoding fails, the exception is printed
            // and the message is still stored and announced with only the fields set above.
            base64Result = new String(Base64.decode(chatMessage.getContent(), Base64.DEFAULT));
            imMessage = dealContent(imMessage, base64Result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //4、保存到数据库
        ImDbManager.addNewMsg(imMessage);
        //5、保存到会话列表
        ImDbManager.updateConversationLatestMsg(imMessage);
        //6、通知EVENTBUS
        EventBus.getDefault().post(new ImEvent(ImEnums.Status.CREATE, imMessage, imMessage.getWithId(), chatMessage.getMsgId() + ""));

    }


    /**
     * 处理消息回调
     *
     * @param timAckMessage
     */
    public static void dealMessageCallBack(TimAckMessage timAckMessage) {
        // An ack carries only the message id. The conversation id is looked up through ImApi by
        // that id, and the event carries no message body. It is posted before the stored status
        // changes.
        EventBus.getDefault().post(new ImEvent(ImEnums.Status.SUCCESS, null, ImApi.getInstance().getWithId(timAckMessage.getMsgId() + ""), timAckMessage.getMsgId() + ""));

        ImDbManager.updateMsgStatus(timAckMessage.getMsgId() + "", ImEnums.Status.SUCCESS);

    }

    /**
     * 处理消息发送超时
     *
     * @param timChatMessage
     */
    public static void dealMessageDelay(TimChatMessage timChatMessage) {

        // Same flow as dealMessageCallBack but with FAIL: the timed-out message is found by id,
        // the event is posted, then the stored status is updated.
        EventBus.getDefault().post(new ImEvent(ImEnums.Status.FAIL, null, ImApi.getInstance().getWithId(timChatMessage.getMsgId() + ""), timChatMessage.getMsgId() + ""));

        ImDbManager.updateMsgStatus(timChatMessage.getMsgId() + "", ImEnums.Status.FAIL);

    }


    /**
     * 处理登陆成功
     *
     * @param desc
     */
    public static void dealLoginSuccess(String desc) {

        // Login success and failure share one broadcast, and receivers tell them apart by the
        // login_status extra.
        sendBroadcast(ImEnums.Status.SUCCESS, desc);

    }

    /**
     * 处理登陆失败
     *
     * @param status
     * @param desc
     */
    public static void dealLoginFail(ImEnums.Status status, String desc) {

        sendBroadcast(status, desc);
    }


    /**
     * 发送广播
     *
     * @param status
     * @param desc
     */
    public static void sendBroadcast(ImEnums.Status status, String desc) {
        Intent intent = new Intent();
        // Receivers of this action read login_status as a Serializable ImEnums.Status and
        // login_desc as text.
        intent.setAction("com.zenronix.imlaunch");
        intent.putExtra("login_status", status);
        intent.putExtra("login_desc", desc);
        ImApplication.getContext().sendBroadcast(intent);
    }


    /**
     * 处理消息实体
     * @param imMessage
     * @param content
     */
    public static ImMessage dealContent(ImMessage imMessage, String content) {

        try {
            // content must parse as a JSON object. On a JSONException the message is returned with
            // whatever fields were set before the failure. Each key is optional, and only keys
            // that are present overwrite fields.
            JSONObject obj = new JSONObject(content);

            if (obj.has("audiotime")) {
                imMessage.setAudioTime(obj.getString("audiotime"));
            }
            if (obj.has("groupname")) {
                String groupName = obj.getString("groupname");
                // An empty groupname falls back to the contact name looked up by withId. For
                // example, a single chat with groupname "" shows the name stored for the sender's
                // id.
                if (TextUtils.isEmpty(groupName)) {
                    imMessage.setWithName(ImClient.getNameByContactId(imMessage.getWithId()));
                } else {
                    imMessage.setWithName(groupName);
                }
            }

            if (obj.has("staffname")) {
                imMessage.setFromName(obj.getString("staffname"));
            }
            if (obj.has("staffid")) {
                imMessage.setFromId(obj.getString("staffid"));
            }
            if (obj.has("department")) {
            }
            if (obj.has("departmentid")) {
            }
            if (obj.has("content")) {
                // An empty content string keeps any earlier msgContent. For IMAGE and VOICE, the
                // Base64 payload is written to a file and msgContent becomes the local path; for
                // every other type it is the text itself.
                if (!TextUtils.isEmpty(obj.getString("content"))) {
                    if (imMessage.getMsgType() == ImEnums.Type.IMAGE) {
                        try {
                            imMessage.setMsgContent(FileUtil.saveBitmap(FileUtil.base64ToBitmap(obj.getString("content"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (imMessage.getMsgType() == ImEnums.Type.VOICE) {
                        // Each voice message gets a freshly generated file name under the audio
                        // cache directory. If decoding fails, msgContent stays unset but the rest
                        // of the message is kept.
                        String audioPath = CacheUtil.getAudioPath(ImApplication.getContext()) + AudioManager.generalFileName();
                        try {
                            FileUtil.decoderBase64File(obj.getString("content"), audioPath);
                            imMessage.setMsgContent(audioPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        imMessage.setMsgContent(obj.getString("content"));
                    }
                }
            }
            if (obj.has("filename")) {
                imMessage.setFileName(obj.getString("filename"));
            }
            if (obj.has("filesize")) {
                imMessage.setFileSize(obj.getString("filesize"));
            }
            if (obj.has("filetype")) {
            }
            if (obj.has("fileurl")) {
                imMessage.setFileUrl(obj.getString("fileurl"));
                // Only FILE messages that carry a URL are marked UNDOWN; other types just keep the
                // URL.
                if (imMessage.getMsgType() == ImEnums.Type.FILE) {
                    imMessage.setFileStatus(ImEnums.FileStatus.UNDOWN);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return imMessage;
    }


    /**
     * 处理上线离线消息
     */
    public static void dealReceiveOfflineMsg(final List<TimOffLineMessage> list) {

        // Null or empty input returns at once, without starting a thread or posting an event.
        if (list == null || list.size() == 0) {
            return;
        }

        // Conversion and the batch insert run on a new background thread. The method therefore
        // returns before the messages are stored, and the EventBus event is posted from that
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                //1、处理消息
                List<ImMessage> imMessageList = new ArrayList<>();
                // The current user id is read once per batch. A message whose from equals it is
                // marked as sent by this account, and a null from counts as received.
                String currentUserId = ImClient.getImUser().getUserId();
                for (TimOffLineMessage chatMessage : list) {
                    ImMessage imMessage = new ImMessage();
                    imMessage.setMsgId(chatMessage.getMsgId() + "");
                    imMessage.setMsgStatus(ImEnums.Status.SUCCESS);
                    for (ImEnums.Type type : ImEnums.Type.values()) {
                        if (chatMessage.getMsgType() == type.getType()) {
                            imMessage.setMsgType(type);
                            break;
                        }
                    }

                    if (chatMessage.getOpe() == ImEnums.ChatType.SingleChat.getChatType()) {
                        imMessage.setMsgChatType(ImEnums.ChatType.SingleChat);
                        imMessage.setWithId(chatMessage.getFrom());
                    } else if (chatMessage.getOpe() == ImEnums.ChatType.GroupChat.getChatType()) {
                        imMessage.setMsgChatType(ImEnums.ChatType.GroupChat);
                        imMessage.setWithId(chatMessage.getGroup());
                    }

                    imMessage.setMsgStatus(ImEnums.Status.CREATE);
                    imMessage.setToName("fromUserName");
                    imMessage.setToId(chatMessage.getTo());
                    if (chatMessage.getFrom() != null && chatMessage.getFrom().equals(currentUserId)) {
                        imMessage.setMsgSender(true);
                    } else {
                        imMessage.setMsgSender(false);
                    }
                    imMessage.setRead(false);
                    imMessage.setMsgTime(chatMessage.getTime());
                    imMessage.setMsgTimeStamp(ImDateUtil.getTimeStampFormDate(chatMessage.getTime()));
                    String base64Result;
                    try {
                        base64Result = new String(Base64.decode(chatMessage.getContent(), Base64.DEFAULT));
                        imMessage = dealContent(imMessage, base64Result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Messages are collected and saved in one batch. The single event that follows
                    // carries no message or ids, so listeners learn only that offline messages
                    // arrived.
                    imMessageList.add(imMessage);
                }
                //2、批量保存
                ImDbManager.addOffLineMsgList(imMessageList);

                //3、发送通知
                EventBus.getDefault().post(new ImEvent(ImEnums.Status.CREATE, null, null, null));
            }
        }).start();


    }


    /**
     * 处理漫游消息
     *
     * @param list
     */
    public static List<ImMessage> dealRoamMsg(List<RoamModel.RESDATABean.RoamMessageInfosBean> list) {

        List<ImMessage> imMessageList = new ArrayList<>();


        // Null or empty input yields an empty list, never null.
        if (list == null || list.size() == 0) {
            return imMessageList;
        }

        for (RoamModel.RESDATABean.RoamMessageInfosBean chatMessage : list) {
            ImMessage imMessage = new ImMessage();
            imMessage.setMsgId(chatMessage.getId());
            imMessage.setMsgStatus(ImEnums.Status.SUCCESS);
            for (ImEnums.Type type : ImEnums.Type.values()) {
                if (chatMessage.getType() == type.getType()) {
                    imMessage.setMsgType(type);
                    break;
                }
            }
            // Every roamed message is treated as a group chat keyed by its group field and starts
            // as read.
            imMessage.setMsgChatType(ImEnums.ChatType.GroupChat);
            imMessage.setWithId(chatMessage.getGroup());
            imMessage.setMsgStatus(ImEnums.Status.CREATE);
            imMessage.setToName("fromUserName");
            imMessage.setToId(chatMessage.getTo());
            imMessage.setMsgSender(false);
            imMessage.setRead(true);
            imMessage.setMsgTime(chatMessage.getCreateTime());
            imMessage.setMsgTimeStamp(ImDateUtil.getTimeStampFormDate(chatMessage.getCreateTime()));
            String base64Result;
            try {
                base64Result = new String(Base64.decode(chatMessage.getContent(), Base64.DEFAULT));
                imMessage = dealContent(imMessage, base64Result);
                // The content names its sender (staffid): this account's own messages are sent ones.
                imMessage.setMsgSender(ImClient.getImUser().getUserId().equals(imMessage.getFromId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            imMessageList.add(imMessage);
        }
        // Unlike the online and offline paths, nothing is stored or posted here. The list is
        // returned in the reverse of the input order, so input [m1, m2, m3] comes back as [m3, m2,
        // m1].
        Collections.reverse(imMessageList);
        return imMessageList;
    }


    /**
     * 处理下线时异常提示
     */
    public static void dealOffLineTip(String tip) {
        // A null tip shows nothing. Any non-null tip shows the same fixed text, not the tip
        // itself.
        if (tip != null) {
            // 由 IM 连接的线程调用，提示须在主线程显示
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ImApplication.getContext(), "账号已下线，请重新登录!", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

}
