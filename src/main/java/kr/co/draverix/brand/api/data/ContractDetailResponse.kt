package kr.co.draverix.brand.api.data

/**
 * Mobile contract detail: the numbers the usage request is made with.
 */
data class ContractDetailResponse(
    val custNo: String?, // 고객번호
    val scrbrNo: String?, // 가입자번호
    val svcNo: String? // 회선번호
)
