/*
 * Carries seven nullable, mutable String fields; equals, hashCode and copy cover all seven.
 */
package kr.co.draverix.brand.api.data

data class TotUseTimeCntDto(
    var strCtnSecs: String?,

    var strFreeSmsCur: String?,

    var strFreeSmsRemain: String?,

    var strFreeSmsRoll: String?,

    var strFreeSmsTotal: String?,

    var strFreeSmsUse: String?,

    var strSvcNameSms: String?
)
