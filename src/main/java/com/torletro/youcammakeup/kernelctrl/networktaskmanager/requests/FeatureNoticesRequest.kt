/*
 * Builds a request to the feature-notices endpoint and parses the reply into AdResponse. The
 * caller passes a ChannelId, which goes both to the provider and to the builder that puts that
 * channel's headers on the request. The builder then adds the app version, the joined ad unit IDs,
 * the optional content version and order, and finally locale data.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.CollectionUtils
import com.torletro.youcammakeup.utility.LocaleUtils
import com.pf.common.network.HandlerProvider
import com.pf.common.network.ResponseConverter
import com.pf.common.utility.HttpRequest
import com.pf.common.utility.Log
import kotlin.jvm.JvmStatic
import app.network.response.AdResponse
import app.network.response.GsonBaseResponse
import com.google.gson.reflect.TypeToken

object FeatureNoticesRequest {

    @JvmStatic
    fun createResponseParser(): ResponseConverter<AdResponse> {
        return ResponseConverter.GsonConverter<AdResponse>(GsonBaseResponse.GSON, object : TypeToken<AdResponse>() {})
    }
    @JvmStatic
    fun createFeatureNoticesRequest(
        info: ChannelUnit.ChannelId,
        adUnitIDs: Collection<String>,
        order: String?,
        contentVer: Float?
    ): HandlerProvider {
        // The builder takes contentVer before order, which is the reverse of this method's
        // parameters.
        return HeaderAddingNetworkProvider({ buildFeatureNoticesHttpRequest(info, adUnitIDs, contentVer, order) },
            info)
    }
    fun buildFeatureNoticesHttpRequest(
        info: ChannelUnit.ChannelId,
        adUnitIDs: Collection<String>,
        contentVer: Float?,
        order: String?
    ): HttpRequest? {
        val httpRequest: HttpRequest =
            HttpRequest(YMKNetworkAPI.getFeatureNoticesUrl())
        info.addRequestHeaders(httpRequest)
        httpRequest.addParam("appversion", Value.getAppVersion())
        httpRequest.addParam("adUnitIDs", CollectionUtils.join(adUnitIDs))
        // contentVer and order are nullable and are passed to addParam as they are, with no null
        // check here.
        httpRequest.addParam("contentVer", contentVer)
        httpRequest.addParam("order", order)
        // Locale data is added through LocaleUtils under the key "country", after the other
        // params.
        LocaleUtils.putLocale(httpRequest, "country")
        Log.debug("GetFeatureNotices", "httpRequest = " + httpRequest.buildUrlWithParams())
        return httpRequest
    }
}
