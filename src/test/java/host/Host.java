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
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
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
    private static final Pattern SEGMENT = Pattern.compile("(?m)^#EXTINF:.*\\R([^#\\s]\\S*)");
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

    /**
     * A slow line (call after shopIntent/startDevice): the decoder reads the first segment of each HLS list it
     * opens, as it does to start, and the stream stalls once, atMs into it, for ms (MEDIA_INFO_BUFFERING_START,
     * then _END).
     */
    public static void slowLine(int atMs, int ms) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = mediaInfo(source);
            String url = org.robolectric.util.ReflectionHelpers.getField(source, "dataSource");
            Matcher m = SEGMENT.matcher(String.valueOf(fetch(url)));
            try {
                if (m.find()) {
                    fetch(new URL(new URL(url), m.group(1)).toString());
                }
            } catch (java.net.MalformedURLException e) {
                // not a list of segments
            }
            info.scheduleBufferUnderrunAtOffset(atMs, ms);
            return info;
        });
    }

    /** What the device's decoder finds in a stream: an HLS list's length, or an error when it can't be read. */
    static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String body = fetch(org.robolectric.util.ReflectionHelpers.getField(source, "dataSource")); // the URL (DataSource has no getter)
        if (body == null) {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 100);
            info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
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

    /** The stub server answers from its data with the VOD items a day long instead of 20 minutes. */
    public static void dayLongVodItems() throws IOException {
        Path data = Files.createTempDirectory("stub-data");
        for (File f : new File("stubs/data").listFiles()) {
            Files.writeString(data.resolve(f.getName()),
                    Files.readString(f.toPath()).replace("\"minutes\": 20", "\"minutes\": 1440"));
        }
        System.setProperty("stub.data", data.toString());
    }

    /**
     * Readies the box for the shop app (the stub server, the decoder, the app's services) and gives the
     * launcher's intent for MainActivity, with the `channelIndex` extra when one is given.
     */
    public static Intent shopIntent(Integer channelIndex) {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        startDevice();
        serve(app, com.dornero.tv.upgrade.UpgradeDownloadService.class,
                com.dornero.tv.upgrade.UpgradeDownloadService.ACTION);
        serve(app, com.dornero.tv.video.order.VideoOrderService.class, null);
        serve(app, com.obrilor.p2p.service.MediaProxyService.class, null);
        installSignature(app);
        Intent intent = new Intent(app, com.dornero.tv.MainActivity.class);
        if (channelIndex != null) {
            intent.putExtra("channelIndex", channelIndex.intValue());
        }
        return intent;
    }

    /**
     * The box has the app installed from an APK signed with the shop's key, so its package carries that
     * signature (PackageInfo.signatures), as the shop's APKs do (see DevicePackageManager).
     */
    static void installSignature(Application app) {
        try {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new android.content.pm.Signature[] {
                        new android.content.pm.Signature(stubserver.Apk.signingCertificate().getEncoded())};
        } catch (Exception e) {
            throw new IllegalStateException("no app signing key (stubs/make-cert.sh)", e);
        }
    }

    /**
     * For a test of a path that ends the process with System.exit: the exit no longer ends the JVM that
     * runs the tests; it throws in the calling thread and its status is added to the returned list.
     * (Java 17 allows this with a warning.) Undo with System.setSecurityManager(null).
     */
    @SuppressWarnings("removal")
    public static java.util.List<Integer> trapExit() {
        java.util.List<Integer> exits = new java.util.concurrent.CopyOnWriteArrayList<>();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("System.exit(" + status + ") trapped by the host");
            }
        });
        return exits;
    }

    /** Starts the shop app from the launcher, with the box readied by shopIntent. */
    public static com.dornero.tv.MainActivity startShop() {
        return (com.dornero.tv.MainActivity) launch(shopIntent(null));
    }

    /** Lets time pass until the condition holds, at most maxMs; tells whether it held. */
    public static boolean waitFor(Activity activity, java.util.function.BooleanSupplier condition, long maxMs) {
        for (long t = 0; t < maxMs; t += 100) {
            if (condition.getAsBoolean()) {
                return true;
            }
            pass(activity, 100);
        }
        return condition.getAsBoolean();
    }

    /** Starts an activity of the app as the box's launcher (or another activity's intent) does. */
    public static Activity launch(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        // a TV box has no touch screen: its windows are never in touch mode, so views take the remote's focus
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        front(activity.getComponentName());
        pass(activity, 100);
        return activity;
    }

    /**
     * What the system knows of the activity in front: ActivityManager.getRunningTasks(1) answers one task
     * whose top is `top`. launch() puts each activity it starts there, home() the launcher.
     */
    static void front(ComponentName top) {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        task.baseActivity = top;
        shadowOf((android.app.ActivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** The system ends an activity that has finished: it is paused, stopped and destroyed. */
    public static void end(Activity activity) {
        android.app.Instrumentation instrumentation = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
        pass(null, 100);
    }

    /** The remote's HOME key: the activity in front is paused and stopped, and the launcher comes to front. */
    public static void home(Activity activity) {
        android.app.Instrumentation instrumentation = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        front(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
        pass(activity, 100);
    }

    /**
     * The box sleeps ms with its screen off, then the screen comes on. The time really passes (the servers'
     * clocks move on) and the box's elapsed clock goes on with it, but its uptime, which the app's Handler
     * delays count, stands still while it sleeps.
     */
    public static void sleep(Activity activity, long ms) throws InterruptedException {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Thread.sleep(ms);
        org.robolectric.shadows.ShadowSystemClock.simulateDeepSleep(Duration.ofMillis(ms));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        pass(activity, 100);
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
        android.view.Window.Callback window = focusedWindow(activity).getCallback();
        if (!window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))) {
            moveFocus(focusedWindow(activity).getDecorView(), keyCode);
        }
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        pass(activity, 100);
    }

    /**
     * What the window's input stage (ViewRootImpl) does with a D-pad key that no view and no activity handled:
     * the focus moves to the next focusable view that way, or, when nothing has focus, to the default one.
     */
    static void moveFocus(View root, int keyCode) {
        int[] keys = {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_DOWN};
        int[] directions = {View.FOCUS_LEFT, View.FOCUS_RIGHT, View.FOCUS_UP, View.FOCUS_DOWN};
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == keyCode) {
                View focused = root.findFocus();
                View next = focused == null ? null : focused.focusSearch(directions[i]);
                if (focused == null) {
                    root.restoreDefaultFocus();
                } else if (next != null && next != focused) {
                    next.requestFocus(directions[i]);
                }
            }
        }
    }

    /** The window that has the keys: a dialog showing over the activity, else the activity's own. */
    static android.view.Window focusedWindow(Activity activity) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow();
    }

    /** The on-screen keyboard's action key (Done) on the focused text field, as the IME sends it. */
    public static void imeAction(Activity activity) {
        View focus = focusedWindow(activity).getDecorView().findFocus();
        if (focus instanceof TextView) {
            ((TextView) focus).onEditorAction(((TextView) focus).getImeOptions()
                    & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        }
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
        if (focusedWindow(activity) != activity.getWindow()) {
            texts(focusedWindow(activity).getDecorView(), sb);
        }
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

    /**
     * A phone's camera on the screen (needs native graphics mode): reads the QR code shown and opens its
     * address, as the phone's browser would; gives the page it got, or null when no code could be read.
     */
    public static String scan(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            String url = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                    new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(
                            bitmap.getWidth(), bitmap.getHeight(), px)))).getText();
            String page = fetch(url);
            pass(activity, 100);
            return page;
        } catch (Exception e) {
            return null;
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
