/*
 * Checks the JavaScript bridge that MainActivity registers on its WebView under the name
 * DraverixAos, calling its methods directly as the page would. Each test restarts the stub API,
 * clears the stored tokens and builds a real MainActivity, then takes the bridge object from the
 * shadow WebView. State written through the bridge is read back through the bridge, DataRepository
 * and DraverixApplication's token cache. Setters that affect the widgets are checked by the last
 * broadcast the application sent: it must carry the expected action and be addressed to this app's
 * package.
 */
package kr.co.draverix.brand.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import data.DataRepository;
import data.RefreshType;
import data.RemainType;
import java.util.List;
import kr.co.draverix.brand.DraverixApplication;
import kr.co.draverix.brand.view.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.TestApi;

/** The page's calls into DraverixAos that keep settings, tokens and the widgets' state. */
@RunWith(RobolectricTestRunner.class)
public class WebAppInterfaceTest {
    private MainActivity activity;
    private WebAppInterface bridge;

    @Before
    public void setUp() {
        // Restarted before the activity is built, so any API call the activity makes while it is
        // being built reaches a fresh server.
        TestApi.restart();
        // Every test starts signed out, which is why the first reads in the token test expect
        // empty strings.
        DataRepository.saveTokens(RuntimeEnvironment.getApplication(), null, null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.getWebView();
        // The cast works only while MainActivity registers a WebAppInterface under exactly this
        // name; otherwise setUp fails before any test runs.
        bridge = (WebAppInterface) shadowOf(webView).getJavascriptInterface("DraverixAos");
    }

    /**
     * Returns the newest broadcast and fails if none was sent at all, so a check on it cannot pass
     * with nothing sent.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertFalse(sent.isEmpty());
        return sent.get(sent.size() - 1);
    }

    private void assertWidgetBroadcast(String action) {
        Intent intent = lastBroadcast();
        assertEquals(action, intent.getAction());
        // The broadcast must be limited to this app's package rather than sent to every matching
        // receiver.
        assertEquals(activity.getPackageName(), intent.getPackage());
    }

    @Test
    public void copyToClipboardPutsTheTextOnTheClipboard() {
        bridge.copyToClipboard("01011112222");

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, which must now hold exactly the copied text.
        assertEquals("01011112222", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void setAccessTokenSavesBothTokensAndAsksTheWidgetsToFetch() {
        // Missing tokens reach the page as empty strings, not null.
        assertEquals("", bridge.getAccessToken());
        assertEquals("", bridge.getRefreshToken());

        bridge.setAccessToken("access-1", "refresh-1");

        assertEquals("access-1", bridge.getAccessToken());
        assertEquals("refresh-1", bridge.getRefreshToken());
        // The tokens must also land in the application-level cache, not only in storage.
        assertEquals("access-1", DraverixApplication.getCachedAccessToken());
        assertEquals("refresh-1", DraverixApplication.getCachedRefreshToken());
        assertWidgetBroadcast("kr.co.draverix.widget.WIDGET_UPDATE");
    }

    @Test
    public void logoutClearsTheTokensAndRedrawsTheWidgets() {
        bridge.setAccessToken("access-1", "refresh-1");

        bridge.logout();

        assertEquals("", bridge.getAccessToken());
        assertEquals("", bridge.getRefreshToken());
        // After logout the page reads "" while the application cache holds null, so the two sides
        // report a missing token differently.
        assertNull(DraverixApplication.getCachedAccessToken());
        assertNull(DraverixApplication.getCachedRefreshToken());
        // Logout only asks the widgets to redraw (WIDGET_DISPLAY), while saving tokens asks them
        // to fetch (WIDGET_UPDATE).
        assertWidgetBroadcast("kr.co.draverix.widget.WIDGET_DISPLAY");
    }

    @Test
    public void getAppVersionAnswersTheAppsVersion() {
        assertEquals("1.1.10", bridge.getAppVersion());
    }

    @Test
    public void setSvcNoShowsInTheWidgetConfiguration() {
        // The whole JSON string is compared, so the key order, the codes written as strings and
        // svcNo as JSON null before it is set are all fixed.
        assertEquals("{\"callType\":\"0\",\"refreshType\":\"0\",\"svcNo\":null}", bridge.getWidgetConfiguration());

        bridge.setSvcNo("01011112222");

        assertEquals("{\"callType\":\"0\",\"refreshType\":\"0\",\"svcNo\":\"01011112222\"}",
                bridge.getWidgetConfiguration());
        assertWidgetBroadcast("kr.co.draverix.widget.WIDGET_UPDATE");
    }

    @Test
    public void setCallTypeIsVideoForOneAndVoiceOtherwise() {
        // Only "1" selects VIDEO and code "1"; the empty string below falls back to VOICE and code
        // "0".
        bridge.setCallType("1");
        assertEquals(RemainType.VIDEO, DataRepository.getRemainType(activity));
        assertTrue(bridge.getWidgetConfiguration().contains("\"callType\":\"1\""));
        assertWidgetBroadcast("kr.co.draverix.widget.WIDGET_UPDATE");

        bridge.setCallType("");
        assertEquals(RemainType.VOICE, DataRepository.getRemainType(activity));
        assertTrue(bridge.getWidgetConfiguration().contains("\"callType\":\"0\""));
    }

    @Test
    public void setRefreshTypeIsTwelveHourForOneAndManualOtherwise() {
        bridge.setRefreshType("1");
        assertEquals(RefreshType.TWELVE_HOUR, DataRepository.getRefreshType(activity));
        assertTrue(bridge.getWidgetConfiguration().contains("\"refreshType\":\"1\""));
        // Changing the refresh type sends the platform's APPWIDGET_UPDATE action, not the app's
        // own WIDGET_UPDATE.
        assertWidgetBroadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        // Any value other than "1", here "2", maps to MANUAL and is reported back as "0".
        bridge.setRefreshType("2");
        assertEquals(RefreshType.MANUAL, DataRepository.getRefreshType(activity));
        assertTrue(bridge.getWidgetConfiguration().contains("\"refreshType\":\"0\""));
    }

    @Test
    public void fcmTokenUpdateDefaultsToYesAndNullStoresNo() {
        // With nothing stored the flag reads "Y", yet saving null stores "N" rather than the
        // default.
        assertEquals("Y", bridge.getFcmTokenUpdate());

        bridge.saveFcmTokenUpdate(null);
        assertEquals("N", bridge.getFcmTokenUpdate());

        bridge.saveFcmTokenUpdate("Y");
        assertEquals("Y", bridge.getFcmTokenUpdate());
    }

    @Test
    public void notificationAgreementReadsNoUntilSaved() {
        // The agreement reads "N" until the no-argument save, which turns it into "Y".
        assertEquals("N", bridge.getUseNotificationAgreement());

        bridge.saveUseNotificationAgreement();

        assertEquals("Y", bridge.getUseNotificationAgreement());
    }

    @Test
    public void getNetworkStatusFollowsTheActiveNetwork() {
        // Robolectric starts with an active network; once the active network info is cleared the
        // bridge answers false.
        assertTrue(bridge.getNetworkStatus());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        assertFalse(bridge.getNetworkStatus());
    }
}
