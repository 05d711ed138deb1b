/*
 * Wraps ImageResultHandler.handleResult as a (Boolean) -> Any? function. The buffer, state info,
 * references, bitmap, timestamp and file path are fixed at construction, and each invoke passes
 * them on with the boolean it receives, returning the handler's result.
 */
package app.dradezo

import android.graphics.Bitmap
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import kotlin.jvm.internal.Ref

class ProcessCallback(
    private val buffer: ImageBufferWrapper,
    private val stateInfo: ImageStateInfo,
    private val bitmapRef: Ref.ObjectRef<*>,
    private val bitmap: Bitmap,
    private val maskRef: Ref.ObjectRef<*>,
    private val timestamp: Long,
    private val filePath: String
) : (Boolean) -> Any? {
    override fun invoke(value: Boolean): Any? {
        return ImageResultHandler.handleResult(buffer, stateInfo, bitmapRef, bitmap, maskRef, timestamp, filePath, value)
    }
}
