package com.dornero.tv.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.dornero.tv.bean.ChannelInfo;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.util.MarketShareData;

import host.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The rules the guide and the carousel rest on: an item's state and the next item, at their time limits. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class PlayTimeManagerTest {
    private static final long NOW = 1_700_000_000_000L;
    private static final long MIN = 60_000L;

    /** A manager whose server time is NOW, and items given as [begin, end) minutes from NOW (status 2). */
    private static PlayTimeManager managerAtNow() {
        MarketShareData.putBaseTime(NOW);
        MarketShareData.putSystemTime(SystemClock.elapsedRealtime());
        return new PlayTimeManager();
    }

    private static List<PlayInfo> items(int... minutes) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < minutes.length; i += 2) {
            json.append(i == 0 ? "" : ",").append("{\"title\":\"t").append(i / 2).append("\",\"status\":2")
                    .append(",\"begin_time\":\"").append(time(minutes[i])).append("\",\"end_time\":\"")
                    .append(time(minutes[i + 1])).append("\"}");
        }
        return JSON.parseArray(json.append(']').toString(), PlayInfo.class);
    }

    private static String time(int minutes) {
        return PlayTimeManager.TIME_FORMAT.format(new Date(NOW + minutes * MIN));
    }

    private static int[] statuses(List<PlayInfo> list) {
        int[] out = new int[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i).getStatus();
        }
        return out;
    }

    @Test
    public void statusAtTheLimitsOfAnItem() {
        PlayTimeManager ptm = managerAtNow();
        // past; ending now; beginning now; later
        List<PlayInfo> live = items(-20, -10, -10, 0, 0, 10, 10, 20);
        ptm.freshPlayStatus(live, 1);
        // a timed channel: replay, replay, live, and a later item keeps the server's orderable state
        assertEquals("[3, 3, 1, 2]", Arrays.toString(statuses(live)));
        List<PlayInfo> vod = items(-20, -10, -10, 0, 0, 10, 10, 20);
        ptm.freshPlayStatus(vod, 2);
        assertEquals("[5, 5, 4, 5]", Arrays.toString(statuses(vod)));
    }

    @Test
    public void nextItemSkipsTheSameBeginAndStopsAfterTheLast() {
        Host.startShop(); // the timer's end refreshes the app's guide and reports the item
        PlayTimeManager ptm = managerAtNow();
        ChannelInfo carousel = new ChannelInfo();
        carousel.setType(1);
        carousel.setPlaylist(items(-10, 0, 0, 10, 0, 10, 10, 20));
        ptm.playOnTime(carousel);
        assertEquals(1, ptm.getMCurrentPlayingMerIndex()); // the item ending now is over
        ptm.onTimeEnd();
        assertEquals(3, ptm.getMCurrentPlayingMerIndex()); // item 2 begins with item 1: skipped
        ptm.onTimeEnd();
        assertNull(ptm.getMCrtPlayingMer());
        assertEquals(-1, ptm.getMCurrentPlayingMerIndex());
    }
}
