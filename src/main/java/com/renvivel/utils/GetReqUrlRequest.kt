/*
 * Posts the given params as JSON to the getReqUrl endpoint named in the init result and parses the
 * reply as a list response of GetReqUrlResult. Exceptions raised inside are caught. A missing URL,
 * an unbuildable URL, a missing or unparseable body and a non-2xx status each become an ApiFailure
 * in the returned Triple. The Triple holds the HTTP success flag, the results list for a 2xx
 * reply, and the failure, and the caller decides what to do with them.
 */
package com.renvivel.utils

import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.ApiListResponse
import com.renvivel.yce.model.ApiNetworkError
import com.renvivel.yce.model.GetReqUrlResult
import com.renvivel.yce.model.ServerErrorCode
import com.renvivel.yce.model.YceInitResult
import com.squareup.moshi.Types
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun YceApiRepositoryUtils.requestGetReqUrl(
    yceResult: YceInitResult?,
    params: Map<String, Any?>
): Triple<Boolean, List<GetReqUrlResult>?, ApiFailure?> {
    var isSuccess = false
    var result: List<GetReqUrlResult>? = null
    var failure: ApiFailure? = null

    try {
        val requestUrl = yceResult?.file?.getReqUrl

        if (requestUrl != null) {
            val httpUrl = requestUrl.toHttpUrlOrNull()
            // toHttpUrlOrNull returns null for a string that is not a valid http or https URL, and
            // that case lands in the builder-is-null branch.
            val url = httpUrl?.newBuilder()

            if (url != null) {
                val json = accessMapAdapter().toJson(params).orEmpty()
                val accessRequest = Request.Builder()
                    .url(url.toString())
                    .header("Content-Type", "application/json")
                    .post(json.toRequestBody(jsonMediaType))
                    .build()
                val accessResponse = accessHttpClient().newCall(accessRequest).execute()

                val accessJsonType = Types.newParameterizedType(
                    ApiListResponse::class.java,
                    GetReqUrlResult::class.java
                )
                val body = accessResponse.body
                // string() consumes the body, so accessJson is the only copy of the reply text
                // used after this.
                val accessJson = body?.string()

                if (body != null && accessJson != null) {
                    // Parse errors become null here, and null becomes the moshi parsing error
                    // carrying the raw body.
                    val accessBodyResult = runCatching {
                        moshi.adapter<ApiListResponse<GetReqUrlResult>>(accessJsonType).fromJson(accessJson)
                    }.getOrNull()

                    if (accessBodyResult != null) {
                        // isSuccess ends up true only when the body parsed and the status was 2xx.
                        isSuccess = accessResponse.isSuccessful

                        if (accessResponse.isSuccessful) {
                            result = accessBodyResult.results
                        } else {
                            failure = ServerErrorCode.createApiFailure(
                                accessBodyResult.errorCode ?: "${accessResponse.code}", accessBodyResult.error ?: accessResponse.message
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
        // Exceptions from execute or from the request setup end up here with result still null.
        failure = if (e.isNetworkException()) {
            ApiNetworkError(e.message.toString())
        } else {
            ApiCommonError(e.message.toString())
        }
    }

    return Triple(isSuccess, result, failure)
}
