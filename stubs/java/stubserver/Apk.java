// Stand-in part of the stub server (see StubServer): the shop's release APKs of com.dornero.tv, made on
// request: a binary AndroidManifest.xml with the version that stubs/data/startup.json gives for the APK's
// URL, a placeholder classes.dex, and a JAR (v1) signature made with the shop's signing key
// (app-signing.jks beside the server's key store, made by stubs/make-cert.sh).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jdk.security.jarsigner.JarSigner;

/**
 * Builds a minimal APK whose manifest holds just the package, version code and version name and a
 * fixed uses-sdk of 14 and 23. Its classes.dex carries no code, and the result is cached by Media
 * per name.
 */
public final class Apk {
    private static final String ALIAS = "app";
    private static final char[] PASS = "stubpass".toCharArray();

    /** The certificate of the shop's signing key: what its APKs, and so the installed app, are signed with. */
    public static X509Certificate signingCertificate() throws IOException, GeneralSecurityException {
        return (X509Certificate) keyStore().getCertificate(ALIAS);
    }

    /** The signed APK named name (e.g. market-tv-1.3.0.apk). */
    static byte[] build(String name) throws IOException, GeneralSecurityException {
        int code = 1;
        String version = name.replaceAll("^.*?-?(\\d[\\d.]*)\\.apk$", "$1");
        for (Object o : StubServer.data("startup").getJSONObject("versions").values()) {
            JSONObject v = (JSONObject) o;
            if (v.getString("url").endsWith("/" + name)) {
                code = v.getIntValue("ver_code");
                version = v.getString("last");
            }
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        byte[] dex = new byte[300 * 1024];
        // Random bytes seeded by the name's hash stand in for classes.dex, so the entry is not a
        // valid dex file, but the same name yields the same bytes on every build.
        new Random(name.hashCode()).nextBytes(dex);
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            put(z, "AndroidManifest.xml", manifest(code, version));
            put(z, "classes.dex", dex);
        }
        File unsigned = File.createTempFile("stub-apk", ".zip");
        try {
            Files.write(unsigned.toPath(), zip.toByteArray());
            KeyStore ks = keyStore();
            List<X509Certificate> chain = Arrays.asList((X509Certificate) ks.getCertificate(ALIAS));
            JarSigner signer = new JarSigner.Builder((PrivateKey) ks.getKey(ALIAS, PASS),
                    CertificateFactory.getInstance("X.509").generateCertPath(chain))
                    .digestAlgorithm("SHA-256").signatureAlgorithm("SHA256withRSA").signerName("CERT").build();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipFile in = new ZipFile(unsigned)) {
                signer.sign(in, out);
            }
            return out.toByteArray();
        } finally {
            unsigned.delete();
        }
    }

    private static void put(ZipOutputStream z, String name, byte[] data) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setTime(1262304000000L);
        z.putNextEntry(e);
        z.write(data);
        z.closeEntry();
    }

    private static KeyStore keyStore() throws IOException, GeneralSecurityException {
        String trust = System.getProperty("javax.net.ssl.trustStore", "target/stub-server.jks");
        File file = new File(new File(trust).getAbsoluteFile().getParentFile(), "app-signing.jks");
        return KeyStore.getInstance(file, PASS);
    }

    // ---- Android's binary XML: <manifest package versionCode versionName><uses-sdk min target/></manifest> ----

    private static final String[] STRINGS = {"versionCode", "versionName", "minSdkVersion", "targetSdkVersion",
            "android", "http://schemas.android.com/apk/res/android", "manifest", "package", "uses-sdk",
            "com.dornero.tv", null};
    private static final int[] ATTR_IDS = {0x0101021b, 0x0101021c, 0x0101020c, 0x01010270};
    private static final int ANDROID = 5, MANIFEST = 6, PACKAGE = 7, USES_SDK = 8, PKG = 9, VERSION = 10;

    static byte[] manifest(int versionCode, String versionName) {
        String[] strings = STRINGS.clone();
        strings[VERSION] = versionName;
        ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        chunk(b, 0x0003, 8);                                  // the XML tree; its size is set at the end
        int pool = chunk(b, 0x0001, 28);
        b.putInt(strings.length).putInt(0).putInt(0).putInt(28 + 4 * strings.length).putInt(0);
        int offset = 0;
        for (String s : strings) {
            b.putInt(offset);
            offset += 4 + 2 * s.length();
        }
        for (String s : strings) {
            b.putShort((short) s.length()).put(s.getBytes(StandardCharsets.UTF_16LE)).putShort((short) 0);
        }
        end(b, pool);
        int map = chunk(b, 0x0180, 8);
        for (int id : ATTR_IDS) {
            b.putInt(id);
        }
        end(b, map);
        end(b, node(b, 0x0100, 4, ANDROID));                 // xmlns:android
        int manifest = element(b, MANIFEST, 3);
        attr(b, 0, 0x10, versionCode, -1);
        attr(b, 1, 0x03, VERSION, VERSION);
        b.putInt(-1).putInt(PACKAGE).putInt(PKG).putShort((short) 8).put((byte) 0).put((byte) 0x03).putInt(PKG);
        end(b, manifest);
        int sdk = element(b, USES_SDK, 2);
        attr(b, 2, 0x10, 14, -1);
        attr(b, 3, 0x10, 23, -1);
        end(b, sdk);
        end(b, node(b, 0x0103, -1, USES_SDK));
        end(b, node(b, 0x0103, -1, MANIFEST));
        end(b, node(b, 0x0101, 4, ANDROID));
        end(b, 0);
        return Arrays.copyOf(b.array(), b.position());
    }

    private static int chunk(ByteBuffer b, int type, int headerSize) {
        int start = b.position();
        b.putShort((short) type).putShort((short) headerSize).putInt(0);
        return start;
    }

    private static void end(ByteBuffer b, int start) {
        while (b.position() % 4 != 0) {
            b.put((byte) 0);
        }
        b.putInt(start + 4, b.position() - start);
    }

    /** A namespace or end-element node: line, no comment, then the two string indexes. */
    private static int node(ByteBuffer b, int type, int first, int second) {
        int start = chunk(b, type, 16);
        b.putInt(1).putInt(-1).putInt(first).putInt(second);
        return start;
    }

    private static int element(ByteBuffer b, int name, int attrs) {
        int start = chunk(b, 0x0102, 16);
        b.putInt(1).putInt(-1).putInt(-1).putInt(name);
        b.putShort((short) 20).putShort((short) 20).putShort((short) attrs).putInt(0).putShort((short) 0);
        return start;
    }

    private static void attr(ByteBuffer b, int name, int type, int data, int raw) {
        b.putInt(ANDROID).putInt(name).putInt(raw).putShort((short) 8).put((byte) 0).put((byte) type).putInt(data);
    }

    private Apk() {
    }
}
