/*
 * Wraps the account backend's HTTP API in one singleton that reports results through ListCallback
 * or ResultCallback objects rather than return values. Most public suspend functions check
 * connectivity, switch to Dispatchers.IO and hand off to a request routine. Request bodies are
 * JSON maps serialized by a shared Moshi map adapter. They are sent synchronously on a lazily
 * built OkHttp client wrapped by Firebase Performance, and the replies are decoded into
 * ApiResponse or ApiListResponse envelopes as a (success, result, failure) triple. When a call
 * fails with one of four token errors, refreshTokenAndRetry renews either the stored user tokens
 * or the eternal account and reruns the request with its retry flag set. Account state and
 * endpoint URLs come from the YceAccountService given to setYceApiCallback, and mutexes serialize
 * token refresh, eternal-token updates and automatic sign-up.
 */
package com.renvivel.utils

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.renvivel.credit.CreditUtils
import com.renvivel.credit.EternalPrefs
import com.renvivel.yce.model.AccountType
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.ApiListResponse
import com.renvivel.yce.model.ApiNetworkError
import com.renvivel.yce.model.ApiResponse
import com.renvivel.yce.model.GetTokenHistoryResult
import com.renvivel.yce.model.ServerErrorCode
import com.renvivel.yce.model.YceInitResult
import com.renvivel.yce.model.YceUserInfo
import com.pf.common.utility.Log
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import request.signing.YcePreferences
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import android.app.Activity
import android.content.Context
import com.android.vending.billing.util.Purchase
import com.renvivel.model.network.account.UserInfo
import com.renvivel.yce.AccType
import com.renvivel.yce.AuthUserType
import com.renvivel.yce.model.ApiNoNetworkError
import com.renvivel.yce.model.AuthResult
import com.renvivel.yce.model.AuthWithBcResult
import com.renvivel.yce.model.GetReqUrlResult
import com.renvivel.yce.model.GetTokenResult
import com.renvivel.yce.model.InvalidAccessTokenError
import com.renvivel.yce.model.InvalidParametersInvalidAccessTokenError
import com.renvivel.yce.model.InvalidTokenError
import com.renvivel.yce.model.RefreshTokenResult
import com.renvivel.yce.model.SendVerificationCodeResult
import com.renvivel.yce.model.ShareResult
import com.renvivel.yce.model.SignUpWithBcResult
import com.renvivel.yce.model.TokenExpiredError
import com.pf.common.utility.LocaleDefaults
import com.pf.common.utility.NetworkUtils
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException

object YceApiRepositoryUtils {

    /**
     * Fetches one page of token history by posting the built body to the getTokenHistory URL from
     * the service's init result. On failure, refreshTokenAndRetry may renew tokens and call
     * getTokenHistory again with isRetry true, so a second failure goes straight to onFailure
     * instead of looping. It blocks on the HTTP call and relies on getTokenHistory having already
     * moved to Dispatchers.IO.
     */
    private suspend fun requestTokenHistory(
        limit: Int,
        callback: ListCallback<GetTokenHistoryResult>,
        tag: String,
        seq: String?,
        isRetry: Boolean
    ) {
        // coroutineScope gives the async below a parent and gives the early returns inside the
        // body builder a label to return to.
        coroutineScope {

            // Each return@coroutineScope inside this apply block ends the whole request right
            // after the callback has been told, so no HTTP call is made without a token.
            val body = mutableMapOf<String, Any>().apply {
                put("limit", limit)

                // A null service also lands in the else branch, so with no callback set the
                // request is treated like an eternal account.
                when (apiCallback?.getAccountType()) {
                    AccountType.YceAccount -> {
                        val accessToken = YcePreferences.store.getUserAuth()?.accessToken
                        if (accessToken != null) put("accessToken", accessToken)
                        else return@coroutineScope reportCallbackError(callback, tag, "No access token")
                    }
                    else -> {
                        // Having no eternal account or no eternalId is not treated as an error:
                        // the caller gets an empty list. A missing eternal access token, by
                        // contrast, is reported as a failure.
                        val eternalInfo = EternalPrefs.getEternalAccountInfo() ?: return@coroutineScope callback.onListLoaded(emptyList())
                        eternalInfo.eternalId ?: return@coroutineScope callback.onListLoaded(emptyList())
                        put("accessToken", eternalInfo.accessToken ?: return@coroutineScope reportCallbackError(callback, tag, "No eternal access token"))
                    }
                }

                // A null seq leaves the key out of the body entirely.
                seq?.let { put("seq", it) }
            }

            // The token value itself is never logged: it prints as *** when present and as null
            // when absent.
            Log.debug(TAG, "$tag: accessToken = ${body["accessToken"]?.let { "***" }}, tokenTypes = ${body["tokenTypes"]}, seq = ${body["seq"]}")

            // A null init result leaves the URL null, which fetchDataAsync turns into an
            // ApiCommonError rather than a throw.
            val yceResult = apiCallback?.fetchInitResult()

            // The async block is awaited at once, so it runs sequentially; only the response and
            // failure parts of the triple are used below.
            val (success, response, failure) = async {
                fetchDataAsync(yceResult?.user?.getTokenHistory) { requestUrl ->
                    val requestBody = getMapAdapter().toJson(body).orEmpty()
                    val okHttpRequest = Request.Builder()
                        .url(requestUrl)
                        .header("Content-Type", "application/json")
                        .post(requestBody.toRequestBody(jsonMediaType))
                        .build()
                    handleOkHttpListCall<GetTokenHistoryResult>(okHttpRequest)
                }
            }.await()

            // A 2xx reply whose results field is null still leaves response null, so it takes the
            // failure path with the generic Unknown error message.
            when {
                response != null -> callback.onListLoaded(response)
                else -> {
                    val exception =
                        failure ?: ApiCommonError("Unknown error occurred during $tag")
                    // Only token errors trigger a refresh; refreshTokenAndRetry hands every other
                    // failure, including that generic one, to onFailure unchanged.
                    if (!isRetry) {
                        refreshTokenAndRetry(
                            exception,
                            retryFunc = { getTokenHistory(seq, limit, callback, true) },
                            onFailedCallback = { callback.onFailure(it) }
                        )
                    } else callback.onFailure(exception)
                }
            }
        }
    }

    /**
     * Posts body to the getUserInfo URL and decodes a YceUserInfo. It is not a suspend function
     * and runs the HTTP call on the calling thread, so callers must already be off the main
     * thread. Returned and thrown failures alike come back in the triple's third slot.
     */
    internal fun fetchUserInfo(
        yceResult: YceInitResult?,
        body: Map<String, Any?>
    ): Triple<Boolean, YceUserInfo?, ApiFailure?> =
        fetchDataAsync(yceResult?.user?.getUserInfo) { requestUrl ->
            val requestBody = getMapAdapter().toJson(body).orEmpty()
            val okHttpRequest = Request.Builder()
                .url(requestUrl)
                .header("Content-Type", "application/json")
                .post(requestBody.toRequestBody(jsonMediaType))
                .build()
            handleOkHttpCall<YceUserInfo>(okHttpRequest)
        }

    /**
     * Validates requestUrl, then runs networkCall with it. It turns a null URL, a URL that
     * toHttpUrlOrNull cannot parse, or any exception from the call into a failed triple. Because
     * the function is inline, the return inside the let exits fetchDataAsync directly with
     * networkCall's triple.
     */
    private inline fun <T> fetchDataAsync(
        requestUrl: String?,
        crossinline networkCall: (requestUrl: String) -> Triple<
                Boolean,
                T?,
                ApiFailure?>
    ): Triple<Boolean, T?, ApiFailure?> {
        return try {
            // The URL is parsed and rebuilt, so networkCall receives OkHttp's canonical form of it
            // rather than the raw string.
            requestUrl?.let { url ->
                val httpUrl = url.toHttpUrlOrNull()?.newBuilder()
                httpUrl?.let { builder ->
                    return networkCall(builder.toString())
                }
                    ?: return Triple(false, null, ApiCommonError("$url builder is null"))
            } ?: Triple(
                false,
                null,
                ApiCommonError("yceResult -> requestUrl is null")
            )
        } catch (e: Exception) {
            // Example: an UnknownHostException becomes ApiNetworkError, while an
            // IllegalArgumentException becomes ApiCommonError; both carry the exception message.
            val failure =
                if (isNetworkError(e)) ApiNetworkError(e.message.toString()) else ApiCommonError(
                    e.message.toString()
                )
            Triple(false, null, failure)
        }
    }

    /**
     * Executes okHttpRequest synchronously and decodes the body as ApiResponse<T>; reified T is
     * what lets the generic envelope type be built at runtime. success is true only when the body
     * parsed and the status was 2xx. A non-2xx status with a parsable body becomes a server
     * failure built from the body's errorCode and error, falling back to the HTTP status code and
     * message.
     */
    private inline fun <reified T> handleOkHttpCall(
        okHttpRequest: Request,
    ): Triple<
            Boolean,
            T?,
            ApiFailure?
            > {
        var success = false
        var response: T? = null
        var failure: ApiFailure? = null
        // This call sits outside the try, so I/O exceptions from it propagate to fetchDataAsync,
        // which maps them into a failed triple.
        val okHttpResponse: Response = FirebasePerfOkHttpClient.execute(accessHttpClient.newCall(okHttpRequest))

        try {
            val responseType: ParameterizedType =
                Types.newParameterizedType(ApiResponse::class.java, T::class.java)

            // string() reads and consumes the whole body, so the body can be read only once.
            val responseJson = okHttpResponse.body?.string()
            if (responseJson != null) {
                val parsedResponse =
                    runCatching { moshi.adapter<ApiResponse<T>>(responseType).fromJson(responseJson) }.getOrNull()
                parsedResponse?.let { result ->
                    success = okHttpResponse.isSuccessful
                    when (okHttpResponse.isSuccessful) {
                        true -> response = result.result
                        // Example: a 401 whose body has neither errorCode nor error gives
                        // createApiFailure("401", the HTTP reason phrase).
                        false -> failure = ServerErrorCode.createApiFailure(
                            result.errorCode ?: okHttpResponse.code.toString(),
                            result.error ?: okHttpResponse.message
                        )
                    }
                }
                    ?: run { failure = ApiCommonError("moshi parsing error, body: $responseJson") }
            } else failure = ApiCommonError("response body is null, message: ${okHttpResponse.message}")
            okHttpResponse.close()

        } catch (e: Exception) {
            failure =
                if (isNetworkError(e)) ApiNetworkError(e.message.toString()) else ApiCommonError(e.message.toString())
        }

        return Triple(success, response, failure)
    }

    /**
     * Follows the same flow as handleOkHttpCall but decodes an ApiListResponse<T> envelope and
     * returns its results list; keep the two in step when changing either.
     */
    private inline fun <reified T> handleOkHttpListCall(
        okHttpRequest: Request,
    ): Triple<
            Boolean,
            List<T>?,
            ApiFailure?
            > {
        var success = false
        var response: List<T>? = null
        var failure: ApiFailure? = null
        val okHttpResponse: Response = FirebasePerfOkHttpClient.execute(accessHttpClient.newCall(okHttpRequest))

        try {
            val responseType: ParameterizedType =
                Types.newParameterizedType(ApiListResponse::class.java, T::class.java)

            val responseJson = okHttpResponse.body?.string()
            if (responseJson != null) {
                val parsedResponse =
                    runCatching { moshi.adapter<ApiListResponse<T>>(responseType).fromJson(responseJson) }.getOrNull()
                parsedResponse?.let { result ->
                    success = okHttpResponse.isSuccessful
                    when (okHttpResponse.isSuccessful) {
                        true -> response = result.results
                        false -> failure = ServerErrorCode.createApiFailure(
                            result.errorCode ?: okHttpResponse.code.toString(),
                            result.error ?: okHttpResponse.message
                        )
                    }
                }
                    ?: run { failure = ApiCommonError("moshi parsing error, body: $responseJson") }
            } else failure = ApiCommonError("response body is null, message: ${okHttpResponse.message}")
            okHttpResponse.close()

        } catch (e: Exception) {
            failure =
                if (isNetworkError(e)) ApiNetworkError(e.message.toString()) else ApiCommonError(e.message.toString())
        }

        return Triple(success, response, failure)
    }

    // Retries the user info request with the stored access token, if there is one.
    internal suspend fun userInfoWithAuth(isRemote: Boolean, callback: ResultCallback<YceUserInfo>) {
        YcePreferences.store.getUserAuth()?.accessToken
            ?.let { getUserInfo(it, isRemote, callback, isRetry = true) }
    }


    /**
     * This lock is held for the whole refreshToken network exchange, so concurrent refreshes run
     * one at a time. A waiting caller still sends its own request once it gets the lock.
     */
    private val refreshTokenMutex = Mutex()
    /**
     * Internal so code outside this object can take it.
     */
    internal val accountInfoMutex = Mutex()
    /**
     * Serializes updateEternalToken calls, including their network check and IO work.
     */
    private val updateEternalMutex = Mutex()
    /**
     * Serializes signUpFromVerifiedBcAccount so two automatic sign-ups cannot overlap.
     */
    private val signUpMutex = Mutex()
    /**
     * KotlinJsonAdapterFactory lets Moshi decode Kotlin classes by reflection, including the
     * generic envelopes built in the two handle functions.
     */
    internal val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    val jsonMediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
    /**
     * Both lazies build on first use in the default synchronized mode, so every request shares one
     * client and one map adapter.
     */
    private val okHttpClientLazy = lazy { createHttpClient() }
    private val mapAdapterLazy = lazy { createMapAdapter() }

    /**
     * Must be called before the API is usable. Until then apiCallback is null, the getters below
     * return their empty defaults, and requestTokenHistory fails for lack of a URL.
     */
    fun setYceApiCallback(yceApiCallback: YceAccountService) {
        this.apiCallback = yceApiCallback
    }

    private const val TAG: String = "YceApiRepositoryUtils"
    /**
     * Readable from anywhere, but settable only through setYceApiCallback.
     */
    var apiCallback: YceAccountService? = null
        private set

    /**
     * Returns the service's user name; signUpFromVerifiedBcAccount uses this value as the BC
     * email.
     */
    fun getAccessToken(): String? = apiCallback?.getUserName()

    private fun getHttpClient(): OkHttpClient = getOkHttpClient()

    /**
     * Returns the service's locale, or an empty string when no service is set.
     */
    fun getDisplayName(): String = apiCallback?.getLocale() ?: ""

    fun getAccountId(): String = apiCallback?.getUserId() ?: ""

    fun setBcAccessToken(bcAccessToken: String) {
        apiCallback?.saveBcAccessToken(bcAccessToken)
    }

    fun updateBcAccessToken(bcAccessToken: String) {
        apiCallback?.updateBcAccessToken(bcAccessToken)
    }

    fun setEmail(email: String) {
        apiCallback?.saveEmail(email)
    }

    /**
     * Reports the service's isNewUser flag, or false when no service is set.
     */
    fun isLoggedIn(): Boolean = apiCallback?.isNewUser() ?: false

    /**
     * Reports the service's isLoggedIn flag, or false when no service is set.
     */
    fun isBcLinked(): Boolean = apiCallback?.isLoggedIn() ?: false

    fun clearSession() {
        apiCallback?.clearAccount()
    }

    fun notifySignOut(bSignOut: Boolean, bSyncAccount: Boolean) {
        apiCallback?.signOut(bSignOut, bSyncAccount)
    }

    fun launchAccountPage(activity: Activity, email: String?) {
        apiCallback?.showSignIn(activity, email)
    }

    fun openWebPage(context: Context, title: String, url: String) {
        apiCallback?.openWebPage(context, title, url)
    }

    /**
     * NoAccount is the fallback when no service is set.
     */
    fun getAccountType(): AccountType = apiCallback?.getAccountType() ?: AccountType.NoAccount

    fun setRegistering(isRegistering: Boolean) {
        apiCallback?.setRegistering(isRegistering)
    }

    fun getCurrentUserInfo(): UserInfo? = apiCallback?.getUserInfo()

    /**
     * Decides how to recover from a failed call: any error other than the four token errors goes
     * straight to onFailedCallback. For token errors it refreshes and, on success, runs retryFunc.
     * isRemote true forces the YCE refresh, false forces the eternal one, and null decides by
     * account type.
     */
    internal suspend fun refreshTokenAndRetry(
        error: ApiFailure,
        retryFunc: suspend () -> Unit,
        onFailedCallback: (ApiFailure) -> Unit,
        isRemote: Boolean? = null
    ) {
        Log.debug(TAG, "refreshTokenAndRetryFunc: error = $error, isRemote = $isRemote")
        if (error !is TokenExpiredError &&
            error !is InvalidTokenError &&
            error !is InvalidAccessTokenError &&
            error !is InvalidParametersInvalidAccessTokenError
        ) {
            onFailedCallback(error)
            return
        }
        if (isRemote == null) {
            // Only YceAccount picks the YCE refresh; every other type, and a null service, falls
            // to the eternal refresh.
            val accountType = apiCallback?.getAccountType()
            when (accountType == AccountType.YceAccount) {
                true -> refreshYceAccountInfo(retryFunc, onFailedCallback)
                else -> refreshEternalAccountInfo(retryFunc, onFailedCallback)
            }
        } else {
            when (isRemote) {
                true -> refreshYceAccountInfo(retryFunc, onFailedCallback)
                else -> refreshEternalAccountInfo(retryFunc, onFailedCallback)
            }
        }
    }

    /**
     * Refreshes the stored YCE tokens and then runs onSuccessCallback, which refreshTokenAndRetry
     * uses as the request to retry.
     */
    internal suspend fun refreshYceAccountInfo(
        onSuccessCallback: suspend () -> Unit,
        onFailedCallback: (ApiFailure) -> Unit
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            onFailedCallback(
                ApiNoNetworkError("refreshYceAccountInfo -> No network!")
            )
            return
        }
        val yceUserAuth = YcePreferences.store.getUserAuth()
        // With no stored auth, or with no refresh token, it returns without calling either
        // callback, so the original caller receives no result.
        if (yceUserAuth == null) {
            return
        }
        try {
            val refreshToken = yceUserAuth.refreshToken
            if (refreshToken == null) {
                return
            }
            val (refreshResult, error) = refreshToken(refreshToken)
            // Both tokens are replaced while the other fields of the stored auth are kept, so a
            // retried getTokenHistory reads the new access token from the store.
            if (refreshResult != null) {
                // Save the new access token and refresh token to the store
                YcePreferences.store.setUserAuth(
                    yceUserAuth.copy(
                        accessToken = refreshResult.accessToken,
                        refreshToken = refreshResult.refreshToken,
                    )
                )
                // The retry runs inside this try, so an exception it throws is also reported
                // through onFailedCallback.
                onSuccessCallback()
            } else {
                onFailedCallback(
                    error ?: ApiCommonError("Unknown error occurred during refreshYceAccountInfo")
                )
            }

        } catch (e: Exception) {
            onFailedCallback(if (isNetworkError(e)) ApiNetworkError(e.message.toString()) else ApiCommonError(e.message.toString()))
        }
    }

    /**
     * Renews the eternal account's credentials on Dispatchers.IO through
     * refreshEternalAccountInfoBlock. It passes the stored info as read now, which may be null,
     * along with both callbacks.
     */
    suspend fun refreshEternalAccountInfo(
        onSuccessCallback: suspend () -> Unit,
        onFailedCallback: (ApiFailure) -> Unit
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            onFailedCallback(
                ApiNoNetworkError("refreshEternalAccountInfo -> No network!")
            )
            return
        }
        val info = EternalPrefs.getEternalAccountInfo()
        Log.debug(TAG, "refreshEternalAccountInfo")
        try {
            withContext(Dispatchers.IO) {
                refreshEternalAccountInfoBlock(this, info, onSuccessCallback, onFailedCallback, tag = "refreshEternalAccountInfo")
            }
        } catch (e: Exception) {
            onFailedCallback(if (isNetworkError(e)) ApiNetworkError(e.message.toString()) else ApiCommonError(e.message.toString()))
        }
    }

    /**
     * Exchanges a refresh token for new tokens and returns them as (result, null) or (null,
     * failure). It does not store them; refreshYceAccountInfo does.
     */
    suspend fun refreshToken(refreshToken: String): Pair<RefreshTokenResult?, ApiFailure?> =
        refreshTokenMutex.withLock {
            if (NetworkUtils.isNetworkAvailable()) {
                withContext(Dispatchers.IO) {
                    refreshTokenBlock(
                        this,
                        refreshToken,
                        tag = "refreshToken",
                    )
                }
            } else {
                // Without a network the lock is still taken briefly, and the failure is returned
                // without any request.
                null to ApiNoNetworkError("refreshToken -> No network!")
            }
        }

    /**
     * Reloads the user's credits from the account's tokens; the callback gets 0 and no error, or -1
     * and the failure's message (the codes the AI rooms' token refresh reports, see
     * TokenRefreshCallback).
     */
    suspend fun refreshCredit(callback: (Long, String?) -> Unit) {
        getToken(object : ListCallback<GetTokenResult> {
            override fun onListLoaded(list: List<GetTokenResult>) {
                // Credits are updated from the token list before the callback reports 0.
                CreditUtils.updateCreditsFromTokens(list)
                callback(0L, null)
            }

            override fun onFailure(error: ApiFailure) {
                callback(-1L, error.error)
            }
        })
    }

    suspend fun getToken(
        callback: ListCallback<GetTokenResult>,
        isRetry: Boolean = false
    ) {
        // Each entry point below follows this pattern: with no network the callback fails at once
        // with ApiNoNetworkError; otherwise the work moves to Dispatchers.IO, where the blocking
        // OkHttp calls run.
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onFailure(ApiNoNetworkError("getToken -> No network!"))
            return
        }
        withContext(Dispatchers.IO) {
            getTokenRequest(callback, "getToken", isRetry)
        }
    }

    suspend fun getTokenHistory(
        seq: String? = null,
        limit: Int,
        callback: ListCallback<GetTokenHistoryResult>,
        isRetry: Boolean = false
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onFailure(ApiNoNetworkError("getTokenHistory -> No network!"))
            return
        }
        withContext(Dispatchers.IO) {
            requestTokenHistory(limit, callback, "getTokenHistory", seq, isRetry)
        }
    }

    suspend fun retrieveEternalInfo(
        orderId: String,
        callback: ResultCallback<AuthResult>,
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onFailure(ApiNoNetworkError("retrieveEternalInfo -> No network!"))
            return
        }
        withContext(Dispatchers.IO) {
            // The named arguments callerName and resultCallback do not match this function's
            // parameters, so this resolves to another overload, not a recursive call.
            this.retrieveEternalInfo(
                callerName = "retrieveEternalInfo",
                resultCallback = callback,
                orderId = orderId,
            )
        }

    }

    /**
     * Returns whatever the delegate wrote into the BooleanRef. With no network it returns false
     * without calling onFailedCallback.
     */
    suspend fun updateEternalToken(
        eternalId: String,
        onFailedCallback: (ApiFailure) -> Unit,
    ): Boolean = updateEternalMutex.withLock {
        if (!NetworkUtils.isNetworkAvailable()) return false
        // BooleanRef starts false, so a delegate that never sets it yields false.
        val didRefreshToken = Ref.BooleanRef()
        withContext(Dispatchers.IO) {
            this.updateEternalToken(
                eternalId = eternalId,
                tag = "updateEternalToken",
                isSuccess = didRefreshToken,
                onFailedCallback = onFailedCallback,
            )
        }
        didRefreshToken.element
    }

    /**
     * Example: country "kr" or "KR" gives true, while a null locale or blank country gives false.
     */
    fun isKoreaLocale(): Boolean {
        val country = LocaleDefaults.getDefaultLocale()?.country
        return if (country.isNullOrBlank()) false
        else country.equals("KR", ignoreCase = true)
    }

    /**
     * Counts DNS, timeout, refused-connection and routing failures as network errors. An
     * SSLException counts only when its message mentions handshake, so "SSL handshake aborted" is
     * a network error, while other SSL failures become common errors at the call sites.
     */
    fun isNetworkError(e: Throwable): Boolean {
        return e is UnknownHostException ||
                e is SocketTimeoutException ||
                e is ConnectException ||
                e is NoRouteToHostException ||
                (e is SSLException && e.message?.contains("handshake", ignoreCase = true) == true)
    }

    suspend fun auth(
        accType: AuthUserType,
        orderId: String,
        callback: ResultCallback<AuthResult>,
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onFailure(ApiNoNetworkError("auth -> No network!"))
            return
        }
        withContext(Dispatchers.IO) {
            authRequest(
                orderId = orderId,
                accType = accType,
                logTag = "auth",
                callback = callback,
            )
        }
    }

    /**
     * getReqUrlResult is the value that getReqUrl delivers to its callback.
     */
    suspend fun uploadFile(
        getReqUrlResult: GetReqUrlResult,
        imageByteArray: ByteArray,
        callback: ResultCallback<String>,
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onFailure(ApiNoNetworkError("uploadFile -> No network!"))
            return
        }

        withContext(Dispatchers.IO) {
            uploadFileBody(
                getReqUrlResult,
                callback,
                "uploadFile",
                imageByteArray,
            )
        }
    }

    suspend fun getReqUrl(
        files: List<Map<String, String>>,
        uploadAvatar: Boolean,
        callback: ResultCallback<GetReqUrlResult>,
        isRetry: Boolean = false,
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onFailure(ApiNoNetworkError("getReqUrl -> No network!"))
            return
        }


        withContext(Dispatchers.IO) {
            // files, callback and tag must stay in the delegate's declared positions for this mix
            // of named and trailing positional arguments to compile.
            getReqUrlRequest(
                files = files,
                callback = callback,
                tag = "getReqUrl",
                uploadAvatar,
                isRetry,
            )
        }
    }


    suspend fun deleteAccountWithBc(
        accessToken: String,
        accId: String,
        bcAccessToken: String,
        callback: ResultCallback<String>,
        isRetry: Boolean = false,
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onFailure(ApiNoNetworkError("deleteAccountWithBc -> No network!"))
            return
        }
        withContext(Dispatchers.IO) {
            deleteAccountWithBcWithTag(
                accessToken,
                accId,
                bcAccessToken,
                "deleteAccountWithBc",
                callback,
                isRetry,
            )
        }
    }

    suspend fun deleteOnlyYceAccount(accessToken: String, accId: String, callback: ResultCallback<String>) {
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onFailure(ApiNoNetworkError("deleteOnlyYceAccount -> No network!"))
            return
        }
        withContext(Dispatchers.IO) {
            // The package-qualified name selects the top-level deleteOnlyYceAccount rather than
            // this member.
            com.renvivel.utils.deleteOnlyYceAccount(
                accessToken,
                accId,
                "deleteOnlyYceAccount",
                callback,
            )
        }
    }

    suspend fun updateUserInfo(
        displayName: String,
        avatarId: String?,
        callback: ResultCallback<String>,
        isRetry: Boolean = false,
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onFailure(ApiNoNetworkError("updateUserInfo -> No network!"))
            return
        }
        withContext(Dispatchers.IO) {
            updateUserInfoScope(
                callback,
                "updateUserInfo",
                displayName,
                avatarId,
                isRetry,
            )
        }
    }

    suspend fun getUserInfo(
        accessToken: String,
        isRemote: Boolean,
        callback: ResultCallback<YceUserInfo>,
        isRetry: Boolean = false,
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onFailure(ApiNoNetworkError("getUserInfo -> No network!"))
            return
        }
        withContext(Dispatchers.IO) {
            getUserInfoBlock(
                this,
                accessToken,
                "getUserInfo",
                isRemote,
                callback,
                isRetry,
            )
        }
    }

    suspend fun getEternalAccessToken(
        eternalId: String,
        callback: ResultCallback<AuthResult>,
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onFailure(ApiNoNetworkError("getEternalAccessToken -> No network!"))
            return
        }
        withContext(Dispatchers.IO) {
            // This is a three-argument call with the tag in the middle, so it resolves to another
            // overload rather than recursing.
            getEternalAccessToken(
                eternalId,
                "getEternalAccessToken",
                callback,
            )
        }
    }

    /**
     * isRetry defaults to true here, unlike the other entry points, where it defaults to false.
     */
    suspend fun authBind(
        accType: AuthUserType,
        purchase: Purchase,
        orderId: String,
        callback: ResultCallback<AuthResult>,
        isRetry: Boolean = true,
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onFailure(ApiNoNetworkError("authBind -> No network!"))
            return
        }
        withContext(Dispatchers.IO) {
            authBind3(
                accType,
                purchase,
                "authBind",
                orderId,
                callback,
                isRetry,
            )
        }
    }

    suspend fun emailVerificationWithBc(
        enUniqueId: String,
        verificationCode: String,
        callback: ResultCallback<AuthWithBcResult>,
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onFailure(ApiNoNetworkError("emailVerificationWithBc -> No network!"))
            return
        }
        withContext(Dispatchers.IO) {
            // The callback-first argument order picks another overload, not this function.
            emailVerificationWithBc(
                callback,
                "emailVerificationWithBc",
                enUniqueId,
                verificationCode,
            )
        }
    }

    suspend fun authWithBc(
        accType: AccType,
        idToken: String,
        callback: ResultCallback<AuthWithBcResult>,
        isRetry: Boolean = false,
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onFailure(ApiNoNetworkError("authWithBc -> No network!"))
            return
        }
        withContext(Dispatchers.IO) {
            authWithBcWork(
                accType,
                idToken,
                "authWithBc",
                callback,
                isRetry,
            )
        }
    }

    suspend fun signUpWithBc(
        accType: AccType,
        idToken: String,
        accessToken: String?,
        callback: ResultCallback<SignUpWithBcResult>,
        bcAccessToken: String? = null,
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onFailure(ApiNoNetworkError("signUpWithBc -> No network!"))
            return
        }
        withContext(Dispatchers.IO) {
            // Arguments go positionally to the package-level function, whose order puts
            // bcAccessToken before idToken, unlike this function's own parameters.
            com.renvivel.utils.signUpWithBc(
                accType,
                bcAccessToken,
                idToken,
                accessToken,
                "signUpWithBc",
                callback,
            )
        }
    }

    suspend fun signOutWithBc(
        bcEmail: String,
        bcAccessToken: String,
        callback: ResultCallback<String>,
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onFailure(ApiNoNetworkError("signOutWithBc -> No network!"))
            return
        }
        withContext(Dispatchers.IO) {
            com.renvivel.utils.signOutWithBc(
                bcEmail,
                bcAccessToken,
                "signOutWithBc",
                callback,
            )
        }
    }

    suspend fun sendVerificationCodeTo(email: String, callback: ResultCallback<SendVerificationCodeResult>) {
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onFailure(ApiNoNetworkError("sendVerificationCodeTo -> No network!"))
            return
        }
        withContext(Dispatchers.IO) {
            // Three arguments with the tag first resolve to another overload, not this function.
            this.sendVerificationCodeTo(
                "sendVerificationCodeTo",
                callback,
                email,
            )
        }

    }

    /**
     * Shared by every request that serializes a body map.
     */
    private fun getMapAdapter(): JsonAdapter<Map<*, *>> = mapAdapterLazy.value

    private fun getOkHttpClient(): OkHttpClient = okHttpClientLazy.value

    /**
     * Example: tag getTokenHistory with error "No access token" yields the message
     * "YceApiRepositoryUtils: getTokenHistory -> No access token".
     */
    private fun <T> reportCallbackError(callback: ListCallback<T>, tag: String, error: String) {
        callback.onFailure(ApiCommonError("YceApiRepositoryUtils: $tag -> $error"))
    }

    /**
     * Uses the same message format as reportCallbackError, but for single-result callbacks.
     */
    private fun <T> reportTypedCallbackError(callback: ResultCallback<T>, tag: String, error: String) {
        callback.onFailure(ApiCommonError("YceApiRepositoryUtils: $tag -> $error"))
    }

    // The names the request pieces split out of this object (its extension functions in this
    // package) use for the private helpers above.
    internal val accessHttpClient: OkHttpClient get() = getHttpClient()
    internal fun accessHttpClient(): OkHttpClient = getHttpClient()
    internal val accessMapAdapter: JsonAdapter<Map<*, *>> get() = getMapAdapter()
    internal fun accessMapAdapter(): JsonAdapter<Map<*, *>> = getMapAdapter()
    internal fun <T> reportTypedCallbackErrorStatic(callback: ResultCallback<T>, tag: String, error: String) =
        reportTypedCallbackError(callback, tag, error)
    internal fun <T> reportCallbackErrorStatic(callback: ListCallback<T>, tag: String, error: String) =
        reportCallbackError(callback, tag, error)
    fun isNetworkException(e: Throwable): Boolean = isNetworkError(e)

    /**
     * Built once by okHttpClientLazy, so all requests share this client and its timeouts.
     */
    private fun createHttpClient(): OkHttpClient {
        // 30-second timeouts
        return OkHttpClient().newBuilder().connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Uses the raw Map type, so values are written by their runtime type: an Int entry becomes a
     * JSON number and a String entry becomes a JSON string.
     */
    private fun createMapAdapter(): JsonAdapter<Map<*, *>> {
        val type = Map::class.java
        return moshi.adapter(type)
    }

    suspend fun cancelSharingAccount(
        onSuccessCallback: suspend () -> Unit,
        onFailedCallback: (ApiFailure) -> Unit,
    ) {
        // No-network is reported through onFailedCallback before any work starts;
        // onSuccessCallback is never called in that case.
        if (!NetworkUtils.isNetworkAvailable()) {
            onFailedCallback(
                ApiNoNetworkError("cancelSharingAccount -> No network!")
            )
            return
        }
        withContext(Dispatchers.IO) {
            cancelSharingAccountWork(
                onFailedCallback,
                "cancelSharingAccount",
                onSuccessCallback,
            )
        }
    }

    suspend fun updateApnsToken(apnsToken: String, callback: ResultCallback<String>, isRetry: Boolean = false) {
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onFailure(ApiNoNetworkError("updateApnsToken -> No network!"))
            return
        }
        withContext(Dispatchers.IO) {
            // Four arguments with the tag second resolve to another overload, not this function.
            this.updateApnsToken(
                apnsToken,
                "updateApnsToken",
                callback,
                isRetry,
            )
        }
    }

    /**
     * Holds signUpMutex for the whole attempt. It requires getAccessToken() to be non-null and the
     * account type to be VerifiedBcAccount; otherwise it logs and returns without calling the
     * callback.
     */
    suspend fun signUpFromVerifiedBcAccount(
        eternalAccessToken: String?,
        callback: ResultCallback<SignUpWithBcResult>,
    ) = signUpMutex.withLock {
        Log.debug(TAG, "Auto sign up From verified BC account")
        val bcEmail = getAccessToken()
        val accountType = apiCallback?.getAccountType()
        Log.debug(TAG, "Current account type: $accountType")
        if (bcEmail == null || accountType != AccountType.VerifiedBcAccount) {
            Log.error("signUpFromVerifiedBcAccount", "BC email is null: ${bcEmail == null}, Current account type: $accountType")
            return@withLock
        }
        // Goes through the member signUpWithBc, so its network check and IO switch apply; the
        // service's email is passed as the bcAccessToken.
        signUpWithBc(
            accType = AccType.bcEmail,
            idToken = bcEmail,
            accessToken = eternalAccessToken,
            callback = callback,
            bcAccessToken = apiCallback?.getEmail(),
        )
    }

    suspend fun signUpWithEmail(
        email: String,
        accessToken: String?,
        callback: ResultCallback<SignUpWithBcResult>,
    ) {
        // An empty email becomes null, so the sign-up passes no bcAccessToken rather than an empty
        // one.
        val bcEmail = apiCallback?.getEmail().let { if (it.isNullOrEmpty()) null else it }
        signUpWithBc(
            accType = AccType.email,
            idToken = email,
            accessToken = accessToken,
            callback = callback,
            bcAccessToken = bcEmail,
        )
    }

    suspend fun shareAccount(
        sharerAccessToken: String,
        callback: ResultCallback<ShareResult>,
        isRetry: Boolean = false,
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onFailure(ApiNoNetworkError("shareAccount -> No network!"))
            return
        }
        withContext(Dispatchers.IO) {
            // The delegate receives the IO coroutine scope as its first argument, along with the
            // tag and retry flag.
            shareAccountCoroutine(
                this,
                callback,
                "shareAccount",
                sharerAccessToken,
                isRetry,
            )
        }
    }
}

/** YceApiRepositoryUtils.isNetworkError in the receiver form the request pieces use. */
internal fun Throwable.isNetworkException(): Boolean = YceApiRepositoryUtils.isNetworkError(this)
