/*
 * Checks the alarm while the app is in the background: at the begin time the app starts
 * TipActivity instead of drawing over the shop, and the tip clears the stored reservation. ENTER
 * on the tip finishes it and starts MainActivity with the reserved channel's index, and that
 * launch then ends up playing channel 3.
 */
package com.dornero.tv.video.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dornero.tv.MainActivity;
import com.dornero.tv.TipActivity;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.db.DBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class OrderTipTest {

    @Test
    public void dueReservationOutsideTheAppOpensItOnTheChannel() throws Exception {
        MainActivity a = Reserve.startShop();
        PlayInfo item = Reserve.select(a, false);
        Reserve.reserve(a);
        // HOME puts the shop in the background before the begin time, which is the case under
        // test.
        Host.home(a);

        Reserve.passBegin(a, item, 500);
        // Started activities queue in the application shadow in order: the first one taken here is
        // the tip, and the next one taken below is the activity the tip itself starts on ENTER.
        Intent tipIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TipActivity.class.getName(), tipIntent.getComponent().getClassName());
        Activity tip = Host.launch(tipIntent);
        String screen = Host.screen(tip);
        assertTrue(screen, screen.contains("您预约的商品正在播出") && screen.contains(item.getTitle()));
        assertTrue(DBUtils.getOrderList().isEmpty());

        Host.press(tip, Host.keyCode("ENTER"));
        assertTrue(tip.isFinishing());
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(3, main.getIntExtra("channelIndex", -1));
        MainActivity shop = (MainActivity) Host.launch(main);
        assertTrue(Host.waitFor(shop, () -> PlayTimeManager.getInstance().getMCrtPlayingChannel() != null
                && PlayTimeManager.getInstance().getMCrtPlayingChannel().getId() == 3, 20000));
    }
}
