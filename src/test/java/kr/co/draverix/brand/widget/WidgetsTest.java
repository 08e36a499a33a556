/*
 * Checks what the four home-screen widget providers draw from stored state. setUp places one
 * widget of each kind on a WidgetHost, which applies provider-wide updates that Robolectric would
 * otherwise drop. Every test redraws the widgets by sending the app's WIDGET_DISPLAY broadcast and
 * idling the main looper. Stored tokens decide between the login button and the figures, while the
 * stored RemainData and CallType decide which numbers appear.
 */
package kr.co.draverix.brand.widget;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import app.contract.WidgetProvider;
import data.DataRepository;
import data.RemainType;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import kr.co.draverix.brand.R;
import model.RemainData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import testsupport.WidgetHost;

/** The four widgets placed together, redrawn by the app's own WIDGET_DISPLAY broadcast. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WidgetHost host;
    private int large, medium, small, text;
    private int[] all;

    @Before
    public void setUp() {
        // A static that outlives a single test; it is reset so a value from an earlier test cannot
        // carry into this one.
        WidgetProvider.progressShowing = false;
        DataRepository.saveTokens(app, null, null);
        host = new WidgetHost(app);
        // Each place() returns the new widget's id, which later lookups use.
        large = host.place(CircleLargeWidget.class, R.layout.widget_circle_large);
        medium = host.place(CircleMediumWidget.class, R.layout.widget_circle_medium);
        small = host.place(CircleSmallWidget.class, R.layout.widget_circle_small);
        text = host.place(SmallWidget.class, R.layout.widget_small);
        all = new int[] {large, medium, small, text};
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the main looper; idling delivers the broadcast and any work it posts
        // before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void display() {
        // Addressed to this package, as the bridge's own broadcasts are.
        send(new Intent("kr.co.draverix.widget.WIDGET_DISPLAY").setPackage(app.getPackageName()));
    }

    private View view(int widget, int id) {
        return host.find(widget, id);
    }

    private String text(int widget, int id) {
        return ((TextView) view(widget, id)).getText().toString();
    }

    /** Visibility of the login button, the figures and the not-customer label on every widget. */
    private void assertShown(int login, int data, int label) {
        // Every placed widget must show the same state, whatever its layout.
        for (int widget : all) {
            assertEquals(login, view(widget, R.id.widget_login).getVisibility());
            assertEquals(data, view(widget, R.id.widget_data).getVisibility());
            assertEquals(label, view(widget, R.id.label_not_mvno_customer).getVisibility());
        }
    }

    private void assertCircle(int widget, int id, int max, int progress) {
        ProgressBar bar = (ProgressBar) view(widget, id);
        assertEquals(max, bar.getMax());
        assertEquals(progress, bar.getProgress());
    }

    private void signIn(RemainData figures) {
        DataRepository.saveTokens(app, "access-1", "refresh-1");
        DataRepository.saveRemainData(app, figures);
        display();
    }

    @Test
    public void savedFiguresDrawCirclesAndTextsByCallType() {
        // The values pair up as maximum then remaining for data, voice, video and SMS: 15360/10240
        // MB, 300/180 min, 50/40 and 100/63, as the circle assertions below read them.
        signIn(new RemainData(15360, 10240, 300, 180, 50, 40, 100, 63));
        assertShown(GONE, VISIBLE, GONE);
        for (int widget : new int[] {large, medium}) {
            // Each circle uses the total as its max and the remaining amount as its progress.
            assertCircle(widget, R.id.circle_progress1, 15360, 10240);
            assertCircle(widget, R.id.circle_progress2, 300, 180);
            assertCircle(widget, R.id.circle_progress3, 100, 63);
            assertEquals("데이터 10240MB", text(widget, R.id.remain_data_tv1));
            assertEquals("음성 180분", text(widget, R.id.remain_data_tv2));
            assertEquals("문자 63건", text(widget, R.id.remain_data_tv3));
        }
        // The small circle widget shows only the data pair.
        assertCircle(small, R.id.circle_progress, 15360, 10240);
        assertEquals("데이터 10240MB", text(small, R.id.remain_data_tv));
        // The text widget shows bare values without the label prefix that the circle widgets add.
        assertEquals("10240MB", text(text, R.id.remain_data_tv));
        assertEquals("180분", text(text, R.id.remain_call_tv));
        assertEquals("63건", text(text, R.id.remain_sms_tv));

        // Writes CallType directly. After the redraw the second circle and the call text switch
        // from the voice pair (300/180) to the video pair (50/40).
        DataRepository.setValue(app, "CallType", RemainType.VIDEO.getValue());
        display();
        for (int widget : new int[] {large, medium}) {
            assertCircle(widget, R.id.circle_progress2, 50, 40);
            assertEquals("영상 40분", text(widget, R.id.remain_data_tv2));
        }
        assertEquals("40분", text(text, R.id.remain_call_tv));
    }

    @Test
    public void signedInWithoutFiguresShowsNotCustomerLabel() {
        signIn(new RemainData(1, 1, 1, 1, 1, 1, 1, 1));
        // Clearing only the figures while still signed in hides the data and shows the
        // not-customer label.
        DataRepository.saveRemainData(app, null);
        display();
        assertShown(GONE, GONE, VISIBLE);
    }

    @Test
    public void signedOutShowsLogin() {
        signIn(null);
        // Without tokens the login button shows, whatever figures are stored.
        DataRepository.saveTokens(app, null, null);
        display();
        assertShown(VISIBLE, GONE, GONE);
    }

    @Test
    public void largeWidgetShowsClockAndKeepsOneNextMinuteAlarmUntilDisabled() {
        // The clock is read before and after the redraw, so a minute change during the test still
        // matches one of the two readings.
        Date before = new Date();
        display();
        Date after = new Date();
        String[] formats = {"MM월 dd일", "E요일", "a", "hh:mm"};
        int[] ids = {R.id.widget_date, R.id.widget_day, R.id.widget_meridiem, R.id.widget_time};
        for (int i = 0; i < ids.length; i++) {
            // The day name is formatted in the Korean locale and the other fields in the default
            // locale, matching what the widget must show.
            SimpleDateFormat format = new SimpleDateFormat(formats[i], i == 1 ? Locale.KOREA : Locale.getDefault());
            String shown = text(large, ids[i]);
            assertTrue(shown, shown.equals(format.format(before)) || shown.equals(format.format(after)));
        }

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Although every widget was redrawn, only one alarm is scheduled.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals("kr.co.draverix.widget.WIDGET_TIMER", shadowOf(alarm.operation).getSavedIntent().getAction());
        long at = alarm.getTriggerAtMs();
        // The alarm falls on a whole minute: a redraw at 10:15:42 gives 10:16:00, which is after
        // before and no more than 61 s past after.
        assertEquals(0, at / 1000 % 60);
        assertTrue(at > before.getTime() && at <= after.getTime() + 61_000);

        // Disabling the large widget's provider must cancel its alarm.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(app, CircleLargeWidget.class)));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
