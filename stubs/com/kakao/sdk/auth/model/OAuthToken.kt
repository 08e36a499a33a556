// Stand-in for the Kakao sign-in SDK (not served): written from this project's callers, not the maker's code.
package com.kakao.sdk.auth.model

import java.util.Date

/**
 * Token pair handed to the login callbacks; the fields are the ones WebAppInterface.TokenInfo
 * mirrors.
 */
data class OAuthToken(
    val accessToken: String,
    val accessTokenExpiresAt: Date,
    val refreshToken: String,
    val refreshTokenExpiresAt: Date? = null,
    val scopes: List<String>? = null,
    val tokenType: String
)
