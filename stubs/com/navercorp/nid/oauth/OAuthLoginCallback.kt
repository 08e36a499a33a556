// Stand-in for the Naver login SDK (not served): written from this project's callers, not the maker's code.
package com.navercorp.nid.oauth

/**
 * Outcome of NaverIdLoginSDK.authenticate: onSuccess once a token is held, onFailure when the
 * login was refused, onError when it could not be carried out.
 */
interface OAuthLoginCallback {
    fun onSuccess()

    fun onFailure(httpStatus: Int, message: String)

    fun onError(errorCode: Int, message: String)
}
