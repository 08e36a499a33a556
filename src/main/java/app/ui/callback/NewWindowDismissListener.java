/*
 * Cleans up a popup window once its dialog closes: it destroys the WebView shown in it and clears
 * the activity's popupDialog reference, so a null field means no popup is open.
 */
package app.ui.callback;

import android.content.DialogInterface;
import android.webkit.WebView;

import kr.co.draverix.brand.view.MainActivity;

public final class NewWindowDismissListener implements DialogInterface.OnDismissListener {
    public final WebView webView;
    public final MainActivity activity;

    public NewWindowDismissListener(WebView newWebView, MainActivity activity) {
        this.webView = newWebView;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        WebView newWebView = this.webView;
        MainActivity owner = this.activity;
        newWebView.destroy();
        owner.popupDialog = null;
    }
}
