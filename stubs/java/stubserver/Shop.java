// Stand-in part of the stub server (see StubServer): the shop's API answers (startup, menu, family buy,
// QR and password sign-in, user page, play authorisation), worked out from stubs/data.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

/**
 * Holds sign-ins, QR states, tokens and family-buy counts only in memory maps, so a restart or
 * reset() forgets them all. A family-buy send only counts against the daily limit and delivers
 * nothing, and each play authorisation returns a CDNToken made from a counter and the clock.
 */
final class Shop {
    /** uid whose QR code was handed out -> token once a phone confirmed it ("" until then). */
    private static final Map<String, String> QR = new ConcurrentHashMap<>();
    private static final Map<String, String> UID_TOKEN = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> TOKENS = new ConcurrentHashMap<>();
    /** "date|phone" -> family-buy sends accepted that day. */
    private static final Map<String, Integer> FAMILY = new ConcurrentHashMap<>();
    private static final AtomicInteger TASK = new AtomicInteger();

    static void reset() {
        QR.clear();
        UID_TOKEN.clear();
        TOKENS.clear();
        FAMILY.clear();
    }

    static JSONObject ok(String msg) {
        return fail(200, msg);
    }

    static JSONObject fail(int code, String msg) {
        JSONObject o = new JSONObject();
        o.put("retcode", String.valueOf(code));
        o.put("retmsg", msg);
        return o;
    }

    private static Res withData(String msg, Object data) {
        JSONObject o = ok(msg);
        o.put("data", data);
        return Res.json(o);
    }

    static Res startup(Req r) throws IOException {
        if (empty(r.params.get("appName")) || empty(r.params.get("appVerCode"))) {
            return Res.json(fail(400, "appName and appVerCode are required"));
        }
        JSONObject d = StubServer.data("startup");
        JSONObject info = d.getJSONObject("startup_info");
        JSONArray areas = new JSONArray();
        for (Object o : StubServer.data("channels").getJSONArray("areas")) {
            JSONObject a = new JSONObject();
            a.put("id", ((JSONObject) o).getIntValue("id"));
            a.put("name", ((JSONObject) o).getString("name"));
            areas.add(a);
        }
        info.put("area_list", areas);
        String offer = System.getProperty("stub.version", "");
        offer = offer.isEmpty() ? d.getString("offer") : offer;
        JSONObject version = d.getJSONObject("versions").getJSONObject(offer);
        if (version == null) {
            return Res.json(fail(500, "no app version '" + offer + "' in startup.json"));
        }
        if (!version.containsKey("sign")) {
            version.put("sign", Media.md5(Media.apk(version.getString("url"))));
        }
        JSONObject server = new JSONObject();
        server.put("timestamp", System.currentTimeMillis());
        JSONObject data = new JSONObject();
        data.put("startup_info", info);
        data.put("app_version", version);
        data.put("server_info", server);
        return withData("ok", data);
    }

    /** The area's channels, each item laid out around now: the now_index item runs now, the others before and after it. */
    static Res menu(Req r) throws IOException {
        JSONObject d = StubServer.data("channels");
        JSONObject area = null;
        for (Object o : d.getJSONArray("areas")) {
            if (String.valueOf(((JSONObject) o).getIntValue("id")).equals(r.params.get("area"))) {
                area = (JSONObject) o;
            }
        }
        if (area == null) {
            return Res.json(fail(404, "unknown area " + r.params.get("area")));
        }
        long now = System.currentTimeMillis();
        JSONArray out = new JSONArray();
        for (Object id : area.getJSONArray("channels")) {
            out.add(schedule(channel(d, ((Number) id).intValue()), now));
        }
        return withData("ok", out);
    }

    private static JSONObject schedule(JSONObject ch, long now) {
        JSONArray items = ch.getJSONArray("playlist");
        int at = ch.getIntValue("now_index");
        long slot = items.getJSONObject(at).getLongValue("minutes") * 60000L;
        long begin = now - now % slot;
        for (int i = 0; i < at; i++) {
            begin -= items.getJSONObject(i).getLongValue("minutes") * 60000L;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONArray list = new JSONArray();
        for (Object o : items) {
            JSONObject p = new JSONObject((JSONObject) o);
            long end = begin + p.getLongValue("minutes") * 60000L;
            p.remove("minutes");
            p.remove("media_seconds");
            p.put("begin_time", f.format(new Date(begin)));
            p.put("end_time", f.format(new Date(end)));
            boolean running = now >= begin && now < end;
            // Type 1: replay / live / orderable; other types: VOD playing now / VOD.
            p.put("status", ch.getIntValue("type") == 1 ? (running ? 1 : now < begin ? 2 : 3) : (running ? 4 : 5));
            list.add(p);
            begin = end;
        }
        JSONObject c = new JSONObject(ch);
        c.remove("now_index");
        c.put("playlist", list);
        return c;
    }

    static JSONObject channel(JSONObject d, int id) {
        for (Object o : d.getJSONArray("channels")) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static List<JSONObject> items(JSONObject d) {
        List<JSONObject> all = new ArrayList<>();
        for (Object c : d.getJSONArray("channels")) {
            for (Object o : ((JSONObject) c).getJSONArray("playlist")) {
                all.add((JSONObject) o);
            }
        }
        return all;
    }

    static Res familyBuy(Req r) throws IOException {
        String phone = r.params.getOrDefault("phone", "").trim();
        String code = r.params.get("commodity_id");
        if (!phone.matches("1\\d{10}")) {
            return Res.json(fail(400, "invalid phone number"));
        }
        if (items(StubServer.data("channels")).stream().noneMatch(i -> i.getString("commodity_code").equals(code))) {
            return Res.json(fail(404, "unknown commodity " + code));
        }
        int limit = StubServer.data("accounts").getIntValue("family_buy_daily_limit");
        String key = LocalDate.now() + "|" + phone;
        synchronized (FAMILY) {
            int sent = FAMILY.getOrDefault(key, 0);
            if (sent >= limit) {
                return Res.json(fail(429, "family buy limit of " + limit + " a day reached"));
            }
            FAMILY.put(key, sent + 1);
        }
        return Res.json(ok("sent"));
    }

    static Res account(Req r, String op) throws IOException {
        String uid = r.params.get("uid");
        if (empty(uid)) {
            return Res.json(fail(400, "uid is required"));
        }
        boolean post = r.method.equals("POST");
        switch (op) {
            case "qrcode":
                QR.putIfAbsent(uid, "");
                JSONObject qr = new JSONObject();
                qr.put("content", "http://www.tvshop.example/ott/scan?uid=" + uid);
                return withData("ok", qr);
            case "checkLogin":
                String scanned = QR.get(uid);
                return empty(scanned) ? Res.json(ok("waiting for the scan")) : withData("ok", token(scanned));
            case "login":
                JSONObject acc = account(r.params.get("phone"));
                if (!post || acc == null || !acc.getString("password").equals(r.params.get("password"))) {
                    return Res.json(fail(401, "wrong phone number or password"));
                }
                return withData("ok", token(signIn(uid, acc)));
            case "logout":
                if (!post) {
                    return Res.json(fail(405, "POST required"));
                }
                String t = UID_TOKEN.remove(uid);
                QR.remove(uid);
                if (t == null) {
                    return Res.json(fail(404, "not signed in"));
                }
                TOKENS.remove(t);
                return Res.json(ok("signed out"));
            default:
                return Res.notFound(r);
        }
    }

    private static JSONObject token(String t) {
        JSONObject o = new JSONObject();
        o.put("token", t);
        return o;
    }

    private static JSONObject account(String phone) throws IOException {
        for (Object o : StubServer.data("accounts").getJSONArray("accounts")) {
            if (((JSONObject) o).getString("phone").equals(phone)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static String signIn(String uid, JSONObject acc) {
        String t = UUID.randomUUID().toString().replace("-", "");
        String old = UID_TOKEN.put(uid, t);
        if (old != null) {
            TOKENS.remove(old);
        }
        TOKENS.put(t, acc);
        return t;
    }

    /** The phone's side of a QR sign-in: the uid must have been shown a QR code; phone null = first account. */
    static String confirmQr(String uid, String phone) {
        try {
            JSONObject acc = phone != null ? account(phone)
                    : StubServer.data("accounts").getJSONArray("accounts").getJSONObject(0);
            if (uid == null || !QR.containsKey(uid) || acc == null) {
                return null;
            }
            String t = signIn(uid, acc);
            QR.put(uid, t);
            return t;
        } catch (IOException e) {
            return null;
        }
    }

    /** www.tvshop.example/ott/...: the user page, and the page the phone opens when it scans the QR code. */
    static Res page(Req r, String op) {
        if (op.equals("scan")) {
            String t = confirmQr(r.params.get("uid"), r.params.get("phone"));
            return t == null ? Res.html(404, html("扫码登录", "二维码无效或已过期"))
                    : Res.html(200, html("扫码登录", "电视已登录：" + TOKENS.get(t).getString("name")));
        }
        if (!op.equals("ottMyInfo")) {
            return Res.notFound(r);
        }
        String token = r.method.equals("POST") ? r.params.get("token") : null;
        JSONObject acc = token == null ? null : TOKENS.get(token);
        if (acc == null) {
            return Res.html(200, html("我的信息", "您还没有登录，请在个人中心登录。"));
        }
        String phone = acc.getString("phone");
        return Res.html(200, html("我的信息", "<p class=\"name\">" + acc.getString("name") + "</p><p class=\"phone\">"
                + phone.substring(0, 3) + "****" + phone.substring(7) + "</p><p class=\"points\">积分："
                + acc.getIntValue("points") + "</p>"));
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    /** Play authorisation: ItemType 2 live and 3 replay take a channel's item_code, 0 (VOD) an item's item_code and clip_code. */
    static Res auth(Req r) throws IOException {
        Map<String, String> p = r.params;
        JSONObject d = StubServer.data("channels");
        String type = p.getOrDefault("ItemType", ""), code = p.getOrDefault("ItemCode", ""), clip = p.getOrDefault("ClipCode", "");
        String path = null;
        if (empty(p.get("UserID")) || empty(p.get("UserToken"))) {
            return authFailure(401, "UserID and UserToken are required");
        }
        if (type.equals("2") || type.equals("3")) {
            for (Object c : d.getJSONArray("channels")) {
                if (code.equals(((JSONObject) c).getString("item_code"))) {
                    path = (type.equals("2") ? "/live/" : "/replay/") + code + ".m3u8";
                }
            }
        } else if (type.equals("0")) {
            for (JSONObject i : items(d)) {
                if (code.equals(i.getString("item_code")) && clip.equals(i.getString("clip_code"))) {
                    path = "/vod/" + code + "/" + clip + ".m3u8";
                }
            }
        }
        if (path == null) {
            return authFailure(404, "no such item: ItemType " + type + " ItemCode " + code);
        }
        int task = TASK.incrementAndGet();
        JSONObject auth = new JSONObject();
        auth.put("CDNToken", "cdn" + task + Long.toHexString(System.nanoTime()));
        JSONObject body = new JSONObject();
        body.put("PlayURL", d.getString("media_base") + path + "?taskID=" + task);
        body.put("AuthInfo", new JSONArray(List.of(auth)));
        return authReply(0, "success", body);
    }

    private static Res authFailure(int code, String msg) {
        return authReply(code, msg, new JSONObject());
    }

    private static Res authReply(int code, String msg, JSONObject body) {
        JSONObject header = new JSONObject();
        header.put("RC", code);
        header.put("RM", msg);
        JSONObject response = new JSONObject();
        response.put("Header", header);
        response.put("Body", body);
        JSONObject o = new JSONObject();
        o.put("Response", response);
        return Res.json(o);
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private Shop() {
    }
}
