/*
 * Fetches a list of token results for either a Yce account or a stored eternal account by POSTing
 * the access token as JSON to the getToken URL from the init result. The request runs in an async
 * block that turns every outcome into a Triple of success flag, result list and failure: missing
 * URL, malformed URL, null body, parse error, HTTP error or thrown exception. A null list triggers
 * one token refresh and a retry through getToken(callback, true). Cancellation is rethrown, and
 * any other exception is reported through the callback.
 */
package com.renvivel.utils

import request.signing.YcePreferences
import com.renvivel.credit.EternalPrefs
import com.renvivel.yce.model.AccountType
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.ApiListResponse
import com.renvivel.yce.model.ApiNetworkError
import com.renvivel.yce.model.GetTokenResult
import com.renvivel.yce.model.ServerErrorCode
import com.pf.common.utility.Log
import com.squareup.moshi.Types
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun YceApiRepositoryUtils.getTokenRequest(
    callback: ListCallback<GetTokenResult>,
    tag: String,
    isRetry: Boolean
) {
    try {
        val accessMap = mutableMapOf<String, Any>()
        // For a Yce account a missing token is not treated as an error: the map stays empty and
        // the request is still sent without accessToken.
        if (apiCallback?.getAccountType() == AccountType.YceAccount) {
            YcePreferences.store.getUserAuth()?.accessToken?.let { accessMap["accessToken"] = it }
        } else {
            val info = EternalPrefs.getEternalAccountInfo()
            // Missing eternal info or a missing eternalId means there is nothing to fetch, so an
            // empty list is delivered instead of a failure.
            if (info == null) {
                callback.onListLoaded(listOf())
                Log.debug(tag, "No eternal info")
                return
            }
            if (info.eternalId == null) {
                callback.onListLoaded(listOf())
                return
            }
            val accessToken = info.accessToken
            if (accessToken == null) {
                reportCallbackErrorStatic(
                    callback,
                    tag,
                    "access token is null"
                )
                return
            }
            accessMap["accessToken"] = accessToken
        }
        Log.debug("YceApiRepositoryUtils", "$tag: accessToken = ${accessMap["accessToken"]?.let { "***" }}")
        val yceResult = apiCallback?.fetchInitResult()
        val (_, getReqUrlList, failure) = coroutineScope {
            async {
                val requestUrl = yceResult?.user?.getToken
                try {
                    if (requestUrl == null) {
                        // Each Triple holds the success flag, the result list and the failure, and
                        // the destructuring below ignores the flag.
                        Triple(false, null, ApiCommonError("yceResult -> requestUrl is null"))
                    } else {
                        // toHttpUrlOrNull gives null for a malformed URL, and that case ends in
                        // the "builder is null" failure at the end of this chain.
                        requestUrl.toHttpUrlOrNull()?.newBuilder()?.let { httpBuilder ->
                            val jsonBody =
                                accessMapAdapter.toJson(accessMap as Map<String?, *>?) ?: ""
                            val request = Request.Builder()
                                .url(httpBuilder.toString())
                                .header("Content-Type", "application/json")
                                .post(
                                    jsonBody.toRequestBody(
                                        jsonMediaType
                                    )
                                )
                                .build()
                            val response =
                                FirebasePerfOkHttpClient.execute(accessHttpClient.newCall(request))
                            // The parameterized type lets Moshi deserialize the generic
                            // ApiListResponse<GetTokenResult> instead of a raw ApiListResponse.
                            val type = Types.newParameterizedType(
                                ApiListResponse::class.java,
                                GetTokenResult::class.java
                            )
                            val responseBody = response.body
                            // The body is read once into a string, which is then used for both
                            // parsing and the parse-error message.
                            val body = responseBody?.string()
                            val result = if (responseBody == null || body == null) {
                                Triple(
                                    false,
                                    null,
                                    ApiCommonError("response body is null, message: ${response.message}")
                                )
                            } else {
                                // Parse exceptions are turned into null so they fall through to
                                // the "moshi parsing error" failure, which includes the raw body.
                                val apiResponse = try {
                                    moshi.adapter<ApiListResponse<GetTokenResult>>(type).fromJson(body)
                                } catch (throwable: Throwable) {
                                    null
                                }
                                apiResponse?.let {
                                    if (response.isSuccessful) {
                                        Triple(response.isSuccessful, it.results, null)
                                    } else {
                                        Triple(
                                            response.isSuccessful,
                                            null,
                                            ServerErrorCode.createApiFailure(
                                                it.errorCode ?: response.code.toString(),
                                                it.error ?: response.message
                                            )
                                        )
                                    }
                                }
                                    ?: Triple(
                                        false,
                                        null,
                                        ApiCommonError("moshi parsing error, body: $body")
                                    )
                            }
                            response.close()
                            result
                        } ?: Triple(false, null, ApiCommonError("$requestUrl builder is null"))
                    }
                } catch (e: Exception) {
                    // Exceptions that isNetworkException accepts become ApiNetworkError, and all
                    // others become ApiCommonError, both carrying the message text.
                    val error: ApiFailure = if (isNetworkException(e)) {
                        ApiNetworkError(e.message.toString())
                    } else {
                        ApiCommonError(e.message.toString())
                    }
                    Triple(
                        false,
                        null,
                        error
                    )
                }
            }.await()
        }
        // Any non-null list, including an empty one, counts as success, and only a null list leads
        // to the failure path.
        getReqUrlList?.let {
            callback.onListLoaded(it)
        } ?: run {
            val requestFailure = failure ?: ApiCommonError("Unknown error occurred during $tag")
            // The retry calls getToken with true, and on a call where isRetry is true the failure
            // goes straight to onFailure.
            if (!isRetry) {
                refreshTokenAndRetry(
                    requestFailure,
                    retryFunc = {
                        getToken(callback, true)
                    },
                    onFailedCallback = callback::onFailure
                )
                return
            }
            callback.onFailure(requestFailure)
        }
    } catch (e: CancellationException) {
        Log.debug(tag, "CancellationException")
        throw e
    } catch (e: Exception) {
        // Any other exception thrown outside the request block, such as while reading preferences,
        // ends here and is reported as an error.
        reportCallbackErrorStatic(callback, tag, "Exception: ${e.message}")
    }
}
