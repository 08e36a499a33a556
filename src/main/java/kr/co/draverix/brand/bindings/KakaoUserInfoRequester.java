package kr.co.draverix.brand.bindings;

import com.kakao.sdk.auth.model.OAuthToken;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import u2.x_2;

/**
 * Once a token exists, requests the user through the Kakao API client and routes the user-or-error
 * result to KakaoUserCallback.
 */
public final class KakaoUserInfoRequester extends Lambda<Unit> implements Function1<OAuthToken, Unit> {
    public final WebAppInterface webApp;

    @Override // kotlin.jvm.functions.Function1
    public Unit invoke(OAuthToken oAuthToken) {
        x_2.k(oAuthToken, "it");
        j6.b_2 apiClient = j6.b_2.d.a();
        KakaoUserCallback kakaoUserCallback = new KakaoUserCallback(this.webApp);
        Objects.requireNonNull(apiClient);
        x_2.l(kakaoUserCallback, "callback");
        apiClient.a_5.b(true, null).J(new j6.g_2(kakaoUserCallback));
        return Unit.INSTANCE;
    }

    public KakaoUserInfoRequester(WebAppInterface webAppInterface) {
        super(1);
        this.webApp = webAppInterface;
    }
}
