/*
 * Checks the player's controls during a 120 s on-demand item. A line stall 4 s into the stream
 * must show the buffering spinner and the download speed. DOWN shows the progress overlay. ENTER
 * pauses and resumes playback. RIGHT and LEFT seek about 10 s. The VideoPlayer and its decoder are
 * read from private fields by reflection, so renaming those fields breaks the test. position turns
 * the overlay's mm:ss text into seconds.
 */
package com.dornero.tv.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dornero.tv.MainActivity;
import com.dornero.tv.R;
import com.dornero.tv.util.MarketShareData;
import com.lanvezo.ott.mediaplayer.BesTVMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import host.Host;

/** Job 7: buffering spinner with the speed; DOWN shows the progress overlay; ENTER pauses and resumes; RIGHT/LEFT seek 10 s. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class PlaybackControlsTest {

    static int position(MainActivity a) {
        String[] mmss = ((TextView) a.findViewById(R.id.video_current_position)).getText().toString().split(":");
        // Splitting "01:05" on ':' gives 1*60 + 5 = 65.
        return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }

    @Test
    public void downShowsProgressEnterPausesAndArrowsSeek() {
        // A stored area means no area chooser appears at launch.
        MarketShareData.putAddress("上海"); // the area a previous run chose
        MarketShareData.putAddresId(1);
        Intent intent = Host.shopIntent(2); // 精选点播: a 120 s VOD item plays
        // The stall lasts 2000 ms.
        Host.slowLine(4000, 2000); // the line stalls once, 4 s into the stream
        MainActivity a = (MainActivity) Host.launch(intent);
        VideoPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "mVideoFragment"), "mPlayer");
        // Start-up may take up to 20 s.
        assertTrue(Host.waitFor(a, player::isPlaying, 20000));
        BesTVMediaPlayer decoder = ReflectionHelpers.getField(player, "mPlayer");

        assertTrue(Host.waitFor(a, () -> a.findViewById(R.id.video_buffer).isShown(), 10000)); // buffering spinner
        TextView speed = a.findViewById(R.id.video_speed_text);
        // The speed text is a number followed by kb/s.
        assertTrue(speed.isShown() && speed.getText().toString().matches("下载速度 \\d+kb/s"));
        // The spinner must hide again once the stall is over.
        assertTrue(Host.waitFor(a, () -> !a.findViewById(R.id.video_buffer).isShown(), 5000));

        Host.press(a, Host.keyCode("DOWN"));
        // 02:00 is the item's full 120 s length.
        assertTrue(Host.waitFor(a, () -> Host.screen(a).contains("02:00"), 3000));
        Host.pass(a, 1000);
        // The overlay is still up one second later.
        assertTrue(a.findViewById(R.id.video_progress_bar).isShown());

        Host.press(a, Host.keyCode("ENTER"));
        assertTrue(Host.waitFor(a, () -> !player.isPlaying(), 2000));
        assertTrue(a.findViewById(R.id.video_pause).isShown());
        int paused = position(a);
        Host.pass(a, 2000);
        // The shown position stays fixed for the 2 s of the pause.
        assertEquals(paused, position(a));

        Host.press(a, Host.keyCode("ENTER"));
        assertTrue(Host.waitFor(a, player::isPlaying, 2000));
        assertFalse(a.findViewById(R.id.video_pause).isShown());
        assertTrue(Host.waitFor(a, () -> position(a) > paused, 3000));

        int before = position(a);
        Host.press(a, Host.keyCode("RIGHT"));
        assertTrue(position(a) >= before + 10); // the bar moves at once, the player 500 ms after the key
        // The decoder's current time is compared in seconds, the same unit as position.
        assertTrue(Host.waitFor(a, () -> decoder.getCurrentTime() >= before + 10, 3000));
        int after = decoder.getCurrentTime();
        Host.press(a, Host.keyCode("LEFT"));
        // LEFT seeks back 10 s, and allowing 8 leaves room for about 2 s of playback during the
        // 500 ms seek delay and the wait.
        assertTrue(Host.waitFor(a, () -> decoder.getCurrentTime() <= after - 8, 3000));
        // Seeking does not pause playback.
        assertTrue(player.isPlaying());
    }
}
