/*
 * Drives the small circular widget: a single data-allowance circle with its text, or a login
 * button, or label_not_mvno_customer when DataRepository has no info. refreshContent chooses the
 * state from the cached access token, builds a complete RemoteViews and pushes it to every
 * instance. handleProgress replaces it with a spinner until the next refreshContent. No timer or
 * receiver is kept, so handleDisabled is empty and redraws come only through refreshContent calls,
 * such as the one in onRestored.
 */
package kr.co.draverix.brand.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import app.contract.WidgetProvider
import data.DataRepository
import kr.co.draverix.brand.R
import kr.co.draverix.brand.DraverixApplication

class CircleSmallWidget : WidgetProvider() {
    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        // A null context skips the redraw.
        if (context != null) {
            refreshContent(context, null)
        }
    }

    /**
     * Nothing is held between calls, so there is nothing to release.
     */
    override fun handleDisabled(context: Context, intent: Intent?) {}
    override fun refreshContent(context: Context?, intent: Intent?) {
        if (context != null) {
            // Built fresh on each call and pushed to all instances. Hiding widget_progress here
            // clears the spinner that handleProgress set.
            val views = RemoteViews(context.packageName, R.layout.widget_circle_small)
            val componentName = ComponentName(context, CircleSmallWidget::class.java)
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
            views.setViewVisibility(R.id.widget_progress, View.GONE)
            // Signed out when the access token is null or empty. Only the login button shows, and
            // a tap sends WIDGET_LOGIN.
            if (DraverixApplication.cachedAccessToken.isNullOrEmpty()) {
                // label_login is not touched in this branch, so it keeps its layout default.
                views.setViewVisibility(R.id.widget_login, View.VISIBLE)
                views.setViewVisibility(R.id.widget_refresh, View.INVISIBLE)
                views.setViewVisibility(R.id.widget_data, View.GONE)
                views.setViewVisibility(R.id.label_not_mvno_customer, View.GONE)
                val broadCastIntent = Intent(context, CircleSmallWidget::class.java)
                broadCastIntent.action = "kr.co.draverix.widget.WIDGET_LOGIN"
                broadCastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                views.setOnClickPendingIntent(R.id.widget_login, PendingIntent.getBroadcast(context, 0, broadCastIntent, PendingIntent.FLAG_MUTABLE))
            } else {
                val remainData = DataRepository.getInfo(context)
                // Null info while signed in shows only label_not_mvno_customer, at its layout text
                // size, with no tap bound.
                if (remainData == null) {
                    views.setViewVisibility(R.id.widget_login, View.GONE)
                    views.setViewVisibility(R.id.label_login, View.GONE)
                    views.setViewVisibility(R.id.widget_refresh, View.GONE)
                    views.setViewVisibility(R.id.widget_data, View.GONE)
                    views.setViewVisibility(R.id.label_not_mvno_customer, View.VISIBLE)
                } else {
                    views.setViewVisibility(R.id.widget_login, View.GONE)
                    views.setViewVisibility(R.id.label_login, View.GONE)
                    views.setViewVisibility(R.id.widget_refresh, View.VISIBLE)
                    views.setViewVisibility(R.id.widget_data, View.VISIBLE)
                    views.setViewVisibility(R.id.label_not_mvno_customer, View.GONE)
                    // The logo tap sends WIDGET_APP, while refresh and the data area send
                    // WIDGET_UPDATE with all instance ids. Request code 0 is shared, and the
                    // different actions keep the logo and update PendingIntents apart.
                    val broadcastIntent = Intent(context, CircleSmallWidget::class.java)
                    broadcastIntent.action = "kr.co.draverix.widget.WIDGET_APP"
                    views.setOnClickPendingIntent(R.id.widget_logo, PendingIntent.getBroadcast(context, 0, broadcastIntent, PendingIntent.FLAG_MUTABLE))
                    val refreshIntent = Intent(context, CircleSmallWidget::class.java)
                    refreshIntent.action = "kr.co.draverix.widget.WIDGET_UPDATE"
                    refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                    views.setOnClickPendingIntent(R.id.widget_refresh, PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_MUTABLE))
                    val broadcastIntent2 = Intent(context, CircleSmallWidget::class.java)
                    broadcastIntent2.action = "kr.co.draverix.widget.WIDGET_UPDATE"
                    broadcastIntent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                    views.setOnClickPendingIntent(R.id.widget_data, PendingIntent.getBroadcast(context, 0, broadcastIntent2, PendingIntent.FLAG_MUTABLE))
                    // setProgressBar takes (max, progress): the circle fills as DProgress out of DTotal.
                    views.setProgressBar(R.id.circle_progress, remainData.DTotal, remainData.DProgress, false)
                    // The text is dataText prefixed with the Korean word for data. At this size
                    // only the data allowance is shown.
                    views.setTextViewText(R.id.remain_data_tv, "데이터 " + remainData.dataText())
                }
            }
            // Pushed by ComponentName to every instance at once.
            appWidgetManager.updateAppWidget(componentName, views)
        }
    }

    override fun handleProgress(context: Context, intent: Intent?) {
        // Spinner-only view with login and data GONE. refreshContent rebuilds the full layout
        // afterwards.
        val views = RemoteViews(context.packageName, R.layout.widget_circle_small)
        views.setViewVisibility(R.id.widget_login, View.GONE)
        views.setViewVisibility(R.id.widget_data, View.GONE)
        views.setViewVisibility(R.id.widget_progress, View.VISIBLE)
        val componentName = ComponentName(context, CircleSmallWidget::class.java)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        appWidgetManager.updateAppWidget(componentName, views)
    }

}
