package com.evdetra.project;

import static com.evdetra.project.ImJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.evdetra.project.activity.LoadHtmlAppActivity;
import com.evdetra.project.activity.MainActivity;
import com.evdetra.project.activity.WXVoiceActivity;
import com.evdetra.project.activity.WebAppActivity;
import com.evdetra.project.activity.WebViewApp;
import com.evdetra.project.activity.WebViewCenter;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.Application;
import com.evdetra.project.engine.model.PasswordVO;
import com.evdetra.project.service.DownLoadService;
import com.qq.wx.voice.recognizer.VoiceRecognizer;
import com.zenronix.core.FinalDb;
import com.zenronix.core.cache.ClientDataCache;
import com.zenronix.easeim.ui.ChatActivity;

import org.apache.cordova.CordovaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import console.Driver;
import stubserver.PortalServer;

/** Web apps (jobs §2.7): H5 pages opened with the portal's ticket, and the local app 移动办公
 *  whose own index.html calls the portal's Cordova plugins. Robolectric runs no JavaScript, so a
 *  call is made as the page's function makes it (Driver.page: service, action, args) and the answer is
 *  read from the script handed back to the page. */
@RunWith(RobolectricTestRunner.class)
public class WebAppJobsTest {

    /**
     * The driver for this test's session; each test sets it, by logging in or by building its own.
     */
    private Driver d;
    /** The running app's index.html, as installed. */
    private String page;

    /** A fresh install: the database handle and the app's statics outlive a test. */
    @Before
    @After
    public void freshInstall() {
        // Runs before and after every test: every stored PasswordVO and Application row is
        // deleted, so one test's rows are never seen by the next.
        FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
        for (PasswordVO vo : db.findAll(PasswordVO.class)) {
            db.delete(vo);
        }
        for (Application a : db.findAll(Application.class)) {
            db.delete(a);
        }
        // These maps are static and outlive each test's application, so an app installed in one
        // test would otherwise count as installed in the next.
        AMS.installedAppMap.clear();
        DownLoadService.APP_STATE_MAP.clear();
        // A test that signs out (see ticketErrorSignsOutWithTheServersMessage) would otherwise
        // leave this set for the next.
        Constants.isLoginOut = false;
    }

    // ------------------------------------------------------------------ pages with the ticket

    @Test
    public void moreNoticesOpenAsWebPageWithTicketAndLoginCode() throws Exception {
        d = StartChainTest.login("zhangsan", "123456");
        d.click("更多");
        assertTrue(d.current() instanceof WebAppActivity);
        String url = shadowOf(web()).getLastLoadedUrl();
        // Only the two ends of the address are fixed here; what lies between "pageNum=1&" and
        // "&ticket=" is not checked.
        assertTrue(url, url.startsWith(Constants.SERVICE_H5_IP + "/msg/notice/query?pageNum=1&"));
        // The ticket comes last but one, then x_field_1 with the login name.
        assertTrue(url, url.endsWith("&ticket=" + ticket() + "&x_field_1=zhangsan"));
        d.back();
        assertTrue(d.current() instanceof MainActivity);
    }

    @Test
    public void webViewCenterOpensAFixedSite() throws Exception {
        d = StartChainTest.login("zhangsan", "123456");
        d.start(WebViewCenter.class, new Intent());
        // The site is found by its shown text.
        d.click("www.hao123.com");
        assertTrue(d.current() instanceof WebAppActivity);
        // An address without a query gets one.
        assertEquals("www.hao123.com?ticket=" + ticket() + "&x_field_1=zhangsan", shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void loadHtmlAppRunsThePageAtItsPathWithTheBridge() throws Exception {
        d = new Driver();
        // The stub path is relative to the directory the tests run in.
        String path = "file://" + new File("stubs/server/data/apps/app_oa/index.html").getAbsolutePath();
        d.start(LoadHtmlAppActivity.class, new Intent().putExtra("start_path", path));
        assertEquals(path, shadowOf(web()).getLastLoadedUrl());
        // "cordovaBridge" is the name Driver.page looks up the bridge by; without it no page call
        // can be made.
        assertTrue(shadowOf(web()).getJavascriptInterface("cordovaBridge") instanceof CordovaBridge);
    }

    // ------------------------------------------------------------------ 移动办公's page

    @Test
    public void installedAppRunsItsIndexPageAndTheBackKeyClosesIt() throws Exception {
        openOa();
        String url = shadowOf(web()).getLastLoadedUrl();
        // The installed copy lives under applications/app_oa and is loaded with an items query.
        assertTrue(url, url.startsWith("file://") && url.contains("/applications/app_oa/index.html?items="));
        // read() drops the query, so the installed page must equal the stub server's copy exactly.
        assertEquals(read("file://" + new File("stubs/server/data/apps/app_oa/index.html").getAbsolutePath()), page);
        d.back();
        assertTrue(d.current() instanceof MainActivity);
    }

    @Test
    public void getTicket() throws Exception {
        openOa();
        // An answer is "true," or "false," followed by the message as a JSON literal; the ticket
        // comes back as a quoted string.
        assertEquals("true," + JSONObject.quote(ticket()), call("CordovaPluginCustom", "getTicket", "[]"));
    }

    @Test
    public void saveCacheThenGetCache() throws Exception {
        openOa();
        assertEquals("true,\"设置成功\"", call("CordovaPluginCustom", "saveCache", "[\"draft\",\"请假三天\"]"));
        assertEquals("true,\"请假三天\"", call("CordovaPluginCustom", "getCache", "[\"draft\"]"));
        // An unknown key answers JSON null, not an error.
        assertEquals("true,null", call("CordovaPluginCustom", "getCache", "[\"none\"]"));
    }

    @Test
    public void getBackgroundPathAnswersNothing() throws Exception {
        openOa();
        // Null means no callback reached the page after the driver settled.
        assertNull(call("CordovaPluginCustom", "getBackgroundPath", "[]"));
        assertTrue(d.current() instanceof WebViewApp);
    }

    @Test
    public void closeHtmlApp() throws Exception {
        openOa();
        // closeHtmlApp answers nothing; it only finishes the page's screen.
        assertNull(call("CordovaPluginCustom", "closeHtmlApp", "[]"));
        assertTrue(d.current() instanceof MainActivity);
    }

    @Test
    public void pushAppOpensTheAppWhoseRunMatches() throws Exception {
        d = StartChainTest.login("zhangsan", "123456");
        // 营销助手 is tapped on the home grid before 移动办公 opens, as the later lookups of app_web
        // expect.
        d.click("营销助手");
        openInstalledOa();
        // An unknown run path answers only with a toast; the page stays.
        call("CordovaPluginCustom", "pushApp", "[\"no/such/app\"]");
        assertEquals("没找到应用!", ShadowToast.getTextOfLatestToast());
        call("CordovaPluginCustom", "pushApp", "[\"h5/app/app_web\"]");
        assertTrue(d.current() instanceof WebAppActivity);
        String url = shadowOf(web()).getLastLoadedUrl();
        // The run path is joined to /portal/, then the ticket and the login name are added.
        assertTrue(url, url.endsWith("/portal/h5/app/app_web?ticket=" + ticket() + "&x_field_1=zhangsan"));
    }

    @Test
    public void startAppStartsAnInstalledAppById() throws Exception {
        d = StartChainTest.login("zhangsan", "123456");
        d.click("营销助手");
        openInstalledOa();
        // The second argument is an empty string; an app that is not installed gives the 应用未安装
        // toast.
        call("CordovaPluginCustom", "startApp", "[\"app_native\",\"\"]");
        assertEquals("应用未安装", ShadowToast.getTextOfLatestToast());
        call("CordovaPluginCustom", "startApp", "[\"app_web\",\"\"]");
        assertTrue(d.current() instanceof WebAppActivity);
        assertTrue(shadowOf(web()).getLastLoadedUrl().contains("/portal/h5/app/app_web?ticket="));
    }

    @Test
    public void ticketErrorSignsOutWithTheServersMessage() throws Exception {
        openOa();
        // The argument is one JSON object; its msg is what the screen shows after signing out.
        call("CordovaPluginCustom", "ticketError", "[{\"code\":\"AT01\",\"msg\":\"票据已失效\"}]");
        String screen = d.screen();
        // Signing out leaves both the page's screen and the home screen.
        assertTrue(screen, !(d.current() instanceof WebViewApp) && !(d.current() instanceof MainActivity));
        assertTrue(screen, screen.contains("票据已失效"));
    }

    @Test
    public void wxVocieHandsTheSpokenTextToThePage() throws Exception {
        openOa();
        // The spaces are dropped from the answer: "明天 上午 开会" reaches the page as "明天上午开会".
        VoiceRecognizer.feed("明天 上午 开会");
        // wxVocie (as named) answers only once the voice input is completed, so the call itself
        // returns null.
        assertNull(call("CordovaPluginCustom", "wxVocie", "[]"));
        d.click("complete");
        // The answer arrives after the click, so it is waited for.
        until(d, () -> d.answer() != null);
        assertEquals("true,\"明天上午开会\"", d.answer());
    }

    @Test
    public void intentOpensVoiceInputAndHandsTheTextToThePage() throws Exception {
        openOa();
        VoiceRecognizer.feed("提交 审批");
        assertNull(call("Plugin_intent", "intent", "[]"));
        assertTrue(d.current() instanceof WXVoiceActivity);
        d.click("complete");
        // The answer is read only once the voice screen has closed and the page is back on top.
        until(d, () -> d.current() instanceof WebViewApp && d.answer() != null);
        assertEquals("true,\"提交审批\"", d.answer());
    }

    @Test
    public void openChatViewControllerOpensTheGroupOrSaysWhatIsMissing() throws Exception {
        openOa();
        call("CordovaPluginCustom", "openChatViewController", "[\"g1\",\"\"]");
        // An empty group name gives the 发生未知错误 toast and stays on the page.
        assertEquals("发生未知错误", ShadowToast.getTextOfLatestToast());
        assertTrue(d.current() instanceof WebViewApp);
        call("CordovaPluginCustom", "openChatViewController", "[\"g1\",\"市场部群\"]");
        assertTrue(d.current() instanceof ChatActivity);
    }

    @Test
    public void easeAskUploadFileSendsThePictureToTheServer() throws Exception {
        openOa();
        File photo = d.photo();
        // The arguments are a demand id, then an array of file Uris.
        call("CordovaPluginCustom", "easeAskUploadFile", "[\"d7\",[\"" + Uri.fromFile(photo) + "\"]]");
        until(d, () -> d.answer() != null);
        String answer = d.answer();
        assertTrue(answer, answer.startsWith("true,"));
        // After "true," (5 characters) comes a JSON string whose content is itself JSON. Wrapping
        // it as {"a":...} unquotes it, and the inner text is then parsed:
        // true,"{\"RES_CODE\":\"0\"}" gives {"RES_CODE":"0"}.
        JSONObject reply = new JSONObject(new JSONObject("{\"a\":" + answer.substring(5) + "}").getString("a"));
        assertEquals("0", reply.getString("RES_CODE"));
        JSONObject file = reply.getJSONArray("RES_DATA").getJSONObject(0);
        assertEquals("d7", file.getString("DEMAND_ID"));
        assertEquals(photo.getName(), file.getString("ANNEX_NAME"));
        // The stored file is fetched back from the stub server, port 9001, under /plist plus
        // ANNEX_PATH.
        byte[] stored = new URL("http://" + Constants.SERVER_HOST + ":9001/plist" + file.getString("ANNEX_PATH")).openStream().readAllBytes();
        assertTrue(stored.length > 0);
    }

    @Test
    public void easeAskUploadFileAnswersItsOwnCallAndReportsARefusal() throws Exception {
        openOa();
        String args = "[\"d7\",[\"" + Uri.fromFile(d.photo()) + "\"]]";
        // A call made while the upload is under way does not take the upload's answer.
        ((CordovaBridge) shadowOf(web()).getJavascriptInterface("cordovaBridge")).exec("CordovaPluginCustom", "easeAskUploadFile", args, "up");
        // This call gets its own callback id, so the driver's answer tracks it and not "up".
        call("CordovaPluginCustom", "getTicket", "[]");
        // The upload's answer still arrives under its own id "up".
        until(d, () -> String.valueOf(shadowOf(web()).getLastEvaluatedJavascript()).startsWith("cordova.callbackFromNative(\"up\",true,"));
        // The server refusing the upload reaches the page's failure callback.
        PortalServer.get().down.add("CPC_IN_FILEUPDATE");
        try {
            call("CordovaPluginCustom", "easeAskUploadFile", args);
            until(d, () -> d.answer() != null);
            // The refusal reaches the failure callback as a message starting with HTTP 500.
            assertTrue(d.answer(), d.answer().startsWith("false,\"HTTP 500"));
        } finally {
            PortalServer.get().down.clear();
        }
    }

    /** The bridge's error paths: what the page's failure callback gets. */
    @Test
    public void unknownActionServiceOrArgumentsReachThePagesFailureCallback() throws Exception {
        openOa();
        // d.page is called directly, as these calls are not in the page's script and call() would
        // reject them.
        assertEquals("false,\"invalid action\"", d.page("CordovaPluginCustom", "noSuchAction", "[]"));
        // saveCache with only one argument fails as a JSON error.
        assertEquals("false,\"JSON error\"", d.page("CordovaPluginCustom", "saveCache", "[\"key\"]"));
        // startApp catches the missing price itself and answers first; its fall-through is dropped.
        assertEquals("false,\"JSON error\"", d.page("CordovaPluginCustom", "startApp", "[\"app_web\"]"));
        // None of these errors leaves the page's screen.
        assertTrue(d.current() instanceof WebViewApp);
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in, then on the home grid installs 移动办公 (first tap) and opens it (second tap). */
    private void openOa() throws Exception {
        d = StartChainTest.login("zhangsan", "123456");
        openInstalledOa();
    }

    private void openInstalledOa() throws Exception {
        d.click("移动办公");
        // Two taps: the first installs, the second opens.
        d.click("移动办公");
        assertTrue(d.screen(), d.current() instanceof WebViewApp);
        // The page read is the file at the loaded address; the query is dropped.
        page = read(shadowOf(web()).getLastLoadedUrl());
    }

    /** Calls {@code action} as the page's own script does; returns the answer handed back. */
    private String call(String service, String action, String args) {
        // The page's script must call this service, with the action either passed in a variable or
        // written out, so call() makes only calls the page could make.
        assertTrue(action, page.contains("'" + service + "', action") || page.contains("'" + service + "', '" + action + "'"));
        // And the action's name must appear quoted in the page.
        assertTrue(action, page.contains("'" + action + "'"));
        return d.page(service, action, args);
    }

    private WebView web() {
        return d.find(WebView.class);
    }

    private static String read(String url) throws Exception {
        return new String(Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()), StandardCharsets.UTF_8);
    }

    private static String ticket() {
        // String.valueOf turns a missing ticket into "null", which then fails every comparison
        // with a real one.
        return String.valueOf(ClientDataCache.getBusinessData("ticket"));
    }
}
