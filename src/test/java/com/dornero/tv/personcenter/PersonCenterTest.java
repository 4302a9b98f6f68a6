/*
 * Signs the box in before the app starts, by posting straight to the login endpoint and storing
 * the returned token in MarketShareData. Pressing RIGHT in the app must then show the logged-in
 * person centre. Its user page must hold the stub account's name, masked phone number and points.
 * BACK then closes everything, leaving at most toasts on screen.
 */
package com.dornero.tv.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dornero.tv.MainActivity;
import com.dornero.tv.R;
import com.dornero.tv.children.ChildrenHelpTest;
import com.dornero.tv.util.MarketShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class PersonCenterTest {

    @Test
    public void rightShowsAddressAccountFavouritesAndTheUserPage() throws Exception {
        // The stub server has to be running before the direct HTTP request below.
        stubserver.StubServer.start();
        // an earlier run signed this box in and kept the token
        MarketShareData.putUUID("box-1");
        // The request goes straight to the login endpoint, not through the app's own code.
        HttpURLConnection c = (HttpURLConnection) new URL(
                "https://api.homeshop.example/ess-service/api/v1/account/login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // A form-encoded body with the UUID, phone number and password.
            out.write("uid=box-1&phone=13912345678&password=abc888".getBytes(StandardCharsets.UTF_8));
        }
        // The token is read from data.token in the JSON reply and saved the way a signed-in run
        // would leave it.
        MarketShareData.putUserToken(JSON.parseObject(new String(c.getInputStream().readAllBytes(),
                StandardCharsets.UTF_8)).getJSONObject("data").getString("token"));

        MainActivity a = ChildrenHelpTest.playing(null);
        Host.press(a, Host.keyCode("RIGHT"));
        // Area, logout entry and an empty favourites count, with nothing else on screen.
        assertEquals("上海\n退出账号\n收藏夹(0)\n", Host.screen(a));
        View page = a.findViewById(R.id.user_info);
        // The user page is filled asynchronously, so the test waits up to 3 s for the HTML to
        // load.
        assertTrue(Host.waitFor(a, () -> shadowOf((android.webkit.WebView) page).getLastLoadDataWithBaseURL() != null, 3000));
        String html = shadowOf((android.webkit.WebView) page).getLastLoadDataWithBaseURL().data;
        // The phone number shows with its middle four digits masked, 139****5678. The HTML is the
        // failure message, so a failure shows what loaded.
        assertTrue(html, html.contains("李华") && html.contains("139****5678") && html.contains("积分：35"));
        assertTrue(page.isShown());
        Host.press(a, Host.keyCode("BACK"));
        // Lines starting with "[toast]" are stripped, so only toasts may remain after BACK.
        assertEquals("", Host.screen(a).replaceAll("\\[toast\\].*\n", ""));
    }
}
