package com.dornero.tv.video.order;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.dornero.tv.MainActivity;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.channel.PlayListView;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.util.MarketShareData;

import java.time.Duration;

import host.Host;

/** Steps the order tests share: the shop started on a stored area, and an item reserved in the guide. */
final class Reserve {
    private Reserve() {
    }

    /** The shop started as after an earlier run that chose 上海, once its first channel plays. */
    static MainActivity startShop() {
        MarketShareData.putAddress("上海");
        MarketShareData.putAddresId(1);
        MainActivity a = Host.startShop();
        assertTrue(Host.waitFor(a, () -> PlayTimeManager.getInstance().getMCrtPlayingMer() != null, 20000));
        return a;
    }

    /**
     * Opens the guide on channel 3 (2-minute items; the second is on air when they load) and selects its
     * third item, or the fourth when `later`, when the third begins within 3 s, or when channel 1's item ends
     * at the same time (its schedule refresh would make the third live).
     */
    static PlayInfo select(MainActivity a, boolean later) throws Exception {
        for (String key : new String[] {"LEFT", "LEFT", "DOWN", "DOWN", "RIGHT", "UP", "UP", "DOWN", "DOWN"}) {
            Host.press(a, Host.keyCode(key));
        }
        PlayInfo item = PlayListView.getInstance().getCurrentPlayInfo();
        if (later || begin(item) % 1800000 == 0 || begin(item) - now() < 3000) {
            Host.press(a, Host.keyCode("DOWN"));
        }
        return PlayListView.getInstance().getCurrentPlayInfo();
    }

    /** The server time as the app counts it. */
    static long now() {
        PlayTimeManager t = PlayTimeManager.getInstance();
        return t.getBaseTime() + SystemClock.elapsedRealtime() - t.getMachineBaseTime();
    }

    /** ENTER on the selected item: it is reserved (the guide says so). */
    static void reserve(MainActivity a) {
        Host.press(a, Host.keyCode("ENTER"));
        assertTrue(Host.screen(a).contains("已预约"));
    }

    static long begin(PlayInfo item) throws Exception {
        return PlayTimeManager.TIME_FORMAT.parse(item.getBegin_time()).getTime();
    }

    /** Time passes at once on the box's clock until ms after the item's begin, then the app's threads catch up. */
    static void passBegin(MainActivity a, PlayInfo item, long ms) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(begin(item) - now() + ms));
        Host.pass(a, 500);
    }
}
