/*
 * Drives the TV build through QR login and logout. The screen text comes from Host.screen and the
 * network traffic from StubServer's recorded requests. The QR image is decoded with ZXing and must
 * carry the box's UUID. The page keeps polling /account/checkLogin until the stub confirms that
 * UUID, then stops. Logout empties the token and sends two logout calls. A second test feeds
 * LoginCheckLoader an empty body and expects it to poll again.
 */
package com.dornero.tv.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dornero.tv.MainActivity;
import com.dornero.tv.R;
import com.dornero.tv.children.ChildrenHelpTest;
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
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class LoginTest {

    @Test
    public void qrLoginWaitsForThePhoneThenLogoutClearsTheToken() throws Exception {
        MainActivity a = ChildrenHelpTest.playing(null);
        // From playback, these keys open the login method chooser.
        for (String key : new String[] {"RIGHT", "UP", "ENTER"}) {
            Host.press(a, Host.keyCode(key));
        }
        assertTrue(Host.screen(a).startsWith("请选择登录方式\n扫码登录\n手机号登录\n"));
        String uid = MarketShareData.getUUID();
        ImageView qr = a.findViewById(R.id.qrcode_img);
        // The QR bitmap arrives asynchronously, so the test waits up to 5 s for it.
        assertTrue(Host.waitFor(a, () -> qr.getDrawable() != null, 5000));
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // getPixels fills one ARGB int per pixel, row by row, so the array needs width times
        // height entries.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // The decoded text must be the scan address with the same UUID the app keeps in
        // MarketShareData.
        assertEquals("http://www.tvshop.example/ott/scan?uid=" + uid, new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());

        // the page polls checkLogin until the phone confirms the code
        Host.pass(a, 1500);
        // More than two checkLogin requests within 1.5 s shows the check repeats rather than
        // running once.
        assertTrue(StubServer.requests("/account/checkLogin").size() > 2);
        assertTrue(Host.screen(a).startsWith("请选择登录方式"));
        // The stub is told that the phone confirmed this UUID, so the next poll can succeed.
        assertTrue(StubServer.confirmQr(uid, null));
        assertTrue(Host.waitFor(a, () -> Host.screen(a).equals("[toast] 登录成功\n"), 3000));
        String token = MarketShareData.getUserToken();
        assertEquals(32, token.length());
        // Holding the count while another second passes proves polling stops once login succeeds.
        int polls = StubServer.requests("/account/checkLogin").size();
        Host.pass(a, 1000);
        assertEquals(polls, StubServer.requests("/account/checkLogin").size());
        // A successful login sends exactly one applogin report.
        assertEquals(1, StubServer.requests("/dfgw/applogin").size());

        // The person centre now offers "退出账号" (logout) in place of "登录账号" (login).
        Host.press(a, Host.keyCode("RIGHT"));
        assertTrue(Host.screen(a).startsWith("上海\n退出账号\n收藏夹(0)\n"));
        WebView page = a.findViewById(R.id.user_info);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("王小明"));

        // The first ENTER opens the confirmation dialog, and the second accepts its focused "退出"
        // button.
        Host.press(a, Host.keyCode("ENTER"));
        assertTrue(Host.screen(a).contains("确定退出当前账号吗？\n退出\n取消"));
        Host.press(a, Host.keyCode("ENTER"));
        assertTrue(Host.screen(a).startsWith("上海\n登录账号\n收藏夹(0)\n"));
        // After logout the token is the empty string, not null.
        assertEquals("", MarketShareData.getUserToken());
        assertTrue(Host.waitFor(a, () -> StubServer.requests("/dfgw/applogout").size() == 1, 3000));
        // The logout request carries the same UUID that the QR code encoded.
        assertEquals(uid, StubServer.requests("/account/logout").get(0).getString("uid"));
        assertFalse(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("王小明"));
    }

    @Test
    public void anEmptyCheckAnswerIsCheckedAgain() throws Exception {
        StubServer.start();
        StubServer.reset();
        LoginCheckLoader check = new LoginCheckLoader(null);
        check.onLoaderFinished(new byte[0]); // the server answered with no body
        // Waits for the re-sent check in 50 ms steps, up to 100 steps, which is 5 s.
        for (int t = 0; t < 100 && StubServer.requests("/account/checkLogin").isEmpty(); t++) {
            Thread.sleep(50);
        }
        // The loader is stopped first so that no polling outlives the test.
        check.stop();
        assertFalse(StubServer.requests("/account/checkLogin").isEmpty());
    }
}
