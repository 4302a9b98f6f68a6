/*
 * Covers login by phone number and password. Keypad.enter walks the remote across the on-screen
 * digit pad and presses its last key. The password goes in as digit key events, and Host.imeAction
 * sends the IME's Done. Before logging in, BACK on the password page must stop the QR login
 * polling. A wrong password then leads to the failure report and the error page with no token, and
 * the right one then logs in.
 */
package com.dornero.tv.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.dornero.tv.MainActivity;
import com.dornero.tv.R;
import com.dornero.tv.children.ChildrenHelpTest;
import com.dornero.tv.util.MarketShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import host.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class PasswordLoginTest {

    /** Keys to the login page, its phone page, the number on the keypad, the password, the IME's Done. */
    private static void login(MainActivity a, String password, String... keys) {
        // The keys start from wherever focus is, so each caller passes the path from its own
        // starting screen.
        for (String key : keys) {
            Host.press(a, Host.keyCode(key));
        }
        Keypad.enter(a, "13800138000");
        // The keypad's last key must move on to the password page.
        assertTrue(Host.screen(a).startsWith("请输入密码\n"));
        for (char digit : password.toCharArray()) {
            Host.press(a, Host.keyCode(String.valueOf(digit)));
        }
        Host.imeAction(a);
    }

    @Test
    public void aWrongPasswordEndsInTheFailurePathTheRightOneLogsIn() {
        MainActivity a = ChildrenHelpTest.playing(null);
        // These keys open the login chooser and reach the phone-number page.
        for (String key : new String[] {"RIGHT", "UP", "ENTER", "DOWN", "RIGHT"}) {
            Host.press(a, Host.keyCode(key));
        }
        Keypad.enter(a, "13800138000");
        Host.press(a, Host.keyCode("BACK")); // BACK on the password page stops the QR login check
        // The first 500 ms lets a poll already under way land before the count is taken.
        Host.pass(a, 500);
        int polls = StubServer.requests("/account/checkLogin").size();
        Host.pass(a, 1000);
        // No new checkLogin request in the following second proves polling has stopped.
        assertEquals(polls, StubServer.requests("/account/checkLogin").size());

        // Login is opened again, this time from the person centre.
        login(a, "654321", "RIGHT", "ENTER", "DOWN", "RIGHT");
        WebView page = a.findViewById(R.id.user_info);
        assertTrue(Host.waitFor(a, () -> StubServer.requests("/dfgw/applogin").size() == 1, 5000));
        Host.pass(a, 300);
        // The failed attempt is still reported, tagged result_login_failure.
        assertEquals("result_login_failure", StubServer.requests("/dfgw/applogin").get(0).getString("result"));
        assertEquals("file:///android_asset/html/error.html", shadowOf(page).getLastLoadedUrl());
        // No login has succeeded yet, so the token is still null. After a logout it would be ""
        // instead.
        assertNull(MarketShareData.getUserToken());

        login(a, "123456", "RIGHT", "ENTER", "DOWN", "RIGHT"); // the person centre kept its focus
        assertTrue(Host.waitFor(a, () -> Host.screen(a).contains("[toast] 登录成功"), 5000));
        List<JSONObject> sent = StubServer.requests("/account/login");
        // The failed attempt and the successful one each sent a login request, so the second entry
        // is the good one.
        assertEquals(2, sent.size());
        assertEquals("13800138000", sent.get(1).getString("phone"));
        assertEquals("123456", sent.get(1).getString("password"));
        assertEquals(32, MarketShareData.getUserToken().length());
        Host.press(a, Host.keyCode("RIGHT"));
        assertTrue(Host.screen(a).startsWith("上海\n退出账号\n"));
    }
}
