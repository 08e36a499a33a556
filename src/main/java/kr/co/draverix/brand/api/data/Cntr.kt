/*
 * Holds one record, led by the reception number, as a plain value type. Every field is a nullable
 * String, so codes, their paired display names (the Cd/CdNm fields), the amount and the date-time
 * values are all kept as text, and any absent value is null.
 */
package kr.co.draverix.brand.api.data

/**
 * As a data class, its equals, hashCode, toString and copy use every constructor property. Because
 * they are var, changing one after the instance is stored in a hash set or used as a map key
 * changes its hash.
 */
data class Cntr (
    var recvNo: String?, // 접수번호
    var resrvTypeCd: String?,

    var recvScrbrNo: String?,
    var recvDh: String?,
    var wkStatCd: String?,
    var wkStatCdNm: String?,
    var cntrtTypeCd: String?,
    var cntrtTypeCdNm: String?,
    var scrbrTypeCd: String?,
    var scrbrTypeCdNm: String?,
    var custNo: String?,
    var custNm: String?,
    var custTypeCd: String?,
    var custTypeCdNm: String?,
    var juminBizNo: String?,
    var telNo: String?,
    var invceAcctNo: String?,
    var usimDlvryYn: String?,
    var combiRqstYn: String?,
    var combiYn: String?,
    var dlvryZipCd: String?,
    var baseAddr: String?,
    var dtlAddr: String?,
    var indcCrclNetCd: String?,
    var indcCrclNetCdNm: String?,
    var dlvryStatCd: String?,
    var dlvryStatCdNm: String?,
    var dlvryTelNo: String?,
    var waybillId: String?,
    var usimIccid: String?,
    var dlvryClCdNm: String?,
    var scrbrNo: String?,
    var fstSvcOpenDh: String?,
    var mstFileStatCd: String?,
    var mstFileStatCdNm: String?,
    var lastSvcCntrtStatCd: String?,
    var lastSvcCntrtStatCdNm: String?,
    var lastSvcCntrtStatChgDh: String?,
    var svcNo: String?,
    var iccid: String?,
    var prdtCd: String?,
    var prdtNm: String?,
    var payTrnsnId: String?,
    var payAmt: String?,
    var minorYn: String?,
    var scrbrChlCd: String?,
    var scrbrChlNm: String?
)
