/*
 * Builds a request to the warm-up endpoint carrying only the common params and wraps it in a
 * provider whose lambda builds it on each call. No response converter is defined here.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.network.HandlerProvider
import com.pf.common.utility.HttpRequest
import com.pf.common.utility.Log
import kotlin.jvm.JvmStatic

class WarmUpRequest private constructor() {
    companion object {
        private val logTag = "WarmUp"

        @JvmStatic
        fun createWarmUpRequest(): HandlerProvider {
            return HeaderAddingNetworkProvider({ buildWarmUpHttpRequest() })
        }

        private fun buildWarmUpHttpRequest(): HttpRequest {
            val warmUpRequest = HttpRequest(YMKNetworkAPI.getWarmUpUrl())
            // Only the shared params from YMKNetworkAPI are added; there is no body or other
            // field.
            YMKNetworkAPI.addCommonParams(warmUpRequest)
            Log.debug(logTag, "WarmUp request url: " + warmUpRequest.buildUrlWithParams())
            return warmUpRequest
        }
    }
}
