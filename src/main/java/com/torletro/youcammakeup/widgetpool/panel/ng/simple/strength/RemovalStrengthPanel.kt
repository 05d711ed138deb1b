/*
 * Runs a one-shot removal effect on an editing panel: the screen is dimmed, a face mask is fetched
 * and tinted one solid colour, a line-and-star reveal animation plays, and then the slider panel
 * fades in. Control enters through onActivityCreated, which dims the screen unless
 * shouldSkipRemoval is true, and through onPreviewFinished, which calls applyRemoval. From there
 * the code either jumps straight to showResult or goes through applyMaskColorFilter,
 * startRevealAnimation, onRemovalFinished and startHideAnimation in that order, chained by the
 * mask subscription and delayed main-thread posts. Both endings set isApplied, call the
 * onPrepareRemoval hook and update the dismissed key. The inner seek-bar listener handles strength
 * changes the user makes.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength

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
import ui.MainThread

/**
 * Most base-class hooks are given empty or neutral results here (no edit state, undefined mode,
 * progress 0), so subclasses supply the real mode and progress.
 */
open class RemovalStrengthPanel : BeautifierSliderPanel() {

    /**
     * Each view below is looked up once, on its first access, and the same reference is returned
     * after that, so none of them may be read before the panel view is inflated.
     */
    val customToast: TextView by lazy { findPanelView(R.id.customToast) as TextView }
    val panelMainArea: RelativeLayout by lazy { findPanelView(R.id.panel_main_area) as RelativeLayout }
    val blackGlass: View by lazy { findPanelView(R.id.blackGlass) }
    val middleLine: ImageView by lazy { findPanelView(R.id.middleLine) as ImageView }
    val topLine: ImageView by lazy { findPanelView(R.id.topLine) as ImageView }
    val bottomLine: ImageView by lazy { findPanelView(R.id.bottomLine) as ImageView }
    val starImageView: ImageView by lazy { findPanelView(R.id.starImageView) as ImageView }
    val seekBarValueText: TextView by lazy { findPanelView(R.id.seekBarValueText) as TextView }
    /**
     * Built lazily from the panel's view so that the custom listener below, and not a plain seek
     * bar unit, handles every progress event.
     */
    override val seekBarUnit: SeekBarUnit by lazy {
        StrengthSeekBarListener(view)
    }
    /**
     * Set to true only when a result is shown, either by showResult or at the end of the hide
     * animation.
     */
    var isApplied = false

    /**
     * Open so that a subclass can pick its own tint. Color.rgb gives full alpha, and the value is
     * used as the additive part of the mask filter in applyRemoval.
     */
    open val maskColor : Int
        get() {
            val maskColor = Color.rgb(255, 46, 0)

            return maskColor
        }

    private fun applyBeautyMode(option: BeautyMode) {}

    override fun shouldAutoFocus(): Boolean = false


    override fun getTaskOptions(): Stylist.StylistFeature = Stylist.StylistFeature.NULL


    /**
     * Feeds shouldSkipRemoval, so a mode the activity reports as enabled skips the animated path.
     */
    fun isBeautyModeSupported(beautyMode: BeautyMode): Boolean = editActivity.isBeautyModeEnabled(beautyMode)



    override fun getEditState(): MakeupState? = null

    override fun initSubItems() {}

    override fun onPreviewFinished() {
        // onPreviewUpdated (the panels' preview check) runs before removal starts, so it sees the
        // preview that has just finished.
        onPreviewUpdated()
        applyRemoval()
    }

    override fun getBeautyMode(): BeautyMode = BeautyMode.UNDEFINED

    override fun getProgressValue(makeupState: MakeupState): Float = 0f

    /**
     * Built anew on each read and groups the progress text with the main area, so a single
     * visibility call or the loop in startHideAnimation covers both views.
     */
    val viewGroupHelper: ViewGroupHelper
        get() {
            return ViewGroupHelper.of(seekBarUnit.progressText, panelMainArea)
        }

    private fun fadeInBlackGlass() {
        // The view is made visible before the animation starts, so the dimming can be seen as it
        // plays.
        blackGlass.visibility = View.VISIBLE

        // The view only reaches 30% opacity, so the photo stays visible under the dimming.
        val alpha = ObjectAnimator.ofFloat(blackGlass, "alpha", 0f, .3f)
        alpha.duration = 1000L

        alpha.start()
    }

    // Fades in, then holds at full opacity.
    private fun createFadeInAnimator(target: View): ObjectAnimator {
        // With three values, the keyframes sit at fractions 0, 0.5 and 1. Under the 2000 ms set in
        // startHideAnimation, the view is opaque at 1000 ms and stays opaque until 2000 ms.
        return ObjectAnimator.ofFloat(
            target,
            "alpha",
            0f,
            1f,
            1f
        )
    }

    private fun startHideAnimation() {
        val animators = ArrayList<Animator>()
        // One animator per grouped view, and all of them play together.
        for (view in viewGroupHelper) {
            animators.add(createFadeInAnimator(view))
        }

        // setDuration on the set overrides the duration of each child animator, so every fade runs
        // for 2000 ms.
        val animatorSet = AnimatorSet().setDuration(2000L)
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (!ConditionalGuards.isFragmentAlive(this@RemovalStrengthPanel)) return

                // Hide the renew reminder while the panel fades in.
                requireView().findViewById<View>(R.id.cancelRenewReminderContainer)?.visibility =
                    View.GONE
                // The views were made INVISIBLE in applyMaskColorFilter; they are shown here, as
                // their alpha starts from 0.
                viewGroupHelper.setVisibility(View.VISIBLE)
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!ConditionalGuards.isFragmentAlive(this@RemovalStrengthPanel)) return

                // The end state matches showResult, except that the progress text is hidden here
                // and the star is hidden by onRemovalFinished before this set runs.
                seekBarUnit.setProgressTextVisibility(View.INVISIBLE)
                blackGlass.visibility = View.GONE
                isApplied = true
                onPrepareRemoval()

                // getProgressValue returns 0 in this class, so here the dismissed key is cleared unless
                // a subclass overrides getProgressValue.
                if (getProgressValue(edit()) > 0f) {
                    editActivity.markDialogDismissed()
                } else {
                    editActivity.clearDismissedKey()
                }
            }

            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {

            }
        })
        animatorSet.playTogether(animators)

        animatorSet.start()
    }

    fun startRevealAnimation() {
        // Called only from the mask subscription callbacks, so it can run after the fragment is
        // gone.
        if (!ConditionalGuards.isFragmentAlive(this)) return

        // The middle line flashes for 167 + 50 + 33 = 250 ms. During those 250 ms the bottom line
        // waits and both outer lines are hidden, so all the lines start moving together at 250 ms.
        val makeup3 = ObjectAnimator.ofFloat(middleLine, "alpha", 0f, 1f)
        makeup3.duration = 167

        val makeup4 = ObjectAnimator.ofFloat(middleLine, "alpha", 1f, 0f)
        makeup4.duration = 50
        val makeup5 = ObjectAnimator.ofFloat(middleLine, "alpha", 0f, 0f)
        makeup5.duration = 33

        // The travel distance depends on the measured height. If it is 0 (not yet laid out), the
        // lines do not move. Example: height 100 gives 100 × 0.4 = 40, so the top line moves to
        // −40 px; height 37 gives 14.8, which toInt truncates to 14.
        val lineHeight = topLine.height
        Log.d("BaseRemovalPanel", "top line height: $lineHeight")

        // The top line moves up and back while the bottom line moves down and back.
        val move_to_top1_up1 = ObjectAnimator.ofFloat(topLine, "translationY", 0f, -lineHeight.times(0.4).toInt().toFloat())
        move_to_top1_up1.duration = 217
        val move_to_top1_up2 = ObjectAnimator.ofFloat(topLine, "translationY", -lineHeight.times(0.4).toInt().toFloat(), -lineHeight.times(0.4).toInt().toFloat())
        move_to_top1_up2.duration = 783
        val move_to_top2_up1 = ObjectAnimator.ofFloat(topLine, "translationY", -lineHeight.times(0.4).toInt().toFloat(), 0f)
        move_to_top2_up1.duration = 217
        val moveToTopSet = AnimatorSet()
        // The top line takes 250 + 217 + 783 + 217 = 1467 ms: out in 217 ms, held for 783 ms, back
        // in 217 ms.
        moveToTopSet.playSequentially(
            makeup3,
            makeup4,
            makeup5,
            move_to_top1_up1,
            move_to_top1_up2,
            move_to_top2_up1
        )

        // An alpha-neutral wait of 250 ms that keeps the bottom line in step with the top line's
        // middle-line flash.
        val move_to_bot1_dn1 = ObjectAnimator.ofFloat(bottomLine, "translationY", 0f, 0f)
        move_to_bot1_dn1.duration = 250

        val move_to_bot1_dn2 = ObjectAnimator.ofFloat(bottomLine, "translationY", 0f, lineHeight.times(0.4).toInt().toFloat())
        move_to_bot1_dn2.duration = 217
        val move_to_bot2_dn1 = ObjectAnimator.ofFloat(bottomLine, "translationY", lineHeight.times(0.4).toInt().toFloat(), lineHeight.times(0.4).toInt().toFloat())
        move_to_bot2_dn1.duration = 783
        val move_to_bot2_dn2 = ObjectAnimator.ofFloat(bottomLine, "translationY", lineHeight.times(0.4).toInt().toFloat(), 0f)
        move_to_bot2_dn2.duration = 217
        val moveToBottomSet = AnimatorSet()
        moveToBottomSet.playSequentially(
            move_to_bot1_dn1,
            move_to_bot1_dn2,
            move_to_bot2_dn1,
            move_to_bot2_dn2
        )

        // The top and the bottom lines blink with the same sequence of alpha changes.
        val hide_top_line1 = ObjectAnimator.ofFloat(topLine, "alpha", 0f, 0f)
        hide_top_line1.duration = 250
        val hide_bot_line1 = ObjectAnimator.ofFloat(bottomLine, "alpha", 0f, 0f)
        hide_bot_line1.duration = 250

        val show_top_line1 = ObjectAnimator.ofFloat(topLine, "alpha", 0f, 1f)
        show_top_line1.duration = 1
        val show_bot_line1 = ObjectAnimator.ofFloat(bottomLine, "alpha", 0f, 1f)
        show_bot_line1.duration = 1

        val hide_top_line2 = ObjectAnimator.ofFloat(topLine, "alpha", 1f, 0f)
        hide_top_line2.duration = 150
        val hide_bot_line2 = ObjectAnimator.ofFloat(bottomLine, "alpha", 1f, 0f)
        hide_bot_line2.duration = 150

        val show_top_line2 = ObjectAnimator.ofFloat(topLine, "alpha", 0f, 1f)
        show_top_line2.duration = 617
        val show_bot_line2 = ObjectAnimator.ofFloat(bottomLine, "alpha", 0f, 1f)
        show_bot_line2.duration = 617

        val hide_top_line3 = ObjectAnimator.ofFloat(topLine, "alpha", 1f, 0f)
        hide_top_line3.duration = 250
        val hide_bot_line3 = ObjectAnimator.ofFloat(bottomLine, "alpha", 1f, 0f)
        hide_bot_line3.duration = 250

        val show_top_line3 = ObjectAnimator.ofFloat(topLine, "alpha", 0f, 1f)
        show_top_line3.duration = 133
        val show_bot_line3 = ObjectAnimator.ofFloat(bottomLine, "alpha", 0f, 1f)
        show_bot_line3.duration = 133

        val hide_top_line4 = ObjectAnimator.ofFloat(topLine, "alpha", 1f, 0f)
        hide_top_line4.duration = 633
        val hide_bot_line4 = ObjectAnimator.ofFloat(bottomLine, "alpha", 1f, 0f)
        hide_bot_line4.duration = 633

        val topLineAnimatorSet = AnimatorSet()
        // The blink sequence lasts 250 + 1 + 150 + 617 + 250 + 133 + 633 = 2034 ms and ends with
        // the line fully transparent.
        topLineAnimatorSet.playSequentially(
            hide_top_line1,
            show_top_line1,
            hide_top_line2,
            show_top_line2,
            hide_top_line3,
            show_top_line3,
            hide_top_line4
        )

        val bottomLineAnimatorSet = AnimatorSet()
        bottomLineAnimatorSet.playSequentially(
            hide_bot_line1,
            show_bot_line1,
            hide_bot_line2,
            show_bot_line2,
            hide_bot_line3,
            show_bot_line3,
            hide_bot_line4
        )

        // A local function, so this still refers to the panel. The liveness check must be repeated
        // because it runs from a delayed post.
        fun startStarAnimation() {
            if (!ConditionalGuards.isFragmentAlive(this)) return
            Log.d("BaseRemovalPanel", "start star anim")
            // The star is set only when the drawable loads and is an AnimationDrawable; in any
            // other case nothing is shown.
            val animationDrawable = ResourceUtils.getDrawableSafe(
                R.drawable.star_animation,
                true
            ) ?: return

            if (animationDrawable is AnimationDrawable) {
                starImageView.background = animationDrawable
                animationDrawable.start()
            }
        }
        // Starts at 1833 ms, while the lines are still blinking, which ends at 2034 ms.
        MainThread.postDelayed({ startStarAnimation() }, 1500L + 333)

        val allMovementsSet = AnimatorSet()

        allMovementsSet.playTogether(
            moveToTopSet,
            moveToBottomSet,
            topLineAnimatorSet,
            bottomLineAnimatorSet
        )

        allMovementsSet.start()

        // The post is timed separately from the animator set and fires about 800 ms after the
        // blinking ends. It is not cancelled if the animation stops early; onRemovalFinished
        // guards itself instead.
        MainThread.postDelayed({ onRemovalFinished() }, 2833)
    }

    fun showResult() {
        // This is the immediate path, which skips both the reveal and the fade: the panel is shown
        // at once and the same completion steps as at the end of startHideAnimation run.
        if (!ConditionalGuards.isFragmentAlive(this)) return

        starImageView.visibility = View.GONE
        blackGlass.visibility = View.GONE
        panelMainArea.visibility = View.VISIBLE
        isApplied = true

        onPrepareRemoval()

        if (getProgressValue(edit()) > 0f) {
            editActivity.markDialogDismissed()
        } else {
            editActivity.clearDismissedKey()
        }
    }

    override fun applyProgress(makeupState: MakeupState, progress: Int) {}

    open fun applyRemoval() {
        // Runs after every finished preview, so the branch below is evaluated again on each call.
        if (!ConditionalGuards.isFragmentAlive(this)) return
        // With no face, nothing changes: no mask and no result. This check comes first,
        // so showResult is not reached in that case.
        if (hasNoFace()) return
        // This reaches showResult only through the animation-disabled or mode-enabled conditions,
        // because a missing face already returned above.
        if (shouldSkipRemoval()) {
            showResult()
        } else {
            // Each channel is multiplied by black, which is 0, and maskColor is then added, so
            // every mask pixel becomes the mask colour while its alpha stays the same. Example:
            // (120, 80, 60) × 0 + (255, 46, 0) gives (255, 46, 0).
            val maskColorFilter = LightingColorFilter(Color.BLACK, maskColor)
            applyMaskColorFilter(maskColorFilter)
        }
    }

    fun applyMaskColorFilter(maskColorFilter: LightingColorFilter) {
        if (!ConditionalGuards.isFragmentAlive(this)) return

        // The slider views stay hidden until the hide animation's start callback shows them again.
        viewGroupHelper.setVisibility(View.INVISIBLE)

        val bMode = beautyMode

        applyBeautyMode(bMode)

        // The mask is requested only after the load completable finishes, and the result is
        // handled on the main thread. The subscription is registered through addDisposable.
        addDisposable(
            editActivity.createLoadSubscription()
                .andThen(VenusHelper.getInstance().getMask(beautyMode))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { maskBitmap ->
                        editActivity.showConcealer(maskBitmap!!, maskColorFilter)
                        // The reveal is started before the concealer animation is played.
                        startRevealAnimation()
                        editActivity.playConcealerAnimation()
                    },
                    { throwable ->
                        Log.e("BaseRemovalPanel", "getMask failed", throwable)
                        // On failure the reveal still runs, so onRemovalFinished is reached and
                        // the panel is shown without a mask.
                        startRevealAnimation()
                    }
                )
        )

    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)

        // The same decision is made again in applyRemoval. When the animated path is chosen here,
        // the main area stays as inflated and the dimming plays until the reveal finishes.
        if (!shouldSkipRemoval()) {
            fadeInBlackGlass()
        } else {
            panelMainArea.visibility = View.VISIBLE
        }
    }

    /**
     * This is evaluated both in onActivityCreated and in applyRemoval. It decides between dimming
     * the screen for the animated path and showing the panel straight away: the animation is skipped
     * when effects are off on this device, when this mode is already applied, or when there is no
     * face (as WrinkleRemovalPanel.shouldSkipEditor).
     */
    fun shouldSkipRemoval() = DeviceCheck.isAnimationDisabled() || (isBeautyModeSupported(beautyMode)) || hasNoFace()

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? =
        layoutInflater.inflate(R.layout.panel_beautifier_slider_concealer, viewGroup, false)

    override fun onReset() {}

    open fun onPrepareRemoval() {}

    /**
     * Called when a drag stops while no apply of the user's is in flight (the pending stop event is
     * applied right after); a hook for subclasses, which no panel fills.
     */
    open fun onStrengthCommitted() {}

    /**
     * Reached only by the delayed post in startRevealAnimation; this hands over to the fade-in of
     * the slider and flashes the toast view at the same time.
     */
    private fun onRemovalFinished() {
        if (!ConditionalGuards.isFragmentAlive(this)) return

        starImageView.visibility = View.GONE
        startHideAnimation()

        ViewAnimations.flashView(customToast)
    }

    inner class StrengthSeekBarListener(
        view: View?
    ) : SeekBarUnit.SeekBarUnit1(view) {

        /**
         * Only changes made by the user while the panel is attached act here. Programmatic
         * progress updates are ignored.
         */
        override fun onProgressApplied(progress: Int, fromUser: Boolean, isTracking: Boolean) {
            if (fromUser && isAttachedAlive) {
                // Once set, this flag makes isBusy report true and stops onStopTracking from
                // calling onStrengthCommitted.
                userChanged = true
                BeautifierSliderPanel.logApplyEvent()
                applyProgress(edit(), progress)
                // The second argument is true only when the drag has ended, so intermediate values
                // apply as previews.
                applyBeautifier(false, !isTracking)
                // While the user is dragging, only the preview is updated. onPreviewUpdated runs
                // once, when tracking stops.
                if (!isTracking) {
                    onPreviewUpdated()
                }
                // Any positive strength marks the dialog as dismissed and the room's mode as used
                // (the save's free-trial count reads it). Returning to 0 clears the key again.
                if (progress > 0) {
                    editActivity.markDialogDismissed()
                    editActivity.markBeautyModeUsed(beautyMode)
                } else {
                    editActivity.clearDismissedKey()
                }
            }
        }

        override fun onStopTracking() {
            // The hook runs only if the user has not changed the value through onProgressApplied.
            if (!userChanged) {
                onStrengthCommitted()
            }
        }

        override fun updateProgressText(currPercentageValue: Int) {
            // The value is mirrored into the panel's own label before the base unit updates its
            // text.
            seekBarValueText.text = currPercentageValue.toString()
            super.updateProgressText(currPercentageValue)
        }

        override fun setEnabled(enabled: Boolean) {
            super.setEnabled(enabled)
            // Disabled at half opacity, so the label dims along with the slider.
            seekBarValueText.alpha = if (enabled) 1f else .5f
        }

        override fun isBusy(): Boolean = super.isBusy() || userChanged
    }

    companion object
}
