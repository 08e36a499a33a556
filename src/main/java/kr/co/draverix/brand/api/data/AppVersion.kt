package kr.co.draverix.brand.api.data

/**
 * Latest app version from the server and where to get it.
 */
data class AppVersion(
    val verNo: String?, // version, major.minor.patch
    val updateUrl: String? // store link
)
