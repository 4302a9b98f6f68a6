package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start harness: runs the app in its host, Robolectric, as a TV box would, and drives it with the
 * remote-control lines of a key file (see the README). It is not a test; the test command does not run it.
 * Usage: Start KEYFILE [shop|player]
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        System.setProperty("host.keys", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(Request.method(AppRun.class, args.length > 1 ? args[1] : "shop"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
