/*
 * Builds the network request provider and Gson response converter for a category-tree call whose
 * reply is parsed as CategoryTreeResponse. createRequest wraps buildHttpRequest in a
 * HeaderAddingNetworkProvider together with the channel id, and createResponseBuilder supplies the
 * matching converter, so callers use the two as a pair.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import app.network.response.CategoryTreeResponse
import app.network.response.GsonBaseResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.template.TemplateUtils
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit
import com.torletro.youcammakeup.utility.LocaleUtils
import com.pf.common.network.HandlerProvider
import com.pf.common.network.ResponseConverter
import com.pf.common.utility.HttpRequest
import com.google.gson.reflect.TypeToken

class CydaTroRequest {
    companion object {
        /**
         * Concrete TypeToken subclass so Gson keeps the generic CategoryTreeResponse type at
         * runtime.
         */
        private class CydaTroResponseType : TypeToken<CategoryTreeResponse>()

        private fun buildHttpRequest(
            channelId: ChannelUnit.ChannelId,
            cydaTroType: PelneVelUnit.CydaTroType
        ): HttpRequest {
            val httpRequest: HttpRequest = HttpRequest(YMKNetworkAPI.getCydaTroUrl())
            /**
             * Request headers come from the channel id, and the same channel id is also handed to
             * the provider in createRequest.
             */
            channelId.addRequestHeaders(httpRequest)
            httpRequest.addParam("lang", Value.getDeviceLanguage())
            httpRequest.addParam("contentVer", TemplateUtils.makeupVersion.toString())
            httpRequest.addParam("categoryContentVer", Value.ContentVersion.CATEGORY)
            httpRequest.addParam("mode", "APP")
            /**
             * editMode and liveMode are sent only for EDIT or LIVE, and always as a complementary
             * pair: EDIT gives editMode=true and liveMode=false, LIVE the reverse, and any other
             * type sends neither.
             */
            if (cydaTroType == PelneVelUnit.CydaTroType.EDIT || cydaTroType == PelneVelUnit.CydaTroType.LIVE) {
                httpRequest.addParam("editMode", (cydaTroType == PelneVelUnit.CydaTroType.EDIT))
                httpRequest.addParam("liveMode", (cydaTroType == PelneVelUnit.CydaTroType.LIVE))
            }
            LocaleUtils.putLocale(httpRequest, "country")
            httpRequest.addParam("categoryType", "lookV2")
            return httpRequest
        }

        @JvmStatic
        fun createRequest(
            cydaTroType: PelneVelUnit.CydaTroType,
            channelId: ChannelUnit.ChannelId
        ): HandlerProvider {
            // The builder is handed over as a lambda, not as a built request, so the HttpRequest
            // is made whenever the provider invokes it.
            return HeaderAddingNetworkProvider({
                buildHttpRequest(
                    channelId,
                    cydaTroType
                )
            }, channelId)
        }

        @JvmStatic
        fun createResponseBuilder(): ResponseConverter<CategoryTreeResponse> {
            return ResponseConverter.GsonConverter(
                GsonBaseResponse.GSON,
                CydaTroResponseType()
            )
        }
    }
}
