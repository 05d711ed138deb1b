/*
 * Posts the given parameters as JSON to the auth URL in the init result and returns the outcome as
 * a Triple of success flag, result and failure instead of calling back. It reads the URL from
 * yceResult, sends the request, and parses the body as ApiResponse<AuthResult>. It then maps each
 * outcome, including thrown exceptions, to a Triple.
 */
package com.renvivel.utils

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.ApiNetworkError
import com.renvivel.yce.model.ApiResponse
import com.renvivel.yce.model.AuthResult
import com.renvivel.yce.model.ServerErrorCode
import com.renvivel.yce.model.YceInitResult
import com.squareup.moshi.Types
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun fetchAuthResponse(
        yceResult: YceInitResult?,
        params: Map<String, Any?>
): Triple<Boolean, AuthResult?, ApiFailure?> {
    return try {
        // Get the request URL
        val requestUrl = yceResult?.user?.auth
            ?: return Triple(false, null, ApiCommonError("yceResult -> requestUrl is null"))
            
        val urlBuilder = requestUrl.toHttpUrlOrNull()?.newBuilder()
            ?: return Triple(false, null, ApiCommonError("$requestUrl builder is null"))
        
        // Prepare the request
        val json = YceApiRepositoryUtils.accessMapAdapter.toJson(params) ?: ""
        val request = Request.Builder()
            .url(urlBuilder.toString())
            .header("Content-Type", "application/json")
            .post(json.toRequestBody(YceApiRepositoryUtils.jsonMediaType))
            .build()
        
        // Execute the request
        val response = FirebasePerfOkHttpClient.execute(YceApiRepositoryUtils.accessHttpClient.newCall(request))
        
        // Parse the response
        val responseType = Types.newParameterizedType(ApiResponse::class.java, AuthResult::class.java)
        val responseBody = response.body?.string()
        
        // runCatching absorbs parsing failures, so malformed JSON becomes null and is reported
        // below together with the raw body.
        val yceResp = responseBody?.let {
            runCatching {
                YceApiRepositoryUtils.moshi.adapter<ApiResponse<AuthResult>>(responseType).fromJson(it)
            }.getOrNull()
        }
        
        // The checks run in order: a missing body, then a failed parse, then the HTTP status. For
        // example, a 500 with a parseable body yields the server's errorCode, or "500" when
        // errorCode is null.
        val triple: Triple<Boolean, AuthResult?, ApiFailure?> = when {
            responseBody == null -> 
                Triple(false, null, ApiCommonError("response body is null, message: ${response.message}"))
            yceResp == null -> 
                Triple(false, null, ApiCommonError("moshi parsing error, body: $responseBody"))
            // On success, yceResp.result is returned as is, so it may be null while the flag is
            // true.
            response.isSuccessful -> 
                Triple(true, yceResp.result, null)
            else -> 
                Triple(false, null, 
                    ServerErrorCode.createApiFailure(
                        yceResp.errorCode ?: response.code.toString(),
                        yceResp.error ?: response.message
                    ))
        }
        response.close()
        triple
    } catch (e: Exception) {
        // Any exception, whether from building the request, executing it or reading the body,
        // becomes a failed Triple instead of propagating.
        val resp = if (YceApiRepositoryUtils.isNetworkError(e)) {
            ApiNetworkError(e.message.toString())
        } else {
            ApiCommonError(e.message.toString())
        }
        Triple(false, null, resp)
    }
}
