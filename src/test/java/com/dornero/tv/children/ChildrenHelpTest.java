/*
 * Tests the children-help flow: pressing UP while an item plays opens a phone keypad, and sending
 * a number posts it to familyBuy. playing is shared with other tests. It stores address and area,
 * launches the shop intent, and waits up to 20 seconds for an item to play. The test expects a
 * success toast and a closed keypad. It also expects exactly one familyBuy request carrying the
 * phone number and commodity code, exactly one childrenhelp report, and the number stored
 * afterwards.
 */
package com.dornero.tv.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.dornero.tv.MainActivity;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.login.Keypad;
import com.dornero.tv.util.MarketShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import host.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class ChildrenHelpTest {

    /** The shop started (on channel id channelId, or the remembered one) in the area that an earlier run stored, once an item plays. */
    public static MainActivity playing(Integer channelId) {
        // Address and area are stored before launch, as an earlier run would have left them.
        MarketShareData.putAddress("上海");
        MarketShareData.putAddresId(1);
        MainActivity a = (MainActivity) Host.launch(Host.shopIntent(channelId));
        assertTrue(Host.waitFor(a, () -> PlayTimeManager.getInstance().getMCrtPlayingMer() != null, 20000));
        return a;
    }

    @Test
    public void upWhilePlayingSendsTheNumberToFamilyBuyAndRemembersIt() {
        MainActivity a = playing(null);
        PlayInfo item = PlayTimeManager.getInstance().getMCrtPlayingMer();
        Host.press(a, Host.keyCode("UP"));
        // The price is shown with two decimals, so a price of 99.0 reads "¥99.00".
        assertTrue(Host.screen(a).contains(item.getTitle() + "\n¥" + String.format("%1.2f", item.getPrice())
                + "\n请输入手机号码\n1\n2\n3\n4\n5\n6\n7\n8\n9\n删除\n0\n发送"));

        Keypad.enter(a, "13800138000");
        assertTrue(Host.waitFor(a, () -> Host.screen(a).contains("[toast] 儿女帮购信息发送成功"), 5000));
        // The send key no longer appears, which shows the keypad has closed.
        assertFalse(Host.screen(a).contains("发送\n"));
        List<JSONObject> sent = StubServer.requests("/account/familyBuy");
        assertEquals(1, sent.size());
        assertEquals("13800138000", sent.get(0).getString("phone"));
        assertEquals(item.getCommodity_code(), sent.get(0).getString("commodity_id"));
        // one success report, after the server's answer (none when the view opened)
        List<JSONObject> reports = StubServer.requests("/dfgw/childrenhelp");
        assertEquals(1, reports.size());
        assertEquals(item.getCommodity_code(), reports.get(0).getString("product_id"));
        // Waits up to 2 seconds for the sent number to be stored, in case it is saved after the
        // toast appears.
        assertTrue(Host.waitFor(a, () -> "13800138000".equals(MarketShareData.getChildPhone(1)), 2000));
    }
}
