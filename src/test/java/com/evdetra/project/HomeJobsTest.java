/*
 * Drives the home tab end to end through a Driver logged in against a stub portal server: the
 * advert carousel and notice links, the notice timer thread, error views when services are down,
 * the grid's install, open, delete and update flows, download progress, role switching, the
 * favourites drawer and the auto-start choice. freshInstall clears saved logins, installed-app
 * rows and the static app and download maps before each test, since they persist. Tests that alter
 * the shared server restore it in a finally block, so later tests see its defaults.
 */
package com.evdetra.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.FinalDb;
import com.evdetra.project.activity.AppGestureActivity;
import com.evdetra.project.activity.MainActivity;
import com.evdetra.project.activity.WebAppActivity;
import com.evdetra.project.activity.WebViewApp;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.Application;
import com.evdetra.project.engine.model.PasswordVO;
import com.evdetra.project.service.AppDownItem;
import com.evdetra.project.service.DownLoadService;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import console.Driver;
import stubserver.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/** The home tab's jobs: adverts, notices, app grid, role switch, favourites and the auto-start app. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Base of the web pages opened from the home tab; expected URLs are built on it.
     */
    private static final String H5 = Constants.SERVICE_H5_IP;

    /** A fresh install: the database handle and the statics outlive a test. */
    @Before
    public void freshInstall() {
        // Saved logins and installed-app rows are deleted one by one, so each test starts from a
        // first login with nothing installed.
        FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
        for (Object o : db.findAll(PasswordVO.class)) {
            db.delete(o);
        }
        for (Object o : db.findAll(Application.class)) {
            db.delete(o);
        }
        // The static maps of installed apps, pending updates and download states do not reset
        // between tests, so they are cleared too.
        AMS.installedAppMap.clear();
        AMS.getInstance().removeAllPutUpdateAppMap();
        DownLoadService.APP_STATE_MAP.clear();
    }

    /** Taps an app of the grid that is not installed and waits until it is installed. */
    static void install(Driver d, String name, String appId) {
        d.click(name);
        // Installing finishes asynchronously, so it settles up to ten times, stopping as soon as
        // AMS knows the app.
        for (int i = 0; i < 10 && AMS.getInstance().getApp(appId) == null; i++) {
            d.settle();
        }
        assertNotNull(name + " installed", AMS.getInstance().getApp(appId));
    }

    static View badge(Driver d, String name) {
        // The update badge is a sibling of the name label inside the same grid cell.
        return ((View) d.find(name).getParent()).findViewById(R.id.iv_sign);
    }

    static String openedUrl(Driver d) {
        assertTrue(d.screen(), d.current() instanceof WebAppActivity);
        // The web activity gets the page address in its URL extra; going back afterwards returns
        // to the home tab for the next step.
        String url = d.current().getIntent().getStringExtra("URL");
        d.back();
        return url;
    }

    @Test
    public void advertNoticeAndMoreOpenTheirPages() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        // The carousel widget holds its ViewPager as the first child.
        ViewPager pager = (ViewPager) ((ViewGroup) d.find("roll_view_pager")).getChildAt(0);
        int page = pager.getCurrentItem();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages are tagged with their index, so the child tagged with the current item is the
            // advert on screen.
            if (Integer.valueOf(page).equals(pager.getChildAt(i).getTag())) {
                pager.getChildAt(i).performClick();
            }
        }
        d.settle();
        // Advert page p links to message m(p+1): the first page, index 0, opens m1.
        assertEquals(H5 + "/msg/msg/detail?pageNum=1&pageSize=1&loginCode=zhangsan&messageId=m" + (page + 1), openedUrl(d));
        d.click("atv_notice");
        // Either notice may be in the ticker, so the pattern accepts n1 or n2; the dots of the
        // host are escaped for the regex.
        assertTrue(openedUrl(d).matches(H5.replace(".", "\\.") + "/msg/notice/detail\\?pageNum=1&pageSize=1&loginCode=zhangsan&noticeId=n[12]"));
        d.click("更多");
        assertEquals(H5 + "/msg/notice/query?pageNum=1&pageSize=10&loginCode=zhangsan&noticeId=", openedUrl(d));
    }

    @Test
    public void noticeTickerEndsWithTheScreenAndATapWithoutNoticesOpensNothing() throws Exception {
        // Threads alive before login are recorded so that only the timers started by the login are
        // checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Driver d = StartChainTest.login("zhangsan", "123456");
        List<Thread> tickers = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Timer-")) {
                tickers.add(t);
            }
        }
        assertFalse(tickers.isEmpty());
        d.click("我的");
        d.click("me_btn_exit");
        d.dialogButton(DialogInterface.BUTTON_POSITIVE);
        for (Thread t : tickers) {
            // Each new timer gets up to six seconds after logout before it must be dead.
            t.join(6000);
            assertFalse("the notice ticker stops within a tick", t.isAlive());
        }
        JsonArray notices = PortalServer.start().notices();
        // The server's notice list is emptied in place and refilled from this copy in finally, so
        // later tests get the notices back.
        JsonArray published = notices.deepCopy();
        try {
            while (notices.size() > 0) {
                notices.remove(0);
            }
            StartChainTest.loginForm(d, "zhangsan", "123456");
            d.click("atv_notice");
            // With no notices the tap opens nothing and MainActivity stays in front.
            assertTrue(d.screen(), d.current() instanceof MainActivity);
        } finally {
            notices.addAll(published);
        }
    }

    @Test
    public void serverFailuresShowErrorViewsAndAnExpiredSessionLocks() throws Exception {
        PortalServer server = PortalServer.start();
        // Each named service now fails, so the advert error view, the failure toast and empty
        // notice and grid areas follow.
        server.down.add("QUERY_ADV_LIST");
        server.down.add("QUERY_NOTICE_LIST");
        server.down.add("PORTAL_0002");
        try {
            Driver d = StartChainTest.login("zhangsan", "123456");
            String reload = d.current().getString(R.string.click_to_reload);
            assertEquals(reload, ((TextView) d.find("tv_adv_error")).getText().toString());
            assertTrue(ShadowToast.showedToast("应用查询失败"));
            String home = d.screen();
            // Neither a notice text nor a grid app may appear once their queries fail.
            assertFalse(home, home.contains("系统将于周日凌晨维护") || home.contains("移动办公"));
            server.down.clear();
            // With the services back, tapping the reload text retries the advert query.
            d.click(reload);
            assertNull("the carousel replaces the error view", d.find("ll_adv_error"));
            // An expired session met while loading the grid locks the app.
            server.expireTickets("zhangsan");
            d.click("title_bar_menu_share");
            d.click("客服部-营业员");
            assertTrue(d.screen(), d.current() instanceof AppGestureActivity);
        } finally {
            server.down.clear();
        }
    }

    @Test
    public void gridDownloadsOpensAndDeletesAnApp() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        install(d, "移动办公", "app_oa");
        d.click("移动办公");
        assertTrue(d.screen(), d.current() instanceof WebViewApp);
        d.back();
        // A long press puts the grid into delete mode, where a tap asks to delete instead of
        // opening.
        d.longClick("移动办公");
        d.click("移动办公");
        assertTrue(d.screen(), d.screen().contains("确认删除应用'移动办公'？"));
        d.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(AMS.getInstance().getApp("app_oa"));
        // The server still offers it, so it stays in the grid as not installed.
        assertNotNull(d.find("移动办公"));
        boolean told = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Scans every broadcast sent so far for the delete action carrying this app id.
            told |= MainActivity.ACTION_DEL_APP.equals(i.getAction()) && "app_oa".equals(i.getStringExtra("extra_del_app_id"));
        }
        assertTrue(told);
    }

    /** The download service's progress as it reports it: a second app's shows on the grid after a
     *  first app's reached its end. */
    @Test
    public void progressOfASecondDownloadShowsAfterAFirstEnded() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        // The app_oa item has reached its end; the app_web item, at 40 of 100, should show as 40%.
        AppDownItem[] items = {new AppDownItem("app_oa", 100, 100, 1), new AppDownItem("app_web", 100, 40, 1)};
        for (AppDownItem item : items) {
            // Each item goes into the shared state map and out as a status broadcast, with a
            // settle between, so the first has ended before the second arrives.
            DownLoadService.APP_STATE_MAP.put(item.appId, item);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownLoadService.ACTION_APP_STATUS).putExtra("extra", item));
            d.settle();
        }
        // The progress label sits in the same cell as the app_web name.
        assertEquals("40%", ((TextView) ((View) d.find("营销助手").getParent()).findViewById(R.id.tv_progress)).getText().toString());
    }

    @Test
    public void roleSwitchShowsTheRolesAppsAndItsUpdates() throws Exception {
        PortalServer server = PortalServer.start();
        Driver d = StartChainTest.login("zhangsan", "123456");
        install(d, "移动办公", "app_oa");
        // Raising the server's version of the installed app above 1.0.1 makes the next grid load
        // flag an update.
        server.setApp("app_oa", "version", "1.0.2");
        try {
            d.click("title_bar_menu_share");
            d.click("客服部-营业员");
            String home = d.screen();
            // The switched role's grid must lack an app that the first role has.
            assertTrue(home, home.contains("营销助手") && !home.contains("外勤"));
            assertEquals(View.VISIBLE, badge(d, "移动办公").getVisibility());
            d.click("移动办公");
            assertTrue(d.screen(), d.screen().contains("确认更新'移动办公'?"));
            d.dialogButton(DialogInterface.BUTTON_POSITIVE);
            // The update runs asynchronously; it settles up to ten times until the stored version
            // reads 1.0.2.
            for (int i = 0; i < 10 && !"1.0.2".equals(AMS.getInstance().getApp("app_oa").getVersion()); i++) {
                d.settle();
            }
            assertEquals("1.0.2", AMS.getInstance().getApp("app_oa").getVersion());
            // Once updated the badge is hidden with INVISIBLE, so the cell keeps its layout.
            assertEquals(View.INVISIBLE, badge(d, "移动办公").getVisibility());
            d.click("title_bar_menu_share");
            d.click("市场部-客户经理");
            assertNotNull(d.find("外勤"));
        } finally {
            server.setApp("app_oa", "version", "1.0.1");
        }
    }

    @Test
    public void favouritesChosenInTheEditorFillTheDrawer() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        install(d, "移动办公", "app_oa");
        install(d, "营销助手", "app_web");
        d.click("title_bar_menu_btn");
        // With nothing chosen yet the drawer shows its empty label.
        assertNotNull(d.find("暂无数据"));
        d.click("title_bar_menu_btn");
        d.click("我的");
        d.click("常用功能定制");
        d.click("营销助手");
        d.back();
        d.click("首页");
        d.click("title_bar_menu_btn");
        // The drawer lists the chosen app only; a tap opens it.
        ListView list = (ListView) d.find("navigation_drawer").findViewById(R.id.lv);
        // Only app_web was chosen, so the list has one row although two apps are installed.
        assertEquals(1, list.getChildCount());
        assertEquals("营销助手", ((TextView) list.getChildAt(0).findViewById(R.id.tv)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        d.settle();
        // The drawer opens the app through the web activity at the app's H5 path.
        assertTrue(openedUrl(d).endsWith("/portal/h5/app/app_web"));
    }

    @Test
    public void chosenAutoStartAppOpensAfterTheNextLogin() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        install(d, "移动办公", "app_oa");
        d.click("我的");
        d.click("自启动应用设置");
        // With app_oa the only installed app, the radio button found is its row.
        d.click("rb_select");
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        d.back();
        d.click("me_btn_exit");
        d.dialogButton(DialogInterface.BUTTON_POSITIVE);
        StartChainTest.loginForm(d, "zhangsan", "123456");
        // After the fresh login the chosen app opens by itself.
        assertTrue(d.screen(), d.current() instanceof WebViewApp);
        // Choosing it again clears the choice.
        d.back();
        d.click("我的");
        d.click("自启动应用设置");
        assertTrue(((CompoundButton) d.find("rb_select")).isChecked());
        // A tap on the checked button unchecks it, unlike a plain radio button.
        d.click("rb_select");
        assertFalse(((CompoundButton) d.find("rb_select")).isChecked());
    }
}
