/*
 * Bundles the inputs for one AI photo repair when constructed and runs the repair only when
 * invoked. invoke hands every stored value unchanged to
 * PhotoRepairUtils.createRepairSingleFromParams. The buffers are passed as Ref.ObjectRef holders
 * rather than their contents, so anything the callee stores in them is visible to every holder of
 * the same refs.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import java.nio.ByteBuffer
import kotlin.jvm.internal.Ref

/**
 * Lamda class for AiPhotoRepair.
 */
class AiPhotoRepairLambda(
    private val imagePath: String,
    private val sourceBuffer: Ref.ObjectRef<ByteBuffer?>,
    private val resultBuffer: Ref.ObjectRef<ByteBuffer?>,
    private val imageState: ImageStateInfo,
    private val maskBuffer: Ref.ObjectRef<ByteBuffer?>,
    private val setting: AbstractMakeupState.AiPhotoRepairSetting,
    private val scratchBuffer: Ref.ObjectRef<ByteBuffer?>,
    private val timeMs: Long
) : (Boolean) -> Any? {

    /**
     * The flag is the only input chosen at call time; all other arguments are fixed when the
     * object is built.
     */
    override fun invoke(isAiPhotoRepairSingle: Boolean): Any? {
        // The callee's result is returned as is.
        return PhotoRepairUtils.createRepairSingleFromParams(
            imagePath,
            sourceBuffer,
            resultBuffer,
            imageState,
            maskBuffer,
            setting,
            scratchBuffer,
            timeMs,
            isAiPhotoRepairSingle
        )
    }
}
