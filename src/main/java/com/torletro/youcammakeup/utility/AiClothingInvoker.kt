/*
 * Captures the arguments of one AI clothing detect-and-save request as a function object taking a
 * Boolean, so the caller chooses the mask-output flag only when it invokes it. Each invocation
 * passes all captured values unchanged to AIClothingHelper.createDetectAndSaveChain and returns
 * what that call builds. The Ref fields are shared holders rather than copies, so the creator sees
 * whatever the chain stores in them.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import kotlin.jvm.internal.Ref

class AiClothingInvoker(val itemGuid: String,
                        val resultRef: Ref.ObjectRef<String>,
                        val maskRef: Ref.ObjectRef<String?>,
                        val imageState: ImageStateInfo,
                        val garmentRef: Ref.ObjectRef<String?>,
                        val clothingSetting: AbstractMakeupState.AiClothingSetting,
                        val bitmapRef: Ref.ObjectRef<ImageBufferWrapper?>,
                        val startTime: Long) : Function1<Boolean, Any?> {

    override operator fun invoke(isOutputMask: Boolean): Any? = AIClothingHelper.createDetectAndSaveChain(
            itemGuid, resultRef, maskRef, imageState, garmentRef, clothingSetting, bitmapRef, startTime, isOutputMask
    )
}
