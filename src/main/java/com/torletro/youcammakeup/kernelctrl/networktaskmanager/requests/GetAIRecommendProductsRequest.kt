/*
 * Prepares the AI product recommendation request for an uploaded image URL, with the reply parsed
 * as ErrorResponse. buildHttpRequest adds the common parameters plus the image and option fields,
 * then logs the final URL. createRequest wraps it in a HeaderAddingNetworkProvider without a
 * channel id, unlike the channel-based requests.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import app.network.response.ErrorResponse
import app.network.response.GsonBaseResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.network.HandlerProvider
import com.pf.common.network.ResponseConverter
import com.pf.common.utility.HttpRequest
import com.pf.common.utility.Log
import com.google.gson.reflect.TypeToken
import app.util.Throwables2

class GetAIRecommendProductsRequest {
    companion object {
        /**
         * Log tag used only by the debug line in buildHttpRequest.
         */
        private val AI_RECOMMEND_TAG = "GetAIRecommendProducts"
        private val UPLOAD_OPTION = "take_photo"

        private class AIRecommendProductsResponseType : TypeToken<ErrorResponse>()

        private fun buildHttpRequest(
            imageUrl: String,
            mainColorEyeShadow: Boolean
        ): HttpRequest {
            val httpRequest: HttpRequest = HttpRequest(YMKNetworkAPI.getAIRecommendProductsUrl())
            /**
             * Any Throwable raised while adding parameters is passed to Throwables2.propagate and
             * the result is thrown, so the builder lambda carries no catch of its own.
             */
            try {
                YMKNetworkAPI.addCommonParams(httpRequest)
                httpRequest.addParam("imageUrl", imageUrl)
                httpRequest.addParam("brandId", "")
                httpRequest.addParam("upload_option", UPLOAD_OPTION)
                httpRequest.addParam("redis", "true")
                // The flag is sent as the text "true" or "false".
                httpRequest.addParam("maincoloreyeshadow", mainColorEyeShadow.toString())
            } catch (e: Throwable) {
                throw Throwables2.propagate(e)
            }
            /**
             * The logged URL includes every parameter, the image URL among them.
             */
            Log.debug(
                AI_RECOMMEND_TAG,
                "GetAIRecommendProducts request url: " + httpRequest.buildUrlWithParams()
            )
            return httpRequest
        }

        @JvmStatic
        fun createRequest(
            imageUrl: String,
            mainColorEyeShadow: Boolean
        ): HandlerProvider {
            return HeaderAddingNetworkProvider(
                { buildHttpRequest(imageUrl, mainColorEyeShadow) })
        }

        @JvmStatic
        fun createResponseBuilder(): ResponseConverter<ErrorResponse> {
            return ResponseConverter.GsonConverter(
                GsonBaseResponse.GSON,
                AIRecommendProductsResponseType()
            )
        }
    }
}
