/*
 * Starts the shop on the live channel with the area stored as chosen before. It waits up to 20 s
 * for the first item to play plus 2 s, then presses keys with no pause between them. The QR text
 * read back with BuyTest.scan must name the live item's code.
 */
package com.dornero.tv.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornero.tv.MainActivity;
import com.dornero.tv.R;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.util.MarketShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** On a channel played live (type 1): DOWN gives a toast instead of the progress bar; ENTER the item's QR code at once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class LiveChannelKeysTest {

    @Test
    public void downToastsAndEnterShowsTheQrCode() throws Exception {
        MarketShareData.putAddress("上海");
        MarketShareData.putAddresId(1);
        MainActivity a = (MainActivity) Host.launch(Host.shopIntent(1)); // 购物直播: 智能电饭煲 (C1003) live
        assertTrue(Host.waitFor(a, () -> PlayTimeManager.getInstance().getMCrtPlayingMer() != null, 20000));
        Host.pass(a, 2000);

        // Checked right after the press: the toast and the hidden progress bar must hold without
        // any app time passing.
        Host.press(a, Host.keyCode("DOWN"));
        assertEquals("轮播节目不支持进度条操作!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.findViewById(R.id.video_progress_bar).isShown());

        Host.press(a, Host.keyCode("ENTER"));
        assertTrue(Host.screen(a), Host.screen(a).contains("用手机扫码购买"));
        // The absence of the buy label shows that the menu step was skipped, not merely passed
        // through.
        assertFalse(Host.screen(a).contains("立即购买"));
        assertEquals("http://www.tvshop.example/buy?code=C1003", BuyTest.scan(a));
    }
}
