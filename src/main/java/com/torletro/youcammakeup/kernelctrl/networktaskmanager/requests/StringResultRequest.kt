/*
 * Calls the same promotion-upgrade endpoint as PromotionUpgradeRequest, but for the fixed
 * makeupCollectionChannelId, and keeps the reply as raw JSON in a JsonObjectWrapper instead of a
 * Gson-mapped type. createStringResultRequest pairs the provider and this converter into a
 * RequestTask builder. Parse failures surface as unchecked exceptions.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.network.HandlerProvider
import com.pf.common.network.RequestTask
import com.pf.common.network.ResponseConverter
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.HttpRequest
import kotlin.jvm.JvmStatic
import app.network.response.JsonObjectWrapper

class StringResultRequest private constructor() {
    companion object {

        @JvmStatic
        fun createStringResultRequest(type: String, version: String): RequestTask.RequestTaskBuilder<JsonObjectWrapper> {
            // It returns a builder, not a running task; the provider and converter made here are
            // only paired.
            val requestProvider = createRequest(type, version)
            val responseConverter = createResponseParser()
            return RequestTask.RequestTaskBuilder(requestProvider, responseConverter)
        }

        fun createRequest( type: String, version: String): HandlerProvider {
            return HeaderAddingNetworkProvider({ buildTypeHttpRequest(type, version) },
                                               ChannelUnit.makeupCollectionChannelId)
        }

        fun createResponseParser(): ResponseConverter<JsonObjectWrapper> {
            val responseConverter: ResponseConverter<JsonObjectWrapper> =
                ResponseConverter<JsonObjectWrapper> { content -> parseStringResult(content) }
            return responseConverter
        }

        private fun parseStringResult(content: String?): JsonObjectWrapper {
            return try {
                // A null body makes content!! throw NullPointerException. That and any failure in
                // JsonObjectWrapper are caught below and rethrown unchecked through
                // ExceptionUtils.
                JsonObjectWrapper(content!!)
            } catch (e: Throwable) {
                throw ExceptionUtils.unchecked(e)
            }
        }
        /**
         * The params match buildPromotionUpgradeHttpRequest, but the channel headers always come
         * from makeupCollectionChannelId.
         */
        private fun buildTypeHttpRequest(type: String, version: String): HttpRequest? {
            val typeHttpRequest: HttpRequest =
                HttpRequest(YMKNetworkAPI.getPromotionUpgradeUrl())
            ChannelUnit.makeupCollectionChannelId.addRequestHeaders(typeHttpRequest)
            typeHttpRequest.addParam("type", type)
            typeHttpRequest.addParam("contentver", version)
            return typeHttpRequest
        }
    }
}
