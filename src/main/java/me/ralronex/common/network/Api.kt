/*
 * Describes the backend's HTTP endpoints as a Retrofit interface and builds its implementation in
 * create(). An OkHttp interceptor reads the stored session id on each request. For URLs on apiHost
 * other than the two sign-in endpoints, it appends that id and the device language as query
 * parameters. The request then passes through a Chuck interceptor, and Gson maps JSON to and from
 * the DTOs. Until a session id is stored, requests go out without these parameters.
 */
package me.ralronex.common.network

import com.readystatesoftware.chuck.ChuckInterceptor
import java.util.Locale
import me.ralronex.common.gui.Free4GameApplication
import me.ralronex.common.network.models.AuthorizeResponseDto
import me.ralronex.common.network.models.BonusCodeUseResponseDto
import me.ralronex.common.network.models.CashbackResponseDto
import me.ralronex.common.network.models.CodeResponseDto
import me.ralronex.common.network.models.DeviceInfoBody
import me.ralronex.common.network.models.DirectLinkResponseDto
import me.ralronex.common.network.models.EventsResponseDto
import me.ralronex.common.network.models.GameCancelRequestDto
import me.ralronex.common.network.models.GameFinishRequestDto
import me.ralronex.common.network.models.GameFinishResponseDto
import me.ralronex.common.network.models.GameStartRequestDto
import me.ralronex.common.network.models.GameStartResponseDto
import me.ralronex.common.network.models.GamesSettingsResponseDto
import me.ralronex.common.network.models.GamesTopResponseDto
import me.ralronex.common.network.models.PromoTrackResponseDto
import me.ralronex.common.network.models.base.BaseResponse
import me.ralronex.common.network.models.blackmarket.BlackmarketResponse
import me.ralronex.common.network.models.blackmarket.BlackmarketTryRequest
import me.ralronex.common.network.models.chest.ChestInfoDto
import me.ralronex.common.network.models.chest.ChestResultDto
import me.ralronex.common.network.models.cybersport.CybersportStartRequest
import me.ralronex.common.network.models.cybersport.CybersportUserResponse
import me.ralronex.common.network.models.profile.UserResponseDto
import me.ralronex.common.network.models.withdrawal.FbAuthRequest
import me.ralronex.common.network.models.withdrawal.WithdrawalRequest
import me.ralronex.common.network.models.withdrawal.WithdrawalResponseDto
import me.ralronex.common.util.preferences.Preferences
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Every method is a suspend function returning Retrofit's Response, so a non-2xx status comes back
 * as a Response with isSuccessful false rather than as an exception. Network failures still throw
 * from the suspending call.
 */
interface Api {

    @GET("$appPath/agreement/accept")
    suspend fun acceptAgreement(): Response<BaseResponse>

    @POST("withdrawals/v2/{id}/activate")
    suspend fun activateWithdrawalCode(@Path("id") id: Long): Response<CodeResponseDto>

    /**
     * A null fcmToken leaves fcm_token out of the query. The interceptor skips this path, so the
     * only id_token sent is the Google token passed here, not the stored session.
     */
    @GET(authorizePath)
    suspend fun auth(
        @Query("fcm_token") fcmToken: String?,
        @Query("id_token") googleIdToken: String
    ): Response<AuthorizeResponseDto>

    @GET("/withdrawals/v2/blackmarket")
    suspend fun blackmarketInfo(@Query("paySystemId") paySystemId: Long): Response<BlackmarketResponse>

    @POST("/withdrawals/v2/blackmarket/try")
    suspend fun blackmarketTry(@Body request: BlackmarketTryRequest): Response<BlackmarketResponse>

    @POST("/cashback/start")
    suspend fun cashbackStart(): Response<CashbackResponseDto>

    @GET("/cashback")
    suspend fun cashbackState(): Response<CashbackResponseDto>

    @POST("/cashback/take")
    suspend fun cashbackTake(): Response<CashbackResponseDto>

    /**
     * This path matches offersTrackingPath in the interceptor, so the session travels as sessionId
     * here instead of id_token.
     */
    @POST("$offersTrackingPath/{trackingId}/complete")
    suspend fun completeTrackedPromo(@Path("trackingId") trackingId: Int): Response<PromoTrackResponseDto>

    @POST("withdrawals/v2")
    suspend fun createWithdrawal(@Body withdrawalRequest: WithdrawalRequest): Response<WithdrawalResponseDto>

    @GET("/twitch/streams/{id}")
    suspend fun cybersportGetStreamData(@Path("id") streamerId: String): Response<CybersportUserResponse>

    @POST("/twitch/start")
    suspend fun cybersportStart(@Body request: CybersportStartRequest): Response<CybersportUserResponse>

    @GET("/twitch/streams")
    suspend fun cybersportStreams(@Query("limit") limit: Int = 10): Response<List<CybersportUserResponse>>

    @GET("/twitch/tournament/top")
    suspend fun cybersportTop(): Response<List<CybersportUserResponse>>

    /**
     * This endpoint is also excluded from the interceptor, so no session parameters are added to
     * it.
     */
    @POST(fbAuthorizePath)
    suspend fun facebookAuth(@Body fbAuthRequest: FbAuthRequest): Response<AuthorizeResponseDto>

    @POST("games/{gameId}/cancel")
    suspend fun gameCancel(
        @Path("gameId") gameId: Int,
        @Body gameCancelRequest: GameCancelRequestDto
    ): Response<BaseResponse>

    @POST("games/{gameId}/finish")
    suspend fun gameFinish(
        @Path("gameId") gameId: Int,
        @Body gameFinishRequest: GameFinishRequestDto
    ): Response<GameFinishResponseDto>

    @POST("games/{gameId}/start")
    suspend fun gameStart(
        @Path("gameId") gameId: Int,
        @Body gameStartRequest: GameStartRequestDto
    ): Response<GameStartResponseDto>

    @GET("/games/settings")
    suspend fun gamesSettings(): Response<GamesSettingsResponseDto>

    @GET("/games/top")
    suspend fun gamesTop(): Response<GamesTopResponseDto>

    @GET("$appPath/chest/info")
    suspend fun getChestInfo(): Response<ChestInfoDto>

    /**
     * The given URL replaces the base URL; when it points outside apiHost, the interceptor adds
     * neither the session nor lang.
     */
    @GET
    suspend fun getDirectLink(@Url url: String): Response<DirectLinkResponseDto>

    /**
     * A null beforeId leaves the before parameter out of the query.
     */
    @GET("$appPath/events")
    suspend fun getEvents(@Query("before") beforeId: Long?): Response<EventsResponseDto>

    @GET("$appPath/account")
    suspend fun getProfile(
        @Query("read_news") readNews: Boolean,
        @Query("get_blacklist") getBlacklist: Boolean?,
        @Query("readEvents") readEvents: Boolean?
    ): Response<UserResponseDto>

    /**
     * A null beforeId is left out the same way; limit is 50 when callers omit it.
     */
    @GET("withdrawals/v2")
    suspend fun getWithdrawals(
        @Query("limit") limit: Int = 50,
        @Query("before") beforeId: Int?,
        @Query("success") success: Boolean
    ): Response<WithdrawalResponseDto>

    @GET("track")
    suspend fun saveAndroidTracking(
        @Query("advertising_id") advertisingId: String,
        @Query("android_id") androidId: String,
        @Query("ref") referrer: String
    ): Response<BaseResponse>

    @GET("$appPath/chest/attempt")
    suspend fun sendChestAttempt(): Response<ChestResultDto>

    /**
     * Each entry of params becomes its own query parameter next to referrer, and the interceptor
     * appends the session parameters after both.
     */
    @POST("$appPath/signup")
    suspend fun signUp(
        @Body deviceInfo: DeviceInfoBody,
        @Query("referrer") referrer: String,
        @QueryMap params: Map<String, String>
    ): Response<UserResponseDto>

    @POST("withdrawals/v2/{id}/take")
    suspend fun takeWithdrawalCode(@Path("id") id: Long): Response<CodeResponseDto>

    @GET("$appPath/bonus-code/use")
    suspend fun useBonusCode(@Query("code") code: String): Response<BonusCodeUseResponseDto>

    companion object {
        // Needs the trailing slash so the relative endpoint paths append to the host. The
        // interceptor matches URLs by prefixing this value, so changing it changes which requests
        // get a token. The system property "api.host" points it at another server.
        private val apiHost = System.getProperty("api.host", "https://api.gameapp.example/")
        // The sign-in calls are excluded only when a URL holds apiHost followed directly by
        // authorizePath or fbAuthorizePath. Changing these constants, or declaring those endpoints
        // with other paths, therefore changes which calls receive the session.
        private const val appPath = "wot"
        private const val authorizePath = "$appPath/authorize"
        private const val fbAuthorizePath = "$appPath/auth"
        private const val offersTrackingPath = "offers/trackings"

        fun create(): Api {
            // Appends the session token and language to every request to apiHost except the auth
            // calls
            val requestInterceptor: Interceptor = Interceptor { chain ->
                var request = chain.request()
                // The session id is read on every request rather than once, so a session stored
                // after create() applies to later calls without rebuilding the client; null or
                // blank means no session is added.
                val token = Preferences.activeSessionId.getString()
                val url = request.url.toString()
                // Requests without a session, requests to other hosts, and the two auth endpoints
                // go out unchanged; the auth calls carry their own credentials instead of the
                // session token.
                return@Interceptor if (!token.isNullOrBlank() && url.startsWith(apiHost) &&
                    !url.contains(apiHost + authorizePath) &&
                    !url.contains(apiHost + fbAuthorizePath)
                ) {
                    // Example: with token abc and an English locale, offers/trackings/7/complete
                    // gets sessionId=abc&lang=en, while games/3/start gets id_token=abc&lang=en.
                    val param =
                        if (url.contains(apiHost + offersTrackingPath)) "sessionId" else "id_token"
                    val sessionUrl = request.url.newBuilder()
                        .addQueryParameter(param, token)
                        .addQueryParameter("lang", Locale.getDefault().language)
                        .build()
                    // OkHttp requests are immutable, so the rewritten URL needs a new Request.
                    request = request.newBuilder().url(sessionUrl).build()
                    chain.proceed(request)

                } else {
                    chain.proceed(request)
                }
            }
            // Interceptors run in the order they are added, so Chuck records the URL already
            // carrying the session and language.
            val builder: OkHttpClient.Builder = OkHttpClient.Builder()
                .addInterceptor(requestInterceptor)
                .addInterceptor(
                    ChuckInterceptor(
                        Free4GameApplication.context
                    )
                )

            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BODY
            val client: OkHttpClient = builder.addDebugInterceptor(logging).build()

            // Each call to create() builds a new OkHttpClient and Api instance; Gson turns @Body
            // objects into JSON and response JSON into the declared DTO types.
            return Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(apiHost)
                .build()
                .create(Api::class.java)
        }

        fun OkHttpClient.Builder.addDebugInterceptor(
            interceptor: Interceptor
        ): OkHttpClient.Builder {
            return this
        }
    }
}
