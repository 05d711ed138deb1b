package app.shape

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log
import com.torletro.youcammakeup.jniproxy.UIWarpParameter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/** The slim room's panel: manual slim warps (press/release point pairs) on the skin beautifier. */
class SlimPanelImpl : ShapeBaseFragment() {
    override fun getTitleRes(): Int = R.string.beautifier_slim

    /** After the beautifier is set up on the original: the alignment the warps work on. */
    override fun buildEffectSingle(): Single<Boolean> = beautifyHelper.initFaceAlignment()

    /** One stroke: the beautifier warps, then the buttons and the view follow (as tryoutListener does). */
    override fun applyWarp(param: UIWarpParameter) {
        cacheTask(beautifyHelper.warp(param)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ updateButtonStatus(); refreshCurrentView(false) },
                { e -> Log.e("SlimPanelImpl", "warp", e) }), "SlimPanelImpl_warp")
    }

    /** The final check before the result is applied. */
    override fun buildApplyObservable(): Single<Boolean> = beautifyHelper.queryCheckStatus()
}
