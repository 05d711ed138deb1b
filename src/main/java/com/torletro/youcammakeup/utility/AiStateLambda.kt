/*
 * Stores the inputs for AI detection and, when invoked, passes them to
 * AIReplaceHelper.detectFromPath. This class takes no setting object, unlike the repair and scene
 * lambdas.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import java.nio.ByteBuffer
import kotlin.jvm.internal.Ref

/**
 * Lambda class for AIState
 */
class AiStateLambda(
    private val imagePath: String,
    private val sourceBuffer: Ref.ObjectRef<ByteBuffer?>,
    private val resultBuffer: Ref.ObjectRef<ByteBuffer?>,
    private val imageState: ImageStateInfo,
    private val maskBuffer: Ref.ObjectRef<ByteBuffer?>,
    private val scratchBuffer: Ref.ObjectRef<ByteBuffer?>,
    private val timeMs: Long
) : (Boolean) -> Any? {

    /**
     * Only the skip flag varies per call.
     */
    override fun invoke(isSkipDetection: Boolean): Any? {
        // The helper's result is returned unchanged.
        return AIReplaceHelper.detectFromPath(
            imagePath,
            sourceBuffer,
            resultBuffer,
            imageState,
            maskBuffer,
            scratchBuffer,
            timeMs,
            isSkipDetection
        )
    }
}
