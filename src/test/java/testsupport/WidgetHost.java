/*
 * Stands in for a home screen in widget tests: it places widgets through the shadow
 * AppWidgetManager and reads back the views the shadow inflated for each widget id.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;
import com.android.internal.appwidget.IAppWidgetService;
import java.lang.reflect.Proxy;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home screen: places widgets and applies to them what the app sends for its whole provider
 * (updateAppWidget(ComponentName, views)), which Robolectric's AppWidgetManager drops.
 */
public final class WidgetHost {
    public final ShadowAppWidgetManager shadow;

    public WidgetHost(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        shadow = shadowOf(manager);
        // Replaces the manager's service with a proxy that handles only updateAppWidgetProvider.
        // The proxy forwards those views to every placed widget of that provider through the
        // per-id update the shadow records; every other service call returns null.
        ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(
                IAppWidgetService.class.getClassLoader(), new Class<?>[] {IAppWidgetService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("updateAppWidgetProvider")) {
                        manager.updateAppWidget(manager.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
                    }
                    return null;
                }));
    }

    public int place(Class<? extends AppWidgetProvider> provider, int layout) {
        return shadow.createWidget(provider, layout);
    }

    public View find(int widget, int id) {
        // Searches the layout the shadow inflated for that widget id, and gives null when the id
        // is not in it.
        return shadow.getViewFor(widget).findViewById(id);
    }
}
