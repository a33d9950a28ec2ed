/*
 * Checks, without driving screens, the helpers and adapters behind the home tab: role filtering of
 * apps, grid cell badges and delete mode, the auto-start list's icon fallback, and per-role
 * favourite ids. Tests set static state directly (login response, role list, AMS maps, download
 * states, home role id); some clear or restore it afterwards, since statics outlive a test. The
 * app helper builds AppInfoVO fixtures whose icon path has no file behind it.
 */
package com.evdetra.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.adapter.HomeAppAdapter;
import com.evdetra.project.adapter.LaunchSettingAdapter;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.AppInfoVO;
import com.evdetra.project.engine.model.AppUpCheckVO;
import com.evdetra.project.engine.model.Application;
import com.evdetra.project.engine.service.AppService;
import com.evdetra.project.helper.HandlerDataHelper;
import com.evdetra.project.helper.OrderHelper;
import com.evdetra.project.helper.RoleChangeHelper;
import com.evdetra.project.resp.LoginResp;
import com.evdetra.project.service.AppDownItem;
import com.evdetra.project.service.DownLoadService;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules under the home jobs: a role's apps, the grid's marks, the favourites' order, the
 *  auto-start list's icons. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    /**
     * Fixture app: name equals id, version 1.0.1, and an icon path under /none, where no file is
     * found.
     */
    static AppInfoVO app(String id) {
        AppInfoVO a = new AppInfoVO();
        a.setAppId(id);
        a.setName(id);
        a.setVersion("1.0.1");
        a.setInstallIcon("/none/" + id + ".png");
        return a;
    }

    /**
     * Keeps the list's order, so assertions check order as well as membership.
     */
    static List<String> ids(List<AppInfoVO> apps) {
        List<String> ids = new ArrayList<>();
        for (AppInfoVO a : apps) {
            ids.add(a.getAppId());
        }
        return ids;
    }

    @Test
    public void aRoleSeesItsAuthorisedAppsWithoutHiddenOnes() {
        // Role r1 is authorised for a and b, r2 for b only; b is hidden for r1; the auto-start
        // items list a twice for r1.
        TrayApplication.mLoginResp = new Gson().fromJson("{'code':'AT00','data':{"
                + "'items':[{'app_id':'a','role_id':'r1'},{'app_id':'b','role_id':'r1'},{'app_id':'b','role_id':'r2'}],"
                + "'app_hide_items':[{'app_id':'b','role_id':'r1'}],"
                + "'auto_app_items':[{'app_id':'a','role_id':'r1'},{'app_id':'a','role_id':'r1'},{'app_id':'b','role_id':'r2'}]}}",
                LoginResp.class);
        // Index 0 of the role list is r1 and index 1 is r2; resetRole picks a role by this index.
        MyApplication.role_info_list = new ArrayList<>();
        for (String[] r : new String[][]{{"r1", "市场部", "客户经理"}, {"r2", "客服部", "营业员"}}) {
            Map<String, String> m = new HashMap<>();
            m.put(RoleChangeHelper.KEY_ROLE_ID, r[0]);
            m.put(RoleChangeHelper.KEY_DEPT_NAME, r[1]);
            m.put(RoleChangeHelper.KEY_ROLE_NAME, r[2]);
            MyApplication.role_info_list.add(m);
        }
        AMS ams = AMS.getInstance();
        // Expected per role: r1 keeps a, since b is hidden for it and c is authorised for no role;
        // r2 keeps b. The duplicate auto item a for r1 appears once.
        String[][] seen = {{"a"}, {"b"}};
        for (int role = 0; role < 2; role++) {
            RoleChangeHelper.resetRole(role);
            List<AppInfoVO> apps = new ArrayList<>(Arrays.asList(app("a"), app("b"), app("c")));
            // Hidden apps of the current role are removed first, then apps without an
            // authorisation for it.
            HandlerDataHelper.filterHideApp(ams, apps);
            RoleChangeHelper.authApps(apps);
            assertEquals(Arrays.asList(seen[role]), ids(apps));
            assertEquals(Arrays.asList(seen[role]), ams.getAutoApps());
        }
        // The last role set, r2, names the home role as department and role name joined by a dash.
        assertEquals("客服部-营业员", MyApplication.HOME_ROLE_NAME);
    }

    @Test
    public void gridMarksUpdatesOfInstalledAppsAndDeleteMode() {
        Context c = RuntimeEnvironment.getApplication();
        AMS ams = AMS.getInstance();
        ams.removeAllPutUpdateAppMap();
        AMS.installedAppMap.clear();
        Application installed = app("inst");
        AMS.installedAppMap.put("inst", installed);
        // The versions sent to the update check are those of the installed apps.
        assertEquals("[{\"app_id\":\"inst\",\"version\":\"1.0.1\"}]", AppService.getAppVersionAndId(ams.getInstalledApps()));
        List<AppInfoVO> grid = Arrays.asList(app("inst"), app("other"));
        HomeAppAdapter adapter = new HomeAppAdapter(c, grid, 800, false);
        FrameLayout parent = new FrameLayout(c);
        // No update is known yet, so the installed app's badge is hidden.
        assertEquals(View.INVISIBLE, sign(adapter.getView(0, null, parent)).getVisibility());
        for (String id : new String[]{"inst", "other"}) {
            AppUpCheckVO up = new AppUpCheckVO();
            up.setAppId(id);
            // Both apps get an update entry with status 10A; only the installed one may show it.
            up.setApp_status("10A");
            ams.putUpdateAppMap(id, up);
        }
        assertEquals(R.drawable.update, drawn(sign(adapter.getView(0, null, parent))));
        assertEquals("only installed apps are marked", View.INVISIBLE, sign(adapter.getView(1, null, parent)).getVisibility());
        // True under status 10A; changing the stored entry to 10U flips the result, so
        // checkAppUpdate hands back the live entry.
        assertTrue(ams.checkAppUninstall("inst"));
        ams.checkAppUpdate("inst").setApp_status("10U");
        assertFalse("an app taken offline must be removed", ams.checkAppUninstall("inst"));
        adapter.update(grid, true);
        // In delete mode the installed app with status 10U shows the hxx mark and the other app
        // the delete mark.
        assertEquals(R.drawable.hxx, drawn(sign(adapter.getView(0, null, parent))));
        assertEquals(R.drawable.delete, drawn(sign(adapter.getView(1, null, parent))));
        // A cell reused for an app without a download drops the waiting text of the one before.
        DownLoadService.APP_STATE_MAP.put("inst", new AppDownItem("inst", 0));
        View cell = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.tv_progress).getVisibility());
        // Passing the inst cell back as convertView for the other app checks that the adapter
        // resets the text it set.
        assertEquals(View.INVISIBLE, adapter.getView(1, cell, parent).findViewById(R.id.tv_progress).getVisibility());
        // Clears the statics so later tests start with no downloads, updates or installed apps.
        DownLoadService.APP_STATE_MAP.clear();
        ams.removeAllPutUpdateAppMap();
        AMS.installedAppMap.clear();
    }

    @Test
    public void autoStartListShowsTheDefaultIconOfAnAppWithoutItsIconFile() throws Exception {
        // setup takes the activity through its lifecycle, so the adapter gets a live activity.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        File icon = File.createTempFile("icon", ".png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            // A real 2 by 2 PNG gives app a an icon file that decodes.
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppInfoVO drawn = app("a");
        drawn.setInstallIcon(icon.getPath());
        LaunchSettingAdapter adapter = new LaunchSettingAdapter(a, Arrays.asList(drawn, app("b")), -1);
        FrameLayout parent = new FrameLayout(a);
        // Row 1 reuses row 0's view: b's icon path has no file, so the default drawable must
        // replace a's bitmap rather than leave it.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        ImageView shown = (ImageView) row.findViewById(R.id.app_icon);
        assertEquals(R.drawable.app_icon_d, shadowOf(shown.getDrawable()).getCreatedFromResId());
    }

    private static ImageView sign(View cell) {
        return (ImageView) cell.findViewById(R.id.iv_sign);
    }

    /**
     * Also asserts the view is visible before returning the resource id its drawable came from.
     */
    private static int drawn(ImageView v) {
        assertEquals(View.VISIBLE, v.getVisibility());
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void favouritesAreKeptPerRoleInTheAppsOrder() {
        Context c = RuntimeEnvironment.getApplication();
        // Saved so the finally block restores the home role other tests see.
        String role = MyApplication.HOME_ROLE_ID;
        try {
            MyApplication.HOME_ROLE_ID = "r1";
            // Ids are stored under the home role id, so r1's list is not seen under r2.
            OrderHelper.saveMyOrderIds(c, Arrays.asList("b", "a"));
            assertEquals(Arrays.asList("b", "a"), OrderHelper.getMyOrderIds(c));
            MyApplication.HOME_ROLE_ID = "r2";
            assertTrue(OrderHelper.getMyOrderIds(c).isEmpty());
            MyApplication.HOME_ROLE_ID = "r1";
            // Ids of apps gone are dropped; the rest follow the apps' order.
            List<String> ids = new ArrayList<>(Arrays.asList("b", "x", "a"));
            List<AppInfoVO> apps = Arrays.asList(app("a"), app("b"), app("c"));
            // x is not among the apps and is dropped; b and a are put into the apps' a, b, c
            // order, in place.
            OrderHelper.resetOrderIdsByAppInfoVOs(ids, apps);
            assertEquals(Arrays.asList("a", "b"), ids);
            // Looking apps up by ids also yields them in the apps' order, not the ids' order.
            assertEquals(Arrays.asList("a", "b"), ids(OrderHelper.getAppInfoVOsByOrderIds(Arrays.asList("b", "a"), apps)));
            OrderHelper.saveMyOrderIds(c, new ArrayList<String>());
            assertTrue(OrderHelper.getMyOrderIds(c).isEmpty());
            // The drawer reloads only when the chosen set changed, not on a new order.
            assertFalse(OrderHelper.checkIdsChanged(Arrays.asList("a", "b"), Arrays.asList("b", "a")));
            assertTrue(OrderHelper.checkIdsChanged(Arrays.asList("a", "b"), Arrays.asList("a", "c")));
            assertTrue(OrderHelper.checkIdsChanged(Arrays.asList("a"), Arrays.asList("a", "b")));
        } finally {
            MyApplication.HOME_ROLE_ID = role;
        }
    }
}
