package kr.co.draverix.brand.api.data

import com.google.gson.annotations.SerializedName

/**
 * 고객 정보
 */
data class Customer(
    /** 가입자명 */
    @SerializedName("scrbrNm")
    val scrbrNm: String? = null,

    /** 접수번호 */
    @SerializedName("recvNo")
    val recvNo: String? = null,

    /** 상품그룹코드 */
    @SerializedName("prdtGrpCd")
    val prdtGrpCd: String? = null,

    /** 이메일수신여부 */
    @SerializedName("emailRecvYn")
    val emailRecvYn: String? = null,

    /** 가입자번호 */
    @SerializedName("scrbrNo")
    val scrbrNo: String? = null,

    /** 결과코드 */
    @SerializedName("rsltCd")
    val rsltCd: String? = null,

    /** 고객휴대전화번호 */
    @SerializedName("custMblTelNo")
    val custMblTelNo: String? = null,

    /** 접수일시 */
    @SerializedName("recvDh")
    val recvDh: String? = null,

    /** 설치상세주소 */
    @SerializedName("instalSuppAddr")
    val instalSuppAddr: String? = null,

    /** 작업상태코드 */
    @SerializedName("wkStatCd")
    val wkStatCd: String? = null,

    /** 접수방법명 */
    @SerializedName("recvMthNm")
    val recvMthNm: String? = null,

    /** 결과메시지 */
    @SerializedName("rsltMsg")
    val rsltMsg: String? = null,

    /** 지국영업사원코드 */
    @SerializedName("lnrSlrCd")
    val lnrSlrCd: String? = null,

    /** 서비스개시일시 */
    @SerializedName("svcOpenDh")
    val svcOpenDh: String? = null,

    /** 고객영문명 */
    @SerializedName("custEngNm")
    val custEngNm: String? = null,

    /** 본문서상태명 */
    @SerializedName("mstFileStatNm")
    val mstFileStatNm: String? = null,

    /** 휴대전화번호 */
    @SerializedName("mblTelNo")
    val mblTelNo: String? = null,

    /** 고객이메일ID */
    @SerializedName("custEmailId")
    val custEmailId: String? = null,

    /** 설치주소 */
    @SerializedName("instalAddr")
    val instalAddr: String? = null,

    /** 변경종류코드 */
    @SerializedName("chgKindCd")
    val chgKindCd: String? = null,

    /** 고객번호 */
    @SerializedName("custNo")
    val custNo: String? = null,

    /** SMS수신여부 */
    @SerializedName("smsRecvYn")
    val smsRecvYn: String? = null,

    /** 생년월일 */
    @SerializedName("birthDt")
    val birthDt: String? = null,

    /** 의무사용기간 */
    @SerializedName("dutyUsePerd")
    val dutyUsePerd: String? = null,

    /** 고객명 */
    @SerializedName("custNm")
    val custNm: String? = null,

    /** 주민등록번호 */
    @SerializedName("juminNo")
    val juminNo: String? = null,

    /** 고객전화번호 */
    @SerializedName("custTelNo")
    val custTelNo: String? = null,

    /** 이용상품그룹명 */
    @SerializedName("prdtGrpNm")
    val prdtGrpNm: String? = null,

    /** 고객주소 */
    @SerializedName("custAddr")
    val custAddr: String? = null,

    /** CI번호 */
    @SerializedName("ciNo")
    val ciNo: String? = null,

    /** 고객우편번호 */
    @SerializedName("custZipCd")
    val custZipCd: String? = null,

    /** 전화번호 */
    @SerializedName("telNo")
    val telNo: String? = null,

    /** OTS여부 */
    @SerializedName("otsYn")
    val otsYn: String? = null,

    /** 전화수신여부 */
    @SerializedName("telRecvYn")
    val telRecvYn: String? = null,

    /** 접수방법코드 */
    @SerializedName("recvMthCd")
    val recvMthCd: String? = null,

    /** SOD여부 */
    @SerializedName("sodYn")
    val sodYn: String? = null,

    /** 본문서상태코드 */
    @SerializedName("mstFileStatCd")
    val mstFileStatCd: String? = null,

    /** 청구계정번호 */
    @SerializedName("invceAcctNo")
    val invceAcctNo: String? = null,

    /** 변경종류명 */
    @SerializedName("chgKindNm")
    val chgKindNm: String? = null,

    /** 고객상세주소 */
    @SerializedName("custSuppAddr")
    val custSuppAddr: String? = null,

    /** 작업상태명 */
    @SerializedName("wkStatNm")
    val wkStatNm: String? = null,

    /** SC ID */
    @SerializedName("scId")
    val scId: String? = null,

    /** 설치우편번호 */
    @SerializedName("instalZipCd")
    val instalZipCd: String? = null
)
