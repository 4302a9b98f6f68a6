/*
 * Runs the upgrade dialog that startup shows, for the stub server's "newer", "badsign" and
 * "forced" answers. offer sets the stub.version property, starts the app and waits for the dialog.
 * started takes the next activity intent the application launched, which is null if there is none.
 * apk is where FileUtils stores the download. The tests cover download and install, a failed MD5
 * check, cancel, a forced upgrade, direct calls to the download service, and finishing a download
 * in the background.
 */
package com.dornero.tv.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.dornero.tv.MainActivity;
import com.dornero.tv.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import host.Host;

/** Job 16: the upgrade that startup offers (the stub server's stub.version). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class UpgradeTest {

    private static MainActivity offer(String version) {
        // The property is set before the app starts, so the stub's version answer follows it.
        System.setProperty("stub.version", version);
        MainActivity a = Host.startShop();
        // Passing the screen text as the message shows what was on screen if the dialog never
        // appears.
        assertTrue(Host.screen(a), Host.waitFor(a, () -> Host.screen(a).contains("最新版本："), 5000));
        return a;
    }

    /**
     * getNextStartedActivity consumes the intent, so calling this again returns the one after it
     * or null.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static File apk(MainActivity a) {
        return new File(FileUtils.getApkFileStorePath(a));
    }

    @Test
    public void upgradeDownloadsWithProgressChecksAndInstalls() {
        MainActivity a = offer("newer");
        // The dialog lists the new version, its notes and two buttons, "立即升级" (upgrade now) and
        // "取消" (cancel).
        assertTrue(Host.screen(a), Host.screen(a).contains("最新版本：1.3.0\n儿女帮购记住常用号码;\n节目单显示更清楚;\n修复已知问题;\n立即升级\n取消\n"));
        // DPAD_CENTER presses the focused button, which is "立即升级".
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // The regex needs a line of 1 to 99 followed by %, which proves progress was shown partway
        // through the download.
        assertTrue(Host.waitFor(a, () -> Host.screen(a).matches("(?s).*\\n[1-9][0-9]?%\\n.*"), 3000));
        Intent install = null;
        // Polls every 100 ms for up to 80 rounds, 8 s in all, for the install intent.
        for (int t = 0; t < 80 && install == null; t++) {
            Host.pass(a, 100);
            install = started();
        }
        // Installing opens the APK file with ACTION_VIEW and the package-archive MIME type.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk(a)), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Host.pass(a, 600);
        // The activity finishes once the installer has been started.
        assertTrue(a.isFinishing());

        // the next start finds the checked APK and installs it at once
        MainActivity b = offer("newer");
        Host.press(b, KeyEvent.KEYCODE_DPAD_CENTER);
        Host.pass(b, 600);
        // Only 600 ms pass here, with no progress wait, so this install uses the file already on
        // disk.
        assertEquals(Uri.fromFile(apk(b)), started().getData());
    }

    @Test
    public void badMd5IsRefused() {
        MainActivity a = offer("badsign");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Host.waitFor(a, () -> Host.screen(a).contains("[toast] 升级失败"), 8000));
        // When the checksum does not match, the downloaded file does not remain.
        assertFalse(apk(a).exists());
        assertTrue(Host.waitFor(a, () -> Host.screen(a).contains("上海\n北京\n"), 3000)); // the app goes on
        // No installer is started after a failed check.
        assertNull(started());
    }

    @Test
    public void cancelGoesOnIntoTheApp() {
        MainActivity a = offer("newer");
        // RIGHT moves focus to "取消" before the press.
        Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // The dialog is gone right after the press.
        assertFalse(Host.screen(a).contains("最新版本："));
        assertTrue(Host.waitFor(a, () -> Host.screen(a).contains("上海\n北京\n"), 6000));
        assertFalse(apk(a).exists());
    }

    @Test
    public void forcedUpgradeHasNoCancelAndBackClosesTheApp() {
        MainActivity a = offer("forced");
        // A forced upgrade shows no "取消" button.
        assertFalse(Host.screen(a), Host.screen(a).contains("取消"));
        Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT); // no hidden Cancel to move to
        Host.press(a, KeyEvent.KEYCODE_BACK);
        Host.pass(a, 600);
        assertTrue(a.isFinishing());
    }

    @Test
    public void serviceCallsWithoutADownloadAndAfterAFailedOne() throws Exception {
        offer("newer");
        IUpgradeDownloadService service = IUpgradeDownloadService.Stub.asInterface(
                UpgradeDownloadService.getInstance().onBind(null));
        // The service is obtained through its binder and called the way a client would.
        service.setAutoUpgrade(true); // before startDownload
        UpgradeDownloadService.getInstance().onUpdateNetWorkError(); // an earlier download failed
        // The call passes an empty URL, a null third argument and version code 13.
        service.startDownload("", "1.3.0", null, 13);
        assertFalse(service.checkNetworkIsError()); // the new download has no error yet
        // The test has no assertion after this line: setAutoUpgrade must simply not throw after a
        // start with no URL.
        service.setAutoUpgrade(true); // after a start with no url
    }

    @Test
    public void backgroundGoesOnAndTheServiceInstallsWhenDone() {
        // trapExit records System.exit codes instead of letting the process exit, and the finally
        // block clears the security manager again.
        List<Integer> exits = Host.trapExit();
        try {
            MainActivity a = offer("newer");
            Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
            // A second press reaches the button that moves the download into the background.
            Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER); // the background button
            assertTrue(Host.screen(a), Host.waitFor(a, () -> Host.screen(a).contains("上海\n北京\n"), 6000));
            // When the download finishes, the service starts the installer and exits with code 0.
            assertTrue(Host.waitFor(a, () -> !exits.isEmpty(), 8000));
            assertEquals(Uri.fromFile(apk(a)), started().getData());
            assertEquals(0, (int) exits.get(0));
        } finally {
            System.setSecurityManager(null);
        }
    }
}
