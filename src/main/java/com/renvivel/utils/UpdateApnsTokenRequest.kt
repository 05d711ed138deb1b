/*
 * Posts the APNs token update to the init result's user.update URL and reports the outcome as a
 * Triple of HTTP success flag, result string and failure. It follows the same path as the sign-up
 * request. The map body is serialized, the call is executed through Firebase Performance's OkHttp
 * wrapper and an ApiResponse<String> wrapper is decoded. Then result is unwrapped on 2xx, or a
 * server failure is built from the error fields otherwise.
 */
package com.renvivel.utils

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.ApiNetworkError
import com.renvivel.yce.model.ApiResponse
import com.renvivel.yce.model.ServerErrorCode
import com.renvivel.yce.model.YceInitResult
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * @Description: The actual updateApnsToken request operation. Returns a triple value.
 */
internal suspend fun requestUpdateApnsToken(
    yceResult: YceInitResult?,
    requestBody: Map<String, Any?>
): Triple<Boolean, String?, ApiFailure?> {
    // isSuccessful becomes true only when the body decoded and the status was 2xx; response and
    // error stay null unless a branch below sets them.
    var isSuccessful = false
    var response: String? = null
    var error: ApiFailure? = null

    try {
        // When the init result, its user or the update URL is missing, no request is made and the
        // run block records the failure.
        yceResult?.user?.update?.let { requestUrl ->
            val updateApnsTokenUrl = requestUrl.toHttpUrlOrNull()
            val urlBuilder = updateApnsTokenUrl?.newBuilder()
            // toHttpUrlOrNull returns null for a string that is not a well-formed http or https
            // URL, which leads to the builder-is-null failure.
            if (updateApnsTokenUrl != null && urlBuilder != null) {
                // Define the actual generic type: ApiResponse<String>
                val wrapperType = Types.newParameterizedType(
                    ApiResponse::class.java,
                    String::class.java
                )

                val requestJson = YceApiRepositoryUtils.accessMapAdapter.toJson(requestBody).orEmpty()

                val request = Request.Builder()
                    .url(urlBuilder.toString())
                    .addHeader("Content-Type", "application/json")
                    .post(requestJson.toRequestBody(YceApiRepositoryUtils.jsonMediaType))
                    .build()

                val call: Call = YceApiRepositoryUtils.accessHttpClient.newCall(request)
                val result: okhttp3.Response = FirebasePerfOkHttpClient.execute(call)
                // The body can be consumed only once, so it is read fully into this string and
                // decoded from that copy.
                val body = result.body?.string()

                if (body != null) {
                    val parsed: ApiResponse<String>? = try {
                        // Create an adapter for ApiResponse<String>
                        val jsonAdapter: JsonAdapter<ApiResponse<String>> =
                            YceApiRepositoryUtils.moshi.adapter(wrapperType)
                        jsonAdapter.fromJson(body)
                    } catch (e: Throwable) {
                        null
                    }

                    if (parsed != null) {

                        // A decodable error body on a non-2xx reply still counts as parsed; the
                        // flag then records false, and the failure is built from its fields.
                        isSuccessful = result.isSuccessful
                        if (result.isSuccessful) {
                            response = parsed.result
                        } else {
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
        // Network-type exceptions become ApiNetworkError and all others become ApiCommonError,
        // both carrying the exception message.
        error = if (YceApiRepositoryUtils.isNetworkError(e)) {
            ApiNetworkError(e.message.toString())
        } else {
            ApiCommonError(e.message.toString())
        }
    }

    return Triple(isSuccessful, response, error)
}
