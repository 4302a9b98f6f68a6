/*
 * Starts the shop with the stub server told to fail the first play authorisation, then waits for
 * the error view with no loading text and a stopped player. ENTER then retries and must play the
 * first live channel's stream. The system property is process-wide, so it is cleared after the
 * test.
 */
package com.dornero.tv.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornero.tv.MainActivity;
import com.dornero.tv.util.MarketShareData;
import com.dornero.tv.video.VideoPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import host.Host;
import stubserver.StubServer;

/** Job 9: the play authorisation fails: the play-issue view shows; its retry authorises again and plays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class PlayIssueTest {

    @After
    public void serverBack() {
        System.clearProperty("stub.fail");
    }

    @Test
    public void authorisationFailureShowsIssueViewAndRetryPlays() {
        MarketShareData.putAddress("上海");
        MarketShareData.putAddresId(1);
        // auth:1 limits the failure to one request, so the retry's authorisation can succeed.
        System.setProperty("stub.fail", "auth:1"); // the first play authorisation answers 503
        MainActivity a = Host.startShop();
        assertTrue(Host.waitFor(a, () -> Host.screen(a).contains("视频播放出错"), 20000));
        assertFalse(Host.screen(a).contains("正在加载"));
        VideoPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "mVideoFragment"), "mPlayer");
        assertFalse(player.isPlaying());

        Host.press(a, Host.keyCode("ENTER")); // retry (its loading view may be gone at once: the stub answers fast)
        assertTrue(Host.waitFor(a, () -> !Host.screen(a).contains("正在加载") && player.isPlaying(), 15000));
        assertFalse(Host.screen(a).contains("视频播放出错"));
        // Exactly two authorisations are expected: the failed one and the retry's.
        assertEquals(2, StubServer.requests("/tv/OttService/Auth").size());
        // mUrl is private, so reflection reads the player's URL field.
        String url = ReflectionHelpers.getField(player, "mUrl");
        assertTrue(url, url.contains("/live/LIVE_SHOP_1.m3u8"));
    }
}
