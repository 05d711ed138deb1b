/*
 * Builds the promoted-items request and its ResultResponse parser. Unlike the requests that use
 * common params, this one copies platform, product, version and version type out of the channel id
 * as query params. It then adds language, type, content version and a country locale, and logs the
 * URL. createPromoteItemsRequest also hands the same channel id to HeaderAddingNetworkProvider
 * beside the deferred builder lambda.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import app.network.response.GsonBaseResponse
import app.network.response.ResultResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.utility.LocaleUtils
import com.pf.common.network.HandlerProvider
import com.pf.common.network.ResponseConverter
import com.pf.common.utility.HttpRequest
import com.pf.common.utility.Log
import kotlin.jvm.JvmStatic
import com.google.gson.reflect.TypeToken

object PromoteItemsRequests {
    private fun buildPromoteItemsRequest(
        channelId: ChannelUnit.ChannelId,
        type: String,
        contentVer: String
    ): HttpRequest =
        HttpRequest(YMKNetworkAPI.getPromoteItemsUrl()).apply {
            addParam("platform", channelId.platform)
            addParam("product", channelId.product)
            addParam("version", channelId.version)
            addParam("versiontype", channelId.versionType)
            addParam("lang", Value.getDeviceLanguage())
            addParam("type", type)
            // The caller's version argument lands here as contentver, separate from the channel's
            // own version param.
            addParam("contentver", contentVer)
            // Passes the request and the key "country" to LocaleUtils.putLocale; it runs before
            // the log, so anything it adds shows in the logged URL.
            LocaleUtils.putLocale(this, "country")
            Log.debug(
                "GetPromoteItems",
                "GetPromoteItems(): http request = " + buildUrlWithParams()
            )
        }

    @JvmStatic
    fun createPromoteItemsRequest(
        info: ChannelUnit.ChannelId,
        type: String,
        version: String
    ): HandlerProvider =
        HeaderAddingNetworkProvider(
            { buildPromoteItemsRequest(info, type, version) },
            info
        )

    @JvmStatic
    fun getParser(): ResponseConverter<ResultResponse> =
        ResponseConverter.GsonConverter(
            GsonBaseResponse.GSON,
            object : TypeToken<ResultResponse>() {})
}
