/*
 * Keeps one lazily created app-open ad and decides, each time the process comes to the foreground,
 * whether to show it. getOrCreateAd builds the AdManager and starts its adapter when canShowAd
 * allows. If no adapter results, it defers loading to scheduleLoad through the init callback, then
 * attaches AppOpenAdCallback and registers the lifecycle observer. The observer's onStart posts
 * showAdIfReady to the main thread. The shared state is the cached ad plus the isShowing and
 * avoidShowing flags: a show sets isShowing and onAdClosed clears it.
 */
package com.torletro.youcammakeup.utility.ad

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.torletro.youcammakeup.activity.CameraActivity
import com.torletro.youcammakeup.activity.OpeningTutorialActivity
import com.torletro.youcammakeup.activity.PromoteSubscribeActivity
import com.torletro.youcammakeup.utility.StoreAppUtils
import com.pf.common.utility.Log
import com.lanroRel.events.AdListener
import app.ads.CacheDurations
import app.activity.ApplicationLifecycle
import app.context.PfCommon as MainThreadRunner

object AppOpenAdUtil {

    class AppOpenLifecycleObserver : LifecycleObserver {

        /**
         * On ProcessLifecycleOwner, ON_START fires when the app as a whole enters the foreground,
         * not once per activity.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onStart() {
            Log.debug(TAG, "[$TAG] onStart")
            MainThreadRunner.postToMainThread {
                showAdIfReady()
            }
        }

        /**
         * Expired counters are reset before anything else. When the ad has no adapter yet, this
         * call only starts initialisation, so a show can happen no earlier than a later start. A
         * show needs all four conditions: not already showing, a ready native ad, avoidShowing off
         * and an allowed screen.
         */
        private fun showAdIfReady() {
            AdController.resetExpiredCounters()

            if (isBlockedFor()) {
                val ad = getOrCreateAd()
                if (ad == null) {
                    return
                }

                if (ad.adAdapter != null) {
                    if (!isShowing) {
                        if (ad.isNativeAdReady && !avoidShowing && isAllowedOnCurrentScreen()) {
                            isShowing = true
                            AdController.resetOpenAdCount()
                            AdController.resetAdTimestampB()
                            Log.debug(TAG, "[$TAG] Show App open ad.")
                        } else {
                            Log.debug(TAG, "[$TAG] App open ad may not be ready.")
                        }
                    } else {
                        Log.debug(TAG, "[$TAG] App open ad already is showed.")
                    }
                } else {
                    ad.initAdAdapter2()
                }
            } else {
                Log.debug(TAG, "[$TAG] Premium user don't need to show app open ad.")
            }
        }
    }

    fun isShowing(): Boolean {
        return isShowing
    }

    fun setAvoidShowing(avoid: Boolean) {
        avoidShowing = avoid
    }

    /**
     * When canShowAd is false nothing happens, and loading waits for another call.
     */
    @JvmStatic
    fun scheduleLoad(adManager: AdManager) {
        MainThreadRunner.runOnMainThread {
            if (canShowAd()) {
                adManager.initAdAdapter2()
            }
        }
    }

    /**
     * The ad is created once and cached in appOpenAd, and the observer is added only on that first
     * creation.
     */
    private fun getOrCreateAd(): AdManager? {
        if (appOpenAd == null) {
            val adParams = AdConfig.openAdParams()

            val ad = AdManager(adParams, null)
            if (canShowAd()) {
                ad.initAdAdapter2()
            }
            if (ad.adAdapter == null) {
                ad.setInitCallback { scheduleLoad(ad) }
            }
            ad.setAdListener(AppOpenAdCallback(ad))
            appOpenAd = ad
            ProcessLifecycleOwner.get().lifecycle.addObserver(AppOpenLifecycleObserver())
        }
        return appOpenAd
    }

    /**
     * True when the out-of-time premium check passes and either open-ad display is enabled or
     * StoreAppUtils.isNotToday holds for now plus CacheDurations.maxAgeMillis.
     */
    private fun canShowAd(): Boolean {
        return AdController.isDisplayAdsForNotPremiumUserOutOfTime() &&
            (AdController.isDisplayOpenAd() ||
                    StoreAppUtils.isNotToday(System.currentTimeMillis() + CacheDurations.maxAgeMillis))
    }

    private fun isBlockedFor(): Boolean {
        return false
    }

    /**
     * Compares class names. With no top activity the name is null, which matches none of them, so
     * showing is allowed.
     */
    fun isAllowedOnCurrentScreen(): Boolean {
        val topActivity = ApplicationLifecycle.getTopActivity()
        val name = topActivity?.javaClass?.name
        return (name != CameraActivity::class.java.name &&
                name != OpeningTutorialActivity::class.java.name &&
                name != PromoteSubscribeActivity::class.java.name)
    }

    fun reset() {
    }

    private const val TAG = "AppOpenAdUtil"
    private var appOpenAd: AdManager? = null
    private var isShowing = false
    /**
     * Set from outside through setAvoidShowing, and it blocks a show while true.
     */
    private var avoidShowing = false
    private var disabled = false

    /**
     * Closing clears isShowing so the next foreground start can show again. The display state is
     * updated only when canShowAd still holds.
     */
    class AppOpenAdCallback(private val adManager: AdManager) : AdListener() {
        override fun onAdClosed(adType: Int) {
            // App open ad completed (closed).
            isShowing = false
            if (canShowAd()) {
                adManager.updateAdDisplayState()
            }
        }
    }
}
