/*
 * Prepares the force-purge-cache settings request. buildPurgeCacheRequest targets the settings URL
 * with a fixed type and content version, and createRequestProvider wraps it with the channel id.
 * createRequest joins that provider with the PurgeCacheResponse converter through
 * Factory.newRequestTask. Callers that need only one part can use the provider or converter method
 * directly.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import app.network.response.GsonBaseResponse
import app.network.response.PurgeCacheResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.pf.common.network.HandlerProvider
import com.pf.common.network.RequestTask
import com.pf.common.network.ResponseConverter
import com.pf.common.utility.HttpRequest
import com.google.gson.reflect.TypeToken

class ForcePurgeCacheRequest {
    companion object {
        private class ForcePurgeCacheResponseType : TypeToken<PurgeCacheResponse>()

        private fun buildPurgeCacheRequest(channelId: ChannelUnit.ChannelId): HttpRequest {
            val httpRequest = HttpRequest(YMKNetworkAPI.getSettingUrl())
            channelId.addRequestHeaders(httpRequest)
            /**
             * Type and content version are fixed here, while GetLauncherLookRequest hits the same
             * settings URL but takes both from its caller.
             */
            httpRequest.addParam("type", "force_purge_cache_setting")
            httpRequest.addParam("contentver", "1.0")
            return httpRequest
        }

        @JvmStatic
        fun createRequest(channelId: ChannelUnit.ChannelId): RequestTask.RequestTaskBuilder<PurgeCacheResponse> {
            // Each call builds a new provider and a new converter, so nothing is shared between
            // the returned builders.
            return Factory.newRequestTask(
                createRequestProvider(channelId),
                createResponseBuilder()
            )
        }

        @JvmStatic
        fun createRequestProvider(info: ChannelUnit.ChannelId): HandlerProvider {
            return HeaderAddingNetworkProvider({ buildPurgeCacheRequest(info) }, info)
        }

        @JvmStatic
        fun createResponseBuilder(): ResponseConverter<PurgeCacheResponse> {
            return ResponseConverter.GsonConverter(
                GsonBaseResponse.GSON,
                ForcePurgeCacheResponseType()
            )
        }
    }
}
