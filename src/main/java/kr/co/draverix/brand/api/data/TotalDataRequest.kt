/*
 * Carries request fields; userId and userCrclNetCd have defaults, while the other four nullable
 * fields must be passed explicitly.
 */
package kr.co.draverix.brand.api.data

data class TotalDataRequest (
    var userId :        String = "99999", //사용자아이디
    var userCrclNetCd : String = "H00001",
    var custNo :        String?,
    var scrbrNo :       String?,
    var svcNo :         String?,
    var clientIp:       String?
)
