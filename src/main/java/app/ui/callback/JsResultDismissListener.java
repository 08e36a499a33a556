/*
 * Reacts to a dialog closing by any means: kind 0 cancels a pending JsResult and kind 1 finishes a
 * SplashActivity. The splash update prompt uses kind 1 so that whichever button closes that
 * dialog, the splash screen ends.
 */
package app.ui.callback;

import android.content.DialogInterface;
import android.webkit.JsResult;

import kr.co.draverix.brand.view.SplashActivity;

public final class JsResultDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public JsResultDismissListener(JsResult result) {
        this.kind = 0;
        this.target = result;
    }

    public JsResultDismissListener(SplashActivity activity) {
        this.kind = 1;
        this.target = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (this.kind) {
            case 0: {
                JsResult result = (JsResult) this.target;
                // A null result is tolerated, and then the dismissal has no effect.
                if (result != null) {
                    result.cancel();
                    break;
                }
                break;
            }
            default: {
                SplashActivity splashActivity = (SplashActivity) this.target;
                splashActivity.finish();
                break;
            }
        }
    }
}
