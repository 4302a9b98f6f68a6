package com.dornero.tv.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.dornero.tv.MainActivity;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.util.MarketShareData;
import com.dornero.tv.video.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Optional;

import host.Host;

/**
 * A player error shows the play-issue view; its retry's loading, when it outlasts its 30 s, shows the
 * overtime issue; the next retry plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class LoadOvertimeTest {

    @Test
    public void playerErrorThenLoadingPastItsTimeThenRetryPlays() throws Exception {
        Host.dayLongVodItems(); // so that 净水器 stays on air during the test
        MarketShareData.putAddress("上海");
        MarketShareData.putAddresId(1);
        MainActivity a = (MainActivity) Host.launch(Host.shopIntent(2));
        assertTrue(Host.waitFor(a, () -> PlayTimeManager.getInstance().getMCrtPlayingMer() != null, 20000));
        Host.pass(a, 3000);
        VideoPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "mVideoFragment"), "mPlayer");
        Optional<ShadowMediaPlayer.MediaInfoProvider> decoder =
                ReflectionHelpers.getStaticField(ShadowMediaPlayer.class, "mediaInfoProvider");

        ShadowMediaPlayer.setMediaInfoProvider(source -> { // the decoder fails on the stream
            ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(120000, 200);
            broken.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
            return broken;
        });
        Host.press(a, Host.keyCode("LEFT"));
        Host.pass(a, 500);
        Host.press(a, Host.keyCode("ENTER")); // the guide: play the channel 精选点播 again
        assertTrue(Host.waitFor(a, () -> Host.screen(a).contains("视频播放出错"), 10000));
        assertFalse(Host.screen(a).contains("正在加载"));

        // the decoder hangs on the stream: it never gets prepared
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, -1));
        Host.press(a, Host.keyCode("ENTER")); // retry
        assertTrue(Host.screen(a).contains("正在加载：净水器"));
        assertTrue(Host.waitFor(a, () -> Host.screen(a).contains("视频加载超时"), 40000));
        assertFalse(Host.screen(a).contains("正在加载"));

        ShadowMediaPlayer.setMediaInfoProvider(decoder.get());
        Host.press(a, Host.keyCode("ENTER")); // retry
        assertTrue(Host.waitFor(a, () -> !Host.screen(a).contains("正在加载") && player.isPlaying(), 15000));
        assertFalse(Host.screen(a).contains("视频加载超时"));
    }
}
