/*
 * Sets up the RongIM chat session for the logged-in user. The constructor copies the user's id,
 * name and department from TrayApplication.mLoginResp into static fields and registers a send
 * listener that stamps each outgoing message. It also registers a conversation behavior listener
 * and then calls getToken. getToken reuses a token cached in preferences under TOKEN, or requests
 * one over Retrofit and stores it. It then calls connect, which on success sets isSuccess,
 * installs a server-backed group info provider and calls the listener's connectCallback.
 */
package com.evdetra.project.im;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zenronix.core.cache.PreferencesUtils;
import com.evdetra.project.MyApplication;
import com.evdetra.project.TrayApplication;
import com.evdetra.project.im.bean.GroupInfo;
import com.evdetra.project.im.bean.Result;
import com.evdetra.project.im.bean.TokenInfo;
import com.evdetra.project.im.net.ApiStores;
import com.evdetra.project.im.net.AppClient;
import com.evdetra.project.im.ui.ConversationActivity;
import com.evdetra.project.resp.LoginResp;
import com.evdetra.project.util.D;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.MediaMessageContent;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class IMinit {
    private Context context;
    private IMinitListener listener;
    /**
     * Preferences key for the cached token, shared by getToken, the token response handler and
     * onTokenIncorrect.
     */
    public static String TOKEN = "token";
    /**
     * These static fields are overwritten by each construction and read later by the send listener
     * whenever it fills in a missing sender.
     */
    public static String userId;
    public static String userName;
    public static String departmentName;
    /**
     * Set to true in onSuccess and to false in onTokenIncorrect; onError leaves it unchanged.
     */
    public static boolean isSuccess = false;


    public IMinit(Context context, IMinitListener listener) {
        this.context = context;
        this.listener = listener;

        // Precondition: TrayApplication.mLoginResp and its data must be set before construction,
        // or this line throws a NullPointerException.
        LoginResp.Data data = TrayApplication.mLoginResp.getData();
        userId = data.getUser_id();
        userName = data.getUser_name();
        departmentName = data.getDepartment();
        D.d(data.getDepartment() + data.getUser_id() + data.getUser_name());
        // The display name joins department and user name with a dash, so department "Sales" and
        // user "Li" give "Sales-Li"; no portrait is set.
        RongIM.getInstance().setCurrentUserInfo(new UserInfo(userId, departmentName + "-" + userName, null));
        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public Message onSend(Message message) {
                UserInfo userInfo = message.getContent().getUserInfo();
                D.d("Send", userInfo == null);
                D.d("Extra", ConversationActivity.title);
                if (userInfo == null) {
                    // 消息未携带用户信息时，用当前登录用户补上
                    message.getContent().setUserInfo(new UserInfo(userId, departmentName + "-" + userName, null));
                }

                // The extra is read from ConversationActivity.title at send time, so it holds the
                // title of the conversation screen last shown; content of any type outside these
                // four is sent without an extra.
                MessageContent content = message.getContent();
                if (content instanceof TextMessage) {
                    TextMessage textMessage = (TextMessage) content;
                    textMessage.setExtra(ConversationActivity.title);
                    message.setContent(textMessage);
                } else if (content instanceof ImageMessage) {
                    ImageMessage imageMessage = (ImageMessage) content;
                    imageMessage.setExtra(ConversationActivity.title);
                    message.setContent(imageMessage);

                } else if (content instanceof VoiceMessage) {
                    VoiceMessage voiceMessage = (VoiceMessage) content;
                    voiceMessage.setExtra(ConversationActivity.title);
                    message.setContent(voiceMessage);
                } else if (content instanceof MediaMessageContent) {

                    MediaMessageContent mediaMessageContent = (MediaMessageContent) content;
                    mediaMessageContent.setExtra(ConversationActivity.title);
                    message.setContent(mediaMessageContent);
                }
                D.d("Send", message.getContent().getUserInfo().getName());
                return message;
            }

            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                return false;
            }
        });

        //设置长按会话
        RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                return false;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                // Only the long press returns true, reporting it as handled; the other callbacks
                // return false and leave those events to the library's default handling.
                return true;
            }
        });
        // Called last so both listeners are registered before any connection can start.
        getToken();
    }

    private void getToken() {
        // An empty default stands for no cached token; any non-empty cached string is reused
        // without checking it with the server.
        String token = PreferencesUtils.getString(context, TOKEN, "");
        if (token.length() > 0) {
            //之前请求成功的Token
            connect(token);
        } else {
            //请求Token
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("staff_id", userId);
            params.put("staff_name", userName);
            /**
             * 请求成功后
             * 将请求的token存入到sp中
             *
             */
            Retrofit retrofit = AppClient.getRetrofit();
            ApiStores apiStores = retrofit.create(ApiStores.class);
            // The staff id and name are wrapped by AppClient.getRequestParams together with the
            // service code string.
            Call<Result<TokenInfo>> call = apiStores.getTokenInfo(AppClient.getRequestParams(params, "CPC_OUT_GET_TOKEN"));
            call.enqueue(new Callback<Result<TokenInfo>>() {
                @Override
                public void onResponse(Call<Result<TokenInfo>> call, Response<Result<TokenInfo>> response) {
                    // A missing body, for example on an error response that Retrofit could not
                    // parse, ends the attempt with a toast and no connect.
                    if (response.body() == null) {
                        showToastShort("获取Token失败");
                        return;
                    }
                    // data is read before the code check but is used only when code is 0.
                    TokenInfo tokenInfo = response.body().data;
                    if (response.body().code == 0) {
                        // The token is stored before connecting, so later constructions skip this
                        // request even if the connect fails.
                        PreferencesUtils.putString(context, TOKEN, tokenInfo.token);
                        connect(tokenInfo.token);
                    } else {

                        showToastShort(response.body().message);
                    }
                }

                @Override
                public void onFailure(Call<Result<TokenInfo>> call, Throwable t) {
                    D.e(t.getMessage());
                    showToastShort(t.getMessage());
                }
            });
        }
    }

    /**
     * 客户端连接融云服务器
     *
     */
    private void connect(String token) {
//仅在主进程中连接
        if (context.getApplicationInfo().packageName.equals(MyApplication
                .getCurProcessName(context))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                // Shared by every getGroup call; it starts null and holds the last group that
                // arrived with a non-empty id and name.
                private Group group;

                // 异步请求群信息，先返回已有的群，请求完成后刷新群信息缓存
                private Group getGroup(String groupId) {
                    // getGroup enqueues the request and returns the field at once. On the first
                    // call it therefore returns null, and the fetched group reaches the library
                    // later through refreshGroupInfoCache.
                    Map<String, Object> params = new LinkedHashMap<>(1);
                    params.put("group_id", groupId);
                    Retrofit retrofit = AppClient.getRetrofit();
                    ApiStores apiStores = retrofit.create(ApiStores.class);
                    Call<Result<GroupInfo>> call = apiStores.getGroupInfo(AppClient.getRequestParams(params, "CPC_GET_GROUP_BY_GROUPID"));
                    call.enqueue(new Callback<Result<GroupInfo>>() {
                        @Override
                        public void onResponse(Call<Result<GroupInfo>> call, Response<Result<GroupInfo>> response) {
                            Result<GroupInfo> result = response.body();
                            if (result != null && result.code == 0) {
                                GroupInfo groupInfo = result.data;
                                // When the id or the name is empty, the previous value of group is
                                // kept and is the one passed to refreshGroupInfoCache.
                                if (groupInfo != null && !TextUtils.isEmpty(groupInfo.group_id) && !TextUtils.isEmpty(groupInfo.group_name)) {
                                    group = new Group(groupInfo.group_id, groupInfo.group_name, null);
                                }
                                RongIM.getInstance().refreshGroupInfoCache(group);
                            }

                        }

                        @Override
                        public void onFailure(Call<Result<GroupInfo>> call, Throwable t) {
                            D.d(t.getMessage());
                        }
                    });
                    return group;
                }

                @Override
                public void onTokenIncorrect() {
                    // Clearing the cache makes getToken's length check fail on the next
                    // construction, so a fresh token is requested.
                    PreferencesUtils.putString(context, TOKEN, "");
                    isSuccess = false;
                    D.d("onTokenIncorrect");
                }

                @Override
                public void onSuccess(String userId) {
                    D.d("success:" + userId);
                    isSuccess = true;
                    // The provider is installed only after a successful connect, so group lookups
                    // before then do not reach getGroup.
                    RongIM.setGroupInfoProvider(new RongIM.GroupInfoProvider() {
                        @Override
                        public Group getGroupInfo(String s) {
                            return getGroup(s);
                        }
                    }, true);
                    // A null listener is allowed; the connect still completes, and only the
                    // callback is skipped.
                    if (listener != null) {
                        listener.connectCallback();
                    }

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // On an error, the cached token and isSuccess stay unchanged, so the next
                    // construction retries with the same token.
                    D.e(errorCode);
                }
            });
        }

    }

    public interface IMinitListener {
        void connectCallback();
    }

    private void showToastShort(String msg) {

        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
