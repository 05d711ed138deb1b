/*
 * Posts the given map as JSON to the deleteAccountWithBc URL taken from the init result and folds
 * the outcome into a Triple of success flag, parsed result string and ApiFailure. Failures come
 * back as values rather than being thrown: a missing URL, a bad URL, a null or unparsable body, a
 * non-2xx status and any caught exception each set apiError with its own message.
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
import okhttp3.Response
import java.lang.reflect.ParameterizedType

/*------------------------ delete account and BC ----------------------------------*/
internal fun deleteAccountWithBcRequest(
    yceResult: YceInitResult?,
    body: Map<String, Any>,
): Triple<Boolean, String?, ApiFailure?> {
    // Stays false unless the body parses and the HTTP status is 2xx, so a 2xx response whose body
    // fails to parse still reports false.
    var isSuccess = false // the request is success or not
    var responseToken: String? = null
    var apiError: ApiFailure? = null
    // A null init result, user or URL skips the request entirely and falls through to the run
    // block at the end.
    yceResult?.user?.deleteAccountWithBc?.also { requestUrl ->
        try {
            // toHttpUrlOrNull gives null instead of throwing for a string that is not a valid http
            // or https URL, which leads to the builder-is-null error.
            val httpBuilder = requestUrl.toHttpUrlOrNull()?.newBuilder()
            if (httpBuilder != null) {
                // If the adapter returns null, an empty string is posted as the body.
                val jsonBody = YceApiRepositoryUtils.accessMapAdapter.toJson(body) ?: ""
                val request: Request = Request.Builder()
                    .url(httpBuilder.toString())
                    .header("Content-Type", "application/json")
                    .post(jsonBody.toRequestBody(YceApiRepositoryUtils.jsonMediaType))
                    .build()

                // This is a synchronous execute, so the calling thread blocks until a response or
                // an exception arrives, and IO failures land in the catch below.
                val response: Response = FirebasePerfOkHttpClient.execute(YceApiRepositoryUtils.accessHttpClient.newCall(request))

                val responseTypes: ParameterizedType = Types.newParameterizedType(ApiResponse::class.java, String::class.java)
                // string() consumes the body, so it is read once here and reused for parsing and
                // error messages.
                val responseBody = response.body?.string()
                if (responseBody != null) {
                    // A parsing exception becomes null here, so it takes the moshi parsing branch
                    // instead of the outer catch.
                    runCatching {
                        YceApiRepositoryUtils.moshi.adapter<ApiResponse<String>>(responseTypes).fromJson(responseBody)
                    }.getOrNull()?.also { result ->
                        isSuccess = response.isSuccessful
                        if (response.isSuccessful) {
                            responseToken = result.result
                        } else {
                            // The server's own code and message take priority; for example, a 500
                            // response with no errorCode passes "500".
                            apiError = ServerErrorCode.createApiFailure(result.errorCode ?: response.code.toString(),
                                result.error ?: response.message)
                        }
                    } ?: run {
                        apiError = ApiCommonError("moshi parsing error, body: $responseBody")
                    }
                } else {
                    apiError = ApiCommonError("response body is null, message: ${response.message}")
                }
                // release resource
                response.close()
            } else {
                apiError = ApiCommonError("$requestUrl builder is null")
            }
        } catch (e: Exception) {
            // Both error types carry only the exception message; isNetworkError alone picks which
            // one the caller sees.
            apiError = if (YceApiRepositoryUtils.isNetworkError(e)) {
                ApiNetworkError(e.message.toString())
            } else {
                ApiCommonError(e.message.toString())
            }
        }
    } ?: run {
        apiError = ApiCommonError("yceResult -> requestUrl is null")
    }
    // responseToken is set only when a 2xx body parses.
    return Triple(isSuccess, responseToken, apiError)
}
