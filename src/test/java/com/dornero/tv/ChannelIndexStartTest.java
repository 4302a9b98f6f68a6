package com.dornero.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.util.MarketShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Host;

/** Job 1 started with the `channelIndex` extra (as a reservation does), with an area stored from before. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class ChannelIndexStartTest {

    @Test
    public void extraChannelPlaysWithoutChooser() {
        MarketShareData.putAddress("上海");
        MarketShareData.putAddresId(1);
        MainActivity a = (MainActivity) Host.launch(Host.shopIntent(3));
        assertTrue(Host.waitFor(a, () -> StartJobsTest.player(a).isPlaying(), 20000));
        assertEquals(3, PlayTimeManager.getInstance().getMCrtPlayingChannel().getId());
        assertTrue(StartJobsTest.player(a).getUrl(), StartJobsTest.player(a).getUrl().contains("/live/LIVE_CAROUSEL_3.m3u8"));
        assertFalse(a.mChooseAddressView.isVisible());
    }
}
