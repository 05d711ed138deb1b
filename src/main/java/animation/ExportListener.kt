/*
 * Receives an export's lifecycle events, its progress as a float, and failures as
 * AnimationErrorCode values.
 */
package animation

import com.torletro.youperfect.widgetpool.photoAnimation.AnimationErrorCode

interface ExportListener {
    fun onStart()

    fun onError(errorCode: AnimationErrorCode)

    fun onFinish()

    fun onCancel()

    fun onProgress(progress: Float)
}
