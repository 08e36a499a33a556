/*
 * Carries one service's free-minute figures as nullable, unparsed strings, so any field may be
 * absent or non-numeric.
 */
package kr.co.draverix.brand.api.data

data class VoiceCallDetailDto(
    var outVoiceCallDetailSubDto: List<String>?,
    var strBunGun: String?,
    var strFreeMinCur: String?,
    var strFreeMinRemain: String?,
    var strFreeMinRoll: String?,
    var strFreeMinTotal: String?,
    var strFreeMinUse: String?,
    var strSvcName: String?
)
