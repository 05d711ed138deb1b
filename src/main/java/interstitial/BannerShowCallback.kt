/*
 * Callback through which a shown interstitial page reports its page id.
 */
package interstitial

interface BannerShowCallback {
    fun onBannerShown(bannerId: String)
}
