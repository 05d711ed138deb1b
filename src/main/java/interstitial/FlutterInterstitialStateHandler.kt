/*
 * Receives Dart's show notification and passes the shown page id to the registered
 * BannerShowCallback.
 */
package interstitial

import com.torletro.youcammakeup.flutter.PigeonInterstitial
import com.pf.common.utility.Log
import java.lang.ref.WeakReference

class FlutterInterstitialStateHandler(): PigeonInterstitial.InterstitialStateCallback {
    /**
     * A weak reference, so the handler does not keep a closed screen's callback alive; a collected
     * callback is skipped.
     */
    private var callbackRef = WeakReference<BannerShowCallback>(null)
    override fun onShow(parameter: PigeonInterstitial.InterstitialPage) {
        Log.debug("FlutterInterstitial", "onShow")
        // A null pageId throws here.
        callbackRef.get()?.onBannerShown(parameter.pageId!!)
    }

    fun setCallback(callback: BannerShowCallback) {
        callbackRef = WeakReference(callback)
    }
}
