/*
 * Sends chat messages over a TIM connection and keeps them in a queue until a receipt arrives.
 * loginIMServer opens the connection with a TimContext whose listener is the shared
 * IMMessageListener_. sendChatMsg queues each message and then, if the connection is available,
 * maps it to a TimChatMessage whose content is the Base64 of a JSON body from getJsonContent.
 * Queued messages stay until getWithId is called with their id, which removes them and returns
 * their peer or group id.
 */
package com.zenronix.easeim.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.zenronix.easeim.ImClient;
import com.zenronix.easeim.ImConstant;
import com.zenronix.easeim.entity.ImEnums;
import com.zenronix.easeim.entity.ImMessage;
import com.zenronix.easeim.entity.ImUser;
import com.zenronix.easeim.listener.IMMessageListener_;
import com.zenronix.easeim.util.FileUtil;
import com.zenronix.tim.common.TimPlatForm;
import com.zenronix.tim.common.TimProxyMode;
import com.zenronix.tim.conn.IConnection;
import com.zenronix.tim.conn.TimContext;
import com.zenronix.tim.message.TimChatMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 控制聊天相关逻辑
 *
 */
public class ImApi {

    /**
     * The send queue is static, so every ImApi instance shares it.
     */
    private static ImApi imApi = null;

    public static synchronized ImApi getInstance() {
        if (imApi == null) {
            imApi = new ImApi();
        }
        return imApi;
    }


    /**
     * 发送消息时的消息队列
     */
    private static List<ImMessage> sendQueueList = new ArrayList<ImMessage>();

    /**
     * The connection from the last successful connect, or null before any.
     */
    private IConnection client = null;

    private IMMessageListener_ imMessageListener = new IMMessageListener_();

    public ImApi() {
    }

    public interface LoginListener {
        public void onSuccess();

        public void onFail();
    }

    /**
     * True only when a connection exists and is not closed.
     */
    public boolean getImIsLogin() {
        return (client == null || client.isClosed()) ? false : true;
    }

    public void breakConn() {
        if (client != null) {
            // The reference is kept after closing.
            client.close();
        }
    }

    /**
     * @param token
     *            IM Token
     * @param accountId
     *            用户Id
     */
    public void loginIMServer(final String token, final String accountId, final Context context) {
        TimContext timContext = new TimContext();
        timContext.setProxyMode(TimProxyMode.TCP.toString());
        timContext.setProxyAddress(ImConstant.getImIp());
        timContext.setToken(token);
        timContext.setAccountId(accountId);
        timContext.setPlatform(TimPlatForm.MOBILE.toString());

        timContext.setiMessageListener(imMessageListener);
        try {
            // If connect throws, the error is only printed and client keeps its earlier value.
            client = timContext.connect();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 发送消息
     */
    public void sendChatMsg(ImMessage imMessage) {
        //添加消息发送队列
        addSendQueue(imMessage);
        // The message is already queued at this point, whether or not it is sent below. A null or
        // unavailable connection only shows a toast.
        if (client == null) {
            ViewInject.toast(ImApplication.getContext(), "服务器断开,请重新连接!");
        } else {
            if (client.available()) {
                TimChatMessage chatMessage = new TimChatMessage();
                chatMessage.setFrom(imMessage.getFromId());
                // Group messages set the group id and single chats set the recipient. Other chat
                // types set neither and set no ope.
                if (imMessage.getMsgChatType() == ImEnums.ChatType.GroupChat) {
                    chatMessage.setGroup(imMessage.getWithId());
                    chatMessage.setOpe(ImEnums.ChatType.GroupChat.getChatType());
                } else if (imMessage.getMsgChatType() == ImEnums.ChatType.SingleChat) {
                    chatMessage.setTo(imMessage.getWithId());
                    chatMessage.setOpe(ImEnums.ChatType.SingleChat.getChatType());
                }
                chatMessage.setMsgId(imMessage.getMsgId());
                chatMessage.setTime(imMessage.getMsgTime());
                chatMessage.setContent(getJsonContent(imMessage));
                chatMessage.setMsgType(imMessage.getMsgType().getType());
                // Send failures are only printed, and the message stays in the queue.
                try {
                    client.send(chatMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ViewInject.toast(ImApplication.getContext(), "服务器断开,请重新连接!");
            }
        }

    }

    /**
     * 设置msgId(规则：时间戳+用户Id+平台标识)
     */
    private final String IM_ANDROID_FLAG = "0";// 安卓标识符

    /**
     * Joins the current time in milliseconds, the user id and the flag with no separator. For
     * example, a time of 1000 and user id 42 give "1000420".
     */
    public String getMsgId() {
        return System.currentTimeMillis() + ImClient.getImUser().getUserId() + IM_ANDROID_FLAG;
    }

    /**
     * 发送消息时先拼接消息体,后base64之
     *
     * @param imMessage
     * @return
     */
    public String getJsonContent(ImMessage imMessage) {
        // The sender fields come from the user that ImClient returns. staffname is the department
        // and the name joined by a hyphen.
        ImUser imUser = ImClient.getImUser();
        JSONObject obj = new JSONObject();
        try {
            obj.put("audiotime", imMessage.getAudioTime());
            obj.put("groupname", imMessage.getWithName());
            obj.put("staffname", imUser.getUserDepartment() + "-" + imUser.getUserName());
            obj.put("staffid", imUser.getUserId());
            obj.put("department", imUser.getUserDepartment());
            obj.put("departmentid", imUser.getUserDepartmentId());
            // content starts empty, so FILE messages carry no inline data.
            obj.put("content", "");

            switch (imMessage.getMsgType()) {
                case IMAGE:
                    // The image at the path held in the content is turned into a bitmap by
                    // convertToBitmap with 200 and 200. It is sent Base64-encoded inline, with its
                    // suffix as filetype.
                    Bitmap mBitmap = FileUtil.convertToBitmap(imMessage.getMsgContent(), 200, 200);
                    obj.put("content", FileUtil.bitmapToBase64(mBitmap));
                    obj.put("filetype", FileUtil.getFileSuffixName(imMessage.getMsgContent()));
                    break;
                case VOICE:
                    // For voice, the whole file at the path held in the content is Base64-encoded
                    // inline.
                    obj.put("content", FileUtil.encodeBase64File(imMessage.getMsgContent()));
                    break;
                case FILE:
                    obj.put("filetype", FileUtil.getFileSuffixName(imMessage.getFileName()));
                    break;
                default:
                    obj.put("content", imMessage.getMsgContent());
                    break;
            }

            obj.put("filename", imMessage.getFileName());
            obj.put("filesize", imMessage.getFileSize());
            obj.put("fileurl", imMessage.getFileUrl());

        } catch (Exception e) {
            // On an exception the remaining fields are skipped, and the partly built JSON is still
            // encoded and returned.
            e.printStackTrace();
        }
        // Base64.DEFAULT inserts line breaks into the output. The JSON text is turned into bytes
        // with the platform's default charset.
        return Base64.encodeToString(obj.toString().getBytes(), Base64.DEFAULT);
    }

    /**
     * 添加消息至消息队列
     * @param imMessage
     */
    private void addSendQueue(ImMessage imMessage) {
        sendQueueList.add(imMessage);
    }

    /**
     * 收到回执消息,移除队列消息
     */
    public String getWithId(String msgId) {
        // Removes every queued message with this id, not just the first one. It returns the withId
        // of the last match, or an empty string if nothing matches.
        String withId = "";
        Iterator<ImMessage> iterator = sendQueueList.iterator();
        while (iterator.hasNext()) {
            ImMessage imMessage = iterator.next();
            if (imMessage.getMsgId().equals(msgId)) {
                withId = imMessage.getWithId();
                iterator.remove();
            }
        }
        return withId;
    }

    /**
     * 获取消息队列
     */
    public List<ImMessage> getSendQueue() {
        // Returns the live static queue, not a copy, so changes made by callers affect it.
        return sendQueueList;
    }

}
