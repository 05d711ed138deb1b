/*
 * Stores the inputs for one AI scene pass and runs AiSceneHelper.createSceneStateSingle with them
 * when invoked. The buffers are shared Ref.ObjectRef holders, so any buffer the helper places in
 * them reaches every other holder of the same refs.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import java.nio.ByteBuffer
import kotlin.jvm.internal.Ref

/**
 * Lamda class for AiScene.
 */
class AiSceneLambda(
    private val imagePath: String,
    private val sourceBuffer: Ref.ObjectRef<ByteBuffer?>,
    private val resultBuffer: Ref.ObjectRef<ByteBuffer?>,
    private val imageState: ImageStateInfo,
    private val maskBuffer: Ref.ObjectRef<ByteBuffer?>,
    private val setting: AbstractMakeupState.AiSceneSetting,
    private val scratchBuffer: Ref.ObjectRef<ByteBuffer?>,
    private val timeMs: Long
) : (Boolean) -> Any? {

    /**
     * The caller supplies only the live-source flag; every other argument comes from the
     * constructor.
     */
    override fun invoke(isFromLive: Boolean): Any? {
        // The arguments are forwarded in constructor order, with the flag last.
        return AiSceneHelper.createSceneStateSingle(
            imagePath,
            sourceBuffer,
            resultBuffer,
            imageState,
            maskBuffer,
            setting,
            scratchBuffer,
            timeMs,
            isFromLive
        )
    }
}
