/*
 * Shows a loaded app-open ad from its own activity. Before launch, a caller stores an
 * AppOpenAdHolder in the companion through setPendingAdParam. onCreate takes and clears the
 * holder, attaches a full-screen callback and shows the ad. The activity finishes at once when
 * there is no holder, no ad, or showing throws. Dismissal or a failure to show also finishes it,
 * and onDestroy then reports the close and releases the holder.
 */
package com.lanroRel.activity

import android.app.Activity
import android.os.Bundle
import app.ads.AppOpenAdHolder
import app.ui.AdLogger
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

class AppOpenAdActivity : Activity() {

    var resumed: Boolean = false
    var resumeTimeMillis: Long = 0

    var adParam: AppOpenAdHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved state is not passed to the superclass, so a recreated instance restores nothing
        // and still depends on a pending holder.
        super.onCreate(null)

        val adParam = pendingAdParam
        if (adParam != null) {
            this.adParam = adParam
            // The holder is cleared at once, so a later launch cannot show the same holder again.
            clearPendingAdParam()

            setContentView(R.layout.activity_app_open_ad)

            try {
                val mAppOpenAd = adParam.appOpenAd
                if(mAppOpenAd!= null) {
                    mAppOpenAd.fullScreenContentCallback =
                        object : FullScreenContentCallback() {

                            override fun onAdDismissedFullScreenContent() {
                                finish()
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                AdLogger.showDebug("Open Ad show failed :" + adError + ".message")

                                finish()
                            }

                            override fun onAdShowedFullScreenContent() {
                                // Nothing is reported when no callback is set. When a callback is
                                // set, initParam must be non-null or the !! throws.
                                val adListener = adParam.callback
                                    ?: return

                                adListener.onAdShown(adParam.initParam!!.sdkVersion)
                            }
                        }
                }

                val adToShow = adParam.appOpenAd
                if (adToShow != null) {
                    adToShow.show(this)
                    // Returning skips the trailing finish, so the activity stays open behind the
                    // ad until the dismiss callback runs.
                    return
                }
            } catch (ex: Throwable) {
                finish()
                return
            }
        }
        // Nothing to show: no pending parameters or no loaded ad
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        release()
    }

    override fun onResume() {
        super.onResume()

        // Only the first resume records a time; later resumes, such as coming back from the ad,
        // leave it unchanged.
        if (!resumed) {
            resumed = true
            resumeTimeMillis = System.currentTimeMillis()
        }
    }

    fun release() {
        // Any destroy with a holder calls onAdClosed, even when the ad was never shown.
        val adParam = this.adParam
        if (adParam != null) {
            val adListener = adParam?.callback
            adListener?.onAdClosed()

            adParam.release()
        }

        this.adParam = null
    }

    companion object {
        // Parameters handed over to the next activity instance
        private var _pendingAdParam: AppOpenAdHolder? = null

        val pendingAdParam: AppOpenAdHolder?
            get() = _pendingAdParam

        fun clearPendingAdParam() {
            _pendingAdParam = null
        }

        /**
         * A single static slot holds the holder, so a second call before the launch replaces the
         * first holder.
         */
        fun setPendingAdParam(appOpenAdParam: AppOpenAdHolder) {
            _pendingAdParam = appOpenAdParam
        }
    }
}
