/*
 * Drives the portal's app centre end to end under Robolectric against a stub portal server. Each
 * test logs in through StartChainTest.login, moves through screens with Driver by label or view
 * id, and then checks four things: the rendered screen text, files under the app's external
 * storage folder, intents sent outside the app (d.outside), and the operation statistics the stub
 * server has recorded. The reset method runs both before and after every test. It restores the
 * database, the statics and the server's app and client values, so each test may change that
 * shared state freely. The apps, stat, installFromList and offered helpers give the tests common
 * paths, lookups and starting points.
 */
package com.evdetra.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;

import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.activity.AppInfoActivity;
import com.evdetra.project.activity.AppListActivity;
import com.evdetra.project.activity.LoadingWebActivity;
import com.evdetra.project.activity.UpdateLogActivity;
import com.evdetra.project.activity.UpdateVersionActivity;
import com.evdetra.project.activity.WebViewApp;
import com.evdetra.project.adapter.AppCenterAdapter;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.AppInfoVO;
import com.evdetra.project.engine.model.AppUpCheckVO;
import com.evdetra.project.engine.model.Application;
import com.evdetra.project.engine.model.PasswordVO;
import com.evdetra.project.helper.UpdateHelper;
import com.evdetra.project.service.DownLoadService;
import com.zenronix.core.FinalDb;
import com.zenronix.core.cache.ClientDataCache;
import com.zenronix.customview.LoadMoreListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import console.Driver;
import stubserver.PortalServer;

/** The app centre: categories, search, list, detail, download and install, start, offline
 *  uninstall, app update, and the client's own update and update log. */
@RunWith(RobolectricTestRunner.class)
public class AppCentreJobsTest {

    /**
     * Package name used to build storage paths, and the object id under which the client's own
     * update statistic is reported.
     */
    static final String PKG = "com.chinatelecom.xinjiang.portal";

    /** A fresh install: the app's database handle and statics outlive a test, and so does the
     *  server's data. */
    @Before
    @After
    public void reset() throws Exception {
        // Rows are deleted one by one from both tables because the database behind FinalDb.create
        // keeps its data between tests, so an earlier login or install would otherwise still be
        // present.
        FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
        for (PasswordVO vo : db.findAll(PasswordVO.class)) {
            db.delete(vo);
        }
        for (Application a : db.findAll(Application.class)) {
            db.delete(a);
        }
        // These static maps hold installed apps, pending updates and download states; left filled,
        // a row could show as installed or updatable before any download.
        AMS.installedAppMap.clear();
        AMS.getInstance().removeAllPutUpdateAppMap();
        DownLoadService.APP_STATE_MAP.clear();
        UpdateHelper.mUpdateResp = null;
        MyApplication.isGiveUpUpdate = false;
        // Baseline the tests compare against: app_oa offered at 1.0.1 with status 10A and force
        // flag 10A, and the client at 1.0.0; tests that need a newer release or another status set
        // it themselves.
        PortalServer s = PortalServer.start();
        s.setApp("app_oa", "version", "1.0.1");
        s.setApp("app_oa", "app_status", "10A");
        s.setApp("app_oa", "app_force_update", "10A");
        s.setClient("portal_version", "1.0.0");
        s.setClient("portal_force_update", "10A");
    }

    /**
     * Folder an app is unpacked into, e.g. apps("app_oa") ends in
     * Android/data/com.chinatelecom.xinjiang.portal/applications/app_oa.
     */
    static File apps(String appId) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + PKG + "/applications/" + appId);
    }

    /**
     * Scans every statistics record the server received and is true when one matches both
     * object_id and op_status; it shows only that at least one such report arrived, not how many
     * or in what order.
     */
    static boolean stat(String appId, String op) {
        for (Map<String, String> m : PortalServer.get().statistics()) {
            if (appId.equals(m.get("object_id")) && op.equals(m.get("op_status"))) {
                return true;
            }
        }
        return false;
    }

    /** Opens a category of the Tools tab and installs its first app from the list. */
    static Driver installFromList(String sort) throws Exception {
        // The driver is returned still on the category list, so callers can click start_app or
        // update_app on the installed row.
        Driver d = StartChainTest.login("zhangsan", "123456");
        d.click("工具箱");
        d.click(sort);
        d.click("down_load");
        return d;
    }

    @Test
    public void toolsCategoriesAndSearch() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        d.click("工具箱");
        String tools = d.screen();
        // The hidden app is not counted in its category.
        assertTrue(tools, tools.contains("\"办公\"") && tools.contains("共1个应用,已安装0") && tools.contains("共2个应用,已安装0"));
        // Searching with an empty keyword only raises a toast and stays on the tools screen.
        d.click("sear_text_btn");
        assertEquals("请输入搜素关键字", ShadowToast.getTextOfLatestToast());
        // A keyword search opens AppListActivity holding only the apps whose names match; the
        // second search checks that the list is replaced, not added to.
        d.type("et_search_keyword", "营销");
        d.click("sear_text_btn");
        assertTrue(d.current() instanceof AppListActivity);
        String list = d.screen();
        assertTrue(list, list.contains("营销助手") && !list.contains("外勤") && !list.contains("移动办公"));
        d.type("et_search_keyword", "外勤");
        d.click("sear_text_btn");
        list = d.screen();
        assertTrue(list, list.contains("外勤签到（原生应用）") && !list.contains("营销助手"));
    }

    @Test
    public void toolsLeaveOutAnAppWithoutANumericCategory() throws Exception {
        // With a category id of "x", app_web drops out of the tools screen, so its category no
        // longer counts two apps; the finally block puts back "2", the category the other tests
        // expect it in.
        PortalServer.start().setApp("app_web", "app_sort_id", "x");
        try {
            Driver d = StartChainTest.login("zhangsan", "123456");
            d.click("工具箱");
            String tools = d.screen();
            assertTrue(tools, tools.contains("\"营销\"") && !tools.contains("共2个应用"));
        } finally {
            PortalServer.get().setApp("app_web", "app_sort_id", "2");
        }
    }

    @Test
    public void categoryListAndAppDetail() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        d.click("工具箱");
        d.click("营销");
        String list = d.screen();
        assertTrue(list, list.contains("营销助手") && list.contains("外勤") && !list.contains("移动办公"));
        // Opening a row gives the detail screen, which shows region, date, size in MB and version
        // taken from the server entry.
        d.click("外勤");
        assertTrue(d.current() instanceof AppInfoActivity);
        String info = d.screen();
        assertTrue(info, info.contains("地区：乌鲁木齐") && info.contains("\"2026-08-01\"")
                && info.contains("\"0.04MB\"") && info.contains("\"1.2.0\""));
        // An app sent without its size shows the fixed 0.2 MB.
        AppInfoVO vo = (AppInfoVO) d.current().getIntent().getSerializableExtra(AppInfoActivity.EXTRA_APP_INFO);
        // The detail screen reads everything from the EXTRA_APP_INFO object, so restarting it with
        // the size cleared is enough to reach the fallback.
        vo.setSize(null);
        d.start(AppInfoActivity.class, new Intent().putExtra(AppInfoActivity.EXTRA_APP_INFO, vo));
        assertTrue(d.screen(), d.screen().contains("\"0.2MB\""));
    }

    @Test
    public void downloadInstallsAndShowsInstalled() throws Exception {
        Driver d = installFromList("办公");
        // After install the package is unpacked, its zip is deleted, a 10D statistic is sent, the
        // row swaps down_load for start_app, and going back shows one installed app in the
        // category.
        assertTrue(new File(apps("app_oa"), "index.html").isFile());
        assertTrue(new File(apps("app_oa"), "icon.png").isFile());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Android/data/" + PKG + "/down/app_oa.zip").exists());
        assertTrue(stat("app_oa", "10D"));
        String list = d.screen();
        assertTrue(list, list.contains("#start_app") && !list.contains("#down_load"));
        d.back();
        assertTrue(d.screen(), d.screen().contains("共1个应用,已安装1"));
        // A server list as long as the installed one, but of another app, still shows what differs.
        assertEquals("app_oa", AMS.getInstance().showAppList(Arrays.asList(HomeRulesTest.app("app_hr"))).get(0).getAppId());
    }

    /**
     * Builds a server list entry for the adapter test; both the package and the update package
     * point at apps/<id>.zip on the stub server, and the size is set so the row has one.
     */
    static AppInfoVO offered(String appId, String sortId) {
        AppInfoVO a = HomeRulesTest.app(appId);
        a.setSortId(sortId);
        a.setSize("1024");
        a.setPkgUrl("apps/" + appId + ".zip");
        a.setUpPkgUrl("apps/" + appId + ".zip");
        return a;
    }

    @Test
    public void appCentreRowsShowTheEndOfTheirOwnDownloadOrUpdate() throws Exception {
        // The adapter is hosted on a bare Activity rather than reached through login, so its rows
        // can be clicked and rebound directly.
        Driver d = new Driver();
        Activity screen = d.start(Activity.class, new Intent());
        LoadMoreListView list = new LoadMoreListView(screen);
        screen.setContentView(list);
        AppCenterAdapter adapter = new AppCenterAdapter(screen, list);
        list.setAdapter(adapter);
        // The server has no package of app_none, so its download fails.
        adapter.upadateList(new ArrayList<Object>(Arrays.asList(offered("app_oa", "1"), offered("app_none", "2"))));
        // Settling lays out the rows; before that, getChildAt has nothing to return.
        d.settle();
        // Both downloads are started before either ends, so each row must be updated by its own
        // download's result.
        list.getChildAt(0).findViewById(R.id.down_load).performClick();
        list.getChildAt(1).findViewById(R.id.down_load).performClick();
        // Polls at most ten times until AMS knows app_oa; if it never does, the asserts below fail
        // instead of the loop hanging.
        for (int i = 0; i < 10 && AMS.getInstance().getApp("app_oa") == null; i++) {
            d.settle();
        }
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.start_app).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.start_app).getVisibility());
        // An update whose row shows another app by the time it ends leaves that row as it is.
        AppUpCheckVO up = new AppUpCheckVO();
        up.setAppId("app_oa");
        AMS.getInstance().putUpdateAppMap("app_oa", up);
        adapter.notifyDataSetChanged();
        d.settle();
        View row = list.getChildAt(0);
        row.findViewById(R.id.update_app).performClick();
        // Rebinding the same row view to position 1 (app_none) while the update runs mimics the
        // list recycling the view during a scroll.
        adapter.getView(1, row, list);
        for (int i = 0; i < 10 && !stat("app_oa", "10M"); i++) {
            d.settle();
        }
        assertTrue(stat("app_oa", "10M"));
        // The row, now showing app_none, keeps start_app hidden even though app_oa's update
        // finished.
        assertEquals(View.GONE, row.findViewById(R.id.start_app).getVisibility());
    }

    @Test
    public void startLocalHtmlApp() throws Exception {
        Driver d = installFromList("办公");
        // A local html app opens WebViewApp with a file address of its index.html plus an items
        // query holding the user's department list, and reports 10A.
        d.click("start_app");
        assertTrue(d.current() instanceof WebViewApp);
        Intent in = d.current().getIntent();
        assertEquals("file://" + apps("app_oa") + "/index.html?items=[{\"dept_id\":\"d1\"}]", in.getStringExtra("start_path"));
        assertEquals("app_oa", in.getStringExtra("app_id"));
        assertTrue(stat("app_oa", "10A"));
        // The start is counted in the installed app's record, which begins at "0".
        FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
        // Polled because the use counter may be written only after the click returns; it must go
        // from "0" to "1".
        for (int i = 0; i < 10 && !"1".equals(db.findById("app_oa", Application.class).getFrequencyOfUse()); i++) {
            d.settle();
        }
        assertEquals("1", db.findById("app_oa", Application.class).getFrequencyOfUse());
    }

    @Test
    public void startWebAppByUrl() throws Exception {
        Driver d = installFromList("营销");
        // A web app opens either WebAppActivity, checked by class name, or LoadingWebActivity,
        // with the app's server address in the URL extra.
        d.click("start_app");
        Intent in = d.current().getIntent();
        assertTrue(d.current().getClass().getSimpleName(), in.getComponent().getClassName().endsWith("WebAppActivity")
                || d.current() instanceof LoadingWebActivity);
        assertEquals("http://127.0.0.1:9001/portal/h5/app/app_web", in.getStringExtra("URL"));
    }

    @Test
    public void nativeAppIsInstalledAndStartedBySystem() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        d.click("工具箱");
        d.click("营销");
        d.click("外勤");
        // While the package is not installed, the button hands the downloaded apk to the system
        // installer as an intent with the archive MIME type.
        d.click("iv_sign");
        // The package's .apk goes to the system installer.
        assertEquals("application/vnd.android.package-archive", d.outside.getType());
        assertEquals(new File(apps("app_native"), "app_native.apk").getPath(), d.outside.getData().getPath());
        // The system installs it, with a launcher screen.
        PackageInfo p = new PackageInfo();
        p.packageName = "com.portal.field";
        ComponentName main = new ComponentName("com.portal.field", "com.portal.field.Main");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(p);
        pm.addActivityIfNotPresent(main);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, f);
        // Now the button starts the launcher activity, passing req_params JSON with the app id,
        // the portal id and a non-empty token.
        d.click("iv_sign");
        assertEquals(main, d.outside.getComponent());
        JSONObject req = new JSONObject(d.outside.getStringExtra("req_params"));
        assertEquals("app_native", req.getString("app_id"));
        assertEquals("ZENRONIX_XJ_PORTAL", req.getString("portal_id"));
        assertFalse(req.getString("token").isEmpty());
    }

    @Test
    public void virtualAppFetchesItsParentFirst() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        // A virtual app runs inside its parent, which is not installed yet.
        apps("app_sub").mkdirs();
        Files.write(new File(apps("app_sub"), "app.xml").toPath(), ("<application><appId>app_sub</appId><name>签到</name>"
                + "<version>1.0</version><installIcon>icon.png</installIcon><runModel>npk</runModel><isVirtual>1</isVirtual>"
                + "<appPId>app_native</appPId><run>com.portal.field</run></application>").getBytes("UTF-8"));
        // Cleared after the files are written so that no entry cached during login stands in for
        // the installed apps.
        AMS.installedAppMap.clear();
        // Starting the child first downloads its parent, after which the parent exists, its apk is
        // handed to the installer and a 10D is reported for it.
        AMS.getInstance().startApp("app_sub", null);
        d.settle();
        assertTrue(AMS.getInstance().isExistP("app_native"));
        assertTrue(new File(apps("app_native"), "app_native.apk").isFile());
        assertEquals("application/vnd.android.package-archive", d.outside.getType());
        assertTrue(stat("app_native", "10D"));
    }

    @Test
    public void startParameterReachesTheAppOnceInAWellFormedAddress() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        // One installed app per start path: native (npk, package;activity), web (xpk with an
        // address) and local (xpk with index.html), each storing params p=0.
        String[][] installed = {{"app_sign", "npk", "com.portal.field;com.portal.field.Main"},
                {"app_web", "xpk", "http://127.0.0.1:9001/portal/h5/app/app_web"}, {"app_oa", "xpk", "index.html"}};
        for (String[] a : installed) {
            apps(a[0]).mkdirs();
            Files.write(new File(apps(a[0]), "app.xml").toPath(), ("<application><appId>" + a[0] + "</appId><installIcon>icon.png"
                    + "</installIcon><runModel>" + a[1] + "</runModel><run>" + a[2] + "</run><params>p=0</params></application>").getBytes("UTF-8"));
        }
        AMS.installedAppMap.clear();
        AMS ams = AMS.getInstance();
        // AMS is given the current activity before any startApp call, since it launches screens
        // from it.
        ams.init(d.current());
        // A native app gets the start parameter once, however often it is started.
        for (int i = 0; i < 2; i++) {
            ams.startApp("app_sign", "a=1", "");
            d.settle();
            assertEquals("p=0&a=1", new JSONObject(d.outside.getStringExtra("req_params")).getString("params"));
        }
        // A web app's address has one query, with the departments under their key.
        ams.startApp("app_web", "", "");
        d.settle();
        assertEquals(installed[1][2] + "?ticket=" + ClientDataCache.getBusinessData("ticket") + "&items="
                + AMS.getDeptIDByAppID("app_web"), d.current().getIntent().getStringExtra("URL"));
        // A local app started as a gray app opens its index.html with the parameter.
        ams.startApp("app_oa", "a=1", "APP_RUN");
        d.settle();
        assertEquals("file://" + apps("app_oa") + "/index.html?a=1&items=" + AMS.getDeptIDByAppID("app_oa"),
                d.current().getIntent().getStringExtra("start_path"));
    }

    @Test
    public void offlineAppIsUninstalled() throws Exception {
        Driver d = installFromList("办公");
        // The status is changed after install; going back and reopening the category makes the
        // list ask the server again.
        PortalServer.get().setApp("app_oa", "app_status", "10U");
        d.back();
        d.click("办公");
        d.click("start_app");
        assertTrue(d.screen(), d.screen().contains("移动办公应用已经下线，请卸载！"));
        // Confirming the offline dialog deletes the app's folder, reports 10U and removes the row
        // from the list.
        d.click("确认");
        assertFalse(apps("app_oa").exists());
        assertTrue(stat("app_oa", "10U"));
        assertFalse(d.screen().contains("移动办公"));
    }

    @Test
    public void appUpdateAndForcedUpdateDeclined() throws Exception {
        Driver d = installFromList("办公");
        // A higher version with force flag 10B makes the update dialog warn that the app is
        // unusable without it; cancelling keeps the old version and stays on the list.
        PortalServer.get().setApp("app_oa", "version", "1.0.2");
        PortalServer.get().setApp("app_oa", "app_force_update", "10B");
        d.back();
        d.click("办公");
        d.click("update_app");
        assertTrue(d.screen(), d.screen().contains("如果不更新将无法使用!"));
        d.click("取消");
        assertTrue(d.current() instanceof AppListActivity);
        d.click("update_app");
        // Confirming rewrites app.xml to the new version, reports 10M and leaves the row
        // startable.
        d.click("确认");
        String xml = new String(Files.readAllBytes(new File(apps("app_oa"), "app.xml").toPath()), "UTF-8");
        assertTrue(xml, xml.contains("<version>1.0.2</version>"));
        assertTrue(stat("app_oa", "10M"));
        assertTrue(d.screen(), d.screen().contains("#start_app"));
    }

    @Test
    public void clientSelfUpdate() throws Exception {
        // The client version is raised before login so the main screen's check finds the release.
        PortalServer.start().setClient("portal_version", "1.0.1");
        // The main screen's check finds the optional release; the user puts it off.
        Driver d = StartChainTest.login("zhangsan", "123456");
        assertTrue(d.screen(), d.screen().contains("更新提示"));
        d.click("取消");
        d.click("我的");
        d.click("软件更新");
        assertTrue(d.current() instanceof UpdateVersionActivity);
        String s = d.screen();
        assertTrue(s, s.contains("\"1.0.1\"") && s.contains("2026-12-01 10:00:00") && s.contains("更新软件"));
        // Confirming downloads app_release_1.0.1.apk into the down folder, hands it to the
        // installer and reports 10M under the portal's own package name.
        d.click("btn_update");
        d.click("确认");
        assertEquals("application/vnd.android.package-archive", d.outside.getType());
        assertTrue(d.outside.getData().getPath().endsWith("/down/app_release_1.0.1.apk"));
        assertTrue(stat(PKG, "10M"));
        // The portal closes for the installer.
        assertTrue(d.current() == null || d.current().isFinishing());
    }

    @Test
    public void updateLog() throws Exception {
        // The update log screen lists the server's log entries, both for the portal and for apps.
        Driver d = StartChainTest.login("zhangsan", "123456");
        d.click("我的");
        d.click("升级日志");
        assertTrue(d.current() instanceof UpdateLogActivity);
        String s = d.screen();
        assertTrue(s, s.contains("审批页改版") && s.contains("营销助手"));
    }
}
