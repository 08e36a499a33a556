package app.api

import ab.a0_2
import app.data.DataRepository
import app.util.Logger
import bb.g_2
import kr.co.draverix.brand.DraverixApplication
import ma.c0_2
import ma.g0_2
import ma.i_2
import ma.k_2
import ma.w_2
import ma.z_2
import na.c_2
import java.util.Collections
import java.util.concurrent.TimeUnit

object ApiClient {
    private val retrofit: a0_2
    /**
     * These are substrings, so every path under /api/restricted/ is covered without listing it.
     */
    private val tokenPaths = arrayOf("/api/restricted/", "/api/app/event/code")

    init {
        val clientBuilder = ma.z_2.a_2()
        clientBuilder.b(10L, TimeUnit.SECONDS)
        clientBuilder.c(10L, TimeUnit.SECONDS)

        // TLS 설정
        val cipherSuites = listOf(
            i_2.k,
            i_2.m,
            i_2.l,
            i_2.n,
            i_2.p,
            i_2.o
        )

        // ConnectionSpec 구성
        val tls: k_2 = k_2
            .a_2(k_2.e)
            .c(*cipherSuites.toTypedArray())
            .a()

        // ConnectionSpec 설정
        clientBuilder.r = c_2.w(listOf(k_2.f, tls))


        // Every call made through this client passes here, including the login call that refreshes
        // tokens.
        clientBuilder.a(AuthInterceptor)

        val client = z_2(clientBuilder)

        // Retrofit 빌드
        val retrofitBuilder = ab.a0_2.b_2()
        retrofitBuilder.a("https://api.service.example")
        retrofitBuilder.d.add(cb.a_2.d())
        retrofitBuilder.e.add(g_2(null, false))
        retrofitBuilder.c(client)
        retrofit = retrofitBuilder.b()
    }

    /**
     * This is a contains test, not a prefix test, so a match anywhere in the URL counts.
     */
    private fun matchesTokenPath(url: String) = tokenPaths.any { url.contains(it) }


    fun <T> createService(serviceCls: Class<T>?): T {
        return retrofit.b(serviceCls)
    }


    // AuthInterceptor
    private object AuthInterceptor: w_2 {
        override fun intercept(chain: w_2.a_2): g0_2 {
            val originalRequest = chain.d()
            val requestBuilder = c0_2.a_2(originalRequest)

            // 모든 요청에 추가할 헤더
            requestBuilder.b("Accept", "application/json")
            requestBuilder.b("Content-type", "application/json;charset=UTF-8")
            requestBuilder.b("X-Client", "app")

            // 특정 URL에서만 토큰 추가
            val matches = matchesTokenPath(originalRequest.b.b())
            // An empty or null cached number sends no Authorization header.
            if (matches && !DraverixApplication.getCachedNumber().isNullOrEmpty()) {
                requestBuilder.b("Authorization", "Bearer " + DraverixApplication.getCachedNumber())
            }

            val response = chain.f(requestBuilder.a())
            val method = originalRequest.c
            val url = originalRequest.b.b()

            // 갱신 처리 조건
            if (method.equals("PUT", ignoreCase = true) && url == "/login") {
                return response
            }

            // Only a 401 on a token path tries a refresh. Any other non-2xx status is thrown at
            // the end.
            if (matches && response.i_3 == 401) {
                // An empty device id means no refresh is possible, so both cached values are
                // cleared and saved before throwing. If either value is null, no refresh is tried
                // and the 401 is returned as is.
                if (DraverixApplication.getCachedDeviceId()?.isEmpty() == true) {
                    DraverixApplication.cachedNumber = null
                    DraverixApplication.cachedDeviceId = null
                    DataRepository.saveTokens(
                        DraverixApplication.getInstance(),
                        DraverixApplication.getCachedNumber(),
                        DraverixApplication.getCachedDeviceId()
                    )
                    throw ab.i_2(ab.z_2.a(response.i_3, response.l!!))
                }

                if (DraverixApplication.getCachedNumber() != null && DraverixApplication.getCachedDeviceId() != null) {
                    val service = createService(ApiService::class.java)
                    // 로그인 API 호출하여 새로운 토큰 발급
                    val loginResponse = service.login("Bearer " + DraverixApplication.getCachedDeviceId()).c()

                    if (loginResponse.a.i_3 in 200..299) {
                        // 새로 발급 받은 토큰 저장
                        val newAccessToken = loginResponse.a.k.c("X-AccessToken")
                        val newRefreshToken = loginResponse.a.k.c("X-RefreshToken")
                        Logger.debug("newAccessToken : ${if (newAccessToken != null) "***" else "null"}")
                        Logger.debug("newRefreshToken : ${if (newRefreshToken != null) "***" else "null"}")
                        // The access token goes into cachedNumber and the refresh token into
                        // cachedDeviceId. The next refresh sends whatever is in cachedDeviceId.
                        DraverixApplication.cachedNumber = newAccessToken
                        DraverixApplication.cachedDeviceId = newRefreshToken

                        // 캐시에 저장
                        DataRepository.saveTokens(
                            DraverixApplication.getInstance(),
                            DraverixApplication.getCachedNumber(),
                            DraverixApplication.getCachedDeviceId()
                        )

                        // 토큰 갱신 후 원래 요청을 재시도
                        val request = response.f
                        val requestUrl = request.b
                        val requestMethod = request.c
                        val requestBody = request.e
                        val tags: MutableMap<Class<*>, Any> =
                            if (request.f.isEmpty()) LinkedHashMap() else LinkedHashMap(request.f)
                        val headersBuilder = request.d.e()
                        // Removing the old header first leaves only the new token on the retried
                        // request.
                        headersBuilder.d("Authorization")  // 기존 Authorization 헤더 삭제
                        headersBuilder.a("Authorization", "Bearer " + DraverixApplication.getCachedNumber()) // 새 토큰으로 헤더 설정
                        headersBuilder.a("X-Client", "app")
                        if (requestUrl == null) {
                            throw IllegalStateException("url == null")
                        }
                        // The retried request gets its own unmodifiable copy of the tags.
                        val immutableTags: Map<Class<*>, Any> =
                            if (tags.isEmpty()) emptyMap() else Collections.unmodifiableMap(LinkedHashMap(tags))
                        val updatedRequest = c0_2(requestUrl, requestMethod, headersBuilder.c(), requestBody, immutableTags)

                        // This response is returned without a status check, so a second 401 does
                        // not start another refresh.
                        val retryResponse = chain.f(updatedRequest) // 재시도 요청 실행
                        return retryResponse // 재시도 요청의 응답 반환
                    } else if (loginResponse.a.i_3 == 401) {
                        // 401 에러 발생 시 설정된 값들 초기화
                        DraverixApplication.cachedNumber = null
                        DraverixApplication.cachedDeviceId = null
                        DataRepository.saveTokens(
                            DraverixApplication.getInstance(),
                            DraverixApplication.getCachedNumber(),
                            DraverixApplication.getCachedDeviceId()
                        )
                        // A 401 from login clears and saves both cached values before throwing.
                        throw ab.i_2(ab.z_2.a(loginResponse.a.i_3, loginResponse.c!!))
                    } else {
                        // 실패 처리
                        throw ab.i_2(ab.z_2.a(loginResponse.a.i_3, loginResponse.c!!))
                    }
                }
            } else if (response.i_3 !in 200..299) {
                throw ab.i_2(ab.z_2.a(response.i_3, response.l!!))
            }

            return response // 최종 응답 반환
        }
    }
}
