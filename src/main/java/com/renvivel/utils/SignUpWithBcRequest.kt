/*
 * Sends the sign-up-with-BC POST request and folds the outcome into a Triple of HTTP success flag,
 * unwrapped result and failure. The endpoint comes from the init result's user.signUpWithBc URL.
 * The map body is serialized with the shared map adapter, and the reply is decoded as an
 * ApiResponse wrapper whose result field is returned. A missing or malformed URL, a null or
 * undecodable body, a non-2xx status and a thrown Exception each produce an ApiFailure instead of
 * propagating.
 */
package com.renvivel.utils

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.ApiNetworkError
import com.renvivel.yce.model.ApiResponse
import com.renvivel.yce.model.ServerErrorCode
import com.renvivel.yce.model.SignUpWithBcResult
import com.renvivel.yce.model.YceInitResult
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun requestSignUpWithBc(
    yceResult: YceInitResult?,
    requestBody: Map<String, Any?>
): Triple<Boolean, SignUpWithBcResult?, ApiFailure?> {
    var isSuccessful = false
    var response: SignUpWithBcResult? = null
    var error: ApiFailure? = null

    try {
        // A null init result, user or signUpWithBc URL falls through to the run block below.
        yceResult?.user?.signUpWithBc?.let { requestUrl ->
            val httpUrl = requestUrl.toHttpUrlOrNull()
            val urlBuilder = httpUrl?.newBuilder()

            if (httpUrl != null && urlBuilder != null) {
                // Define the actual generic type: ApiResponse<SignUpWithBcResult>
                val wrapperType = Types.newParameterizedType(
                    ApiResponse::class.java,
                    SignUpWithBcResult::class.java
                )

                // orEmpty turns a null serialization into an empty string, so the POST still has a
                // body.
                val requestJson = YceApiRepositoryUtils.accessMapAdapter.toJson(requestBody).orEmpty()

                val request = Request.Builder()
                    .url(urlBuilder.toString())
                    .addHeader("Content-Type", "application/json")
                    .post(requestJson.toRequestBody(YceApiRepositoryUtils.jsonMediaType))
                    .build()

                val call: Call = YceApiRepositoryUtils.accessHttpClient.newCall(request)
                // Executes the call synchronously on the current thread while Firebase Performance
                // records it.
                val result: okhttp3.Response = FirebasePerfOkHttpClient.execute(call)
                val body = result.body?.string()

                if (body != null) {
                    // Decoding errors are caught here, so a malformed body becomes a parsing
                    // failure that carries the raw body instead of reaching the outer catch.
                    val parsed: ApiResponse<SignUpWithBcResult>? = try {
                        // Create an adapter for ApiResponse<SignUpWithBcResult>
                        val jsonAdapter: JsonAdapter<ApiResponse<SignUpWithBcResult>> =
                            YceApiRepositoryUtils.moshi.adapter(wrapperType)
                        jsonAdapter.fromJson(body)
                    } catch (_: Throwable) {
                        null
                    }

                    if (parsed != null) {
                        isSuccessful = result.isSuccessful
                        if (result.isSuccessful) {
                            response = parsed.result  // <-- unwrap "result"
                        } else {
                            // Server-provided values win. For example, a 500 reply whose JSON
                            // lacks both errorCode and error yields code "500" and the HTTP status
                            // message.
                            val code = parsed.errorCode ?: result.code.toString()
                            val msg = parsed.error ?: result.message
                            error = ServerErrorCode.createApiFailure(code, msg)
                        }
                    } else {
                        error = ApiCommonError("moshi parsing error, body: $body")
                    }
                } else {
                    error = ApiCommonError("response body is null, message: ${result.message}")
                }
                result.close()
            } else {
                error = ApiCommonError("$requestUrl builder is null")
            }
        } ?: run { error = ApiCommonError("yceResult -> requestUrl is null") }
    } catch (e: Exception) {
        // isNetworkError decides between a network failure and a general one; the message is
        // stringified, so a null message becomes the text "null".
        error = if (YceApiRepositoryUtils.isNetworkError(e)) {
            ApiNetworkError(e.message.toString())
        } else {
            ApiCommonError(e.message.toString())
        }
    }

    return Triple(isSuccessful, response, error)
}
