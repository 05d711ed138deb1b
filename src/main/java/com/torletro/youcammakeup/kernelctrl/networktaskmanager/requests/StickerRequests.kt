/*
 * Builds the request for the full sticker list and a parser for LayoutListResponse. The
 * HttpRequest takes headers from the channel id, then app version, content version, type, order
 * type and a country locale. Each step works on the same instance, because apply and also return
 * their receiver. The channel id also goes to HeaderAddingNetworkProvider together with the
 * deferred builder.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import app.network.response.LayoutListResponse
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
import app.network.response.GsonBaseResponse
import com.google.gson.reflect.TypeToken

object StickerRequests {
    private fun buildGetAllStickerRequest(
        channelId: ChannelUnit.ChannelId,
        contentVer: Float?,
        type: String?,
        orderType: String?
    ): HttpRequest = HttpRequest(YMKNetworkAPI.getAllStickerUrl())
        .apply { channelId.addRequestHeaders(this) }
        .apply { addParam("appversion", Value.getAppVersion()) }
        .apply { addParam("contentVer", contentVer) }
        .apply { addParam("type", type) }
        .apply { addParam("ordertype", orderType) }
        .also { LocaleUtils.putLocale(it, "country") }
        .also {
            Log.debug(
                "GetAllSticker",
                "httpRequest = " + it.buildUrlWithParams()
            )
        }

    @JvmStatic
    fun createGetAllStickerRequest(
        info: ChannelUnit.ChannelId,
        type: String?,
        contentVer: Float?,
        orderType: String?
    ): HandlerProvider =
        HeaderAddingNetworkProvider(
            { buildGetAllStickerRequest(info, contentVer, type, orderType) },
            info
        )

    /**
     * Each call creates a new converter that uses an anonymous TypeToken.
     */
    @JvmStatic
    fun getParser(): ResponseConverter<LayoutListResponse> =
        ResponseConverter.GsonConverter(
            GsonBaseResponse.GSON,
            object : TypeToken<LayoutListResponse>() {})
}
