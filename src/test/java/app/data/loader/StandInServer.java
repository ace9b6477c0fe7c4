package app.data.loader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Starts the content-server stand-in (stubs/server, a test source root) on 127.0.0.1 with an
 * ephemeral port and points DataLoader at it; waits for replies on the main looper.
 */
public class StandInServer {
    private Object server;

    public void start() throws Exception {
        Class<?> c = Class.forName("server.ContentServer");
        server = c.getMethod("start").invoke(null);
        DataLoader.baseUrl = (String) c.getMethod("baseUrl").invoke(server);
    }

    public void stop() throws Exception {
        server.getClass().getMethod("stop").invoke(server);
    }

    /** Runs the main looper until the condition holds (the replies come from OkHttp's threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("no reply from the stand-in server");
            Thread.sleep(20);
        }
    }
}
