/*
 * Drives the older main activity, started after login by an explicit Intent, through the AutoStart
 * flow that checks for a client update and installs preset apps, then through its app grid and its
 * back-twice logout. newProcess runs before and after each test to empty adverts, saved logins and
 * AMS maps, forget killed processes and point AutoStart's static context at the application. exits
 * turns the app's System.exit into an exception, so a test can observe it without ending the test
 * JVM. Changes to the server's version, client and down settings are undone in finally blocks.
 */
package com.evdetra.project;

import static com.evdetra.project.AppCentreJobsTest.stat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.activity.AutoStart;
import com.evdetra.project.activity.GuideActivity;
import com.evdetra.project.activity.WebViewApp;
import com.evdetra.project.adapter.MainAdapter;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.AppInfoVO;
import com.evdetra.project.engine.model.PasswordVO;
import com.zenronix.core.FinalDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import console.Driver;
import stubserver.PortalServer;

/** The legacy main screen (com.evdetra.project.MainActivity), opened by an explicit Intent after
 *  login: the AutoStart flow, the app grid, logout. */
@RunWith(RobolectricTestRunner.class)
public class LegacyMainJobsTest {

    /** A new install and process: the database handle and statics outlive a test. */
    @Before
    @After
    public void newProcess() {
        // Reuses the framework test's cleanup to drop adverts, which the guide screen would
        // otherwise show.
        new FrameworkRulesTest().noAdverts();
        FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
        for (PasswordVO vo : db.findAll(PasswordVO.class)) {
            db.delete(vo);
        }
        AMS.installedAppMap.clear();
        AMS.getInstance().removeAllPutUpdateAppMap();
        // Records of killed processes would otherwise make wasKilled true from an earlier test.
        ShadowProcess.clearKilledProcesses();
        // AutoStart keeps a static context; setting it to this test's application replaces one
        // left by an earlier test.
        ReflectionHelpers.setStaticField(AutoStart.class, "mContext", RuntimeEnvironment.getApplication());
    }

    private static Driver legacyMain() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        // The bare name resolves to the MainActivity of this package, not the one under the
        // activity package.
        d.start(MainActivity.class, new Intent());
        return d;
    }

    /** Runs the step; the app's System.exit ends the step, as it would end the process. */
    private static boolean exits(Runnable step) {
        // The previous manager is put back in finally, so later code exits as before.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission lets the rest of the step run under this manager.
            @Override
            public void checkPermission(java.security.Permission p) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            step.run();
            return false;
        } catch (RuntimeException e) {
            // The exception may arrive wrapped, so the cause chain is searched for the exit
            // marker; any other failure is rethrown.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof SecurityException && String.valueOf(t.getMessage()).startsWith("exit")) {
                    return true;
                }
            }
            throw e;
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void presetAppInstalledAndAdvertShownByGuideAtNextStart() throws Exception {
        Driver d = legacyMain();
        // No client update needed: the hidden preset app is fetched and installed (the server got the
        // install report), and stays off the grid.
        assertTrue(AMS.getInstance().isInstall("app_hidden"));
        assertTrue(stat("app_hidden", "10D"));
        String screen = d.screen();
        assertTrue(screen, screen.contains("我的应用") && !screen.contains("后台服务") && !screen.contains("更新提示"));
        GuideActivity guide = d.start(GuideActivity.class, new Intent());
        // Pixel (1, 1) must carry the stub advert's colour, so the guide shows the stored advert
        // image.
        ImageView ad = (ImageView) guide.findViewById(com.chinatelecom.xinjiang.portal.R.id.guide_img);
        assertEquals(Color.parseColor("#8B2E5A"), ((BitmapDrawable) ad.getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void gridOpensAndUninstallsAnApp() throws Exception {
        // Marking app_oa preset makes the flow install it, so the grid offers it without a
        // download.
        PortalServer.start().setApp("app_oa", "preset", "true");
        Driver d = legacyMain();
        d.click("移动办公");
        assertTrue(d.current() instanceof WebViewApp);
        d.back();
        d.longClick("移动办公");
        d.click("移动办公");
        assertTrue(d.screen(), d.screen().contains("确认删除应用'移动办公'？"));
        d.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(d.screen(), d.screen().contains("移动办公"));
        assertFalse(AMS.getInstance().isInstall("app_oa"));
        // The server has received an uninstall report with status 10U.
        assertTrue(stat("app_oa", "10U"));
    }

    @Test
    public void gridPagesEndWithTheAddCellAndBadgesFollowTheirApp() {
        Context c = RuntimeEnvironment.getApplication();
        List<AppInfoVO> apps = new ArrayList<>();
        // Eight apps at four per page form two full pages.
        for (int i = 0; i < 8; i++) {
            apps.add(HomeRulesTest.app("a" + i));
        }
        // Only a0 carries an update flag and status 10I, to exercise the badge.
        apps.get(0).setIsUpdate(true);
        apps.get(0).setApp_status("10I");
        FrameLayout parent = new FrameLayout(c);
        // Two full pages of four: the second one's last cell is the add cell.
        TextView name = (TextView) new MainAdapter(c, apps, 1, "", 4f).getView(3, null, parent).findViewById(R.id.app_name);
        assertEquals("", name.getText().toString());
        // A cell reused for an app without an update drops the update badge.
        MainAdapter first = new MainAdapter(c, apps, 0, "", 4f);
        View cell = first.getView(0, null, parent);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.update_app_img).getVisibility());
        // Reusing a0's cell for a1 must hide the badge with GONE.
        assertEquals(View.GONE, first.getView(1, cell, parent).findViewById(R.id.update_app_img).getVisibility());
    }

    @Test
    public void gridUpdatesAnApp() throws Exception {
        PortalServer server = PortalServer.start();
        server.setApp("app_oa", "preset", "true");
        Driver d = legacyMain();
        // The next start of the app: version 1.0.2 is out; the preset query fails, so the flow
        // leaves the grid's update mark in place.
        server.setApp("app_oa", "version", "1.0.2");
        server.down.add("PORTAL_APP_PRE_QRY");
        try {
            // Clearing the update map and AutoStart.isCalled lets the next start rerun the flow as
            // a new start of the app would.
            AMS.getInstance().removeAllPutUpdateAppMap();
            AutoStart.isCalled = false;
            d.start(MainActivity.class, new Intent());
            assertTrue(d.screen(), d.screen().contains("update_app_img"));
            d.click("移动办公");
            assertTrue(d.screen(), d.screen().contains("确认更新'移动办公'?"));
            d.dialogButton(DialogInterface.BUTTON_POSITIVE);
            // The update is reported to the server with status 10M.
            assertTrue(stat("app_oa", "10M"));
            assertFalse(d.screen(), d.screen().contains("update_app_img"));
        } finally {
            server.setApp("app_oa", "version", "1.0.1");
            server.down.remove("PORTAL_APP_PRE_QRY");
        }
    }

    @Test
    public void backTwiceLogsOut() throws Exception {
        Driver d = legacyMain();
        // One ACTION_DOWN event dispatched twice stands for two back presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        d.current().dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The second press within two seconds: the server ends the session, the app goes home and exits.
        assertTrue(exits(() -> {
            d.current().dispatchKeyEvent(back);
            d.settle();
        }));
        // Before exiting, the app starts the home screen through an intent with the HOME category.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(String.valueOf(home), home != null && home.hasCategory(Intent.CATEGORY_HOME));
    }

    /** The client update check that opens the flow (no update needed: the test above). */
    @Test
    public void clientUpdateDeclinedOptionalGoesOnForcedEndsTheApp() throws Exception {
        PortalServer server = PortalServer.start();
        Driver d = StartChainTest.login("zhangsan", "123456");
        // Raised from its default 1.0.0, the server's portal version calls for a client update;
        // with force update 10A the prompt is optional.
        server.setClient("portal_version", "1.0.1");
        try {
            d.start(MainActivity.class, new Intent());
            assertTrue(d.screen(), d.screen().contains("确认更新承包助手?") && !d.screen().contains("无法使用"));
            // The preset apps wait for the answer to the prompt.
            assertFalse(AMS.getInstance().isInstall("app_hidden"));
            d.dialogButton(DialogInterface.BUTTON_NEGATIVE);
            assertTrue(AMS.getInstance().isInstall("app_hidden"));
            // Declining an optional update keeps the process alive.
            assertFalse(ShadowProcess.wasKilled(Process.myPid()));

            // 10B makes the update forced, and the prompt then warns that the app cannot be used
            // without it.
            server.setClient("portal_force_update", "10B");
            AutoStart.isCalled = false;
            d.start(MainActivity.class, new Intent());
            assertTrue(d.screen(), d.screen().contains("如果不更新将无法使用！"));
            // Declining a forced update exits and kills the process.
            assertTrue(exits(() -> d.dialogButton(DialogInterface.BUTTON_NEGATIVE)));
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            server.setClient("portal_version", "1.0.0");
            server.setClient("portal_force_update", "10A");
        }
    }

    /** The client update check fails (its service is down): the flow goes on with the preset apps. */
    @Test
    public void failedClientUpdateCheckGoesOn() throws Exception {
        PortalServer server = PortalServer.start();
        Driver d = StartChainTest.login("zhangsan", "123456");
        // With the client update service failing, the flow must still reach the preset install.
        server.down.add("PORTAL_0004");
        try {
            d.start(MainActivity.class, new Intent());
            // Settles up to ten times, stopping once the hidden preset app is installed.
            for (int i = 0; i < 10 && !AMS.getInstance().isInstall("app_hidden"); i++) {
                d.settle();
            }
            assertTrue(AMS.getInstance().isInstall("app_hidden"));
        } finally {
            server.down.remove("PORTAL_0004");
        }
    }
}
