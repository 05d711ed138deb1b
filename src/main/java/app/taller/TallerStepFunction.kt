/*
 * Adapts the taller step to the function type that flatMap needs. It holds the shared Ref holders
 * and image data and forwards them to TallerHelper.applyTaller. The incoming boolean is passed as
 * isHasReshap.
 */
package app.taller

import android.graphics.Bitmap
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import kotlin.jvm.internal.Ref
import io.reactivex.SingleSource

class TallerStepFunction(
    private val bufferRef: Ref.ObjectRef<ImageBufferWrapper>,
    private val stateInfo: ImageStateInfo,
    private val makeupStateRef: Ref.ObjectRef<MakeupState?>,
    private val taskBitmap: Bitmap,
    private val stateInfoRef: Ref.ObjectRef<ImageStateInfo?>,
    private val imageId: Long,
    private val largePhotoPath: String?
) :
    (Boolean) -> SingleSource<Boolean> {
    override fun invoke(it: Boolean): SingleSource<Boolean> {
        return TallerHelper.applyTaller(
            bufferRef,
            stateInfo,
            makeupStateRef,
            taskBitmap,
            stateInfoRef,
            imageId,
            largePhotoPath,
            it
        )
    }
}
