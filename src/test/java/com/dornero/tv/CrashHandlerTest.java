/*
 * Throws an uncaught exception on a fresh thread after the shop has started and checks what
 * follows. It expects one crash file holding the stack trace, a /dfgw/appcrash report, the crash
 * toast and a MobclickAgent reportError call. Then, no sooner than five seconds later, the process
 * must be killed.
 */
package com.dornero.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.dornero.tv.util.FileUtils;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import host.Host;
import stubserver.StubServer;

/** Job 19: an uncaught exception in the app is written to a crash file, reported, told, and ends the process. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TV)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionIsFiledReportedToldAndEndsProcess() throws Exception {
        MainActivity a = Host.startShop();
        long crashed = System.currentTimeMillis();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("disk on fire");
        });
        worker.start();
        // After join the handler has run on the dying thread, so the crash file is read at once
        // without waiting.
        worker.join();

        File[] files = new File(FileUtils.BESTV_FILE_PATH_ROOT + "/crash/").listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        String trace = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: disk on fire\n\tat "));
        assertTrue(Host.waitFor(a, () -> !StubServer.requests("/dfgw/appcrash").isEmpty(), 3000));
        String info = StubServer.requests("/dfgw/appcrash").get(0).getString("crash_info");
        // crash_info is the trace with every non-alphanumeric character dropped, at most 200 long:
        // java.lang.IllegalStateException: disk on fire, a newline, a tab, then at
        // com.dornero.tv... becomes javalangIllegalStateExceptiondiskonfireatcomdornerotv...
        assertTrue(info, info.startsWith("javalangIllegalStateExceptiondiskonfireatcomdornerotvCrashHandlerTest"));
        assertTrue(info.matches("\\p{Alnum}{1,200}"));
        String tip = a.getString(R.string.tip_appcrash_alert);
        assertTrue(Host.waitFor(a, () -> tip.equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertTrue(MobclickAgent.getRecordedCalls().contains("reportError java.lang.IllegalStateException: disk on fire"));
        // The process is still alive right after the report and the toast; the kill comes only
        // after a delay.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        assertTrue(Host.waitFor(a, () -> ShadowProcess.wasKilled(Process.myPid()), 8000));
        // The kill must come at least 5000 ms after the crash time, which was taken before the
        // thread started.
        assertTrue(System.currentTimeMillis() - crashed >= 5000);
        assertTrue(MobclickAgent.getRecordedCalls().contains("onKillProcess"));
    }
}
