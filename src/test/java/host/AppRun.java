package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dornero.tv.util.FileUtils;
import com.obrilor.p2p.service.MediaProxyService;
import com.test.bestvmediaplayer.PlayerApplication;
import com.test.bestvmediaplayer.TestBesTVMediaPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/**
 * The start harness's run (see Start): the box starts the app from its launcher intent and hands it the
 * remote-control lines of the key file: a key name (LEFT, RIGHT, UP, DOWN, ENTER, BACK, 0-9), DONE (the
 * on-screen keyboard's action key), `scan` (a phone scans the QR code on screen), `home` (the HOME key),
 * `sleep N` (the box sleeps N seconds, then the screen comes on), `slow A B` (streams opened from then on
 * stall once, A ms in, for B ms), `wait N` (N seconds pass), `shot NAME` (target/shots/NAME.png) or `screen`. After each line it prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Host.TV)
public class AppRun {

    @Test
    public void shop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String channel = System.getProperty("channelIndex");
        Intent intent = Host.shopIntent(channel == null || channel.isEmpty() ? null : Integer.valueOf(channel));
        String cache = System.getProperty("cache", "");
        if (!cache.isEmpty()) { // the schedule that an earlier start of the app left on the box
            Files.copy(Paths.get(cache), Paths.get(FileUtils.getChannelListCacheFilePath(app)));
        }
        drive(app, intent);
    }

    @Test
    @Config(application = PlayerApplication.class)
    public void player() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.startDevice();
        Host.serve(app, MediaProxyService.class, null);
        drive(app, new Intent(app, TestBesTVMediaPlayerActivity.class));
    }

    private void drive(Application app, Intent intent) throws Exception {
        String keys = System.getProperty("host.keys", "");
        List<String> lines = keys.isEmpty() ? Collections.emptyList()
                : Files.readAllLines(Paths.get(keys), StandardCharsets.UTF_8);
        Activity activity = Host.launch(intent);
        Host.pass(activity, 500);
        print("start", activity);
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] words = line.split("\\s+");
            if (words[0].equals("wait")) {
                Host.pass(activity, (long) (Double.parseDouble(words[1]) * 1000));
            } else if (words[0].equals("shot")) {
                System.out.println("shot: " + Host.shot(activity, new File("target/shots", words[1] + ".png")));
            } else if (words[0].equals("slow")) {
                Host.slowLine(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            } else if (words[0].equals("home")) {
                Host.home(activity);
            } else if (words[0].equals("sleep")) {
                Host.sleep(activity, (long) (Double.parseDouble(words[1]) * 1000));
            } else if (words[0].equals("DONE")) {
                Host.imeAction(activity);
            } else if (words[0].equals("scan")) {
                System.out.println("scan: " + Host.scan(activity));
            } else if (!words[0].equals("screen")) {
                Host.press(activity, Host.keyCode(words[0]));
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (activity.isFinishing()) {
                Host.end(activity);
                next = next != null ? next : shadowOf(app).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                activity = Host.launch(next);
                Host.pass(activity, 300);
            } else if (next != null) {
                System.out.println("== started: " + next + " " + next.getDataString()); // another app's activity (e.g. the installer)
            }
            print(line, activity);
            if (activity.isFinishing()) {
                System.out.println("== the app has ended");
                break;
            }
        }
    }

    private static void print(String line, Activity activity) {
        System.out.println("== " + line + "  [" + activity.getClass().getSimpleName() + "]");
        System.out.print(Host.screen(activity));
    }
}
