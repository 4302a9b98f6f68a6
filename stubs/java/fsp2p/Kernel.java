// Stand-in for the native P2P kernel (libfsp2p), which cannot be had: the Java half that the small
// JNI library built from stubs/native/fsp2p.c binds FSP2P's native methods to. It answers what
// FSP2P's Java side waits for (hello, the local HTTP port, task enumeration, add-task with the
// task's hash, task info) through FSP2P.postEventFromNative, serves each task it accepts on that
// port (LocalServer) and keeps the reports it is given.
package fsp2p;

import android.net.Uri;

import com.obrilor.video.p2p.P2PTaskEnumInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Kernel {
    static final int HELLO_RESP = 0x201;
    static final int ADD_TASK_RESP = 0x203;
    static final int TASK_INFO_RESP = 0x204;
    static final int ENUM_TASK_RESP = 0x209;
    static final int GET_GLOBAL_PARAM_RESP = 0x20A;
    static final int GET_HTTP_PORT = 6;
    static final int MNG_ENUM_TASK = 0;
    static final int MNG_DELETE_TASK = 5;
    static final int ADD_TASK_SUCCESS = 0;
    static final int ADD_TASK_EXIST = 1;
    static final int ADD_TASK_URL_ERROR = 5;

    private static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<>());
    /** The WeakReference to FSP2P given to native_setup; events go back through it. */
    private static Object sRef;
    private static boolean sActive;

    /** Calls FSP2P.postEventFromNative(ref, what, arg1, arg2, obj), as the native kernel does. */
    private static native void post(Object ref, int what, int arg1, int arg2, Object obj);

    /** The reports p2p_report has taken, oldest first. */
    public static List<String> reports() {
        synchronized (REPORTS) {
            return new ArrayList<>(REPORTS);
        }
    }

    static void native_init(String logPath, int level) {
    }

    static void native_setup(Object ref) {
        sRef = ref;
    }

    static int initializeObrilorServiceWithMacIp(String mac, String ip, String path, String uiVerName, int customer) {
        return 0;
    }

    static synchronized int activeFspService() {
        LocalServer.get();
        sActive = true;
        post(sRef, HELLO_RESP, 0, 0, null);
        return 0;
    }

    static synchronized int releaseObrilorService() {
        sActive = false;
        for (String hash : new ArrayList<>(LocalServer.get().hashes())) {
            LocalServer.get().remove(hash);
        }
        return 0;
    }

    static int getGlobeParam(int id) {
        if (id == GET_HTTP_PORT) {
            post(sRef, GET_GLOBAL_PARAM_RESP, id, sActive ? LocalServer.get().port() : 0, null);
        }
        return 0;
    }

    static int setGlobeParam(int id, int value) {
        return 0;
    }

    static int setNetType(int type) {
        return 0;
    }

    /** Enumeration answers with the tasks held; delete drops a task; begin/stop change nothing here. */
    static int manageTask(String hash, int code, int arg) {
        if (code == MNG_ENUM_TASK) {
            ArrayList<P2PTaskEnumInfo> tasks = new ArrayList<>();
            for (String h : LocalServer.get().hashes()) {
                tasks.add(new P2PTaskEnumInfo(h));
            }
            post(sRef, ENUM_TASK_RESP, 0, tasks.size(), tasks);
        } else if (code == MNG_DELETE_TASK && hash != null) {
            LocalServer.get().remove(hash);
        }
        return 0;
    }

    /** url is P2PUtils' fsp://live|vod?CDNToken=..&url=.. task URL. */
    static void addBestvTask(String url, String hash, String savePath, int callback, int decoder, long delPos) {
        Uri task = Uri.parse(url);
        String source = "fsp".equals(task.getScheme()) ? task.getQueryParameter("url") : null;
        int err;
        if (source == null || !source.startsWith("http://")) {
            err = ADD_TASK_URL_ERROR;
        } else {
            String token = task.getQueryParameter("CDNToken");
            err = LocalServer.get().add(hash, source, token == null ? "" : token) ? ADD_TASK_SUCCESS : ADD_TASK_EXIST;
        }
        post(sRef, ADD_TASK_RESP, err, 0, hash);
    }

    static void queryTaskInfo(String hash) {
        post(sRef, TASK_INFO_RESP, 0, 0, LocalServer.get().info(hash));
    }

    static void p2p_report(String report) {
        REPORTS.add(report);
    }

    private Kernel() {
    }
}
