/*
 * Runnable whose single shared instance resets WidgetProvider.progressShowing to false.
 */
package app.contract;

public final class ClearFlagTask implements Runnable {
    public static final ClearFlagTask instance = new ClearFlagTask();

    @Override
    public final void run() {
        WidgetProvider.progressShowing = false;
    }
}
