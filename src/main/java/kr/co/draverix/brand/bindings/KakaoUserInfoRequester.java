/*
 * Runs once a Kakao OAuth token is available. The token is only checked for null, then the shared
 * UserApiClient is asked for the current user, with KakaoUserCallback receiving the outcome for
 * the same web bridge.
 */
package kr.co.draverix.brand.bindings;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.UserApiClient;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.internal.Intrinsics;

public final class KakaoUserInfoRequester extends Lambda<Unit> implements Function1<OAuthToken, Unit> {
    public final WebAppInterface webApp;

    @Override // kotlin.jvm.functions.Function1
    public Unit invoke(OAuthToken oAuthToken) {
        Intrinsics.checkNotNullParameter(oAuthToken, "it");
        UserApiClient apiClient = UserApiClient.Companion.getInstance();
        KakaoUserCallback kakaoUserCallback = new KakaoUserCallback(this.webApp);
        Objects.requireNonNull(apiClient);
        Intrinsics.checkNotNullParameter(kakaoUserCallback, "callback");
        apiClient.me(kakaoUserCallback);
        return Unit.INSTANCE;
    }

    public KakaoUserInfoRequester(WebAppInterface webAppInterface) {
        // Arity one matches Function1, so Kotlin code can call this object as a one-argument
        // function.
        super(1);
        this.webApp = webAppInterface;
    }
}
