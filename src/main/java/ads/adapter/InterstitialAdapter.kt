/*
 * Loads one interstitial ad after the ads SDK signals it is ready and shows it over the activity
 * given at construction. onComplete and load lead to loadAd, whose anonymous callback stores the
 * ad, records its mediation network name and reports success or failure to internalCallback.
 * showAd then attaches a full-screen callback and shows the ad. The isLoading and displayed flags,
 * together with the inherited active flag, decide whether load issues a new request. After
 * showing, the ad stays referenced until load or a show failure destroys it.
 */
package ads.adapter

import android.app.Activity
import android.text.TextUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import app.ads.AdErrorMessages
import app.ads.AdNetworkNames
import app.ads.AdUtils
import app.ads.AdInitializeUtil
import app.ads.AdInitializeUtil.AppStateListener
import app.context.PfCommon
import com.pf.common.utility.Log
import com.lanroRel.AdAdapter
import com.lanroRel.events.AdCallback
import com.lanroRel.PFADInitParam
import app.ui.AdLogger

@Suppress("DEPRECATION")
class InterstitialAdapter(mActivity: Activity, pfADInitParam: PFADInitParam,
                          private val internalCallback: AdCallback?)
    : AdAdapter(mActivity, pfADInitParam, null), AppStateListener {

    private var interstitialAd: InterstitialAd? = null
    /**
     * Kept for show, while load requests use the inherited context.
     */
    private var activity: Activity = mActivity
    /**
     * Network name derived from the mediation adapter class of the loaded ad. It is empty until a
     * load succeeds and is logged as Unknown when empty.
     */
    private var mediationAdapterClassName: String = ""
    /**
     * Built from TAG and the unit id and sent as the request agent.
     */
    private var adapterTag: String? = null
    private var isLoading = false
    private var isFailed = false
    private var displayed = false

    companion object {
        private const val TAG = "InterstitialMediateAdapter"
    }

    init {
        AdInitializeUtil.initializeAds(context.applicationContext, this)
    }

    override fun onComplete() {
        PfCommon.runOnMainThread {
            // Clears the wait-for-init gate checked by load; this first request goes straight to
            // loadAd.
            active.set(false)
            if (initParam != null) {
                loadAd()
            }
        }
    }

    override fun release() {
        // Base release runs first, then the listener is removed and the ad's callback is detached.
        super.release()
        AdInitializeUtil.removeCallback(this)
        destroy()
    }

    fun onBeforeLoad() {

    }

    fun onReset() {

    }

    override fun destroy() {
        if (interstitialAd != null) {
            // Detaching the callback stops a released ad from sending close or failure events to
            // this adapter.
            interstitialAd!!.fullScreenContentCallback = null
        }
        interstitialAd = null
    }

    fun loadAd() {
        loaded = false
        isFailed = false
        displayed = false
        try {
            adapterTag = "${TAG}_${initParam.interstitialUnitId}"
            val builder = AdRequest.Builder().setRequestAgent(adapterTag!!)
            InterstitialAd.load(context,
                initParam.interstitialUnitId,
                builder.build(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        this@InterstitialAdapter.interstitialAd = interstitialAd
                        loaded = true
                        isLoading = false
                        this@InterstitialAdapter.interstitialAd?.let {
                            val className = it.responseInfo.mediationAdapterClassName
                            AdUtils.logInfo("[$TAG] MediationAdapterClassName:$className")
                            // A null class name is looked up as an empty string.
                            mediationAdapterClassName = AdNetworkNames.getNetworkName(className ?: "")
                        }
                        internalCallback?.onAdLoadSuccess(30, initParam.interstitialUnitId, 1, 1)
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        isLoading = false
                        loaded = false
                        isFailed = true
                        // The fifth argument is true only for error code 2.
                        internalCallback?.onAdLoadFailed(30,
                            initParam.interstitialUnitId, 1, 0, loadAdError.code == 2,
                            AdErrorMessages.fromCode(loadAdError.code))
                    }
                });
            // Set after InterstitialAd.load returns, so a call that throws leaves isLoading
            // unchanged.
            isLoading = true
        } catch (t: Throwable) {
            // A synchronous failure reports a request followed by a failure. The normal path
            // reports the request after the call, and the result arrives later in the callback.
            try {
                t.printStackTrace()
            } finally {
                internalCallback?.let {
                    it.onAdRequested(30, initParam.interstitialUnitId, 1)
                    it.onAdLoadFailed(30, initParam.interstitialUnitId, 1, 0, false, "Load interstitial ad failed")
                }
            }
            return
        }
        internalCallback?.onAdRequested(30, initParam.interstitialUnitId, 1)
    }

    override fun load() {
        if (active.get()) {
            Log.debug(TAG, "[reloadAd][Reject] Interstitial ad wait for MobileAds.initialize() complete")
            return
        }
        if (isLoading) {
            Log.debug(TAG, "[reloadAd][Reject] Interstitial ad is loading.")
            return
        }
        // Unlike the app open adapter, there is no freshness check: any loaded ad that has not
        // been displayed blocks a reload. Once displayed, the old ad is destroyed before the new
        // request.
        if (interstitialAd != null && !displayed) {
            Log.debug(TAG, "[reloadAd][Reject] Interstitial ad is loaded, but didn't show before.")
            return
        }
        destroy()
        loadAd()
    }

    override fun show() {
        showAd()
    }

    fun showAd(): Boolean {
        interstitialAd?.let {
            // The callback is attached just before show so close and failure events reach
            // internalCallback.
            it.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    internalCallback?.onAdClosed();
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.error(TAG, "[$TAG] onAdFailedToShowFullScreenContent : ${adError.message}")
                    internalCallback?.onAdClosed()
                    // On a show failure the listener still gets onAdClosed, and the ad reference
                    // and its callback are dropped.
                    destroy()
                }

                override fun onAdShowedFullScreenContent() {
                    AdLogger.log("Interstitial ad type : ${if (!TextUtils.isEmpty(mediationAdapterClassName)) mediationAdapterClassName else "Unknown"}")
                }
            }
            it.show(activity)
            // Set as soon as show is called, which lets the next load call replace this ad.
            displayed = true
            internalCallback?.onAdShown(initParam.interstitialUnitId)
            return true
        }
        return false
    }

}
