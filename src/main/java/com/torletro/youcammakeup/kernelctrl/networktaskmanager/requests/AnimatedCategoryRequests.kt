/*
 * Builds the network task that fetches animated categories for a string of category ids and a
 * language. The public entry forwards to the nested Companion object. There, createTask pairs two
 * things in a RequestTaskBuilder: a HeaderAddingNetworkProvider holding a lambda that builds the
 * HttpRequest, and a Gson converter for CategoryListResponse. The builder is returned unbuilt, and
 * no state is kept between calls.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import app.network.response.CategoryListResponse
import app.network.response.GsonBaseResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.network.HandlerProvider
import com.pf.common.network.RequestTask
import com.pf.common.network.ResponseConverter
import com.pf.common.utility.HttpRequest
import com.pf.common.utility.Log
import kotlin.jvm.JvmStatic
import com.google.gson.reflect.TypeToken

object AnimatedCategoryRequests {
    @JvmStatic
    fun createAnimatedCategoryTask(categoryIds: String, lang: String): RequestTask.RequestTaskBuilder<CategoryListResponse?> =
        Companion.createTask(categoryIds, lang)

    object Companion {
        // Gson reads the type argument of this subclass; nullability has no runtime form, so the
        // captured type is plain CategoryListResponse.
        private class AnimatedCategoryParserType : TypeToken<CategoryListResponse?>()
        private fun buildAnimatedCategoryRequest(categoryIds: String, lang: String): HttpRequest =
            HttpRequest(YMKNetworkAPI.getAnimatedCategoryUrl()).apply {
                YMKNetworkAPI.addCommonParams(this)
                addParam("categoryIds", categoryIds)
                addParam("lang", lang)
                Log.debug("GetAnimatedCategoryRequest", "GetAnimatedCategoryRequest(): url = " + this.buildUrlWithParams())
            }

        fun createParser(): ResponseConverter<CategoryListResponse?> =
            ResponseConverter.GsonConverter(
                GsonBaseResponse.GSON,
                AnimatedCategoryParserType()
            )

        fun createRequest(categoryIds: String, lang: String): HandlerProvider =
            HeaderAddingNetworkProvider { buildAnimatedCategoryRequest(categoryIds, lang) }

        fun createTask(categoryIds: String, lang: String): RequestTask.RequestTaskBuilder<CategoryListResponse?> =
            RequestTask.RequestTaskBuilder(
                createRequest(categoryIds, lang),
                createParser()
            )
    }
}
