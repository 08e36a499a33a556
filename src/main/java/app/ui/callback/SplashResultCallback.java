/*
 * Gathers SplashActivity's asynchronous results into one class whose kind picks the handler. As an
 * RxJava consumer, kind 2 receives the server AppVersion and either marks the version current and
 * moves on or blocks with an update prompt. Any other kind receives a stream error, logs it and
 * shows a network-failure dialog that finishes the activity. As an activity-result callback, kind
 * 0 ends the splash after returning from settings. Other kinds check a multi-permission result and
 * either start the path animation or send the user to settings.
 */
package app.ui.callback;

import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.draverix.brand.R;
import kr.co.draverix.brand.api.data.AppVersion;
import kr.co.draverix.brand.view.PathView;
import kr.co.draverix.brand.view.SplashActivity;

import logging.Logger;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.text.StringsKt;

public final class SplashResultCallback implements ActivityResultCallback, Consumer {
    public final int kind;
    public final SplashActivity activity;

    public SplashResultCallback(SplashActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public void accept(Object result) {
        switch (this.kind) {
            case 2: {
                SplashActivity owner = this.activity;
                AppVersion appVersion = (AppVersion) result;
                Logger.log("appVersion : " + appVersion);
                // Both version strings are split on literal dots. Each must have at least three
                // numeric parts, or get or parseInt throws.
                List server = StringsKt.split(appVersion.getVerNo(), new String[]{"."}, false, 0);
                // This literal is the installed version that is compared against the server's.
                List mine = StringsKt.split("1.1.10", new String[]{"."}, false, 0);
                // Parts are compared in order as integers. Server 1.1.9 passes because the majors
                // and minors match and 10 ≥ 9. Server 1.2.0 fails because the majors match but 1 <
                // 2. As text, 10 would sort before 9.
                boolean latest = false;
                // Installed major.minor.patch is not older than the server's version
                if (Integer.parseInt((String) mine.get(0)) >= Integer.parseInt((String) server.get(0))
                        && (Integer.parseInt((String) mine.get(0)) != Integer.parseInt((String) server.get(0)) || Integer.parseInt((String) mine.get(1)) >= Integer.parseInt((String) server.get(1)))
                        && (Integer.parseInt((String) mine.get(0)) != Integer.parseInt((String) server.get(0)) || Integer.parseInt((String) mine.get(1)) != Integer.parseInt((String) server.get(1)) || Integer.parseInt((String) mine.get(2)) >= Integer.parseInt((String) server.get(2)))) {
                    // versionOk stays set on the activity for it to read later; navigation below
                    // also requires canNavigate.
                    owner.versionOk = true;
                    latest = true;
                } else {
                    String link_market = appVersion.getUpdateUrl();
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(owner);
                    alertBuilder.setTitle(R.string.need_to_update_title);
                    alertBuilder.setMessage(R.string.need_to_update);
                    alertBuilder.setCancelable(false);
                    // The dismiss listener finishes the splash whichever button closes the dialog,
                    // including after the store has been opened.
                    alertBuilder.setOnDismissListener(new JsResultDismissListener(owner));
                    alertBuilder.setPositiveButton(R.string.update, new StoreOrSettingsClickListener(link_market, owner));
                    // The finish button needs no work of its own, because closing the dialog
                    // triggers the dismiss listener.
                    alertBuilder.setNegativeButton(R.string.app_finish, NoOpClickListener.splashInstance);
                    alertBuilder.show();
                }
                // Navigates at once only when the version is current and the activity already
                // allows navigation; otherwise nothing more happens here.
                if (latest && owner.canNavigate) {
                    owner.navigateNext();
                    return;
                }
                return;
            }
            default: {
                SplashActivity owner = this.activity;
                // Any kind other than 2 is the error path, so the value is a Throwable from the
                // stream.
                Throwable t = (Throwable) result;
                // The stack trace is rendered into a string so the logger receives it along with
                // the exception.
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                t.printStackTrace(pw);
                pw.flush();
                String stackTrace = sw.toString();
                Logger.logError(t, stackTrace);
                // Shows the no-network image behind the dialog.
                ImageView networkImage = owner.disableNetworkImage;
                networkImage.setVisibility(View.VISIBLE);
                AlertDialog.Builder builder = new AlertDialog.Builder(owner);
                builder.setTitle(R.string.alert_title);
                builder.setMessage(R.string.network_disable_message);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.confirm, new FinishActivityListener(owner));
                builder.show();
                return;
            }
        }
    }

    @Override
    public void onActivityResult(Object result) {
        switch (this.kind) {
            case 0: {
                SplashActivity owner = this.activity;
                ActivityResult activityResult = (ActivityResult) result;
                // The result code is only logged; the splash finishes whatever the user did in
                // settings.
                Logger.log("onActivityResult(activity_result_go_settings) : " + activityResult.getResultCode());
                owner.finish();
                return;
            }
            default: {
                SplashActivity owner = this.activity;
                Map permissions = (Map) result;
                Logger.log("Permission Results : " + permissions);
                boolean allGranted = true;
                // One false entry is enough to block, and an empty map counts as all granted.
                for (Map.Entry entry : (Set<Map.Entry>) permissions.entrySet()) {
                    if (!(Boolean) entry.getValue()) {
                        allGranted = false;
                    }
                }
                if (allGranted) {
                    PathView pathView = owner.pathView;
                    AnimatorListenerAdapter listener = owner.animatorListener;
                    // The listener is attached before start so the animation's callbacks reach the
                    // activity.
                    pathView.animator.addListener(listener);
                    pathView.animator.start();
                } else {
                    ActivityResultLauncher<Intent> settingsLauncher = owner.settingsLauncher;
                    // The dialog cannot be cancelled, so the settings button is the only way
                    // forward.
                    new AlertDialog.Builder(owner).setTitle(R.string.permission_setting_dialog_title).setMessage(R.string.permission_setting_dialog_content).setPositiveButton(R.string.confirm, new StoreOrSettingsClickListener(settingsLauncher, owner)).setCancelable(false).show();
                }
                return;
            }
        }
    }
}
