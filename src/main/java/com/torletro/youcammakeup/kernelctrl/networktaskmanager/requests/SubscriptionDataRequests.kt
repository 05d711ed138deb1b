/*
 * Fetches subscription data with the common params and parses the reply with Model.parse rather
 * than Gson. createTask pairs the provider from createRequest with the converter from createParser
 * in a RequestTaskBuilder. None of these functions are @JvmStatic, so Java callers go through the
 * object's instance.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetSubscriptionDataResponse
import com.renvivel.model.Model
import com.pf.common.network.HandlerProvider
import com.pf.common.network.RequestTask
import com.pf.common.network.ResponseConverter
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.HttpRequest

object SubscriptionDataRequests {
    private fun buildSubscriptionDataRequest(): HttpRequest = HttpRequest(YMKNetworkAPI.getSubscriptionDataUrl()).apply { YMKNetworkAPI.addCommonParams(this) }

    fun createTask(): RequestTask.RequestTaskBuilder<GetSubscriptionDataResponse> {
        val request = createRequest()
        val parser = createParser()
        return RequestTask.RequestTaskBuilder(request, parser)
    }

    fun createParser(): ResponseConverter<GetSubscriptionDataResponse> = ResponseConverter<GetSubscriptionDataResponse>(::parseSubscriptionData)

    fun createRequest(): HandlerProvider = HeaderAddingNetworkProvider(::buildSubscriptionDataRequest)

    /**
     * Any Throwable from Model.parse is handed to ExceptionUtils.unchecked and the result is
     * thrown, so a parse failure leaves this function as an exception.
     */
    private fun parseSubscriptionData(jsonString: String?): GetSubscriptionDataResponse = try {
        Model.parse(GetSubscriptionDataResponse::class.java, jsonString)
    } catch (e: Throwable) {
        throw ExceptionUtils.unchecked(e)
    }
}
