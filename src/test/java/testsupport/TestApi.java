package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import backend.ApiStubServer;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/** Runs the API stand-in for the tests and waits for work that crosses threads. */
public final class TestApi {
    private static ApiStubServer server;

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
        int port = url == null ? 0 : Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
        if (server != null) server.stop();
        server = ApiStubServer.start(port, dataFile);
        System.setProperty("draverix.api.baseUrl", server.baseUrl());
        return server.baseUrl();
    }

    /** Stops the stand-in, so calls to the API fail to connect; restart() brings it back. */
    public static synchronized void stop() {
        if (server != null) server.stop();
        server = null;
    }

    /** Runs the main looper until done holds, while background threads go on; fails after 10 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
