/*
 * Receives the result of a Kakao user lookup. When no error came back it logs the user and, for a
 * non-null user, fetches the Firebase messaging token and hands it with the web bridge and the
 * user to PushTokenListener; an error or a null user ends here silently.
 */
package kr.co.draverix.brand.bindings;

import com.google.firebase.messaging.FirebaseMessaging;
import com.kakao.sdk.user.model.User;

import logging.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import push.PushTokenListener;

import kotlin.jvm.internal.Intrinsics;

public final class KakaoUserCallback extends Lambda<Unit> implements Function2<User, Throwable, Unit> {
    public final WebAppInterface webApp;

    @Override // kotlin.jvm.functions.Function2
    public Unit invoke(User user, Throwable th) {
        if (th == null) {
            Logger.debug(Intrinsics.stringPlus("KaKao User : ", user));
            if (user != null) {
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new PushTokenListener(this.webApp, user));
            }
        }
        return Unit.INSTANCE;
    }

    public KakaoUserCallback(WebAppInterface webAppInterface) {
        super(2);
        this.webApp = webAppInterface;
    }
}
