/*
 * Holds one AI transfer request as a one-argument function, keeping the captured references,
 * settings and timestamp until it is invoked.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import kotlin.jvm.internal.Ref

class AiTransferInvoker(private val sourceId: String?, private val sourceRef: Ref.ObjectRef<*>?, private val resultRef: Ref.ObjectRef<*>?, private val imageState: ImageStateInfo?, private val progressRef: Ref.ObjectRef<*>?, private val aiTransferSetting: AbstractMakeupState.AiTransferSetting?, private val callbackRef: Ref.ObjectRef<*>?, private val timestamp: Long) : Function1<Boolean?, Any?> {
    override fun invoke(value: Boolean?): Any? {
        // The Boolean passed in becomes the last argument to AiTransferHelper.transfer, and its
        // result is returned unchanged.
        return AiTransferHelper.transfer(sourceId, sourceRef, resultRef, imageState, progressRef, aiTransferSetting, callbackRef, timestamp, value)
    }
}
