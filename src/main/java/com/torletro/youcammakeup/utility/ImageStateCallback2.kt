/*
 * Packs the arguments of one image-processing request into a (Boolean) -> Any? function object.
 * Invoking it passes every captured value, plus the Boolean, to
 * AiLightingEnhanceHelper.processPhotoEntry and returns that call's result.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import kotlin.jvm.internal.Ref

class ImageStateCallback2(
    val name: String,
    val resultRef: Ref.ObjectRef<*>,
    val valueRef: Ref.ObjectRef<*>,
    val imageState: ImageStateInfo,
    val errorRef: Ref.ObjectRef<*>,
    val mode: Int,
    val outputRef: Ref.ObjectRef<*>,
    val timestamp: Long): (Boolean) -> Any? {
    override fun invoke(p1: Boolean): Any? {
        return AiLightingEnhanceHelper.processPhotoEntry(
            name, resultRef, valueRef, imageState, errorRef, mode, outputRef, timestamp, p1
        )
    }
}
