package app.api

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import data.DataRepository
import logging.Logger
import kr.co.draverix.brand.DraverixApplication
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import java.util.concurrent.TimeUnit

object ApiClient {
    private val retrofit: Retrofit
    /**
     * These are substrings, so every path under /api/restricted/ is covered without listing it.
     */
    private val tokenPaths = arrayOf("/api/restricted/", "/api/app/event/code")

    init {
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.connectTimeout(10L, TimeUnit.SECONDS)
        clientBuilder.readTimeout(10L, TimeUnit.SECONDS)

        // TLS 설정
        val cipherSuites = listOf(
            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
            CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
            CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256
        )

        // ConnectionSpec 구성
        val tls: ConnectionSpec = ConnectionSpec
            .Builder(ConnectionSpec.MODERN_TLS)
            .cipherSuites(*cipherSuites.toTypedArray())
            .build()

        // ConnectionSpec 설정
        clientBuilder.connectionSpecs(listOf(ConnectionSpec.CLEARTEXT, tls))


        // Every call made through this client passes here, including the login call that refreshes
        // tokens.
        clientBuilder.addInterceptor(AuthInterceptor)

        val client = clientBuilder.build()

        // Retrofit 빌드
        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.baseUrl(System.getProperty("draverix.api.baseUrl", "https://api.service.example"))
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create())
        retrofitBuilder.addCallAdapterFactory(RxJava3CallAdapterFactory.createSynchronous())
        retrofitBuilder.client(client)
        retrofit = retrofitBuilder.build()
    }

    /**
     * This is a contains test, not a prefix test, so a match anywhere in the URL counts.
     */
    private fun matchesTokenPath(url: String) = tokenPaths.any { url.contains(it) }


    fun <T> createService(serviceCls: Class<T>?): T {
        return retrofit.create(serviceCls)
    }


    // AuthInterceptor
    private object AuthInterceptor: Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            val requestBuilder = originalRequest.newBuilder()

            // 모든 요청에 추가할 헤더
            requestBuilder.header("Accept", "application/json")
            requestBuilder.header("Content-type", "application/json;charset=UTF-8")
            requestBuilder.header("X-Client", "app")

            // 특정 URL에서만 토큰 추가
            val matches = matchesTokenPath(originalRequest.url.encodedPath)
            // An empty or null cached access token sends no Authorization header.
            if (matches && !DraverixApplication.getCachedAccessToken().isNullOrEmpty()) {
                requestBuilder.header("Authorization", "Bearer " + DraverixApplication.getCachedAccessToken())
            }

            val response = chain.proceed(requestBuilder.build())
            val method = originalRequest.method
            val url = originalRequest.url.encodedPath

            // 갱신 처리 조건
            if (method.equals("PUT", ignoreCase = true) && url == "/login") {
                return response
            }

            // Only a 401 on a token path tries a refresh. Any other non-2xx status is thrown at
            // the end.
            if (matches && response.code == 401) {
                // An empty refresh token means no refresh is possible, so both cached values are
                // cleared and saved before throwing. If either value is null, no refresh is tried
                // and the 401 is returned as is.
                if (DraverixApplication.getCachedRefreshToken()?.isEmpty() == true) {
                    DraverixApplication.cachedAccessToken = null
                    DraverixApplication.cachedRefreshToken = null
                    DataRepository.saveTokens(
                        DraverixApplication.getInstance(),
                        DraverixApplication.getCachedAccessToken(),
                        DraverixApplication.getCachedRefreshToken()
                    )
                    throw retrofit2.HttpException(retrofit2.Response.error<Any>(response.code, response.body!!))
                }

                if (DraverixApplication.getCachedAccessToken() != null && DraverixApplication.getCachedRefreshToken() != null) {
                    val service = createService(ApiService::class.java)
                    // 로그인 API 호출하여 새로운 토큰 발급
                    val loginResponse = service.login("Bearer " + DraverixApplication.getCachedRefreshToken()).execute()

                    if (loginResponse.raw().code in 200..299) {
                        // 새로 발급 받은 토큰 저장
                        val newAccessToken = loginResponse.raw().headers.get("X-AccessToken")
                        val newRefreshToken = loginResponse.raw().headers.get("X-RefreshToken")
                        Logger.debug("newAccessToken : ${if (newAccessToken != null) "***" else "null"}")
                        Logger.debug("newRefreshToken : ${if (newRefreshToken != null) "***" else "null"}")
                        // The access token goes into cachedAccessToken and the refresh token into
                        // cachedRefreshToken. The next refresh sends whatever is in cachedRefreshToken.
                        DraverixApplication.cachedAccessToken = newAccessToken
                        DraverixApplication.cachedRefreshToken = newRefreshToken

                        // 캐시에 저장
                        DataRepository.saveTokens(
                            DraverixApplication.getInstance(),
                            DraverixApplication.getCachedAccessToken(),
                            DraverixApplication.getCachedRefreshToken()
                        )

                        // 토큰 갱신 후 원래 요청을 재시도
                        val request = response.request
                        val requestUrl = request.url
                        val requestMethod = request.method
                        val requestBody = request.body
                        val headersBuilder = request.headers.newBuilder()
                        // Removing the old header first leaves only the new token on the retried
                        // request.
                        headersBuilder.removeAll("Authorization")  // 기존 Authorization 헤더 삭제
                        headersBuilder.add("Authorization", "Bearer " + DraverixApplication.getCachedAccessToken()) // 새 토큰으로 헤더 설정
                        headersBuilder.add("X-Client", "app")
                        if (requestUrl == null) {
                            throw IllegalStateException("url == null")
                        }
                        // newBuilder keeps the request's tags on the retried request.
                        val updatedRequest = request.newBuilder().url(requestUrl).method(requestMethod, requestBody).headers(headersBuilder.build()).build()

                        // This response is returned without a status check, so a second 401 does
                        // not start another refresh.
                        // OkHttp refuses a new request while the 401's body is still open.
                        response.close()
                        val retryResponse = chain.proceed(updatedRequest) // 재시도 요청 실행
                        return retryResponse // 재시도 요청의 응답 반환
                    } else if (loginResponse.raw().code == 401) {
                        // 401 에러 발생 시 설정된 값들 초기화
                        DraverixApplication.cachedAccessToken = null
                        DraverixApplication.cachedRefreshToken = null
                        DataRepository.saveTokens(
                            DraverixApplication.getInstance(),
                            DraverixApplication.getCachedAccessToken(),
                            DraverixApplication.getCachedRefreshToken()
                        )
                        // A 401 from login clears and saves both cached values before throwing.
                        throw retrofit2.HttpException(retrofit2.Response.error<Any>(loginResponse.raw().code, loginResponse.errorBody()!!))
                    } else {
                        // 실패 처리
                        throw retrofit2.HttpException(retrofit2.Response.error<Any>(loginResponse.raw().code, loginResponse.errorBody()!!))
                    }
                }
            } else if (response.code !in 200..299) {
                throw retrofit2.HttpException(retrofit2.Response.error<Any>(response.code, response.body!!))
            }

            return response // 최종 응답 반환
        }
    }
}
