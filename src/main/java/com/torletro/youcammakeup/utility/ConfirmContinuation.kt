/*
 * Wraps one face-decode request as a Boolean callback. When invoked with the user's answer, it
 * passes its captured key, image state, request id and shared Ref boxes to
 * decodeAndDetectFaceAsync along with that answer. Because the Ref boxes are mutable holders,
 * whatever the callee stores in them is visible to the code that created them.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.flutter.PigeonAIReplace
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import java.nio.ByteBuffer
import kotlin.jvm.internal.Ref

class ConfirmContinuation(
    @JvmField val taskKey: String,
    @JvmField val resultRef: Ref.ObjectRef<Double?>,
    @JvmField val errorRef: Ref.ObjectRef<Throwable?>,
    @JvmField val imageState: ImageStateInfo,
    @JvmField val bufferRef: Ref.ObjectRef<ByteBuffer?>,
    @JvmField val callbackRef: Ref.ObjectRef<PigeonAIReplace.ResultCallback<Double>>,
    @JvmField val requestId: Long
) : Function1<Boolean, Unit> {
    override fun invoke(accepted: Boolean) {
        AiEnhanceHelper.StateHelper.decodeAndDetectFaceAsync(
            taskKey,
            resultRef,
            errorRef,
            imageState,
            bufferRef,
            callbackRef,
            requestId,
            accepted
        )
    }
}
