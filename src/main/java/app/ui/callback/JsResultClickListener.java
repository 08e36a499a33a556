/*
 * Dialog button listener that answers a pending JavaScript alert or confirm from a WebView,
 * letting the page's script continue. Kinds 0 and 1 confirm the JsResult, and any other kind
 * cancels it.
 */
package app.ui.callback;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsResultClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final JsResult result;

    public JsResultClickListener(JsResult result, int i) {
        this.kind = i;
        // Both branches store the same result; only kind later selects confirm or cancel.
        switch (i) {
            default:
                this.result = result;
                return;
            case 1:
                this.result = result;
                return;
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                JsResult jsResult = this.result;
                // A null result is allowed and makes the click do nothing.
                if (jsResult != null) {
                    jsResult.confirm();
                    return;
                }
                return;
            case 1:
                JsResult confirmingResult = this.result;
                if (confirmingResult != null) {
                    confirmingResult.confirm();
                    return;
                }
                return;
            // For example, kind 2 cancels, so a JavaScript confirm receives false.
            default:
                JsResult cancellingResult = this.result;
                if (cancellingResult != null) {
                    cancellingResult.cancel();
                    return;
                }
                return;
        }
    }
}
