/*
 * Declares the Retrofit endpoints that ApiClient.createService turns into calls. Paths containing
 * /api/restricted/ or /api/app/event/code get the cached bearer token from AuthInterceptor, and a
 * 401 on them triggers a token refresh through login. Each Observable runs its call on the
 * subscribing thread, since ApiClient uses the synchronous RxJava3 adapter.
 */
package app.api

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import kr.co.draverix.brand.api.data.AppVersion
import kr.co.draverix.brand.api.data.ContractDetailResponse
import kr.co.draverix.brand.api.data.ContractListResponse
import kr.co.draverix.brand.api.data.ResponseCustomer
import kr.co.draverix.brand.api.data.TotalDataResponse
import io.reactivex.rxjava3.core.Observable

interface ApiService {
    /**
     * AuthInterceptor calls this after a 401 and sends the refresh token as the bearer value.
     */
    @PUT("/login")
    fun login(@Header("Authorization") authorization: String): Call<Void>

    /**
     * The path contains /api/restricted/, so the request carries the cached token when one is set.
     */
    @GET("/api/restricted/mobile/{scrbrNo}/contract")
    fun getMobileContract(@Path("scrbrNo") scscribeNum: String): Observable<ContractDetailResponse>

    @GET("/api/restricted/registration")
    fun getCustomer(): Observable<ResponseCustomer>

    /**
     * This path matches neither token path, so no Authorization header is added and a 401 gets no
     * refresh.
     */
    @GET("/api/app/version/{deviceType}")
    fun getAppVersion(@Path("deviceType") type: String): Observable<AppVersion>

    @GET("/api/restricted/users/{custNo}/contracts")
    fun getContractList(@Path("custNo") custNo: String): Observable<ContractListResponse>

    /**
     * The query is built in parameter order, for example ?custNo=1&scrbrNo=2&svcNo=3.
     */
    @GET("/api/restricted/call/total/usage")
    fun getTotalUsage(
        @Query("custNo") custNo: String,
        @Query("scrbrNo") scscribeNo: String,
        @Query("svcNo") serviceNo: String
    ): Observable<TotalDataResponse>

    /**
     * 이벤트 코드 유효성 확인
     */
    @GET("/api/app/event/code")
    fun checkEventCode(@Query("code") code: String): Observable<Response<Void>>
}
