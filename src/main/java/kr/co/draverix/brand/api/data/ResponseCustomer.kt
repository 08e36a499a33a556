package kr.co.draverix.brand.api.data

import y5.b_2

/**
 * All fields default to null, so Kotlin also generates a no-argument constructor.
 */
data class ResponseCustomer(
    @field:b_2(value = "data")
    val data: List<Customer>? = null,
    @field:b_2(value = "resultCode")
    val resultCode: String? = null,
    @field:b_2(value = "resultMsg")
    val resultMsg: String? = null
)
