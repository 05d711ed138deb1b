package interstitial

import com.torletro.youcammakeup.flutter.PigeonInterstitial
import com.pf.common.utility.Log
import java.lang.ref.WeakReference

class FlutterInterstitialStateHandler(): PigeonInterstitial.StateEventHandler {
    /**
     * Weak, so a bound screen can be collected while the engine, which outlives it, still holds
     * this handler.
     */
    private var callbackRef = WeakReference<BannerShowCallback>(null)
    override fun onShow(parameter: PigeonInterstitial.ShowParameter) {
        Log.debug("FlutterInterstitial", "onShow")
        // A null bannerId throws here.
        callbackRef.get()?.onBannerShown(parameter.bannerId!!)
    }

    fun setCallback(callback: BannerShowCallback) {
        callbackRef = WeakReference(callback)
    }
}
