package app.api

import ab.b_2
import ab.z_2
import db.f_2
import db.i_2
import db.p_2
import db.s_2
import db.t_2
import kr.co.draverix.brand.api.data.AppVersion
import kr.co.draverix.brand.api.data.ContractDetailResponse
import kr.co.draverix.brand.api.data.ContractListResponse
import kr.co.draverix.brand.api.data.ResponseCustomer
import kr.co.draverix.brand.api.data.TotalDataResponse
import n6.d_2

/**
 * Requests whose URL contains /api/restricted/ or /api/app/event/code get a bearer header from
 * AuthInterceptor in ApiClient. Other paths go without one.
 */
interface ApiService {
    /**
     * AuthInterceptor calls this after a 401 and sends the cached device id as the bearer value.
     */
    @p_2("/login")
    fun login(@i_2("Authorization") authorization: String): b_2<Void>

    @f_2("/api/restricted/mobile/{scrbrNo}/contract")
    fun getMobileContract(@s_2("scrbrNo") scscribeNum: String): d_2<ContractDetailResponse>

    @f_2("/api/restricted/registration")
    fun getCustomer(): d_2<ResponseCustomer>

    @f_2("/api/app/version/{deviceType}")
    fun getAppVersion(@s_2("deviceType") type: String): d_2<AppVersion>

    @f_2("/api/restricted/users/{custNo}/contracts")
    fun getContractList(@s_2("custNo") custNo: String): d_2<ContractListResponse>

    @f_2("/api/restricted/call/total/usage")
    fun getTotalUsage(
        @t_2("custNo") custNo: String,
        @t_2("scrbrNo") scscribeNo: String,
        @t_2("svcNo") serviceNo: String
    ): d_2<TotalDataResponse>

    /**
     * 이벤트 코드 유효성 확인
     */
    @f_2("/api/app/event/code")
    fun checkEventCode(@t_2("code") code: String): d_2<z_2<Void>>
}
