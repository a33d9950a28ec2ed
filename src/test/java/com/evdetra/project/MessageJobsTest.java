/*
 * Drives the message centre, its category tabs and lists, message detail, push handling and video
 * playback against the PortalServer stub. Each test starts from HomeJobsTest's reset plus an empty
 * message table, so read marks and the on-phone category start empty. Most tests log in first and
 * then start the centre, the list or the detail activity directly. Others call the adapters or the
 * detail screen with hand-made data. Checks read view text, the Driver's screen dump, the file
 * behind the last outgoing intent, and what the stub recorded, such as read reports and its log
 * lines.
 */
package com.evdetra.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.evdetra.project.activity.LoginActivity;
import com.evdetra.project.activity.MessageCenterActivity;
import com.evdetra.project.activity.MessageListActivity;
import com.evdetra.project.activity.MessageSortActivity;
import com.evdetra.project.activity.MsgDetailActivity;
import com.evdetra.project.activity.VideoViewActivity;
import com.evdetra.project.activity.WebViewApp;
import com.evdetra.project.adapter.MessageCenterAdapter;
import com.evdetra.project.adapter.MessageSortAdapter;
import com.evdetra.project.engine.common.ExecutorUtil;
import com.evdetra.project.engine.model.MessageSortModel;
import com.zenronix.core.FinalDb;
import com.zenronix.customview.LoadMoreListView;
import com.zenronix.customview.MessageVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import console.Driver;
import stubserver.PortalServer;

/** Messages: the message centre's tabs and categories, lists, read marks, detail, push, video. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /** A fresh install: the database handle and the statics outlive a test. */
    @Before
    public void freshInstall() {
        // After the shared reset, stored messages are deleted one by one, so messages kept on the
        // phone from earlier tests do not show up.
        new HomeJobsTest().freshInstall();
        FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
        for (Object row : db.findAll(MessageVO.class)) {
            db.delete(row);
        }
    }

    /** The message centre, tab 业务消息, category 业务 (listed from its URL), message 审批待办. */
    private static void openBizMessage(Driver d) {
        // Follows the centre, then the business tab, then the category listed from its URL, and
        // opens that one message by its title.
        d.start(MessageSortActivity.class, new Intent());
        d.click("业务消息");
        d.click("业务");
        d.click("审批待办");
    }

    /** The file that the last "open with another app" intent points at. */
    private static String opened(Driver d) throws Exception {
        // Reads the file at the path of the outgoing intent's data Uri as UTF-8 text.
        return new String(Files.readAllBytes(new File(d.outside.getData().getPath()).toPath()), StandardCharsets.UTF_8);
    }

    private static int count(String text, String part) {
        // Pattern.quote makes the part match literally, and the limit of -1 keeps trailing empty
        // pieces, so the piece count minus one is the number of occurrences. For example, "a#x#x"
        // split on "#x" gives three pieces, which counts 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void centreShowsCategoryTabsAndTheCategoryListFromItsUrl() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        d.start(MessageSortActivity.class, new Intent());
        String centre = d.screen();
        assertTrue(centre, centre.contains("消息中心") && centre.contains("通知公告") && centre.contains("业务消息"));
        d.click("业务消息");
        // A category with a URL counts the messages found there.
        assertEquals("业务", ((TextView) d.find("app_sort_name")).getText().toString());
        // The red badge shows the count of messages fetched from the category's URL: one.
        assertEquals("1", ((TextView) d.find("red_point")).getText().toString());
        d.click("业务");
        assertTrue(d.current() instanceof MessageCenterActivity);
        String list = d.screen();
        assertTrue(list, list.contains("审批待办") && list.contains("您有一条待审批的公文。") && !list.contains("门户升级通知"));
    }

    @Test
    public void categoryCountIsAskedWithAnyQueryAndFreesItsWorker() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        d.start(MessageSortActivity.class, new Intent());
        d.click("业务消息");
        MessageSortAdapter adapter = (MessageSortAdapter) ((ListView) d.find("lv_msg_sort")).getAdapter();
        MessageSortModel biz = (MessageSortModel) adapter.getItem(0);
        // The stub's category URL; the loop below varies its query string.
        String url = "http://127.0.0.1:9001/portal/api/MSG_SORT";
        // A URL that is not http is skipped; its worker then serves the next ask.
        for (String u : new String[]{url + "?a=1", "files/none", url + "?a=1", url, url + "?flag&b="}) {
            // The count is reset before each ask, so each result comes only from that URL.
            biz.setMessageCount(0);
            adapter.getMsgList(u, null, "2");
            d.settle();
            // Each http URL, with or without a query, counts the one message; the relative path
            // counts 0.
            assertEquals(u, u.startsWith("http") ? 1 : 0, biz.getMessageCount());
        }
        // No pool thread is still busy after the asks, including the skipped one.
        assertEquals(0, ((ThreadPoolExecutor) ExecutorUtil.cachedThreadPool).getActiveCount());
    }

    @Test
    public void centreListKeepsMessagesAddedToTheListItWasGiven() {
        Context c = RuntimeEnvironment.getApplication();
        MessageCenterAdapter adapter = new MessageCenterAdapter(c, new LoadMoreListView(c));
        ArrayList<Object> list = new ArrayList<Object>(Collections.singletonList(new MessageVO()));
        adapter.update(list);
        list.add(new MessageVO());
        // After adding to the same list and updating again, the adapter shows both items.
        adapter.update(list);
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void detailShowsAttachmentsOpensOneAndStartsTheMessagesApp() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        d.click("移动办公"); // installs the app the message belongs to
        // Several settle rounds let the work started by that click run before the message is
        // opened.
        for (int i = 0; i < 5; i++) {
            d.settle();
        }
        openBizMessage(d);
        assertTrue(d.current() instanceof MsgDetailActivity);
        String detail = d.screen();
        assertTrue(detail, detail.contains("审批待办") && detail.contains("2026-12-02 10:30:00")
                && detail.contains("说明.txt") && detail.contains("演示.mp4"));
        d.click("说明.txt");
        assertEquals(Intent.ACTION_VIEW, d.outside.getAction());
        // The attachment opens as a file whose content the stub served for that path.
        assertEquals("附件 files/readme.txt", opened(d));
        d.click("message_for_app");
        assertTrue(d.current() instanceof WebViewApp);
        // The detail's app button opens the web app with the message's app_id.
        assertEquals("app_oa", d.current().getIntent().getStringExtra("app_id"));
    }

    @Test
    public void announcementListMarksReadOnceAndTheLocalCategoryShowsIt() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        PortalServer server = PortalServer.start();
        // Earlier reports for this message may exist on the stub, so only the increase is checked.
        int before = Collections.frequency(server.readMessages(), "zhangsan/msg1");
        d.start(MessageListActivity.class, new Intent());
        String list = d.screen();
        assertTrue(list, list.contains("公告") && list.contains("门户升级通知") && list.contains("审批待办"));
        // Both messages start unread, each marked important.
        assertEquals(list, 2, count(list, "#msg_important"));
        d.click("门户升级通知");
        assertTrue(d.screen(), d.current() instanceof MsgDetailActivity && d.screen().contains("门户将于本周升级。"));
        d.back();
        // Opening the message reports it read once and removes one mark from the list.
        assertEquals(before + 1, Collections.frequency(server.readMessages(), "zhangsan/msg1"));
        assertEquals(d.screen(), 1, count(d.screen(), "#msg_important"));
        // A read message is not reported again.
        d.click("门户升级通知");
        d.back();
        assertEquals(before + 1, Collections.frequency(server.readMessages(), "zhangsan/msg1"));
        // Fetched again from the server, it stays read.
        d.start(MessageListActivity.class, new Intent());
        assertEquals(d.screen(), 1, count(d.screen(), "#msg_important"));
        d.back();
        // The centre's category without a URL lists the messages kept on the phone, read mark too.
        d.start(MessageSortActivity.class, new Intent());
        d.click("通知公告");
        d.click("公告");
        String local = d.screen();
        // The category without a URL lists only the stored message, already shown as read.
        assertTrue(local, local.contains("门户升级通知") && !local.contains("审批待办") && !local.contains("#msg_important"));
        // Messages of a category listed from its URL are not reported read.
        int read = server.readMessages().size();
        d.back();
        d.back();
        d.click("业务消息");
        d.click("业务");
        d.click("审批待办");
        assertEquals(read, server.readMessages().size());
    }

    /** The centre reloads its tabs on the update broadcast, and stops listening once closed. */
    @Test
    public void centreReloadsOnTheUpdateAndStopsListeningWhenClosed() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        MessageSortActivity centre = d.start(MessageSortActivity.class, new Intent());
        // The broadcast makes the open centre reload its tabs; the business category is still
        // listed afterwards.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MessageSortActivity.UPDATE_VIEW));
        d.settle();
        d.click("业务消息");
        assertEquals("业务", ((TextView) d.find("app_sort_name")).getText().toString());
        centre.finish();
        d.settle();
        // After the activity finishes, no receiver is left registered for the update action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(MessageSortActivity.UPDATE_VIEW)).isEmpty());
    }

    @Test
    public void pushOpensTheDetailOrTheFileAndRefreshesTheCentre() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        d.start(MessageSortActivity.class, new Intent());
        List<String> got = new CopyOnWriteArrayList<>();
        // The stub's log consumer is swapped for a collector and restored in finally, so other
        // tests keep the usual logging.
        Consumer<String> log = PortalServer.log;
        PortalServer.log = got::add;
        try {
            d.push("{\"title\":\"审批待办\",\"description\":\"您有一条待审批的公文。\","
                    + "\"custom_content\":{\"msg_id\":\"msg2\",\"create_date\":\"2026-12-02 10:30:00\"}}");
        } finally {
            PortalServer.log = log;
        }
        assertTrue(d.current() instanceof MsgDetailActivity);
        String detail = d.screen();
        assertTrue(detail, detail.contains("您有一条待审批的公文。") && detail.contains("说明.txt"));
        // The detail for a pushed message id was fetched from the stub, shown by its log line for
        // that service.
        assertTrue(got.toString(), got.stream().anyMatch(l -> l.startsWith("<- THD_INTF_MSG_QRY")));
        // A push carrying a url opens the file directly; the detail screen stays on top.
        d.push("{\"title\":\"附件\",\"description\":\"说明\",\"custom_content\":{\"url\":\"files/readme.txt\"}}");
        assertEquals("附件 files/readme.txt", opened(d));
        assertTrue(d.current() instanceof MsgDetailActivity);
    }

    @Test
    public void videoOnTheServerPlaysAndOneItLacksClosesTheScreen() {
        Driver d = new Driver();
        // A file the stub serves starts playing, and the progress bar is removed.
        d.start(VideoViewActivity.class, new Intent().putExtra("video_url", Constants.SERIVCE_DOWNLOAD + "files/demo.mp4"));
        assertTrue(((VideoView) d.find("videos")).isPlaying());
        assertNull(d.find("progressBar"));
        // A file the stub lacks shows the failure toast and finishes the screen.
        VideoViewActivity screen = d.start(VideoViewActivity.class,
                new Intent().putExtra("video_url", Constants.SERIVCE_DOWNLOAD + "none.mp4"));
        assertEquals("视频加载失败!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void detailParsesInlineContentAndSurvivesBrokenContent() {
        Driver d = new Driver();
        // Inline content: the title and text come from it; a file entry without its address ends
        // the file list; a NONE message has no app button.
        d.start(MsgDetailActivity.class, new Intent().putExtra("title", "旧标题").putExtra("customContent",
                "{\"msg_type\":\"NONE\",\"title\":\"新标题\",\"content\":\"正文\",\"files\":["
                        + "{\"file_name\":\"a.doc\",\"file_type\":\"01\",\"download_url\":\"files/a.doc\"},"
                        + "{\"file_name\":\"b.pdf\",\"file_type\":\"04\"},"
                        + "{\"file_name\":\"c.txt\",\"file_type\":\"05\",\"download_url\":\"files/c.txt\"}]}"));
        // The inline title replaces the extra. The second file has no address, so neither it nor
        // the file after it is listed.
        String s = d.screen();
        assertTrue(s, s.contains("新标题") && s.contains("正文") && s.contains("a.doc"));
        assertFalse(s, s.contains("旧标题") || s.contains("b.pdf") || s.contains("c.txt") || s.contains("message_for_app"));
        // Content that is not JSON and names no message: the extras are shown, nothing is loaded.
        d.start(MsgDetailActivity.class, new Intent().putExtra("title", "标题").putExtra("content", "内容")
                .putExtra("customContent", "{not json"));
        s = d.screen();
        // Unparsable content that names no message leaves the extras on screen and loads no
        // category.
        assertTrue(s, s.contains("标题") && s.contains("内容") && !s.contains("#tv_sort_name"));
        // No content at all: the extras are shown.
        d.start(MsgDetailActivity.class, new Intent().putExtra("title", "标题二").putExtra("content", "内容二"));
        s = d.screen();
        // Without customContent, the title and content extras are shown as given.
        assertTrue(s, s.contains("标题二") && s.contains("内容二"));
    }

    @Test
    public void emptyLocalCategoryAndExpiredSession() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        d.start(MessageSortActivity.class, new Intent());
        d.click("通知公告");
        d.click("公告");
        assertTrue(d.current() instanceof MessageCenterActivity);
        // With no stored messages, the local category opens an empty list.
        assertFalse(d.screen(), d.screen().contains("#msg_title"));
        // Starting the stub returns the running instance; expiring the ticket makes the centre's
        // next load send the user to login.
        PortalServer.start().expireTickets("zhangsan");
        d.start(MessageSortActivity.class, new Intent());
        assertTrue(d.current() instanceof LoginActivity);
    }
}
