/*
 * Saves the playing item as a favourite and then works through the grid in the person centre. From
 * there it buys the item, opens "儿女帮购" (buy for a child), and cancels the favourite. It checks the
 * screen text, DBUtils' row count and the reports that reach StubServer. keys is shared with
 * FavouriteReplayTest and presses each named remote key in turn.
 */
package com.dornero.tv.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.dornero.tv.MainActivity;
import com.dornero.tv.children.ChildrenHelpTest;
import com.dornero.tv.db.DBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class FavouritesTest {

    static void keys(MainActivity a, String... names) {
        for (String name : names) {
            Host.press(a, Host.keyCode(name));
        }
    }

    @Test
    public void theSavedItemIsBoughtChildBoughtAndCancelledFromTheGrid() {
        MainActivity a = ChildrenHelpTest.playing(2);
        keys(a, "ENTER", "DOWN", "ENTER", "BACK"); // collect the playing VOD item
        // Exactly one favourite row exists after the item is saved.
        assertEquals(1, DBUtils.getFavoriteCount());

        keys(a, "RIGHT");
        // The person centre header shows the count in "收藏夹(1)" and the saved item with its price.
        assertTrue(Host.screen(a).startsWith("上海\n登录账号\n收藏夹(1)\n净水器\n¥1599.00\n"));
        // Two LEFT presses open the action menu of the saved item.
        keys(a, "LEFT", "LEFT");
        assertTrue(Host.screen(a).contains("净水器\n¥1599.00\n取消收藏\n重新播放\n儿女帮购\n立即购买\n"));
        keys(a, "ENTER"); // 立即购买
        assertTrue(Host.screen(a).contains("用手机扫码购买"));
        // Two buy reports are expected, and the first one comes from pressing ENTER on the playing
        // item.
        assertTrue(Host.waitFor(a, () -> StubServer.requests("/dfgw/appplaybuy").size() == 2, 3000));
        JSONObject buy = StubServer.requests("/dfgw/appplaybuy").get(1); // the first: ENTER on the playing item
        assertEquals("C2001", buy.getString("product_id"));
        // A buy made from the grid is tagged with the favourite-list origin.
        assertEquals("origin_buy_ok_fav_list", buy.getString("origin"));

        // BACK leaves the purchase page, and RIGHT then LEFT put focus back on the menu's "儿女帮购".
        keys(a, "BACK", "RIGHT", "LEFT", "ENTER"); // 儿女帮购
        assertTrue(Host.screen(a).contains("输入儿女的手机号码，商品信息将发送到该手机\n净水器\n¥1599.00\n"));

        // The extra LEFT reaches "取消收藏" (cancel favourite).
        keys(a, "BACK", "RIGHT", "LEFT", "LEFT", "ENTER"); // 取消收藏
        assertTrue(Host.screen(a).startsWith("上海\n登录账号\n收藏夹(0)\n"));
        assertTrue(Host.screen(a).endsWith("[toast] 已取消收藏\n"));
        assertEquals(0, DBUtils.getFavoriteCount());
        // The cancel report may arrive later, so the test waits for any appcommonaction request
        // with that result.
        assertTrue(Host.waitFor(a, () -> StubServer.requests("/dfgw/appcommonaction").stream()
                .anyMatch(r -> "result_favorate_cancel".equals(r.getString("result"))), 3000));
    }
}
