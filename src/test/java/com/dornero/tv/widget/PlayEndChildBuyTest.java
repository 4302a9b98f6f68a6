package com.dornero.tv.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornero.tv.MainActivity;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.util.MarketShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Host;

/** The end pop-up's children-buy opens for the item that ended, not for the one last browsed in the guide. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class PlayEndChildBuyTest {

    @Test
    public void childrenBuyIsForTheEndedItem() {
        MarketShareData.putAddress("上海");
        MarketShareData.putAddresId(1);
        MainActivity a = (MainActivity) Host.launch(Host.shopIntent(2));
        assertTrue(Host.waitFor(a, () -> PlayTimeManager.getInstance().getMCrtPlayingMer() != null, 20000));
        Host.pass(a, 3000);
        PlayEndTest.keys(a, "LEFT", "RIGHT", "DOWN", "DOWN", "ENTER"); // 空气炸锅, a 60 s VOD item
        assertTrue(Host.waitFor(a, () -> PlayEndTest.lastAuth().equals("V2003"), 10000));
        Host.pass(a, 3000);
        PlayEndTest.keys(a, "LEFT", "RIGHT", "UP", "BACK"); // a look at 蚕丝被 in the guide
        PlayEndTest.keys(a, "DOWN", "RIGHT", "RIGHT", "RIGHT", "RIGHT");

        assertTrue(Host.waitFor(a, () -> Host.screen(a).contains("再看一遍"), 40000));
        PlayEndTest.keys(a, "ENTER"); // 儿女帮购
        String screen = Host.screen(a);
        assertTrue(screen, screen.contains("输入儿女的手机号码") && screen.contains("空气炸锅"));
        assertFalse(screen, screen.contains("蚕丝被"));
    }
}
