package com.renvivel.utils

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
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

object YceApiRepositoryUtils {

    /**
     * Loads one page of token history and reports it through callback. On failure it refreshes the
     * token and calls itself once with isRetry = true, so a second failure goes straight to
     * onFailure.
     */
    suspend fun getTokenHistory(
        seq: String?,
        limit: Int,
        callback: ListCallback<GetTokenHistoryResult>,
        isRetry: Boolean
    ) {
        val tag = "getTokenHistory"
        coroutineScope {

            val body = mutableMapOf<String, Any>().apply {
                put("limit", limit)

                when (getApiCallback()?.getAccountType()) {
                    AccountType.YceAccount -> {
                        val accessToken = YcePreferences.store.getUserAuth()?.accessToken
                        if (accessToken != null) put("accessToken", accessToken)
                        else reportCallbackError(callback, tag, "No access token")
                    }
                    else -> {
                        // With no eternal account or no eternal id there is nothing to query. The
                        // callback gets an empty list and the block returns without sending a
                        // request.
                        val eternalInfo = EternalPrefs.getEternalAccountInfo() ?: return@coroutineScope callback.onListLoaded(emptyList())
                        eternalInfo.eternalId ?: return@coroutineScope callback.onListLoaded(emptyList())
                        put("accessToken", eternalInfo.accessToken ?: return@coroutineScope reportCallbackError(callback, tag, "No eternal access token"))
                    }
                }

                seq?.let { put("seq", it) }
            }

            // The access token is masked as "***" so it never reaches the log. Only its presence
            // is shown.
            Log.debug("YceApiRepositoryUtils", "$tag: accessToken = ${body["accessToken"]?.let { "***" }}, tokenTypes = ${body["tokenTypes"]}, seq = ${body["seq"]}")

            val yceResult = getApiCallback()?.getYceInitResult()

            val (success, response, failure) = async {
                fetchDataAsync(yceResult?.user?.getTokenHistory) { requestUrl ->
                    val requestBody = mapJsonAdapter.toJson(body).orEmpty()
                    val okHttpRequest = Request.Builder()
                        .url(requestUrl)
                        .header("Content-Type", "application/json")
                        .post(requestBody.toRequestBody(JsonMediaType))
                        .build()
                    handleOkHttpListCall<GetTokenHistoryResult>(okHttpRequest)
                }
            }.await()

            when {
                response != null -> callback.onListLoaded(response)
                else -> {
                    val exception =
                        failure ?: ApiCommonError("Unknown error occurred during $tag")
                    // The retry passes isRetry = true, which limits refresh-and-retry to a single
                    // attempt per call.
                    if (!isRetry) {
                        refreshTokenAndRetry(
                            exception,
                            retryCall = { getTokenHistory(seq, limit, callback, true) },
                            onFailure = { callback.onFailure(it) }
                        )
                    } else callback.onFailure(exception)
                }
            }
        }
    }

    private fun fetchUserInfo(
        yceResult: YceInitResult?,
        body: Map<String, Any>
    ): Triple<Boolean, YceUserInfo?, ApiFailure?> =
        fetchDataAsync(yceResult?.user?.getUserInfo) { requestUrl ->
            val requestBody = mapJsonAdapter.toJson(body).orEmpty()
            val okHttpRequest = Request.Builder()
                .url(requestUrl)
                .header("Content-Type", "application/json")
                .post(requestBody.toRequestBody(JsonMediaType))
                .build()
            handleOkHttpCall<YceUserInfo>(okHttpRequest)
        }

    /**
     * Turns requestUrl into a validated URL and runs networkCall on it. Returns (success, value,
     * failure). A null or unparsable URL and any thrown exception all become a failed Triple, so
     * callers never see an exception.
     */
    private inline fun <T> fetchDataAsync(
        requestUrl: String?,
        crossinline networkCall: (requestUrl: String) -> Triple<
                Boolean,
                T?,
                ApiFailure?>
    ): Triple<Boolean, T?, ApiFailure?> {
        return try {
            // Because the function is inline, these returns leave fetchDataAsync itself, not just
            // the lambda.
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
            // Exceptions thrown by networkCall also land here, including those from execute in the
            // handlers. They are classified as network or common failures.
            val failure =
                if (isNetworkError(e)) ApiNetworkError(e.message.toString()) else ApiCommonError(
                    e.message.toString()
                )
            Triple(false, null, failure)
        }
    }

    /**
     * Executes the request and decodes the body as ApiResponse<T>. T must be reified so its class
     * can build the Moshi parameterized type.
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
        // The call sits outside the try, so connection errors propagate to the caller's catch in
        // fetchDataAsync.
        val okHttpResponse: Response = FirebasePerfOkHttpClient.execute(accessHttpClient.newCall(okHttpRequest))

        try {
            val responseType: ParameterizedType =
                Types.newParameterizedType(ApiResponse::class.java, T::class.java)

            val responseJson = okHttpResponse.body?.string()
            if (responseJson != null) {
                // Parse errors become null here instead of throwing. A body that does not match
                // the envelope is reported as a Moshi parsing error that includes the raw body.
                val parsedResponse =
                    runCatching { getMoshi().adapter<ApiResponse<T>>(responseType).fromJson(responseJson) }.getOrNull()
                parsedResponse?.let { result ->
                    success = okHttpResponse.isSuccessful
                    when (okHttpResponse.isSuccessful) {
                        true -> response = result.result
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
     * Same flow as handleOkHttpCall, but the body is decoded as ApiListResponse<T> and the list
     * comes from results.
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
                    runCatching { getMoshi().adapter<ApiListResponse<T>>(responseType).fromJson(responseJson) }.getOrNull()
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
    private suspend fun userInfoWithAuth(isRemote: Boolean, callback: ResultCallback<YceUserInfo>) {
        // With no stored access token, getUserInfo is not called and the callback is never
        // invoked.
        YcePreferences.store.getUserAuth()?.accessToken
            ?.let { getUserInfo(it, isRemote, callback, isRetry = true) }
    }
}
