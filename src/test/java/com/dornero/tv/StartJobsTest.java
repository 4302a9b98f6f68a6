/*
 * Drives MainActivity from start-up with the remote keys and checks the stub server's recorded
 * requests. The first test follows the start from the version line through the area choice to
 * channel 1 playing. The second presses back twice to exit and expects a use-time report. The
 * third sends connectivity broadcasts and expects a toast only once the active network is gone.
 */
package com.dornero.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.util.MarketShareData;
import com.lanvezo.ott.mediaplayer.BesTVMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import host.Host;
import stubserver.StubServer;

/** Jobs 1, 2 and 18: start-up, choosing the area, the first channel playing, exit, network lost. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class StartJobsTest {

    /** The device player under VideoFragment's VideoPlayer. */
    static BesTVMediaPlayer player(MainActivity a) {
        // Reads VideoFragment's mPlayer, then that object's own mPlayer, by reflection; other test
        // classes call this too, so renaming either field breaks them all.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(a.mVideoFragment, "mPlayer"), "mPlayer");
    }

    @Test
    public void startChoosesAreaAndPlaysFirstChannel() {
        MainActivity a = Host.startShop();
        assertTrue(Host.screen(a), Host.screen(a).startsWith("V 1.2.0\n"));
        assertTrue(Host.waitFor(a, () -> a.mChooseAddressView.isVisible(), 10000));
        assertTrue(Host.screen(a), Host.screen(a).contains("上海\n北京\n"));

        // CENTER picks the first listed area, 上海, whose id 1 is then stored and sent as the menu
        // request's area.
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, MarketShareData.getAddressId());
        assertEquals("上海", MarketShareData.getAddress());
        assertTrue(Host.waitFor(a, () -> player(a).isPlaying(), 15000));
        List<JSONObject> menu = StubServer.requests("/ess-service/api/v1/menu");
        assertEquals("1", menu.get(menu.size() - 1).getString("area"));
        assertEquals(3, a.mPlayListView.getChannelList().size()); // area 1's channels
        assertEquals(1, PlayTimeManager.getInstance().getMCrtPlayingChannel().getId());
        assertTrue(player(a).getUrl(), player(a).getUrl().contains("/live/LIVE_SHOP_1.m3u8"));
        assertFalse(a.mStartupFragment.isVisible());
    }

    @Test
    public void backTwiceEndsAppWithUseTimeReport() {
        MainActivity a = Host.startShop();
        // One back press alone must not finish the activity; only the second does.
        Host.press(a, KeyEvent.KEYCODE_BACK);
        assertFalse(a.isFinishing());
        Host.press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(Host.waitFor(a, a::isFinishing, 2000));
        assertTrue(Host.waitFor(a, () -> !StubServer.requests("/dfgw/appusetime").isEmpty(), 5000));
        JSONObject report = StubServer.requests("/dfgw/appusetime").get(0);
        assertEquals("origin_use_time_launcher_start", report.getString("start_origin"));
        assertTrue(report.getLongValue("use_time") > 0);
    }

    @Test
    public void lostNetworkShowsToast() {
        MainActivity a = Host.startShop();
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        // With the network still present, this broadcast must not raise a toast.
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Gives the receiver 100 ms to handle the broadcast before the toast is read.
        Host.pass(a, 100);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Clearing the active network makes the next broadcast look like a lost connection, which
        // must show network_unavailable.
        shadowOf(cm).setActiveNetworkInfo(null);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.pass(a, 100);
        assertEquals(a.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
