// Stand-in for the Kakao sign-in SDK (not served): written from this project's callers, not the maker's code.
package com.kakao.sdk.common.model

/**
 * Why a sign-in was refused. WebAppInterface compares each constant's toString() with the
 * error's toString() to pick the message it shows.
 */
enum class AuthErrorCause {
    AccessDenied,
    InvalidClient,
    InvalidGrant,
    InvalidRequest,
    InvalidScope,
    Misconfigured,
    ServerError,
    Unauthorized
}
