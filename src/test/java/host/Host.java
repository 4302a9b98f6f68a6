package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part, shared by the start harness and the tests: Robolectric plays the TV box. It gives the
 * device's media info for the streams that the stub server serves, creates the surfaces that the player
 * waits for, sends remote-control keys and lets time pass for the app's timers and threads.
 * It is not the app: the app's own code does everything else.
 */
public final class Host {
    /** A 1080p television, landscape. */
    public static final String TV = "w1920dp-h1080dp-land-television-mdpi";
    private static final Pattern EXTINF = Pattern.compile("#EXTINF:([0-9.]+)");
    private static final Set<SurfaceHolder.Callback> sCreated =
            Collections.newSetFromMap(new IdentityHashMap<>());

    private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<>();

    private Host() {
    }

    /**
     * The system's side of the app's services: each is created and its binder handed to whoever binds it,
     * by class or by the action of its intent filter; started ones get their start commands in pass().
     */
    public static <T extends Service> T serve(Application app, Class<T> cls, String action) {
        ServiceController<T> controller = Robolectric.buildService(cls, new Intent(app, cls)).create();
        ComponentName name = new ComponentName(app, cls);
        android.os.IBinder binder = controller.get().onBind(new Intent(app, cls));
        ShadowApplication shadow = shadowOf(app);
        shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls), name, binder);
        sServices.put(cls.getName(), controller);
        if (action != null) {
            shadow.setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(action).setPackage(app.getPackageName()), name, binder);
            sServices.put(action, controller);
        }
        return controller.get();
    }

    static void startServices(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String key = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
            ServiceController<? extends Service> controller = sServices.get(key);
            if (controller != null) {
                controller.get().onStartCommand(intent, 0, 1);
            }
        }
    }

    /** Starts the stub server and makes the device's decoder know the streams it serves. */
    public static void startDevice() {
        stubserver.StubServer.start();
        sCreated.clear();
        sServices.clear();
        ShadowMediaPlayer.setMediaInfoProvider(Host::mediaInfo);
    }

    /** What the device's decoder finds in a stream: an HLS list's length, or an error when it can't be read. */
    static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String body = fetch(source.toString());
        if (body == null) {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 100);
            info.scheduleErrorAtOffset(0, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return info;
        }
        double seconds = 0;
        Matcher m = EXTINF.matcher(body);
        while (m.find()) {
            seconds += Double.parseDouble(m.group(1));
        }
        if (seconds == 0 || !body.contains("#EXT-X-ENDLIST")) {
            seconds = 3600; // a live stream goes on
        }
        return new ShadowMediaPlayer.MediaInfo((int) (seconds * 1000), 200);
    }

    static String fetch(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            if (c.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0 && out.size() < (1 << 20)) {
                    out.write(buf, 0, n);
                }
                return out.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Starts an activity of the app as the box's launcher (or another activity's intent) does. */
    public static Activity launch(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        pass(activity, 100);
        return activity;
    }

    /** Lets ms milliseconds pass: the app's threads run in real time, its main looper and timers follow. */
    public static void pass(Activity activity, long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            main.idleFor(Duration.ofMillis(50));
            startServices(org.robolectric.RuntimeEnvironment.getApplication());
            if (activity != null) {
                createSurfaces(activity.getWindow().getDecorView());
            }
        }
    }

    /** The device creates the surfaces of the shown SurfaceViews and tells their holders' callbacks once. */
    static void createSurfaces(View view) {
        if (view instanceof SurfaceView && view.isAttachedToWindow()) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback cb : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                if (sCreated.add(cb)) {
                    cb.surfaceCreated(holder);
                    cb.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                createSurfaces(group.getChildAt(i));
            }
        }
    }

    /** A remote-control key: down and up, as the box delivers it to the focused window. */
    public static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        pass(activity, 100);
    }

    /** The key code of a key name of the harness's key files (LEFT, RIGHT, UP, DOWN, ENTER, BACK, 0-9). */
    public static int keyCode(String name) {
        if (name.length() == 1 && Character.isDigit(name.charAt(0))) {
            return KeyEvent.KEYCODE_0 + (name.charAt(0) - '0');
        }
        switch (name) {
            case "ENTER":
                return KeyEvent.KEYCODE_DPAD_CENTER;
            case "BACK":
                return KeyEvent.KEYCODE_BACK;
            default:
                return KeyEvent.keyCodeFromString("KEYCODE_DPAD_" + name);
        }
    }

    /** The texts on screen, in drawing order, and the latest toast. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder();
        texts(activity.getWindow().getDecorView(), sb);
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            sb.append("[toast] ").append(toast).append('\n');
        }
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                sb.append(text.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb);
            }
        }
    }

    /** The screen as a PNG (needs Robolectric's native graphics mode). */
    public static File shot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
