/*
 * Starts MainActivity through Host.shopIntent(3) with an area and area id already stored in
 * MarketShareData. With the stub data as given, channel 3 must play and the area chooser must stay
 * hidden. With a copy whose first area has an empty channel list, the app must load that empty
 * list and keep running.
 */
package com.dornero.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.util.MarketShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import host.Host;

/** Job 1 started with the `channelIndex` extra (as a reservation does), with an area stored from before. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class ChannelIndexStartTest {

    @Test
    public void extraChannelPlaysWithoutChooser() {
        // Both the area name and its id are stored before launch, since the chooser is expected to
        // stay hidden.
        MarketShareData.putAddress("上海");
        MarketShareData.putAddresId(1);
        MainActivity a = (MainActivity) Host.launch(Host.shopIntent(3));
        // Playback may take up to 20 seconds to begin; the channel and URL are checked only once
        // it has.
        assertTrue(Host.waitFor(a, () -> StartJobsTest.player(a).isPlaying(), 20000));
        assertEquals(3, PlayTimeManager.getInstance().getMCrtPlayingChannel().getId());
        assertTrue(StartJobsTest.player(a).getUrl(), StartJobsTest.player(a).getUrl().contains("/live/LIVE_CAROUSEL_3.m3u8"));
        assertFalse(a.mChooseAddressView.isVisible());
    }

    @Test
    public void emptyChannelListLeavesTheAppRunning() throws Exception {
        File data = Files.createTempDirectory("stub-data").toFile(); // area 1 has no channels
        // Only these two files are copied unchanged; channels.json is written below in edited
        // form.
        for (String name : new String[] {"startup.json", "accounts.json"}) {
            Files.copy(new File("stubs/data", name).toPath(), new File(data, name).toPath());
        }
        JSONObject channels = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/data/channels.json")), StandardCharsets.UTF_8));
        channels.getJSONArray("areas").getJSONObject(0).put("channels", new JSONArray());
        Files.write(new File(data, "channels.json").toPath(), channels.toJSONString().getBytes(StandardCharsets.UTF_8));
        // Set before the launch so the start reads the edited copy; the finally block clears it
        // even when an assertion fails, so later tests see the default data.
        System.setProperty("stub.data", data.getPath());
        try {
            MarketShareData.putAddress("上海");
            MarketShareData.putAddresId(1);
            MainActivity a = (MainActivity) Host.launch(Host.shopIntent(3));
            assertTrue(Host.waitFor(a, () -> a.mPlayListView.getChannelList() != null, 10000));
            // A further second after the list arrives gives the app time to react to it before
            // isFinishing is checked.
            Host.pass(a, 1000);
            assertEquals(0, a.mPlayListView.getChannelList().size());
            assertFalse(a.isFinishing());
        } finally {
            System.clearProperty("stub.data");
        }
    }
}
