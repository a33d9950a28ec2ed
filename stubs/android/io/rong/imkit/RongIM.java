// Stand-in for RongCloud IMKit 2.x (io.rong.imkit.RongIM), written from the app's callers. The IM
// cloud service is not rebuilt: registrations and setters are taken and ignored, only the group
// info provider and cache are kept, connect answers from the token alone, and startGroupChat opens
// the app's own com.evdetra.project.im.ui.ConversationActivity.
package io.rong.imkit;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import io.rong.imkit.widget.provider.FileMessageItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the IM kit. Callbacks are delivered on the main thread.
 */
public class RongIM {

    /** Class name of the conversation screen that startGroupChat opens. */
    public static final String CONVERSATION_ACTIVITY = "com.evdetra.project.im.ui.ConversationActivity";
    /** Extras of the conversation Intent: target (group) id and title. */
    public static final String EXTRA_TARGET_ID = "targetId";
    public static final String EXTRA_TITLE = "title";

    private static final RongIM instance = new RongIM();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static GroupInfoProvider groupInfoProvider;
    private static boolean cacheGroupInfo;
    private static String connectedUserId;

    private final Map<String, Group> groupCache = new HashMap<String, Group>();

    private RongIM() {
    }

    public static RongIM getInstance() {
        return instance;
    }

    /** Makes the kit's context ({@link RongContext#getInstance()}). */
    public static void init(Context context) {
        RongContext.init(context);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
    }

    public static void registerMessageTemplate(FileMessageItemProvider provider) {
    }

    /** Sets the input bar's extension buttons of one conversation type; there is no input bar here. */
    public static void resetInputExtensionProvider(Conversation.ConversationType type,
            InputProvider.ExtendProvider[] providers) {
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
    }

    /** Sets who answers group info; with {@code cache} true the answers are kept. */
    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean cache) {
        groupInfoProvider = provider;
        cacheGroupInfo = cache;
    }

    /**
     * Connects with {@code token}. There is no IM server: an empty token gets
     * onError(PARAMETER_ERROR); any other gets onSuccess with the user id of the token, the part
     * before its first ':' (the whole token when it has none).
     */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // This stub never calls onTokenIncorrect, which the real SDK calls when the server
                // refuses the token.
                if (TextUtils.isEmpty(token)) {
                    connectedUserId = null;
                    if (callback != null) {
                        callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
                    }
                    return;
                }
                int colon = token.indexOf(':');
                connectedUserId = colon > 0 ? token.substring(0, colon) : token;
                if (callback != null) {
                    callback.onSuccess(connectedUserId);
                }
            }
        });
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
    }

    public void setMessageAttachedUserInfo(boolean attached) {
    }

    /** Stores (or replaces) the cached info of a group; null is ignored. */
    public void refreshGroupInfoCache(Group group) {
        if (group != null && group.getId() != null) {
            synchronized (groupCache) {
                groupCache.put(group.getId(), group);
            }
        }
    }

    /**
     * Counts unread messages of the given types. This stand-in receives no messages, so once
     * connected the count is 0; before connect the callback gets onError(NOT_CONNECTED).
     */
    public void getUnreadCount(final RongIMClient.ResultCallback<Integer> callback,
            final Conversation.ConversationType... types) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectedUserId == null) {
                    callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
                } else {
                    callback.onSuccess(0);
                }
            }
        });
    }

    /**
     * Opens the app's conversation screen for the group {@code targetId} titled {@code title}. An
     * empty title is taken from the group info cache, then from the group info provider.
     */
    public void startGroupChat(Context context, String targetId, String title) {
        if (TextUtils.isEmpty(title)) {
            Group group = groupInfo(targetId);
            if (group != null) {
                title = group.getName();
            }
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, CONVERSATION_ACTIVITY));
        intent.putExtra(EXTRA_TARGET_ID, targetId);
        intent.putExtra(EXTRA_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private Group groupInfo(String groupId) {
        synchronized (groupCache) {
            Group group = groupCache.get(groupId);
            if (group != null || groupInfoProvider == null) {
                return group;
            }
        }
        Group group = groupInfoProvider.getGroupInfo(groupId);
        if (cacheGroupInfo) {
            refreshGroupInfoCache(group);
        }
        return group;
    }

    /** Reacts to taps in a conversation; true means the tap was handled. */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    /** Answers the info of a group by id. */
    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    /** Sees each message before it is sent (and may change it) and after. */
    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    /** Why sending a message failed. */
    public enum SentMessageErrorCode {
        SEND_FAILED
    }
}
