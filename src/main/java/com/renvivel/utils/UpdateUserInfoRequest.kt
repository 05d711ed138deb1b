/*
 * Posts a user info update to the updateWithBc URL from the init result. It returns the outcome as
 * a Triple of success flag, string result and failure, and touches no callbacks or preferences.
 * The body map is written as JSON and sent with a synchronous OkHttp call wrapped by Firebase
 * performance tracing. The reply is parsed as ApiResponse<String>.
 */
package com.renvivel.utils

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.ApiNetworkError
import com.renvivel.yce.model.ApiResponse
import com.renvivel.yce.model.ServerErrorCode
import com.renvivel.yce.model.YceInitResult
import com.squareup.moshi.Types
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun updateUserInfoRequest(
    yceResult: YceInitResult?,
    body: Map<String, Any?>
): Triple<Boolean, String?, ApiFailure?> {
    // When the init result, its user or the updateWithBc URL is null, no request is sent and the
    // last line returns a failure.
    return yceResult?.user?.updateWithBc?.let { requestUrl ->
        try {
            var apiFailure: ApiFailure? = null
            // toHttpUrlOrNull gives null for a malformed or non-HTTP URL, which leads to the
            // "builder is null" failure below.
            val url = requestUrl.toHttpUrlOrNull()?.newBuilder()
            var result: String? = null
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
                val type = Types.newParameterizedType(ApiResponse::class.java, String::class.java)
                val responseBodyStr = response.body?.string()
                responseBodyStr?.let {
                    val apiResponse = runCatching {
                        @Suppress("UNCHECKED_CAST")
                        YceApiRepositoryUtils.moshi.adapter<Any>(type).fromJson(it) as ApiResponse<String>?
                    }.getOrNull()
                    // The returned flag is true only for a 2xx status with a parsable body, and
                    // result may still be null in that case.
                    if (apiResponse != null) {
                        isSuccessful = response.isSuccessful
                        if (response.isSuccessful) {
                            result = apiResponse.result
                        } else {
                            // For example, a 404 reply whose body has no errorCode yields a
                            // failure built from "404" and the HTTP status message.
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
                } ?: run {
                    apiFailure = ApiCommonError("response body is null, message: ${response.message}")
                }
                response.close()
            } else {
                apiFailure = ApiCommonError("$requestUrl builder is null")
            }
            Triple(isSuccessful, result, apiFailure)
        } catch (e: Exception) {
            // Any thrown exception, including one from parsing the URL or reading the body,
            // becomes a false Triple, classified as network or common by isNetworkError.
            val apiFailure =
                if (YceApiRepositoryUtils.isNetworkError(e)) ApiNetworkError(e.message.toString()) else ApiCommonError(
                    e.message.toString()
                )
            Triple(false, null, apiFailure)
        }
    } ?: Triple(false, null, ApiCommonError("yceResult -> requestUrl is null"))
}
