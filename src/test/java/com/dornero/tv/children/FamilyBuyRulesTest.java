package com.dornero.tv.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.dornero.tv.MainActivity;
import com.dornero.tv.login.Keypad;
import com.dornero.tv.util.MarketShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class FamilyBuyRulesTest {

    @Test
    public void badNumberRefusedPickedNumberSentUntilTheDayLimit() {
        MarketShareData.putChildPhone("13912345678");
        MainActivity a = ChildrenHelpTest.playing(null);
        Host.press(a, Host.keyCode("UP"));
        assertTrue(Host.screen(a).contains("13912345678\n输入新手机号"));

        // "输入新手机号", then ten digits: the phone rule refuses them on screen and nothing is sent
        Host.press(a, Host.keyCode("DOWN"));
        Host.press(a, Host.keyCode("ENTER"));
        Keypad.enter(a, "1391234567");
        assertTrue(Host.screen(a).contains("1391234567\n1\n2\n3"));
        assertTrue(Host.screen(a).contains("[toast] 手机号码不正确！"));
        Host.pass(a, 1000);
        assertTrue(StubServer.requests("/account/familyBuy").isEmpty());

        // the remembered number, picked from the list, is sent as it was stored; the fourth send of the
        // day is refused by the server and shown as the day's limit used up
        Host.press(a, Host.keyCode("BACK"));
        Host.press(a, Host.keyCode("UP"));
        Host.press(a, Host.keyCode("ENTER"));
        for (int sent = 1; sent <= 4; sent++) {
            if (sent > 1) {
                Host.press(a, Host.keyCode("UP"));
            }
            Host.press(a, Host.keyCode("ENTER"));
            final int n = sent;
            assertTrue(Host.waitFor(a, () -> StubServer.requests("/account/familyBuy").size() == n, 5000));
            Host.pass(a, 500);
            assertTrue(Host.screen(a).contains(n <= 3 ? "[toast] 儿女帮购信息发送成功" : "[toast] 发送失败！今日儿女帮购次数已用完"));
        }
        for (JSONObject request : StubServer.requests("/account/familyBuy")) {
            assertEquals("13912345678", request.getString("phone"));
        }
        assertEquals(3, StubServer.requests("/dfgw/childrenhelp").size());
    }
}
