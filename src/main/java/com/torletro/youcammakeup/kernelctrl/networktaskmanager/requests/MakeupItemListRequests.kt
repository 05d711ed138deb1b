/*
 * Builds the makeup item list request and its Gson parser. The top-level @JvmStatic functions
 * forward to the nested Companion object. There, createRequest hands HeaderAddingNetworkProvider
 * both a request-building lambda and the channel id. The request takes its headers from the
 * channel id rather than the common params, then adds language, order, type and the template
 * makeup version.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import app.network.response.GsonBaseResponse
import app.network.response.MakeupListResponse
import app.util.Throwables2
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.template.TemplateUtils
import com.pf.common.network.HandlerProvider
import com.pf.common.network.ResponseConverter
import com.pf.common.utility.HttpRequest
import com.pf.common.utility.Log
import kotlin.jvm.JvmStatic
import com.google.gson.reflect.TypeToken

object MakeupItemListRequests {
    /**
     * Log tag; the logged message repeats the same text.
     */
    private const val requestTag = "GetMakeupItemListV3"

    object Companion {
        private fun buildMakeupItemListRequest(
            channelId: ChannelUnit.ChannelId,
            order: String,
            type: String
        ): HttpRequest = HttpRequest(YMKNetworkAPI.getMakeupItemListUrl()).apply {
            // Any failure while adding headers or params is passed to
            // Throwables2.toRuntimeException and the result is thrown, so the log in also is then
            // skipped.
            try {
                channelId.addRequestHeaders(this)
                addParam("lang", Value.getDeviceLanguage())
                addParam("order", order)
                addParam("type", type)
                // makeupVersion is read each time the lambda builds a request, so a change made
                // before the provider runs it is picked up.
                addParam("contentVer", TemplateUtils.makeupVersion.toString())
            } catch (t: Throwable) {
                throw Throwables2.toRuntimeException(t)
            }
        }.also { Log.debug(requestTag, "GetMakeupItemListV3 request url: ${it.buildUrlWithParams()}") }

        private class MakeupItemListParserType : TypeToken<MakeupListResponse>()

        fun getParser(): ResponseConverter<MakeupListResponse> =
            ResponseConverter.GsonConverter(
                GsonBaseResponse.GSON,
                MakeupItemListParserType()
            )

        /**
         * Takes order, type, channelId, but the builder wants channelId first; the lambda reorders
         * them, so keep both lists in step.
         */
        fun createRequest(order: String, type: String, channelId: ChannelUnit.ChannelId): HandlerProvider = HeaderAddingNetworkProvider(
            { buildMakeupItemListRequest(channelId, order, type) },
            channelId
        )
    }

    @JvmStatic
    fun getParser(): ResponseConverter<MakeupListResponse> = Companion.getParser()

    @JvmStatic
    fun createMakeupItemListRequest(
        order: String,
        type: String,
        channelId: ChannelUnit.ChannelId
    ): HandlerProvider = Companion.createRequest(order, type, channelId)
}
