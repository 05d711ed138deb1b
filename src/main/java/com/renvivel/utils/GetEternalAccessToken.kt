/*
 * Exchanges an eternal ID for access and refresh tokens by posting a JSON body to the auth URL
 * from the init result. The request runs inside an async block that turns a missing or unbuildable
 * URL, an HTTP error, a missing or unparseable body, or a caught exception into a failure. Each
 * outcome comes back as a Triple of success flag, result and failure rather than as a throw. The
 * awaited result then picks the callback: a non-null result is stored through EternalPrefs and
 * passed to onSuccess. Otherwise onFailure receives the failure, or a generic error naming the
 * tag.
 */
package com.renvivel.utils

import com.renvivel.credit.EternalAccountInfo
import com.renvivel.credit.EternalPrefs
import com.renvivel.yce.AuthUserType
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.ApiNetworkError
import com.renvivel.yce.model.ApiResponse
import com.renvivel.yce.model.AuthResult
import com.renvivel.yce.model.ServerErrorCode
import com.pf.common.utility.Log
import com.squareup.moshi.Types
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun YceApiRepositoryUtils.getEternalAccessToken(
    eternalId: String,
    tag: String,
    callback: ResultCallback<AuthResult>
): Unit = coroutineScope {
    // Null when apiCallback is null or gives no init result; the request then fails later with the
    // requestUrl-is-null error rather than here.
    val yceResult = apiCallback?.fetchInitResult()

    val params = mutableMapOf<String, Any?>()
    params["accType"] = AuthUserType.eternal.value
    params["eternalId"] = eternalId
    // misc is always sent, as an empty object when no user ID is available, and carries gptId only
    // when getUserId returns one.
    params["misc"] = mutableMapOf<String, Any?>().apply {
        apiCallback?.getUserId()?.let { gptId ->
            put("gptId", gptId)
        }
    }

    Log.debug("YceApiRepositoryUtils", "$tag: accType = ${params["accType"]}, eternalId = ${params["eternalId"]}, misc = ${params["misc"]}")

    val job = async {
        var isSuccess = false
        var result: AuthResult? = null
        var failure: ApiFailure? = null

        try {
            val requestUrl = yceResult?.user?.auth

            if (requestUrl != null) {
                val httpUrl = requestUrl.toHttpUrlOrNull()
                val url = httpUrl?.newBuilder()

                if (url != null) {
                    val json = accessMapAdapter().toJson(params).orEmpty()
                    val accessRequest = Request.Builder()
                        .url(url.toString())
                        .header("Content-Type", "application/json")
                        .post(json.toRequestBody(jsonMediaType))
                        .build()
                    // execute is the blocking OkHttp call, so the coroutine's thread waits here
                    // until the response arrives.
                    val accessResponse = accessHttpClient().newCall(accessRequest).execute()

                    val accessJsonType = Types.newParameterizedType(
                        ApiResponse::class.java,
                        AuthResult::class.java
                    )
                    val body = accessResponse.body
                    val accessJson = body?.string()

                    if (body != null && accessJson != null) {
                        val accessBodyResult = runCatching {
                            moshi.adapter<ApiResponse<AuthResult>>(accessJsonType).fromJson(accessJson)
                        }.getOrNull()
                        // A body that parses but comes with a non-2xx status gives isSuccess false
                        // and a server failure; a 2xx status takes result from the body, and that
                        // result can still be null.
                        if (accessBodyResult != null) {
                            isSuccess = accessResponse.isSuccessful

                            if (accessResponse.isSuccessful) {
                                result = accessBodyResult.result
                            } else {
                                // Falls back to the HTTP status and message when the body lacks
                                // them; for example, a 503 reply with no errorCode becomes code
                                // "503".
                                failure = ServerErrorCode.createApiFailure(
                                    accessBodyResult.errorCode ?: "${accessResponse.code}",
                                    accessBodyResult.error ?: accessResponse.message
                                )
                            }
                        } else {
                            failure = ApiCommonError("moshi parsing error, body: $accessJson")
                        }
                    } else {
                        failure = ApiCommonError("response body is null, message: ${accessResponse.message}")
                    }

                    accessResponse.close()
                } else {
                    failure = ApiCommonError("$requestUrl builder is null")
                }
            } else {
                failure = ApiCommonError("yceResult -> requestUrl is null")
            }
        } catch (e: Exception) {
            // isNetworkException decides whether the caller sees a network error or a common
            // error; both carry only the exception message.
            failure = if (e.isNetworkException()) {
                ApiNetworkError(e.message.toString())
            } else {
                ApiCommonError(e.message.toString())
            }
        }

        Triple(isSuccess, result, failure)
    }

    // The success flag is not consulted; a non-null result counts as success.
    val (isSuccess, result, failure) = job.await()

    if (result != null) {
        // Tokens are saved as JSON together with the eternalId they were issued for, before
        // onSuccess runs.
        EternalPrefs.saveEternalAccountInfo(
            EternalAccountInfo(
                accessToken = result.accessToken,
                refreshToken = result.refreshToken,
                eternalId = eternalId
            ).toJson()
        )
        callback.onSuccess(result)
    } else {
        // A 2xx reply whose body has no result leaves both result and failure null, so it ends up
        // as this generic unknown-error failure.
        callback.onFailure(failure ?: ApiCommonError("Unknown error occurred during $tag"))
    }
}
