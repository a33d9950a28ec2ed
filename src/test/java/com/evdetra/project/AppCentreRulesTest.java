/*
 * Robolectric tests for the app centre's package handling from end to end. They cover ZipUtil
 * unpacking of zips built on the fly, AMS updates, the download service against a stub portal
 * server, the downloaders' notification and paging parameters, and the forced-update dialog after
 * login. Every test starts and ends from the state AppCentreJobsTest.reset leaves.
 */
package com.evdetra.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.DownLoadApp;
import com.evdetra.project.engine.DownLoadManager;
import com.evdetra.project.engine.DownManager;
import com.evdetra.project.engine.model.Application;
import com.evdetra.project.engine.model.ParamsMap;
import com.evdetra.project.engine.zip.ZipUtil;
import com.evdetra.project.service.DownLoadService;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import console.Driver;
import stubserver.PortalServer;

/** The rules the app centre rests on: reading and unpacking a package, a broken or missing
 *  package, and a forced client update declined. */
@RunWith(RobolectricTestRunner.class)
public class AppCentreRulesTest {

    @Before
    @After
    public void reset() throws Exception {
        new AppCentreJobsTest().reset();
    }

    /**
     * Writes a zip whose first entry is app.xml with the given text, followed by name/content
     * pairs from more, which must therefore have an even length.
     */
    private static File zip(File dir, String name, String appXml, String... more) throws Exception {
        File f = new File(dir, name);
        try (ZipArchiveOutputStream z = new ZipArchiveOutputStream(f)) {
            // i starts at -2 so the first pass writes app.xml, then steps by 2 over the pairs:
            // with more = {"a","x","a/b","y"}, i takes -2, 0 and 2, writing app.xml, a and a/b.
            for (int i = -2; i < more.length; i += 2) {
                z.putArchiveEntry(new ZipArchiveEntry(i < 0 ? "app.xml" : more[i]));
                z.write((i < 0 ? appXml : more[i + 1]).getBytes(StandardCharsets.UTF_8));
                z.closeArchiveEntry();
            }
        }
        return f;
    }

    @Test
    public void unzipReadsAppXmlAndStaysInTheAppFolder() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File tmp = Files.createTempDirectory("pkg").toFile();
        String dest = new File(tmp, "apps").getPath() + "/";
        // Besides app.xml, the package has a page under a Chinese path and an entry ../evil.txt,
        // which would resolve from the demo folder into the apps folder itself.
        File good = zip(tmp, "demo.zip", "<application><appId>demo</appId><name>演示</name><version>3.1</version>"
                + "<installIcon> icon.png </installIcon><runModel>xpk</runModel><run>index.html</run></application>",
                "页面/首页.html", "<p>hi</p>", "../evil.txt", "x");
        Application app = ZipUtil.unZip(good.getPath(), dest, ctx);
        assertEquals("demo", app.getAppId());
        assertEquals("3.1", app.getVersion());
        // A name marked as UTF-8 keeps its Chinese; an entry reaching outside the app folder is skipped.
        assertTrue(new File(dest, "demo/页面/首页.html").isFile());
        assertFalse(new File(dest, "evil.txt").exists());
        // A successful unpack deletes the package file.
        assertFalse(good.exists());
        // An element app.xml does not know, or a file that is no zip, fails before anything is unpacked.
        File odd = zip(tmp, "odd.zip", "<application><appId>odd</appId><colour>red</colour></application>");
        assertNull(ZipUtil.unZip(odd.getPath(), dest, ctx));
        assertFalse(new File(dest, "odd").exists());
        File junk = new File(tmp, "junk.zip");
        Files.write(junk.toPath(), "not a zip".getBytes());
        assertNull(ZipUtil.unZip(junk.getPath(), dest, ctx));
    }

    @Test
    public void appIdOutsideItsFolderOrAFailedUnpackInstallsNothing() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File tmp = Files.createTempDirectory("pkg").toFile();
        String dest = new File(tmp, "apps").getPath() + "/";
        // An app id that climbs out of the apps folder, or is empty, names no folder of the app's own.
        for (String id : new String[] {"../out", ""}) {
            File pkg = zip(tmp, "up.zip", "<application><appId>" + id + "</appId></application>", "index.html", "x");
            assertNull(ZipUtil.unZip(pkg.getPath(), dest, ctx));
        }
        // Against the apps folder, "../out" would resolve to tmp/out, and an empty id would put
        // files straight into apps.
        assertFalse(new File(tmp, "out").exists() || new File(dest, "index.html").exists());
        // An entry that cannot be written (its folder is a file) fails the unpack; the package is kept.
        File bad = zip(tmp, "bad.zip", "<application><appId>bad</appId></application>", "a", "x", "a/b", "y");
        assertNull(ZipUtil.unZip(bad.getPath(), dest, ctx));
        assertTrue(bad.exists());
        // An update whose package cannot be read changes nothing.
        Files.write(new File(Environment.getExternalStorageDirectory(), "junk.zip").toPath(), "not a zip".getBytes());
        // The check is only that updateApp returns without throwing on an unreadable package; no
        // assertion follows it.
        AMS.getInstance().init(ctx);
        AMS.getInstance().updateApp("junk.zip");
    }

    @Test
    public void downloadersShowTheirNotificationAndListQueriesTheirPage() {
        Context ctx = RuntimeEnvironment.getApplication();
        new DownManager(ctx, null, "app_oa").sendNotification();
        new DownLoadApp(ctx, null).sendNotification();
        new DownLoadManager(ctx, 0, false).sendNotification();
        // Three sends must end up as a single active notification in the shadow
        // NotificationManager.
        assertEquals(1, shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        ParamsMap p = new ParamsMap("Phone", "15", "d1");
        p.setCurPage(2);
        p.setPage_size(20);
        // The map is given to itself, and the page and size set just before must come back as
        // strings under cur_page and page_size.
        p.setParams(p);
        assertEquals("2", p.getParams().get("cur_page"));
        assertEquals("20", p.getParams().get("page_size"));
    }

    @Test
    public void brokenOrMissingPackageIsNotInstalled() throws Exception {
        PortalServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
        Driver d = new Driver();
        // The server sends a picture where a package should be.
        service.downApp("app_bad", "icons/app_bad.png", DownLoadService.DownSign.Down);
        d.settle();
        // A picture that is no zip and a missing package both end as STATUS_UNZIP_ERROR. Only the
        // toast differs: install failed here, and the HTTP code in the 404 case.
        assertEquals(DownLoadService.STATUS_UNZIP_ERROR, DownLoadService.APP_STATE_MAP.get("app_bad").status);
        assertEquals("安装失败", ShadowToast.getTextOfLatestToast());
        // The server has no such package.
        service.downApp("app_gone", "apps/app_gone.zip", DownLoadService.DownSign.Down);
        d.settle();
        assertEquals(DownLoadService.STATUS_UNZIP_ERROR, DownLoadService.APP_STATE_MAP.get("app_gone").status);
        assertEquals("下载失败(404)", ShadowToast.getTextOfLatestToast());
        // Neither app counts as installed, and the broken one left no app folder behind.
        assertFalse(AMS.getInstance().isInstall("app_bad") || AMS.getInstance().isInstall("app_gone"));
        assertFalse(AppCentreJobsTest.apps("app_bad").exists());
    }

    @Test
    public void clientUpToDateAndForcedUpdateDeclined() throws Exception {
        Driver d = StartChainTest.login("zhangsan", "123456");
        d.click("我的");
        d.click("软件更新");
        // With the server's default version, the client must be reported as current and the update
        // button disabled.
        assertTrue(d.screen(), d.screen().contains("已是最新版本") && !d.find("btn_update").isEnabled());
        // A forced release is found when the portal starts again; declining it closes the portal.
        reset();
        PortalServer.get().setClient("portal_version", "1.0.1");
        PortalServer.get().setClient("portal_force_update", "10B");
        d = StartChainTest.login("zhangsan", "123456");
        assertTrue(d.screen(), d.screen().contains("如果不更新将无法使用！"));
        d.click("取消");
        // Declining leaves no running portal activity: either none is current or the current one
        // is finishing.
        assertTrue(d.current() == null || d.current().isFinishing());
        assertNull(d.outside);
    }
}
