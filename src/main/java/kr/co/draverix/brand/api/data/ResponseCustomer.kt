/*
 * Wraps a customer list with a result code and message, which Gson binds to JSON keys by their
 * SerializedName names, defaulting to null.
 */
package kr.co.draverix.brand.api.data

import com.google.gson.annotations.SerializedName

data class ResponseCustomer(
    @field:SerializedName(value = "data")
    val data: List<Customer>? = null,
    @field:SerializedName(value = "resultCode")
    val resultCode: String? = null,
    @field:SerializedName(value = "resultMsg")
    val resultMsg: String? = null
)
