/*
 * Supplies promote-subscription banners from an item list response cached in BannerPrefs, read
 * through loadBannerData. loadBanners keeps the cached AdConfig banners whose files are on disk.
 * takeGeneralBanner takes the first of nonEmptyBanners, removes the banner with the same
 * adUnitItemID from the cached response, writes the response back and returns the banner as an
 * entry. The stored JSON is the state both methods share, so each takeGeneralBanner call leaves
 * one fewer banner for later calls.
 */
package com.torletro.youcammakeup.utility.banner

import ad.AdConfig
import ad.AdConfig.AdBanner
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestUtils
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.Log
import app.network.response.ItemListResponse
import java.io.File

class PromoteSubscriptionBanner(bannerAdUnitType: BannerUtils.BannerAdUnitType) :
    BannerPrototype(bannerAdUnitType) {
    private val tag = "PromoteSubscriptionBanner"

    override fun loadBanners(): List<AdBanner>? {
        val itemListResponse = loadBannerData()
        // An invalid or missing cached response gives null rather than an empty list.
        if (!hasValidResponse(itemListResponse)) {
            return null
        }
        val list: MutableList<AdBanner> = ArrayList()
        // The `!!` and the cast assume hasValidResponse rejected null data and that the first
        // item is an AdConfig.
        val banners = (itemListResponse!!.getItems()[0] as AdConfig).banners
        if (banners != null) {
            for (banner in banners) {
                val imagePath = getImagePath(banner)
                // A banner is kept only if its image file exists, its local video file also exists
                // when it is a video banner, and preload is off; a video banner with an image but
                // no local video is dropped.
                if (File(imagePath).exists() && (!banner.isVideoBanner
                        || File(getLocalPath(banner)).exists()) && !isPreloadEnabled()
                ) {
                    list.add(banner)
                }
            }
        }
        return list
    }

    fun takeGeneralBanner(): BannerEntry? {
        try {
            val nonEmptyBanners = nonEmptyBanners
            if (CollectionUtils.isCollectionEmpty(nonEmptyBanners)) {
                return null
            }

            // Pop the first banner and drop it from the stored banner data
            val firstBanner = nonEmptyBanners!![0]
            val temp = loadBannerData()
            if (temp != null && nonEmptyBanners.isNotEmpty()) {
                val banners = (temp.getItems()[0] as AdConfig).banners
                val iterator = (banners as MutableList<AdBanner>).iterator()
                while (iterator.hasNext()) {
                    // Matching is by adUnitItemID, and only the first match is removed.
                    if (firstBanner.adUnitItemID == iterator.next().adUnitItemID) {
                        iterator.remove()
                        break
                    }
                }
                // The trimmed response is written back, so later calls to loadBannerData no longer
                // return the taken banner.
                BannerPrefs.setPromoteSubscribeResult(
                    RequestUtils.serializer.toJson(
                        temp, ItemListResponse::class.java
                    )
                )
            }
            return toEntry(firstBanner)
        } catch (th: Throwable) {
            Log.errorWithThrowable(tag, "getGeneralBannerItem", th)
        }
        return null
    }

    fun loadBannerData(): ItemListResponse? {
        return BannerPrefs.getPromoteSubscribeResult()
    }
}
