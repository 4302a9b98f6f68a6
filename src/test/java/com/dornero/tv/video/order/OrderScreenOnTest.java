package com.dornero.tv.video.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.dornero.tv.MainActivity;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.util.MarketShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class OrderScreenOnTest {

    /**
     * While the box sleeps, its Handler delays stand still. On screen-on the order service takes the server
     * time again and schedules the stored reservation anew, so it fires at its begin time by that time, not
     * the time slept later, and once however often the box slept.
     */
    @Test
    public void screenOnRefreshesTheTimeAndReschedules() throws Exception {
        MainActivity a = Reserve.startShop();
        PlayInfo item = Reserve.select(a, true);
        Reserve.reserve(a);
        Host.press(a, Host.keyCode("BACK"));
        for (int i = 0; i < 2; i++) { // the box sleeps twice before the begin time
            long timeTaken = MarketShareData.getSystemTime();
            Host.sleep(a, 5000);
            assertTrue(Host.waitFor(a, () -> MarketShareData.getSystemTime() != timeTaken, 5000));
        }
        long now = MarketShareData.getBaseTime() + SystemClock.elapsedRealtime() - MarketShareData.getSystemTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Reserve.begin(item) - now - 2000));
        Host.pass(a, 500);
        assertFalse(Host.screen(a).contains("您预约的商品正在播出"));
        Host.pass(a, 2000);
        assertTrue(Host.screen(a).contains("您预约的商品正在播出"));
        Host.pass(a, 2000);
        assertEquals(1, shadowOf(a.getApplication()).getBroadcastIntents().stream()
                .filter(i -> VideoOrderReceiver.ORDER_ACTION.equals(i.getAction())).count()); // it fires once
    }
}
