/*
 * Carries six nullable String fields: five named as in TotUseTimeCntDto, plus total.
 */
package kr.co.draverix.brand.api.data

data class TotUseTimeCntTotDto(
    var strFreeSmsCur: String?,

    var strFreeSmsRemain: String?,

    var strFreeSmsRoll: String?,

    var strFreeSmsTotal: String?,

    var strFreeSmsUse: String?,

    var total: String?
)
