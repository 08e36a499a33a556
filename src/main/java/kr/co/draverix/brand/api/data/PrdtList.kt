/*
 * Carries one product record in mutable fields; all eleven are nullable, so any absent value is
 * held as null.
 */
package kr.co.draverix.brand.api.data

data class PrdtList(
    var prdtCd: String?,
    var prdtNm: String?,
    var prdtClCd: String?,
    var prdtDtlClCd: String?,
    var prdtTypeCd: String?,
    var prdtCost: Int?,
    var discAmt: Int?,
    var chrgAmt: Int?,
    var dtlDesc: String?,
    var validFrDh: String?,
    var addYn: String?
)
