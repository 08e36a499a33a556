/*
 * Routes every widget broadcast by its action string, after the framework's own handling. A
 * WIDGET_UPDATE tap fetches only when a non-empty token is cached in memory; otherwise it just
 * redraws. The system's periodic APPWIDGET_UPDATE always redraws, and also fetches when the stored
 * refresh type is TWELVE_HOUR. The static progressShowing is shared by all four subclasses, so at
 * most one usage chain runs at a time across them. fetchUsage subscribes on an io thread, so the
 * chain's steps and its handlers start off the main thread.
 */
package app.contract;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import app.api.ApiClient;
import app.api.ApiService;
import app.contractflow.ResultConsumers;

import data.DataRepository;
import data.RefreshType;

import io.reactivex.rxjava3.schedulers.Schedulers;

import kotlin.jvm.functions.Function1;

import kr.co.draverix.brand.DraverixApplication;
import kr.co.draverix.brand.view.MainActivity;

import retrofit2.HttpException;

/**
 * Base of the four widgets. onReceive starts every widget job: WIDGET_UPDATE fetches the usage and
 * ends in WidgetUpdater or WidgetErrorHandler, the redraw actions call refreshContent, and the
 * login and app taps open the app.
 */
public abstract class WidgetProvider extends AppWidgetProvider {
    public static final Companion companion = new Companion();
    // true from the start of a fetch until WidgetUpdater or WidgetErrorHandler clears it
    public static boolean progressShowing;

    public abstract void refreshContent(Context context, Intent intent);

    public abstract void handleProgress(Context context, Intent intent);

    /**
     * Implementations must accept a null intent, since onDisabled passes null.
     */
    public abstract void handleDisabled(Context context, Intent intent);

    @Override
    public void onReceive(Context context, Intent intent) {
        // dispatches the framework's own actions to onUpdate, onDisabled and the rest
        super.onReceive(context, intent);
        // Since super has already run, an APPWIDGET_UPDATE reaches both the subclass's onUpdate
        // and the branch below.
        String action = intent.getAction();
        if ("kr.co.draverix.widget.WIDGET_UPDATE".equals(action)) {
            if (isSignedIn()) {
                fetchUsage(context, intent);
            } else {
                refreshContent(context, intent);
            }
        } else if ("kr.co.draverix.widget.WIDGET_DISPLAY".equals(action) || "kr.co.draverix.widget.WIDGET_TIMER".equals(action)) {
            refreshContent(context, intent);
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            refreshContent(context, intent);
            // A stored "1" reads as TWELVE_HOUR and adds a fetch; nothing stored reads as MANUAL
            // and only redraws.
            if (DataRepository.getRefreshType(context) == RefreshType.TWELVE_HOUR && isSignedIn()) {
                fetchUsage(context, intent);
            }
        } else if ("kr.co.draverix.widget.WIDGET_LOGIN".equals(action)) {
            Intent login = new Intent(context, MainActivity.class);
            // MainActivity receives the short action "WIDGET_LOGIN", not the broadcast's prefixed
            // one.
            login.setAction("WIDGET_LOGIN");
            // A receiver's context is not an activity, so starting one from it needs NEW_TASK.
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(login);
        } else if ("kr.co.draverix.widget.WIDGET_APP".equals(action)) {
            // This is null when the package has no launcher activity, and then the tap does
            // nothing.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            }
        }
    }

    @Override
    public void onDisabled(Context context) {
        handleDisabled(context, null);
    }

    private static boolean isSignedIn() {
        String token = DraverixApplication.getCachedAccessToken();
        return token != null && !token.isEmpty();
    }

    /**
     * Shows the spinner and starts the usage chain, unless one is already running: customer,
     * ContractSubscriber kinds 0 to 3, then WidgetUpdater, or WidgetErrorHandler on any error.
     */
    private void fetchUsage(Context context, Intent intent) {
        // A second update that arrives while a chain runs is dropped, not queued.
        if (progressShowing) {
            return;
        }
        progressShowing = true;
        handleProgress(context, intent);
        WidgetUpdater success = new WidgetUpdater(context);
        WidgetErrorHandler failed = new WidgetErrorHandler(context);
        // SVC_NUMBER is the key DataRepository.saveSvcNo writes; "" is passed on when none is
        // stored.
        String svcNo = DataRepository.getValue(context, "SVC_NUMBER", "");
        // Anything ContractSubscriber throws ends the stream in ErrorConsumer, the same as a
        // failed customer request.
        ApiClient.INSTANCE.createService(ApiService.class).getCustomer()
                .subscribeOn(Schedulers.io())
                .map(new ContractSubscriber(failed, svcNo, context, success, 0))
                .subscribe(ResultConsumers.ignoreUnit, new ErrorConsumer(failed, 0));
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Passes the error to failed; an HTTP 401 is passed as LoginRequiredException instead.
         */
        public void handleError(Throwable t, Function1 failed) {
            // A 401 from Retrofit becomes LoginRequiredException. Every other status, such as 500,
            // and every non-HTTP error pass through unchanged.
            if (t instanceof HttpException && ((HttpException) t).code() == 401) {
                failed.invoke(new LoginRequiredException("Login Required !!"));
            } else {
                failed.invoke(t);
            }
        }
    }

    /** The account has no active contract, so there are no figures to show. */
    public static class WidgetException extends Exception {
        public WidgetException(String message) {
            super(message);
        }
    }

    /** The server refused the tokens; the user must sign in again. */
    public static class LoginRequiredException extends Exception {
        public LoginRequiredException(String message) {
            super(message);
        }
    }
}
