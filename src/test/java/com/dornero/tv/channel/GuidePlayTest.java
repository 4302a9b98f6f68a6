package com.dornero.tv.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;
import com.dornero.tv.MainActivity;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.util.MarketShareData;

import host.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

/** Job 5: ENTER on a guide item shows the loading view with its title, authorises the play, and the stream plays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class GuidePlayTest {

    /** ENTER in the guide: the loading view names what plays; it goes once the player plays; the auth request asked. */
    static JSONObject enterPlays(MainActivity a, String title, PlayInfo item) {
        int auths = StubServer.requests("/OttService/Auth").size();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(Host.screen(a).contains("正在加载：" + title));
        assertTrue(Host.waitFor(a, () -> !Host.screen(a).contains("正在加载"), 15000));
        assertTrue(Host.screen(a), !Host.screen(a).contains("视频播放出错"));
        assertSame(item, PlayTimeManager.getInstance().getMCrtPlayingMer());
        List<JSONObject> all = StubServer.requests("/OttService/Auth");
        assertEquals(auths + 1, all.size());
        return all.get(auths);
    }

    @Test
    public void enterOnItemPlaysIt() {
        MarketShareData.putAddresId(1); // the area a previous run stored
        MainActivity a = Host.startShop();
        assertTrue(Host.waitFor(a, () -> PlayTimeManager.getInstance().getMCrtPlayingMer() != null
                && !Host.screen(a).contains("正在加载"), 30000));
        for (String key : new String[] {"LEFT", "RIGHT", "UP"}) {
            Host.press(a, Host.keyCode(key));
        }
        PlayInfo replay = PlayListView.getInstance().getCurrentPlayInfo(); // the item before the live one
        assertEquals(PlayStatus.PLAY_BACK, replay.getStatus());
        JSONObject auth = enterPlays(a, replay.getTitle(), replay);
        assertEquals("3", auth.getString("ItemType")); // live-back of the channel's stream
        assertEquals("LIVE_SHOP_1", auth.getString("ItemCode"));

        for (String key : new String[] {"LEFT", "LEFT", "DOWN", "RIGHT", "DOWN"}) {
            Host.press(a, Host.keyCode(key));
        }
        PlayInfo vod = PlayListView.getInstance().getCurrentPlayInfo(); // on demand, in the VOD list
        assertEquals(PlayStatus.PLAY_VOD, vod.getStatus());
        auth = enterPlays(a, vod.getTitle(), vod);
        assertEquals("0", auth.getString("ItemType"));
        assertEquals(vod.getItem_code(), auth.getString("ItemCode"));
        assertEquals(vod.getClip_code(), auth.getString("ClipCode"));
    }
}
