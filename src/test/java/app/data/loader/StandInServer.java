package app.data.loader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.util.function.BooleanSupplier;

/**
 * Starts the content-server stand-in (stubs/server, a test source root) on 127.0.0.1 with an
 * ephemeral port and points DataLoader at it; waits for replies on the main looper.
 */
public class StandInServer {
    private Object server;

    public void start() throws Exception {
        // Reached by reflection: start must be a public static method and baseUrl a public one.
        Class<?> c = Class.forName("server.ContentServer");
        server = c.getMethod("start").invoke(null);
        // Every later DataLoader request goes to this server until baseUrl is set again.
        DataLoader.baseUrl = (String) c.getMethod("baseUrl").invoke(server);
    }

    public void stop() throws Exception {
        server.getClass().getMethod("stop").invoke(server);
    }

    /** The media links handed out so far are refused from now on (403); a new parse gives fresh ones. */
    public void expireLinks() throws Exception {
        server.getClass().getMethod("expireLinks").invoke(server);
    }

    /** Media is sent piece bytes at a time, 100 ms apart. */
    public void sendMediaSlowly(int piece) throws Exception {
        server.getClass().getField("piece").setInt(server, piece);
    }

    /** Runs the main looper until the condition holds (the replies come from OkHttp's threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Ten-second limit; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before the check runs callbacks already posted, so a reply that has arrived
            // is seen.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("no reply from the stand-in server");
            Thread.sleep(20);
        }
    }

    /**
     * Answers a local test server's request slowly: the body from the "Range: bytes=N-" offset on,
     * chunk bytes at a time with pauseMillis between; a client that hangs up ends it.
     */
    public static void sendSlowly(HttpExchange ex, byte[] body, int chunk, long pauseMillis) {
        // Any failure, a malformed Range or a client hanging up mid-body, ends the reply silently.
        try {
            String range = ex.getRequestHeaders().getFirst("Range");
            // Only the start of the range is honoured; "bytes=100-200" still sends from 100 to the
            // end.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            if (range != null) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
            // Length is what remains: a 1000-byte body asked from 100 sends 206 with 900 bytes.
            ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = from; i < body.length; i += chunk) {
                    // The last chunk is cut to what is left.
                    out.write(body, i, Math.min(chunk, body.length - i));
                    out.flush();
                    Thread.sleep(pauseMillis);
                }
            }
        } catch (Exception ignored) {
        }
    }
}
