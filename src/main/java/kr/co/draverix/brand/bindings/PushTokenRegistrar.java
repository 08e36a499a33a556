/*
 * Given a Kakao OAuth token, requests the Firebase messaging token and, when it arrives, passes
 * the web bridge and the OAuth token to PushTokenListener. No failure listener is attached to the
 * token request here.
 */
package kr.co.draverix.brand.bindings;

import com.google.firebase.messaging.FirebaseMessaging;
import com.kakao.sdk.auth.model.OAuthToken;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import push.PushTokenListener;

import kotlin.jvm.internal.Intrinsics;

public final class PushTokenRegistrar extends Lambda<Unit> implements Function1<OAuthToken, Unit> {
    public final WebAppInterface webApp;

    @Override // kotlin.jvm.functions.Function1
    public Unit invoke(OAuthToken oAuthToken) {
        Intrinsics.checkNotNullParameter(oAuthToken, "it");
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new PushTokenListener(this.webApp, oAuthToken));
        return Unit.INSTANCE;
    }

    public PushTokenRegistrar(WebAppInterface webAppInterface) {
        super(1);
        this.webApp = webAppInterface;
    }
}
