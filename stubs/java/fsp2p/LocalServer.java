// Stand-in part of the native P2P kernel (see Kernel): its local HTTP server on 127.0.0.1. Each
// task (hash id -> source URL) is served by passing the source's content through: an HLS playlist
// with each entry rewritten to a local path of the same task, any other content as it is. The
// figures the kernel reports (download speed, play rate, progress) are counted here.
package fsp2p;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Serves each task by fetching its source straight over HTTP on every request, with no peers and
 * no cache between them. The speed, rate and progress it reports therefore measure only this
 * relaying.
 */
public final class LocalServer {
    private static LocalServer sInstance;

    private final HttpServer mServer;
    private final Map<String, Source> mTasks = new ConcurrentHashMap<>();

    /** One task: where its content comes from and what has been passed through. */
    static final class Source {
        final String url;
        final String token;
        final List<String> items = new ArrayList<>();      // entry n of the playlists served
        final List<Float> seconds = new ArrayList<>();     // its #EXTINF length, 0 when none
        final Set<Integer> relayed = new HashSet<>();
        long bytes, transferMs, mediaBits, contentLength;
        float mediaSeconds;

        Source(String url, String token) {
            this.url = url;
            this.token = token;
        }
    }

    public static synchronized LocalServer get() {
        if (sInstance == null) {
            try {
                sInstance = new LocalServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return sInstance;
    }

    private LocalServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        mServer.createContext("/", this::exchange);
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "fsp2p-http");
            t.setDaemon(true);
            return t;
        }));
        mServer.start();
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /** False when the task is already there. */
    public boolean add(String hash, String url, String token) {
        return mTasks.putIfAbsent(hash, new Source(url, token)) == null;
    }

    public void remove(String hash) {
        mTasks.remove(hash);
    }

    public Set<String> hashes() {
        return mTasks.keySet();
    }

    /** "downloadSpeed|B/s|playRate|bit/s|downloadProgress|%" of a task (zeros for an unknown one). */
    public String info(String hash) {
        Source s = mTasks.get(hash);
        long speed = 0, rate = 0, progress = 0;
        if (s != null) {
            synchronized (s) {
                speed = s.bytes * 1000 / Math.max(1, s.transferMs);
                rate = s.mediaSeconds > 0 ? (long) (s.mediaBits / s.mediaSeconds) : 0;
                int media = 0;
                for (float f : s.seconds) {
                    media += f > 0 ? 1 : 0;
                }
                progress = media > 0 ? s.relayed.size() * 100L / media
                        : s.contentLength > 0 ? Math.min(100, s.bytes * 100 / s.contentLength) : 0;
            }
        }
        return "downloadSpeed|" + speed + "|playRate|" + rate + "|downloadProgress|" + progress;
    }

    private void exchange(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String hash = query != null && query.startsWith("hash=") ? query.substring(5) : "";
        Source s = mTasks.get(hash);
        String path = ex.getRequestURI().getPath();
        try {
            if (s == null) {
                reply(ex, 404, "text/plain", ("no task " + hash).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/livestream/0.m3u8") || path.equals("/MP4/0.mp4")) {
                relay(ex, s, s.url, -1);
            } else if (path.startsWith("/livestream/item/")) {
                int n = Integer.parseInt(path.substring(17));
                String url;
                synchronized (s) {
                    url = n < s.items.size() ? s.items.get(n) : null;
                }
                if (url == null) {
                    reply(ex, 404, "text/plain", new byte[0]);
                } else {
                    relay(ex, s, url, n);
                }
            } else {
                reply(ex, 404, "text/plain", new byte[0]);
            }
        } catch (IOException | RuntimeException e) {
            reply(ex, 502, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Passes url's answer through; playlists are rewritten, other content is counted. */
    private void relay(HttpExchange ex, Source s, String url, int item) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        if (!s.token.isEmpty()) {
            c.setRequestProperty("CDNToken", s.token);
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        int code = c.getResponseCode();
        String type = c.getContentType() == null ? "application/octet-stream" : c.getContentType();
        if (code >= 400) {
            reply(ex, code, "text/plain", new byte[0]);
            return;
        }
        try (InputStream in = c.getInputStream()) {
            if (type.contains("mpegurl") || url.contains(".m3u8")) {
                reply(ex, code, type, rewrite(s, url, new String(in.readAllBytes(), StandardCharsets.UTF_8), hash(ex)));
                return;
            }
            synchronized (s) {
                if (item < 0 && c.getContentLengthLong() > 0) {
                    s.contentLength = c.getContentLengthLong();
                }
            }
            String length = c.getHeaderField("Content-Length");
            ex.getResponseHeaders().set("Content-Type", type);
            if (c.getHeaderField("Content-Range") != null) {
                ex.getResponseHeaders().set("Content-Range", c.getHeaderField("Content-Range"));
            }
            long size = length == null ? 0 : Long.parseLong(length);
            ex.sendResponseHeaders(code, size == 0 && length != null ? -1 : size);
            long n = 0, start = System.currentTimeMillis();
            try (OutputStream out = ex.getResponseBody()) {
                byte[] buf = new byte[16384];
                int r;
                while ((r = in.read(buf)) > 0) {
                    out.write(buf, 0, r);
                    n += r;
                }
            }
            synchronized (s) {
                s.bytes += n;
                s.transferMs += System.currentTimeMillis() - start;
                if (item >= 0 && s.relayed.add(item) && s.seconds.get(item) > 0) {
                    s.mediaBits += n * 8;
                    s.mediaSeconds += s.seconds.get(item);
                }
            }
        }
    }

    /** Each URI line of the playlist becomes /livestream/item/N?hash=H, N naming its source URL. */
    private static byte[] rewrite(Source s, String base, String text, String hash) throws IOException {
        StringBuilder out = new StringBuilder();
        float extinf = 0;
        for (String line : text.split("\r?\n")) {
            String t = line.trim();
            if (t.startsWith("#EXTINF:")) {
                int comma = t.indexOf(',');
                extinf = Float.parseFloat(t.substring(8, comma < 0 ? t.length() : comma).trim());
            } else if (!t.isEmpty() && !t.startsWith("#")) {
                String url = new URL(new URL(base), t).toString();
                int n;
                synchronized (s) {
                    n = s.items.indexOf(url);
                    if (n < 0) {
                        n = s.items.size();
                        s.items.add(url);
                        s.seconds.add(extinf);
                    }
                }
                line = "/livestream/item/" + n + "?hash=" + hash;
                extinf = 0;
            }
            out.append(line).append('\n');
        }
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String hash(HttpExchange ex) {
        return ex.getRequestURI().getRawQuery().substring(5);
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
