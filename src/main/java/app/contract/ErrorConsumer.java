/*
 * Forwards an RxJava error to WidgetProvider's companion handleError, together with the stored
 * failure callback. The kind only tags which step of the contract chain created the instance.
 * Every branch of accept does the same thing, so any kind value, including values outside 0 to 3,
 * gives the same behavior.
 */
package app.contract;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.rxjava3.functions.Consumer;

public final class ErrorConsumer implements Consumer {
    public final int kind;
    public final Function1 failed;

    @Override
    public final void accept(Object obj) {
        // Each case casts the item to Throwable and throws if failed or the throwable is null,
        // then passes both to handleError.
        switch (this.kind) {
            case 0:
                Function1 failed = this.failed;
                Throwable th = (Throwable) obj;
                Intrinsics.checkNotNullParameter(failed, "$failed");
                WidgetProvider.Companion companion = WidgetProvider.companion;
                Intrinsics.checkNotNullExpressionValue(th, "t");
                companion.handleError(th, failed);
                return;
            case 1:
                Function1 failed2 = this.failed;
                Throwable th2 = (Throwable) obj;
                Intrinsics.checkNotNullParameter(failed2, "$failed");
                WidgetProvider.Companion companion2 = WidgetProvider.companion;
                Intrinsics.checkNotNullExpressionValue(th2, "t");
                companion2.handleError(th2, failed2);
                return;
            case 2:
                Function1 failed3 = this.failed;
                Throwable th3 = (Throwable) obj;
                Intrinsics.checkNotNullParameter(failed3, "$failed");
                WidgetProvider.Companion companion3 = WidgetProvider.companion;
                Intrinsics.checkNotNullExpressionValue(th3, "t");
                companion3.handleError(th3, failed3);
                return;
            default:
                Function1 failed4 = this.failed;
                Throwable th4 = (Throwable) obj;
                Intrinsics.checkNotNullParameter(failed4, "$failed");
                WidgetProvider.Companion companion4 = WidgetProvider.companion;
                Intrinsics.checkNotNullExpressionValue(th4, "t");
                companion4.handleError(th4, failed4);
                return;
        }
    }

    /**
     * Every case of the switch stores failed, so the constructor only records kind and the
     * callback.
     */
    public ErrorConsumer(Function1 failed, int kind) {
        this.kind = kind;
        switch (kind) {
            case 0:
            case 1:
            case 2:
            default:
                this.failed = failed;
                return;
        }
    }
}
