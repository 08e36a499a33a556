// Stand-in for the Kakao sign-in SDK (not served): written from this project's callers, not the maker's code.
package com.kakao.sdk.user

import android.content.Context
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.AuthErrorCause
import com.kakao.sdk.user.model.User
import java.security.SecureRandom
import java.util.Date

/**
 * Signs in one local account. KakaoTalk is not installed here, so only account login succeeds;
 * each login issues a fresh random token pair. Callbacks run at once on the caller's thread.
 * From Java the client is UserApiClient.Companion.getInstance().
 */
class UserApiClient private constructor() {
    private val random = SecureRandom()
    private var user: User? = null
    private var token: OAuthToken? = null
    private var nextFailure: AuthErrorCause? = null

    fun isKakaoTalkLoginAvailable(context: Context): Boolean = false

    fun loginWithKakaoTalk(context: Context, callback: (OAuthToken?, Throwable?) -> Unit) {
        callback(null, SignInError("KakaoTalk is not installed", null))
    }

    @Synchronized
    fun loginWithKakaoAccount(context: Context, callback: (OAuthToken?, Throwable?) -> Unit) {
        val cause = nextFailure
        if (cause != null) {
            nextFailure = null
            callback(null, SignInError("login refused: $cause", cause))
            return
        }
        if (user == null) {
            user = User(random.nextLong() and Long.MAX_VALUE)
        }
        val now = System.currentTimeMillis()
        val issued = OAuthToken(
            accessToken = newToken(),
            accessTokenExpiresAt = Date(now + ACCESS_LIFETIME_MS),
            refreshToken = newToken(),
            refreshTokenExpiresAt = Date(now + REFRESH_LIFETIME_MS),
            tokenType = "bearer"
        )
        token = issued
        callback(issued, null)
    }

    @Synchronized
    fun me(callback: (User?, Throwable?) -> Unit) {
        val current = user
        if (token == null || current == null) {
            callback(null, SignInError("not signed in", null))
        } else {
            callback(current, null)
        }
    }

    /** Forgets the signed-in account; its token stops being valid. */
    @Synchronized
    fun unlink(callback: (Throwable?) -> Unit) {
        if (token == null) {
            callback(SignInError("not signed in", null))
            return
        }
        token = null
        user = null
        callback(null)
    }

    /** For tests: the next account login answers an error whose toString() is cause.toString(). */
    @Synchronized
    fun failNextLogin(cause: AuthErrorCause) {
        nextFailure = cause
    }

    private fun newToken(): String {
        val bytes = ByteArray(24)
        random.nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }

    companion object {
        private const val ACCESS_LIFETIME_MS = 12L * 60 * 60 * 1000
        private const val REFRESH_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000

        val instance: UserApiClient = UserApiClient()
    }
}

/** A refused sign-in; when a cause is known its text is the cause's, as callers match on it. */
private class SignInError(message: String, private val reason: AuthErrorCause?) : Exception(message) {
    override fun toString(): String = reason?.toString() ?: super.toString()
}
