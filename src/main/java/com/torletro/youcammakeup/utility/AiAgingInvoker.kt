/*
 * Function object that keeps every input for an AI aging run and, when invoked, passes them to
 * AITextToImageHelper.runLoadAndDetect along with its argument cast to Boolean. The cast throws if
 * the argument is null or not a Boolean. The Ref holders are passed along unchanged, so anything
 * the helper stores in them is visible to every holder of the same refs.
 */
package com.torletro.youcammakeup.utility

import android.graphics.Bitmap
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import kotlin.jvm.internal.Ref

class AiAgingInvoker (val imageKey: String,
                      val beforeRef: Ref.ObjectRef<Bitmap?>,
                      val afterRef: Ref.ObjectRef<Bitmap?>,
                      val imageState: ImageStateInfo,
                      val maskRef: Ref.ObjectRef<Bitmap?>,
                      val agingSetting: AbstractMakeupState.AiAgingSetting,
                      val layerRef: Ref.ObjectRef<List<Bitmap?>?>,
                      val timestamp: Long): (Any?) -> Any? {
    override fun invoke(p1: Any?): Any {
        return AITextToImageHelper.runLoadAndDetect(
            imageKey, beforeRef, afterRef, imageState, maskRef, agingSetting, layerRef, timestamp, p1 as Boolean
        )}
}
