/*
 * Uploads image bytes to the target described by a GetReqUrlResult and reports the file id on
 * success. Only the first request entry is used. That entry must have a URL, a method and
 * non-empty headers, and the result must have a file id and a non-empty content type; otherwise
 * the callback fails with a message. The HTTP call runs synchronously through execute, so the
 * caller must run it off the main thread.
 */
package com.renvivel.utils

import com.renvivel.yce.model.GetReqUrlResult
import com.renvivel.yce.model.ServerErrorCode
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal fun uploadFileBody(
    getReqUrlResult: GetReqUrlResult,
    callback: ResultCallback<String>,
    tag: String,
    imageByteArray: ByteArray
) {
    val reqUrlResult = getReqUrlResult.request?.firstOrNull()
    if (reqUrlResult == null) {
        YceApiRepositoryUtils.reportTypedCallbackErrorStatic(
            callback,
            tag,
            "uploadFile getReqUrlResul request is null"
        )
        return
    }
    val fileId = getReqUrlResult.fileId
    val uploadUrl = reqUrlResult.url
    val verb = reqUrlResult.method
    val headers = reqUrlResult.headers
    val contentType = getReqUrlResult.contentType
    if (fileId == null || uploadUrl == null || verb == null || headers == null || headers.isEmpty() || contentType == null || contentType.isEmpty()) {
        YceApiRepositoryUtils.reportTypedCallbackErrorStatic(
            callback,
            tag,
            "getReqUrlResult went wrong"
        )
        return
    }
    val httpUrlBuilder = uploadUrl.toHttpUrlOrNull()?.newBuilder()
    if (httpUrlBuilder == null) {
        YceApiRepositoryUtils.reportTypedCallbackErrorStatic(
            callback,
            tag,
            "uploadFile url builder is null"
        )
        return
    }
    val requestBody = imageByteArray.toRequestBody(contentType.toMediaTypeOrNull())

    val uploadRequest: Request = Request.Builder()
        .url(httpUrlBuilder.toString())
        .apply {
            headers.forEach { (key: String, value: String) ->
                addHeader(key, value)
            }
        }
        .method(verb, requestBody)
        .build()

    // A non-2xx status becomes an ApiFailure built from the status code and message. An I/O error
    // from execute is thrown to the caller instead of being sent to the callback.
    val response = YceApiRepositoryUtils.accessHttpClient().newCall(uploadRequest).execute()
    if (response.isSuccessful) {
        callback.onSuccess(fileId)
    } else {
        callback.onFailure(
            ServerErrorCode.createApiFailure(
                response.code.toString(),
                response.message
            )
        )
    }
    // The response is closed only after the callback has run, which frees its connection.
    response.close()
}
