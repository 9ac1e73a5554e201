/*
 * Declares the backend endpoints for Retrofit, each posting a map or a request object as the body.
 * Apart from submitGameBids, every method returns ApiResponse<T> through
 * ApiResponseCallAdapterFactory, so HTTP error codes come back as values rather than exceptions.
 * Several paths have more than one method with the same path and type, differing only in name.
 * @JvmSuppressWildcards keeps Map<String, Any> from turning into a wildcard type in the generated
 * signatures, which Retrofit rejects for parameters.
 */
package unnamed

import com.qualatix.model.ResultsData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/** Every call is a POST with a JSON body; replies are {success, message, data}. */
@JvmSuppressWildcards
interface ApiService {
    /**
     * getBalance, balance and fetchBalance hit the same path with the same types, so callers may
     * use any of them.
     */
    @POST("get_balance") suspend fun getBalance(@Body params: Map<String, Any>): ApiResponse<BalanceData>
    @POST("get_balance") suspend fun balance(@Body params: Map<String, Any>): ApiResponse<BalanceData>
    @POST("get_balance") suspend fun fetchBalance(@Body params: Map<String, Any>): ApiResponse<BalanceData>
    /**
     * fetch_wallet replies in the same BalanceData shape as get_balance.
     */
    @POST("fetch_wallet") suspend fun fetchWallet(@Body params: Map<String, Any>): ApiResponse<BalanceData>
    @POST("fetch_wallet") suspend fun getWalletBalance(@Body params: Map<String, Any>): ApiResponse<BalanceData>
    /**
     * get_wallet takes a SettingsRequest body rather than a map.
     */
    @POST("get_wallet") suspend fun getWallet(@Body request: SettingsRequest): ApiResponse<WalletInfoResponse>
    /**
     * The reply data is kept as a raw map; values may be null.
     */
    @POST("place_bid") suspend fun placeBid(@Body params: Map<String, Any>): ApiResponse<Map<String, Any?>>

    /**
     * Returns Response, so the adapter factory declines it and a non-2xx reply comes back with
     * isSuccessful false instead of throwing; mobile and user_id travel in the query string, not
     * the body.
     */
    @POST("submit_game_bids")
    suspend fun submitGameBids(
        @Query("mobile") mobile: String,
        @Query("user_id") userId: String,
        @Body bidsData: Map<String, Any>
    ): Response<Map<String, Any?>>

    /**
     * The nullable type argument lets the parsed settings be absent.
     */
    @POST("get_settings") suspend fun getSettings(@Body request: SettingsRequest): ApiResponse<SettingsResponse?>
    @POST("get_settings") suspend fun settings(@Body request: SettingsRequest): ApiResponse<SettingsResponse?>
    @POST("get_contact") suspend fun getContactInfo(@Body request: SettingsRequest): ApiResponse<ContactData>
    @POST("get_contact") suspend fun getContact(@Body request: SettingsRequest): ApiResponse<ContactData>
    @POST("get_games") suspend fun getGames(@Body params: Map<String, Any>): ApiResponse<GamesResponse>
    @POST("get_results") suspend fun getResults(@Body params: Map<String, Any>): ApiResponse<ResultsData>
    @POST("get_starline_games") suspend fun getStarlineGames(@Body params: Map<String, Any>): ApiResponse<StarlineGamesResponse>
    @POST("get_starline_results") suspend fun getStarlineResults(@Body params: Map<String, Any>): ApiResponse<StarlineResultsResponse>
    @POST("get_notification_count") suspend fun getNotificationCount(@Body params: Map<String, Any>): ApiResponse<NotificationCountResponse>
    @POST("get_notice_board") suspend fun getNoticeBoard(@Body request: SettingsRequest): ApiResponse<NoticeBoardResponse>
    /**
     * login is the only endpoint with a typed body; register shares its LoginResponse reply.
     */
    @POST("login") suspend fun login(@Body request: LoginRequest): ApiResponse<LoginResponse>
    @POST("register") suspend fun register(@Body params: Map<String, Any>): ApiResponse<LoginResponse>
    @POST("submit_deposit") suspend fun submitDeposit(@Body params: Map<String, Any>): ApiResponse<DepositResponse>
    @POST("withdraw") suspend fun withdraw(@Body params: Map<String, Any>): ApiResponse<WithdrawResponse>
    @POST("fetch_history") suspend fun fetchHistory(@Body params: Map<String, Any>): ApiResponse<PassbookResponse>
    @POST("used_digits") suspend fun usedDigits(@Body params: Map<String, Any>): ApiResponse<UsedDigitsResponse>
}
