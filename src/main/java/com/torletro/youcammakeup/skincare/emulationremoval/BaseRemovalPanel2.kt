/*
 * Runs a slider panel fragment that either shows its controls at once or first plays a masked
 * preview before revealing them. After the fragment's activity is created, it shows either a dim
 * hint overlay or the main area. Each preview update then goes through updateRemovalState. That
 * call takes one of two paths: showResultWithoutAnimation, or loadMaskAsync, which leads to
 * startMaskAnimations, then a delayed playCompletionAnimation2, then playRevealAnimation. Both
 * paths end by setting animationDone and calling onAnimationFinished, which subclasses override
 * along with onBeautyModeSet. Every step rechecks that the fragment is alive, because most of them
 * run after a delay or an async result.
 */
package com.torletro.youcammakeup.skincare.emulationremoval

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import app.context.PfCommon

import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.unit.SeekBarUnit
import com.torletro.youcammakeup.utility.ViewAnimations
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.ResourceUtils
import com.pf.common.utility.ViewGroupHelper
import com.pf.ymk.model.BeautyMode

import app.ui.DeviceCheck

import io.reactivex.android.schedulers.AndroidSchedulers

abstract class BaseRemovalPanel2 : BasePanel() {
    val customToast: TextView by lazy { findView(R.id.customToast) as TextView }
    val panelMainArea: RelativeLayout by lazy { findView(R.id.panel_main_area) as RelativeLayout }
    val blackGlass: View by lazy { findView(R.id.blackGlass) }
    val middleLine: ImageView by lazy { findView(R.id.middleLine) as ImageView }
    val topLine: ImageView by lazy { findView(R.id.topLine) as ImageView }
    val bottomLine: ImageView by lazy { findView(R.id.bottomLine) as ImageView }
    val starImageView: ImageView by lazy { findView(R.id.starImageView) as ImageView }
    val seekBarValueText: TextView by lazy { findView(R.id.seekBarValueText) as TextView }
    /**
     * Default tint for the mask; subclasses may override it. It is used as the add colour of the
     * LightingColorFilter built in updateRemovalState.
     */
    open val maskColor: Int
        get() = Color.rgb(255, 46, 0)
    /**
     * Created on first access and passed the fragment's view as it is at that moment, so it should
     * not be touched before onCreateView has returned.
     */
    override val seekBarUnit: SeekBarUnit by lazy {
        PanelSeekListener(view)
    }
    override val makeupState: MakeupState?
        get() = null
    override val stylistStage: Stylist.StylistFeature
        get() = Stylist.StylistStage.NULL
    /**
     * Re-evaluated on every access and groups the seek bar's progress text with the main area.
     * loadMaskAsync hides both of these views, and playRevealAnimation fades both back in.
     */
    val viewGroup: ViewGroupHelper
        get() = ViewGroupHelper.of(seekBarUnit.progressText, panelMainArea)

    /**
     * Gives 0 for any state; applyIntensity below is likewise empty, so a subclass that wants the
     * slider to change the makeup state must override these.
     */
    override fun getIntensity(makeupState: MakeupState): Float {
        return 0.0f
    }

    fun isBeautyModeEnabled(beautyMode: BeautyMode): Boolean {
        return emulationActivity.isPremiumEnabled(beautyMode)
    }

    /**
     * Set to true by both finish paths and never reset in this class.
     */
    var animationDone = false
    val isBeautyModeReady: Boolean
        get() {
            // Either disabled animations or an enabled premium mode skips the masked preview and
            // shows the result at once.
            return DeviceCheck.isAnimationDisabled() || isBeautyModeEnabled(myBeautyMode())
        }

    override fun applyIntensity(makeupState: MakeupState, progress: Int) {
         
    }

    /**
     * Called from onPreviewUpdated. It picks the instant path when the mode is ready and the
     * masked animation path otherwise.
     */
    open fun updateRemovalState() {
        if (!ConditionalGuards.isFragmentAlive(this)) {
            return
        }
        if (isBeautyModeReady) {
            showResultWithoutAnimation()
        } else {
            // A LightingColorFilter multiplies each RGB channel by its first colour and then adds
            // its second. Multiplying by black zeroes the source, so every masked pixel becomes
            // maskColor, for example (255, 46, 0).
            loadMaskAsync(LightingColorFilter(Color.BLACK, maskColor))
        }
    }

    /**
     * Dims the screen by fading blackGlass from alpha 0 to 0.3 over one second. The overlay stays
     * up until one of the finish paths sets it to GONE.
     */
    fun showHintOverlay() {
        blackGlass.visibility = View.VISIBLE
        ObjectAnimator.ofFloat(blackGlass, "alpha", 0.0f, 0.3f).apply {
            duration = 1000
            start()
        }
    }

    /**
     * Skips all animation: it drops the star and the overlay, shows the main area, and then
     * reports completion just as the reveal path does.
     */
    fun showResultWithoutAnimation() {
        if (!ConditionalGuards.isFragmentAlive(this)) {
            return
        }
        starImageView.visibility = View.GONE
        blackGlass.visibility = View.GONE
        panelMainArea.visibility = View.VISIBLE
        animationDone = true
        onAnimationFinished()
    }

    /**
     * Called when the panel content has been revealed, with or without animation.
     */
    open fun onAnimationFinished() {
         
    }

    /**
     * Runs 2833 ms after startMaskAnimations begins. It is posted on a timer rather than chained
     * to the animators, so the alive check here is what protects a fragment that has since been
     * closed.
     */
    fun playCompletionAnimation2() {
        if (!ConditionalGuards.isFragmentAlive(this)) {
            return
        }

        starImageView.visibility = View.GONE

        playRevealAnimation()

        ViewAnimations.flashView(customToast)
    }

    /**
     * With three values the fraction is split into two equal segments, so alpha rises from 0 to 1
     * in the first half and holds at 1 for the second. Under the 2000 ms set, and with the
     * symmetric default interpolator, that makes about 1000 ms of fade-in.
     */
    fun createFadeInAnimator(view: View): ObjectAnimator {
        return ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f, 1.0f)
    }

    fun playRevealAnimation() {
        val childAnimationList = viewGroup.map { view ->
            createFadeInAnimator(view)
        }
        // setDuration on an AnimatorSet overrides the duration of each child, so every fade
        // created above lasts 2000 ms.
        AnimatorSet().setDuration(2000).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationCancel(animator: Animator) {}
                // The views were made INVISIBLE by loadMaskAsync; they must become VISIBLE as the
                // set starts, or their alpha change would not be seen.
                override fun onAnimationStart(animator: Animator) {
                    if (!ConditionalGuards.isFragmentAlive(this@BaseRemovalPanel2)) {
                        return
                    }

                    // show the views that are faded in
                    viewGroup.setVisibility(View.VISIBLE)
                }

                override fun onAnimationEnd(animator: Animator) {
                    if (!ConditionalGuards.isFragmentAlive(this@BaseRemovalPanel2)) {
                        return
                    }

                    // hide the progress text and the overlay after the reveal
                    seekBarUnit.setProgressTextVisibility(View.INVISIBLE)
                    blackGlass.visibility = View.GONE
                    animationDone = true

                    onAnimationFinished()
                }
            })
            playTogether(childAnimationList)
            start()
        }
    }

    /**
     * Plays four sets together. The top set runs 1467 ms (167+50+33+217+783+217) and the bottom
     * set also runs 1467 ms (250+217+783+217). Each blink set runs 2034 ms
     * (250+1+150+617+250+133+633). The star starts at 1833 ms and the completion at 2833 ms, after
     * all four sets have ended.
     */
    fun startMaskAnimations() {
        if (!ConditionalGuards.isFragmentAlive(this)) {
            return
        }

        // state 1 fade in
        val fadeInAnim = ObjectAnimator.ofFloat(middleLine, "alpha", 0.0f, 1.0f).apply {
            duration = 167
        }

        // state 2 fade out
        val fadeOutAnim = ObjectAnimator.ofFloat(middleLine, "alpha", 1.0f, 0.0f).apply {
            duration = 50
        }

        // state 3 hide
        val hideAnim = ObjectAnimator.ofFloat(middleLine, "alpha", 0.0f, 0.0f).apply {
            duration = 33
        }

        // state 4 top line down
        val topLineHeight = topLine.height
        Log.d(TAG, "top line height: $topLineHeight")
        // The distance is 40% of the top line's measured height, truncated. A height of 101 gives
        // 40.4, which truncates to 40; the top line then goes to translationY -40 and the bottom
        // line to +40. If the line has not been laid out yet, its height is 0 and neither line
        // moves.
        val topDownMoveDistance = (topLineHeight * 0.4).toInt().toFloat()
        val topDownAnim = ObjectAnimator.ofFloat(
            topLine, "translationY", 0.0f, -topDownMoveDistance
        ).apply {
            duration = 217
        }

        // state 5 top line wait
        val topWaitAnim = ObjectAnimator.ofFloat(
            topLine, "translationY", -topDownMoveDistance, -topDownMoveDistance
        ).apply {
            duration = 783
        }

        // state 6 top line up
        val topUpAnim = ObjectAnimator.ofFloat(
            topLine, "translationY", -topDownMoveDistance, 0.0f
        ).apply {
            duration = 217
        }

        // combine middle and top line animation
        val topAnim = AnimatorSet().apply {
            playSequentially(fadeInAnim, fadeOutAnim, hideAnim, topDownAnim, topWaitAnim, topUpAnim)
        }

        // state 7 wait
        val bottomWaitAnim1 = ObjectAnimator.ofFloat(
            bottomLine, "translationY", 0.0f, 0.0f
        ).apply {
            duration = 250
        }

        // state 8 bottom line down
        val bottomDownAnim = ObjectAnimator.ofFloat(
            bottomLine, "translationY", 0.0f, topDownMoveDistance
        ).apply {
            duration = 217
        }

        // state 9 bottom line wait
        val bottomWaitAnim3 = ObjectAnimator.ofFloat(
            bottomLine, "translationY", topDownMoveDistance, topDownMoveDistance
        ).apply {
            duration = 783
        }

        // state 10 bottom line up
        val bottomUpAnim = ObjectAnimator.ofFloat(
            bottomLine, "translationY", topDownMoveDistance, 0.0f
        ).apply {
            duration = 217
        }

        // combine bottom line animation
        val bottomAnim = AnimatorSet().apply {
            playSequentially(bottomWaitAnim1, bottomDownAnim, bottomWaitAnim3, bottomUpAnim)
        }

        // state 1 hide
        val topHideAnim1 = ObjectAnimator.ofFloat(topLine, "alpha", 0.0f, 0.0f).apply {
            duration = 250
        }
        val bottomHideAnim1 = ObjectAnimator.ofFloat(bottomLine, "alpha", 0.0f, 0.0f).apply {
            duration = 250
        }

        // state 2 show
        val topShowAnim2 = ObjectAnimator.ofFloat(topLine, "alpha", 0.0f, 1.0f).apply {
            duration = 1
        }
        val bottomShowAnim2 = ObjectAnimator.ofFloat(bottomLine, "alpha", 0.0f, 1.0f).apply {
            duration = 1
        }

        // state 3 hide
        val topHideAnim3 = ObjectAnimator.ofFloat(topLine, "alpha", 1.0f, 0.0f).apply {
            duration = 150
        }
        val bottomHideAnim3 = ObjectAnimator.ofFloat(bottomLine, "alpha", 1.0f, 0.0f).apply {
            duration = 150
        }

        // state 4 show
        val topShowAnim4 = ObjectAnimator.ofFloat(topLine, "alpha", 0.0f, 1.0f).apply {
            duration = 617
        }
        val bottomShowAnim4 = ObjectAnimator.ofFloat(bottomLine, "alpha", 0.0f, 1.0f).apply {
            duration = 617
        }

        // state 5 hide
        val topHideAnim5 = ObjectAnimator.ofFloat(topLine, "alpha", 1.0f, 0.0f).apply {
            duration = 250
        }
        val bottomHideAnim5 = ObjectAnimator.ofFloat(bottomLine, "alpha", 1.0f, 0.0f).apply {
            duration = 250
        }

        // state 6 show
        val topShowAnim6 = ObjectAnimator.ofFloat(topLine, "alpha", 0.0f, 1.0f).apply {
            duration = 133
        }
        val bottomShowAnim6 = ObjectAnimator.ofFloat(bottomLine, "alpha", 0.0f, 1.0f).apply {
            duration = 133
        }

        // state 7 hide
        val topHideAnim7 = ObjectAnimator.ofFloat(topLine, "alpha", 1.0f, 0.0f).apply {
            duration = 633
        }
        val bottomHideAnim7 = ObjectAnimator.ofFloat(bottomLine, "alpha", 1.0f, 0.0f).apply {
            duration = 633
        }

        // combine blink animation
        val topBlinkAnim = AnimatorSet().apply {
            playSequentially(
                topHideAnim1,
                topShowAnim2,
                topHideAnim3,
                topShowAnim4,
                topHideAnim5,
                topShowAnim6,
                topHideAnim7
            )
        }
        val bottomBlinkAnim = AnimatorSet().apply {
            playSequentially(
                bottomHideAnim1,
                bottomShowAnim2,
                bottomHideAnim3,
                bottomShowAnim4,
                bottomHideAnim5,
                bottomShowAnim6,
                bottomHideAnim7
            )
        }

        // start star animation after 1833 ms
        PfCommon.postToMainThreadDelayed({
            if (!ConditionalGuards.isFragmentAlive(this)) {
                return@postToMainThreadDelayed
            }

            Log.d(TAG, "start star anim")

            val animDrawable = ResourceUtils.getDrawableSafe(R.drawable.star_animation, true)
            // Only an AnimationDrawable can be started; any other result leaves the star
            // unchanged.
            if (animDrawable is AnimationDrawable) {
                starImageView.background = animDrawable
                animDrawable.start()
            }
        }, 1000 + 833L)

        // combine all animation
        AnimatorSet().apply {
            playTogether(topAnim, bottomAnim, topBlinkAnim, bottomBlinkAnim)
            start()
        }

        // start completion animation after 2833 ms
        PfCommon.postToMainThreadDelayed({
            playCompletionAnimation2()
        }, 2000 + 833L)
    }

    /**
     * Hides the progress text and main area, then notifies subclasses of the mode. Next it waits
     * for the viewer to sync before fetching the mask, and handles the result on the main thread.
     */
    fun loadMaskAsync(maskColorFilter: LightingColorFilter) {
        if (!ConditionalGuards.isFragmentAlive(this)) {
            return
        }
        viewGroup.setVisibility(View.INVISIBLE)
        onBeautyModeSet(myBeautyMode())
        // On success the concealer is shown with the tint before the line animations and the
        // concealer animation start. On error the mask animations still run, so the delayed reveal
        // still brings the controls back.
        addDisposable(
            emulationActivity.syncConcealerViewer()
                .andThen(VenusHelper.getInstance().getMask(myBeautyMode()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ higherMask ->
                    emulationActivity.showConcealer(higherMask!!, maskColorFilter)
                    startMaskAnimations()
                    emulationActivity.playConcealerAnimation()
                }, { e ->
                    Log.e(TAG, "getMask failed", e)
                    startMaskAnimations()
                })
        )
    }

    open fun onBeautyModeSet(beautyMode: BeautyMode) {
         
    }

    /**
     * This matches updateRemovalState's choice. When the mode is not ready, only the dim overlay
     * is shown and the main area waits for the reveal. When it is ready, the main area is shown at
     * once.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!isBeautyModeReady) {
            showHintOverlay()
        } else {
            panelMainArea.visibility = View.VISIBLE
        }
    }

    /**
     * Closes out the slider interaction before choosing how to present the updated result.
     */
    override fun onPreviewUpdated() {
        onSeekBarStopped()
        updateRemovalState()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.panel_beautifier_slider_concealer_emulation, container, false)

    /**
     * Ties slider events to this panel's preview flow. isPreviewInProgress marks a preview as
     * pending and is used both to gate onStartTracking and to report busy.
     */
    inner class PanelSeekListener(view: View?) : SeekBarUnit.SeekBarUnit1(view) {
        override fun onStartTracking() {
            // Re-applies the makeup state at the start of a drag, but only when no earlier preview
            // is still pending.
            if (!isPreviewInProgress) {
                applyMakeupState()
            }
        }

        // Mirrors the progress into this panel's own label as well as the unit's default text.
        override fun updateProgressText(progress: Int) {
            seekBarValueText.text = progress.toString()
            super.updateProgressText(progress)
        }

        // Acts only on user changes while the panel is active. For example, dragging to 40 applies
        // intensity 40 and previews with false as the second argument; releasing at 40 passes true
        // and then calls onSeekBarStopped.
        override fun onProgressApplied(progress: Int, fromUser: Boolean, isTracking: Boolean) {
            if (fromUser && isActive) {
                isPreviewInProgress = true
                BasePanel.logApplyEvent()
                val makeupState = edit()
                applyIntensity(makeupState, progress)
                applyPreview(false, !isTracking)
                if (!isTracking) {
                    onSeekBarStopped()
                }
            }
        }

        // Also reports busy while a preview started here is still pending.
        override fun isBusy(): Boolean {
            return super.isBusy() || isPreviewInProgress
        }
    }

    companion object {
        /**
         * Log tag shared by the debug and error messages in this class.
         */
        private const val TAG = "ER_BaseRemovalPanel"
    }
}
