/*
 * Decides which cross-promotion ad unit item the lobby banner gets, and controls that banner's
 * visibility and bottom margin. loadAdUnitItem first runs a one-time app-version check that can
 * wipe the stored preferences. It then either reuses the in-memory item or fetches one, from the
 * preference cache or the network, and filters it against the display count and last show time
 * that recordDisplay writes. The view methods post to the main thread and reach the banner only
 * through a weak reference set by setBannerView.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities

import android.view.View
import android.widget.RelativeLayout
import ad.AdUnitContent
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.utility.PeriodicCache
import com.torletro.youcammakeup.utility.StoreAppUtils
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.pf.common.utility.ModelPathDecoders as DatabasePreferences
import com.pf.common.utility.CacheStrategies
import com.pf.common.utility.DatabaseSharedPreferences
import com.pf.common.utility.Log
import com.pf.common.utility.LocaleDefaults
import com.pf.common.utility.StringUtils
import com.torletro.youcammakeup.utility.networkcache.JsonConverter
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleSource
import app.network.response.ProductListResponse
import app.context.PfCommon as MainThreadRunner
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

object CrossPromotionBannerHelper {
    private const val LOG_TAG = "YCVBCrossPromotionBannerHelper"
    private const val KEY_lastRequestTime = "lastRequestTime"
    private const val KEY_lastRequestAppVersion = "lastRequestAppVersion"
    private const val KEY_cacheResult = "cacheResult"
    private const val KEY_languageCode = "languageCode"

    private const val KEY_howManyTimesIsDisplayed = "howManyTimesIsDisplayed"
    private const val KEY_lastShowTime = "lastShowTime"

    /**
     * Set only by hideBannerInThisLaunch and never cleared in this object, so for the rest of the
     * process showBannerView does nothing and resolveAdUnitItem keeps returning the emptied cached
     * item, even after a locale change.
     */
    private var hiddenInThisLaunch = false
    /**
     * Set once per process by recordDisplay; after that filterAdUnitItem keeps the fetched item
     * whatever the limits say, so the banner already counted in this launch is not dropped by its
     * own increment.
     */
    private var hasIncreasedTheNumberOfDisplays = false

    /**
     * Weak, so the banner view is not held alive here; every view method silently does nothing
     * before setBannerView or after the view is collected.
     */
    private var bannerView: WeakReference<View>? = null

    /**
     * Null until the first filter or hide; an empty AdUnitItem() is stored to mean that nothing
     * should be shown.
     */
    private var cachedAdUnitItem: AdUnitContent.AdUnitItem? = null
    private val preferencesLazy: Lazy<DatabasePreferences> = lazy { createPreferences() }

    @JvmStatic
    fun setBannerView(banner: View) {
        bannerView = WeakReference(banner)
    }

    /**
     * The version check must finish before any preference is read, because it may clear them all;
     * the locale comparison and the resolution then run on the io scheduler.
     */
    @JvmStatic
    fun loadAdUnitItem(): Single<AdUnitContent.AdUnitItem> =
            versionCheckCompletable()
                    .andThen(Single.fromCallable { isLanguageUnchanged() })
                    .flatMap { resolveAdUnitItem(it) }
                    .subscribeOn(Schedulers.io())

    /**
     * KEY_languageCode is written only by isRequestDue, so this compares against the locale seen
     * at the last due check, ignoring case.
     */
    private fun isLanguageUnchanged(): Boolean {
        val languageCode = preferences().getString(KEY_languageCode, "")
        return LocaleDefaults.getDefaultLocaleTag().equals(languageCode, true)
    }

    /**
     * Reuses the in-memory item when one exists and either the locale is unchanged or the banner
     * was hidden this launch; otherwise it fetches and filters again.
     */
    private fun resolveAdUnitItem(isSameLanguage: Boolean): SingleSource<AdUnitContent.AdUnitItem> =
            if (cachedAdUnitItem != null && (isSameLanguage || hiddenInThisLaunch))
                Single.just(cachedAdUnitItem!!)
            else
                requestAdUnitItems().flatMap { filterAdUnitItem(it) }

    /**
     * Keeps the item only if it has been shown fewer times than displayLimitation and its duration
     * in days has passed since the last show, or if a display was already recorded this launch.
     * Example: limit 3, count 2, duration 7, last shown 8 days ago keeps it; with count 3 an empty
     * item is cached and returned instead.
     */
    private fun filterAdUnitItem(adUnitItem: AdUnitContent.AdUnitItem): SingleSource<AdUnitContent.AdUnitItem> {
        Log.w(LOG_TAG, "adUnitItem: " + JsonConverter.gson.toJson(adUnitItem))
        val pref = preferences()
        val lastShowTime = pref.getLong(KEY_lastShowTime, 0)
        val howManyTimesIsDisplayed = pref.getLong(KEY_howManyTimesIsDisplayed, 0)
        // The duration is in days; lastShowTime reads as 0 when no display has been recorded.
        val isOverTime = StoreAppUtils.isRequestExpired(lastShowTime, TimeUnit.DAYS.toMillis(adUnitItem.duration.toLong()))
        Log.w(LOG_TAG, ("lastShowTime: $lastShowTime, ") +
                ("howManyTimesIsDisplayed: $howManyTimesIsDisplayed, ") +
                ("isOverTime: $isOverTime, ") +
                ("hasIncreasedTheNumberOfDisplays: " + hasIncreasedTheNumberOfDisplays))

        if ((adUnitItem.displayLimitation > howManyTimesIsDisplayed && isOverTime) ||
                hasIncreasedTheNumberOfDisplays) {
            cachedAdUnitItem = adUnitItem
        } else {
            cachedAdUnitItem = AdUnitContent.AdUnitItem()
        }

        return Single.just(cachedAdUnitItem!!)
    }

    private fun requestAdUnitItems(): Single<AdUnitContent.AdUnitItem> {
        val list = listOf("YMK_Lobby_Banner")
        return isRequestDueSingle()
                .flatMap { resolveAdUnit(list, it) }
    }

    /**
     * Goes to the network when the request is due or no JSON is cached; otherwise it rebuilds the
     * item from the cached JSON.
     */
    private fun resolveAdUnit(list: List<String>, isCacheExpired: Boolean): SingleSource<AdUnitContent.AdUnitItem> {
        Log.w(LOG_TAG, "isCacheExpired: $isCacheExpired")
        return if (isCacheExpired) requestAdUnits(list) else {
            val cacheResult = preferences().getString(KEY_cacheResult, "")
            if (StringUtils.isEmpty(cacheResult)) requestAdUnits(list)
            else Single.just(JsonConverter.gson.fromJson(cacheResult, AdUnitContent.AdUnitItem::class.java))
        }
    }

    private fun isRequestDueSingle(): Single<Boolean> =
            Single.fromCallable { isRequestDue() }
                    .subscribeOn(Schedulers.io())

    /**
     * Due when no request was ever stored (-1), when the clock is ahead of the stored time and a
     * day has passed, or when the locale changed.
     */
    private fun isRequestDue(): Boolean {
        val pref = preferences()
        val lastRequestTime = pref.getLong(KEY_lastRequestTime, -1)
        val currentTimeMillis = System.currentTimeMillis()
        val languageCode = pref.getString(KEY_languageCode, "")
        val isSameLanguage = LocaleDefaults.getDefaultLocaleTag().equals(languageCode, true)
        // This write means a later isLanguageUnchanged call sees the new locale and reports no
        // change.
        if (!isSameLanguage) pref.putStringIfChanged(KEY_languageCode, LocaleDefaults.getDefaultLocaleTag())
        return lastRequestTime == (-1).toLong() || (currentTimeMillis > lastRequestTime &&
                StoreAppUtils.isRequestExpired(lastRequestTime, TimeUnit.DAYS.toMillis(1))) || !isSameLanguage
    }

    private fun requestAdUnits(adUnitIds: List<String>): Single<AdUnitContent.AdUnitItem> {
        Log.w(LOG_TAG, "actuallyRequest")
        return Factory.AdUnitIdsTask(adUnitIds, PeriodicCache.YcvbCrossPromotionAdUnit)
                .withCacheStrategy(CacheStrategies.Strategy.REFRESH_WHEN_EXPIRED)
                .build()
                .map { cacheAdResponse(it) }
                .subscribeOn(Schedulers.io())
    }

    /**
     * Takes the first item of the first product. Time, app version and JSON are saved only when
     * such an item exists; otherwise an empty item is returned, nothing is stored, and the next
     * due check still finds the old request time. The cast throws ClassCastException if the first
     * product is not AdUnitContent.
     */
    private fun cacheAdResponse(result: ProductListResponse): AdUnitContent.AdUnitItem {
        val list = result.products
        var adUnitItem = AdUnitContent.AdUnitItem()
        if (list.size > 0 && (list[0] as AdUnitContent).adUnitItems.isNotEmpty()) {
            adUnitItem = (list[0] as AdUnitContent).adUnitItems[0]
            val pref = preferences()
            pref.putLongIfChanged(KEY_lastRequestTime, System.currentTimeMillis())
            pref.putStringIfChanged(KEY_lastRequestAppVersion, Globals.getAppVersion())
            pref.putStringIfChanged(KEY_cacheResult, JsonConverter.gson.toJson(adUnitItem))
        }
        return adUnitItem
    }

    @JvmStatic
    fun versionCheckCompletable(): Completable =
            versionCheck()

    /**
     * Built once per process. Because of cache(), the check runs on the first subscription only,
     * and later subscribers just get its replayed result.
     */
    private val versionCheckLazy: Lazy<Completable> = lazy { createVersionCheck() }

    private fun versionCheck(): Completable =
            versionCheckLazy.value

    private fun createVersionCheck(): Completable =
            Completable.fromAction { clearCacheOnAppUpdate() }
                    .subscribeOn(Schedulers.io())
                    .cache()


    /**
     * clearAll also drops the display count, last show time and locale, so counting starts over
     * after an app update.
     */
    private fun clearCacheOnAppUpdate() {
        val lastRequestAppVersion = preferences().getString(KEY_lastRequestAppVersion, "")
        if (Globals.getAppVersion() != lastRequestAppVersion) {
            preferences().clearAll()
        }
    }

    /**
     * The flag is set when this is called, not when the result is subscribed. Only the first call
     * per process returns the counting work; later calls return an already completed Completable
     * even if that first one was never subscribed.
     */
    @JvmStatic
    fun recordDisplay(): Completable {
        return if (hasIncreasedTheNumberOfDisplays) Completable.complete() else {
            hasIncreasedTheNumberOfDisplays = true
            versionCheck()
                    .andThen(Completable.fromAction { incrementDisplayCount() })
                    .subscribeOn(Schedulers.io())
        }
    }

    /**
     * Stamps the show time that filterAdUnitItem measures the duration from, and adds one to the
     * count it compares with displayLimitation.
     */
    private fun incrementDisplayCount() {
        val pref = preferences()
        val howManyTimes = pref.getLong(KEY_howManyTimesIsDisplayed, 0)
        pref.putLongIfChanged(KEY_lastShowTime, System.currentTimeMillis())
        val newCount = howManyTimes + 1
        pref.putLongIfChanged(KEY_howManyTimesIsDisplayed, newCount)
        Log.w(LOG_TAG, "How many times is banner displayed: $newCount")
    }

    @JvmStatic
    fun hideBanner() = MainThreadRunner.runOnMainThread { hideBannerView() }

    private fun hideBannerView() {
        bannerView?.get()?.visibility = View.GONE
    }

    /**
     * Empties the cached item and sets the launch flag before posting the hide, so a
     * loadAdUnitItem that runs later in this process resolves to the empty item.
     */
    @JvmStatic
    fun hideBannerInThisLaunch() {
        Log.w(LOG_TAG, "hideYCVCrossBannerInThisLaunch")
        cachedAdUnitItem = AdUnitContent.AdUnitItem()
        hiddenInThisLaunch = true
        MainThreadRunner.runOnMainThread { hideBannerViewForLaunch() }
    }

    private fun hideBannerViewForLaunch() {
        bannerView?.get()?.visibility = View.GONE
    }

    @JvmStatic
    fun showBanner() = MainThreadRunner.runOnMainThread { showBannerView() }

    private fun showBannerView() {
        if (!hiddenInThisLaunch) bannerView?.get()?.visibility = View.VISIBLE
    }

    @JvmStatic
    fun setBannerBottomMargin(bottomMargin: Int) = MainThreadRunner.runOnMainThread { applyBottomMargin(bottomMargin) }

    /**
     * Only RelativeLayout params are changed; assigning them back to the view is what makes it lay
     * out again with the new margin.
     */
    private fun applyBottomMargin(bottomMargin: Int) {
        val layoutParams = bannerView?.get()?.layoutParams
        if (layoutParams is RelativeLayout.LayoutParams) {
            layoutParams.bottomMargin = bottomMargin
            bannerView?.get()?.layoutParams = layoutParams
        }
    }

    private fun preferences(): DatabasePreferences = preferencesLazy.value

    /**
     * The store name is LOG_TAG with "_result_json" appended.
     */
    private fun createPreferences(): DatabasePreferences =
            DatabasePreferences(DatabaseSharedPreferences.getInstance(LOG_TAG + "_result_json"))
}
