// Stand-in for the Kakao sign-in SDK (not served): written from this project's callers, not the maker's code.
package com.kakao.sdk.user.model

/**
 * The signed-in account as UserApiClient.me answers it.
 */
data class User(
    val id: Long
)
