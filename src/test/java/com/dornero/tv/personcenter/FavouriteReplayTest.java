/*
 * Checks that replaying a favourite makes the end-of-item pop-up act on that replayed item. The
 * test favourites the playing item and plays a different one from the guide. It then replays the
 * favourite from the person centre's grid and lets the simulated clock run past the item's two
 * minutes. Choosing "儿女帮购" on the pop-up must then show the favourite's name and price.
 */
package com.dornero.tv.personcenter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dornero.tv.MainActivity;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.children.ChildrenHelpTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class FavouriteReplayTest {

    @Test
    public void aReplayedFavouriteEndsInThePopUpWhoseChildrenBuyIsForThatItem() {
        MainActivity a = ChildrenHelpTest.playing(2);
        // collect the playing item, then play another one from the guide
        FavouritesTest.keys(a, "ENTER", "DOWN", "ENTER", "BACK", "LEFT", "RIGHT", "DOWN", "ENTER");
        Host.pass(a, 2000);
        // Another item is playing now, so the replay that follows must switch back.
        assertTrue(PlayTimeManager.getInstance().getMCrtPlayingMer().getTitle().equals("蚕丝被"));

        FavouritesTest.keys(a, "RIGHT", "LEFT", "LEFT", "LEFT", "LEFT", "ENTER"); // 重新播放
        assertTrue(Host.waitFor(a, () -> "净水器".equals(PlayTimeManager.getInstance().getMCrtPlayingMer().getTitle()), 3000));
        // the two minutes of the item go by
        for (int s = 0; s < 150 && !Host.screen(a).contains("自己购买"); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Host.pass(a, 50);
        }
        assertTrue(Host.screen(a).contains("净水器\n￥1599.00\n自己购买\n再看一遍\n儿女帮购"));
        FavouritesTest.keys(a, "UP", "ENTER");
        // The pop-up shows its price with a fullwidth ￥, but this page uses ¥. Both must match the
        // exact text each screen shows.
        assertTrue(Host.screen(a).contains("输入儿女的手机号码，商品信息将发送到该手机\n净水器\n¥1599.00\n"));
    }
}
