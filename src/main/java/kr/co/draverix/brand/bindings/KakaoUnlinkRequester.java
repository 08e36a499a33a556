package kr.co.draverix.brand.bindings;

import com.kakao.sdk.auth.model.OAuthToken;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import u2.x_2;

/**
 * Once a token exists, sends the request through the Kakao API client. The outcome goes to
 * SecessionSuccessCallback, which reports only success to the page.
 */
public final class KakaoUnlinkRequester extends Lambda<Unit> implements Function1<OAuthToken, Unit> {
    public final WebAppInterface webApp;

    @Override // kotlin.jvm.functions.Function1
    public Unit invoke(OAuthToken oAuthToken) {
        x_2.k(oAuthToken, "it");
        j6.b_2 apiClient = j6.b_2.d.a();
        SecessionSuccessCallback secessionSuccessCallback = new SecessionSuccessCallback(this.webApp);
        // Fails with NullPointerException right here if the client accessor returned null.
        Objects.requireNonNull(apiClient);
        x_2.l(secessionSuccessCallback, "callback");
        apiClient.a_5.a().J(new j6.h_2(apiClient, secessionSuccessCallback));
        return Unit.INSTANCE;
    }

    public KakaoUnlinkRequester(WebAppInterface webAppInterface) {
        super(1);
        this.webApp = webAppInterface;
    }
}
