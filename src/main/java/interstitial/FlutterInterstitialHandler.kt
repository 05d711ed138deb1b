/*
 * Forwards interstitial events from the Pigeon event callback to an InterstitialCallback held only
 * through a weak reference, logging each event. Events that arrive before setCallback, or after
 * the callback has been garbage-collected, are dropped silently because each forward is guarded by
 * a null check on the reference.
 */
package interstitial

import android.net.Uri
import com.torletro.youcammakeup.flutter.PigeonInterstitial
import com.pf.common.utility.Log
import java.lang.ref.WeakReference

class FlutterInterstitialHandler : PigeonInterstitial.InterstitialEventCallback {

    companion object {
        val TAG = "FlutterInterstitial"
    }

    private var callbackRef: WeakReference<InterstitialCallback> = WeakReference(null)

    override fun onCloseButtonClick() {
        Log.debug(TAG, "onCloseButtonClick")
        callbackRef.get()?.onCloseClick()
    }

    override fun onBannerClick(parameter: PigeonInterstitial.InterstitialEvent) {
        Log.debug(TAG, "onBannerClick")
        // A null eventId throws here, but only while a callback is still attached.
        callbackRef.get()?.onBannerClick(parameter.eventId!!, Uri.parse(parameter.eventType))
    }


    /**
     * Replaces any earlier callback; the handler does not keep it alive, so the caller must hold
     * its own strong reference for events to keep arriving.
     */
    fun setCallback(callback: InterstitialCallback) {
        this.callbackRef = WeakReference(callback)
    }
}
