/*
 * Drives MainActivity's WebView handling without a browser engine. Each test builds the activity,
 * takes the WebViewClient from the shadow WebView, calls its callbacks directly, and then reads
 * what the shadows recorded: the last loaded URL, its extra headers, started activities, dialogs
 * and download requests. A hand-made WebResourceRequest supplies the URL and the main-frame flag
 * that the client bases its decisions on. The cases cover in-app, outside and intent: links with a
 * store fallback, the offline page, the back dialog, handing tokens to the page, downloads, the
 * SSL dialog and the event-code API call.
 */
package kr.co.draverix.brand.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.net.http.SslCertificate;
import android.os.Looper;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import androidx.appcompat.app.AlertDialog;
import data.DataRepository;
import java.util.Map;
import java.util.Set;
import kr.co.draverix.brand.R;
import kr.co.draverix.brand.bindings.WebAppInterface;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;
import testsupport.TestApi;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The app's home URL. The activity loads it at start, so the tests use it as the expected
     * untouched last load and as the prefix of in-app links.
     */
    private static final String BASE = "https://app.tvservice.example";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestApi.restart();
        // Tokens are cleared so pages receive none unless a test saves them first.
        DataRepository.saveTokens(app, null, null);
    }

    private static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Only the URL and the main-frame flag vary; the rest is fixed as a user-initiated GET with no
     * headers and no redirect.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * Returns shouldOverrideUrlLoading's answer. True means the activity handled the URL itself,
     * by loading it or starting another activity; false leaves the WebView to load it.
     */
    private static boolean override(MainActivity main, String url) {
        WebViewClient client = shadowOf(main.webView).getWebViewClient();
        return client.shouldOverrideUrlLoading(main.webView, request(url, true));
    }

    @Test
    public void bridgeIsRegisteredAsDraverixAos() {
        MainActivity main = start(new Intent());
        assertTrue(shadowOf(main.webView).getJavascriptInterface("DraverixAos") instanceof WebAppInterface);
    }

    @Test
    public void linkOutsideTheAppOpensOutside() {
        MainActivity main = start(new Intent());
        // The second URL names the login host and an image only inside its query, and it must
        // still open outside; a host name in the query does not make a link count as inside.
        for (String url : new String[] {"https://other.example/news", "https://other.example/news?thumb=a.jpg&from=nid.naver.com"}) {
            assertTrue(override(main, url));
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
        // Opening outside links must not load anything in the WebView, so the last load is still
        // the home URL from start-up.
        assertEquals(BASE, shadowOf(main.webView).getLastLoadedUrl());
        // The authorize page on the login host and a direct .jpg link are both left to the WebView
        // (false).
        assertFalse(override(main, "https://nid.naver.com/oauth2.0/authorize"));
        assertFalse(override(main, "https://other.example/img/a.jpg"));
    }

    @Test
    public void intentLinkStartsOnlyABrowsableActivityWithoutItsComponent() {
        ComponentName pay = new ComponentName("com.example.pay", "com.example.pay.PayActivity");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Registers an installed activity that accepts VIEW links with the DEFAULT and BROWSABLE
        // categories and the examplepay scheme, so the intent: URL below resolves to it.
        pm.addActivityIfNotPresent(pay);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("examplepay");
        pm.addIntentFilterForActivity(pay, filter);
        MainActivity main = start(new Intent());
        // The intent: URL also names an explicit component. The started intent must carry the
        // scheme data and the BROWSABLE category and have no component.
        assertTrue(override(main, "intent://pay#Intent;scheme=examplepay;package=com.example.pay;component=com.example.pay/.PayActivity;end"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("examplepay://pay", started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(started.getComponent());
    }

    @Test
    public void onlyAMainFrameErrorShowsTheOfflinePage() {
        MainActivity main = start(new Intent());
        WebViewClient client = shadowOf(main.webView).getWebViewClient();
        WebResourceError error = new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_TIMEOUT; }
            @Override public CharSequence getDescription() { return "timed out"; }
        };
        // A failing subresource that is not the main frame must leave the page alone; the last
        // load stays the home URL.
        client.onReceivedError(main.webView, request(BASE + "/img/logo.png", false), error);
        assertEquals(BASE, shadowOf(main.webView).getLastLoadedUrl());
        client.onReceivedError(main.webView, request(BASE, true), error);
        // Only a main-frame failure replaces the page with the bundled offline page.
        assertEquals("file:///android_asset/www/offline.html", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void appLinkIsLoadedWithTheClientHeader() {
        MainActivity main = start(new Intent());
        // The activity takes over an in-app link (true) and reloads it itself with an X-Client:
        // APP header added.
        assertTrue(override(main, BASE + "/MY/1"));
        assertEquals(BASE + "/MY/1", shadowOf(main.webView).getLastLoadedUrl());
        assertEquals("APP", shadowOf(main.webView).getLastAdditionalHttpHeaders().get("X-Client"));
    }

    @Test
    public void intentLinkToAMissingAppOpensTheStore() {
        MainActivity main = start(new Intent());
        assertTrue(override(main, "intent://pay#Intent;scheme=missingpay;package=com.example.missing;end"));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.missing", store.getDataString());
    }

    @Test
    public void backWithNoHistoryAsksBeforeClosing() {
        MainActivity main = start(new Intent());
        // With no WebView history, back shows a confirm dialog instead of finishing. The activity
        // finishes only after the positive button is clicked and the main looper has run the
        // posted work.
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pageFinishedOnAnAppUrlHandsTheTokensToThePage() {
        // Tokens are saved before start so the activity finds them in storage.
        DataRepository.saveTokens(app, "a", "r");
        MainActivity main = start(new Intent());
        WebViewClient client = shadowOf(main.webView).getWebViewClient();
        // A page finished on another host must not receive the tokens, so the last load stays the
        // home URL.
        client.onPageFinished(main.webView, "https://other.example/");
        assertEquals(BASE, shadowOf(main.webView).getLastLoadedUrl());
        client.onPageFinished(main.webView, BASE + "/MA/1");
        // On a page under BASE the tokens reach the page through a javascript: URL that calls
        // initAccessToken with the access token, then the refresh token, each in single quotes.
        assertEquals("javascript:initAccessToken('a','r')", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void downloadGoesToDownloadManagerNamedFromContentDisposition() {
        MainActivity main = start(new Intent());
        // The same client object also serves as the DownloadListener; the cast fails if it does
        // not implement it.
        DownloadListener listener = (DownloadListener) shadowOf(main.webView).getWebViewClient();
        // The filename in Content-Disposition is percent-encoded, and the assertions below expect
        // it decoded in both the title and the destination.
        listener.onDownloadStart(BASE + "/files/7", "UA", "attachment; filename=\"%EC%9A%94%EA%B8%88.pdf\"",
                "application/pdf", 10);
        ShadowDownloadManager dm = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request is queued, for the original download URL.
        assertEquals(1, dm.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(0));
        assertEquals(Uri.parse(BASE + "/files/7"), request.getUri());
        assertEquals("요금.pdf", request.getTitle().toString());
        assertTrue(request.getDestination().toString().endsWith("/요금.pdf"));
    }

    /** Records what the SSL dialog answered. */
    private static final class RecordingHandler extends SslErrorHandler {
        /**
         * Stays null until the dialog calls proceed() or cancel().
         */
        String answer;
        @Override public void proceed() { answer = "proceed"; }
        @Override public void cancel() { answer = "cancel"; }
    }

    @Test
    public void sslErrorDialogNeverProceeds() {
        MainActivity main = start(new Intent());
        WebViewClient client = shadowOf(main.webView).getWebViewClient();
        SslError error = new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, BASE);
        // Both the positive and the negative button are expected to end in cancel(); proceed()
        // must never be reached from this dialog.
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        String[] answers = {"cancel", "cancel"};
        for (int i = 0; i < 2; i++) {
            // A new handler each round, so the previous round's answer cannot satisfy the next
            // assertion.
            RecordingHandler handler = new RecordingHandler();
            client.onReceivedSslError(main.webView, handler, error);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(buttons[i]).performClick();
            // Idling runs the work posted by the click before the handler is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(answers[i], handler.answer);
        }
    }

    @Test
    public void eventCodeInTheIntentIsSentToTheApi() throws Exception {
        // The server is switched to a recorder before start, so the request made during start-up
        // is captured.
        Map<String, String> seen = TestApi.record();
        start(new Intent().putExtra("eventCode", "WELCOME2025"));
        // The request may complete after setup returns, so wait until the recorder has seen
        // something.
        TestApi.idleUntil(() -> !seen.isEmpty());
        // Exactly one request was recorded: the event path with the extra's value as the code
        // query parameter.
        assertEquals(Set.of("/api/app/event/code?code=WELCOME2025"), seen.keySet());
    }
}
