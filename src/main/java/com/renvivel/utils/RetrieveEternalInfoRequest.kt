/*
 * Sends a blocking JSON POST to the auth endpoint from the init result and decodes the reply as
 * ApiResponse of T. Every outcome is returned as a Triple of success flag, result and failure
 * rather than thrown. Missing or invalid URLs, non-2xx codes, unparsable bodies and exceptions
 * each produce a distinct failure. T is reified so the generic response type can be built at
 * runtime for Moshi.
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
import kotlin.Triple
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

internal suspend inline fun <reified T : Any> retrieveEternalInfoRequest(
    yceResult: YceInitResult?,
    body: Map<String, Any?>
): Triple<Boolean, T?, ApiFailure?> {
    // These start as failure defaults, so any early return or caught exception reports
    // isSuccessful false and a null result.
    var isSuccessful = false
    var result: T? = null
    var apiFailure: ApiFailure? = null

    try {
        // A null init result or a null user.auth field yields an ApiCommonError without any
        // network call.
        val requestUrl = yceResult?.user?.auth
        if (requestUrl == null) {
            apiFailure = ApiCommonError("yceResult -> requestUrl is null")
            return Triple(isSuccessful, result, apiFailure)
        }

        // toHttpUrlOrNull returns null for a string that is not an http or https URL, such as a
        // bare path, which is reported here instead of throwing.
        val urlBuilder = requestUrl.toHttpUrlOrNull()?.newBuilder()
        if (urlBuilder == null) {
            apiFailure = ApiCommonError("$requestUrl builder is null")
            return Triple(isSuccessful, result, apiFailure)
        }

        // The map is serialized with the shared adapter, and orEmpty sends an empty body if the
        // adapter returns null.
        val request =
            Request.Builder()
                .url(urlBuilder.toString())
                .header("Content-Type", "application/json")
                .post(
                    YceApiRepositoryUtils.accessMapAdapter
                        .toJson(body)
                        .orEmpty()
                        .toRequestBody(YceApiRepositoryUtils.jsonMediaType)
                )
                .build()

        // FirebasePerfOkHttpClient.execute runs the call synchronously on the current thread and
        // records it for Firebase Performance Monitoring.
        val response =
            FirebasePerfOkHttpClient.execute(
                YceApiRepositoryUtils.accessHttpClient.newCall(request)
            )

        // Because T is reified, a runtime type such as ApiResponse<AuthResult> can be built, which
        // Moshi needs to decode the generic result field.
        val resultType =
            Types.newParameterizedType(ApiResponse::class.java, T::class.java)

        // A response body can be read only once, so its text is kept here; this local shadows the
        // body parameter from now on.
        val body = response.body?.string()

        if (response.body != null && body != null) {
            val apiResponse: ApiResponse<T>? =
                runCatching<ApiResponse<T>?> {
                    YceApiRepositoryUtils.moshi
                            .adapter<ApiResponse<T>>(resultType)
                            .fromJson(body)
                        }.
                    getOrNull()

            if (apiResponse != null) {
                // The HTTP status decides success; on a non-2xx code, the error code and message
                // come from the body, falling back to the status code (for example "500") and the
                // status message.
                isSuccessful = response.isSuccessful
                if (isSuccessful) {
                    result = apiResponse.result
                } else {
                    apiFailure =
                        ServerErrorCode.createApiFailure(
                            errorCode =
                            apiResponse.errorCode ?: response.code.toString(),
                            error = apiResponse.error ?: response.message,
                        )
                }
            } else {
                apiFailure = ApiCommonError("moshi parsing error, body: $body")
            }
        } else {
            apiFailure = ApiCommonError("response body is null, message: ${response.message}")
        }
        response.close()
    } catch (e: Exception) {
        // isNetworkException decides between a network error and a general error; if the exception
        // has no message, the text "null" is used.
        apiFailure =
            when {
                YceApiRepositoryUtils.isNetworkException(e) -> ApiNetworkError(e.message.toString())
                else -> ApiCommonError(e.message.toString())
            }
    }

    return Triple(isSuccessful, result, apiFailure)
}
