/*
 * Plays an item on channel type 2, opens its buy-or-collect menu with ENTER and checks each path.
 * Collect toggles the favourite in the database and closes the menu. Buy shows a QR code whose
 * decoded text must be the item's buy link, and BACK closes it again. scan is shared with the
 * live-channel test.
 */
package com.dornero.tv.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dornero.tv.MainActivity;
import com.dornero.tv.R;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.db.DBUtils;
import com.dornero.tv.util.MarketShareData;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Host;

/** Job 10: ENTER while an item plays on a VOD channel: buy-or-collect; collect stores the favourite, buy shows the QR code. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class BuyTest {

    /** What a phone reads from the QR code on screen. */
    static String scan(MainActivity a) throws Exception {
        // scan takes the bitmap behind the QR image view, copies its ARGB pixels row by row into
        // one array, and lets ZXing binarise and decode it; it throws when no code can be read.
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.qrcode_img_view)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    /**
     * Each key is followed by 500 ms of app time, so menus and pop-ups settle before the next key
     * or check.
     */
    static void keys(MainActivity a, String... keys) {
        for (String k : keys) {
            Host.press(a, Host.keyCode(k));
            Host.pass(a, 500);
        }
    }

    @Test
    public void collectStoresTheFavouriteAndBuyShowsTheItemsQrCode() throws Exception {
        MarketShareData.putAddress("上海");
        MarketShareData.putAddresId(1);
        MainActivity a = (MainActivity) Host.launch(Host.shopIntent(2)); // 精选点播 (type 2): 净水器, C2001
        assertTrue(Host.waitFor(a, () -> PlayTimeManager.getInstance().getMCrtPlayingMer() != null, 20000));
        Host.pass(a, 2000);

        keys(a, "ENTER");
        assertTrue(Host.screen(a), Host.screen(a).contains("立即购买\n收藏"));
        keys(a, "DOWN", "ENTER"); // collect
        assertTrue(DBUtils.isFavorite("C2001"));
        assertFalse(Host.screen(a).contains("立即购买"));

        // The menu reopens with focus on its collect entry, now labelled as collected, so a bare
        // ENTER toggles the favourite off.
        keys(a, "ENTER");
        assertTrue(Host.screen(a), Host.screen(a).contains("立即购买\n已收藏"));
        keys(a, "ENTER"); // collect again: removes it
        assertFalse(DBUtils.isFavorite("C2001"));

        // UP moves focus from the collect entry to buy before the choice.
        keys(a, "ENTER", "UP", "ENTER"); // buy
        assertTrue(Host.screen(a), Host.screen(a).contains("用手机扫码购买"));
        assertEquals("http://www.tvshop.example/buy?code=C2001", scan(a));
        keys(a, "BACK");
        assertFalse(Host.screen(a).contains("用手机扫码购买"));
    }
}
