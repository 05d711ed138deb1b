/*
 * Asks the channel-types endpoint about a set of type names for one channel and parses the reply
 * into ResultResponse2. createChannelTypesRequest wraps a lambda that builds the HttpRequest. The
 * same ChannelId goes to the provider and to the builder, which adds that channel's headers and
 * joins the names into one param.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.CollectionUtils
import com.pf.common.network.HandlerProvider
import com.pf.common.network.ResponseConverter
import com.pf.common.utility.HttpRequest
import kotlin.jvm.JvmStatic
import app.network.response.GsonBaseResponse
import app.network.response.ResultResponse2
import com.google.gson.reflect.TypeToken

class ChannelTypesRequest private constructor() {
    companion object {

        @JvmStatic
        fun createChannelTypesRequest(types: Collection<String>, channelId: ChannelUnit.ChannelId): HandlerProvider {
            // channelId is used twice: it is given to the provider here and passed into the
            // builder, which puts its headers on the request.
            return HeaderAddingNetworkProvider({
                buildChannelTypesHttpRequest(channelId, types)
            }, channelId)
        }
        @JvmStatic
        fun createResponseParser(): ResponseConverter<ResultResponse2> {
            return ResponseConverter.GsonConverter(GsonBaseResponse.GSON, object : TypeToken<ResultResponse2>() {})
        }

        private fun buildChannelTypesHttpRequest(channelId: ChannelUnit.ChannelId, types: Collection<String>): HttpRequest {
            val channelTypesHttpRequest = HttpRequest(YMKNetworkAPI.getChannelTypesUrl())
            channelId.addRequestHeaders(channelTypesHttpRequest)
            // All names go into a single "types" param through CollectionUtils.join, in the
            // collection's iteration order.
            channelTypesHttpRequest.addParam("types", CollectionUtils.join(types))
            return channelTypesHttpRequest
        }
    }
}
