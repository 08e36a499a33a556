// Stand-in for the Naver login SDK (not served): written from this project's callers, not the maker's code.
package com.navercorp.nid

import android.content.Context
import android.util.Log
import com.navercorp.nid.oauth.OAuthLoginCallback
import java.security.SecureRandom

/**
 * Signs in one local account: authenticate issues a fresh random access token and calls
 * onSuccess at once, unless a test asked for the next login to be refused.
 */
object NaverIdLoginSDK {
    private val random = SecureRandom()
    private var developersLog = false
    private var accessToken: String? = null
    private var lastErrorCode = LoginErrorCode("")
    private var lastErrorDescription: String? = null
    private var refusal: Triple<Int, String, String>? = null

    fun showDevelopersLog(show: Boolean) {
        developersLog = show
    }

    @Synchronized
    fun authenticate(context: Context, callback: OAuthLoginCallback) {
        val refused = refusal
        if (refused != null) {
            refusal = null
            accessToken = null
            lastErrorCode = LoginErrorCode(refused.second)
            lastErrorDescription = refused.third
            log("authenticate refused: ${refused.second}")
            callback.onFailure(refused.first, refused.third)
            return
        }
        val bytes = ByteArray(24)
        random.nextBytes(bytes)
        accessToken = bytes.joinToString("") { "%02x".format(it) }
        lastErrorCode = LoginErrorCode("")
        lastErrorDescription = null
        log("authenticate succeeded")
        callback.onSuccess()
    }

    @Synchronized
    fun logout() {
        accessToken = null
        log("logout")
    }

    @Synchronized
    fun getAccessToken(): String? = accessToken

    /** Code of the last refused login; its code is empty when the last login succeeded. */
    @Synchronized
    fun getLastErrorCode(): LoginErrorCode = lastErrorCode

    @Synchronized
    fun getLastErrorDescription(): String? = lastErrorDescription

    /** For tests: the next authenticate calls onFailure(httpStatus, description) and records code and description. */
    @Synchronized
    fun failNextLogin(httpStatus: Int, code: String, description: String) {
        refusal = Triple(httpStatus, code, description)
    }

    private fun log(message: String) {
        if (developersLog) {
            Log.d("NaverIdLoginSDK", message)
        }
    }
}

/** Error code of the last login, as getLastErrorCode answers it. */
data class LoginErrorCode(val code: String)
