package kr.co.draverix.brand.api.data

/**
 * Result code and message are non-null; paging fields and the list may be null.
 */
data class ContractListResponse(
    var rsltMsg: String, // result message
    var rsltCd: String, // result code
    var totalCount: Int?,	// total number of records available
    var pageNo: Int?,	// page number
    var cntrList: List<Cntr>?,
)
