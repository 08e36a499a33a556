/*
 * Calls the WebAppInterface that MainActivity registers on its WebView and reads back the last
 * javascript: URL the WebView loaded, which is how each sign-in result reaches the page. The Kakao
 * and Naver SDK singletons are signed out before each test. failNextLogin makes the next sign-in
 * fail with a given cause, which must show a toast and, except for secession, load nothing into
 * the page. The Java callback classes are also invoked directly, with a token taken from
 * kakaoSignIn.
 */
package kr.co.draverix.brand.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.model.AuthErrorCause;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.User;
import com.navercorp.nid.NaverIdLoginSDK;
import data.DataRepository;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kr.co.draverix.brand.view.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import testsupport.TestApi;

/** Sign-in and push-token calls of DraverixAos, and the Java callbacks that answer the page. */
@RunWith(RobolectricTestRunner.class)
public class SignInBindingsTest {
    private MainActivity activity;
    private WebView webView;
    private WebAppInterface bridge;

    @Before
    public void setUp() {
        TestApi.restart();
        // Unlinking and logging out first ensures that no sign-in from an earlier test is still in
        // effect.
        UserApiClient.Companion.getInstance().unlink(error -> Unit.INSTANCE);
        NaverIdLoginSDK.INSTANCE.logout();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.getWebView();
        // The bridge is looked up by the name the page uses, so the tests call exactly the object
        // the page would call.
        bridge = (WebAppInterface) shadowOf(webView).getJavascriptInterface("DraverixAos");
    }

    private String pageCall() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String fcmToken() {
        // The token is read from the completed Firebase task, so it can be compared with what
        // reached the page and preferences.
        return FirebaseMessaging.getInstance().getToken().getResult();
    }

    /** Signs in to the Kakao stand-in as the bridge does and answers the token. */
    private OAuthToken kakaoSignIn() {
        OAuthToken[] token = new OAuthToken[1];
        // The callback must have run before loginWithKakaoAccount returns, or the assertion below
        // fails.
        UserApiClient.Companion.getInstance().loginWithKakaoAccount(activity, (t, e) -> {
            token[0] = t;
            return Unit.INSTANCE;
        });
        assertNotNull(token[0]);
        return token[0];
    }

    /** Asserts the page got fn('token') with a token that is neither empty nor the text null. */
    private void assertPageGotToken(String fn) {
        String call = pageCall();
        // The lookahead rejects the literal text null and [^']+ rejects an empty token, so ('abc')
        // matches but ('null') does not.
        assertTrue(call, call.matches("javascript:" + fn + "\\('(?!null')[^']+'\\)"));
    }

    @Test
    public void kakaoLoginAuthAndSecessionReachThePage() throws Exception {
        bridge.kakaoLogin();
        assertPageGotToken("kakao_login_success");

        bridge.kakaoAuth();
        assertPageGotToken("kakao_auth_success");

        bridge.kakaoSecession();
        assertPageGotToken("kakao_secession_success");
    }

    @Test
    public void refusedKakaoLoginShowsTheCauseAndOnlySecessionTellsThePage() throws Exception {
        // The URL from before the call is kept to prove that a refused login loads nothing into
        // the page.
        String before = pageCall();
        UserApiClient.Companion.getInstance().failNextLogin(AuthErrorCause.AccessDenied);
        bridge.kakaoLogin();
        assertEquals("접근이 거부 됨(동의 취소)", ShadowToast.getTextOfLatestToast());
        assertEquals(before, pageCall());

        UserApiClient.Companion.getInstance().failNextLogin(AuthErrorCause.Misconfigured);
        bridge.kakaoSecession();
        assertEquals("설정이 올바르지 않음(android key hash)", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:kakao_secession_fail()", pageCall());
    }

    @Test
    public void naverLoginHandsTheTokenToThePageAndLogoutForgetsIt() {
        bridge.naverLogin();
        // The token is read from the SDK after login, so the page must receive exactly the value
        // the SDK holds.
        String token = NaverIdLoginSDK.INSTANCE.getAccessToken();
        assertNotNull(token);
        assertEquals("javascript:naver_login_success('" + token + "')", pageCall());

        bridge.naverLogout();
        assertNull(NaverIdLoginSDK.INSTANCE.getAccessToken());
    }

    @Test
    public void refusedNaverLoginShowsTheToastAndTellsThePageNothing() {
        String before = pageCall();
        // The refusal is a 401 with access_denied; the toast shows a fixed message rather than the
        // description passed here.
        NaverIdLoginSDK.INSTANCE.failNextLogin(401, "access_denied", "user cancelled");

        bridge.naverLogin();

        assertEquals("본인인증이 취소되었습니다. 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, pageCall());
    }

    @Test
    public void getFcmTokenAndAppleLoginHandTheTokenToThePage() {
        bridge.getFcmToken();
        // The page call is posted, so the main looper is idled before the URL is read.
        idle();
        assertEquals("javascript:callbackFcmToken('" + fcmToken() + "')", pageCall());

        bridge.appleLogin();
        idle();
        // Apple login passes the text null as its first argument and the FCM token as its second.
        assertEquals("javascript:apple_login_success(null, '" + fcmToken() + "')", pageCall());
    }

    @Test
    public void pushTokenRegistrarStoresTheTokenAndSignsThePageIn() {
        OAuthToken token = kakaoSignIn();
        Function1<OAuthToken, Unit> registrar = new PushTokenRegistrar(bridge);

        // The registrar must save the FCM token in preferences and call the page with both tokens,
        // in the same URL form PushTokenListener builds for kind 0.
        registrar.invoke(token);
        idle();

        assertEquals(fcmToken(), DataRepository.getFcmToken(activity));
        assertEquals("javascript:kakao_login_success('" + token.getAccessToken() + "', '" + fcmToken() + "')",
                pageCall());
    }

    @Test
    public void kakaoUserInfoRequesterHandsTheUserAndTokenToThePage() {
        OAuthToken token = kakaoSignIn();
        long[] id = new long[1];
        // me is asked for the user only to learn the id the page should receive.
        UserApiClient.Companion.getInstance().me((User user, Throwable e) -> {
            id[0] = user.getId();
            return Unit.INSTANCE;
        });
        Function1<OAuthToken, Unit> requester = new KakaoUserInfoRequester(bridge);

        requester.invoke(token);
        idle();

        assertEquals(fcmToken(), DataRepository.getFcmToken(activity));
        assertEquals("javascript:kakao_user_success('" + id[0] + "', '" + fcmToken() + "')", pageCall());
    }

    @Test
    public void kakaoUnlinkRequesterReportsSuccessAndFailure() {
        OAuthToken token = kakaoSignIn();
        Function1<OAuthToken, Unit> requester = new KakaoUnlinkRequester(bridge);

        requester.invoke(token);
        assertEquals("javascript:kakao_secession_success(true)", pageCall());

        // The URL is reset between the two calls, so each assertion reads the URL produced by its
        // own call.
        webView.loadUrl("about:blank");
        requester.invoke(token); // already unlinked: the request fails
        assertEquals("javascript:kakao_secession_success(false)", pageCall());
    }

    @Test
    public void secessionFailureCallbackReportsFalse() {
        Function0<Unit> callback = new SecessionFailureCallback(bridge);

        // The failure callback takes no arguments and reports false without any sign-in
        // beforehand.
        callback.invoke();

        assertEquals("javascript:kakao_secession_success(false)", pageCall());
    }
}
