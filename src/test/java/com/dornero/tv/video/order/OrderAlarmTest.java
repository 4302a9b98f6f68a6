/*
 * Checks that a reservation made in the guide, while the shop stays in front, raises its alarm
 * inside the app only once the item's begin time has passed. The fired reservation is removed from
 * the store, and ENTER on the alarm closes it and switches playback to channel 3.
 */
package com.dornero.tv.video.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornero.tv.MainActivity;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.db.DBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class OrderAlarmTest {

    @Test
    public void dueReservationShowsTheAlarmInTheApp() throws Exception {
        MainActivity a = Reserve.startShop();
        PlayInfo item = Reserve.select(a, false);
        Reserve.reserve(a);
        Host.press(a, Host.keyCode("BACK"));

        // The clock first moves to 2 s before the begin time, then 500 ms more, so at 1.5 s before
        // it no alarm may show yet; the next call, with now() read again, lands 500 ms after the
        // begin time plus another 500 ms.
        Reserve.passBegin(a, item, -2000);
        assertFalse(Host.screen(a).contains("您预约的商品正在播出"));
        Reserve.passBegin(a, item, 500);
        String screen = Host.screen(a);
        assertTrue(screen, screen.contains("您预约的商品正在播出") && screen.contains(item.getTitle()));
        assertTrue(DBUtils.getOrderList().isEmpty());

        Host.press(a, Host.keyCode("ENTER"));
        assertFalse(Host.screen(a).contains("您预约的商品正在播出"));
        assertEquals(3, PlayTimeManager.getInstance().getMCrtPlayingChannel().getId());
    }
}
