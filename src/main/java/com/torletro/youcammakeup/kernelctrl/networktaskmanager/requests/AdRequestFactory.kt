package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import com.torletro.youcammakeup.utility.banner.BannerUtils
import com.pf.common.utility.HttpRequest
import java.util.function.Supplier

/**
 * The banner ad unit's request in the form the Flutter interstitial sends to the server itself:
 * the request BannerAdRequests builds (its URL with the parameters, and its headers) and the user
 * agent the app's requests send.
 */
object AdRequestFactory {
    /** The user agent every request of the app sends (RequestTask, RequestResponseTask). */
    private const val USER_AGENT = "Mozilla/5.0"

    @JvmStatic
    fun create(type: BannerUtils.BannerAdUnitType, regionCode: String, consultationId: String): Supplier<AdRequest> {
        val provider = BannerAdRequests.createRequest(type, regionCode, consultationId)
        return Supplier { AdRequest(provider.get()) }
    }

    class AdRequest(private val request: HttpRequest) {
        fun url(): String = request.url

        fun userAgent(): String = USER_AGENT

        fun headers(): List<Pair<String, String>> = request.headers.orEmpty().map { it.key to it.value }
    }
}
