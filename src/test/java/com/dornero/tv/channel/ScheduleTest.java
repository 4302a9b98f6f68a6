package com.dornero.tv.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dornero.tv.MainActivity;
import com.dornero.tv.bean.ChannelInfo;
import com.dornero.tv.util.FileUtils;
import com.dornero.tv.util.MarketShareData;

import host.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

/** Job 15: the update reminder with its count, opening the guide; the 30-minute reload replacing the lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class ScheduleTest {

    private static JSONArray playlist(JSONObject data, int channel) {
        return data.getJSONArray("channels").getJSONObject(channel).getJSONArray("playlist");
    }

    @Test
    public void reminderOpensGuideAndReloadReplacesLists() throws Exception {
        // the server's data, with the live channel's items a day long, so that no slot ends during the test
        Path data = Files.createTempDirectory("stub-data");
        for (File f : new File("stubs/data").listFiles()) {
            Files.copy(f.toPath(), data.resolve(f.getName()));
        }
        JSONObject channels = JSON.parseObject(Files.readString(new File("stubs/data/channels.json").toPath()));
        for (Object item : playlist(channels, 0)) {
            ((JSONObject) item).put("minutes", 1440);
        }
        Files.writeString(data.resolve("channels.json"), channels.toJSONString());
        System.setProperty("stub.data", data.toString());
        // a previous run cached the VOD list when it held only its first item
        FileUtils.writeString2File("{\"data\":[{\"id\":2,\"type\":2,\"playlist\":[{\"commodity_code\":\"C2001\"}]}]}",
                FileUtils.getChannelListCacheFilePath(RuntimeEnvironment.getApplication()));
        MarketShareData.putAddresId(1);

        MainActivity a = Host.startShop();
        assertTrue(Host.waitFor(a, () -> Host.screen(a).contains("1个频道节目已更新"), 30000));
        Host.press(a, Host.keyCode("LEFT"));
        assertTrue(Host.screen(a), Host.screen(a).contains("购物直播\n精选点播\n好物轮播\n"));
        assertFalse(Host.screen(a).contains("频道节目已更新"));
        Host.press(a, Host.keyCode("BACK"));

        // the server's VOD list gains an item; half an hour later the app reloads the schedule
        JSONArray vod = playlist(channels, 1);
        JSONObject added = new JSONObject(vod.getJSONObject(0));
        added.put("title", "电热毯");
        added.put("commodity_code", "C2004");
        vod.add(added);
        Files.writeString(data.resolve("channels.json"), channels.toJSONString());
        List<ChannelInfo> before = PlayListView.getInstance().getChannelList();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertTrue(Host.waitFor(a, () -> PlayListView.getInstance().getChannelList() != before, 10000));

        // the playing item is found again in the new list
        List<ChannelInfo> after = PlayListView.getInstance().getChannelList();
        PlayTimeManager ptm = PlayTimeManager.getInstance();
        assertNotSame(before.get(0), after.get(0));
        assertSame(after.get(0), ptm.getMCrtPlayingChannel());
        assertSame(after.get(0).getPlaylist().get(2), ptm.getMCrtPlayingMer());
        assertEquals(2, ptm.getMCurrentPlayingMerIndex());
        Host.press(a, Host.keyCode("LEFT"));
        Host.press(a, Host.keyCode("DOWN"));
        assertTrue(Host.screen(a), Host.screen(a).contains("电热毯"));
    }
}
