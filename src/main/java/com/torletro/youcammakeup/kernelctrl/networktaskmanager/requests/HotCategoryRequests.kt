/*
 * Prepares the request and parser for the animation hot-category call, keyed by a purpose string.
 * createHotCategoryRequest returns a HeaderAddingNetworkProvider whose lambda builds the
 * HttpRequest from the common params plus purpose. getParser returns a Gson converter for
 * AnimationHotCategoryResponse. Callers must pair the two themselves, because no task builder is
 * offered here.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import app.network.response.AnimationHotCategoryResponse
import app.network.response.GsonBaseResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.network.HandlerProvider
import com.pf.common.network.ResponseConverter
import com.pf.common.utility.HttpRequest
import com.pf.common.utility.Log
import kotlin.jvm.JvmStatic
import com.google.gson.reflect.TypeToken

object HotCategoryRequests {
    private fun buildHotCategoryRequest(purpose: String): HttpRequest =
        HttpRequest(YMKNetworkAPI.getAnimationHotCategoryUrl()).apply {
            YMKNetworkAPI.addCommonParams(this)
            addParam("purpose", purpose)
            // The log runs inside the builder after every param is added, so the logged URL
            // already includes purpose.
            Log.debug(
                "GetAnimationHotCategory",
                "GetAnimationHotCategory(): http request = " + buildUrlWithParams()
            )
        }

    @JvmStatic
    fun getParser(): ResponseConverter<AnimationHotCategoryResponse> =
        ResponseConverter.GsonConverter(
            GsonBaseResponse.GSON,
            object : TypeToken<AnimationHotCategoryResponse>() {})

    @JvmStatic
    fun createHotCategoryRequest(purpose: String): HandlerProvider =
        HeaderAddingNetworkProvider { buildHotCategoryRequest(purpose) }
}
