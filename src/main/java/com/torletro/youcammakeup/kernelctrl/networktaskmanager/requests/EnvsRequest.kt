/*
 * Builds a request to the envs endpoint with no params of its own, plus a Gson converter that
 * parses the reply into EnvResponse. createRequestProvider wraps buildEnvsHttpRequest in a lambda,
 * so the request is made only when the provider runs it.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.network.HandlerProvider
import com.pf.common.network.ResponseConverter
import com.pf.common.utility.HttpRequest
import com.pf.common.utility.Log
import kotlin.jvm.JvmStatic
import app.network.response.EnvResponse
import app.network.response.GsonBaseResponse
import com.google.gson.reflect.TypeToken

object EnvsRequest {

    @JvmStatic
    fun createResponseParser(): ResponseConverter<EnvResponse> {
        return ResponseConverter.GsonConverter<EnvResponse>(GsonBaseResponse.GSON, object : TypeToken<EnvResponse>() {})
    }
    @JvmStatic
    fun createRequestProvider(): HandlerProvider {
        return HeaderAddingNetworkProvider({ buildEnvsHttpRequest() })
    }
    /**
     * It is declared nullable but always returns the new request, after logging its URL.
     */
    fun buildEnvsHttpRequest(): HttpRequest? {
        val httpRequest: HttpRequest =
            HttpRequest(YMKNetworkAPI.getEnvsUrl())
        Log.debug("GetEnvs", "getRequestProvider() httpRequest = " + httpRequest.buildUrlWithParams())
        return httpRequest
    }
}
