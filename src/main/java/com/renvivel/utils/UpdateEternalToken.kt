/*
 * Exchanges an eternal id for a new access and refresh token pair and stores them in EternalPrefs.
 * It posts a JSON map with the eternal account type, the id and a misc map to the auth URL from
 * the init result. It parses the reply as ApiResponse<AuthResult> and turns each outcome into a
 * Triple of success flag, result and failure. Success is signalled by setting the caller's
 * BooleanRef rather than by a return value. Any outcome without a result goes to onFailedCallback
 * instead.
 */
package com.renvivel.utils

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.renvivel.credit.EternalAccountInfo
import com.renvivel.credit.EternalPrefs
import com.renvivel.yce.AuthUserType
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.ApiNetworkError
import com.renvivel.yce.model.ApiResponse
import com.renvivel.yce.model.AuthResult
import com.renvivel.yce.model.ServerErrorCode
import com.pf.common.utility.Log
import com.squareup.moshi.Types
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * This function is used to request server to update eternal access token.
 * On success the new tokens are saved and [isSuccess] is set, otherwise [onFailedCallback] is invoked.
 **/
internal suspend fun CoroutineScope.updateEternalToken(
    eternalId: String,
    tag: String,
    isSuccess: Ref.BooleanRef,
    onFailedCallback: ((ApiFailure) -> Unit)
) {
    val yceResult = YceApiRepositoryUtils.apiCallback?.fetchInitResult()
    // misc is always in the body, but it holds gptId only when a user id is known; otherwise it is
    // an empty map.
    val body = mapOf("accType" to AuthUserType.eternal.value, "eternalId" to eternalId, "misc" to buildMap<String, Any> {
            YceApiRepositoryUtils.apiCallback?.getUserId()?.let { put("gptId", it) }
        }
    )

    Log.debug(
        "YceApiRepositoryUtils",
        "$tag: accType = ${body["accType"]}, " +
                "eternalId = ${body["eternalId"]}, " +
                "misc = ${body["misc"]}"
    )
    // The async block is awaited at once, so this function suspends until the HTTP exchange
    // finishes; execute is OkHttp's synchronous call.
    val (isSuccessful, result, apiFailure) = async {
        yceResult?.user?.auth?.let { requestUrl ->
            try {
                var apiFailure: ApiFailure? = null
                val url = requestUrl.toHttpUrlOrNull()?.newBuilder()
                var result: AuthResult? = null
                var isSuccessful = false
                if (url != null) {
                    // Prepare request body
                    val jsonBody = YceApiRepositoryUtils.accessMapAdapter().toJson(body) ?: ""
                    val httpRequest = Request.Builder()
                        .url(url.toString())
                        .header("Content-Type", "application/json")
                        .post(jsonBody.toRequestBody(YceApiRepositoryUtils.jsonMediaType))
                        .build()

                    // Execute Call
                    val response = FirebasePerfOkHttpClient.execute(YceApiRepositoryUtils.accessHttpClient().newCall(httpRequest))
                    val type = Types.newParameterizedType(ApiResponse::class.java, AuthResult::class.java)
                    val responseBodyStr = response.body?.string()
                    responseBodyStr?.let {
                        val apiResponse = runCatching {
                            @Suppress("UNCHECKED_CAST")
                            YceApiRepositoryUtils.moshi.adapter<Any>(type).fromJson(it) as ApiResponse<AuthResult>?
                        }.getOrNull()
                        // isSuccessful follows the HTTP status only when the body parses. For
                        // example, a 500 reply with a parsable body gives false plus a failure
                        // built from the server errorCode, or from "500" when errorCode is absent.
                        // A 200 reply whose body fails to parse stays false with a parse error.
                        if (apiResponse != null) {
                            isSuccessful = response.isSuccessful
                            if (response.isSuccessful) {
                                result = apiResponse.result
                            } else {
                                apiFailure = ServerErrorCode.createApiFailure(
                                    apiResponse.errorCode
                                        ?: response.code
                                            .toString(), // error code from server response, or else the http status code
                                    apiResponse.error ?: response.message
                                )
                            }
                        } else {
                            apiFailure = ApiCommonError("moshi parsing error, body: $it")
                        }
                    } ?: apply {
                        apiFailure = ApiCommonError("response body is null, message: ${response.message}")
                    }
                    response.close()
                } else {
                    apiFailure = ApiCommonError("$requestUrl builder is null")
                }
                Triple(isSuccessful, result, apiFailure)
            } catch (e: Exception) {
                // Exceptions are sorted into network or common failures by isNetworkError; the
                // message is the exception's message, or the text null when it has none.
                val apiFailure = if (YceApiRepositoryUtils.isNetworkError(e)) ApiNetworkError(e.message.toString()) else ApiCommonError(e.message.toString())
                Triple(false, null, apiFailure)
            }
        } ?: Triple(false, null, ApiCommonError("yceResult -> requestUrl is null"))
    }.await()

    Log.debug("YceApiRepositoryUtils", "$tag: isSuccessful = $isSuccessful, result = $result, apiFailure = $apiFailure")
    // Only a non-null result counts as success. A 2xx reply whose result is null has no apiFailure
    // either, so it ends in onFailedCallback with the "Unknown error" fallback.
    result?.let {
        // The stored record pairs the new tokens with the same eternalId that was passed in.
        EternalPrefs.saveEternalAccountInfo(EternalAccountInfo(it.accessToken, it.refreshToken, eternalId).toJson())
        isSuccess.element = true
    } ?: apply {
        onFailedCallback.invoke(apiFailure ?: ApiCommonError("Unknown error occurred during $tag"))
    }
}
