/*
 * Bundles an app-open ad, its init parameters and a listener, set through chained setters that
 * each return the same holder. release detaches the ad's full-screen content callback and drops
 * the ad and the listener, but keeps initParam.
 */
package app.ads

import com.google.android.gms.ads.appopen.AppOpenAd
import com.lanroRel.PFADInitParam

class AppOpenAdHolder {
    interface AppOpenAdCallback {
        fun onAdShown(placementId: String?)
        fun onAdClosed()
    }

    var appOpenAd: AppOpenAd? = null
        private set
    var initParam: PFADInitParam? = null
        private set
    var callback: AppOpenAdCallback? = null
        private set

    fun setAppOpenAd(appOpenAd: AppOpenAd): AppOpenAdHolder {
        this.appOpenAd = appOpenAd
        return this
    }

    fun setInitParam(initParam: PFADInitParam): AppOpenAdHolder {
        this.initParam = initParam
        return this
    }

    fun setCallback(callback: AppOpenAdCallback): AppOpenAdHolder {
        this.callback = callback
        return this
    }

    fun release() {
        appOpenAd?.setFullScreenContentCallback(null)
        appOpenAd = null
        callback = null
    }
}
