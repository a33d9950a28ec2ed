package com.evdetra.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TabHost;

import com.evdetra.project.activity.GuideActivity;
import com.evdetra.project.activity.LoginActivity;
import com.evdetra.project.activity.MainActivity;
import com.evdetra.project.engine.model.Advertisement;
import com.zenronix.core.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import console.Driver;
import stubserver.PortalServer;

/** The start: guide, the two login steps, the gesture set-up, and the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    /** A fresh install: the database handle and the statics outlive a test. */
    @Before
    public void freshInstall() {
        new HomeJobsTest().freshInstall();
    }

    /** Logs in as a new user would, up to the main screen. */
    public static Driver login(String user, String password) throws Exception {
        // Started first, so that the login, SMS and gesture requests are answered.
        PortalServer.start();
        Driver d = new Driver();
        d.start(GuideActivity.class, new Intent());
        d.click("iv_start_tray");
        loginForm(d, user, password);
        return d;
    }

    /** The login screen's two steps and a new gesture pattern, up to the main screen. */
    static void loginForm(Driver d, String user, String password) {
        d.type("et_user_job_num", user);
        d.type("et_user_password", password);
        d.click("tv_get_valid_code");
        // The SMS code is read from the server for this user. It exists only after
        // tv_get_valid_code asks for it.
        d.type("et_user_valid_code", PortalServer.get().smsCodeFor(user));
        d.click("btn_submit");
        // The same pattern is drawn twice, first to set it and then to confirm it.
        d.draw("14789");
        d.draw("14789");
        d.click("gesture_pwd_btn");
    }

    @Test
    public void guideLoginSmsGestureMain() throws Exception {
        Driver d = login("zhangsan", "123456");
        assertTrue(d.current() instanceof MainActivity);
        String home = d.screen();
        // The home grid holds the first role's apps, without the hidden one.
        assertTrue(home, home.contains("移动办公") && home.contains("外勤") && !home.contains("后台服务"));
        // The notice ticker turns, so either of the server's notices may be showing.
        assertTrue(home, home.contains("系统将于周日凌晨维护") || home.contains("请及时更新应用"));
        d.click("工具箱");
        assertTrue(d.screen(), d.screen().contains("办公"));
        d.click("我的");
        assertTrue(d.screen(), d.screen().contains("zhangsan"));
        d.click("首页");
        d.click("title_bar_menu_btn");
        DrawerLayout drawer = (DrawerLayout) d.find("drawer_layout");
        assertTrue(drawer.isDrawerVisible(Gravity.START));
    }

    /** The back key: from 工具箱 to 首页; on 首页 a first press only shows the tip, a second closes
     *  the app. */
    @Test
    public void backGoesHomeThenTwoPressesCloseTheApp() throws Exception {
        Driver d = login("zhangsan", "123456");
        d.click("工具箱");
        d.back();
        // Tab 0 is 首页.
        assertEquals(0, d.find(TabHost.class).getCurrentTab());
        d.back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(d.current() instanceof MainActivity);
        d.back();
        // No current activity means the app has closed.
        assertNull(d.current());
    }

    /** The guide left with the back key while an advert shows: nothing opens when its time is up. */
    @Test
    public void guideLeftWhileItsAdvertShowsOpensNothing() throws Exception {
        Advertisement ad = new Advertisement();
        ad.setId("a1");
        ad.setAdTime("5");
        ad.setDisplayOrderId("1");
        FinalDb.create(RuntimeEnvironment.getApplication()).save(ad);
        try {
            Driver d = new Driver();
            d.start(GuideActivity.class, new Intent());
            assertTrue(d.current() instanceof GuideActivity);
            d.back();
            // Waits 5.5 s, longer than the advert's time of "5", so its timer has run out.
            Thread.sleep(5500);
            d.settle();
            assertNull(d.current());
        } finally {
            // Removes the saved advert even if an assertion failed, so the guide in later tests
            // shows none.
            new FrameworkRulesTest().noAdverts();
        }
    }

    @Test
    public void wrongPasswordAndEmptyFieldShowTheCodesMessages() throws Exception {
        PortalServer.start();
        Driver d = new Driver();
        d.start(LoginActivity.class, new Intent());
        d.click("tv_get_valid_code");
        // The empty 工号 is refused before any request is sent.
        assertEquals("工号不能为空!", ShadowToast.getTextOfLatestToast());
        d.type("et_user_job_num", "zhangsan");
        d.type("et_user_password", "wrong");
        d.click("tv_get_valid_code");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(d.current() instanceof LoginActivity);
    }
}
