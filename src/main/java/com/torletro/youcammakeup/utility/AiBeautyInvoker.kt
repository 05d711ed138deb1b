/*
 * Bundles the inputs of one single-face detect-and-save run into a Boolean-taking function object,
 * so the run can be handed around and started later. Invoking it passes every captured value, plus
 * the flag, to FaceSwapHelper.detectAndSaveSingle and returns that call's result. The Ref fields
 * are shared holders, so anything the helper stores in them is seen by whoever created them.
 */
package com.torletro.youcammakeup.utility

import android.graphics.RectF
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import kotlin.jvm.internal.Ref

class AiBeautyInvoker(
        val itemGuid: String,
        val resultRef: Ref.ObjectRef<String>,
        val maskRef: Ref.ObjectRef<String?>,
        val imageState: ImageStateInfo,
        val rectRef: Ref.ObjectRef<RectF?>,
        val bitmapRef: Ref.ObjectRef<ImageBufferWrapper?>,
        val requestId: Long) : Function1<Boolean, Any?> {

    override operator fun invoke(toSave: Boolean): Any? =
            FaceSwapHelper.detectAndSaveSingle(itemGuid, resultRef, maskRef, imageState, rectRef, bitmapRef, requestId, toSave)
}
