/*
 * Tests BesTVMediaPlayer with proxy type 1 against the stub server's streams, plus a few checks on
 * the P2P task-info parser, the ini reader and the status manager. setUp binds a real
 * MediaProxyService instance and routes the decoder's media info through decode(). decode()
 * fetches each source playlist and its first segment over HTTP, then reports the playlist's length
 * or an IO error. Player events, decoder sources and shadow players are collected in shared lists
 * for the tests to read. Simulated time is driven by idling the main looper while the player's and
 * kernel's own threads run in real time.
 */
package com.lanvezo.ott.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.lanvezo.ott.mediaplayer.IBesTVMPEventListener.BesTVMediaPlayerEvent;
import com.obrilor.p2p.service.MediaProxyService;
import com.obrilor.video.p2p.CallBackManager;
import com.obrilor.video.p2p.P2PUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import fsp2p.Kernel;
import stubserver.StubServer;

/** Plays stub-server streams through BesTVMediaPlayer as VideoPlayer drives it (proxy type 1). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerTest {
    /**
     * Base of the VOD playlist URLs handed to the player; most tests expect the decoder to receive
     * a local proxy URL for these rather than the URL itself.
     */
    private static final String VOD = "http://media.example/vod/";

    /**
     * Every event from the player's listener, in arrival order; these lists are written from other
     * threads while the test thread reads them, hence copy-on-write.
     */
    private final List<BesTVMediaPlayerEvent> events = new CopyOnWriteArrayList<>();
    /**
     * Each URL handed to a decoder, in order, so its size counts the decoder's open attempts.
     */
    private final List<String> sources = new CopyOnWriteArrayList<>();
    /**
     * Shadows of each MediaPlayer created, used by decode's error path to find the player that
     * opened a failed source.
     */
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
    private ServiceController<MediaProxyService> service;
    private BesTVMediaPlayer player;

    // ---- the host's part: Android would create the bound service; the decoder reads the source ----

    @Before
    public void setUp() {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // A real service instance, so tearDown can destroy it and tests can read its fields after
        // the player has used it.
        service = Robolectric.buildService(MediaProxyService.class).create();
        // Binding this component hands the player this service's binder, so the player connects
        // without Android creating the service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaProxyService.class),
                service.get().onBind(new Intent(app, MediaProxyService.class)));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(this::decode);
    }

    /** Reads the source like a decoder: playlist length from #EXTINF, first segment; else an IO error. */
    private ShadowMediaPlayer.MediaInfo decode(DataSource ds) {
        // DataSource has no getter for its URL, so the field is read by reflection.
        String url = ReflectionHelpers.getField(ds, "dataSource");
        sources.add(url);
        try {
            String list = get(url);
            int ms = 0;
            String segment = null;
            // The playlist's length is summed from #EXTINF lines, and the first segment is the
            // first line that is neither empty nor a tag.
            for (String line : list.split("\n")) {
                if (line.startsWith("#EXTINF:")) {
                    // Takes the text between the 8-character "#EXTINF:" prefix and the first
                    // comma, so "#EXTINF:10.0," adds 10000 ms; a tag with no comma throws and
                    // takes the error path.
                    ms += (int) (Float.parseFloat(line.substring(8, line.indexOf(','))) * 1000);
                } else if (segment == null && !line.isEmpty() && !line.startsWith("#")) {
                    segment = new URL(new URL(url), line).toString();
                }
            }
            get(segment);
            // A preparation delay of 0 lets the player prepare on the next looper idle, with the
            // summed length as its duration.
            return new ShadowMediaPlayer.MediaInfo(ms, 0);
        } catch (Exception e) {
            // Posted rather than called now, so it runs on a later idle of the main looper, once
            // the player may have reached PREPARING; players in any other state are left alone.
            new Handler(Looper.getMainLooper()).post(() -> {
                for (ShadowMediaPlayer p : players) {
                    if (ds.equals(p.getDataSource()) && p.getState() == ShadowMediaPlayer.State.PREPARING) {
                        // 1 and -1004 are MediaPlayer's MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO.
                        p.invokeErrorListener(1, -1004);
                    }
                }
            });
            // A negative preparation delay keeps preparation from finishing on its own, so the
            // posted error listener decides the outcome.
            return new ShadowMediaPlayer.MediaInfo(0, -1);
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Only a read timeout is set; a connection that is accepted but never answered fails after
        // 5 s.
        c.setReadTimeout(5000);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @After
    public void tearDown() {
        // Only some tests build a player; the helper-only tests leave it null.
        if (player != null) {
            player.destroy();
        }
        service.destroy();
    }

    /** Idles the main looper (the clock runs 5x) until the condition holds. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // A 30 s real-time limit per wait, whatever amount of simulated time has passed.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives the player's and kernel's own threads time to run between
            // looper steps.
            Thread.sleep(20);
        }
    }

    /**
     * Scans all events and keeps the latest one whose param2 is 6 and whose param3 equals status,
     * or null when none has come.
     */
    private BesTVMediaPlayerEvent last(int status) {
        BesTVMediaPlayerEvent found = null;
        for (BesTVMediaPlayerEvent e : events) {
            if (e.getParam2() == 6 && e.getParam3() == status) {
                found = e;
            }
        }
        return found;
    }

    /** As VideoPlayer sets the player up, some time before its first play. */
    private void newPlayer() {
        player = new BesTVMediaPlayer();
        player.setContext(RuntimeEnvironment.getApplication());
        player.setEventListener(events::add);
        player.setProxyType(1);
        // Runs the work already posted to the main looper, such as the service connection, so the
        // player is set up before the test plays.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitPlaying(int totalSec) throws InterruptedException {
        // Waits for a status-3 event whose param4 equals the stream's length in seconds, e.g. 60
        // for a playlist whose #EXTINF values sum to 60 s.
        waitFor("playing " + totalSec + " s", () -> last(3) != null && last(3).getParam4() == totalSec);
    }

    // ---- jobs 20 and 21 ----

    @Test
    public void playsThroughP2PKernelWithControlsAndEnd() throws Exception {
        String url = VOD + "V2003/CL2003.m3u8";
        newPlayer();
        // Building the player must already have asked to start the proxy service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MediaProxyService.class.getName(), started.getComponent().getClassName());

        player.setPlayUrl(url, null, false);
        player.play();
        assertEquals(10, events.get(0).getParam3());
        assertEquals(1, player.getPlayState());

        waitPlaying(60);
        String hash = P2PUtils.getHashId(url);
        // The decoder's first source must be the local proxy's playlist for this URL's hash, not
        // the VOD URL itself.
        assertTrue(sources.toString(), sources.get(0).matches("http://127\\.0\\.0\\.1:\\d+/livestream/0\\.m3u8\\?hash=" + hash));
        assertTrue(Kernel.reports().contains(hash + ",tplay,MEDIA_ON_PREPARED"));
        waitFor("download speed", () -> player.getDownloadSpeed() > 0);
        player.setSurfaceHolder(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());  // as VideoPlayer does
        // The adapter's MediaPlayer is reached by reflection so the test can play the decoder's
        // part and report a video size.
        MediaPlayer decoder = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "mAdapter"), "mPlayer");
        ReflectionHelpers.<MediaPlayer.OnVideoSizeChangedListener>getField(decoder, "mOnVideoSizeChangedListener")
                .onVideoSizeChanged(decoder, 1280, 720);

        player.pause();
        assertNotNull(last(4));
        player.setSeekMSTimeEx(30000);
        // Seeking to 30000 ms must show up as param5 reaching 30 in a later status-3 event.
        waitFor("position after seek", () -> last(3).getParam5() >= 30);

        // After the seek to 30 s of the 60 s stream, 31 simulated seconds are enough to reach the
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNotNull(last(6));
        player.release();  // as VideoPlayer does on stop; the service must drop the player's callback
        assertNull(ReflectionHelpers.getField(service.get(), "mILoadP2PCallBack"));
    }

    @Test
    public void kernelAnswerBeforePlayWaitsForPlay() throws Exception {
        newPlayer();
        player.setPlayUrl(VOD + "V2001/CL2001.m3u8", null, false);
        Object decoder = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "mAdapter"), "mPlayer");
        // The kernel's proxy URL arrives on the decoder while no play has been asked for, and
        // until then no source has been opened.
        waitFor("the kernel's answer", () -> ReflectionHelpers.getField(decoder, "mProxyUrl") != null);
        assertTrue(sources.isEmpty());
        player.play();
        waitPlaying(120);
        // Exactly one open, so the answer that arrived before play is not used twice.
        assertEquals(1, sources.size());
        assertNull(last(9));
    }

    @Test
    public void playAskedBeforeTheServiceIsBoundStartsOnceBound() throws Exception {
        player = new BesTVMediaPlayer();
        player.setContext(RuntimeEnvironment.getApplication());
        player.setEventListener(events::add);
        player.setProxyType(1);
        player.setPlayUrl(VOD + "V2001/CL2001.m3u8", null, false);
        player.play();
        // play() came before the bind finished; this idle completes the connection, and the
        // pending play must then start.
        shadowOf(Looper.getMainLooper()).idle(); // the service connects now
        waitPlaying(120);
    }

    @Test
    public void taskInfoWithAnOddFieldCountKeepsItsPairs() {
        // Three fields: the pair downloadSpeed|900 must survive the trailing field that has no
        // value.
        CallBackManager.getIntance(RuntimeEnvironment.getApplication()).getTaskInfoCallBack("downloadSpeed|900|playRate");
        assertEquals("900", P2PUtils.taskInfoMap.get("downloadSpeed"));
    }

    @Test
    public void urlTheKernelCannotTakePlaysDirectly() throws Exception {
        // A local URL goes to the decoder unchanged, and the kernel's report must name it.
        String url = "http://127.0.0.1/vod/V2001/CL2001.m3u8";
        newPlayer();
        player.setPlayUrl(url, null, false);
        player.play();
        waitPlaying(120);
        assertEquals(url, sources.get(0));
        assertTrue(Kernel.reports().contains("playurl=" + url));
    }

    @Test
    public void m3uListPlaysAdThenContent() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when building the list URL.
        HttpServer lists = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] list = ("#EXTM3U\n#EXTINF:60 type=\"0\" code=\"11\" seekable=\"0\",ad\n" + VOD + "V2003/CL2003.m3u8\n"
                + "#EXTINF:90 type=\"1\" code=\"12\" seekable=\"1\",item\n" + VOD + "V2002/CL2002.m3u8\n")
                .getBytes(StandardCharsets.UTF_8);
        lists.createContext("/", ex -> {
            ex.sendResponseHeaders(200, list.length);
            ex.getResponseBody().write(list);
            ex.close();
        });
        lists.start();
        try {
            newPlayer();
            // The bookmark applies to the item after the ad: the seekable 90 s item later starts
            // at 30 s or more.
            player.setBookMark(30000);  // for the item after the ad
            player.setPlayUrl("http://127.0.0.1:" + lists.getAddress().getPort() + "/show.m3u", null, false);
            player.play();
            // param6 above 0 during the 60 s ad; the condition asks for both the ad's length and
            // this value.
            waitFor("ad progress", () -> last(3) != null && last(3).getParam4() == 60 && last(3).getParam6() > 0);
            assertTrue(player.ifAD());
            // The ad's list entry says seekable="0", so this seek must leave the position under 30
            // s.
            player.setSeekMSTimeEx(30000);  // the ad is not seekable
            assertTrue(player.getCurrentTime() < 30);
            // 61 simulated seconds carry play past the 60 s ad into the next item.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            waitPlaying(90);
            assertTrue(last(3).getParam5() >= 30);  // from its bookmark
            assertFalse(player.ifAD());
            assertEquals(2, sources.size());
            // The item's source is the proxy URL ending in the item's own hash, opened as the
            // second source after the ad.
            assertTrue(sources.get(1).endsWith(P2PUtils.getHashId(VOD + "V2002/CL2002.m3u8")));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
            // 91 simulated seconds take the 90 s item to its end.
            assertNotNull(last(6));
        } finally {
            lists.stop(0);
        }
    }

    @Test
    public void failingFirstCdnMovesOnToTheNext() throws Exception {
        newPlayer();
        ArrayList<String> cdns = new ArrayList<>();
        // This CDN's playlist cannot be fetched, so decode's error path fails the first open.
        cdns.add(VOD + "V9999/CL9999.m3u8");
        cdns.add(VOD + "V2001/CL2001.m3u8");
        cdns.add(VOD + "V2002/CL2002.m3u8");
        player.setMultiCDNPlayUrls(cdns, null, false);
        player.play();
        waitPlaying(120);
        // One failed open, then the second CDN plays; no status-9 event is sent along the way.
        assertEquals(2, sources.size());
        assertNull(last(9));

        // a URL set alone fails with an error; it does not move on to the old list
        player.setPlayUrl(VOD + "V9999/CL9999.m3u8", null, false);
        player.play();
        waitFor("error", () -> last(9) != null);
        // A single extra open: the failing URL set alone is tried once and is not followed by the
        // earlier CDN list.
        assertEquals(3, sources.size());
    }

    @Test
    public void iniValueComesWithoutTheEqualsSign() throws Exception {
        File ini = File.createTempFile("player", ".ini");
        Files.write(ini.toPath(), "volume=7\nserver=media.example\n".getBytes(StandardCharsets.UTF_8));
        // The key "server" must yield only the text after its '=', and the other line must not
        // interfere.
        assertEquals("media.example", uiutils.readKeyValue(ini.getPath(), "server"));
    }

    /** The status manager's events, its listener held on the first one while more statuses are sent. */
    @Test
    public void playerManagerReportsOnlyTheNewestStatus() throws Exception {
        BesTVPlayerManager manager = new BesTVPlayerManager();
        List<Integer> seen = new CopyOnWriteArrayList<>();
        CountDownLatch hold = new CountDownLatch(1);
        // The listener reports each status, then blocks until the latch opens, which holds the
        // manager's delivery on the first event.
        manager.setListener(e -> {
            seen.add(e.getParam3());
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        manager.sendMessage(BesTVPlayerStatus.BESTV_PLAYER_CLOSED);
        manager.sendMessage(BesTVPlayerStatus.BESTV_PLAYER_BUFFER_START);
        // BUFFER_START and STOPPED are both queued while the listener is still held on CLOSED.
        manager.sendMessage(BesTVPlayerStatus.BESTV_PLAYER_STOPPED);  // before the handler takes the buffer start
        hold.countDown();
        waitFor("stopped", () -> seen.contains(BesTVPlayerStatus.BESTV_PLAYER_STOPPED));
        // Two simulated seconds plus a real pause let any further reports arrive before the final
        // state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(200);
        assertEquals(BesTVPlayerStatus.BESTV_PLAYER_STOPPED, manager.getStatus());
        assertEquals(BesTVPlayerStatus.BESTV_PLAYER_STOPPED, (int) seen.get(seen.size() - 1));

        manager.sendMessage(BesTVPlayerStatus.BESTV_PLAYER_BUFFERING);
        waitFor("buffering", () -> seen.get(seen.size() - 1) == BesTVPlayerStatus.BESTV_PLAYER_BUFFERING);
        manager.sendMessage(BesTVPlayerStatus.BESTV_PLAYER_PAUSED);  // paused while buffering: the report stops
        // Five rounds of 400 ms simulated and 100 ms real: 2 s in which no later report may
        // replace PAUSED.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            Thread.sleep(100);
        }
        assertEquals(BesTVPlayerStatus.BESTV_PLAYER_PAUSED, (int) seen.get(seen.size() - 1));
        // Stops the manager's own thread so it does not outlive the test.
        manager.quit();
    }
}
