package com.dornero.tv.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.dornero.tv.MainActivity;
import com.dornero.tv.R;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.util.MarketShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import host.Host;
import stubserver.StubServer;

/**
 * Job 8: a VOD item played to its end opens the end pop-up; BACK returns to the channel's item on now. When
 * that one (play type 2) ends, there is no pop-up: the channel goes on with the item then on its schedule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class PlayEndTest {

    static void keys(MainActivity a, String... keys) {
        for (String k : keys) {
            Host.press(a, Host.keyCode(k));
            Host.pass(a, 300);
        }
    }

    static String lastAuth() {
        List<JSONObject> auth = StubServer.requests("/OttService/Auth");
        return auth.isEmpty() ? "" : auth.get(auth.size() - 1).getString("ItemCode");
    }

    @Test
    public void vodItemEndShowsPopUpAndBackReturnsToTheChannel() throws Exception {
        Host.dayLongVodItems(); // so that 净水器 stays on air during the test
        MarketShareData.putAddress("上海");
        MarketShareData.putAddresId(1);
        MainActivity a = (MainActivity) Host.launch(Host.shopIntent(2)); // 精选点播, 净水器 on now
        assertTrue(Host.waitFor(a, () -> PlayTimeManager.getInstance().getMCrtPlayingMer() != null, 20000));
        Host.pass(a, 3000);
        keys(a, "LEFT", "RIGHT", "DOWN", "DOWN", "ENTER"); // the guide: 空气炸锅, a 60 s VOD item
        assertTrue(Host.waitFor(a, () -> lastAuth().equals("V2003"), 10000));
        Host.pass(a, 3000);
        keys(a, "DOWN", "RIGHT", "RIGHT", "RIGHT", "RIGHT"); // seek on to 0:40 or later

        assertTrue(Host.waitFor(a, () -> Host.screen(a).contains("再看一遍"), 40000));
        String screen = Host.screen(a);
        assertTrue(screen, screen.contains("空气炸锅") && screen.contains("￥459.00") && screen.contains("自己购买")
                && screen.contains("儿女帮购"));
        keys(a, "DOWN"); // 自己购买
        Field popField = MainActivity.class.getDeclaredField("mPlayEndPopView");
        popField.setAccessible(true);
        PlayEndPopView pop = (PlayEndPopView) popField.get(a);
        pop.show(); // shown again: only 儿女帮购 is selected
        assertFalse(pop.findViewById(R.id.self_buy).isSelected());
        assertTrue(pop.findViewById(R.id.children_buy).isSelected());

        int auths = StubServer.requests("/OttService/Auth").size();
        keys(a, "BACK");
        assertFalse(Host.screen(a).contains("再看一遍"));
        assertTrue(Host.waitFor(a, () -> StubServer.requests("/OttService/Auth").size() > auths, 10000));
        assertEquals("V2001", lastAuth());
        assertEquals("净水器", PlayTimeManager.getInstance().getMCrtPlayingMer().getTitle());
        assertTrue(Host.waitFor(a, () -> StubServer.requests("appplayovertip").size() > 0, 5000));
        assertEquals("type_play_end_close_back", StubServer.requests("appplayovertip").get(0).getString("result"));

        Host.pass(a, 3000);
        int again = StubServer.requests("/OttService/Auth").size();
        keys(a, "DOWN", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT");
        assertTrue(Host.waitFor(a, () -> StubServer.requests("/OttService/Auth").size() > again, 30000));
        assertEquals("V2001", lastAuth()); // 净水器 is still the item on now (its slot is 20 minutes)
        assertFalse(Host.screen(a).contains("再看一遍"));
    }
}
