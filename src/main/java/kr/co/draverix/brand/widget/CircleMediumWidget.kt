/*
 * Drives the medium circular widget, which shows three remaining-allowance circles, or a login
 * prompt, or label_not_mvno_customer when DataRepository has no info. refreshContent picks the
 * state from the cached access token, builds a complete RemoteViews and pushes it to every
 * instance. handleProgress swaps in a spinner-only view until the next refreshContent. Unlike the
 * large widget it keeps no clock, alarm or screen receiver, so handleDisabled has nothing to
 * release and redraws happen only through refreshContent calls, such as the one in onRestored.
 */
package kr.co.draverix.brand.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import app.contract.WidgetProvider
import data.DataRepository
import data.RemainType
import kr.co.draverix.brand.R
import kr.co.draverix.brand.DraverixApplication

class CircleMediumWidget : WidgetProvider() {
    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        // A null context skips the redraw.
        if (context != null) {
            refreshContent(context, null)
        }
    }

    /**
     * No alarm or receiver is held, so disabling has nothing to cancel.
     */
    override fun handleDisabled(context: Context, intent: Intent?) {}
    override fun refreshContent(context: Context?, intent: Intent?) {
        if (context != null) {
            // Every call starts from the bare layout, and the result replaces all instances, so
            // each view's visibility is set in every branch.
            val views = RemoteViews(context.packageName, R.layout.widget_circle_medium)
            val componentName = ComponentName(context, CircleMediumWidget::class.java)
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
            views.setViewVisibility(R.id.widget_progress, View.GONE)
            // A null or empty access token counts as signed out. Tapping login sends WIDGET_LOGIN
            // with the ids of all instances.
            if (DraverixApplication.cachedAccessToken.isNullOrEmpty()) {
                views.setViewVisibility(R.id.widget_login, View.VISIBLE)
                views.setViewVisibility(R.id.label_login, View.VISIBLE)
                views.setViewVisibility(R.id.widget_refresh, View.INVISIBLE)
                views.setViewVisibility(R.id.widget_data, View.GONE)
                views.setViewVisibility(R.id.label_not_mvno_customer, View.GONE)
                val broadCastIntent = Intent(context, CircleMediumWidget::class.java)
                broadCastIntent.action = "kr.co.draverix.widget.WIDGET_LOGIN"
                broadCastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                views.setOnClickPendingIntent(R.id.widget_login, PendingIntent.getBroadcast(context, 0, broadCastIntent, PendingIntent.FLAG_MUTABLE))
            } else {
                // Null info while signed in shows only label_not_mvno_customer, enlarged to 14dp,
                // with no tap bound.
                val remainData = DataRepository.getInfo(context)
                if (remainData == null) {
                    views.setViewVisibility(R.id.widget_login, View.GONE)
                    views.setViewVisibility(R.id.label_login, View.GONE)
                    views.setViewVisibility(R.id.widget_refresh, View.GONE)
                    views.setViewVisibility(R.id.widget_data, View.GONE)
                    views.setViewVisibility(R.id.label_not_mvno_customer, View.VISIBLE)
                    views.setTextViewTextSize(R.id.label_not_mvno_customer, TypedValue.COMPLEX_UNIT_DIP, 14f)
                } else {
                    views.setViewVisibility(R.id.widget_login, View.GONE)
                    views.setViewVisibility(R.id.label_login, View.GONE)
                    views.setViewVisibility(R.id.widget_refresh, View.VISIBLE)
                    views.setViewVisibility(R.id.widget_data, View.VISIBLE)
                    views.setViewVisibility(R.id.label_not_mvno_customer, View.GONE)
                    // The logo sends WIDGET_APP, while refresh and the data area both send
                    // WIDGET_UPDATE with every instance id. All use request code 0, and the
                    // different actions keep the logo and update PendingIntents apart.
                    val broadcastIntent = Intent(context, CircleMediumWidget::class.java)
                    broadcastIntent.action = "kr.co.draverix.widget.WIDGET_APP"
                    views.setOnClickPendingIntent(R.id.widget_logo, PendingIntent.getBroadcast(context, 0, broadcastIntent, PendingIntent.FLAG_MUTABLE))
                    val refreshIntent = Intent(context, CircleMediumWidget::class.java)
                    refreshIntent.action = "kr.co.draverix.widget.WIDGET_UPDATE"
                    refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                    views.setOnClickPendingIntent(R.id.widget_refresh, PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_MUTABLE))
                    val broadcastIntent2 = Intent(context, CircleMediumWidget::class.java)
                    broadcastIntent2.action = "kr.co.draverix.widget.WIDGET_UPDATE"
                    broadcastIntent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                    views.setOnClickPendingIntent(R.id.widget_data, PendingIntent.getBroadcast(context, 0, broadcastIntent2, PendingIntent.FLAG_MUTABLE))
                    // Circles take (max, progress). The middle circle shows voice when
                    // getRemainType returns VOICE and video for any other value. For example,
                    // VTotal 300 with VProgress 150 fills half of it.
                    views.setProgressBar(R.id.circle_progress1, remainData.DTotal, remainData.DProgress, false)
                    views.setTextViewText(R.id.remain_data_tv1, "데이터 " + remainData.dataText())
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
            // Pushed by ComponentName, so every instance receives these same views.
            appWidgetManager.updateAppWidget(componentName, views)
        }
    }

    override fun handleProgress(context: Context, intent: Intent?) {
        // Spinner-only view with login and data GONE. Since it replaces the whole widget,
        // refreshContent first hides widget_progress again.
        val views = RemoteViews(context.packageName, R.layout.widget_circle_medium)
        views.setViewVisibility(R.id.widget_login, View.GONE)
        views.setViewVisibility(R.id.widget_data, View.GONE)
        views.setViewVisibility(R.id.widget_progress, View.VISIBLE)
        val componentName = ComponentName(context, CircleMediumWidget::class.java)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        appWidgetManager.updateAppWidget(componentName, views)
    }

}
