/*
 * Forwards screen-on broadcasts to whichever WidgetProvider was assigned to widget; other actions
 * do nothing, and so does a screen-on broadcast when no widget has been assigned.
 */
package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.contract.WidgetProvider

/**
 * Redraws the widget it was registered for when the screen turns on.
 */
class ScreenReceiver : BroadcastReceiver() {
    var widget: WidgetProvider? = null

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_SCREEN_ON) {
            widget?.refreshContent(context, intent)
        }
    }
}
