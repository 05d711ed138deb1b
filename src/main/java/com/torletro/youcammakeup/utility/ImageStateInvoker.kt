/*
 * Function object that keeps the image, mask, layer refs and timestamp, and on invocation passes
 * them to AIExpansionHelper.createDetectSaveSingle with its argument cast to Boolean. A null or
 * non-Boolean argument makes the cast throw. The refs are passed unchanged, so any values the
 * helper puts in them are seen by the caller.
 */
package com.torletro.youcammakeup.utility

import android.graphics.Bitmap
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import kotlin.jvm.internal.Ref

class ImageStateInvoker (val imageKey: String,
                                    val beforeRef: Ref.ObjectRef<Bitmap?>,
                                    val afterRef: Ref.ObjectRef<Bitmap?>,
                                    val imageState: ImageStateInfo,
                                    val maskRef: Ref.ObjectRef<Bitmap?>,
                                    val layerRef: Ref.ObjectRef<List<Bitmap?>?>,
                                    val timestamp: Long): (Any?) -> Any? {
    override fun invoke(p1: Any?): Any {
        return AIExpansionHelper.createDetectSaveSingle(
            imageKey, beforeRef, afterRef, imageState, maskRef, layerRef, timestamp, p1 as Boolean
        )}
}
