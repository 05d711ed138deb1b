/*
 * Uploads one file as multipart form data for AI processing and parses the reply into ResourceUrl.
 * A caller picks createUploadRequest or createUploadRequestWithTtl, and both wrap
 * buildUploadHttpRequest in a lambda. The builder adds the common params, the file bytes and the
 * ttl. It then adds a signature and a nonce from S3UploadRequests, and both come from one nonce
 * made per build.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import android.text.TextUtils
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.network.HandlerProvider
import com.pf.common.network.ResponseConverter
import com.pf.common.utility.HttpRequest
import com.pf.common.utility.Log
import app.util.Throwables2
import com.pf.common.utility.FileUtils
import kotlin.jvm.JvmStatic
import app.network.response.GsonBaseResponse
import app.network.response.ResourceUrl
import com.google.gson.reflect.TypeToken
import java.io.File

class UploadForAiRequest private constructor() {
    companion object {
        private val logTag = "UploadForAI"

        @JvmStatic
        fun createUploadRequest(file: File): HandlerProvider {
            // A ttl of 0 is sent as "ttl" and also enters the signature as the string "0".
            return createUploadRequestWithTtl(file, 0)
        }

        @JvmStatic
        fun createUploadRequestWithTtl(file: File, ttl: Int): HandlerProvider {
            return HeaderAddingNetworkProvider({ buildUploadHttpRequest(file, ttl) })
        }

        @JvmStatic
        fun createResponseParser(): ResponseConverter<ResourceUrl> {
            return ResponseConverter.GsonConverter(GsonBaseResponse.GSON, object : TypeToken<ResourceUrl>() {})
        }

        private fun buildUploadHttpRequest(file: File, ttl: Int): HttpRequest {
            val uploadHttpRequest = HttpRequest(YMKNetworkAPI.getUploadForAiUrl())
            uploadHttpRequest.setMethod("multipart/form-data")
            // This one nonce goes into both computeSignature and the nonce param. Because the
            // builder runs on each lambda call, each build gets a fresh nonce.
            val nonce = S3UploadRequests.generateNonce()
            try {
                YMKNetworkAPI.addCommonParams(uploadHttpRequest)
                // FileUtils.read loads the whole file into memory as the part body. It is sent as
                // application/octet-stream under the file's own name.
                uploadHttpRequest.addFilePart("file", FileUtils.read(file), "application/octet-stream", `file`.getName())
                uploadHttpRequest.addParam("ttl", ttl)
                if (!TextUtils.isEmpty("")) {
                    uploadHttpRequest.addParam("region", "")
                }
                // The signature input includes the file name, the nonce and ttl as a decimal
                // string; for example, ttl 300 becomes "300".
                uploadHttpRequest.addParam("signature", S3UploadRequests.computeSignature(`file`.getName(), nonce, "", Integer.toString(ttl)))
                uploadHttpRequest.addParam("nonce", nonce)
            } catch (e: Throwable) {
                // A failure in the common params, file read or signing ends the build here and is
                // rethrown through Throwables2.sneakyRethrow, so the log line below is skipped.
                throw Throwables2.sneakyRethrow(e)
            }
            Log.debug(logTag, "UploadForAI request url: " + uploadHttpRequest.buildUrlWithParams())
            return uploadHttpRequest
        }
    }
}
