/*
 * Requests promotion-upgrade data for a given channel and parses the reply into
 * GetPromotionUpgradeResponse. createPromotionUpgradeRequest hands the ChannelId to the provider
 * and to the lambda-built HttpRequest. The builder adds that channel's headers, then the type and
 * the content version as params.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetPromotionUpgradeResponse
import com.pf.common.network.HandlerProvider
import com.pf.common.network.ResponseConverter
import com.pf.common.utility.HttpRequest
import kotlin.jvm.JvmStatic
import app.network.response.GsonBaseResponse
import com.google.gson.reflect.TypeToken

class PromotionUpgradeRequest private constructor() {

    companion object {

        @JvmStatic
        fun createResponseParser(): ResponseConverter<GetPromotionUpgradeResponse> {
            return ResponseConverter.GsonConverter(GsonBaseResponse.GSON, object : TypeToken<GetPromotionUpgradeResponse>() {})
        }
        @JvmStatic
        fun createPromotionUpgradeRequest(info: ChannelUnit.ChannelId, type: String, version: String): HandlerProvider {
            // info is used twice, by the provider and by the builder that adds its headers.
            return HeaderAddingNetworkProvider({ buildPromotionUpgradeHttpRequest(info, type, version) }, info)
        }

        private fun buildPromotionUpgradeHttpRequest(info: ChannelUnit.ChannelId, type: String, version: String): HttpRequest {
            val promotionUpgradeHttpRequest = HttpRequest(YMKNetworkAPI.getPromotionUpgradeUrl())
            info.addRequestHeaders(promotionUpgradeHttpRequest)
            promotionUpgradeHttpRequest.addParam("type", type)
            // The version argument is sent under the param name "contentver".
            promotionUpgradeHttpRequest.addParam("contentver", version)
            return promotionUpgradeHttpRequest
        }
    }
}
