/*
 * Drives SplashActivity's start-up: the permission check, a version check against the stub API,
 * then a hand-off to MainActivity after an animation. The first URL MainActivity loads depends on
 * the launch intent. Every test restarts the API and grants SplashActivity.requiredPermissions, so
 * the permission step passes unless a test denies them. Work that crosses threads is awaited with
 * TestApi.idleUntil, while the animation advances only as the main looper's clock is moved in 20
 * ms steps.
 */
package kr.co.draverix.brand.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import kr.co.draverix.brand.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import testsupport.TestApi;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String BASE = "https://app.tvservice.example";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestApi.restart();
        // Granted up front so the splash goes straight to the version check without requesting
        // permissions.
        shadowOf(app).grantPermissions(SplashActivity.requiredPermissions);
    }

    private SplashActivity launch(Intent intent) {
        // setClass points the test's intent, with its action and extras, at SplashActivity.
        return Robolectric.buildActivity(SplashActivity.class, intent.setClass(app, SplashActivity.class)).setup().get();
    }

    /**
     * The dialog appears only after the API answer comes back, so poll until one exists.
     */
    private AlertDialog awaitDialog() throws InterruptedException {
        TestApi.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the splash for this intent and returns the URL the MainActivity it opens loads. */
    private String openedUrl(Intent intent) throws InterruptedException {
        ShadowChoreographer.setPaused(true); // animation frames move only as the clock does
        SplashActivity splash = launch(intent);
        // versionOk is read directly from the activity; wait until the version check has passed.
        TestApi.idleUntil(() -> splash.versionOk);
        // Right after the check nothing has been started yet, because the move to MainActivity
        // waits for the animation.
        assertNull("waits for the animation", shadowOf(app).peekNextStartedActivity());
        // Moves the clock at most 100 × 20 ms = 2 s and stops as soon as an activity start is
        // recorded. If the animation took longer, next would be null and the test would fail.
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // MainActivity is built from the exact intent the splash sent, so the URL it loads
        // reflects the extras the splash passed on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        return shadowOf(main.webView).getLastLoadedUrl();
    }

    @Test
    public void currentVersionOpensMainWithTheUrlTheIntentAsksFor() throws Exception {
        // A plain intent opens BASE, the WIDGET_LOGIN action opens the login page, and a push or
        // EXTRA_URL link under BASE opens that link. A push link on another host falls back to
        // BASE.
        assertEquals(BASE, openedUrl(new Intent()));
        assertEquals(BASE + "/LO/BR-LO0101-000000", openedUrl(new Intent("WIDGET_LOGIN")));
        assertEquals(BASE + "/EV/1", openedUrl(new Intent().putExtra("type", "push").putExtra("link", BASE + "/EV/1")));
        assertEquals(BASE + "/NO/2", openedUrl(new Intent().putExtra("EXTRA_URL", BASE + "/NO/2")));
        assertEquals(BASE, openedUrl(new Intent().putExtra("type", "push").putExtra("link", "https://other.example/EV/1")));
    }

    @Test
    public void olderInstalledVersionAsksToUpdate() throws Exception {
        Path data = Files.createTempFile("api-data", ".json");
        data.toFile().deleteOnExit();
        // The server advertises 1.2.0 for AOS, above the installed version, so the splash asks for
        // an update instead of continuing.
        Files.write(data, "{\"appVersions\":{\"AOS\":{\"verNo\":\"1.2.0\",\"updateUrl\":\"market://details?id=new\"}}}"
                .getBytes(StandardCharsets.UTF_8));
        // Restarting with this data file keeps the same port, so the client still reaches it.
        TestApi.restart(data);
        SplashActivity splash = launch(new Intent());
        AlertDialog dialog = awaitDialog();
        assertEquals(app.getString(R.string.need_to_update), shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=new", store.getDataString());
        // After the store is opened no MainActivity is started, and the splash finishes.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void networkErrorShowsTheImageAndTheClosingAlert() throws Exception {
        // With the server stopped the version call cannot connect, and the splash shows its
        // network error.
        TestApi.stop();
        SplashActivity splash = launch(new Intent());
        AlertDialog dialog = awaitDialog();
        assertEquals(app.getString(R.string.network_disable_message), shadowOf(dialog).getMessage().toString());
        // The no-network image is shown behind the alert.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.disable_network_image).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedPermissionShowsTheSettingsDialog() throws Exception {
        // Denying here overrides the grant from setUp, so the splash has to request the
        // permissions.
        shadowOf(app).denyPermissions(SplashActivity.requiredPermissions);
        SplashActivity splash = launch(new Intent());
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Answers the splash's own request with every permission denied, as the system would after
        // a refusal.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);

        shadowOf(app).clearNextStartedActivities(); // the permission request itself
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_setting_dialog_content), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens this app's details page in Settings through a package: URI.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
