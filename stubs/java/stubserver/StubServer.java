// Stand-in for the shop's servers (startup, menu, account, family buy, user page, play authorisation,
// stats and QoS log collection, streams, images and APK download): one server on the loopback
// address, answering from the data files in stubs/data. The app keeps its own URLs; its JVM maps every
// host name to 127.0.0.1 through -Djdk.net.hosts.file=stubs/hosts and trusts this server's
// certificate through -Djavax.net.ssl.trustStore.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start with {@link #start()} (idempotent) or {@link #main}. System properties: stub.http.port (80),
 * stub.https.port (443), stub.keystore / stub.keystore.password (default: javax.net.ssl.trustStore and
 * its password, else target/stub-server.jks, stubpass), stub.data (stubs/data), stub.log (request log
 * file, default stub-requests.log beside the key store), stub.version (which app version startup offers: a
 * key of "versions" in stubs/data/startup.json, e.g. newer, forced, badsign; unset or empty: its "offer"),
 * stub.fail (API paths that fail, read on each request: see {@link #failing}).
 */
public final class StubServer {
    static final List<String> API_HOSTS = Arrays.asList("api.tvshop.example", "api.tvmall.example", "api.shop.example");
    static final List<String> ACCOUNT_HOSTS = Arrays.asList("api.shoptv.example", "api.homeshop.example");

    private static final List<String> LINES = new ArrayList<>();
    /** stub.fail entry -> requests it has seen. */
    private static final Map<String, Integer> FAILED = new ConcurrentHashMap<>();
    private static HttpServer sHttp;
    private static HttpsServer sHttps;
    /** Another process already serves the ports: the static methods below then ask it over HTTP. */
    private static boolean sRemote;

    public static void main(String[] args) {
        start();
        System.out.println("stub server on 127.0.0.1:" + httpPort() + " (http) and :" + httpsPort()
                + " (https), data " + dataDir().getAbsolutePath() + ", log " + logFile().getAbsolutePath());
    }

    public static synchronized void start() {
        if (sHttp != null || sRemote) {
            return;
        }
        InetAddress lo;
        try {
            lo = InetAddress.getByName(API_HOSTS.get(0)); // the loopback address that the hosts file gives
            HttpServer http = HttpServer.create(new InetSocketAddress(lo, httpPort()), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, httpsPort()), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer s : new HttpServer[] {http, https}) {
                s.createContext("/", StubServer::exchange);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
            }
            sHttp = http;
            sHttps = https;
        } catch (BindException e) {
            System.err.println("stub server: ports in use, using the server already there (" + e + ")");
            sRemote = true;
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
    }

    /** The collected requests (all but /stub/ ones), one JSON object a line (method, scheme, host, path, params). */
    public static List<String> requestLines() {
        if (sRemote) {
            String body = remote("requests");
            return body.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(body.split("\n")));
        }
        synchronized (LINES) {
            return new ArrayList<>(LINES);
        }
    }

    /** The params of the collected requests whose path contains pathPart (e.g. "/dfgw/appstart"). */
    public static List<JSONObject> requests(String pathPart) {
        List<JSONObject> out = new ArrayList<>();
        for (String line : requestLines()) {
            JSONObject o = JSON.parseObject(line);
            if (o.getString("path").contains(pathPart)) {
                out.add(o.getJSONObject("params"));
            }
        }
        return out;
    }

    /** Forgets collected requests, sessions, QR codes and family-buy counts. */
    public static void reset() {
        if (sRemote) {
            remote("reset");
            return;
        }
        synchronized (LINES) {
            LINES.clear();
        }
        FAILED.clear();
        Shop.reset();
    }

    /** What the phone does when it scans the TV's QR code: signs the uid in as phone (null: first account). */
    public static boolean confirmQr(String uid, String phone) {
        if (sRemote) {
            return remote("confirm?uid=" + enc(uid) + (phone == null ? "" : "&phone=" + enc(phone))) != null;
        }
        return Shop.confirmQr(uid, phone) != null;
    }

    /**
     * The switch that makes the shop's API fail as a server down would (HTTP 503), read on each request:
     * -Dstub.fail=startup,menu fails those paths (after /ess-service/api/v1/) until the property is
     * cleared; "startup:1" fails only the first request of the path, so that a retry succeeds; "auth" names
     * the play authorisation.
     */
    static boolean failing(String api) {
        for (String entry : System.getProperty("stub.fail", "").split(",")) {
            String[] f = entry.trim().split(":");
            if (f[0].equals(api)) {
                return f.length < 2 || FAILED.merge(entry.trim(), 1, Integer::sum) <= Integer.parseInt(f[1]);
            }
        }
        return false;
    }

    // ---- plumbing ----

    /** One request as the handlers see it: host without port, path, and query plus form params. */
    static final class Req {
        String method, host, path, scheme;
        final Map<String, String> params = new LinkedHashMap<>();
    }

    static final class Res {
        int code = 200;
        String type;
        byte[] body;

        Res(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Res json(Object o) {
            return new Res(200, "application/json;charset=utf-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
        }

        static Res html(int code, String s) {
            return new Res(code, "text/html;charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Res notFound(Req r) {
            return new Res(404, "text/plain", ("not found: " + r.host + r.path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void exchange(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.scheme = ex instanceof HttpsExchange ? "https" : "http";
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        r.path = ex.getRequestURI().getRawPath();
        parse(ex.getRequestURI().getRawQuery(), r.params);
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                JSONObject o = JSON.parseObject(body);
                o.forEach((k, v) -> r.params.put(k, String.valueOf(v)));
            } else {
                parse(body, r.params);
            }
        }
        Res res;
        try {
            res = route(r);
        } catch (Throwable e) {
            e.printStackTrace();
            res = new Res(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            // an APK comes down at 64 KB a second, as over the box's line, so its progress can be followed
            int step = res.type.endsWith("package-archive") ? 16 * 1024 : Math.max(1, res.body.length);
            for (int i = 0; i < res.body.length; i += step) {
                out.write(res.body, i, Math.min(step, res.body.length - i));
                if (step < res.body.length) {
                    out.flush();
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
    }

    private static Res route(Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("/stub/")) {
            return admin(r);
        }
        record(r);
        if (API_HOSTS.contains(r.host) && p.startsWith("/ess-service/api/v1/")) {
            if (failing(p.substring(20))) {
                return new Res(503, "text/plain", "stub.fail: unavailable".getBytes(StandardCharsets.UTF_8));
            }
            switch (p.substring(20)) {
                case "startup": return Shop.startup(r);
                case "menu": return Shop.menu(r);
                case "account/familyBuy": return Shop.familyBuy(r);
            }
        }
        if (ACCOUNT_HOSTS.contains(r.host) && p.startsWith("/ess-service/api/v1/account/")) {
            return Shop.account(r, p.substring(28));
        }
        if (r.host.equals("www.tvshop.example") && p.startsWith("/ott/")) {
            return Shop.page(r, p.substring(5));
        }
        if (r.host.equals("stats.example") && p.startsWith("/dfgw/")) {
            return Res.json(Shop.ok("received"));
        }
        if (r.host.equals("ottps.bbtv.cn") && p.equals("/tv/OttService/Auth")) {
            if (failing("auth")) {
                return new Res(503, "text/plain", "stub.fail: unavailable".getBytes(StandardCharsets.UTF_8));
            }
            return Shop.auth(r);
        }
        if (p.equals("/ottLogUpload") || p.equals("/service/QoSLogUpload")) {
            return new Res(200, "text/plain", "0".getBytes(StandardCharsets.UTF_8));
        }
        Res media = Media.serve(r);
        return media != null ? media : Res.notFound(r);
    }

    private static Res admin(Req r) {
        switch (r.path) {
            case "/stub/requests":
                return new Res(200, "text/plain;charset=utf-8", String.join("\n", requestLines()).getBytes(StandardCharsets.UTF_8));
            case "/stub/reset":
                reset();
                return Res.json(Shop.ok("reset"));
            case "/stub/confirm":
                return Shop.page(r, "scan");
            default:
                return Res.notFound(r);
        }
    }

    /** Appends a request to memory and to the log file, one JSON line each. */
    static void record(Req r) {
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        o.put("time", System.currentTimeMillis());
        o.put("method", r.method);
        o.put("scheme", r.scheme);
        o.put("host", r.host);
        o.put("path", r.path);
        o.put("params", r.params);
        String line = o.toJSONString();
        synchronized (LINES) {
            LINES.add(line);
            try {
                File f = logFile();
                if (f.getParentFile() != null) {
                    f.getParentFile().mkdirs();
                }
                Files.write(f.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                System.err.println("stub server: cannot write request log: " + e);
            }
        }
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) {
                into.put(dec(k), dec(v));
            }
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** The body of the running server's answer to /stub/op, or null when it refused. */
    private static String remote(String op) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + API_HOSTS.get(0) + ":" + httpPort() + "/stub/" + op).openConnection();
            if (c.getResponseCode() >= 400) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stub server at port " + httpPort() + " did not answer", e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        String trust = System.getProperty("javax.net.ssl.trustStore", "target/stub-server.jks");
        File file = new File(System.getProperty("stub.keystore", trust));
        char[] pass = System.getProperty("stub.keystore.password",
                System.getProperty("javax.net.ssl.trustStorePassword", "stubpass")).toCharArray();
        KeyStore ks = KeyStore.getInstance(file, pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        // The first provider's TLS: under Robolectric that is Conscrypt, whose presence breaks SunJSSE's own set-up.
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static int httpPort() {
        return Integer.getInteger("stub.http.port", 80);
    }

    static int httpsPort() {
        return Integer.getInteger("stub.https.port", 443);
    }

    static File dataDir() {
        return new File(System.getProperty("stub.data", "stubs/data"));
    }

    static File logFile() {
        String log = System.getProperty("stub.log");
        if (log != null) {
            return new File(log);
        }
        String trust = System.getProperty("javax.net.ssl.trustStore");
        File dir = trust != null ? new File(trust).getAbsoluteFile().getParentFile() : new File("target");
        return new File(dir, "stub-requests.log");
    }

    /** A data file of stubs/data, read afresh on each request so that edits take effect at once. */
    static JSONObject data(String name) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(new File(dataDir(), name + ".json").toPath()), StandardCharsets.UTF_8));
    }

    private StubServer() {
    }
}
