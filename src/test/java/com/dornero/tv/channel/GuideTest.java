package com.dornero.tv.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornero.tv.MainActivity;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.util.MarketShareData;

import host.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 4: LEFT shows the programme guide; the keys move through it; BACK hides it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class GuideTest {

    private static String press(MainActivity a, String key) {
        Host.press(a, Host.keyCode(key));
        return Host.screen(a);
    }

    @Test
    public void guideShowsStatesAndMoves() {
        MarketShareData.putAddresId(1); // the area a previous run stored
        MainActivity a = Host.startShop();
        assertTrue(Host.waitFor(a, () -> PlayTimeManager.getInstance().getMCrtPlayingMer() != null, 30000));

        String s = press(a, "LEFT"); // the live channel plays: its page holds the playing item and what follows
        PlayInfo playing = PlayTimeManager.getInstance().getMCrtPlayingMer();
        assertTrue(s, s.contains("购物直播\n精选点播\n好物轮播\n"));
        assertTrue(s, s.matches("(?s).*今天  \\d\\d:\\d\\d\n正在播放\n" + playing.getTitle() + "\n¥\\d+\\.\\d\\d\n正播\n.*预约\n.*"));

        s = press(a, "DOWN"); // the VOD list: the item of now, the others on demand
        assertTrue(s, s.contains("正播") && s.contains("点播") && !s.contains("正在播放") && !s.contains("回看"));
        s = press(a, "DOWN"); // the carousel: the item of now and later ones
        assertTrue(s, s.contains("正播") && s.contains("预约"));

        press(a, "UP");
        press(a, "UP");
        press(a, "RIGHT");
        assertEquals(playing, PlayListView.getInstance().getCurrentPlayInfo());
        s = press(a, "UP"); // the item before: replay
        assertEquals(PlayStatus.PLAY_BACK, PlayListView.getInstance().getCurrentPlayInfo().getStatus());
        assertTrue(s, s.contains("回看"));
        press(a, "DOWN");
        press(a, "DOWN"); // the item after: orderable, and ENTER orders it
        assertEquals(PlayStatus.PLAY_ORDER, PlayListView.getInstance().getCurrentPlayInfo().getStatus());
        s = press(a, "ENTER");
        assertTrue(s, s.contains("已预约"));

        press(a, "LEFT");
        s = press(a, "BACK");
        assertFalse(s, s.contains("购物直播"));
        assertFalse(PlayListView.getInstance().isVisible());
    }

    @Test
    public void guideOfASingleItemShowsTheChannels() {
        MarketShareData.putAddresId(1);
        PlayTimeManager.getInstance().resetMChannel(); // what the case before played
        MainActivity a = Host.startShop();
        assertTrue(Host.waitFor(a, () -> PlayTimeManager.getInstance().getMCrtPlayingMer() != null, 30000));
        PlayTimeManager.getInstance().playMer(PlayTimeManager.getInstance().getMCrtPlayingMer()); // as a favourite's replay
        String s = press(a, "LEFT"); // no channel plays: the first one is chosen
        assertTrue(s, s.contains("购物直播\n精选点播\n好物轮播\n"));
    }
}
