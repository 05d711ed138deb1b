/*
 * Sends a blocking JSON POST to the refresh URL from the init result and parses the reply as
 * ApiResponse<RefreshTokenResult> with Moshi. Every outcome becomes a Triple of success flag,
 * result and failure. Missing URL, bad URL, empty body, unparseable body, HTTP error and thrown
 * exceptions each produce their own failure instead of propagating.
 */
package com.renvivel.utils

import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.ApiNetworkError
import com.renvivel.yce.model.ApiResponse
import com.renvivel.yce.model.RefreshTokenResult
import com.renvivel.yce.model.ServerErrorCode.Companion.createApiFailure
import com.renvivel.yce.model.YceInitResult
import com.squareup.moshi.Types
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal fun refreshTokenRequestBlock(
    yceResult: YceInitResult?,
    requestBody: Map<String, Any?>
): Triple<Boolean, RefreshTokenResult?, ApiFailure?> {
    // These defaults are returned unchanged on any path that never assigns them, so a failed path
    // yields false and a null result.
    var isSuccessful = false
    var result: RefreshTokenResult? = null
    var apiFailure: ApiFailure? = null

    // A null init result or missing user refresh URL falls through to the "requestUrl is null"
    // failure below.
    val requestUrl = yceResult?.user?.refresh
    try {
        requestUrl?.let {
            val httpUrl = it.toHttpUrlOrNull()
            val urlBuilder = httpUrl?.newBuilder()
            if (httpUrl != null && urlBuilder != null) {
                // orEmpty turns a null serializer result into an empty string so the request can
                // still be built.
                val json = YceApiRepositoryUtils.accessMapAdapter.toJson(requestBody).orEmpty()
                val request = Request.Builder()
                    .url(urlBuilder.toString())
                    .header("Content-Type", "application/json")
                    .post(json.toRequestBody(YceApiRepositoryUtils.jsonMediaType))
                    .build()
                // execute blocks the calling thread until the server answers or the call throws.
                val response = YceApiRepositoryUtils.accessHttpClient.newCall(request).execute()
                val moshiType = Types.newParameterizedType(ApiResponse::class.java, RefreshTokenResult::class.java)
                val body = response.body?.string()

                if (body != null) {
                    // A parse exception is swallowed into null, which leads to the "moshi parsing
                    // error" failure carrying the raw body.
                    val apiResponse = runCatching { YceApiRepositoryUtils.moshi.adapter<ApiResponse<RefreshTokenResult>>(moshiType).fromJson(body) }.getOrNull()
                    if (apiResponse != null) {
                        // The flag is set only after the body parses, so an unparseable 200 reply
                        // still reports false.
                        isSuccessful = response.isSuccessful
                        if (response.isSuccessful) {
                            result = apiResponse.result
                        } else {
                            // Server-supplied fields win over HTTP ones; for example, a 401 reply
                            // with no errorCode gives code "401" and, without an error text, the
                            // HTTP status message.
                            val code = apiResponse.errorCode ?: response.code.toString()
                            val errorMessage = apiResponse.error ?: response.message
                            apiFailure = createApiFailure(code, errorMessage)
                        }
                    } else {
                        apiFailure = ApiCommonError("moshi parsing error, body: $body")
                    }
                } else {
                    apiFailure = ApiCommonError("response body is null, message: ${response.message}")
                }
                response.close()
            } else {
                apiFailure = ApiCommonError("$it builder is null")
            }
        } ?: run {
            apiFailure = ApiCommonError("yceResult -> requestUrl is null")
        }
    } catch (e: Exception) {
        // isNetworkException separates network exceptions, reported as ApiNetworkError, from all
        // other exceptions, which become ApiCommonError.
        if (e.isNetworkException()) {
            apiFailure = ApiNetworkError(e.message.toString())
        } else {
            apiFailure = ApiCommonError(e.message.toString())
        }
    }
    return Triple(isSuccessful, result, apiFailure)
}
