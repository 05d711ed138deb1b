/*
 * Prepares the category tree request for a category type, template type and content version, with
 * the reply parsed as TreeResponse. createRequest joins createRequestProvider and
 * createResponseBuilder into a RequestTask.RequestTaskBuilder directly. The provider builds the
 * HttpRequest with the common parameters and logs its URL.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import app.network.response.GsonBaseResponse
import app.network.response.TreeResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.network.HandlerProvider
import com.pf.common.network.RequestTask
import com.pf.common.network.ResponseConverter
import com.pf.common.utility.HttpRequest
import com.pf.common.utility.Log
import com.google.gson.reflect.TypeToken

object GetCategoryTreeRequest {
    @JvmStatic
    fun createRequest(
        categoryType: String,
        templateType: String,
        version: String
    ): RequestTask.RequestTaskBuilder<TreeResponse> {
        // Constructs the builder itself, whereas ForcePurgeCacheRequest goes through
        // Factory.newRequestTask.
        return RequestTask.RequestTaskBuilder(
            createRequestProvider(
                categoryType,
                templateType,
                version
            ), createResponseBuilder()
        )
    }

    private class CategoryTreeResponseType : TypeToken<TreeResponse>()

    private fun buildHttpRequest(
        categoryType: String,
        templateType: String,
        version: String
    ): HttpRequest {
        val httpRequest = HttpRequest(YMKNetworkAPI.getCategoryTreeUrl())
        /**
         * Common parameters go in first, then the three caller values under lowercase keys.
         */
        YMKNetworkAPI.addCommonParams(httpRequest)
        httpRequest.addParam("categorytype", categoryType)
        httpRequest.addParam("templatetype", templateType)
        httpRequest.addParam("contentver", version)
        Log.debug(
            "GetCategoryTreeRequest",
            "GetCategoryTreeRequest(): http request = " + httpRequest.buildUrlWithParams()
        )
        return httpRequest
    }

    fun createRequestProvider(
        categoryType: String,
        templateType: String,
        version: String
    ): HandlerProvider {
        return HeaderAddingNetworkProvider({
            buildHttpRequest(
                categoryType,
                templateType,
                version
            )
        })
    }

    fun createResponseBuilder(): ResponseConverter<TreeResponse> {
        return ResponseConverter.GsonConverter(GsonBaseResponse.GSON, CategoryTreeResponseType())
    }
}
