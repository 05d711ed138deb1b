/*
 * Receives the two actions an interstitial reports: a close click, and a banner click carrying an
 * item ID and an optional action URI.
 */
package interstitial

import android.net.Uri

interface InterstitialCallback {
    fun onCloseClick()
    fun onBannerClick(adUnitItemID: String, actionUrl: Uri?)
}
