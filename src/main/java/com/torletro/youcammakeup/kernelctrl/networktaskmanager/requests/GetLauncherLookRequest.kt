/*
 * Prepares a settings request of a caller-chosen type and content version. The reply is kept as a
 * raw String by StringConverter instead of being parsed by Gson. createRequest wraps
 * buildHttpRequest in a HeaderAddingNetworkProvider with the channel id.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.network.HandlerProvider
import com.pf.common.network.ResponseConverter
import com.pf.common.utility.HttpRequest
import com.pf.common.utility.Log

object GetLauncherLookRequest {
    @JvmStatic
    fun createResponseBuilder(): ResponseConverter<String> {
        // The response body is returned as text, and any parsing happens outside this object.
        return ResponseConverter.StringConverter()
    }

    @JvmStatic
    fun createRequest(
        info: ChannelUnit.ChannelId,
        type: String,
        version: String
    ): HandlerProvider {
        return HeaderAddingNetworkProvider(
            { buildHttpRequest(info, type, version) },
            info
        )
    }

    private fun buildHttpRequest(
        info: ChannelUnit.ChannelId,
        type: String,
        version: String
    ): HttpRequest {
        val httpRequest = HttpRequest(YMKNetworkAPI.getSettingUrl())
        info.addRequestHeaders(httpRequest)
        // Uses the same settings URL and keys as the force purge request, but takes type and
        // version from the caller.
        httpRequest.addParam("type", type)
        httpRequest.addParam("contentver", version)
        Log.debug(
            "GetLauncherLook",
            "getRequestProvider() httpRequest = " + httpRequest.buildUrlWithParams()
        )
        return httpRequest
    }
}
