/*
 * Builds multipart HTTP requests for a beard-processing service, plus a Gson converter that parses
 * its replies into BeardResponse. Callers get a HandlerProvider whose lambda builds an HttpRequest
 * against the shared baseUrl. A job is sent with an image, rect and landmark through
 * createBeardRequest or its fixed-mode wrapper. Its result is fetched by session id through
 * createResultRequest. Both builders send version 2, return_mask 1 and return_directly 0.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.network.HandlerProvider
import com.pf.common.network.ResponseConverter
import com.pf.common.utility.HttpRequest
import com.pf.common.utility.Log
import kotlin.jvm.JvmStatic
import app.network.response.BeardResponse
import app.network.response.GsonBaseResponse
import com.google.gson.reflect.TypeToken

class BeardRequest private constructor() {
    companion object {
        // Falls back to the default endpoint when no domain is cached
        private val baseUrl: String = YMKInitDomainHandler.getCachedDomain()?.getBeardDomain()?.url ?: YMKNetworkAPI.getDefaultBeardUrl()

        @JvmStatic
        fun createDradeZoRemovalRequest(
            pngImage: ByteArray,
            fileName: String,
            rect: String,
            landmark: String
        ): HandlerProvider {
            // Only the mode is fixed, to "double_chin_removal"; every other argument passes to
            // createBeardRequest unchanged.
            return createBeardRequest("double_chin_removal", pngImage, fileName, rect, landmark)
        }

        @JvmStatic
        fun createResultRequest(mode: String, sessionId: String): HandlerProvider {
            // The builder takes its arguments in reverse order (sessionId first, then mode), so
            // keep the order when editing.
            return HeaderAddingNetworkProvider({ buildResultHttpRequest(sessionId, mode) })
        }

        @JvmStatic
        fun createBeardRequest(
            mode: String,
            pngImage: ByteArray,
            fileName: String,
            rect: String,
            landmark: String
        ): HandlerProvider {
            // Nothing is built yet: the lambda runs buildBeardHttpRequest whenever the provider
            // invokes it, and it reads pngImage at that time.
            return HeaderAddingNetworkProvider({buildBeardHttpRequest(pngImage, fileName, mode, rect, landmark)})
        }

        @JvmStatic
        fun createResponseParser(): ResponseConverter<BeardResponse> {
            // The anonymous TypeToken subclass keeps BeardResponse's generic type at runtime so
            // Gson knows what to build.
            return ResponseConverter.GsonConverter(GsonBaseResponse.GSON, object : TypeToken<BeardResponse>() {})
        }


        /**
         * Unlike buildBeardHttpRequest, this adds no photo, rect or landmark, and it adds
         * session_id instead.
         */
        private fun buildResultHttpRequest(sessionId: String, mode: String): HttpRequest {
            val r = HttpRequest(baseUrl)
            r.setMethod("multipart/form-data")
            r.setCached(true)
            r.setAppendParams(false)
            r.addParam("apik", "YOUR_API_KEY")
            r.addParam("session_id", sessionId)
            r.addParam("version", "2")
            r.addParam("mode", mode)
            r.addParam("return_mask", "1")
            r.addParam("return_directly", "0")
            Log.debug("GetBeardResult", "GetDradeZoRemovalRequest(): url = " + r.buildUrlWithParams())
            return r
        }

        private fun buildBeardHttpRequest(
            pngImage: ByteArray,
            fileName: String,
            mode: String,
            rect: String,
            landmark: String
        ): HttpRequest {
            val r = HttpRequest(baseUrl)
            r.setMethod("multipart/form-data")
            r.setCached(true)
            r.setAppendParams(false)
            // The part is named "photo" and typed image/png whatever extension fileName has.
            r.addFilePart("photo", pngImage, "image/png", fileName)
            r.addParam("apik", "YOUR_API_KEY")
            r.addParam("version", "2")
            r.addParam("mode", mode)
            r.addParam("return_mask", "1")
            r.addParam("rect", rect)
            r.addParam("landmark", landmark)
            r.addParam("return_directly", "0")
            Log.debug("GetBeardResult", "GetBeardRequest(): url = " + r.buildUrlWithParams())
            return r
        }
    }
}
