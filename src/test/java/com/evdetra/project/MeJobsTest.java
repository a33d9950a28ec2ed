/*
 * Exercises the Me tab and the screens reached from it, reusing LoginJobsTest's text helper and
 * gesture cleanup. Most tests start from me(), which logs in and opens the tab. Assertions read
 * view text, the Driver's text dump of the screen, the last outgoing intent in d.outside, and the
 * feedback the stub stored. VoiceRecognizer.feed and d.photo set up, before a screen asks, what
 * the recogniser will hear and which pictures the device holds.
 */
package com.evdetra.project;

import static com.evdetra.project.LoginJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.evdetra.project.activity.AppFeedbackActivity;
import com.evdetra.project.activity.AppSetActivity;
import com.evdetra.project.activity.LaunchSettingActivity;
import com.evdetra.project.activity.LoginActivity;
import com.evdetra.project.activity.MainActivity;
import com.evdetra.project.activity.MainPicActivity;
import com.evdetra.project.activity.ModifyPasswordActivity;
import com.evdetra.project.activity.OrderActivity;
import com.evdetra.project.activity.PublishedActivity;
import com.evdetra.project.activity.UpdateLogActivity;
import com.evdetra.project.activity.UpdateVersionActivity;
import com.evdetra.project.activity.UserAuthenticationActivity;
import com.qq.wx.voice.recognizer.VoiceRecognizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import console.Driver;
import stubserver.PortalServer;

/** The Me tab: its settings list, personal info, QR code and share, feedback, album, AppSetActivity. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    /** A fresh install: the app's database handle outlives a test, so the saved gesture goes. */
    @Before
    public void noGesture() {
        // A throwaway instance exists only to run the other class's before-test cleanup.
        new LoginJobsTest().noGesture();
    }

    private static Driver me() throws Exception {
        // Every test that uses this starts logged in on MainActivity with the Me tab selected.
        Driver d = StartChainTest.login("zhangsan", "123456");
        d.click("我的");
        return d;
    }

    private static Map<String, String> lastFeedback() {
        List<Map<String, String>> all = PortalServer.get().feedback();
        // Returns null when the stub has stored no feedback; otherwise the newest entry, which is
        // last in the list.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void meTabShowsLoginCodeRoleAndOpensEachSetting() throws Exception {
        Driver d = me();
        assertEquals("zhangsan", text(d, "tv_me_workNumber"));
        assertEquals("市场部-客户经理", text(d, "tv_role"));
        assertEquals("张三", text(d, "user_name"));
        // Pairs each settings row label with the activity it must open.
        Object[][] rows = {{"常用功能定制", OrderActivity.class}, {"手势密码", UserAuthenticationActivity.class},
            {"密码修改", ModifyPasswordActivity.class}, {"软件更新", UpdateVersionActivity.class},
            {"自启动应用设置", LaunchSettingActivity.class}, {"升级日志", UpdateLogActivity.class}};
        for (Object[] row : rows) {
            d.click((String) row[0]);
            // The label is the failure message, so a failing row names itself.
            assertEquals((String) row[0], row[1], d.current().getClass());
            // Going back must return to MainActivity each time, or the next row's label would not
            // be on screen.
            d.back();
            assertTrue(d.current() instanceof MainActivity);
        }
        // Exit asks first; cancelling keeps the session.
        d.click("me_btn_exit");
        assertTrue(d.screen(), d.screen().contains("您确定要退出?"));
        // Cancelling keeps the session and stays on MainActivity.
        d.dialogButton(android.content.DialogInterface.BUTTON_NEGATIVE);
        assertTrue(d.current() instanceof MainActivity);
    }

    @Test
    public void personalInfoShowsTheLoggedInUser() throws Exception {
        Driver d = me();
        d.click("iv_personal_info");
        assertEquals("zhangsan", text(d, "tv_personalInfo_account"));
        assertEquals("张三", text(d, "tv_personalInfo_name"));
        assertEquals("男", text(d, "tv_personalInfo_sex"));
        assertEquals("乌鲁木齐", text(d, "tv_personalInfo_region"));
        assertEquals("13800000001", text(d, "tv_personalInfo_tel"));
        assertEquals("zhangsan@portal.example", text(d, "tv_personalInfo_mail"));
        d.click("tv_personalInfo_role");
        // The role row opens a dialog that shows the role text.
        assertTrue(d.screen(), d.screen().contains("[dialog]") && d.screen().contains("市场部-客户经理"));
    }

    @Test
    public void qrCodeShowsAndShareSendsTheDownloadLink() throws Exception {
        Driver d = me();
        d.click("我的二维码");
        // A non-null drawable shows that the QR image was set.
        assertNotNull(((ImageView) d.find("ewm_image")).getDrawable());
        d.click("title_bar_menu_share");
        // Sharing goes through a chooser whose EXTRA_INTENT is the plain-text send intent.
        assertEquals(Intent.ACTION_CHOOSER, d.outside.getAction());
        Intent send = d.outside.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("软件下载地址:http://portal-download.example/app"));
    }

    @Test
    public void feedbackWithCategoryVoiceAndImageIsStored() throws Exception {
        Driver d = me();
        // The photo is taken before the album opens, so it is listed under its folder.
        d.photo();
        d.click("问题反馈");
        d.click("ll_feed");
        d.click("功能异常");
        assertEquals("功能异常", text(d, "type_text_btn"));
        // The recogniser is fed text with a space; the field receives it without the space.
        VoiceRecognizer.feed("登录 很慢");
        d.click("yuyin_btn");
        d.click("complete");
        assertEquals("登录很慢", text(d, "feed_back_edit_value"));
        // Picks the photo from its folder and uploads it before the feedback is sent.
        d.click("image_btn_xuanz");
        d.click("iv_published");
        d.click("Camera");
        d.click("IMG_1.png");
        d.click("btn_upload");
        assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
        d.click("fend_back_btn");
        assertEquals("反馈提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(d.current() instanceof MainActivity);
        Map<String, String> stored = lastFeedback();
        // The category chosen on screen is stored on the server as the type value BUG.
        assertEquals("BUG", stored.get("ret_type"));
        assertEquals("登录很慢", stored.get("ret_desc"));
        assertEquals("zhangsan", stored.get("login_code"));
        assertFalse(stored.get("file_id").isEmpty());
        // A successful submit leaves Constants.imageID empty, so the next feedback does not carry
        // this image.
        assertEquals("", Constants.imageID);
    }

    @Test
    public void albumListsOneEntryPerFolderAndTheGridItsPictures() throws Exception {
        Driver d = me();
        // Two photos in the same folder make one album entry with a count of 2.
        d.photo();
        d.photo();
        d.click("问题反馈");
        d.click("image_btn_xuanz");
        // Upload stays disabled until a picture has been chosen.
        assertFalse(d.find("btn_upload").isEnabled());
        d.click("iv_published");
        String albums = d.screen();
        assertTrue(albums, albums.contains("\"Camera\"") && albums.contains("\"2\""));
        d.click("Camera");
        String grid = d.screen();
        assertTrue(grid, grid.contains("\"IMG_1.png\"") && grid.contains("\"IMG_2.png\""));
        // The album screen, closed for the grid, is let go.
        assertNull(MainPicActivity.mainPicActivity);
        d.click("IMG_2.png");
        assertTrue(d.current() instanceof PublishedActivity);
        assertTrue(d.find("btn_upload").isEnabled());
    }

    @Test
    public void appSetBackgroundAndClientUpdateScreens() throws Exception {
        // No login here: the stub is started directly for the client-update screen.
        PortalServer.start();
        Driver d = new Driver();
        d.start(AppSetActivity.class, new Intent().putExtra("openType", "setbg"));
        assertEquals("选择背景", text(d, "title_bar_name"));
        assertTrue(d.screen(), d.screen().contains("主题1") && d.screen().contains("主题5"));
        d.back();
        d.start(AppSetActivity.class, new Intent().putExtra("openType", "updateClient"));
        assertEquals("客户端更新", text(d, "title_bar_name"));
        // The server has this version: it is shown, and no update is offered.
        assertEquals(Constants.PORTAL_OBJECT_VERSION, text(d, "version"));
        assertFalse(Constants.PORTAL_OBJECT_VERSION.isEmpty());
        assertEquals(null, d.find("clicent_update_button"));
    }

    @Test
    public void feedbackRulesCategoryTextVoiceErrorAndExpiredSession() throws Exception {
        Driver d = me();
        d.click("问题反馈");
        // Stored feedback is counted first, so each refused attempt can be shown to add nothing.
        int before = PortalServer.get().feedback().size();
        d.type("feed_back_edit_value", "有问题");
        d.click("fend_back_btn");
        // With text but no category, the category is what gets reported.
        assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());
        d.click("ll_feed");
        d.click("意见建议");
        // With a category but empty text, the app refuses the feedback before sending it.
        d.type("feed_back_edit_value", "");
        d.click("fend_back_btn");
        assertEquals("请填写您的反馈信息", ShadowToast.getTextOfLatestToast());
        // Spaces pass the app's check, are sent trimmed, and the server refuses them.
        d.type("feed_back_edit_value", "   ");
        d.click("fend_back_btn");
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, PortalServer.get().feedback().size());
        // Nothing heard: the recogniser's error shows and the typed text stays; heard text is appended.
        d.type("feed_back_edit_value", "首页");
        // Nothing was fed to the recogniser, so it reports its error and the typed text stays as
        // it was.
        d.click("yuyin_btn");
        d.click("complete");
        assertEquals("没有获取到录音,可能音量过低或者录音设备故障等缘故", ShadowToast.getTextOfLatestToast());
        assertEquals("首页", text(d, "feed_back_edit_value"));
        // Heard text is appended to what was typed, not put in its place.
        VoiceRecognizer.feed("打不开");
        d.click("yuyin_btn");
        d.click("complete");
        assertEquals("首页打不开", text(d, "feed_back_edit_value"));
        assertTrue(d.current() instanceof AppFeedbackActivity);
        // An expired session sends the user to the login screen.
        PortalServer.get().expireTickets("zhangsan");
        d.click("fend_back_btn");
        assertTrue(d.current() instanceof LoginActivity);
        assertEquals(before, PortalServer.get().feedback().size());
    }

    @Test
    public void tokenSessionCannotOpenGestureOrPasswordSettings() throws Exception {
        Driver d = me();
        // The flag is set after login to act as a ticket session. With no after-test cleanup in
        // this class, the finally block must reset it.
        TrayApplication.START_FROM_Token = true;
        try {
            for (String row : new String[] {"手势密码", "密码修改"}) {
                d.click(row);
                assertEquals("您不能使用该功能!", ShadowToast.getTextOfLatestToast());
                assertTrue(d.current() instanceof MainActivity);
            }
        } finally {
            TrayApplication.START_FROM_Token = false;
        }
    }
}
