package kr.co.draverix.brand.bindings

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Toast
import androidx.annotation.Keep
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.AuthErrorCause
import com.kakao.sdk.user.UserApiClient
import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.oauth.OAuthLoginCallback
import data.DataRepository
import data.RefreshType
import data.RemainType
import logging.Logger
import java.util.Date

/**
 * Bridge exposed to the page's script. Results that arrive later are pushed back by loading
 * javascript: URLs that call page functions such as kakao_login_success or callbackFcmToken, so
 * the page must define those names.
 */
class WebAppInterface(private val context: Context, @JvmField val webView: WebView) {

    // 카카오 로그인 요청 결과 처리
    val kakaoLoginCallback: (OAuthToken?, Throwable?) -> Unit = { tokenModel, error ->
        handleKakaoResult(
            this@WebAppInterface, tokenModel, error,
            { token -> webView.loadUrl("javascript:kakao_login_success('${token.accessToken}')") }, { })
    }

    // 카카오 인증 요청 결과 처리
    val kakaoAuthCallback: (OAuthToken?, Throwable?) -> Unit = { token, error ->
        handleKakaoResult(
            this@WebAppInterface, token, error,
            { authToken -> webView.loadUrl("javascript:kakao_auth_success('${authToken.accessToken}')") }, { })
    }

    // 카카오 회원 탈퇴 요청 결과 처리
    val kakaoSecessionCallback: (OAuthToken?, Throwable?) -> Unit = { token, error ->
        handleKakaoResult(
            this@WebAppInterface, token, error,
            { secessionToken -> webView.loadUrl("javascript:kakao_secession_success('${secessionToken.accessToken}')") },
            { webView.loadUrl("javascript:kakao_secession_fail()") })
    }

    /**
     * Both failure paths end in the same toast, and the page receives no call on failure. Only
     * onSuccess calls back into the page.
     */
    val naverLoginCallback = object : OAuthLoginCallback {
        override fun onError(errorCode: Int, message: String) {
            Logger.log("Android Naver : oauthLoginCallback onFailure")
            // onError forwards to onFailure, so the user sees one message whatever the cause.
            onFailure(errorCode, message)
        }

        override fun onFailure(httpStatus: Int, message: String) {
            Logger.log("Android Naver : oauthLoginCallback onFailure")
            val errorCode: String = NaverIdLoginSDK.getLastErrorCode().code
            val errorDescription: String? = NaverIdLoginSDK.getLastErrorDescription()
            Toast.makeText(context, "본인인증이 취소되었습니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show()
        }


        override fun onSuccess() {
            Logger.log("Android Naver : oauthLoginCallback onSuccess")
            Logger.log("Naver token received")
            // Kotlin string concatenation turns a null token from the SDK into the text null
            // inside the quotes.
            webView.loadUrl("javascript:naver_login_success('" + NaverIdLoginSDK.getAccessToken() + "')")

        }
    }

    /**
     * 클립보드에 텍스트 복사
     * 
     * 사용 예시:
     * copyToClipboard("복사될 텍스트")
     * 
     * @param text 클립보드에 복사할 텍스트
     */
    @JavascriptInterface
    fun copyToClipboard(text: String?) {
        val clipData = ClipData.newPlainText("text", text)
        // The cast is nullable, so if the clipboard service is missing the clipboard is left
        // unchanged.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        clipboard?.setPrimaryClip(clipData)
    }

    /**
     * 네이버 로그인
     * 
     * 사용 예시:
     * naverLogin()
     * 
     * 성공 시 webView에서 naver_login_success(accessToken) 콜백 호출
     */
    @JavascriptInterface
    fun naverLogin() {
        // JavascriptInterface methods are not called on the UI thread, so the SDK screen is
        // started through runOnUiThread. The context must be an Activity, or the cast throws
        // ClassCastException.
        Logger.log("Android Naver : naverLogin")
        // Developer logging is switched off on every call, before the SDK is used.
        NaverIdLoginSDK.showDevelopersLog(false)
        (context as Activity).runOnUiThread { NaverIdLoginSDK.authenticate(context, naverLoginCallback) }
    }

    /**
     * 네이버 로그아웃
     * 
     * 사용 예시:
     * naverLogout()
     */
    @JavascriptInterface
    fun naverLogout() {
        // Same thread and Activity rules as naverLogin.
        Logger.log("Android Naver : naverLogout")
        NaverIdLoginSDK.showDevelopersLog(false)
        (context as Activity).runOnUiThread { NaverIdLoginSDK.logout() }
    }

    /**
     * 카카오 로그인
     * 
     * 사용 예시:
     * kakaoLogin()
     */
    @JavascriptInterface
    @Throws(PackageManager.NameNotFoundException::class)
    fun kakaoLogin() {
        // Uses KakaoTalk app login when it is available, otherwise account login. kakaoAuth and
        // kakaoSecession follow the same flow and differ only in the callback.
        if (UserApiClient.instance.isKakaoTalkLoginAvailable(context)) {
            UserApiClient.instance.loginWithKakaoTalk(context, callback = kakaoLoginCallback)
        } else {
            UserApiClient.instance.loginWithKakaoAccount(context, callback = kakaoLoginCallback)
        }
    }

    /**
     * 카카오 인증
     * 
     * 사용 예시:
     * kakaoAuth()
     */
    @JavascriptInterface
    @Throws(PackageManager.NameNotFoundException::class)
    fun kakaoAuth() {
        if (UserApiClient.instance.isKakaoTalkLoginAvailable(context)) {
            UserApiClient.instance.loginWithKakaoTalk(context, callback = kakaoAuthCallback)
        } else {
            UserApiClient.instance.loginWithKakaoAccount(context, callback = kakaoAuthCallback)
        }
    }

    /**
     * 카카오 회원 탈퇴
     * 
     * 사용 예시:
     * kakaoSecession()
     */
    @JavascriptInterface
    @Throws(PackageManager.NameNotFoundException::class)
    fun kakaoSecession() {
        // Secession also goes through a login. On success the page gets kakao_secession_success
        // with the new access token; on failure it gets kakao_secession_fail.
        if (UserApiClient.instance.isKakaoTalkLoginAvailable(context)) {
            UserApiClient.instance.loginWithKakaoTalk(context, callback = kakaoSecessionCallback)
        } else {
            UserApiClient.instance.loginWithKakaoAccount(context, callback = kakaoSecessionCallback)
        }
    }

    /**
     * 로그아웃
     * 
     * 사용 예시:
     * logout()
     * 
     * 수행 작업:
     * - Access Token, Refresh Token 삭제
     * - WIDGET_DISPLAY 브로드캐스트 전송
     */
    @JavascriptInterface
    fun logout() {
        // Tokens are cleared before the broadcast, so the widget reads the logged-out state.
        DataRepository.saveTokens(context, null, null)

        sendWidgetBroadcast("kr.co.draverix.widget.WIDGET_DISPLAY")
    }

    /**
     * Access Token 설정
     * 
     * 사용 예시:
     * setAccessToken("accessToken", "refreshToken")
     * 
     * 수행 작업:
     * - Access Token과 Refresh Token 저장
     * - WIDGET_UPDATE 브로드캐스트 전송 (위젯 업데이트)
     *
     * @param accessToken Access Token
     * @param refreshToken Refresh Token
     */
    @JavascriptInterface
    fun setAccessToken(accessToken: String, refreshToken: String) {
        Logger.log("setAccessToken called")
        // Tokens are saved before the broadcast, so the widget reads the new values when it
        // updates.
        DataRepository.saveTokens(context, accessToken, refreshToken)

        sendWidgetBroadcast("kr.co.draverix.widget.WIDGET_UPDATE")
    }

    /**
     * 앱 버전 가져오기
     */
    @JavascriptInterface
    fun getAppVersion(): String = "1.1.10"

    /**
     * Access Token 가져오기
     */
    @JavascriptInterface
    fun getAccessToken(): String = DataRepository.getAccessToken(context) ?: ""

    /**
     * Refresh Token 가져오기
     */
    @JavascriptInterface
    fun getRefreshToken(): String = DataRepository.getRefreshToken(context) ?: ""

    /**
     * 회선번호 설정
     * 
     * 사용 예시:
     * setSvcNo("01012345678")
     * 
     * 수행 작업:
     * - 회선번호 저장
     * - WIDGET_UPDATE 브로드캐스트 전송 (위젯 업데이트)
     *
     * @param svcNo 회선번호
     */
    @JavascriptInterface
    fun setSvcNo(svcNo: String) {
        // Saved before the broadcast for the same reason.
        DataRepository.saveSvcNo(context, svcNo)
        sendWidgetBroadcast("kr.co.draverix.widget.WIDGET_UPDATE")
    }

    /**
     * 위젯 설정 가져오기
     * 
     * 사용 예시:
     * getWidgetConfiguration() 호출
     * 
     * 반환값: JSON 형식의 문자열
     * {
     *   "callType": "0" 또는 "1",  // 음성 또는 영상
     *   "refreshType": "0" 또는 "1",  // 수동 또는 12시간
     *   "svcNo": "01012345678"  // 회선번호 (또는 null)
     * }
     *
     * @return 위젯 설정 정보를 포함한 JSON 문자열
     */
    @JavascriptInterface
    fun getWidgetConfiguration(): String {
        val remainType = DataRepository.getRemainType(context)
        val callType = if (remainType == RemainType.VIDEO) "1" else "0"
        val refreshTypeEnum = DataRepository.getRefreshType(context)
        val refreshType = if (refreshTypeEnum == RefreshType.TWELVE_HOUR) "1" else "0"
        // Reads the key directly rather than through a DataRepository getter. If it is missing,
        // svcNo is null and is written as JSON null, e.g.
        // {"callType":"1","refreshType":"0","svcNo":null}.
        val svcNo = DataRepository.getPreferences(context).getString("SVC_NUMBER", null)

        val jsonObject = JsonObject().apply {
            addProperty("callType", callType)
            addProperty("refreshType", refreshType)
            addProperty("svcNo", svcNo)
        }
        return jsonObject.toString()
    }

    /**
     * FCM 토큰 가져오기 (콜백 방식)
     * 
     * 사용 예시:
     * getFcmToken()
     * 
     * 완료 시 webView에서 callbackFcmToken(token) 콜백 호출
     */
    @JavascriptInterface
    fun getFcmToken(): Task<String> {
        // The completion listener runs on the main thread, where WebView.loadUrl must be called.
        // If the fetch fails, the stored token is used; if that is also null, the page receives
        // the text null.
        val task = FirebaseMessaging.getInstance().token
        task.addOnCompleteListener { completedTask ->
            val token = if (completedTask.isSuccessful) completedTask.result else DataRepository.getFcmToken(context)
            webView.loadUrl("javascript:callbackFcmToken('$token')")
        }

        return task
    }

    /**
     * 애플 로그인
     * 
     * 사용 예시:
     * appleLogin()
     */
    @JavascriptInterface
    fun appleLogin(): Task<String> {
        // Same token fetch and fallback as getFcmToken. The page receives null as the first
        // argument and the token as the second.
        val task = FirebaseMessaging.getInstance().token
        task.addOnCompleteListener { completedTask ->
            val token = if (completedTask.isSuccessful) completedTask.result else DataRepository.getFcmToken(context)
            webView.loadUrl("javascript:apple_login_success(null, '$token')")
        }
        return task
    }

    /**
     * FCM 토큰 업데이트 설정 저장
     * 
     * 사용 예시:
     * saveFcmTokenUpdate("Y") 또는 saveFcmTokenUpdate("N")
     * 
     * 수행 작업:
     * - "PREFERENCES_KEY_FCM_TOKEN_UPDATE" 키에 "Y" 또는 "N" 저장
     *
     * @param value "Y" 또는 "N"
     */
    @JavascriptInterface
    fun saveFcmTokenUpdate(value: String?) {
        // A null value is stored as "N". The getter defaults to "Y" only when nothing was ever
        // stored.
        DataRepository.setValue(context, "PREFERENCES_KEY_FCM_TOKEN_UPDATE", value ?: "N")
    }

    /**
     * FCM 토큰 업데이트 설정 가져오기
     * 
     * 사용 예시:
     * getFcmTokenUpdate() 호출
     * 
     * 반환값: "Y" 또는 "N"
     * 기본값: "Y"
     *
     * @return "Y" 또는 "N"
     */
    @JavascriptInterface
    fun getFcmTokenUpdate(): String =
        DataRepository.getValue(context, "PREFERENCES_KEY_FCM_TOKEN_UPDATE", "Y")

    /**
     * 알림 동의 저장
     * 
     * 사용 예시:
     * saveUseNotificationAgreement()
     */
    @JavascriptInterface
    fun saveUseNotificationAgreement() {
        val editor = DataRepository.getPreferences(context).edit()
        DataRepository.getPreferences(context).edit()?.let {
            it.putBoolean("USE_NOTIFICATION_AGREEMENT", true)
            it.apply()
        }
        editor.apply()
    }

    /**
     * 알림 동의 여부 가져오기
     * 
     * 사용 예시:
     * getUseNotificationAgreement() 호출
     * 
     * 반환값: "Y" 또는 "N"
     *
     * @return "Y" 또는 "N"
     */
    @JavascriptInterface
    fun getUseNotificationAgreement(): String {
        // Absent key reads as false, so the page gets "N" until agreement is saved.
        val use = DataRepository.getPreferences(context)
            .getBoolean("USE_NOTIFICATION_AGREEMENT", false)
        return if (use) "Y" else "N"
    }

    /**
     * 네트워크 상태 가져오기
     * 
     * 사용 예시:
     * getNetworkStatus() 호출
     * 
     * 반환값: true (연결) 또는 false (연결 안됨)
     */
    @JavascriptInterface
    fun getNetworkStatus(): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no active network, which returns false.
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * 호출 타입 설정
     * 
     * 사용 예시:
     * setCallType("0") // 음성
     * setCallType("1") // 영상
     * 
     * 수행 작업:
     * - "1": RemainType.VIDEO 저장 (영상)
     * - 그 외: RemainType.VOICE 저장 (음성)
     * - WIDGET_UPDATE 브로드캐스트 전송 (위젯 업데이트)
     *
     * @param type "0" (음성) 또는 "1" (영상)
     */
    @JavascriptInterface
    fun setCallType(type: String) {
        // Any value other than "1", including an empty string, is stored as VOICE.
        val remainType = if (type == "1") RemainType.VIDEO else RemainType.VOICE
        DataRepository.setValue(context, "CallType", remainType.value)
        sendWidgetBroadcast("kr.co.draverix.widget.WIDGET_UPDATE")
    }

    /**
     * 새로고침 타입 설정
     * 
     * 사용 예시:
     * setRefreshType("0") // 수동
     * setRefreshType("1") // 12시간 자동
     * 
     * 수행 작업:
     * - "1": RefreshType.TWELVE_HOUR 저장 (12시간 자동)
     * - 그 외: RefreshType.MANUAL 저장 (수동)
     * - APPWIDGET_UPDATE 브로드캐스트 전송 (위젯 업데이트)
     *
     * @param type "0" (수동) 또는 "1" (12시간 자동)
     */
    @JavascriptInterface
    fun setRefreshType(type: String) {
        // Any value other than "1" is stored as MANUAL. Unlike the other setters, this one sends
        // the standard ACTION_APPWIDGET_UPDATE.
        val refreshTypeEnum = if (type == "1") RefreshType.TWELVE_HOUR else RefreshType.MANUAL
        DataRepository.setValue(context, "RefreshType", refreshTypeEnum.value)
        sendWidgetBroadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
    }

    /**
     * setPackage makes the broadcast explicit to this app. Only its own receivers get it, and
     * manifest-declared receivers still receive it on Android 8 and later.
     */
    private fun sendWidgetBroadcast(action: String) {
        Intent(action).also {
            it.setPackage(context.packageName)
            context.sendBroadcast(it)
        }
    }

    /**
     * - 카카오 로그인 및 인증 성공 실패 결과를 처리하는 함수.
     */
    private fun handleKakaoResult(
        webApp: WebAppInterface,
        token: OAuthToken?, error: Throwable?,
        onSuccess: (OAuthToken) -> Unit,
        onFail: () -> Unit
    ) {

        // Any non-null error produces a message, so failure wins even when a token is also
        // present. Errors whose string form matches none of the listed causes show the generic
        // message.
        val toastMsg = if (error != null) {
            when (error.toString()) {
                // 접근이 거부 됨(동의 취소)
                AuthErrorCause.AccessDenied.toString() -> "접근이 거부 됨(동의 취소)"
                // 유효하지 않은 앱
                AuthErrorCause.InvalidClient.toString() -> "유효하지 않은 앱"
                // 인증 수단이 유효하지 않아 인증할 수 없는 상태
                AuthErrorCause.InvalidGrant.toString() -> "인증 수단이 유효하지 않아 인증할 수 없는 상태"
                // 요청 파라미터 오류
                AuthErrorCause.InvalidRequest.toString() -> "요청 파라미터 오류"
                // 유효하지 않은 scope ID
                AuthErrorCause.InvalidScope.toString() -> "유효하지 않은 scope ID"
                // 설정이 올바르지 않음(android key hash)
                AuthErrorCause.Misconfigured.toString() -> "설정이 올바르지 않음(android key hash)"
                // 서버 내부 에러
                AuthErrorCause.ServerError.toString() -> "서버 내부 에러"
                // 앱이 요청 권한이 없음
                AuthErrorCause.Unauthorized.toString() -> "앱이 요청 권한이 없음"
                else -> "기타 에러"
            }
        } else {
            null
        }

        // If both error and token are null, neither callback runs and the page hears nothing.
        if (toastMsg != null) {
            // Failure
            Toast.makeText(webApp.context, toastMsg, Toast.LENGTH_SHORT).show()
            // Login and auth pass an empty onFail, so only secession tells the page about failure.
            onFail()
        } else if (token != null) {
            // Success
            onSuccess(token)
        }
    }

    // 토큰 정보 데이터 클래스
    @Keep
    data class TokenInfo(
        val accessToken: String,
        val accessTokenExpiresAt: Date,
        val refreshToken: String,
        val refreshTokenExpiresAt: Date? = null,
        val scopes: List<String>? = null,
        val tokenType: String
    )

}
