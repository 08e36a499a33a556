package kr.co.draverix.brand.api.data

/**
 * Every field is a nullable String, so times and amounts need parsing before any arithmetic.
 */
data class TotaluseTimeDto (
    var strBunGun:       String?,   //요금제명칭
    var strCtnSecs:      String?,   //통화시간
    var strFreeMinCur:   String?,   //기본제공시간
    var strFreeMinRemain:String?,   //잔여시간
    var strFreeMinRoll:  String?,   //이월시간
    var strFreeMinTotal: String?,   //가용학보시간(기본+이월)
    var strFreeMinUse:   String?,   //사용시간
    var strSecsToAmt:    String?,   //추가요금(원)
    var strSecsToRate:   String?,   //요금단가
    var strSvcName:      String?    //요금제명칭
)
