/*
 * Handles a successful FCM token fetch. It saves the token in preferences, builds a javascript:
 * URL that calls a page function with the sign-in value and the token, and loads that URL in the
 * bridge's WebView. The constructor that is used sets kind and payload together, so onSuccess can
 * cast payload by kind without checking it.
 */
package push;

import android.webkit.WebView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.model.User;

import data.DataRepository;

import kr.co.draverix.brand.bindings.WebAppInterface;

/**
 * Receives the FCM token after a Kakao sign-in, stores it and passes it to the page. Kind 0 was
 * built from the OAuthToken of a login, kind 1 from the User of a user lookup.
 */
public final class PushTokenListener implements OnSuccessListener<String> {
    public final int kind;
    public final WebAppInterface webApp;
    // the OAuthToken in kind 0, the User in kind 1
    public final Object payload;

    public PushTokenListener(WebAppInterface webApp, OAuthToken oAuthToken) {
        this.kind = 0;
        this.webApp = webApp;
        this.payload = oAuthToken;
    }

    public PushTokenListener(WebAppInterface webApp, User user) {
        this.kind = 1;
        this.webApp = webApp;
        this.payload = user;
    }

    @Override
    public void onSuccess(String token) {
        WebView webView = webApp.webView;
        // the key DataRepository.getFcmToken reads
        DataRepository.setValue(webView.getContext(), "PREFERENCES_KEY_FCM_TOKEN", token);
        String script;
        // Only kind 0 reads an access token; every other kind takes the User branch, and only the
        // second constructor sets a kind other than 0.
        switch (this.kind) {
            case 0:
                // With access token abc and FCM token t, this gives
                // javascript:kakao_login_success('abc', 't').
                script = "javascript:kakao_login_success('" + ((OAuthToken) payload).getAccessToken() + "', '" + token + "')";
                break;
            default:
                script = "javascript:kakao_user_success('" + ((User) payload).getId() + "', '" + token + "')";
                break;
        }
        // loadUrl must run on the WebView's thread
        webView.post(() -> webView.loadUrl(script));
    }
}
