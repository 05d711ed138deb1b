/*
 * Sends the auth request to the URL from the init result and reports the outcome through a
 * ResultCallback. It fetches the init result from apiCallback and builds a parameter map holding
 * an optional signed idToken, the account type, and a misc map with the user id. It logs that map
 * with the token masked, then posts it as JSON inside an async block. The block turns each
 * outcome, including thrown exceptions, into a Triple of success flag, result and failure. The
 * caller awaits that Triple and routes the result or the failure to the callback.
 */
package com.renvivel.utils

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.pf.common.utility.Log
import com.renvivel.yce.AuthUserType
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.ApiNetworkError
import com.renvivel.yce.model.ApiResponse
import com.renvivel.yce.model.AuthResult
import com.renvivel.yce.model.ServerErrorCode
import com.squareup.moshi.Types
import request.signing.RequestSigner
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun authRequest(
        orderId: String,
        accType: AuthUserType,
        logTag: String,
        callback: ResultCallback<AuthResult>,
): Unit = coroutineScope {
    // Init result carries the auth URL and the public key for the id token
    val yceResult = YceApiRepositoryUtils.apiCallback?.fetchInitResult()

    // Build request parameters
    val params: MutableMap<String, Any?> = LinkedHashMap()
    // The idToken is added only when an order id is given and both the init result and its public
    // key exist; otherwise the request is sent without it.
    if (orderId.isNotEmpty() && yceResult != null) {
        val publicKey = yceResult.misc?.publicKey
        if (publicKey != null) {
            RequestSigner.signOrderRequest(orderId, publicKey)?.let { params["idToken"] = it }
        }
    }
    params["accType"] = accType.value
    val misc: MutableMap<String, String> = LinkedHashMap()
    YceApiRepositoryUtils.apiCallback?.getUserId()?.let { misc["gptId"] = it }
    params["misc"] = misc

    // Log request parameters without exposing the token itself
    Log.debug(
        "YceApiRepositoryUtils",
        "$logTag: accType = ${params["accType"]}, idToken = ${if (params["idToken"] != null) "***" else null}, misc = ${params["misc"]}"
    )

    // Every path in this block, including the early returns and the catch, yields a Triple instead
    // of letting an error escape to await.
    val deferred = async<Triple<Boolean, AuthResult?, ApiFailure?>> {
        try {
            // Get the request URL
            val requestUrl = yceResult?.user?.auth
                ?: return@async Triple(false, null, ApiCommonError("yceResult -> requestUrl is null"))

            // If OkHttp cannot parse the URL, this yields null and ends the block with an error
            // that names the URL.
            val urlBuilder = requestUrl.toHttpUrlOrNull()?.newBuilder()
                ?: return@async Triple(false, null, ApiCommonError("$requestUrl builder is null"))

            // Execute HTTP request
            val json = YceApiRepositoryUtils.accessMapAdapter.toJson(params) ?: ""
            val request = Request.Builder()
                .url(urlBuilder.toString())
                .header("Content-Type", "application/json")
                .post(json.toRequestBody(YceApiRepositoryUtils.jsonMediaType))
                .build()
            val response = FirebasePerfOkHttpClient.execute(YceApiRepositoryUtils.accessHttpClient.newCall(request))
            
            // Parse response
            val responseType = Types.newParameterizedType(ApiResponse::class.java, AuthResult::class.java)
            val responseBody = response.body?.string()
            
            val triple = if (responseBody != null) {
                val yceResp = runCatching {
                    YceApiRepositoryUtils.moshi.adapter<ApiResponse<AuthResult>>(responseType).fromJson(responseBody)
                }.getOrNull()
                
                if (yceResp != null) {
                    // A parsed body alone does not mean success; the HTTP status decides. On
                    // failure, the server's errorCode and error take priority over the HTTP code
                    // and message.
                    val success = response.isSuccessful
                    if (success) {
                        Triple(true, yceResp.result, null)
                    } else {
                        val error = ServerErrorCode.createApiFailure(
                            yceResp.errorCode ?: response.code.toString(),
                            yceResp.error ?: response.message
                        )
                        Triple(false, null, error)
                    }
                } else {
                    Triple(false, null, ApiCommonError("moshi parsing error, body: $responseBody"))
                }
            } else {
                Triple(false, null, 
                    ApiCommonError(
                        "response body is null, message: " + response.message
                    ))
            }
            response.close()
            triple
        } catch (e: Exception) {
            // Exceptions are split by isNetworkError into an ApiNetworkError or an ApiCommonError,
            // and each carries the exception message.
            val resp = if (YceApiRepositoryUtils.isNetworkError(e)) {
                ApiNetworkError(e.message.toString())
            } else {
                ApiCommonError(e.message.toString())
            }
            Triple(false, null, resp)
        }
    }
    
    val (_, result, error) = deferred.await()
    
    // A successful response whose result field is null falls through to the unknown-error branch,
    // because only a non-null result counts as success here.
    if (result != null) {
        callback.onSuccess(result)
    } else if (error != null) {
        callback.onFailure(error)
    } else {
        // 只有在既没有成功结果，也没有错误信息的情况下才返回默认错误
        callback.onFailure(ApiCommonError("Unknown error occurred during $logTag"))
    }
}
