/*
 * Drives the reservation path from the guide. ENTER on a future item stores one row carrying its
 * commodity code, begin time and channel index 3, and the order connection reports it. ENTER on
 * the same item again cancels it and empties the store. A direct postOrder for an item that begins
 * now is refused with its toast and stores nothing.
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
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class OrderGuideTest {

    @Test
    public void reserveAndCancel() throws Exception {
        MainActivity a = Reserve.startShop();
        PlayInfo item = Reserve.select(a, false);
        VideoOrderConnection orders = VideoOrderConnection.getConnection();

        Reserve.reserve(a);
        assertEquals("预约成功，开播时会提醒您观看", ShadowToast.getTextOfLatestToast());
        List<VideoOrderInfo> rows = DBUtils.getOrderList();
        assertEquals(1, rows.size());
        assertEquals(item.getCommodity_code(), rows.get(0).getCommodity_code());
        assertEquals(item.getBegin_time(), rows.get(0).getBeginTime());
        assertEquals(3, rows.get(0).getChannelIndex());
        assertTrue(orders.isOrderExist(item.getBegin_time(), item.getCommodity_code(), 3));

        // The selection has not moved, so this ENTER lands on the reserved item and cancels it.
        Host.press(a, Host.keyCode("ENTER"));
        assertEquals("已取消预约", ShadowToast.getTextOfLatestToast());
        assertFalse(Host.screen(a).contains("已预约"));
        assertTrue(DBUtils.getOrderList().isEmpty());
        assertFalse(orders.isOrderExist(item.getBegin_time(), item.getCommodity_code(), 3));

        // The guide's own PlayInfo is changed in place to begin at the app's current server time,
        // which postOrder must reject.
        item.setBegin_time(PlayTimeManager.TIME_FORMAT.format(new Date(Reserve.now()))); // begins now: refused
        assertFalse(orders.postOrder(item, 3));
        assertEquals("无法预约，请等待观看", ShadowToast.getTextOfLatestToast());
        assertTrue(DBUtils.getOrderList().isEmpty());
    }
}
