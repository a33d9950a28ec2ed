// Replacement of the portal's HTTP server, which cannot be had here. It answers what the app sends
// (service codes of the portal, the IM REST calls, CpcWeb, files and H5 pages) from the data file
// stubs/server/data/portal.json and the app folders beside it, on loopback.
// Start alone: see README.md ("Start"); tests start it in-process with PortalServer.start().
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PortalServer {

    public static final int PORT = 9001;
    private static PortalServer running;

    /** Where the server's log goes: stdout, or what a test or the console driver sets. */
    public static volatile Consumer<String> log = System.out::println;

    final File dataDir;
    final JsonObject data;
    final Map<String, JsonObject> tickets = new ConcurrentHashMap<>();
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    final Map<String, String> autoApp = new ConcurrentHashMap<>();
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    final List<String> readMessages = new ArrayList<>();
    final List<Map<String, String>> feedback = new ArrayList<>();
    final List<Map<String, String>> statistics = new ArrayList<>();
    final Map<String, String> imTokens = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final Random random = new Random();

    PortalServer(File dataDir, String host, int port) throws IOException {
        this.dataDir = dataDir;
        this.data = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "portal.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::handle);
        http.start();
        log.accept("portal server on http://" + host + ":" + port);
    }

    /** Starts the server once per JVM on 127.0.0.1, data from stubs/server/data. */
    public static synchronized PortalServer start() throws IOException {
        if (running == null) {
            running = new PortalServer(new File("stubs/server/data"), "127.0.0.1", PORT);
        }
        return running;
    }

    public static PortalServer get() {
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        ImServer.start(running);
        Thread.currentThread().join();
    }

    /** The SMS code last "sent" to a phone number (the SMS gateway is a device of its own). */
    public String smsCodeFor(String accNbr) {
        return smsCodes.get(accNbr);
    }

    public List<Map<String, String>> feedback() {
        return feedback;
    }

    /** The messages marked read (MSG_HAD_READ), as "login_code/msg_id". */
    public List<String> readMessages() {
        synchronized (readMessages) {
            return new ArrayList<>(readMessages);
        }
    }

    public List<Map<String, String>> statistics() {
        return statistics;
    }

    /** Service codes (or API names, IM INTF_CODEs, CpcWeb types) the server fails with HTTP 500, as
     *  when that service is down. */
    public final java.util.Set<String> down = ConcurrentHashMap.newKeySet();

    /** The operator changes an app's entry, e.g. publishes version 1.0.2 or sets app_status 10U
     *  (offline); its package then carries that version. */
    public void setApp(String appId, String key, String value) {
        app(appId).addProperty(key, value);
    }

    /** The operator publishes a portal client release, e.g. portal_version 1.0.1 with
     *  portal_force_update 10A (optional) or another value (forced). */
    public void setClient(String key, String value) {
        data.getAsJsonObject("client").addProperty(key, value);
    }

    /** The operator's notices, as QUERY_NOTICE_LIST lists them; emptied, none is published. */
    public JsonArray notices() {
        return arr("notices");
    }

    /** Logs every ticket of this user out, as an expired session would be. */
    public void expireTickets(String loginCode) {
        tickets.values().removeIf(u -> loginCode.equals(s(u, "login_code")));
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new LinkedHashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), p);
            readBody(ex, p, files);
            if (path.startsWith("/portal/api/")) {
                String code = p.get("service_code");
                String name = path.substring("/portal/api/".length());
                if (down.contains(name) || down.contains(String.valueOf(code))) {
                    send(ex, 500, "text/plain", "service down".getBytes());
                    return;
                }
                if ("FILE_0000".equals(code) || name.equals("file")) {
                    // Pictures are not stored files here: each is a generated solid 48x48 PNG
                    // whose colour comes from the data file entry with that file_id, or from the
                    // key's hash, where the portal returns the uploaded image.
                    send(ex, 200, "image/png", png(colourOf(p.get("file_id"))));
                    return;
                }
                json(ex, portal(code != null ? code : name, p, host(ex)));
            } else if (path.startsWith("/portal/download/")) {
                download(ex, path.substring("/portal/download/".length()));
            } else if (path.startsWith("/portal/h5")) {
                String page = "<html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><h3>"
                        + path.substring("/portal/h5".length()) + "</h3><p>" + p + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else if (down.contains(nz(p.get("INTF_CODE"))) || down.contains(nz(p.get("type")))) {
                send(ex, 500, "text/plain", "service down".getBytes());
            } else if (path.startsWith("/cpc_app/api/call")) {
                json(ex, imRest(p, files));
            } else if (path.startsWith("/CpcWeb/sale/accessInterface.do")) {
                json(ex, cpcWeb(p));
            } else if (path.startsWith("/plist")) {
                byte[] b = uploads.get(path.substring("/plist".length()));
                if (b == null) {
                    send(ex, 404, "text/plain", "not found".getBytes());
                } else {
                    send(ex, 200, "application/octet-stream", b);
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            log.accept("portal server error: " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    JsonObject portal(String code, Map<String, String> p, String host) {
        log.accept("<- " + code + " " + p);
        switch (code) {
            case "AUTHOR_0001":
                return login(p, host);
            case "AUTHOR_TICKEN": {
                JsonObject user = tickets.get(nz(p.get("login_ticken")));
                return user == null ? env("AT01", "票据无效，请重新登录", null) : loginReply(user, host, true);
            }
            case "PORTAL_SMS_SEND": {
                String acc = nz(p.get("acc_nbr"));
                if (user(acc) == null) {
                    return env("0001", "用户不存在", null);
                }
                // No SMS goes out here: the six-digit code is only stored in smsCodes and written
                // to the log, where smsCodeFor reads it back, whereas the portal's answer means
                // the code was sent to the phone.
                String sms = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(acc, sms);
                log.accept("SMS to " + acc + ": 验证码 " + sms);
                return env("0000", "验证码已发送", null);
            }
            case "PORTAL_SMS_VALIDATE":
                return smsOk(p) ? env("0000", "验证成功", null) : env("0001", "验证码错误", null);
            case "PASSWORD_RESET": {
                JsonObject u = user(nz(p.get("acc_nbr")));
                if (u == null || !smsOk(p)) {
                    return env("0001", "验证码错误", null);
                }
                u.addProperty("password", p.get("new_password"));
                smsCodes.remove(p.get("acc_nbr"));
                return env("0000", "密码重置成功", null);
            }
            default:
        }
        // Everything below needs a valid ticket, except the calls made before login.
        JsonObject user = tickets.get(nz(p.get("ticket")));
        boolean open = code.equals("PORTAL_0004") || code.equals("PORTAL_0007") || code.equals("PORTAL_STARTPIC_QRY")
                || code.equals("PORTAL_AD_QRY") || code.equals("QUERY_ADV_LIST") || code.equals("QUERY_NOTICE_LIST");
        if (user == null && !open) {
            return env("AT01", "登录已失效，请重新登录", null);
        }
        switch (code) {
            case "AUTHOR_0002":
                tickets.remove(p.get("ticket"));
                return env("AT00", "已退出", null);
            case "AUTHOR_0003": {
                JsonObject d = new JsonObject();
                d.addProperty("valid_result", "AT00");
                return env("0000", "ok", d);
            }
            case "AUTHOR_0004":
            case "PASSWORD_MODFY": {
                String old = first(p, "user_old_password", "old_password");
                String nw = first(p, "user_new_password", "new_password");
                String confirm = first(p, "user_confirm_password", "confirm_password");
                if (!s(user, "password").equals(old)) {
                    return env("0001", "原密码错误", null);
                }
                if (nw == null || nw.isEmpty() || (confirm != null && !confirm.equals(nw))) {
                    return env("0002", "两次输入的新密码不一致", null);
                }
                user.addProperty("password", nw);
                return env("0000", "密码修改成功", null);
            }
            case "PORTAL_0002":
                return appList(user, p, host);
            case "PORTAL_0003":
                return updateCheck(p);
            case "PORTAL_APP_SORT":
            case "PORTAL_0001": {
                JsonArray a = new JsonArray();
                for (JsonElement e : arr("sorts")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.addProperty("app_sort_id", o.get("sort_id").getAsString());
                    o.addProperty("app_sort_name", s(o, "sort_name"));
                    a.add(o);
                }
                return env("0000", "ok", a);
            }
            case "PORTAL_APP_PRE_QRY":
            case "PORTAL_0005": {
                JsonArray a = new JsonArray();
                for (JsonElement e : arr("apps")) {
                    JsonObject app = e.getAsJsonObject();
                    if (app.has("preset")) {
                        JsonObject o = new JsonObject();
                        o.addProperty("app_id", s(app, "app_id"));
                        o.addProperty("app_name", s(app, "name"));
                        o.addProperty("pkg_url", "apps/" + s(app, "app_id") + ".zip");
                        a.add(o);
                    }
                }
                return env("0000", "ok", a);
            }
            case "PORTAL_APP_AUTO":
                autoApp.put(s(user, "login_code"), nz(p.get("app_id")));
                return env("0000", "设置成功", null);
            case "PORTAL_0004":
                return clientUpdate(p);
            case "PORTAL_0007": {
                statistics.add(p);
                return env("0000", "ok", null);
            }
            case "PORTAL_STARTPIC_QRY":
            case "PORTAL_AD_QRY": {
                JsonArray a = new JsonArray();
                for (JsonElement e : arr(code.equals("PORTAL_AD_QRY") ? "ads" : "start_pictures")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.remove("color");
                    o.addProperty("file_url", "api/file?file_id=" + s(o, "file_id"));
                    a.add(o);
                }
                return env("0000", "ok", a);
            }
            case "QUERY_ADV_LIST": {
                JsonObject r = env("0", "ok", null);
                JsonArray a = new JsonArray();
                for (JsonElement e : arr("adverts")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.addProperty("message_photo", "data:image/png;base64,"
                            + java.util.Base64.getEncoder().encodeToString(png(s(o, "color"))));
                    o.remove("color");
                    a.add(o);
                }
                r.add("messageLst", a);
                return r;
            }
            case "QUERY_NOTICE_LIST": {
                JsonObject r = env("0", "ok", null);
                r.add("noticeLst", arr("notices"));
                return r;
            }
            case "THD_INTF_MSG_QRY": {
                JsonArray a = new JsonArray();
                for (JsonElement e : arr("message_sorts")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    for (JsonElement item : o.getAsJsonArray("sort_items")) {
                        // A category without sort_url lists the messages kept on the phone.
                        if (item.getAsJsonObject().has("sort_url")) {
                            item.getAsJsonObject().addProperty("sort_url",
                                    "http://" + host + "/portal/" + s(item.getAsJsonObject(), "sort_url"));
                        }
                    }
                    a.add(o);
                }
                return env("0000", "ok", a);
            }
            case "PORTAL_MSG_LIST_QRY":
            case "MSG_SORT":
                return messages(p, host);
            case "MSG_HAD_READ":
                synchronized (readMessages) {
                    readMessages.add(s(user, "login_code") + "/" + p.get("msg_id"));
                }
                return env("0000", "已读", null);
            case "MPPS2_QUESTION_CLASS_QRY": {
                JsonObject d = new JsonObject();
                d.add("ord_detail_list", arr("feedback_types"));
                return env("0000", "ok", d);
            }
            case "RET_ADD": {
                if (nz(p.get("ret_desc")).trim().isEmpty()) {
                    return env("0001", "反馈内容不能为空", null);
                }
                p.put("login_code", s(user, "login_code"));
                feedback.add(p);
                return env("0000", "反馈提交成功", null);
            }
            case "PORTAL_UPDATE_LOG": {
                JsonArray rows = new JsonArray();
                for (JsonElement e : arr("update_logs")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.addProperty("icon_url", "icons/" + s(o, "app_id") + ".png");
                    rows.add(o);
                }
                JsonObject d = new JsonObject();
                d.add("rows", rows);
                return env("0000", "ok", d);
            }
            case "AUTHOR_0006": {
                return env("0000", "ok", userData(user, host));
            }
            default:
                return env("0001", "未知服务 " + code, null);
        }
    }

    private JsonObject login(Map<String, String> p, String host) {
        JsonObject u = user(nz(p.get("login_code")));
        if (u == null || !s(u, "password").equals(p.get("login_password"))) {
            return env("AT02", "用户名或密码错误", null);
        }
        return loginReply(u, host, false);
    }

    private JsonObject loginReply(JsonObject u, String host, boolean withPassword) {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, u);
        JsonObject d = userData(u, host);
        d.addProperty("ticket", ticket);
        if (withPassword) {
            d.addProperty("password", s(u, "password"));
        }
        return env("AT00", "登录成功", d);
    }

    private JsonObject userData(JsonObject u, String host) {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"login_code", "user_id", "user_name", "sex", "acc_nbr", "eff_date", "exp_date",
                "latn_id", "department", "region_name", "email_addr"}) {
            d.addProperty(k, s(u, k));
        }
        d.addProperty("file_url", "http://" + host + "/portal/download/");
        JsonArray roles = new JsonArray(), items = new JsonArray(), hide = new JsonArray(), auto = new JsonArray();
        for (JsonElement re : u.getAsJsonArray("roles")) {
            JsonObject role = role(re.getAsString());
            JsonObject r = role.deepCopy();
            r.remove("apps");
            r.remove("hidden");
            r.remove("auto");
            roles.add(r);
            for (JsonElement a : role.getAsJsonArray("apps")) {
                items.add(pair("app_id", a.getAsString(), role));
            }
            for (JsonElement a : role.getAsJsonArray("hidden")) {
                hide.add(pair("app_id", a.getAsString(), role));
            }
            String chosen = autoApp.get(s(u, "login_code"));
            if (chosen != null && !chosen.equals("-1")) {
                auto.add(pair("app_id", chosen, role));
            }
        }
        d.add("role_items", roles);
        d.add("items", items);
        d.add("app_hide_items", hide);
        d.add("auto_app_items", auto);
        d.add("sub_account_items", u.getAsJsonArray("sub_accounts"));
        return d;
    }

    private JsonObject pair(String key, String value, JsonObject role) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        o.addProperty("role_id", s(role, "role_id"));
        o.addProperty("dept_id", s(role, "dept_id"));
        return o;
    }

    private JsonObject appList(JsonObject user, Map<String, String> p, String host) {
        String sort = nz(first(p, "app_sort_ids", "app_sort_id"));
        String name = nz(p.get("app_name"));
        String ids = nz(first(p, "app_ids", "app_id"));
        JsonArray rows = new JsonArray();
        for (JsonElement e : arr("apps")) {
            JsonObject app = e.getAsJsonObject();
            if ((!sort.isEmpty() && !sort.equals("null") && !sort.equals(s(app, "app_sort_id")))
                    || (!name.isEmpty() && !name.equals("null") && !s(app, "name").contains(name))
                    || (!ids.isEmpty() && !ids.equals("null") && !("," + ids + ",").contains("," + s(app, "app_id") + ","))) {
                continue;
            }
            rows.add(appRow(app));
        }
        int page = parse(p.get("cur_page"), 1), size = parse(p.get("page_size"), 1000);
        JsonArray pageRows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            pageRows.add(rows.get(i));
        }
        JsonObject d = new JsonObject();
        d.add("rows", pageRows);
        d.addProperty("total", rows.size());
        return env("0000", "ok", d);
    }

    private JsonObject appRow(JsonObject app) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"app_id", "name", "app_sort_id", "version", "content", "size", "on_line_time",
                "region_name", "runModel", "app_status"}) {
            o.addProperty(k, s(app, k));
        }
        String id = s(app, "app_id");
        o.addProperty("list_icon_url", "icons/" + id + ".png");
        o.addProperty("install_icon_url", "icons/" + id + ".png");
        o.addProperty("detail_icon_url", "icons/" + id + ".png");
        o.addProperty("pkg_url", "apps/" + id + ".zip");
        JsonArray imgs = new JsonArray();
        JsonObject img = new JsonObject();
        img.addProperty("img_url", "icons/" + id + ".png");
        imgs.add(img);
        o.add("preview_imges", imgs);
        return o;
    }

    private JsonObject updateCheck(Map<String, String> p) {
        JsonArray out = new JsonArray();
        JsonArray sent;
        try {
            sent = JsonParser.parseString(nz(p.get("app_version_list"))).getAsJsonArray();
        } catch (Exception e) {
            sent = new JsonArray();
        }
        for (JsonElement e : sent) {
            JsonObject have = e.getAsJsonObject();
            JsonObject app = app(s(have, "app_id"));
            if (app == null) {
                continue;
            }
            boolean offline = "10U".equals(s(app, "app_status"));
            if (offline || compare(s(have, "version"), s(app, "version")) < 0) {
                JsonObject o = new JsonObject();
                // 10U: taken offline, to be uninstalled; 10I: a newer version to install.
                o.addProperty("app_status", offline ? "10U" : "10I");
                o.addProperty("app_id", s(app, "app_id"));
                o.addProperty("app_force_update", s(app, "app_force_update"));
                o.addProperty("app_update_log", s(app, "update_log"));
                o.addProperty("cur_version", s(app, "version"));
                o.addProperty("pkg_url", "apps/" + s(app, "app_id") + ".zip");
                o.addProperty("update_date", s(app, "update_date"));
                o.addProperty("sort_id", s(app, "app_sort_id"));
                out.add(o);
            }
        }
        return env("0000", "ok", out);
    }

    private JsonObject clientUpdate(Map<String, String> p) {
        JsonObject c = data.getAsJsonObject("client");
        if (compare(nz(p.get("portal_version")), s(c, "portal_version")) >= 0) {
            return env("0000", "已是最新版本", null);
        }
        JsonObject d = c.deepCopy();
        d.addProperty("file_size", String.valueOf(portalApk().length));
        return env("0000", "有新版本", d);
    }

    private JsonObject messages(Map<String, String> p, String host) {
        String id = p.get("msg_id");
        String sortId = p.get("msg_sort_id");
        JsonArray a = new JsonArray();
        for (JsonElement e : arr("messages")) {
            JsonObject m = e.getAsJsonObject();
            if ((id != null && !id.isEmpty() && !id.equals("null") && !id.equals(s(m, "msg_id")))
                    || (sortId != null && !sortId.equals(s(m, "sort_id")))) {
                continue;
            }
            JsonObject content = new JsonObject();
            content.addProperty("title", s(m, "title"));
            content.addProperty("content", s(m, "content"));
            content.addProperty("msg_type", s(m, "msg_type"));
            content.addProperty("app_id", s(m, "app_id"));
            content.addProperty("action_page", s(m, "action_page"));
            content.addProperty("create_date", s(m, "create_date"));
            JsonObject params = new JsonObject();
            params.addProperty("msg_type", s(m, "msg_type"));
            params.addProperty("app_id", s(m, "app_id"));
            params.addProperty("action_page", s(m, "action_page"));
            params.addProperty("msg_id", s(m, "msg_id"));
            content.addProperty("params", params.toString());
            JsonArray files = new JsonArray();
            for (JsonElement fe : m.getAsJsonArray("files")) {
                JsonObject f = fe.getAsJsonObject().deepCopy();
                f.addProperty("download_url", "http://" + host + "/portal/download/" + s(f, "download_url"));
                files.add(f);
            }
            content.add("files", files);
            JsonObject o = new JsonObject();
            o.addProperty("msg_id", s(m, "msg_id"));
            o.addProperty("create_date", s(m, "create_date"));
            o.addProperty("msg_code", s(m, "msg_code"));
            o.addProperty("msg_content", content.toString());
            a.add(o);
        }
        return env("0000", "ok", a);
    }

    // ------------------------------------------------------------------ IM REST and CpcWeb

    JsonObject imRest(Map<String, String> p, Map<String, byte[]> files) {
        String code = nz(p.get("INTF_CODE"));
        log.accept("<- IM " + code + " " + p.get("SERVICE_PARAM"));
        JsonObject sp;
        try {
            sp = JsonParser.parseString(nz(p.get("SERVICE_PARAM"))).getAsJsonObject();
        } catch (Exception e) {
            sp = new JsonObject();
        }
        switch (code) {
            case "CPC_OUT_GET_TOKEN": {
                String staff = s(sp, "staff_id");
                if (staffUser(staff) == null) {
                    return res(1, "用户不存在", null);
                }
                String token = UUID.randomUUID().toString();
                imTokens.put(token, staff);
                JsonObject d = new JsonObject();
                d.addProperty("token", token);
                d.addProperty("staff_id", staff);
                d.addProperty("staff_name", s(staffUser(staff), "user_name"));
                d.addProperty("code", staff);
                return res(0, "ok", d);
            }
            case "CPC_OUT_GET_GROUP": {
                JsonArray a = new JsonArray();
                String status = s(sp, "demand_status");
                for (JsonElement e : arr("groups")) {
                    JsonObject g = e.getAsJsonObject();
                    if (g.getAsJsonArray("members").toString().contains("\"" + s(sp, "staff_id") + "\"")
                            && (status.isEmpty() || status.equals(s(g, "demand_status")))) {
                        JsonObject o = g.deepCopy();
                        o.remove("members");
                        a.add(o);
                    }
                }
                // One page of page_size groups (all of them without a page_size); count is the total.
                int size = parse(s(sp, "page_size"), 0), from = (parse(s(sp, "page_no"), 1) - 1) * size;
                JsonArray page = new JsonArray();
                for (int i = from; i < a.size() && (size == 0 || i < from + size); i++) {
                    page.add(a.get(i));
                }
                JsonObject d = new JsonObject();
                d.add("data", page);
                d.addProperty("count", a.size());
                return res(0, "ok", d);
            }
            case "CPC_OUT_GET_GROUP_USERS": {
                JsonArray a = new JsonArray();
                JsonObject g = group(s(sp, "group_id"));
                if (g != null) {
                    for (JsonElement m : g.getAsJsonArray("members")) {
                        JsonObject u = staffUser(m.getAsString());
                        JsonObject o = new JsonObject();
                        o.addProperty("staff_id", m.getAsString());
                        o.addProperty("staff_name", u != null ? s(u, "user_name") : invitedName(m.getAsString()));
                        a.add(o);
                    }
                }
                JsonObject d = new JsonObject();
                d.add("data", a);
                d.addProperty("count", a.size());
                return res(0, "ok", d);
            }
            case "CPC_GET_GROUP_BY_GROUPID": {
                JsonObject g = group(s(sp, "group_id"));
                if (g == null) {
                    return res(1, "群组不存在", null);
                }
                JsonObject o = g.deepCopy();
                o.remove("members");
                return res(0, "ok", o);
            }
            case "CPC_GET_ROAM_MESSAGE": {
                JsonObject d = new JsonObject();
                d.add("roamMessageInfos", ImServer.roam(s(sp, "to_groupId"), parse(s(sp, "page_no"), 1),
                        parse(s(sp, "page_size"), 20)));
                return res(0, "ok", d);
            }
            case "UPLOAD_FILEUPIMG":
            case "CPC_IN_FILEUPDATE": {
                JsonArray a = new JsonArray();
                for (Map.Entry<String, byte[]> f : files.entrySet()) {
                    String path = "/" + UUID.randomUUID().toString().substring(0, 8) + "/" + f.getKey();
                    uploads.put(path, f.getValue());
                    JsonObject o = new JsonObject();
                    o.addProperty("ANNEX_URL", path);
                    o.addProperty("ANNEX_NAME", f.getKey());
                    o.addProperty("ANNEX_PATH", path);
                    o.addProperty("SMALL_NAME", f.getKey());
                    o.addProperty("ANNEX_ID", String.valueOf(uploads.size()));
                    o.addProperty("DEMAND_ID", s(sp, "demand_id"));
                    a.add(o);
                }
                return a.size() == 0 ? res(1, "没有文件", null) : res(0, "上传成功", a);
            }
            case "CPC_IN_ADD_USER_TO_GROUP":
            case "CPC_IN_CREATE_GROUP": {
                JsonObject g = code.equals("CPC_IN_CREATE_GROUP") ? null : group(s(sp, "demand_id"));
                if (g == null) {
                    g = new JsonObject();
                    g.addProperty("group_id", "g" + (arr("groups").size() + 1));
                    g.addProperty("group_name", nz(s(sp, "user_name")) + "的咨询");
                    g.addProperty("demand_status", "10A");
                    g.add("members", new JsonArray());
                    arr("groups").add(g);
                }
                JsonArray staff = JsonParser.parseString(sp.has("params") ? sp.get("params").isJsonArray()
                        ? sp.get("params").toString() : s(sp, "params") : "[]").getAsJsonArray();
                for (JsonElement e : staff) {
                    g.getAsJsonArray("members").add(s(e.getAsJsonObject(), "staff_id"));
                }
                return res(0, "邀请成功", g);
            }
            default:
                return res(1, "未知接口 " + code, null);
        }
    }

    JsonObject cpcWeb(Map<String, String> p) {
        String type = nz(p.get("type"));
        JsonObject r = new JsonObject();
        JsonArray a = new JsonArray();
        if (type.equals("1059")) {
            a = arr("support_staff");
        } else if (type.equals("1022")) {
            for (JsonElement e : arr("ask_types")) {
                if (s(e.getAsJsonObject(), "P_ASK_ID").equals(nz(p.get("pid")))) {
                    a.add(e);
                }
            }
        } else if (type.equals("1023")) {
            for (JsonElement e : arr("experts")) {
                if (s(e.getAsJsonObject(), "ASK_ID").equals(nz(p.get("askId")))) {
                    a.add(e);
                }
            }
        }
        r.addProperty("code", 0);
        r.addProperty("msg", "ok");
        r.add("data", a);
        return r;
    }

    // ------------------------------------------------------------------ files

    private void download(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("icons/")) {
            send(ex, 200, "image/png", png(colourOf(path)));
        } else if (path.startsWith("apps/") && path.endsWith(".zip")) {
            File dir = new File(dataDir, "apps/" + path.substring(5, path.length() - 4));
            if (!dir.isDirectory()) {
                send(ex, 404, "text/plain", "no such app".getBytes());
                return;
            }
            send(ex, 200, "application/zip", zip(dir, host(ex)));
        } else if (path.startsWith("portal/")) {
            send(ex, 200, "application/vnd.android.package-archive", portalApk());
        } else if (path.startsWith("files/")) {
            // An attachment is not served here: the body is only a line of text naming the
            // requested path, where the portal returns the file itself.
            send(ex, 200, "text/plain; charset=utf-8", ("附件 " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes());
        }
    }

    /** An app package: the folder's files, app.xml with this server's address, an icon, and for
     *  a native app a package file. */
    byte[] zip(File dir, String host) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bos)) {
            File[] files = dir.listFiles();
            boolean nativeApp = false;
            for (File f : files) {
                byte[] b = Files.readAllBytes(f.toPath());
                if (f.getName().equals("app.xml")) {
                    String xml = new String(b, StandardCharsets.UTF_8).replace("{host}", host);
                    JsonObject app = app(dir.getName());
                    if (app != null) {
                        xml = xml.replaceAll("<version>[^<]*</version>", "<version>" + s(app, "version") + "</version>");
                    }
                    nativeApp = xml.contains("<runModel>npk</runModel>");
                    b = xml.getBytes(StandardCharsets.UTF_8);
                }
                z.putNextEntry(new ZipEntry(f.getName()));
                z.write(b);
                z.closeEntry();
            }
            z.putNextEntry(new ZipEntry("icon.png"));
            z.write(png(colourOf(dir.getName())));
            z.closeEntry();
            if (nativeApp) {
                z.putNextEntry(new ZipEntry(dir.getName() + ".apk"));
                z.write(portalApk());
                z.closeEntry();
            }
        }
        return bos.toByteArray();
    }

    /** A package file for the installer (a zip holding a manifest note). */
    private byte[] portalApk() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bos)) {
            z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            z.write("<manifest/>".getBytes());
            z.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }

    private String colourOf(String key) {
        for (String list : new String[]{"adverts", "start_pictures", "ads"}) {
            for (JsonElement e : arr(list)) {
                JsonObject o = e.getAsJsonObject();
                if (key != null && (key.equals(s(o, "file_id")) || key.equals(s(o, "message_id")))) {
                    return s(o, "color");
                }
            }
        }
        return String.format("#%06X", (key == null ? 0 : key.hashCode()) & 0x7F7F7F);
    }

    /** A 48x48 PNG of one solid colour. */
    static byte[] png(String colour) {
        int c = Integer.parseInt(colour.substring(1), 16);
        int w = 48, h = 48;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(c >> 16);
                raw.write(c >> 8 & 0xFF);
                raw.write(c & 0xFF);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] buf = new byte[65536];
        int n = d.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] b) {
        int len = b.length;
        out.write(new byte[]{(byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len}, 0, 4);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(b);
        out.write(type.getBytes(), 0, 4);
        out.write(b, 0, b.length);
        long v = crc.getValue();
        out.write(new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v}, 0, 4);
    }

    // ------------------------------------------------------------------ helpers

    private boolean smsOk(Map<String, String> p) {
        String sent = smsCodes.get(nz(p.get("acc_nbr")));
        return sent != null && sent.equals(p.get("random_code"));
    }

    /** A user by login code or phone number. */
    JsonObject user(String key) {
        for (JsonElement e : arr("users")) {
            JsonObject u = e.getAsJsonObject();
            if (key.equals(s(u, "login_code")) || key.equals(s(u, "acc_nbr"))) {
                return u;
            }
        }
        return null;
    }

    JsonObject staffUser(String staffId) {
        for (JsonElement e : arr("users")) {
            if (staffId.equals(s(e.getAsJsonObject(), "user_id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The name of a support staff member or an expert invited into a group, else the id. */
    String invitedName(String staffId) {
        for (String list : new String[] {"support_staff", "experts"}) {
            for (JsonElement e : arr(list)) {
                if (staffId.equals(s(e.getAsJsonObject(), "STAFF_ID"))) {
                    return s(e.getAsJsonObject(), "STAFF_NAME");
                }
            }
        }
        return staffId;
    }

    JsonObject group(String id) {
        for (JsonElement e : arr("groups")) {
            if (id.equals(s(e.getAsJsonObject(), "group_id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject role(String id) {
        for (JsonElement e : arr("roles")) {
            if (id.equals(s(e.getAsJsonObject(), "role_id"))) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException("no role " + id);
    }

    private JsonObject app(String id) {
        for (JsonElement e : arr("apps")) {
            if (id.equals(s(e.getAsJsonObject(), "app_id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonArray arr(String name) {
        return data.getAsJsonArray(name);
    }

    static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static String nz(String v) {
        return v == null ? "" : v;
    }

    private static String first(Map<String, String> p, String a, String b) {
        return p.get(a) != null && !p.get(a).equals("null") ? p.get(a) : p.get(b);
    }

    private static int parse(String v, int dflt) {
        try {
            return Integer.parseInt(v);
        } catch (Exception e) {
            return dflt;
        }
    }

    /** Compares dotted versions part by part as numbers. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? parse(x[i], 0) : 0, i < y.length ? parse(y[i], 0) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static JsonObject env(String code, String msg, JsonElement d) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (d != null) {
            o.add("data", d);
        }
        return o;
    }

    private static JsonObject res(int code, String desc, JsonElement d) {
        JsonObject o = new JsonObject();
        o.addProperty("RES_CODE", code);
        o.addProperty("RES_DESC", desc);
        if (d != null) {
            o.add("RES_DATA", d);
        }
        return o;
    }

    private static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h != null ? h : "127.0.0.1:" + PORT;
    }

    private static void json(HttpExchange ex, JsonObject o) throws IOException {
        log.accept("-> " + o.toString().substring(0, Math.min(300, o.toString().length())));
        send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** Query strings and form bodies; a value that is not valid percent-encoding is kept as sent. */
    private static void parseQuery(String q, Map<String, String> p) {
        if (q == null) {
            return;
        }
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                p.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
            }
        }
    }

    private static String decode(String v) {
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    private static void readBody(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0) {
            return;
        }
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) {
                    continue;
                }
                String head = part.substring(0, headEnd);
                String value = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (file.find()) {
                    files.put(new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
                            value.getBytes(StandardCharsets.ISO_8859_1));
                } else if (name.find()) {
                    p.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), p);
        }
    }
}
