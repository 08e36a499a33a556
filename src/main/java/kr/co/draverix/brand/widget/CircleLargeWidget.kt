/*
 * Drives the large circular widget, which shows a clock, the date and three remaining-allowance
 * circles, or else a login prompt or label_not_mvno_customer. Every redraw goes through
 * refreshContent. It picks a state from the cached access token and DataRepository, builds a
 * complete RemoteViews, re-arms a one-shot alarm for the next minute boundary through
 * scheduleUpdate, and pushes the views to every instance. The alarm and its PendingIntent live in
 * the companion, so handleDisabled and scheduleUpdate cancel the same objects. One shared
 * screen-on receiver is registered on the application context in onEnabled, onUpdate and
 * onRestored, and unregistered in onDisabled.
 */
package kr.co.draverix.brand.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import app.contract.WidgetProvider
import logging.Logger
import data.DataRepository
import data.RemainType
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kr.co.draverix.brand.R
import kr.co.draverix.brand.DraverixApplication
import receiver.ScreenReceiver

class CircleLargeWidget : WidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Logger.debug("CircleLargeWidget onUpdate")
        // Unregistering first leaves the shared receiver with exactly one registration.
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered
        // yet; that is only logged, and the finally block registers it either way.
        try {
            context.applicationContext.unregisterReceiver(screenReceiver)
        } catch (ex: IllegalArgumentException) {
            Logger.error(ex, ex.message)
        } finally {
            registerScreenReceiver(context)
        }
        // This redraw also calls scheduleUpdate, so every update re-arms the minute alarm.
        refreshContent(context, null)
    }

    override fun onEnabled(context: Context) {
        registerScreenReceiver(context)
        // scheduleUpdate arms the alarm only if getAppWidgetIds already lists an instance;
        // otherwise it just clears any earlier alarm.
        scheduleUpdate(context)
    }

    override fun onDisabled(context: Context) {
        // Cancels the pending minute alarm, then unregisters the screen receiver. The exception
        // for a receiver that was never registered is only logged.
        handleDisabled(context, null)
        try {
            context.applicationContext.unregisterReceiver(screenReceiver)
        } catch (ex: IllegalArgumentException) {
            Logger.error(ex, ex.message)
        }
    }

    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        // With a null context nothing is re-registered or redrawn. Otherwise the same
        // unregister-then-register sequence as onUpdate runs before the redraw.
        if (context != null) {
            try {
                context.applicationContext.unregisterReceiver(screenReceiver)
            } catch (ex: IllegalArgumentException) {
                Logger.error(ex, ex.message)
            } finally {
                registerScreenReceiver(context)
            }
            refreshContent(context, null)
        }
    }

    override fun handleDisabled(context: Context, intent: Intent?) {
        // Cancelling the AlarmManager entry and cancelling the PendingIntent are separate steps.
        // Both fields go back to null so scheduleUpdate and later calls see no stale alarm.
        if (alarmManager != null) {
            alarmManager!!.cancel(timerIntent)
            alarmManager = null
        }
        if (timerIntent != null) {
            timerIntent!!.cancel()
            timerIntent = null
        }
    }

    override fun refreshContent(context: Context?, intent: Intent?) {
        if (context != null) {
            // A fresh RemoteViews is built from the bare layout on each call and replaces the
            // whole widget, so every view whose state matters has to be set here in each branch.
            val views = RemoteViews(context.packageName, R.layout.widget_circle_large)
            val componentName = ComponentName(context, CircleLargeWidget::class.java)
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
            // Clears the spinner that handleProgress shows.
            views.setViewVisibility(R.id.widget_progress, View.GONE)
            // One Date feeds all four formats, so date, weekday, meridiem and time agree. Example:
            // at 14:05 on 3 March this gives 03월 03일, the Korean weekday name, the locale's PM
            // marker and 02:05, since hh is a 12-hour clock.
            val date = Date()
            views.setTextViewText(R.id.widget_date, SimpleDateFormat("MM월 dd일", Locale.getDefault()).format(date))
            views.setTextViewText(R.id.widget_day, SimpleDateFormat("E요일", Locale.KOREA).format(date))
            views.setTextViewText(R.id.widget_meridiem, SimpleDateFormat("a", Locale.getDefault()).format(date))
            views.setTextViewText(R.id.widget_time, SimpleDateFormat("hh:mm", Locale.getDefault()).format(date))
            // A null or empty access token counts as signed out. Only the login button and label
            // show, and a tap sends WIDGET_LOGIN.
            if (DraverixApplication.cachedAccessToken.isNullOrEmpty()) {
                views.setViewVisibility(R.id.widget_login, View.VISIBLE)
                views.setViewVisibility(R.id.label_login, View.VISIBLE)
                views.setViewVisibility(R.id.widget_refresh, View.INVISIBLE)
                views.setViewVisibility(R.id.widget_data, View.GONE)
                views.setViewVisibility(R.id.frame_date, View.INVISIBLE)
                views.setViewVisibility(R.id.label_not_mvno_customer, View.GONE)
                // The login tap carries every instance id in EXTRA_APPWIDGET_IDS. Request code 0
                // is shared with the other taps, which stay separate PendingIntents because their
                // actions differ.
                val broadCastIntent = Intent(context, CircleLargeWidget::class.java)
                broadCastIntent.action = "kr.co.draverix.widget.WIDGET_LOGIN"
                broadCastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                views.setOnClickPendingIntent(R.id.widget_login, PendingIntent.getBroadcast(context, 0, broadCastIntent, PendingIntent.FLAG_MUTABLE))
            } else {
                // A signed-in user with no info from DataRepository sees only
                // label_not_mvno_customer, at 14dp. Login, refresh, the data area and the date
                // frame are removed, and no tap is bound.
                val remainData = DataRepository.getInfo(context)
                if (remainData == null) {
                    views.setViewVisibility(R.id.widget_login, View.GONE)
                    views.setViewVisibility(R.id.label_login, View.GONE)
                    views.setViewVisibility(R.id.widget_refresh, View.GONE)
                    views.setViewVisibility(R.id.widget_data, View.GONE)
                    views.setViewVisibility(R.id.frame_date, View.GONE)
                    views.setViewVisibility(R.id.label_not_mvno_customer, View.VISIBLE)
                    views.setTextViewTextSize(R.id.label_not_mvno_customer, TypedValue.COMPLEX_UNIT_DIP, 14f)
                } else {
                    views.setViewVisibility(R.id.widget_login, View.GONE)
                    views.setViewVisibility(R.id.label_login, View.GONE)
                    views.setViewVisibility(R.id.widget_refresh, View.VISIBLE)
                    views.setViewVisibility(R.id.widget_data, View.VISIBLE)
                    views.setViewVisibility(R.id.frame_date, View.VISIBLE)
                    views.setViewVisibility(R.id.label_not_mvno_customer, View.GONE)
                    // The logo tap sends WIDGET_APP with no extras. The refresh button and the
                    // data area both send WIDGET_UPDATE with all instance ids.
                    val broadcastIntent = Intent(context, CircleLargeWidget::class.java)
                    broadcastIntent.action = "kr.co.draverix.widget.WIDGET_APP"
                    views.setOnClickPendingIntent(R.id.widget_logo, PendingIntent.getBroadcast(context, 0, broadcastIntent, PendingIntent.FLAG_MUTABLE))
                    val refreshIntent = Intent(context, CircleLargeWidget::class.java)
                    refreshIntent.action = "kr.co.draverix.widget.WIDGET_UPDATE"
                    refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                    views.setOnClickPendingIntent(R.id.widget_refresh, PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_MUTABLE))
                    val broadcastIntent2 = Intent(context, CircleLargeWidget::class.java)
                    broadcastIntent2.action = "kr.co.draverix.widget.WIDGET_UPDATE"
                    broadcastIntent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                    views.setOnClickPendingIntent(R.id.widget_data, PendingIntent.getBroadcast(context, 0, broadcastIntent2, PendingIntent.FLAG_MUTABLE))
                    // Each circle is setProgressBar(max, progress); for example DTotal 100 with
                    // DProgress 40 fills 40% of the data circle. The labels prefix each text with
                    // the Korean word for data, voice, video or SMS.
                    views.setProgressBar(R.id.circle_progress1, remainData.DTotal, remainData.DProgress, false)
                    views.setTextViewText(R.id.remain_data_tv1, "데이터 " + remainData.dataText())
                    // Any remain type other than VOICE falls to the video branch.
                    if (DataRepository.getRemainType(context) == RemainType.VOICE) {
                        views.setProgressBar(R.id.circle_progress2, remainData.VTotal, remainData.VProgress, false)
                        views.setTextViewText(R.id.remain_data_tv2, "음성 " + remainData.voiceText())
                    } else {
                        views.setProgressBar(R.id.circle_progress2, remainData.videoTotal, remainData.videoProgress, false)
                        views.setTextViewText(R.id.remain_data_tv2, "영상 " + remainData.videoText())
                    }
                    views.setProgressBar(R.id.circle_progress3, remainData.STotal, remainData.SProgress, false)
                    views.setTextViewText(R.id.remain_data_tv3, "문자 " + remainData.smsText())
                }
            }

            // Re-arms the minute alarm before the views are pushed, on every path, including
            // signed-out and no-data.
            scheduleUpdate(context)
            // Updating by ComponentName applies the same views to every instance of this provider.
            appWidgetManager.updateAppWidget(componentName, views)
        }
    }

    override fun handleProgress(context: Context, intent: Intent?) {
        // Shows only the spinner. widget_data goes INVISIBLE, so it keeps its space. Because this
        // RemoteViews replaces the whole widget, the next refreshContent must restore everything
        // else.
        val views = RemoteViews(context.packageName, R.layout.widget_circle_large)
        views.setViewVisibility(R.id.widget_login, View.GONE)
        views.setViewVisibility(R.id.widget_data, View.INVISIBLE)
        views.setViewVisibility(R.id.widget_progress, View.VISIBLE)
        val componentName = ComponentName(context, CircleLargeWidget::class.java)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        appWidgetManager.updateAppWidget(componentName, views)
    }

    fun registerScreenReceiver(context: Context) {
        val filter = IntentFilter()
        // ACTION_SCREEN_ON only reaches receivers registered at runtime. The application context
        // is used because a receiver's own context does not allow registering receivers.
        filter.priority = IntentFilter.SYSTEM_HIGH_PRIORITY
        filter.addAction(Intent.ACTION_SCREEN_ON)
        // Points the shared receiver at this provider instance, replacing whichever instance it
        // held before.
        screenReceiver.widget = this
        context.applicationContext.registerReceiver(screenReceiver, filter)
    }

    fun scheduleUpdate(context: Context?) {
        // The fire time is the start of the next minute, so 10:15:42 becomes 10:16:00. Calendar is
        // lenient, so at 10:59:30 minute 60 rolls over to 11:00:00. Milliseconds are not cleared,
        // so the alarm lands a fraction of a second past the minute.
        val calendar = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("MMM dd,yyyy HH:mm:ss", Locale.KOREA)
        calendar.set(Calendar.MINUTE, calendar[Calendar.MINUTE] + 1)
        calendar[Calendar.SECOND] = 0

        // Any earlier alarm is cancelled first, so at most one WIDGET_TIMER alarm from this class
        // is pending, and none once no instance remains.
        if (alarmManager != null) {
            alarmManager!!.cancel(timerIntent)
            alarmManager = null
        }
        if (timerIntent != null) {
            timerIntent!!.cancel()
            timerIntent = null
        }
        val awm = AppWidgetManager.getInstance(context)
        // context must be non-null here; the !! throws otherwise.
        val componentName = ComponentName(context!!, CircleLargeWidget::class.java)
        val ids = awm.getAppWidgetIds(componentName)
        if (ids.isNotEmpty()) {
            // An implicit action, limited by setPackage to receivers inside this app.
            val timerBroadcast = Intent("kr.co.draverix.widget.WIDGET_TIMER")
            timerBroadcast.setPackage(context.packageName)
            alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val widgetPI = PendingIntent.getBroadcast(context, 0, timerBroadcast, PendingIntent.FLAG_MUTABLE)
            timerIntent = widgetPI
            if (alarmManager != null) {
                val currentTimeMills = calendar.timeInMillis
                // RTC_WAKEUP fires at that wall-clock time even while the device sleeps. The alarm
                // is one-shot, so the following minute is armed only when scheduleUpdate runs
                // again, for example from refreshContent.
                alarmManager!!.setExact(AlarmManager.RTC_WAKEUP, currentTimeMills, timerIntent)
            }
        }
    }

    /**
     * The system creates a new provider instance for each broadcast. These fields therefore live
     * in the companion, so the alarm, its PendingIntent and the receiver persist between calls
     * within one process.
     */
    companion object {
        var timerIntent: PendingIntent? = null
        var alarmManager: AlarmManager? = null
        var screenReceiver = ScreenReceiver()
    }
}
