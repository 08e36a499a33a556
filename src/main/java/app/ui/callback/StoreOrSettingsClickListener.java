/*
 * Dialog button listener with two jobs, chosen by constructor. Kind 0 opens an update page for the
 * app from a SplashActivity. Kind 1 opens this app's system details settings through an
 * ActivityResultLauncher, so the caller gets a callback when the user returns. first and second
 * hold the objects each kind needs, and their types always match the kind.
 */
package app.ui.callback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;

import kr.co.draverix.brand.view.SplashActivity;

public final class StoreOrSettingsClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public StoreOrSettingsClickListener(String link_market, SplashActivity activity) {
        this.kind = 0;
        this.first = link_market;
        this.second = activity;
    }

    public StoreOrSettingsClickListener(ActivityResultLauncher<Intent> permissionSettingsLauncher, Context context) {
        this.kind = 1;
        this.first = permissionSettingsLauncher;
        this.second = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                String link_market = (String) this.first;
                Activity activity = (SplashActivity) this.second;
                // A null link falls back to a market URI built from the package name; an empty
                // string is used as given.
                String link = link_market == null ? "market://details?id=" + activity.getPackageName() : link_market;
                // If no app handles the link, the web store page is opened instead; that second
                // start is outside the try.
                try {
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(link)));
                } catch (ActivityNotFoundException e) {
                    // No app can open the store link, fall back to the web store page
                    activity.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                }
                break;
            }
            default: {
                ActivityResultLauncher launcher = (ActivityResultLauncher) this.first;
                Context context = (Context) this.second;
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory("android.intent.category.DEFAULT");
                // The package URI points the settings screen at this app and not at the general
                // app list.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back
                // stack and the recents list once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // Launching through the launcher, not startActivity, delivers the return to the
                // callback registered with that launcher.
                launcher.launch(intent, null);
                break;
            }
        }
    }
}
