/*
 * Prepares the request that fetches results for given case ids, tied to a channel and to this
 * device's id, along with the Gson converter that parses the reply as GetCaseResultResponse.
 * createRequest wraps buildHttpRequest in a HeaderAddingNetworkProvider with the channel id, and
 * createResponseBuilder is its matching parser.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import app.network.response.GsonBaseResponse
import app.context.PfCommon
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCaseResultResponse
import com.pf.common.network.HandlerProvider
import com.pf.common.network.ResponseConverter
import com.pf.common.utility.HttpRequest
import com.pf.common.utility.Log
import device.DeviceIdProvider
import com.google.gson.reflect.TypeToken
import app.util.Throwables2

object GetCaseResultRequest {
    @JvmStatic
    fun createRequest(channelId: ChannelUnit.ChannelId, caseIds: String): HandlerProvider {
        return HeaderAddingNetworkProvider(
            { buildHttpRequest(channelId, caseIds) },
            channelId
        )
    }

    private fun buildHttpRequest(channelId: ChannelUnit.ChannelId, caseIds: String): HttpRequest {
        val httpRequest = HttpRequest(YMKNetworkAPI.getCaseResultUrl())
        // Header and parameter setup is wrapped so that any Throwable leaves through
        // Throwables2.propagate.
        try {
            channelId.addRequestHeaders(httpRequest)
            httpRequest.addParam("deviceId", DeviceIdProvider.getDeviceId(PfCommon.getApplicationContext()))
            // caseIds is sent as one string, exactly as given; no splitting or checking happens
            // here.
            httpRequest.addParam("caseIds", caseIds)
        } catch (e: Throwable) {
            throw Throwables2.propagate(e)
        }
        Log.debug(
            "GetCaseResultABTesting",
            "GetCaseResultABTesting request url: " + httpRequest.buildUrlWithParams()
        )
        return httpRequest
    }

    @JvmStatic
    fun createResponseBuilder(): ResponseConverter<GetCaseResultResponse> {
        return ResponseConverter.GsonConverter(
            GsonBaseResponse.GSON,
            object : TypeToken<GetCaseResultResponse>() {})
    }
}
