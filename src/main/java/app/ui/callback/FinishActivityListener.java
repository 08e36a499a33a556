/*
 * Dialog button listener that closes either a MainActivity or a SplashActivity. The constructor
 * used sets kind, and kind decides which cast onClick applies to target, so kind and the target's
 * type always agree.
 */
package app.ui.callback;

import android.content.DialogInterface;

import kr.co.draverix.brand.view.MainActivity;
import kr.co.draverix.brand.view.SplashActivity;

public final class FinishActivityListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public FinishActivityListener(MainActivity activity) {
        this.kind = 0;
        this.target = activity;
    }

    public FinishActivityListener(SplashActivity activity) {
        this.kind = 1;
        this.target = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                MainActivity activity = (MainActivity) this.target;
                activity.finish();
                break;
            }
            // Any kind other than 0 is treated as a SplashActivity; only the second constructor
            // produces kind 1.
            default: {
                SplashActivity activity = (SplashActivity) this.target;
                activity.finish();
                break;
            }
        }
    }
}
