/*
 * Posts a JSON map to the cancel-share URL taken from the init result and turns the reply into a
 * Triple of success flag, result string and failure. The call runs through OkHttp, wrapped by
 * Firebase Performance, and the body is parsed by Moshi as ApiResponse<String>. Every missing
 * piece along the way sets a descriptive ApiCommonError instead of returning early. Exceptions are
 * caught and classified, so callers only read the triple.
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

// region ----- Cancel Sharing APIs -----

internal suspend fun cancelSharingRequest(
    yceResult: YceInitResult?,
    paramsMap: MutableMap<String, Any>
): Triple<Boolean, String?, ApiFailure?> {
    // These defaults mean every failure path returns false with a null result.
    var success: Boolean = false
    var result: String? = null
    var failure: ApiFailure? = null

    try {
        // A null init result, user or cancelShareAccount URL all lead to the "requestUrl is null"
        // failure.
        yceResult?.user?.cancelShareAccount?.let { requestUrl ->
            val urlBuilder = requestUrl.toHttpUrlOrNull()?.newBuilder()

            urlBuilder?.let {
                // If serialization yields null, an empty body with the JSON media type is posted
                // instead.
                val body = YceApiRepositoryUtils.accessMapAdapter.toJson(paramsMap)?.toRequestBody(YceApiRepositoryUtils.jsonMediaType)
                val request = Request.Builder()
                    .url(it.toString())
                    .addHeader("Content-Type", "application/json")
                    .post(body ?: "".toRequestBody(YceApiRepositoryUtils.jsonMediaType))
                    .build()

                // execute blocks the current thread until the response arrives, even though this
                // function is suspend.
                val response = FirebasePerfOkHttpClient.execute(YceApiRepositoryUtils.accessHttpClient.newCall(request))
                // Builds the generic type ApiResponse<String> so that Moshi can pick the matching
                // adapter.
                val responseType = Types.newParameterizedType(
                    ApiResponse::class.java,
                    String::class.java
                )

                response.body?.run {
                    // The body can be read only once, so it is kept in a variable for the
                    // parse-error message.
                    val bodyString = string()
                    runCatching {
                        YceApiRepositoryUtils.moshi.adapter<ApiResponse<String>>(responseType).fromJson(bodyString)
                    }.getOrNull()?.let {
                        // success is set only after parsing succeeds, so a 2xx reply with an
                        // unreadable body returns false with a Moshi failure.
                        success = response.isSuccessful

                        if (response.isSuccessful) {
                            result = it.result
                        } else {
                            // For example, a 404 reply whose JSON lacks errorCode and error maps
                            // to code "404" with the HTTP status message.
                            val errorCode = it.errorCode ?: response.code.toString()
                            val errorDesc = it.error ?: response.message
                            failure = ServerErrorCode.createApiFailure(errorCode, errorDesc)
                        }
                    } ?: run {
                        failure = ApiCommonError("moshi parsing error, body: $bodyString")
                    }
                } ?: run {
                    failure = ApiCommonError("response body is null, message: ${response.message}")
                }

                response.close()
            } ?: run {
                // Reached when OkHttp cannot parse the URL string.
                failure = ApiCommonError("$requestUrl builder is null")
            }
        } ?: run {
            failure = ApiCommonError("yceResult -> requestUrl is null")
        }
    } catch (e: Exception) {
        if (YceApiRepositoryUtils.isNetworkError(e)) failure = ApiNetworkError(e.message.toString())
        else failure = ApiCommonError(e.message.toString())
    }

    return Triple(success, result, failure)
}

// endregion
