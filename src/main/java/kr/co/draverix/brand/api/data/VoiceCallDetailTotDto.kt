/*
 * Keeps tottal and the free-minute sums as nullable strings, which callers must null-check and
 * parse before arithmetic.
 */
package kr.co.draverix.brand.api.data

data class VoiceCallDetailTotDto(
    var tottal: String?,
    var ifreeMinCurSum: String?,
    var ifreeMinRemainSum: String?,
    var ifreeMinRollSum: String?,
    var ifreeMinTotalSum: String?,
    var ifreeMinUseSum: String?
)
