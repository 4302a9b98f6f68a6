/*
 * Checks the first startup request and what the app keeps from its answer. It covers the app name
 * and version code sent, a base time taken within the test's run, the two areas, two image URLs,
 * and the upgrade screen staying hidden.
 */
package com.dornero.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.dornero.tv.bean.AddressInfo;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.util.MarketShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import host.Host;
import stubserver.StubServer;

/** Job 1: StartupFragment's request, answered by the stub server and parsed by StartupCallback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class StartupRequestTest {

    @Test
    public void startupGivesAreasServerTimeImagesAndNoNewerVersion() {
        // Taken before the start so the stored base time can be bounded from both sides.
        long before = System.currentTimeMillis();
        MainActivity a = Host.startShop();
        assertTrue(Host.waitFor(a, () -> a.mChooseAddressView.isVisible(), 10000));

        List<JSONObject> sent = StubServer.requests("/ess-service/api/v1/startup");
        JSONObject request = sent.get(sent.size() - 1);
        assertEquals("com.dornero.tv", request.getString("appName"));
        assertEquals("12", request.getString("appVerCode"));

        // The base time must fall between the moment before the start and now, and PlayTimeManager
        // must hold the same value.
        long base = MarketShareData.getBaseTime();
        assertTrue(base >= before && base <= System.currentTimeMillis());
        assertEquals(base, PlayTimeManager.getInstance().getBaseTime());

        StringBuilder areas = new StringBuilder();
        for (AddressInfo area : a.mAddressList) {
            areas.append(area.getId()).append(area.getName()).append(' ');
        }
        // Each area adds its id, its name and a space, so 1 上海 and 2 北京 give "1上海 2北京 ".
        assertEquals("1上海 2北京 ", areas.toString());
        assertEquals("http://img.example/img/160x720/2c3e50.png", MarketShareData.getSideBarImage());
        assertEquals("http://img.example/img/1280x80/c0392b.png", MarketShareData.getBehindSImage());
        // version 12 is offered, the installed one: no upgrade, the start goes on to the area choice
        assertFalse(a.mUpgradeFragment.isVisible());
    }
}
