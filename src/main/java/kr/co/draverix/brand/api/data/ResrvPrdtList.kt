/*
 * Carries eleven nullable, mutable fields, three Int and eight String, with no defaults, so every
 * constructor call must pass all eleven.
 */
package kr.co.draverix.brand.api.data

data class ResrvPrdtList (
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
