/*
 * Prepares the request that fetches a shared look's info by share id, with the reply parsed as
 * LookInfo. The URL comes from the cached domain data through shareInfoUrl. buildHttpRequest adds
 * only the share_id parameter, with no channel headers or common parameters.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import app.network.response.GsonBaseResponse
import app.network.response.LookInfo
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler
import com.pf.common.network.HandlerProvider
import com.pf.common.network.ResponseConverter
import com.pf.common.utility.HttpRequest
import com.pf.common.utility.Log
import com.google.gson.reflect.TypeToken

object LookSharingShareInfoRequest {
    @JvmStatic
    fun createRequest(shareId: String): HandlerProvider {
        return HeaderAddingNetworkProvider({
            buildHttpRequest(
                shareId
            )
        })
    }

    private fun buildHttpRequest(shareId: String): HttpRequest {
        // shareInfoUrl is read here, so the URL reflects the cached domain at the moment the
        // request is built.
        val httpRequest = HttpRequest(shareInfoUrl)
        httpRequest.addParam("share_id", shareId)
        Log.debug(
            "LookSharingGetShareInfo",
            "getRequestProvider() httpRequest = " + httpRequest.buildUrlWithParams()
        )
        return httpRequest
    }

    @JvmStatic
    fun createResponseBuilder(): ResponseConverter<LookInfo> {
        return ResponseConverter.GsonConverter(
            GsonBaseResponse.GSON,
            object : TypeToken<LookInfo>() {})
    }

    /**
     * Computed on every access rather than stored, and it yields an empty string when there is no
     * cached domain.
     */
    val shareInfoUrl: String
        get() {
            val upgradeData = YMKInitDomainHandler.getCachedDomain()

            if (upgradeData != null) {
                return upgradeData.getUrls().shareInfo
            }

            return ""
        }
}
