/*
 * Places a CircleMediumWidget in WidgetHost and checks what a refresh draws. It covers circles and
 * labels from saved usage, the login view after a failed token renewal, and the not-customer label
 * for an account without an active contract. WidgetUpdater is also called directly to show how
 * usage rows become a RemainData, and the login view's click is followed into MainActivity. Each
 * test saves its tokens through DataRepository before refreshing, because the refresh reads them
 * from there.
 */
package app.contract;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.gson.Gson;
import data.DataRepository;
import java.time.Duration;
import kr.co.draverix.brand.DraverixApplication;
import kr.co.draverix.brand.R;
import kr.co.draverix.brand.api.data.TotalDataResponse;
import kr.co.draverix.brand.view.MainActivity;
import kr.co.draverix.brand.widget.CircleMediumWidget;
import model.RemainData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.TestApi;
import testsupport.WidgetHost;

/** A medium widget's refresh tap through the API stand-in, and its login tap. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRefreshTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WidgetHost host;
    private int widget;

    @Before
    public void setUp() {
        TestApi.restart();
        // This flag is static and shared by all widgets, so it is reset before each test;
        // otherwise a value left by an earlier test would carry into the next one.
        WidgetProvider.progressShowing = false;
        // Every test starts signed out; tests that need an account save their own tokens.
        DataRepository.saveTokens(app, null, null);
        host = new WidgetHost(app);
        widget = host.place(CircleMediumWidget.class, R.layout.widget_circle_medium);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int shown(int id) {
        return host.find(widget, id).getVisibility();
    }

    /**
     * Draws the widget's present state, then delivers the refresh tap to the tapped widget's own
     * receiver (its PendingIntent names that class) and waits until the spinner gives way.
     */
    private void refresh() throws InterruptedException {
        app.sendBroadcast(new Intent("kr.co.draverix.widget.WIDGET_DISPLAY").setPackage(app.getPackageName()));
        idle();
        host.shadow.getAppWidgetProviderFor(widget).onReceive(app,
                new Intent(app, CircleMediumWidget.class).setAction("kr.co.draverix.widget.WIDGET_UPDATE"));
        // The spinner must be visible at once, before any reply arrives, or the wait below would
        // pass immediately.
        assertEquals(VISIBLE, shown(R.id.widget_progress));
        // The wait keeps processing until the spinner hides; the main looper is idled once more so
        // that the last redraw is applied.
        TestApi.idleUntil(() -> shown(R.id.widget_progress) == GONE);
        idle();
    }

    private void assertCircle(int bar, int max, int progress, int text, String label) {
        assertEquals(max, ((ProgressBar) host.find(widget, bar)).getMax());
        assertEquals(progress, ((ProgressBar) host.find(widget, bar)).getProgress());
        assertEquals(label, ((TextView) host.find(widget, text)).getText().toString());
    }

    @Test
    public void refreshFetchesUsageAndDrawsSavedFigures() throws Exception {
        DataRepository.saveTokens(app, "access-1", "refresh-1");
        refresh();
        assertEquals(GONE, shown(R.id.label_not_mvno_customer));
        assertEquals(VISIBLE, shown(R.id.widget_data));
        // Each bar's max is a RemainData Total and its progress is the matching Progress; the
        // label puts a word before the RemainData text.
        assertCircle(R.id.circle_progress1, 15360, 10240, R.id.remain_data_tv1, "데이터 10240MB");
        assertCircle(R.id.circle_progress2, 300, 180, R.id.remain_data_tv2, "음성 180분");
        assertCircle(R.id.circle_progress3, 999999999, 999999999, R.id.remain_data_tv3, "문자 999999999건");
        assertEquals("01011112222", DataRepository.getValue(app, "SVC_NUMBER", ""));
        // The flag is checked only after five seconds of looper time, so clearing it can depend on
        // a delayed main-thread task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(WidgetProvider.progressShowing);
    }

    private static String row(String bunGun, String svcName, int total, int remain) {
        return "{strBunGun:'" + bunGun + "',strSvcName:'" + svcName + "',strFreeMinTotal:'" + total
                + "',strFreeMinRemain:'" + remain + "'}";
    }

    private RemainData update(String... rows) {
        // WidgetUpdater runs on parsed JSON with no request made, and the saved RemainData is read
        // back, so the result is exactly what the widget would draw.
        new WidgetUpdater(app).invoke(new Gson().fromJson(
                "{rsltCd:'000',totaluseTimeDto:[" + String.join(",", rows) + "]}", TotalDataResponse.class));
        return DataRepository.getInfo(app);
    }

    @Test
    public void updaterPrefersVoiceOnlyKeepsUnlimitedTotalsAndZeroesMissingRows() {
        int all = 999999999;
        // With both a 음성 and a 음성/영상 row, voice takes the 음성 row (100, 40). Every row whose total
        // is 999999999 also stores 999999999 as its remaining value, so data's 12 becomes
        // 999999999.
        assertEquals(new RemainData(all, all, 100, 40, all, all, all, all), update(row("V", "음성", 100, 40),
                row("V", "음성/영상", 300, 200), row("P", "데이터-합계", all, 12),
                row("U", "영상/부가", all, 3), row("D", "SMS/MMS", all, 7)));
        // With only a 음성/영상 row, voice falls back to that row, and the missing data, video and SMS
        // rows become 0 for both total and remaining.
        assertEquals(new RemainData(0, 0, all, all, 0, 0, 0, 0), update(row("V", "음성/영상", all, 5)));
    }

    /** The stand-in refuses the access token, then either the refresh token or (with none) the 401 itself. */
    @Test
    public void unauthorizedRefreshSignsOut() throws Exception {
        for (String refreshToken : new String[] {"refresh-x", null}) {
            DataRepository.saveTokens(app, "access-x", refreshToken);
            refresh();
            assertNull(DraverixApplication.cachedAccessToken);
            assertNull(DataRepository.getAccessToken(app));
            assertEquals(VISIBLE, shown(R.id.widget_login));
            assertEquals(GONE, shown(R.id.label_not_mvno_customer));
        }
    }

    @Test
    public void customerWithoutActiveContractShowsNotCustomerLabel() throws Exception {
        DataRepository.saveTokens(app, "access-2", "refresh-2");
        // Usage saved beforehand must be cleared by the refresh, so the not-customer result
        // removes stale figures as well as hiding them.
        DataRepository.saveRemainData(app, new RemainData(1, 1, 1, 1, 1, 1, 1, 1));
        refresh();
        assertNull(DataRepository.getInfo(app));
        assertEquals(GONE, shown(R.id.widget_data));
        assertEquals(VISIBLE, shown(R.id.label_not_mvno_customer));
    }

    @Test
    public void loginTapOpensMainActivityOnLoginPage() {
        app.sendBroadcast(new Intent("kr.co.draverix.widget.WIDGET_DISPLAY").setPackage(app.getPackageName()));
        idle();
        host.find(widget, R.id.widget_login).performClick();
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("WIDGET_LOGIN", started.getAction());
        // Building the activity from the started intent checks that this action makes MainActivity
        // load the login page when it is created.
        MainActivity page = Robolectric.buildActivity(MainActivity.class, started).create().get();
        assertEquals("https://app.tvservice.example/LO/BR-LO0101-000000", shadowOf(page.webView).getLastLoadedUrl());
    }
}
