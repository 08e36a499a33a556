/*
 * Handles a failed widget refresh by logging the Throwable and clearing state: a WidgetException
 * clears the saved remaining-usage data and a LoginRequiredException clears the stored tokens.
 * Either way it then asks this app's widget to redraw and resets WidgetProvider.progressShowing,
 * and any other Throwable skips only the clearing step.
 */
package app.contract;

import android.content.Context;
import android.content.Intent;

import logging.Logger;

import data.DataRepository;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.internal.Intrinsics;

public final class WidgetErrorHandler extends Lambda<Unit> implements Function1<Throwable, Unit> {
    public final Context context;

    @Override // kotlin.jvm.functions.Function1
    public Unit invoke(Throwable th) {
        Intrinsics.checkNotNullParameter(th, "t");
        Logger.error(th, th.getMessage());
        if (th instanceof WidgetProvider.WidgetException) {
            DataRepository.saveRemainData(this.context, null);
        } else if (th instanceof WidgetProvider.LoginRequiredException) {
            DataRepository.saveTokens(this.context, null, null);
        }
        Intent intent = new Intent("kr.co.draverix.widget.WIDGET_DISPLAY");
        Context context = this.context;
        // Setting the package keeps the redraw broadcast from reaching receivers in other apps.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        WidgetProvider.progressShowing = false;
        return Unit.INSTANCE;
    }

    public WidgetErrorHandler(Context context) {
        super(1);
        this.context = context;
    }
}
