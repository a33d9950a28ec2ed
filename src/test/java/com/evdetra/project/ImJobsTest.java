package com.evdetra.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.im.IMinit;
import com.evdetra.project.im.adapter.ExpertAdapter;
import com.evdetra.project.im.adapter.SupportAdapter;
import com.evdetra.project.im.bean.ExpertListInfo;
import com.evdetra.project.im.bean.SupportInfo;
import com.evdetra.project.im.ui.ConversationActivity;
import com.evdetra.project.im.ui.TestLoginActivity;
import com.zenronix.easeim.helper.ImChatHelper;
import com.zenronix.easeim.listener.IMMessageListener_;
import com.zenronix.easeim.ui.BrowseImgActivity;
import com.zenronix.easeim.ui.EaseMainActivity;
import com.zenronix.easeim.ui.InviteMemberActivity;
import com.zenronix.easeim.ui.RoamActivity;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.evdetra.project.activity.WebViewApp;
import com.zenronix.easeim.ImClient;
import com.zenronix.easeim.ImLaunch;
import com.zenronix.easeim.adapter.ImConversationListAdapter;
import com.zenronix.easeim.api.ImApi;
import com.zenronix.easeim.db.ImDbManager;
import com.zenronix.easeim.entity.ImEnums;
import com.zenronix.easeim.entity.ImMessage;
import com.zenronix.easeim.entity.ImUser;
import com.zenronix.easeim.manager.MediaManager;
import com.zenronix.easeim.model.TokenModel;
import com.zenronix.easeim.ui.ChatActivity;
import com.zenronix.easeim.util.CacheUtil;
import com.zenronix.tim.callback.AsyncLoopThread;
import com.zenronix.tim.client.TimClient;
import com.zenronix.tim.common.ResponseWrapper;
import com.zenronix.tim.conn.DelayCallBackThread;
import com.zenronix.tim.conn.IListener;
import com.zenronix.tim.conn.ReconnectRunnable;
import com.zenronix.tim.conn.TimContext;
import com.zenronix.tim.conn.TimHost;
import com.zenronix.tim.message.TimAckMessage;
import com.zenronix.tim.message.TimChatMessage;
import com.zenronix.tim.message.TimLoginMessage;
import com.zenronix.tim.message.TimLoginOutMessage;
import com.zenronix.tim.message.TimOffLineMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import console.Driver;
import console.Speaker;
import stubserver.ImServer;
import stubserver.PortalServer;

/** The chat jobs over the app's own IM socket protocol and the RongCloud screens. */
@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {

    /** The other account, online in each test (so nothing is kept for it between tests). */
    Peer lisi;

    /** A new process: the IM singletons start empty (the previous test's connection is closed). */
    @Before
    public void freshProcess() throws Exception {
        // The IM singletons and the database instance are private statics, reset by reflection so
        // each test logs in as a fresh process would.
        ImLaunch.breakConn();
        ReflectionHelpers.setStaticField(ImLaunch.class, "imLaunch", null);
        ReflectionHelpers.setStaticField(ImApi.class, "imApi", null);
        IMinit.userId = null;
        ReflectionHelpers.setStaticField(com.zenronix.easeim.db.ImDb.class, "lastUserId", "");
        ReflectionHelpers.setStaticField(com.zenronix.core.FinalDb.class, "instance", null);
        // This map is static, so offline markers from one test would otherwise reach the next.
        ImDbManager.latestOfflineWithId.clear();
        // The IM server is started on top of the portal server. The peer comes after both, since
        // it asks the portal for a token and then connects to the IM port.
        ImServer.start(PortalServer.start());
        lisi = new Peer("1002");
    }

    @After
    public void closePeer() {
        lisi.client.close();
    }

    @Test
    public void twoAccountsExchangeTextAndPictureInChat() throws Exception {
        Driver d = openChat("zhangsan", "123456");
        d.type("chat_keyboard_edit", "你好，李四");
        d.click("chat_keyboard_send");
        pickAlbumPicture(d, Color.RED);
        // The peer's queue is first in, first out, so the text comes before the picture in the
        // order they were sent.
        TimChatMessage text = lisi.take(), picture = lisi.take();
        assertEquals("你好，李四", body(text).getString("content"));
        assertEquals(4, picture.getMsgType());
        assertTrue(body(picture).getString("fileurl").length() > 1);
        // The 40×40 red picture is accepted as red when red is above 240 and blue below 16, not by
        // an exact pixel value.
        int pixel = decode(body(picture).getString("content")).getPixel(5, 5);
        assertTrue(Color.red(pixel) > 240 && Color.blue(pixel) < 16);

        // The peer sends type 2 with text and type 4 with a PNG as Base64.
        lisi.send(2, "收到，张三", "");
        lisi.send(4, png(Color.BLUE), "");
        until(d, () -> d.screen().contains("收到，张三"));
        String screen = d.screen();
        assertTrue(screen, screen.contains("客服部-李四"));
        assertTrue(screen, screen.contains("chat_item_content_image"));
        // The two sent messages were acked: none is left in progress or failed.
        List<ImMessage> all = ImDbManager.getMsgListByToId("g1", 0);
        // Two messages sent and two received.
        assertEquals(4, all.size());
        for (ImMessage m : all) {
            // Sent messages must have reached SUCCESS; received ones stay CREATE.
            assertTrue(m.getMsgStatus().toString(), m.getMsgStatus() == (m.isMsgSender() ? ImEnums.Status.SUCCESS : ImEnums.Status.CREATE));
        }
    }

    @Test
    public void emojiPickedInThePanelIsSentAndShownAsAnImage() throws Exception {
        Driver d = openChat("zhangsan", "123456");
        d.click("chat_keyboard_face");
        GridView panel = (GridView) d.find("chat_keyboard_emoji_grid");
        // Eight emoji and the delete key, which removes a whole emoji.
        assertEquals(9, panel.getCount());
        // Positions 0 and 7 add two emoji, then 8, the delete key, removes the whole second one.
        // Only "[微笑]" is left.
        for (int position : new int[] {0, 7, 8}) {
            panel.performItemClick(panel.getChildAt(position), position, position);
        }
        EditText box = (EditText) d.find("chat_keyboard_edit");
        assertEquals("[微笑]", box.getText().toString());
        // The one emoji is shown as exactly one image span.
        assertEquals(1, box.getText().getSpans(0, box.length(), ImageSpan.class).length);
        d.click("chat_keyboard_send");
        assertEquals("[微笑]", body(lisi.take()).getString("content"));
        lisi.send(2, "好的[赞]", "");
        d.click("chat_keyboard_face"); // the panel closes, the chat shows both messages
        until(d, () -> d.find("好的[赞]") != null);
        for (String text : new String[] {"[微笑]", "好的[赞]"}) {
            Spanned shown = (Spanned) ((TextView) d.find(text)).getText();
            // Each message holds one emoji, so each shows exactly one image span next to its plain
            // text.
            assertEquals(text, 1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
        }
    }

    @Test
    public void fileIsSentOnceStorageIsAllowed() throws Exception {
        Driver d = openChat("zhangsan", "123456");
        // Opening the chat asks for the audio permission, which is refused here.
        assertTrue(d.screen(), d.screen().contains("asks for android.permission.RECORD_AUDIO"));
        d.permission(false);
        d.click("更多");
        d.click("文件");
        // With storage refused, a toast is shown and no chooser is opened.
        d.permission(false);
        assertEquals("使用该功能需要开启存储权限，请到系统设置中开启", ShadowToast.getTextOfLatestToast());
        assertEquals(null, d.outside);
        d.click("文件");
        d.permission(true);
        File f = new File(d.current().getCacheDir(), "周报.txt");
        Files.write(f.toPath(), "本周完成".getBytes(StandardCharsets.UTF_8));
        d.pick(f.getPath());
        TimChatMessage file = lisi.take();
        assertEquals(5, file.getMsgType());
        assertEquals("周报.txt", body(file).getString("filename"));
        // The file URL is one word-character path segment followed by the file's own name.
        assertTrue(body(file).toString(), body(file).getString("fileurl").matches("/\\w+/周报.txt"));
        // A chooser that answers with the media store's content Uri of the newest picture.
        File picture = d.photo();
        d.click("文件");
        // Answers the request left open by the chooser with a content Uri instead of a file path.
        // The sent file must carry the name of the newest picture.
        shadowOf(d.current()).receiveResult(d.outside, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        d.outside = null;
        d.settle();
        assertEquals(picture.getName(), body(lisi.take()).getString("filename"));
    }

    @Test
    public void voiceHeldTwoSecondsIsSentAsATwoSecondRecordingThatPlaysAndAShortPressIsNot() throws Exception {
        Driver d = openChat("zhangsan", "123456");
        d.permission(true);
        d.click("chat_keyboard_voice");
        // A half-second hold is too short: only a toast, nothing sent. The next take therefore
        // gets the two-second recording.
        d.hold("chat_keyboard_record", 0.5);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        d.hold("chat_keyboard_record", 2);
        TimChatMessage voice = lisi.take();
        assertEquals(3, voice.getMsgType());
        assertEquals("2", body(voice).getString("audiotime"));
        File recording = new File(d.current().getCacheDir(), "got.amr");
        Files.write(recording.toPath(), Base64.getMimeDecoder().decode(body(voice).getString("content")));
        assertEquals(2000, Speaker.length(recording.getPath()));
        assertEquals("2\"", ((TextView) d.find("tv_duration")).getText().toString());
        // Taken before the click, so the wait below is measured from the click. If 30 ms pass
        // before it, the looper idles 2070 ms.
        long clicked = SystemClock.uptimeMillis();
        d.click("ll_chat_voice");
        assertTrue(MediaManager.isPlaying());
        // The volume key leaves the voice playing; only back stops it.
        d.current().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(MediaManager.isPlaying());
        // It ends 2 s after the click (started a frame after it).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clicked + 2100 - SystemClock.uptimeMillis()));
        assertTrue(!MediaManager.isPlaying());
    }

    @Test
    public void offlineMessagesArriveAtLoginWithUnreadCountAndRecentChats() throws Exception {
        // Sent before this account logs in, so it reaches the app as an offline message.
        lisi.send(2, "张三，上线后请看", "");
        Driver d = StartChainTest.login("zhangsan", "123456");
        d.start(WebViewApp.class, webApp());
        page(d, "pushPageLaunch");
        until(d, () -> ImLaunch.getAllUnReadMsgCount() == 1);
        assertEquals("true,1", page(d, "easeAskGetUnreadMessage"));

        page(d, "openMainChatViewController");
        String recent = d.screen();
        assertTrue(recent, recent.contains("市场部群") && recent.contains("张三，上线后请看"));
        d.click("市场部群");
        assertTrue(d.current() instanceof ChatActivity);
        assertTrue(d.screen(), d.screen().contains("张三，上线后请看"));
        // Opening the chat clears the unread count.
        assertEquals(0, ImLaunch.getAllUnReadMsgCount());
    }

    @Test
    public void anotherAccountLoggedInLaterInTheRunConnectsAsItself() throws Exception {
        // The peer is account 1002, which logs in on this device later in the test. A second login
        // of the same account takes the first offline, as the test below shows.
        lisi.client.close();
        Driver d = StartChainTest.login("zhangsan", "123456");
        d.start(WebViewApp.class, webApp());
        page(d, "pushPageLaunch");
        until(d, () -> ImApi.getInstance().getImIsLogin());
        page(d, "openChatViewController", "g1", "市场部群");
        d.type("chat_keyboard_edit", "李四，上线后请看");
        d.click("chat_keyboard_send");
        // The send is acked before logging out, so the message is there for the other account as
        // one unread.
        until(d, () -> ImDbManager.getMsgListByToId("g1", 0).get(0).getMsgStatus() == ImEnums.Status.SUCCESS);
        d.back();
        d.back();
        d.click("我的");
        d.click("退出登录");
        d.dialogButton(DialogInterface.BUTTON_POSITIVE);
        StartChainTest.loginForm(d, "lisi", "654321");
        d.start(WebViewApp.class, webApp());
        page(d, "pushPageLaunch");
        until(d, () -> ImApi.getInstance().getImIsLogin() && ImLaunch.getAllUnReadMsgCount() == 1);
        // The IM user is the second account, not the one logged in first.
        assertEquals("1002", ImClient.getImUser().getUserId());
        // Only the current account's launcher listens for the login status, on the application.
        int listening = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(ImLaunch.BROADCASTRECEIVE_ACTION)) {
                listening++;
                assertTrue(w.getContext() == RuntimeEnvironment.getApplication().getBaseContext());
            }
        }
        assertEquals(1, listening);
    }

    @Test
    public void unackedMessageFailsAndATapSendsItAgain() throws Exception {
        Driver d = openChat("zhangsan", "123456");
        d.type("chat_keyboard_edit", "等回执");
        d.click("chat_keyboard_send");
        ImMessage sent = ImDbManager.getMsgListByToId("g1", 0).get(0);
        // What the delay thread reports when no ack came within 30 s (the server acked at once,
        // so the report is made here as the app's listener receives it).
        ImApi.getInstance().getSendQueue().add(sent);
        TimChatMessage timedOut = new TimChatMessage();
        timedOut.setMsgId(sent.getMsgId());
        // The listener is called directly, as the delay thread would call it.
        new IMMessageListener_().delayMsg(timedOut);
        d.settle();
        assertTrue(d.screen(), d.screen().contains("chat_item_fail"));
        assertEquals(ImEnums.Status.FAIL, ImDbManager.getMsgById(sent.getMsgId()).getMsgStatus());

        // Tapping the failed message sends it again.
        d.click("等回执");
        until(d, () -> ImDbManager.getMsgById(sent.getMsgId()).getMsgStatus() == ImEnums.Status.SUCCESS);
        assertTrue(d.screen(), !d.screen().contains("chat_item_fail"));
    }

    @Test
    public void aSecondLoginOfTheSameAccountTakesTheFirstOffline() throws Exception {
        Driver d = openChat("zhangsan", "123456");
        // A second connection as 1001, the account openChat logged in.
        Peer elsewhere = new Peer("1001");
        until(d, () -> "账号已下线，请重新登录!".equals(ShadowToast.getTextOfLatestToast()));
        elsewhere.client.close();
        // The first login stays offline after the second one leaves.
        assertTrue(!ImApi.getInstance().getImIsLogin());
        d.type("chat_keyboard_edit", "还在吗");
        d.click("chat_keyboard_send");
        assertEquals("服务器断开,请重新连接!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roamHistoryBigPictureAndInvitePage() throws Exception {
        Driver d = openChat("zhangsan", "123456");
        // Allows recording, so the three messages below are a text, a 3 s voice note and a
        // picture.
        d.permission(true);
        d.type("chat_keyboard_edit", "漫游一条");
        d.click("chat_keyboard_send");
        d.click("chat_keyboard_voice");
        d.hold("chat_keyboard_record", 3);
        pickAlbumPicture(d, Color.GREEN);
        d.click("历史消息");
        assertTrue(d.current() instanceof RoamActivity);
        until(d, () -> d.screen().contains("漫游一条"));
        // This account's own text is shown on the sender's side.
        ListView roam = (ListView) d.find("chat_listview");
        for (int i = 0; i < roam.getCount(); i++) {
            if ("漫游一条".equals(((ImMessage) roam.getAdapter().getItem(i)).getMsgContent())) {
                // View type 1 is the sender's side.
                assertEquals(1, roam.getAdapter().getItemViewType(i));
            }
        }
        d.click("ll_chat_voice");
        // The volume key leaves playback running; back stops it without leaving the roam screen.
        d.current().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(MediaManager.isPlaying());
        d.back();
        assertTrue(!MediaManager.isPlaying() && d.current() instanceof RoamActivity);
        d.click("chat_item_content_image");
        assertTrue(d.current() instanceof BrowseImgActivity);
        until(d, () -> ((ImageView) d.find("browseimg_iv")).getDrawable() != null);
        // Two backs: out of the picture viewer, then out of the roam history.
        d.back();
        d.back();

        d.click("right_image");
        d.click("群组成员");
        assertTrue(d.current() instanceof InviteMemberActivity);
        String url = shadowOf(d.find(WebView.class)).getLastLoadedUrl();
        // The group id comes first in the query; more parameters follow the "&".
        assertTrue(url, url.startsWith("file:///android_asset/EaseAskResource.bundle/InviteProfessor/groupMemberInfo.html?groupId=g1&"));
    }

    @Test
    public void rongGroupsMembersAndInvitations() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        d.start(TestLoginActivity.class, new Intent());
        d.click("btnGo");
        until(d, () -> IMinit.isSuccess && d.screen().contains("市场部群"));
        d.click("rb_history");
        assertTrue(d.screen(), d.screen().contains("历史咨询"));
        d.click("rb_setting");
        d.click("sw_push");
        d.click("rb_group");
        d.click("市场部群");
        assertTrue(d.current() instanceof ConversationActivity);
        assertTrue(d.screen(), d.screen().contains("李四"));

        d.click("邀请综支人员");
        d.click("cb");
        d.click("确定");
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
        d.click("邀请专家");
        d.click("宽带");
        d.click("宽带故障");
        until(d, () -> d.screen().contains("赵专家"));
        d.click("cb");
        d.click("确定");
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
        assertTrue(d.current() instanceof ConversationActivity);
        d.click("群成员");
        d.click("群成员");
        until(d, () -> d.screen().contains("王工") && d.screen().contains("赵专家"));
    }

    /** An IM service that answers with an HTTP error shows a toast, and the screen stays. */
    @Test
    public void imServicesAnsweringWithAnErrorShowAToast() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        // The portal answers each interface code named in this set with an HTTP error.
        Set<String> down = PortalServer.get().down;
        try {
            down.addAll(Arrays.asList("CPC_OUT_GET_TOKEN", "CPC_OUT_GET_GROUP"));
            d.start(TestLoginActivity.class, new Intent());
            d.click("btnGo");
            until(d, () -> ShadowToast.showedToast("获取Token失败") && ShadowToast.showedToast("获取群组失败"));
            // Errors are switched off before retrying, so the list loads.
            down.clear();
            d.back();
            d.click("btnGo");
            down.add("CPC_OUT_GET_GROUP_USERS");
            d.click("市场部群");
            until(d, () -> ShadowToast.showedToast("获取群成员失败"));
            down.add("CPC_IN_ADD_USER_TO_GROUP");
            d.click("邀请综支人员");
            d.click("cb");
            d.click("确定");
            until(d, () -> ShadowToast.showedToast("邀请失败"));
            d.back();
            down.add("1059");
            d.click("邀请综支人员");
            until(d, () -> ShadowToast.showedToast("获取综支人员失败"));
            d.back();
            d.click("邀请专家");
            down.add("1022");
            d.click("宽带");
            until(d, () -> ShadowToast.showedToast("获取支援类型失败"));
        } finally {
            // Emptied in finally, so later tests get normal answers.
            down.clear();
        }
    }

    /** The group list's next page fails once: scrolled to again, that page is asked for again. */
    @Test
    public void aFailedNextPageOfGroupsIsAskedForAgain() throws Exception {
        // Ten more groups for 1001, so that scrolling asks the portal for a further page.
        for (int i = 1; i <= 10; i++) {
            LoginJobsTest.post("http://" + Constants.SERVER_HOST + ":9001/cpc_app/api/call",
                    "INTF_CODE=CPC_IN_CREATE_GROUP&SERVICE_PARAM=" + URLEncoder.encode(
                            "{\"user_name\":\"组" + i + "\",\"params\":[{\"staff_id\":\"1001\"}]}", "UTF-8"));
        }
        Driver d = StartChainTest.login("zhangsan", "123456");
        d.start(TestLoginActivity.class, new Intent());
        d.click("btnGo");
        Set<String> down = PortalServer.get().down;
        try {
            down.add("CPC_OUT_GET_GROUP");
            d.scroll("recyclerView");
            until(d, () -> ShadowToast.showedToast("获取群组失败"));
        } finally {
            down.clear();
        }
        // With errors off, scrolling again must ask for the same page. The tenth group then
        // appears.
        d.scroll("recyclerView");
        until(d, () -> d.screen().contains("组10的咨询"));
    }

    /** A row checked, then its view reused for an unchecked row: the first row stays checked. */
    @Test
    public void aReusedRowLeavesTheCheckOfTheRowItShowedBefore() {
        SupportInfo.DataBean staff = new SupportInfo.DataBean();
        ExpertListInfo.DataBean expert = new ExpertListInfo.DataBean();
        checkFirstThenShowSecond(new SupportAdapter(Arrays.asList(staff, new SupportInfo.DataBean())));
        checkFirstThenShowSecond(new ExpertAdapter(Arrays.asList(expert, new ExpertListInfo.DataBean())));
        // The first beans must stay checked after their view shows the second row.
        assertTrue(staff.isChecked && expert.isChecked);
    }

    @Test
    public void recentChatsSearchAllConversationsEachTimeAndADeleteInASearchKeepsTheOthers() throws Exception {
        // No login: the IM user is set directly, and the conversations are written straight to the
        // database.
        Driver d = new Driver();
        ImUser me = new ImUser();
        me.setUserId("1001");
        ImClient.setImUser(me);
        conversation("g1", "市场部群");
        conversation("g2", "历史咨询");
        conversation("g3", "市场周报");
        d.start(EaseMainActivity.class, new Intent());
        d.type("conversation_search", "市场");
        // The second search runs over all conversations. If it ran over the first result, "历史咨询"
        // would not be found.
        d.type("conversation_search", "历史");
        assertTrue(d.screen(), d.screen().contains("历史咨询"));
        d.type("conversation_search", "周报");
        // Deletes the one match of "周报". Clearing the search must then show the others, without
        // the deleted one.
        d.click("holder");
        d.type("conversation_search", "");
        String screen = d.screen();
        assertTrue(screen, screen.contains("市场部群") && screen.contains("历史咨询") && !screen.contains("市场周报"));
        // A fresh list handed to the adapter is the one shown.
        conversation("g4", "客服部群");
        ((ImConversationListAdapter) ((ListView) d.find("conversation_list")).getAdapter())
                .update(ImDbManager.getAllConversationList());
        d.settle();
        assertTrue(d.screen(), d.screen().contains("客服部群"));
    }

    @Test
    public void twoLargePicturesSentTogetherLeaveNoCompressedCopyBehind() throws Exception {
        Driver d = openChat("zhangsan", "123456");
        ImChatHelper helper = ReflectionHelpers.getField(d.current(), "imChatHelper");
        for (int colour : new int[] {Color.RED, Color.BLUE}) {
            helper.dealSendMsg(ImEnums.Type.IMAGE, noise(d, colour).getPath(), null);
            // Moves the clock between the two sends, so they do not happen at the same
            // millisecond.
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        }
        until(d, () -> ImDbManager.getMsgListByToId("g1", 0).size() == 2);
        // Compressed copies are named with the prefix "tmp_", and none may be left in the image
        // folder.
        assertEquals(0, new File(CacheUtil.getImagePath(d.current())).list((dir, name) -> name.startsWith("tmp_")).length);
    }

    @Test
    public void queuedMessagesAreAllSentAgainInOneRun() throws Exception {
        TimContext context = new TimContext();
        DelayCallBackThread delay = new DelayCallBackThread(null);
        // The thread and client are private fields, set by reflection so that trigger works on
        // them.
        ReflectionHelpers.setField(context, "delayCallBackThread", delay);
        ReflectionHelpers.setField(context, "timClient", lisi.client);
        for (int i = 0; i < 4; i++) {
            TimChatMessage m = new TimChatMessage();
            m.setMsgId("q" + i);
            m.setContent("5b6F5Y+R");
            delay.send(m);
        }
        // One call must empty the queue of all four messages.
        ReflectionHelpers.callInstanceMethod(context, "trigger");
        assertEquals(0, delay.getSendQueue().size());
    }

    @Test
    public void aTokenReplySerializesAnErrorReplyParsesAndNoUserAsksForOne() throws Exception {
        TokenModel token = JSON.parseObject("{\"RES_CODE\":\"0\",\"RES_DATA\":{\"staff_id\":\"1001\",\"token\":\"t1\"}}", TokenModel.class);
        // Throws NotSerializableException unless TokenModel and its fields can be serialized.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(token);
        ResponseWrapper reply = new ResponseWrapper();
        reply.responseCode = 401;
        reply.responseContent = "{\"error\":{\"code\":401,\"message\":\"token expired\"}}";
        reply.setErrorObject();
        assertTrue(reply.isServerResponse());
        assertEquals("token expired", reply.error.error.message);
        // No IM user is set here, so the status check fails with the missing-user toast.
        assertTrue(!ImLaunch.getInstance(RuntimeEnvironment.getApplication(), null).checkImStatus());
        assertEquals("用户ID缺失", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    static void checkFirstThenShowSecond(BaseQuickAdapter<?> adapter) {
        // Creates one holder and binds it to row 0, checks it, then binds the same holder to row
        // 1, as a list reusing views does.
        RecyclerView.ViewHolder row =
                adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        row.itemView.findViewById(R.id.cb).performClick();
        adapter.onBindViewHolder(row, 1);
    }

    /** A recent chat of group ID named NAME, as a received message leaves it. */
    static void conversation(String id, String name) {
        ImMessage m = new ImMessage();
        m.setWithId(id);
        m.setWithName(name);
        m.setMsgType(ImEnums.Type.TXT);
        m.setMsgContent("你好");
        m.setMsgTime("2026-01-01 10:00:00");
        ImDbManager.updateConversationLatestMsg(m);
    }

    /** A PNG of noise over 1 MB, which the chat compresses before the upload. */
    static File noise(Driver d, int colour) throws Exception {
        // Random opaque pixels leave PNG little to compress: 800×800 pixels at 3 to 4 bytes each
        // is about 1.9 to 2.6 MB, over the 1 MB asserted below. Seeding with the colour keeps each
        // file the same from run to run.
        Bitmap b = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        Random random = new Random(colour);
        int[] pixels = new int[800 * 800];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = random.nextInt() | 0xff000000;
        }
        b.setPixels(pixels, 0, 800, 0, 0, 800, 800);
        File f = new File(d.current().getCacheDir(), "big" + colour + ".png");
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(f.length() > 1024 * 1024);
        return f;
    }

    /** Logs in and opens group g1 as a web page does with openChatViewController. */
    static Driver openChat(String user, String password) throws Exception {
        Driver d = StartChainTest.login(user, password);
        d.start(WebViewApp.class, webApp());
        page(d, "openChatViewController", "g1", "市场部群");
        // Waits for both the IM login and the chat screen; either can come first.
        until(d, () -> ImApi.getInstance().getImIsLogin() && d.current() instanceof ChatActivity);
        return d;
    }

    static Intent webApp() {
        return new Intent().putExtra("type", "xpk")
                .putExtra("start_path", "http://" + Constants.SERVER_HOST + ":9001/portal/h5/im");
    }

    /** Runs a CordovaPluginCustom action as the page on screen calls it; returns its answer. */
    static String page(Driver d, String action, String... args) {
        // The arguments go to the plugin as one JSON array string.
        return d.page("CordovaPluginCustom", action, new JSONArray(Arrays.asList(args)).toString());
    }

    /** More → album, answered by the gallery with a picture file. */
    static void pickAlbumPicture(Driver d, int colour) throws Exception {
        d.click("更多");
        d.click("相册");
        File f = new File(d.current().getCacheDir(), "pick" + colour + ".png");
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        d.pick(f.getPath());
    }

    static void until(Driver d, BooleanSupplier done) {
        // Up to 30 settle rounds. The final assertion prints the screen when the condition never
        // held.
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            d.settle();
        }
        assertTrue(d.screen(), done.getAsBoolean());
    }

    static JSONObject body(TimChatMessage m) throws Exception {
        // The MIME decoder accepts line breaks in the Base64 text, which the plain decoder
        // rejects.
        return new JSONObject(new String(Base64.getMimeDecoder().decode(m.getContent()), StandardCharsets.UTF_8));
    }

    static Bitmap decode(String base64) {
        byte[] b = Base64.getMimeDecoder().decode(base64);
        return android.graphics.BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    static String png(int colour) {
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The other account: a client of the app's own IM classes, logged in with a portal token. */
    static class Peer implements IListener {
        final String id;
        final TimClient client;
        final BlockingQueue<TimChatMessage> got = new LinkedBlockingQueue<>();

        Peer(String id) throws Exception {
            this.id = id;
            TimLoginMessage login = new TimLoginMessage();
            login.setAccountId(id);
            login.setToken(token(id));
            login.setPlatform("1");
            // The host is set before the client is built, since the client connects to it.
            TimHost.set(Constants.SERVER_HOST, ImServer.PORT);
            ReconnectRunnable reconnector = new ReconnectRunnable();
            new AsyncLoopThread(reconnector, true, 1, true);
            client = new TimClient(null, new DelayCallBackThread(this), Executors.newSingleThreadScheduledExecutor(),
                    reconnector, login, this);
            // Waits up to 100 × 20 ms = 2 s for the connection. It goes on even if it is not open,
            // and take then fails with "nothing arrived".
            for (int i = 0; i < 100 && !client.available(); i++) {
                Thread.sleep(20);
            }
        }

        static String token(String staff) throws Exception {
            return LoginJobsTest.post("http://" + Constants.SERVER_HOST + ":9001/cpc_app/api/call",
                    "INTF_CODE=CPC_OUT_GET_TOKEN&SERVICE_PARAM=" + URLEncoder.encode("{\"staff_id\":\"" + staff + "\"}", "UTF-8"))
                    .getJSONObject("RES_DATA").getString("token");
        }

        void send(int type, String content, String fileUrl) throws Exception {
            JSONObject o = new JSONObject().put("groupname", "市场部群").put("staffname", "客服部-李四")
                    .put("staffid", id).put("content", content).put("fileurl", fileUrl);
            TimChatMessage m = new TimChatMessage();
            m.setFrom(id);
            m.setGroup("g1");
            m.setOpe(1);
            // The current millisecond plus the sender's id keeps ids apart between messages sent
            // at different times.
            m.setMsgId(System.currentTimeMillis() + id + "9");
            m.setTime("2026-01-01 10:00:00");
            m.setMsgType(type);
            m.setContent(Base64.getEncoder().encodeToString(o.toString().getBytes(StandardCharsets.UTF_8)));
            client.send(m);
        }

        TimChatMessage take() throws InterruptedException {
            // Waits at most 10 s, then fails the test.
            TimChatMessage m = got.poll(10, TimeUnit.SECONDS);
            assertTrue("nothing arrived", m != null);
            return m;
        }

        /**
         * Only chat messages are kept; the other callbacks ignore what they get.
         */
        public void receiveMsg(TimChatMessage msg) {
            got.add(msg);
        }

        public void receiveOfflineMsg(List<TimOffLineMessage> offLineMessage) {
        }

        public void ackMsg(TimAckMessage msg) {
        }

        public void delayMsg(TimChatMessage msg) {
        }

        public void loginSuccess(String loginInfo) {
        }

        public void connectException(String exceptionInfo) {
        }

        public void loginFail(String loginInfo) {
        }

        public void loginOutMsg(TimLoginOutMessage msg) {
        }
    }
}
