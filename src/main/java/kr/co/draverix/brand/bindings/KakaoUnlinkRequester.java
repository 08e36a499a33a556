package kr.co.draverix.brand.bindings;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.UserApiClient;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.internal.Intrinsics;

/**
 * Once a token exists, sends the request through the Kakao API client. The outcome goes to
 * SecessionSuccessCallback, which reports success or failure to the page.
 */
public final class KakaoUnlinkRequester extends Lambda<Unit> implements Function1<OAuthToken, Unit> {
    public final WebAppInterface webApp;

    @Override // kotlin.jvm.functions.Function1
    public Unit invoke(OAuthToken oAuthToken) {
        Intrinsics.checkNotNullParameter(oAuthToken, "it");
        UserApiClient apiClient = UserApiClient.Companion.getInstance();
        SecessionSuccessCallback secessionSuccessCallback = new SecessionSuccessCallback(this.webApp);
        // Fails with NullPointerException right here if the client accessor returned null.
        Objects.requireNonNull(apiClient);
        Intrinsics.checkNotNullParameter(secessionSuccessCallback, "callback");
        apiClient.unlink(secessionSuccessCallback);
        return Unit.INSTANCE;
    }

    public KakaoUnlinkRequester(WebAppInterface webAppInterface) {
        super(1);
        this.webApp = webAppInterface;
    }
}
