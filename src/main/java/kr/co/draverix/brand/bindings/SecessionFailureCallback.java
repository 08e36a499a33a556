/*
 * Reports a failed account unlink to the web page by running kakao_secession_success(false) in the
 * bridge's WebView; SecessionSuccessCallback calls it when the unlink returns an error.
 */
package kr.co.draverix.brand.bindings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SecessionFailureCallback extends Lambda<Unit> implements Function0<Unit> {
    public final WebAppInterface webApp;

    @Override // kotlin.jvm.functions.Function0
    public Unit invoke() {
        this.webApp.webView.loadUrl("javascript:kakao_secession_success(false)");
        return Unit.INSTANCE;
    }

    public SecessionFailureCallback(WebAppInterface webAppInterface) {
        super(0);
        this.webApp = webAppInterface;
    }
}
