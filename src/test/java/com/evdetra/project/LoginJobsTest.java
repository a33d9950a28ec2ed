/*
 * Drives the app's session screens under Robolectric through a Driver that clicks, types and draws
 * patterns by view id or label, while a local PortalServer stub answers the app's HTTP calls and
 * hands out the SMS codes it sent. Most tests begin with StartChainTest.login, which leaves a
 * logged-in MainActivity; the others start an activity directly. State outlives a test in the app
 * database, in ClientDataCache and in static fields on TrayApplication, so noGesture runs before
 * each test and noSession after it. Tests that change a server password put it back in a finally
 * block with setPassword, because other tests log in with the old one.
 */
package com.evdetra.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.evdetra.project.activity.AppGestureActivity;
import com.evdetra.project.activity.AppSetActivity;
import com.evdetra.project.activity.FindPwdActivity;
import com.evdetra.project.activity.GuideActivity;
import com.evdetra.project.activity.LoginActivity;
import com.evdetra.project.activity.MainActivity;
import com.evdetra.project.activity.ModifyPasswordActivity;
import com.evdetra.project.activity.UpatePassEntranceActivity;
import com.evdetra.project.activity.UserAuthenticationActivity;
import com.evdetra.project.engine.model.PasswordVO;
import com.zenronix.core.FinalDb;
import com.zenronix.core.cache.ClientDataCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import console.Driver;
import stubserver.PortalServer;

/** Session jobs: gesture lock and its set-up, password reset and change, AT01, logout, ticket login. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /** A fresh install: the app's database handle outlives a test, so the saved gesture goes. */
    @Before
    public void noGesture() {
        // Rows are deleted one at a time as findAll returns them, so no saved gesture carries over
        // into the next test.
        FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
        for (PasswordVO vo : db.findAll(PasswordVO.class)) {
            db.delete(vo);
        }
    }

    @After
    public void noSession() {
        // Clearing the static token and the ticket-start flag keeps a ticket session from one test
        // from switching off the lock and the password screens in the next.
        noGesture();
        TrayApplication.token = null;
        TrayApplication.START_FROM_Token = false;
    }

    @Test
    public void lockOnReturnUnlocksWithThePattern() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        MainActivity main = (MainActivity) d.current();
        // Leaving through home and coming back puts the gesture lock over the session, showing the
        // login code that was used to log in.
        d.home();
        assertTrue(d.current() instanceof AppGestureActivity);
        assertEquals("zhangsan", text(d, "user_login_code"));
        // A correct pattern closes the lock. The equality check shows that the same MainActivity
        // instance is back on top, not a new one.
        d.draw("14789");
        assertEquals(main, d.current());
    }

    @Test
    public void gestureRules() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        // Changing the gesture asks for the login password first.
        d.click("我的");
        d.click("手势密码");
        // A wrong login password is tried first, so the failure toast is checked before the
        // verification succeeds.
        d.type("user_login_password", "654321");
        d.click("验证");
        assertEquals("验证失败，用户名密码错误！", ShadowToast.getTextOfLatestToast());
        d.type("user_login_password", "123456");
        d.click("验证");
        // Two different drawings are not taken; nothing drawn, nothing to save.
        d.draw("14789");
        d.draw("1236");
        assertEquals("两次绘制不一致,请重新绘制", text(d, "set_pwd_msg"));
        d.click("gesture_pwd_btn");
        assertEquals("请设置您的手势密码!", ShadowToast.getTextOfLatestToast());
        // Leaving the set-up without saving keeps the gesture saved at login for the lock checks
        // below.
        d.click("tv_left");
        // On the lock: too short, wrong, and at the fifth wrong one back to login with the code kept.
        d.home();
        // Two points is under the four-point minimum and does not count as a try: the next wrong
        // drawing still reports four tries left.
        d.draw("12");
        assertEquals("至少连接4个点,请重新绘制", ShadowToast.getTextOfLatestToast());
        d.draw("1478");
        assertEquals("手势密码错误,还可以再输入4次", ShadowToast.getTextOfLatestToast());
        // One wrong drawing above and four here make five in all, which expires the gesture and
        // returns to login with the code kept and the password cleared.
        for (int i = 0; i < 4; i++) {
            d.draw("1478");
        }
        assertEquals("手势密码已失效,请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(d.current() instanceof LoginActivity);
        assertEquals("zhangsan", text(d, "et_user_job_num"));
        assertEquals("", text(d, "et_user_password"));
    }

    @Test
    public void lockWaysBackToLogin() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        d.home();
        // Forgetting the gesture drops it, so this login cannot be unlocked with a pattern again.
        d.click("忘记手势密码");
        assertTrue(d.current() instanceof LoginActivity);
        assertEquals("zhangsan", text(d, "et_user_job_num"));
        // The gesture is gone: the next login sets a new one.
        d.type("et_user_password", "123456");
        smsStep(d, "zhangsan");
        // With no gesture saved, finishing the login leads to the set-up screen instead of
        // MainActivity.
        assertTrue(d.current() instanceof AppSetActivity);
        // The same pattern drawn twice and then confirmed becomes the new gesture, so the lock
        // appears on the next home.
        d.draw("2589");
        d.draw("2589");
        d.click("gesture_pwd_btn");
        d.home();
        // This way back to login does not keep the login code, unlike the forgotten-gesture path
        // above.
        d.click("其他账号登录");
        assertTrue(d.current() instanceof LoginActivity);
        assertEquals("", text(d, "et_user_job_num"));
    }

    @Test
    public void gestureChangeBehindTheLoginPassword() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        // The password entrance is started directly; its button leads to the password check before
        // the gesture can be changed.
        d.start(UpatePassEntranceActivity.class, new Intent());
        d.click("修改密码");
        assertTrue(d.current() instanceof UserAuthenticationActivity);
        assertEquals("zhangsan", text(d, "user_login_code"));
        d.type("user_login_password", "123456");
        d.click("验证");
        assertEquals("修改手势密码", text(d, "title_bar_name"));
        d.draw("2589");
        d.draw("2589");
        d.click("gesture_pwd_btn");
        assertEquals("手势修改成功,请您牢记！", ShadowToast.getTextOfLatestToast());
        // After the change, the old pattern leaves the app on the lock and only the new one opens
        // MainActivity.
        d.draw("14789");
        assertTrue(d.current() instanceof AppGestureActivity);
        d.draw("2589");
        assertTrue(d.current() instanceof MainActivity);
    }

    /** The set-up's confirm button with no drawing cached, then with user info lacking its
     *  number: asked to draw, and the saved gesture stays. */
    @Test
    public void gestureSetUpKeepsTheSavedOneUntilTheNewIsComplete() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        // The extras select the password mode of the set-up screen for adding a gesture.
        d.start(AppSetActivity.class, new Intent().putExtra("openType", "password").putExtra("password_type", "add_p"));
        // Clearing the cached drawing makes the confirm button see no gesture to save.
        ClientDataCache.addBusinessData("gesturePwd", null);
        d.click("gesture_pwd_btn");
        assertEquals("请设置您的手势密码!", ShadowToast.getTextOfLatestToast());
        ((JSONObject) ClientDataCache.getBusinessData("UserInfo")).remove("acc_nbr");
        d.draw("2589");
        d.draw("2589");
        d.click("gesture_pwd_btn");
        assertEquals(1, FinalDb.create(RuntimeEnvironment.getApplication()).findAll(PasswordVO.class).size());
    }

    @Test
    public void forgotPasswordBySms() throws Exception {
        // The stub must be running before the login screen calls it; its handle is kept to read
        // the SMS code.
        PortalServer server = PortalServer.start();
        Driver d = new Driver();
        d.start(LoginActivity.class, new Intent());
        try {
            d.click("忘记密码");
            assertTrue(d.current() instanceof FindPwdActivity);
            d.type("et_user_job_num", "lisi");
            d.click("获取验证码");
            // The code is read from the stub as it was sent for this account.
            d.type("et_user_valid_code", server.smsCodeFor("lisi"));
            d.type("et_new_password", "abc12345");
            d.type("et_renew_password", "abc12345");
            d.click("btn_submit");
            assertEquals("密码重置成功,请登录!", ShadowToast.getTextOfLatestToast());
            assertTrue(d.current() instanceof LoginActivity);
            // Logging in with the new password gets as far as the SMS step, shown by the sent-code
            // toast.
            d.type("et_user_job_num", "lisi");
            d.type("et_user_password", "abc12345");
            d.click("tv_get_valid_code");
            assertEquals("短信验证码已发送", ShadowToast.getTextOfLatestToast());
        } finally {
            // Runs even when an assertion fails, so the password the other tests use comes back.
            setPassword(server, "lisi", "654321");
        }
    }

    @Test
    public void resetPasswordRules() throws Exception {
        PortalServer server = PortalServer.start();
        Driver d = new Driver();
        d.start(LoginActivity.class, new Intent());
        d.click("忘记密码");
        d.type("et_user_job_num", "lisi");
        d.click("获取验证码");
        String code = server.smsCodeFor("lisi");
        // Picks a code that surely differs from the one sent: the string 000000, unless that was
        // sent, in which case 111111.
        d.type("et_user_valid_code", code.equals("000000") ? "111111" : "000000");
        d.type("et_new_password", "abcdefgh");
        d.type("et_renew_password", "abcdefgh");
        d.click("btn_submit");
        // Submissions are checked in order: first the password format (letters and digits, length
        // from 8 to under 20), then the match, then the code. Each step fixes only the one problem
        // it reports.
        assertEquals("密码必须包含数字和字母,长度必须大于等于8,小于20", ShadowToast.getTextOfLatestToast());
        d.type("et_new_password", "abc12345");
        d.click("btn_submit");
        assertEquals("两次密码输入不一致!", ShadowToast.getTextOfLatestToast());
        d.type("et_renew_password", "abc12345");
        d.click("btn_submit");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(d.current() instanceof FindPwdActivity);
        // The old password still logs in with AT00, as it does after a successful change, so
        // nothing changed on the server.
        assertEquals("AT00", login("lisi", "654321").getString("code"));
    }

    @Test
    public void changePasswordFromTheMeTab() throws Exception {
        Driver d = StartChainTest.login("lisi", "654321");
        try {
            d.click("我的");
            d.click("密码修改");
            assertTrue(d.current() instanceof ModifyPasswordActivity);
            d.type("et_old_password", "654321");
            d.type("et_new_password", "abc12345");
            d.type("et_renew_password", "abc12345");
            d.click("btn_submit");
            assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
            // A successful change ends the session and goes back to LoginActivity.
            assertTrue(d.current() instanceof LoginActivity);
            assertEquals("AT00", login("lisi", "abc12345").getString("code"));
        } finally {
            // PortalServer.get returns the stub that the login above started.
            setPassword(PortalServer.get(), "lisi", "654321");
        }
    }

    @Test
    public void changePasswordRules() throws Exception {
        Driver d = StartChainTest.login("lisi", "654321");
        // The settings screen's button opens the same form.
        d.click("我的");
        d.click("手势密码");
        d.type("user_login_password", "654321");
        d.click("验证");
        d.click("modify_password_btn");
        assertTrue(d.current() instanceof ModifyPasswordActivity);
        d.type("et_old_password", "111111");
        d.type("et_new_password", "abc12345");
        // The new passwords differ, which is reported before the old password is ever checked.
        d.type("et_renew_password", "abc12346");
        d.click("btn_submit");
        assertEquals("两次密码输入不一致!", ShadowToast.getTextOfLatestToast());
        d.type("et_renew_password", "abc12345");
        d.click("btn_submit");
        // Only with matching new passwords does the wrong old password get reported, and the form
        // stays open.
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(d.current() instanceof ModifyPasswordActivity);
        assertEquals("AT00", login("lisi", "654321").getString("code"));
    }

    @Test
    public void expiredSessionGoesBackToTheLockWithTheMessage() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        // Expiring the account's tickets on the stub makes the next authenticated call fail.
        PortalServer.get().expireTickets("zhangsan");
        d.click("我的");
        d.click("密码修改");
        d.type("et_old_password", "123456");
        d.type("et_new_password", "abc12345");
        d.type("et_renew_password", "abc12345");
        d.click("btn_submit");
        // A failed call goes back to the lock with the expiry message in a dialog, which must be
        // confirmed before drawing.
        assertTrue(d.current() instanceof AppGestureActivity);
        assertTrue(d.screen(), d.screen().contains("登录已失效，请重新登录"));
        d.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The pattern alone does not open the session again: login, with code and password filled.
        d.draw("14789");
        assertTrue(d.current() instanceof LoginActivity);
        assertEquals("123456", text(d, "et_user_password"));
        smsStep(d, "zhangsan");
        assertTrue(d.current() instanceof MainActivity);
    }

    @Test
    public void logoutFromTheMeTab() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        // The ticket is read before logout, so the server can be asked about it afterwards.
        Object ticket = com.zenronix.core.cache.ClientDataCache.getBusinessData("ticket");
        d.click("我的");
        d.click("退出登录");
        d.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(d.current() instanceof LoginActivity);
        // Checking the old ticket directly with the server answers AT01, so the logout reached the
        // server and not only the app.
        assertEquals("AT01", post(Constants.TICKETVALID, "service_code=AUTHOR_0003&ticket=" + ticket).getString("code"));
        // The gesture went with the session: the next start asks for login, not for the pattern.
        d.start(GuideActivity.class, new Intent());
        // A fresh start through the guide skips the lock, because logout removed the gesture.
        d.click("iv_start_tray");
        assertTrue(d.current() instanceof LoginActivity);
    }

    @Test
    public void ticketLoginFromAnotherApp() throws Exception {
        PortalServer.start();
        Driver d = new Driver();
        // Gets a ticket through a direct server login and starts the guide with it the way another
        // app would.
        d.start(GuideActivity.class, launchWith(login("zhangsan", "123456").getJSONObject("data").getString("ticket")));
        d.click("iv_start_tray");
        assertTrue(d.screen(), d.current() instanceof MainActivity);
        // A ticket session has no gesture lock and no password screens.
        d.home();
        assertTrue(d.current() instanceof MainActivity);
        d.click("我的");
        d.click("手势密码");
        assertEquals("您不能使用该功能!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredTicketFallsBackToManualLogin() throws Exception {
        PortalServer server = PortalServer.start();
        String ticket = login("lisi", "654321").getJSONObject("data").getString("ticket");
        // The ticket is expired before the app sees it, so validating it fails.
        server.expireTickets("lisi");
        Driver d = new Driver();
        d.start(GuideActivity.class, launchWith(ticket));
        d.click("iv_start_tray");
        assertEquals("票据验证失败!", ShadowToast.getTextOfLatestToast());
        assertTrue(d.current() instanceof LoginActivity);
        // The failed ticket clears the ticket-start flag, so the manual login gets the normal lock
        // and password screens.
        assertFalse(TrayApplication.START_FROM_Token);
        // A plain start afterwards does not try the old ticket again.
        d.start(GuideActivity.class, new Intent());
        // The token was cleared too, so a later plain start has no ticket to try.
        assertEquals(null, TrayApplication.token);
    }

    /** The intent another app launches the portal with (as NativeAppManager launches apps). */
    private static Intent launchWith(String ticket) {
        // The extra is a JSON text with the ticket under "token" and a fixed portal_id.
        return new Intent().putExtra("req_params", "{\"token\":\"" + ticket + "\",\"portal_id\":\"other\"}");
    }

    /** Asks for the SMS code on the login screen, types what the server sent, submits. */
    private static void smsStep(Driver d, String user) {
        // Uses the stub that the caller already started; a login password must be typed before
        // this step.
        d.click("tv_get_valid_code");
        d.type("et_user_valid_code", PortalServer.get().smsCodeFor(user));
        d.click("btn_submit");
    }

    static String text(Driver d, String id) {
        // Throws ClassCastException if the view is not a TextView. String.valueOf turns the
        // CharSequence into a String so assertEquals can compare it with literals; MeJobsTest uses
        // this helper too.
        return String.valueOf(((TextView) d.find(id)).getText());
    }

    private static JSONObject login(String user, String password) throws Exception {
        // Logs in against the stub without the app; callers read "code" and "data.ticket" from the
        // parsed reply.
        return post(Constants.CLICENT_LOGIN, "service_code=AUTHOR_0001&login_code=" + user + "&login_password=" + password);
    }

    /** Puts a user's password back through the server's own reset (the server keeps it in memory). */
    private static void setPassword(PortalServer server, String user, String password) throws Exception {
        // The SMS request must come first, so that the stub holds a code for the reset below to
        // quote.
        post(Constants.SMS_SEND, "service_code=PORTAL_SMS_SEND&acc_nbr=" + user);
        post(Constants.PWD_RESET, "service_code=PASSWORD_RESET&acc_nbr=" + user + "&random_code="
                + server.smsCodeFor(user) + "&new_password=" + password);
    }

    /** A form post to the portal, as any other client of it would send. */
    static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Enabling output makes HttpURLConnection send a POST with the form as its body.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws an IOException on an error HTTP status, so such a reply fails the
        // test instead of being parsed.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
