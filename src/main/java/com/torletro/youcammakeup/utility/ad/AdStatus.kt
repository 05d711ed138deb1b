package com.torletro.youcammakeup.utility.ad

/**
 * App-wide state of the full-screen ads. The screen that shows an interstitial sets
 * [isInterstitialShowing] when the ad opens and clears it when the ad closes, so other code can
 * tell that the ad, not the screen under it, is in front.
 */
object AdStatus {

    /** True from the interstitial's open callback until its close callback. */
    @Volatile
    var isInterstitialShowing: Boolean = false
}
