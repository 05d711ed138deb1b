package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.flutter.PigeonAIHairstyle
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import face.data.FaceData

class FaceCheckCallback(
    private val callback: PigeonAIHairstyle.HairstyleCallback<Boolean>
) : VenusHelper.FaceDetectionListener {
    override fun onCancel() {
        // Cancellation reaches the caller as an error, never as a false result.
        callback.onError(Throwable("onCancel"))
    }

    // Passes when no face was found or when every detected face passes the check.
    override fun onFacesDetected(result: List<FaceData>?) {
        val faceChecked = result.isNullOrEmpty() || result.all {
            it.attributes.isValid()
        }
        // A null or empty result reports true, so callers get "passed" when no face is present at
        // all.
        callback.onSuccess(faceChecked)
    }
}
