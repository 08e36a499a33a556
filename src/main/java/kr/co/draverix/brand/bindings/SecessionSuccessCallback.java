package kr.co.draverix.brand.bindings;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * A null Throwable counts as success and calls kakao_secession_success(true) in the page. A
 * non-null one is reported through SecessionFailureCallback.
 */
public final class SecessionSuccessCallback extends Lambda<Unit> implements Function1<Throwable, Unit> {
    public final WebAppInterface webApp;

    @Override // kotlin.jvm.functions.Function1
    public Unit invoke(Throwable th) {
        if (th == null) {
            this.webApp.webView.loadUrl("javascript:kakao_secession_success(true)");
        } else {
            new SecessionFailureCallback(this.webApp).invoke();
        }
        return Unit.INSTANCE;
    }

    public SecessionSuccessCallback(WebAppInterface webAppInterface) {
        super(1);
        this.webApp = webAppInterface;
    }
}
