/*
 * Tests PlayerAuthen asking for live play URLs from a stub server, running under Robolectric.
 * setUp starts the stub server and creates the sign-in SDK before any request is made. requestLive
 * sends a request for an item code, then waits until the listener has recorded an outcome. The
 * listener writes one string per callback, and tests check the first one. PlayerAuthen is reached
 * through getInstance, so the same object serves every request.
 */
package com.dornero.tv.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dornero.tv.bean.ChannelInfo;
import com.dornero.tv.bean.PlayInfoItemResult;
import com.lanvezo.ott.auth.thirdparty.AuthenManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerAuthenTest {
    /**
     * A thread-safe list, so outcomes added by a callback are visible to the polling loop
     * whichever thread the callback runs on.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final PlayerAuthen.PlayerAuthenListener listener = new PlayerAuthen.PlayerAuthenListener() {
        public void onGetPlayUrlFailed() {
            results.add("failed");
        }

        public void onGetLivePlayUrlSuccess(PlayInfoItemResult r) {
            // Records the URL and the CDN token joined by one space, which is the shape the test's
            // pattern matches.
            results.add(r.getPlayURL() + " " + r.getCDNToken());
        }

        public void onGetVodPlayUrlSuccess(PlayInfoItemResult r) {
            results.add("vod");
        }

        public void onGetLiveBackPlayUrlSuccess(PlayInfoItemResult r) {
            results.add("live-back");
        }
    };

    @Before
    public void setUp() {
        StubServer.start();
        // The sign-in SDK was set up with the app's context (MainActivity, which passes itself, is not running).
        AuthenManager.getIntance(RuntimeEnvironment.getApplication());
    }

    private String requestLive(String itemCode) throws InterruptedException {
        ChannelInfo channel = new ChannelInfo();
        channel.setItem_code(itemCode);
        PlayerAuthen.getInstance().requestPlayUrl(channel, null, 1, listener);
        // Waits up to 20 seconds. Each pass advances the paused main looper by 100 ms so posted
        // callbacks run, then sleeps 20 ms of real time so background network work can go on. The
        // assertion fails with "no answer" once the deadline passes.
        long end = System.currentTimeMillis() + 20000;
        while (results.isEmpty()) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return results.get(0);
    }

    @Test
    public void signsInAndGetsPlayUrlAndCdnToken() throws Exception {
        String result = requestLive("LIVE_SHOP_1");
        // Expects the item's m3u8 URL with a numeric taskID, a space, and then a token that starts
        // with "cdn".
        assertTrue(result, result.matches("http://media\\.example/live/LIVE_SHOP_1\\.m3u8\\?taskID=\\d+ cdn\\w+"));
        assertTrue(PlayerAuthen.getInstance().getMUserId().startsWith("OTT"));
        // the user's id and token go over https only
        for (String line : StubServer.requestLines()) {
            // Every request to the Auth path must carry the https scheme; requests to other paths
            // pass as they are.
            assertTrue(line, !line.contains("/tv/OttService/Auth") || line.contains("\"scheme\":\"https\""));
        }
    }

    @Test
    public void emptyAnswerFails() throws Exception {
        requestLive("LIVE_SHOP_1");
        // Clears the first request's outcome so that only the callbacks from the empty answer are
        // counted.
        results.clear();
        PlayerAuthen.getInstance().onLoaderFinished(new byte[0]); // the server's answer had no body
        // An answer with no body must give exactly one failure callback and nothing else.
        assertEquals("[failed]", results.toString());
    }

    @Test
    public void unknownItemCodeFails() throws Exception {
        assertEquals("failed", requestLive("NO_SUCH_CHANNEL"));
        // The sign-in is still reported as done when only the item lookup fails.
        assertTrue(PlayerAuthen.getInstance().isAuthDone());
    }
}
