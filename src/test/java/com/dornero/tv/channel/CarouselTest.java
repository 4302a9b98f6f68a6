/*
 * Runs one TV-screen test that drives the shop through Host in area 1. Once an item plays, the
 * test replays a favourite, which leaves no channel playing. It then opens the guide with LEFT and
 * moves down twice to the carousel channel. ENTER is checked through GuidePlayTest.enterPlays. The
 * test then advances the main looper past the playing item's end time and expects the playing mark
 * to move on.
 */
package com.dornero.tv.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;
import com.dornero.tv.MainActivity;
import com.dornero.tv.bean.ChannelInfo;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.db.DBUtils;
import com.dornero.tv.util.MarketShareData;

import host.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Job 5 with a channel: after a favourite played outside any channel, the guide still lists the channels;
 * ENTER on the carousel plays its stream, and its timer moves the playing mark to the next item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class CarouselTest {

    @Test
    public void enterOnCarouselPlaysItAndMovesOnWithTheClock() throws Exception {
        MarketShareData.putAddresId(1); // the area a previous run stored
        MainActivity a = Host.startShop();
        PlayTimeManager ptm = PlayTimeManager.getInstance();
        // Waits up to 30 seconds for the start-up play, since the channel list the favourite comes
        // from must already be loaded.
        assertTrue(Host.waitFor(a, () -> ptm.getMCrtPlayingMer() != null, 30000));
        DBUtils.doFavorite(PlayListView.getInstance().getChannelList().get(1).getPlaylist().get(0));
        a.onFavReplayClick(DBUtils.getFavoriteList().get(0)); // the favourites' replay button
        assertNull(ptm.getMCrtPlayingChannel());

        Host.press(a, Host.keyCode("LEFT"));
        assertTrue(Host.screen(a), Host.screen(a).contains("购物直播\n精选点播\n好物轮播\n"));
        Host.press(a, Host.keyCode("DOWN"));
        Host.press(a, Host.keyCode("DOWN"));
        ChannelInfo carousel = PlayListView.getInstance().getCurrentChannel();
        // The expected item is the carousel item that getNowTimeMerIndex picks for now. Its auth
        // request must give item type 2 and the carousel's item code.
        JSONObject auth = GuidePlayTest.enterPlays(a, carousel.getName(), carousel.getPlaylist().get(ptm.getNowTimeMerIndex(carousel)));
        assertEquals("2", auth.getString("ItemType"));
        assertEquals("LIVE_CAROUSEL_3", auth.getString("ItemCode"));

        int index = ptm.getMCurrentPlayingMerIndex();
        // Gets now in server time as base time plus the real time elapsed since the machine base
        // time. left is the number of ms until the playing item ends. For example, an end 10
        // minutes after base time with 4 minutes elapsed gives left = 6 minutes, and idling left +
        // 500 ms passes the end by half a second.
        long now = ptm.getBaseTime() + SystemClock.elapsedRealtime() - ptm.getMachineBaseTime();
        long left = PlayTimeManager.TIME_FORMAT.parse(ptm.getMCrtPlayingMer().getEnd_time()).getTime() - now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(left + 500)); // the item's time runs out
        // The item right after the playing one in the carousel's list is the one the timer should
        // switch to.
        PlayInfo next = carousel.getPlaylist().get(index + 1);
        assertTrue(Host.waitFor(a, () -> ptm.getMCrtPlayingMer() == next, 5000));
        Host.press(a, Host.keyCode("LEFT"));
        assertTrue(Host.screen(a), Host.screen(a).contains("正在播放\n" + next.getTitle() + "\n"));
    }
}
