/*
 * Dialog button listener that resolves a WebView SSL error. Kind 0 tells the handler to proceed
 * with the load, and any other kind cancels it.
 */
package app.ui.callback;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class SslErrorClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final SslErrorHandler handler;

    public SslErrorClickListener(SslErrorHandler handler, int i) {
        this.kind = i;
        // The handler is dereferenced without a null check, so it has to be non-null.
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                SslErrorHandler proceedHandler = this.handler;
                proceedHandler.proceed();
                return;
            default:
                SslErrorHandler cancelHandler = this.handler;
                cancelHandler.cancel();
                return;
        }
    }
}
