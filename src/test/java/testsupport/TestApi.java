/*
 * Manages one process-wide HTTP endpoint for the tests, either the ApiStubServer or a recording
 * HttpServer, and publishes its address in the draverix.api.baseUrl system property. Both servers
 * are held in static fields and changed under the class lock. stop() closes whichever server is
 * running, while restart() and record() reuse the port already in the property. idleUntil lets
 * Robolectric's main looper run while responses arrive on other threads.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import backend.ApiStubServer;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** Runs the API stand-in for the tests and waits for work that crosses threads. */
public final class TestApi {
    /**
     * After restart() or record() at most one of these two fields is non-null.
     */
    private static ApiStubServer server;
    private static HttpServer recorder;

    /**
     * Starts a fresh API stand-in (the data file's tokens again) and points ApiClient at it.
     * ApiClient reads the URL once, so every restart keeps the first port.
     */
    public static synchronized String restart() {
        return restart(null);
    }

    /** As restart(), but the stand-in answers from this data file (null: the bundled one). */
    public static synchronized String restart(Path dataFile) {
        String url = System.getProperty("draverix.api.baseUrl");
        // On the first start there is no property, and port 0 lets the system choose a free port;
        // later restarts reuse that port.
        int port = url == null ? 0 : URI.create(url).getPort();
        // Stops the old server first so the port is free to bind again.
        stop();
        server = ApiStubServer.start(port, dataFile);
        System.setProperty("draverix.api.baseUrl", server.baseUrl());
        return server.baseUrl();
    }

    /** Stops the stand-in, so calls to the API fail to connect; restart() brings it back. */
    public static synchronized void stop() {
        if (server != null) server.stop();
        if (recorder != null) recorder.stop(0);
        server = null;
        recorder = null;
    }

    /**
     * Puts a recorder on the stand-in's port in its place: it answers every request 200 with "{}"
     * and keeps each request's path and query with its Authorization header ("none" without one).
     */
    public static synchronized Map<String, String> record() throws IOException {
        // Needs an earlier restart(); without the property, URI.create is given null and throws.
        int port = URI.create(System.getProperty("draverix.api.baseUrl")).getPort();
        stop();
        Map<String, String> seen = new ConcurrentHashMap<>();
        // Binds to loopback on the same port, so the client's address does not change.
        recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        recorder.createContext("/", exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // Keyed by path and query, so a repeated identical request overwrites the earlier
            // entry.
            seen.put(exchange.getRequestURI().toString(), authorization == null ? "none" : authorization);
            byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        recorder.start();
        return seen;
    }

    /** Runs the main looper until done holds, while background threads go on; fails after 10 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            // The 20 ms pause gives other threads time to finish; the next idle runs whatever they
            // posted to the main looper.
            Thread.sleep(20);
        }
    }
}
