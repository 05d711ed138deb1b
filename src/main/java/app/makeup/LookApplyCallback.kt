/*
 * Forwards decoded video width, height and rotation to EffectApplier.setupVideoRendererWrapper,
 * together with the filter references, live filter, color reference, owner, test case and frame
 * filter captured at construction.
 */
package app.makeup

import com.torletro.clgpuimage.CLMakeupLiveFilter
import com.torletro.youcammakeup.activity.moduletest.EffectApplier
import app.video.VideoFrameDecodeTask
import app.video.VideoFrameFilter
import kotlin.jvm.internal.Ref

internal class LookApplyCallback(
        private val lookRef: Ref.ObjectRef<CLMakeupLiveFilter>,
        private val effectRef: Ref.ObjectRef<CLMakeupLiveFilter>,
        private val liveFilter: CLMakeupLiveFilter,
        private val colorRef: Ref.ObjectRef<String>,
        private val owner: EffectApplier,
        private val state: EffectApplier.TestCase,
        private val listener: VideoFrameFilter
) : VideoFrameDecodeTask.VideoInfoListener {

    /**
     * The Ref holders are passed as the boxes themselves, so anything the setup assigns into them
     * is seen by every other holder of the same Ref.
     */
    override fun onVideoInfo(videoWidth: Int, videoHeight: Int, videoRotation: Int) {
        EffectApplier.setupVideoRendererWrapper(lookRef, effectRef, liveFilter, colorRef, owner, state, listener, videoWidth, videoHeight, videoRotation)
    }
}
