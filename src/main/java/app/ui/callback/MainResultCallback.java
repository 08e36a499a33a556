/*
 * Serves MainActivity both as its pull-to-refresh listener and as an activity-result callback. A
 * refresh asks the page to run its initAccessToken script. With kind 1 the result is a single
 * permission grant, and a denial shows a dialog whose button opens the app's settings through
 * settingsLauncher. Any other kind treats the result as the return of a certifying activity and
 * loads its EXTRA_URL into the WebView.
 */
package app.ui.callback;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kr.co.draverix.brand.R;
import kr.co.draverix.brand.view.MainActivity;

import logging.Logger;

public final class MainResultCallback implements SwipeRefreshLayout.OnRefreshListener, ActivityResultCallback {
    public final int kind;
    public final MainActivity activity;

    public MainResultCallback(MainActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // Only runs a page function and does not reload, so the current page state stays.
        activity.webView.loadUrl("javascript:initAccessToken();");
    }

    @Override
    public void onActivityResult(Object result) {
        switch (this.kind) {
            case 1: {
                MainActivity owner = this.activity;
                Boolean isGranted = (Boolean) result;
                Logger.log("Permission Results : " + isGranted);
                // A grant needs no action; the unboxing assumes the result is never null.
                if (!isGranted.booleanValue()) {
                    ActivityResultLauncher<Intent> permissionSettingsLauncher = owner.settingsLauncher;
                    // setCancelable(false) leaves the settings button as the only way out of the
                    // dialog.
                    new AlertDialog.Builder(owner).setTitle(R.string.permission_setting_dialog_title).setMessage(R.string.storage_permission_setting_dialog_content).setPositiveButton(R.string.confirm, new StoreOrSettingsClickListener(permissionSettingsLauncher, owner)).setCancelable(false).show();
                    return;
                }
                return;
            }
            default: {
                MainActivity owner = this.activity;
                ActivityResult activityResult = (ActivityResult) result;
                Logger.log("onActivityResult(Certifying) : " + activityResult);
                Intent data = activityResult.getData();
                Logger.log("onActivityResult(Certifying return url) : " + (data == null ? null : data.getStringExtra("EXTRA_URL")));
                // No data, a missing extra or an empty URL leaves the page as it is.
                if (data != null && data.hasExtra("EXTRA_URL")) {
                    String url = data.getStringExtra("EXTRA_URL");
                    if (url == null || url.length() == 0) {
                        return;
                    }
                    WebView webView = owner.webView;
                    webView.loadUrl(url);
                    return;
                }
                return;
            }
        }
    }
}
