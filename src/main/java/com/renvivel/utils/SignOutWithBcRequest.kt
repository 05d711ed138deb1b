/*
 * POSTs the sign-out parameters as JSON to the revokeWithBc URL from the init result and returns a
 * Triple of HTTP success flag, String result and failure. It follows the same path as the
 * share-account request: validate the URL, execute the call synchronously, read the body once,
 * decode it as ApiResponse<String>, then map an error status to a ServerErrorCode failure. Null
 * values in the map are allowed here, unlike the share request.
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

/**
 * Performs HTTP request to call YCE signOutWithBc API endpoint.
 * Makes POST request with JSON body.
 *
 * @param yceResult YCE initialization result containing BC endpoint URL
 * @param body Map containing signOut request parameters
 * @return Triple containing success flag, result data, and error
 */
internal suspend fun YceApiRepositoryUtils.signOutWithBcRequest(
    yceResult: YceInitResult?,
    body: Map<String, Any?>
): Triple<Boolean, String?, ApiFailure?> {
    // Until the request succeeds, the result stays false and null, with apiFailure set by
    // whichever branch stopped.
    var isSuccess = false
    var errorResponseData: String? = null
    var apiFailure: ApiFailure? = null

    try {
        val revokeWithBc = yceResult?.user?.revokeWithBc

        if (revokeWithBc != null) {
            // If the configured string is not a valid http or https URL, it parses to null and
            // takes the builder-is-null branch.
            val url = revokeWithBc.toHttpUrlOrNull()
            val urlBuilder = url?.newBuilder()
            if (url != null && urlBuilder != null) {
                val json = accessMapAdapter().toJson(body)

                val bodyJson = json ?: ""
                val httpRequest = Request.Builder()
                    .url(urlBuilder.toString())
                    .header("Content-Type", "application/json")
                    .post(bodyJson.toRequestBody(jsonMediaType))
                    .build()
                val response = FirebasePerfOkHttpClient.execute(accessHttpClient().newCall(httpRequest))
                val type = Types.newParameterizedType(ApiResponse::class.java, String::class.java)
                // The OkHttp body can be consumed only once, so its text is kept for both decoding
                // and the error messages.
                val responseBody = response.body?.string()
                if (responseBody != null) {
                    // A decoding exception is turned into null, so malformed replies report the
                    // raw body instead of throwing.
                    val parsedResponse = runCatching {
                        moshi.adapter<ApiResponse<String>>(type).fromJson(responseBody)
                    }.getOrNull()

                    if (parsedResponse != null) {
                        // Set only when the body decoded. A 2xx reply with a null result therefore
                        // returns true with a null string.
                        isSuccess = response.isSuccessful
                        if (response.isSuccessful) {
                            errorResponseData = parsedResponse.result
                        } else {
                            // For example, a 500 reply whose JSON lacks errorCode maps to code
                            // "500", with the server's error text or else the HTTP reason phrase.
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
                apiFailure = ApiCommonError("$revokeWithBc builder is null")
            }
        } else {
            apiFailure = ApiCommonError("yceResult -> requestUrl is null")
        }
    } catch (throwable: Exception) {
        // Thrown exceptions are sorted into network and general failures so callers can react to
        // connectivity loss separately.
        apiFailure = if (throwable.isNetworkException()) {
            ApiNetworkError(throwable.message.toString())
        } else {
            ApiCommonError(throwable.message.toString())
        }
    }

    return Triple(isSuccess, errorResponseData, apiFailure)
}
