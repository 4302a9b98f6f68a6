package com.dornero.tv.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornero.tv.MainActivity;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.util.MarketShareData;
import com.dornero.tv.video.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.Host;

/** Job 9: the play authorisation fails (the server no longer knows the item): play-issue view; retry plays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class PlayIssueTest {

    @Test
    public void unknownItemShowsIssueViewAndRetryPlays() throws Exception {
        MarketShareData.putAddress("上海");
        MarketShareData.putAddresId(1);
        MainActivity a = (MainActivity) Host.launch(Host.shopIntent(2)); // 精选点播, 净水器 (V2001/CL2001) on now
        assertTrue(Host.waitFor(a, () -> PlayTimeManager.getInstance().getMCrtPlayingMer() != null, 20000));
        Host.pass(a, 3000);
        VideoPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "mVideoFragment"), "mPlayer");
        String url = ReflectionHelpers.getField(player, "mUrl");

        // the server withdraws the item's clip: its data now names CL2001 otherwise
        File data = Files.createTempDirectory("stubdata").toFile();
        for (File f : new File("stubs/data").listFiles()) {
            String json = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            Files.write(new File(data, f.getName()).toPath(), json.replace("\"CL2001\"", "\"CL2001-NEW\"")
                    .getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty("stub.data", data.getPath());
        Host.press(a, Host.keyCode("LEFT"));
        Host.pass(a, 500);
        Host.press(a, Host.keyCode("ENTER")); // the guide: play the channel 精选点播 again
        assertTrue(Host.waitFor(a, () -> Host.screen(a).contains("视频播放出错"), 10000));

        System.clearProperty("stub.data"); // the item is back
        Host.press(a, Host.keyCode("ENTER")); // retry
        assertTrue(Host.screen(a).contains("正在加载：净水器"));
        assertTrue(Host.waitFor(a, () -> !Host.screen(a).contains("正在加载"), 10000));
        assertFalse(Host.screen(a).contains("视频播放出错"));
        String replayed = ReflectionHelpers.getField(player, "mUrl"); // a new authorised URL, playing
        assertTrue(replayed, replayed.contains("/vod/V2001/CL2001.m3u8") && !replayed.equals(url) && player.isPlaying());
    }
}
