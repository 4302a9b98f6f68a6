/*
 * Starts the shop with the stub.fail system property naming an API path whose requests then fail,
 * and drives the network error screen with the remote keys. Once the property is cleared, retry
 * must repeat the failed request and carry on. Exit, which starts out selected, must finish the
 * activity.
 */
package com.dornero.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.dornero.tv.widget.NetworkErrorView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Host;
import stubserver.StubServer;

/** Job 3: a failing startup or channel request shows the network error screen; retry repeats it, exit ends the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class NetworkErrorTest {

    /**
     * Cleared after every test as well, so a test that fails before clearing the property cannot
     * leave later tests' requests failing.
     */
    @After
    public void serverBack() {
        System.clearProperty("stub.fail");
    }

    private static MainActivity startWithFailing(String api) {
        System.setProperty("stub.fail", api); // the stub server answers 503 on that path
        StubServer.reset();
        return Host.startShop();
    }

    /**
     * Requires both the view becoming visible within ten seconds and the failure title text being
     * on screen.
     */
    private static boolean errorShown(MainActivity a) {
        return Host.waitFor(a, () -> a.mNetworkErrorView.isVisible(), 10000)
                && Host.screen(a).contains(a.getString(R.string.network_error_title_content_failed));
    }

    @Test
    public void startupFailureRetryRecovers() {
        MainActivity a = startWithFailing("startup");
        assertTrue(Host.screen(a), errorShown(a));
        // Cleared before the retry so that the repeated startup request succeeds.
        System.clearProperty("stub.fail");
        // LEFT moves the selection from the preselected exit to retry, and CENTER presses it.
        Host.press(a, KeyEvent.KEYCODE_DPAD_LEFT);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Host.waitFor(a, () -> a.mChooseAddressView.isVisible(), 10000));
        assertTrue(Host.screen(a), Host.screen(a).contains("上海\n北京\n"));
        // Two startup requests: the failed first one and the retry.
        assertEquals(2, StubServer.requests("/ess-service/api/v1/startup").size());
        for (String line : StubServer.requestLines()) { // the version and upgrade data come over https
            // Lines not for the startup path pass; startup lines must carry the https scheme.
            assertTrue(line, !line.contains("/api/v1/startup") || line.contains("\"scheme\":\"https\""));
        }
    }

    @Test
    public void channelFailureRetryLoadsChannels() {
        // Failing only menu lets startup succeed, so the area chooser shows; choosing an area then
        // sends the menu request that fails.
        MainActivity a = startWithFailing("menu");
        assertTrue(Host.waitFor(a, () -> a.mChooseAddressView.isVisible(), 10000));
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Host.screen(a), errorShown(a));
        System.clearProperty("stub.fail");
        Host.press(a, KeyEvent.KEYCODE_DPAD_LEFT);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Host.waitFor(a, () -> StartJobsTest.player(a).isPlaying(), 15000));
        assertEquals(3, a.mPlayListView.getChannelList().size());
        // The failed menu request plus the retried one.
        assertEquals(2, StubServer.requests("/ess-service/api/v1/menu").size());
    }

    @Test
    public void exitButtonEndsApp() {
        MainActivity a = startWithFailing("startup");
        assertTrue(errorShown(a));
        Host.press(a, KeyEvent.KEYCODE_DPAD_LEFT);
        a.mNetworkErrorView.show(NetworkErrorView.GET_STARTUP_INFO_FAILED); // shown again after a move to retry
        // Showing the view again resets the selection, so retry is no longer selected after the
        // earlier LEFT press.
        assertFalse(a.mNetworkErrorView.findViewById(R.id.network_error_retry_button).isSelected());
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER); // exit is preselected
        assertTrue(Host.waitFor(a, a::isFinishing, 2000));
    }
}
