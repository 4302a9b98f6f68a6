/*
 * Checks that startup, choosing an area, the first play and opening the guide each reach the stats
 * server as a request under /dfgw/ with the expected fields. Some of them must also appear among
 * MobclickAgent's recorded onEvent calls. report waits until exactly one request for an event has
 * arrived and returns it. umeng polls the recorded calls for a line that starts with that event.
 */
package com.dornero.tv.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.dornero.tv.MainActivity;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.util.MarketShareData;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Host;
import stubserver.StubServer;

/** Job 17: what the user does reaches the stats server (MarketReport) and the analytics stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class ReportsTest {

    /** The one report of the event, once it has arrived. */
    static JSONObject report(MainActivity a, String event) {
        // The count must be exactly one, so a duplicated report fails as surely as a missing one.
        assertTrue(event, Host.waitFor(a, () -> StubServer.requests("/dfgw/" + event).size() == 1, 5000));
        return StubServer.requests("/dfgw/" + event).get(0);
    }

    /** The analytics stand-in's recorded onEvent call of the event, once it has come. */
    static String umeng(MainActivity a, String event) {
        // A one-element array lets the lambda hand its result back out.
        String[] found = {""};
        Host.waitFor(a, () -> {
            for (String call : MobclickAgent.getRecordedCalls()) {
                // The trailing space stops a short event name from matching a longer one, such as
                // "appplay" matching "appplaybillshow".
                if (call.startsWith("onEvent " + event + " ")) {
                    // If several calls match, the last one wins.
                    found[0] = call;
                }
            }
            return !found[0].isEmpty();
        }, 3000);
        // If nothing matches within 3 s, "" is returned, so the caller's contains check fails.
        return found[0];
    }

    @Test
    public void startAreaAndGuideReachStatsServerWithTheirOrigins() {
        // A stored earlier version makes this start count as an install over version 11.
        MarketShareData.putAppVersion(11); // the version this one was installed over
        MainActivity a = Host.startShop();
        assertTrue(Host.waitFor(a, () -> Host.screen(a).contains("上海\n北京\n"), 10000)); // the area chooser
        JSONObject start = report(a, "appstart");
        assertEquals("origin_app_start_app_click", start.getString("origin"));
        // No token is stored, so the start is reported as logged out.
        assertEquals("false", start.getString("login_status"));
        assertEquals("1.2.0", start.getString("ver_name"));
        assertTrue(umeng(a, "appstart").contains("origin=origin_app_start_app_click"));
        JSONObject install = report(a, "appinstallstart");
        assertEquals("11", install.getString("previous_version"));
        assertEquals("upgrade_method_normal", install.getString("upgrade_method"));
        assertTrue(umeng(a, "appinstallstart").contains("previous_version=11"));

        Host.press(a, Host.keyCode("ENTER")); // the first area
        // The first item can take up to 15 s to start playing.
        assertTrue(Host.waitFor(a, () -> PlayTimeManager.getInstance().getMCrtPlayingMer() != null, 15000));
        JSONObject area = report(a, "addresschange");
        assertEquals("origin_app_start", area.getString("origin"));
        assertEquals("result_address_done", area.getString("result"));
        assertEquals("上海", area.getString("address"));
        PlayInfo item = PlayTimeManager.getInstance().getMCrtPlayingMer();
        JSONObject play = report(a, "appplaycontent");
        assertEquals("2", play.getString("version"));
        assertEquals("origin_play_on_create_app", play.getString("origin"));
        // The first play is reported with channel 1 and the playing item's code.
        assertEquals("1", play.getString("channel_id"));
        assertEquals(item.getCommodity_code(), play.getString("product_id"));

        // LEFT opens the programme guide. The stats server gets it as appcommonaction with an
        // action_type, while analytics uses appplaybillshow as the event name.
        Host.press(a, Host.keyCode("LEFT"));
        JSONObject guide = report(a, "appcommonaction");
        assertEquals("appplaybillshow", guide.getString("action_type"));
        assertEquals("origin_app_playbillshow_user", guide.getString("origin"));
        assertTrue(umeng(a, "appplaybillshow").contains("origin=origin_app_playbillshow_user"));
    }
}
