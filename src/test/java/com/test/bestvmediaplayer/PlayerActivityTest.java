/*
 * Drives the sample app's screens on a simulated TV through Host, with MediaProxyService served
 * and the stub server's streams answering the decoder. play() presses down and centre on the entry
 * screen, launches the PlayerActivity it started, and waits up to 10 s for the status text to
 * begin with "playing". The tests then send D-pad keys and check the status text, the time text,
 * the surface size, the player's isPlaying and the decoder's state and position.
 */
package com.test.bestvmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.widget.TextView;

import com.dornero.tv.R;
import com.lanvezo.ott.mediaplayer.BesTVMediaPlayer;
import com.obrilor.p2p.service.MediaProxyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.Host;
import stubserver.StubServer;

/** The player's test program: its entry screen opens PlayerActivity on the stub server's VOD stream (120 s). */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayerApplication.class, qualifiers = Host.TV)
public class PlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each MediaPlayer the app creates, in order; the last is taken as the one playing.
     */
    private final List<MediaPlayer> decoders = new CopyOnWriteArrayList<>();

    /** The entry screen's play button (its URL field offers the default stream), then the player screen. */
    private PlayerActivity play() {
        Host.startDevice();
        // Created before the entry screen is launched, so the player's bind finds the service.
        Host.serve(app, MediaProxyService.class, null);
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> decoders.add(mp));
        Activity entry = Host.launch(new Intent(app, TestBesTVMediaPlayerActivity.class));
        Host.press(entry, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.press(entry, KeyEvent.KEYCODE_DPAD_CENTER);
        PlayerActivity a = (PlayerActivity) Host.launch(shadowOf(app).getNextStartedActivity());
        // The view with id R.dimen.alarm_title_marginBottom holds the status text that these tests
        // read.
        assertTrue(Host.waitFor(a, () -> text(a, R.dimen.alarm_title_marginBottom).startsWith("playing"), 10000));
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void keys(Activity a, String keys) {
        // Key names are separated by single spaces and mapped by Host.keyCode, e.g. "ENTER" to
        // DPAD_CENTER.
        for (String k : keys.split(" ")) {
            Host.press(a, Host.keyCode(k));
        }
    }

    @Test
    public void playsAndTheControlsActOnThePlayer() {
        PlayerActivity a = play();
        assertTrue(StubServer.requestLines().toString().contains("/vod/V2001/CL2001.m3u8"));
        // The isPlaying checks below rely on this returning the same player the activity drives.
        BesTVMediaPlayer player = ((PlayerApplication) app).makeMediaPlayer();
        Host.pass(a, 1500);
        // One and a half seconds in, the time text shows 1 to 9 elapsed seconds out of 00:02:00,
        // the 120 s stream.
        assertTrue(text(a, R.dimen.alarm_merchandise_price_marginLeft).matches("00:00:0[1-9]/00:02:00"));

        // the decoder learns the video's size (the player then sets RelativeLayout params on the surface)
        MediaPlayer decoder = decoders.get(decoders.size() - 1);
        ReflectionHelpers.<MediaPlayer.OnVideoSizeChangedListener>getField(decoder, "mOnVideoSizeChangedListener")
                .onVideoSizeChanged(decoder, 1280, 720);
        keys(a, "DOWN ENTER DOWN ENTER"); // focus from the seek bar to the screen-size spinner: 640*360
        SurfaceView surface = a.mSurfaceView;
        assertEquals(640, surface.getWidth());
        assertEquals(360, surface.getHeight());

        keys(a, "LEFT LEFT ENTER"); // pause
        assertEquals("paused...", text(a, R.dimen.alarm_title_marginBottom));
        // Kept so the test can show that the time moves again after resume.
        String time = text(a, R.dimen.alarm_merchandise_price_marginLeft);
        Host.pass(a, 1500);
        assertFalse(player.isPlaying());
        keys(a, "RIGHT ENTER"); // resume
        Host.pass(a, 1500);
        assertTrue(player.isPlaying());
        assertFalse(time.equals(text(a, R.dimen.alarm_merchandise_price_marginLeft)));
        keys(a, "LEFT LEFT ENTER"); // stop
        assertEquals("stopped...", text(a, R.dimen.alarm_title_marginBottom));
        assertFalse(player.isPlaying());

        Host.home(a); // leaving the screen releases the player and returns to the entry screen
        assertTrue(a.isFinishing());
        // The decoder reaching END shows the player was released when the screen was left.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(decoder).getState());
        assertEquals(TestBesTVMediaPlayerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dpadOnTheSeekBarPausesThenSeeksOnKeyUp() {
        PlayerActivity a = play();
        MySeekBar bar = a.mSeekBar;
        // The seek bar must hold focus after start, so the keys below go to it.
        assertTrue(bar.isFocused());
        // Four key-downs with no key-up, dispatched directly because Host.press would also send
        // the up.
        for (int i = 0; i < 4; i++) {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        Host.pass(a, 1000);
        BesTVMediaPlayer player = ((PlayerApplication) app).makeMediaPlayer();
        assertFalse(player.isPlaying());
        assertEquals("paused...", text(a, R.dimen.alarm_title_marginBottom));
        // Integer division on the bar's scale, e.g. progress 20 of max 100 gives 20 * 120 / 100 =
        // 24 s.
        int target = bar.getProgress() * 120 / bar.getMax(); // 4 steps of 5 %: about 24 s of 120
        assertTrue(target >= 24);

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        Host.pass(a, 1000);
        assertTrue(player.isPlaying());
        int at = decoders.get(decoders.size() - 1).getCurrentPosition() / 1000;
        // The decoder's position may lead the target by up to 2 s, for the second of play that
        // passed after the seek.
        assertTrue(at + " after a seek to " + target, at >= target && at <= target + 2);
        // at / 10 is the tens digit of the seconds, e.g. 25 s gives "00:00:2"; this holds only
        // while at is under 60.
        assertTrue(text(a, R.dimen.alarm_merchandise_price_marginLeft).startsWith("00:00:" + (at / 10)));
    }
}
