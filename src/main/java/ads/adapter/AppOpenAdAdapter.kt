/*
 * Loads a single app open ad once the ads SDK signals it is ready, keeps it with its load time,
 * and shows it by handing it to AppOpenAdActivity as a pending parameter before starting that
 * activity. onComplete, load and showAd all lead into loadAd, which resets the state flags and
 * issues the request; the result arrives later in loadCallback. The fields appOpenAd,
 * loadTimeMillis, shown and isLoading, plus the inherited loaded and active flags, decide whether
 * load may start a new request. Each request and result is reported to internalCallback with the
 * same leading arguments.
 */
package ads.adapter

import android.content.Context
import android.content.Intent
import app.ads.AdErrorMessages
import app.ads.AppOpenAdHolder
import app.ads.CacheDurations
import app.ads.AdInitializeUtil
import app.ads.AdInitializeUtil.AppStateListener
import app.context.PfCommon
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.pf.common.utility.Log
import com.lanroRel.AdAdapter
import com.lanroRel.events.AdCallback
import com.lanroRel.PFADInitParam
import com.lanroRel.activity.AppOpenAdActivity

/**
 * Holds at most one app open ad and shows it through AppOpenAdActivity. It registers for SDK-ready
 * events on construction, so every instance must reach release to be unregistered.
 */
class AppOpenAdAdapter(
    context: Context,
    pfADInitParam: PFADInitParam,
    private val internalCallback: AdCallback?
) : AdAdapter(context, pfADInitParam, null), AppStateListener {

    /**
     * Null whenever there is nothing to show: it is cleared on a failed load, by destroy, and as
     * soon as the ad is passed to the activity.
     */
    private var appOpenAd: AppOpenAd? = null
    /**
     * Set only by the activity's onAdShown callback; load skips a new request while a fresh ad is
     * loaded but not yet shown.
     */
    private var shown = false
    /**
     * Zero means there is no valid load, and isAdFresh rejects zero.
     */
    private var loadTimeMillis: Long = 0
    private var isLoading = false
    private var isFailed = false

    companion object {
        private const val TAG = "AppOpenAdAdapter"
    }

    /**
     * The adapter registers itself as the AppStateListener, so onComplete is where the first
     * request is made.
     */
    init {
        AdInitializeUtil.initializeAds(context.applicationContext, this)
    }

    fun onBeforeLoad() {

    }

    override fun onComplete() {
        // Runs on the main thread. Clearing active lets later load calls through, while this first
        // request goes straight to loadAd and skips load's checks.
        PfCommon.runOnMainThread {
            active.set(false)
            if (initParam != null) {
                loadAd()
            }
        }
    }

    override fun release() {
        AdInitializeUtil.removeCallback(this)
        super.release()
    }

    override fun destroy() {
        appOpenAd = null
    }

    fun onReset() {

    }

    override fun load() {
        Log.debug(TAG, "[reloadAd] start")
        // The checks reject in this order: the SDK is not yet initialized, a request is already in
        // flight, or a fresh ad was loaded but never shown. A shown or stale ad falls through to a
        // new request.
        if (active.get()) {
            Log.debug(TAG, "[reloadAd][Reject] App open ad wait for MobileAds.initialize() complete")
            return
        }
        if (isLoading) {
            Log.debug(TAG, "[reloadAd][Reject] App open ad is loading.")
            return
        }
        if (appOpenAd != null && isLoaded && !shown && isAdFresh) {
            Log.debug(TAG, "[reloadAd][Reject] App open ad is loaded, but didn't show before.")
            return
        }
        loadAd()
        Log.debug(TAG, "[reloadAd] end")
    }

    override fun show() {
        showAd()
    }

    fun showAd(): Boolean {
        // Without a fresh ad nothing is shown: the else branch starts a load and the method
        // returns false.
        if (appOpenAd != null && isAdFresh) {
            try {
                AppOpenAdActivity
                    .setPendingAdParam(AppOpenAdHolder().setAppOpenAd(appOpenAd!!).setInitParam(initParam)
                        .setCallback(object : AppOpenAdHolder.AppOpenAdCallback {
                            override fun onAdClosed() {
                                internalCallback?.onAdClosed()
                            }
                            override fun onAdShown(placementId: String?) {
                                shown = true
                                internalCallback?.onAdShown(placementId)
                            }
                        }))
                val intent = Intent(context, AppOpenAdActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
                // The reference is dropped only after the activity starts, so the same ad is never
                // handed out twice. If startActivity throws, the ad is kept and false is returned.
                appOpenAd = null
                return true
            } catch (e: Exception) {
                Log.error(TAG, "Start AppOpenAdActivity failed : $e")
            }
        } else {
            load()
        }
        return false
    }

    /** Whether the ad was loaded and has not expired yet. */
    val isAdFresh: Boolean
        get() {
            val now = System.currentTimeMillis()
            // The range requires a positive timestamp strictly earlier than now. A reset value of
            // 0, or an ad stamped in the current millisecond, reads as not fresh; for example,
            // loadTimeMillis 0 gives false whatever the age.
            return (loadTimeMillis in 1..(now - 1)) &&
                    now - loadTimeMillis < CacheDurations.maxAgeMillis
        }

    fun loadAd() {
        onBeforeLoad()
        // Every flag is reset first so the result of a previous request cannot carry into this
        // one.
        loaded = false
        isFailed = false
        isLoading = false
        shown = false
        loadTimeMillis = 0
        try {
            isLoading = true
            Log.debug(TAG, "AppOpenAd.load start")
            AppOpenAd.load(context,
                initParam.openAdUnitId,
                AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback
            )
        } catch (t: Throwable) {
            // A synchronous throw from AppOpenAd.load is reported as a request followed by a
            // failure with the network flag false, so listeners still see a matching pair.
            try {
                isLoading = false
                isFailed = true
                Log.error(TAG, "AppOpenAd load failed : $t")
            } finally {
                internalCallback?.let {
                    it.onAdRequested(31, initParam.openAdUnitId, 1)
                    it.onAdLoadFailed(31, initParam.openAdUnitId, 1, 0, false, "Load app open ad failed")
                }
            }
            return
        }
        // Reached only when the call did not throw; the actual result arrives later in
        // loadCallback.
        internalCallback?.onAdRequested(31, initParam.openAdUnitId, 1)
    }

    private val loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
        override fun onAdLoaded(ad: AppOpenAd) {
            Log.debug(TAG, "AppOpenAd.load successful")
            loaded = true
            isFailed = false
            isLoading = false
            // Called when an app open ad has loaded.
            appOpenAd = ad
            // This timestamp starts the freshness window that isAdFresh checks.
            loadTimeMillis = System.currentTimeMillis()
            internalCallback?.onAdLoadSuccess(31, initParam.openAdUnitId, 1, 1)
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            Log.debug(TAG, "AppOpenAd.load failed, error :$error")
            loaded = false
            isFailed = true
            isLoading = false
            // Called when an app open ad has failed to load.
            appOpenAd = null
            loadTimeMillis = 0
            val errorCode: Int = error.code
            // Only the SDK's network error code sets the network flag, while AdErrorMessages
            // supplies the message for any code.
            val isNetworkError = (AdRequest.ERROR_CODE_NETWORK_ERROR == errorCode)
            internalCallback?.onAdLoadFailed(31,
                initParam.openAdUnitId, 1, 0, isNetworkError, AdErrorMessages.fromCode(errorCode))
        }
    }

}
