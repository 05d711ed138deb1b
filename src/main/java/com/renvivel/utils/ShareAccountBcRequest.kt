/*
 * Sends the sharer and sharee tokens as a JSON POST to the share-account URL taken from the init
 * result, and turns the reply into a Triple of HTTP success flag, parsed ShareResult and failure.
 * The call runs synchronously on the calling coroutine. Moshi decodes the body as
 * ApiResponse<ShareResult>. Exceptions, a missing URL, an unreadable body or an error status
 * become an ApiFailure rather than escaping. shareAccountStep treats a non-null ShareResult as
 * success and otherwise retries or reports the failure.
 */
package com.renvivel.utils

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.ApiNetworkError
import com.renvivel.yce.model.ApiResponse
import com.renvivel.yce.model.ServerErrorCode
import com.renvivel.yce.model.ShareResult
import com.renvivel.yce.model.YceInitResult
import com.squareup.moshi.Types
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Performs HTTP request for share account BC operation.
 * Makes HTTP request to the share account endpoint of the user.
 *
 * @param yceResult YCE initialization result containing BC endpoint URL
 * @param body Map containing request parameters (shareeAccessToken, sharerAccessToken)
 * @return Triple containing success flag, ShareResult data, and error
 */
internal suspend fun YceApiRepositoryUtils.shareAccountBcRequest(
    yceResult: YceInitResult?,
    body: Map<String, Any>
): Triple<Boolean, ShareResult?, ApiFailure?> {
    // These defaults mean failure: when a branch below bails out, the caller gets false and a null
    // result, with apiFailure saying why.
    var isSuccess = false
    var errorResponseData: ShareResult? = null
    var apiFailure: ApiFailure? = null

    try {
        val apiPath = yceResult?.user?.shareAccount

        if (apiPath != null) {
            val url = apiPath.toHttpUrlOrNull()
            val urlBuilder = url?.newBuilder()
            if (url != null && urlBuilder != null) {
                val json = accessMapAdapter().toJson(body)
                // An empty body is sent if the adapter produces no JSON, rather than aborting.
                val bodyJson = json ?: ""
                val httpRequest = Request.Builder()
                    .url(urlBuilder.toString())
                    .header("Content-Type", "application/json")
                    .post(bodyJson.toRequestBody(jsonMediaType))
                    .build()
                val response = FirebasePerfOkHttpClient.execute(accessHttpClient().newCall(httpRequest))
                val type = Types.newParameterizedType(ApiResponse::class.java, ShareResult::class.java)
                // string() consumes the OkHttp body, so it is read once here and reused for both
                // parsing and error messages.
                val responseBody = response.body?.string()
                if (responseBody != null) {
                    // Parse errors become null, so a non-JSON reply turns into a parsing
                    // ApiFailure that carries the raw body.
                    val parsedResponse = runCatching {
                        moshi.adapter<ApiResponse<ShareResult>>(type).fromJson(responseBody)
                    }.getOrNull()
                    if (parsedResponse != null) {
                        // The flag follows the HTTP 2xx status only after the body parsed. A 2xx
                        // reply whose result is null still returns true with no data.
                        isSuccess = response.isSuccessful
                        if (response.isSuccessful) {
                            errorResponseData = parsedResponse.result
                        } else {
                            // The server's own code wins. A 403 reply with no errorCode field
                            // passes "403" and the HTTP reason phrase to createApiFailure.
                            val errorCode = parsedResponse.errorCode ?: response.code.toString()
                            apiFailure =
                                ServerErrorCode.createApiFailure(
                                    errorCode,
                                    parsedResponse.error ?: response.message
                                )
                        }
                    } else {
                        apiFailure = ApiCommonError("moshi parsing error, body: $responseBody")
                    }
                } else {
                    apiFailure = ApiCommonError("response body is null, message: ${response.message}")
                }
                response.close()
            } else {
                apiFailure = ApiCommonError("$apiPath builder is null")
            }
        } else {
            apiFailure = ApiCommonError("yceResult -> requestUrl is null")
        }
    } catch (throwable: Exception) {
        // The exception is classified so callers can tell connectivity problems (ApiNetworkError)
        // from all other exceptions (ApiCommonError).
        apiFailure = if (throwable.isNetworkException()) {
            ApiNetworkError(throwable.message.toString())
        } else {
            ApiCommonError(throwable.message.toString())
        }
    }

    return Triple(isSuccess, errorResponseData, apiFailure)
}
