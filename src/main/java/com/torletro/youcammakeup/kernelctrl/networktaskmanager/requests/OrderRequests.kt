/*
 * Builds the order lookup request and a parser that reads the reply only as the base
 * GsonBaseResponse. The @JvmStatic functions forward to the nested Companion object. There,
 * createOrderRequest wraps a lambda in HeaderAddingNetworkProvider. The HttpRequest, with common
 * params, app version, time zone, push token, device id and order id, is therefore assembled only
 * when that lambda runs.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import app.network.response.GsonBaseResponse
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.network.HandlerProvider
import com.pf.common.network.ResponseConverter
import com.pf.common.utility.HttpRequest
import device.DeviceIdProvider
import kotlin.jvm.JvmStatic
import com.google.gson.reflect.TypeToken
import java.util.Locale

object OrderRequests {
    @JvmStatic
    fun getParser(): ResponseConverter<GsonBaseResponse> = Companion.getParser()

    @JvmStatic
    fun createOrderRequest(orderId: String): HandlerProvider = Companion.createOrderRequest(orderId)

    object Companion {
        private fun buildOrderRequest(orderId: String): HttpRequest =
            HttpRequest(YMKNetworkAPI.getOrderUrl()).apply {
                YMKNetworkAPI.addCommonParams(this)
                addParam("appversion", Value.getAppVersion())
                addParam("timezone", Value.getTimeZoneId())
                addParam("phoneid", Value.getPushToken())
                addParam("umaId".lowercase(Locale.ENGLISH), DeviceIdProvider.getUmaId(Globals.getAppContext()))
                addParam("orderid", orderId)
            }

        // Named subclass so Gson can capture GsonBaseResponse as the target type.
        private class OrderResponseParserType : TypeToken<GsonBaseResponse>()
        fun getParser(): ResponseConverter<GsonBaseResponse> =
            ResponseConverter.GsonConverter(GsonBaseResponse.GSON, OrderResponseParserType())

        fun createOrderRequest(orderId: String): HandlerProvider = HeaderAddingNetworkProvider {
            buildOrderRequest(orderId)
        }
    }
}
