// Stand-in part of the stub server (see StubServer): HLS playlists whose lengths come from stubs/data
// (with tiny placeholder segments), solid-colour PNG images made on request, and APK files (from
// stubs/data/apk/ when present there, else made and signed by Apk).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

/**
 * Answers with made-up content. Playlists are cut into ten-second segments from the data's
 * lengths, and every segment number returns the same eight null packets, so nothing visible ever
 * plays. Images are one-colour PNGs sized by the path, and APKs are read from disk or built once
 * per name and kept in memory for the life of the process.
 */
final class Media {
    private static final int SEGMENT_SECONDS = 10;
    private static final Pattern IMAGE = Pattern.compile("/img/(\\d{1,4})x(\\d{1,4})/([0-9a-fA-F]{6})\\.png");
    private static final Pattern STREAM = Pattern.compile("/(live|replay|vod)/([^/]+)(?:/([^/]*))?\\.m3u8");
    private static final Map<String, byte[]> APKS = new ConcurrentHashMap<>();

    /** Answers a media, image or APK path on any host, or null when the path is none of these. */
    static Res serve(Req r) throws IOException {
        String p = r.path;
        Matcher m = STREAM.matcher(p);
        if (m.matches()) {
            return playlist(r, m.group(1), m.group(2), m.group(3));
        }
        if (p.matches("/ts/\\d+\\.ts")) {
            byte[] packet = new byte[188 * 8];  // eight MPEG-TS null packets: 1.2 kbit/s over a segment's 10 s
            for (int i = 0; i < packet.length; i += 188) {
                packet[i] = 0x47;
                packet[i + 1] = 0x1f;
                packet[i + 2] = (byte) 0xff;
                packet[i + 3] = 0x10;
            }
            return new Res(200, "video/mp2t", packet);
        }
        m = IMAGE.matcher(p);
        if (m.matches()) {
            return new Res(200, "image/png", png(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3), 16)));
        }
        if (p.startsWith("/apk/") && p.endsWith(".apk")) {
            return new Res(200, "application/vnd.android.package-archive", apk(p));
        }
        return null;
    }

    private static Res playlist(Req r, String kind, String code, String clip) throws IOException {
        JSONObject d = StubServer.data("channels");
        long seconds = -1;
        if (kind.equals("vod")) {
            for (JSONObject i : Shop.items(d)) {
                if (code.equals(i.getString("item_code")) && String.valueOf(clip).equals(i.getString("clip_code"))) {
                    seconds = i.containsKey("media_seconds") ? i.getLongValue("media_seconds") : i.getLongValue("minutes") * 60;
                }
            }
        } else if (clip == null && d.getJSONArray("channels").stream().anyMatch(c -> code.equals(((JSONObject) c).getString("item_code")))) {
            seconds = 0;
            if (kind.equals("replay")) {
                try {
                    seconds = Long.parseLong(r.params.get("endtime")) - Long.parseLong(r.params.get("starttime"));
                } catch (NumberFormatException e) {
                    seconds = -1;
                }
            }
        }
        if (seconds < 0 || (seconds == 0 && !kind.equals("live"))) {
            return Res.notFound(r);
        }
        StringBuilder s = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS + "\n");
        if (kind.equals("live")) {
            // A sliding window of three segments that moves on with the clock.
            long seq = System.currentTimeMillis() / (SEGMENT_SECONDS * 1000L);
            s.append("#EXT-X-MEDIA-SEQUENCE:").append(seq).append('\n');
            for (long i = seq; i < seq + 3; i++) {
                s.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n/ts/").append(i).append(".ts\n");
            }
        } else {
            s.append("#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
            for (long i = 0; i * SEGMENT_SECONDS < seconds; i++) {
                s.append("#EXTINF:").append(Math.min(SEGMENT_SECONDS, seconds - i * SEGMENT_SECONDS)).append(".0,\n/ts/")
                        .append(i).append(".ts\n");
            }
            s.append("#EXT-X-ENDLIST\n");
        }
        return new Res(200, "application/vnd.apple.mpegurl", s.toString().getBytes("UTF-8"));
    }

    /** The bytes of the APK that url (or path) names. */
    static byte[] apk(String url) throws IOException {
        String name = url.substring(url.lastIndexOf('/') + 1);
        File file = new File(StubServer.dataDir(), "apk/" + name);
        if (file.isFile()) {
            return Files.readAllBytes(file.toPath());
        }
        byte[] cached = APKS.get(name);
        if (cached == null) {
            try {
                cached = Apk.build(name);
            } catch (GeneralSecurityException e) {
                throw new IOException("cannot sign " + name, e);
            }
            APKS.put(name, cached);
        }
        return cached;
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + w * 3];
            for (int x = 0; x < w; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream i = new DataOutputStream(ihdr);
        i.writeInt(w);
        i.writeInt(h);
        i.write(new byte[] {8, 2, 0, 0, 0});  // 8-bit RGB
        chunk(o, "IHDR", ihdr.toByteArray());
        chunk(o, "IDAT", raw.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        o.writeInt(data.length);
        o.writeBytes(type);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }

    private Media() {
    }
}
