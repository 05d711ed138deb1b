/*
 * Posts the parameters as JSON to the authWithBc URL from the init result and turns the reply into
 * an (isSuccessful, result, failure) triple. A missing or unparsable URL, a null or unparsable
 * body, a non-2xx status or a thrown Exception each becomes an ApiFailure instead of propagating.
 * isSuccessful becomes true only when the body parsed and the HTTP status was 2xx.
 */
package com.renvivel.utils

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.ApiNetworkError
import com.renvivel.yce.model.ApiResponse
import com.renvivel.yce.model.AuthWithBcResult
import com.renvivel.yce.model.ServerErrorCode
import com.renvivel.yce.model.YceInitResult
import com.squareup.moshi.Types
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

internal suspend fun fetchAuthWithBc(
    yceResult: YceInitResult?,
    params: Map<String, Any?>
): Triple<Boolean, AuthWithBcResult?, ApiFailure?> {
    var isSuccessful = false
    var result: AuthWithBcResult? = null
    var apiFailure: ApiFailure? = null
    val url = yceResult?.user?.authWithBc
    try {
        if (url != null) {
            val urlBuilder = url.toHttpUrlOrNull()?.newBuilder()
            if (urlBuilder != null) {
                val adapter = YceApiRepositoryUtils.accessMapAdapter()
                // A null JSON from the adapter posts an empty body.
                val jsonBody = adapter.toJson(params) ?: ""
                val request = Request.Builder()
                    .url(urlBuilder.toString())
                    .header("Content-Type", "application/json")
                    .post(jsonBody.toRequestBody(YceApiRepositoryUtils.jsonMediaType))
                    .build()

                val response = FirebasePerfOkHttpClient.execute(YceApiRepositoryUtils.accessHttpClient().newCall(request))

                val responseType = Types.newParameterizedType(
                    ApiResponse::class.java, AuthWithBcResult::class.java
                )

                val responseBody = response.body
                // string() consumes the body, so this is the only read. A null body becomes a
                // failure carrying the HTTP message.
                val responseString = responseBody?.string()
                if (responseBody != null && responseString != null) {
                    // Any Throwable thrown while parsing becomes null, which is reported below
                    // together with the raw body text.
                    val apiResult = try {
                        YceApiRepositoryUtils.moshi.adapter<ApiResponse<AuthWithBcResult>>(responseType)
                            .fromJson(responseString)
                    } catch (t: Throwable) {
                        null
                    }
                    if (apiResult != null) {
                        // The success flag follows the HTTP status, not the body's errorCode. A
                        // 2xx reply can still carry a null result.
                        isSuccessful = response.isSuccessful
                        if (response.isSuccessful) { // same as response.code in 200..299
                            result = apiResult.result
                            apiFailure = null
                        } else {
                            result = null
                            apiFailure = apiResult.let {
                                // The body's errorCode and error take priority, and the HTTP
                                // status stands in when they are absent. For example, a 404 reply
                                // with no errorCode is mapped from "404".
                                ServerErrorCode.createApiFailure(
                                    it.errorCode ?: response.code.toString(),
                                    it.error ?: response.message
                                )
                            }
                        }
                    } else {
                        result = null
                        apiFailure = ApiCommonError("moshi parsing error, body: $responseString")
                    }
                } else {
                    result = null
                    apiFailure = ApiCommonError("response body is null, message: ${response.message}")
                }
                response.close()
            } else {
                result = null
                apiFailure = ApiCommonError("$url builder is null")
            }
        } else {
            result = null
            apiFailure = ApiCommonError("yceResult -> requestUrl is null")
        }
    } catch (exception: Exception) {
        result = null
        // Exceptions that isNetworkException accepts become ApiNetworkError, and all others become
        // ApiCommonError. A missing exception message turns into the text "null".
        apiFailure = if (YceApiRepositoryUtils.isNetworkException(exception)) {
            ApiNetworkError(exception.message.toString())
        } else {
            ApiCommonError(exception.message.toString())
        }
    }

    return Triple(isSuccessful, result, apiFailure)
}
