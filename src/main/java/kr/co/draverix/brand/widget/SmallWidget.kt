/*
 * Drives the small text widget, which lists remaining data, voice or video, and SMS as plain text,
 * or a login button, or label_not_mvno_customer when DataRepository has no info. refreshContent
 * picks the state from the cached access token, builds a complete RemoteViews and pushes it to
 * every instance. handleProgress briefly replaces that with a spinner, and onRestored redraws
 * after a restore. It holds no timer or receiver, so handleDisabled is empty.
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
import data.RemainType
import kr.co.draverix.brand.R
import kr.co.draverix.brand.DraverixApplication

class SmallWidget : WidgetProvider() {
    override fun refreshContent(context: Context?, intent: Intent?) {
        if (context != null) {
            // A fresh layout is built on each call. Because updateAppWidget replaces the whole
            // widget, hiding widget_progress here undoes handleProgress.
            val views = RemoteViews(context.packageName, R.layout.widget_small)
            val componentName = ComponentName(context, SmallWidget::class.java)
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
            views.setViewVisibility(R.id.widget_progress, View.GONE)
            // A null or empty access token counts as signed out. The login tap here is immutable,
            // while the signed-in taps are mutable.
            if (DraverixApplication.cachedAccessToken.isNullOrEmpty()) {
                // label_login is left at its layout default in this branch.
                views.setViewVisibility(R.id.widget_login, View.VISIBLE)
                views.setViewVisibility(R.id.widget_refresh, View.INVISIBLE)
                views.setViewVisibility(R.id.widget_data, View.GONE)
                views.setViewVisibility(R.id.label_not_mvno_customer, View.GONE)
                val broadCastIntent = Intent(context, SmallWidget::class.java)
                broadCastIntent.action = "kr.co.draverix.widget.WIDGET_LOGIN"
                broadCastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                views.setOnClickPendingIntent(R.id.widget_login, PendingIntent.getBroadcast(context, 0, broadCastIntent, PendingIntent.FLAG_IMMUTABLE))
            } else {
                // Null info for a signed-in user shows only label_not_mvno_customer, with no taps
                // bound.
                val remainData = DataRepository.getInfo(context)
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
                    // The logo sends WIDGET_APP without extras, while refresh and the data area
                    // both send WIDGET_UPDATE carrying every instance id. All share request code
                    // 0, so only the action keeps them apart.
                    val broadcastIntent = Intent(context, SmallWidget::class.java)
                    broadcastIntent.action = "kr.co.draverix.widget.WIDGET_APP"
                    views.setOnClickPendingIntent(R.id.widget_logo, PendingIntent.getBroadcast(context, 0, broadcastIntent, PendingIntent.FLAG_MUTABLE))
                    val refreshIntent = Intent(context, SmallWidget::class.java)
                    refreshIntent.action = "kr.co.draverix.widget.WIDGET_UPDATE"
                    refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                    views.setOnClickPendingIntent(R.id.widget_refresh, PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_MUTABLE))
                    val broadcastIntent2 = Intent(context, SmallWidget::class.java)
                    broadcastIntent2.action = "kr.co.draverix.widget.WIDGET_UPDATE"
                    broadcastIntent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                    views.setOnClickPendingIntent(R.id.widget_data, PendingIntent.getBroadcast(context, 0, broadcastIntent2, PendingIntent.FLAG_MUTABLE))
                    // Values go in without the word prefixes the circle widgets add. The middle
                    // line shows voice only when getRemainType returns VOICE; any other value
                    // shows video.
                    views.setTextViewText(R.id.remain_data_tv, remainData.dataText())
                    if (DataRepository.getRemainType(context) == RemainType.VOICE) {
                        views.setTextViewText(R.id.remain_call_tv, remainData.voiceText())
                    } else {
                        views.setTextViewText(R.id.remain_call_tv, remainData.videoText())
                    }
                    views.setTextViewText(R.id.remain_sms_tv, remainData.smsText())
                }
            }
            // Pushed by ComponentName, so all instances show the same views.
            appWidgetManager.updateAppWidget(componentName, views)
        }
    }

    /**
     * Nothing is held here, so disabling has nothing to cancel.
     */
    override fun handleDisabled(context: Context, intent: Intent?) {}

    override fun handleProgress(context: Context, intent: Intent?) {
        // Spinner-only view with login and data GONE until the next refreshContent rebuilds the
        // layout.
        val views = RemoteViews(context.packageName, R.layout.widget_small)
        views.setViewVisibility(R.id.widget_login, View.GONE)
        views.setViewVisibility(R.id.widget_data, View.GONE)
        views.setViewVisibility(R.id.widget_progress, View.VISIBLE)
        val componentName = ComponentName(context, SmallWidget::class.java)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        appWidgetManager.updateAppWidget(componentName, views)
    }

    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        // A null context skips the redraw.
        if (context != null) {
            refreshContent(context, null)
        }
    }
}
