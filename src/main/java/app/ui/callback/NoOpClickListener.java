/*
 * Dialog button listener that does nothing itself, although the dialog still closes and any
 * dismiss listener set on it runs. The two shared instances differ only in kind, which onClick
 * ignores.
 */
package app.ui.callback;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public static final NoOpClickListener mainInstance = new NoOpClickListener(0);
    public static final NoOpClickListener splashInstance = new NoOpClickListener(1);

    public NoOpClickListener(int i) {
        this.kind = i;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
