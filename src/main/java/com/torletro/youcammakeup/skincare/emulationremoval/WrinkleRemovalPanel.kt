/*
 * Drives a wrinkle-removal slider panel in which the selected sub-item (all wrinkles, forehead,
 * eye or nasolabial) picks both a BeautyMode and the MakeupState level it edits: foreheadLevel,
 * foundationLevel or powderLevel, with all four levels including blendLevel in the all-wrinkle
 * case. Slider values go into the edited state through applyIntensity and applyProgress, and come
 * back out through calculateProgress and getCurrentValue. When neither premium nor the activity's
 * per-mode check unlocks the feature, the panel dims a black glass, fetches a mask, tints it and
 * runs timed line and star animations before fading the panel in. onActivityCreated prepares the
 * glass, and onPanelShown then runs the paywall check, the mask or static view, and the selection
 * restore, in that order.
 */
package com.torletro.youcammakeup.skincare.emulationremoval

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.MainThread
import androidx.core.view.isGone
import androidx.core.view.isVisible

import app.context.PfCommon
import app.dradezo.WrinkleRemovalFeature
import premium.PremiumStatus

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.Stylist.StylistFeature
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.status.SessionState
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.unit.SeekBarUnit
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.FreeTrialToastHelper
import com.torletro.youcammakeup.utility.ViewAnimations
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct.PayloadPreviewInfo
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.ReshapeSubItemAdapter.SubItem2
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.common.utility.ResourceUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import com.pf.ymk.model.YMKFeatures
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

class WrinkleRemovalPanel : AbstractRemovalPanel() {
    /**
     * View lookups run once, on first access, and the result is cached for the rest of the panel's
     * life.
     */
    private val customToastView: TextView by lazy { findViewById<TextView>(R.id.customToast) }
    private val panelMainArea: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.panel_main_area) }
    private val blackGlassView: View by lazy { findViewById<View>(R.id.blackGlass) }
    private val middleLineView: ImageView by lazy { findViewById<ImageView>(R.id.middleLine) }
    private val topLineView: ImageView by lazy { findViewById<ImageView>(R.id.topLine) }
    private val bottomLineView: ImageView by lazy { findViewById<ImageView>(R.id.bottomLine) }
    private val starImageView: ImageView by lazy { findViewById<ImageView>(R.id.starImageView) }

    /**
     * Read only once, so trials used while the panel is alive do not change the number that
     * showValueText is given.
     */
    private val displayValue: Int by lazy { WrinkleRemovalFeature.getRemainingFreeTrials() }
    /**
     * Built with requireView(), so its first use, through the seekBarUnit override, has to come
     * after the view is created.
     */
    private val seekBarUnit3 by lazy { WrinkleSeekBarUnit(this, requireView()) }

    private fun applyBeautyMode(beautyMode: BeautyMode) {}

    /**
     * Built once from buildSubItems; saveSelection relies on this list to turn a BeautyMode back
     * into an adapter position.
     */
    override val subItems: List<SubItem2> by lazy { buildSubItems() }

    private fun showValueText(num: Int) {
        // Nothing is shown if the toast text view is absent.
        freeTrialToastTextView?.text = FreeTrialToastHelper.getTryoutToastText(num)
    }

    /**
     * Hides the main area, then fetches the mask for the current mode after the concealer viewer
     * has synced. On success it shows the bitmap with the given filter and starts both the line
     * and concealer animations; on failure it only logs and starts the line animations.
     */
    private fun showMaskEffect(colorFilter: LightingColorFilter) {
        if (!ConditionalGuards.isFragmentAlive(this)) return

        // Stays hidden until playPanelFadeAnimation's start callback makes it visible again, about
        // 2833 ms after playTopLineAnimations begins.
        panelMainArea.visibility = View.INVISIBLE

        val beautyMode = getBeautyMode()
        applyBeautyMode(beautyMode)

        // Rendering happens off the caller. The result is delivered on the scheduler from AndroidSchedulers.mainThread()
        // before any views are touched. The disposable is registered so it can be cleared along
        // with the panel.
        addDisposable(emulationActivity.syncConcealerViewer()
                .andThen(VenusHelper.getInstance().getMask(beautyMode))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { bitmap ->
                            emulationActivity.showConcealer(bitmap, colorFilter)
                            playTopLineAnimations()
                            emulationActivity.playConcealerAnimation()
                        },
                        { e ->
                            Log.errorWithThrowable(TAG, "getMask failed", e)
                            // The line animations still run after a failed fetch, because their
                            // delayed posts lead to hideStarAndShowText; otherwise panelMainArea
                            // would stay invisible.
                            playTopLineAnimations()
                        }
                ))
    }

    /**
     * Fades the main area in over 2000 ms. Start makes the area visible; end hides the slider's
     * progress text and the black glass. Both callbacks check that the fragment is still alive,
     * since they can fire after it is gone.
     */
    private fun playPanelFadeAnimation() {
        val animatorList = mutableListOf<Animator>()

        val panelAnim = createFadeAnimator(panelMainArea)
        animatorList.add(panelAnim)

        // setDuration on the set replaces the child animator's own duration, so the fade lasts the
        // full 2000 ms.
        AnimatorSet().setDuration(2000L).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    if (!ConditionalGuards.isFragmentAlive(this@WrinkleRemovalPanel)) return

                    seekBarUnit.setProgressTextVisibility(View.INVISIBLE)
                    blackGlassView.isVisible = false
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {
                    if (!ConditionalGuards.isFragmentAlive(this@WrinkleRemovalPanel)) return

                    panelMainArea.isVisible = true
                }
            })
            playTogether(animatorList)
            start()
        }
    }

    private fun createFadeAnimator(target: View): ObjectAnimator{
        // The keyframes are 0, 1, 1, so alpha reaches 1 around the midpoint of the run (about 1000
        // ms of 2000) and holds there.
        val objectAnimator = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f, 1f)
        return objectAnimator
    }

    /**
     * True when premium is unlocked or the activity enables the current mode; it decides both the
     * static view versus the mask effect and the visible panel versus the black glass.
     */
    private fun isFeatureAvailable(): Boolean = PremiumStatus.isUnlocked() || isBeautyModeEnabled(getBeautyMode())

    private fun showStaticState() {
        if (!ConditionalGuards.isFragmentAlive(this)) return

        starImageView.isVisible = false
        blackGlassView.isVisible = false
        panelMainArea.isVisible = true
    }

    /**
     * A LightingColorFilter multiplies each pixel's RGB by the first colour and then adds the
     * second. Multiplying by black zeroes the source, so every mask pixel becomes rgb(106, 221,
     * 84) and keeps its own alpha.
     */
    fun showMaskOrStaticState() {
        if (!ConditionalGuards.isFragmentAlive(this)) return

        if (isFeatureAvailable()) {
            showStaticState()
        } else {
            showMaskEffect(LightingColorFilter(Color.BLACK, Color.rgb(106, 221, 84)))
        }
    }

    /**
     * Timeline: the middle line flashes for 250 ms (167 + 50 + 33). The top and bottom lines stay
     * hidden for those 250 ms, move apart, hold, and move back, ending at 1467 ms. Their alpha
     * sequences run to 2034 ms. The star starts at 1833 ms, and at 2833 ms the star is hidden and
     * the panel fades in.
     */
    private fun playTopLineAnimations() {
        if (!ConditionalGuards.isFragmentAlive(this)) return

        val midBack = ObjectAnimator
                .ofFloat(middleLineView, "alpha", 0f, 1f).apply { duration = 167 }
        val midSmall = ObjectAnimator
                .ofFloat(middleLineView, "alpha", 1f, 0f).apply { duration = 50 }
        // Goes from 0 to 0, so the middle line stays invisible for 33 ms and closes its 250 ms
        // flash.
        val midFront = ObjectAnimator
                .ofFloat(middleLineView, "alpha", 0f, 0f).apply { duration = 33 }

        val ratio = 0.4
        val topLineHeight = topLineView.height
        Log.debug(TAG, "top line height: $topLineHeight")

        val distance = -(topLineHeight.times(ratio).toInt().toFloat())
        val moveToMiddle = ObjectAnimator
                .ofFloat(topLineView, "translationY", 0f, distance).apply { duration = 217 }
        val shake = ObjectAnimator
                .ofFloat(topLineView, "translationY", distance, distance).apply { duration = 783 }
        val moveToTop = ObjectAnimator
                .ofFloat(topLineView, "translationY", distance, 0f).apply { duration = 217 }

        val topAnimation = AnimatorSet().apply {
            playSequentially(midBack, midSmall, midFront, moveToMiddle, shake, moveToTop)
        }


        // Holding at 0 for 250 ms delays the bottom line until the middle-line flash ends, so it
        // moves at the same time as the top line.
        val moveToBottom = ObjectAnimator
                .ofFloat(bottomLineView, "translationY", 0f, 0f).apply { duration = 250 }
        val bottomMoveTop = ObjectAnimator
                .ofFloat(bottomLineView, "translationY", 0f, -distance).apply { duration = 217 }
        val bottomShake = ObjectAnimator
                .ofFloat(bottomLineView, "translationY", -distance, -distance).apply { duration = 783 }
        val bottomMove2Bottom = ObjectAnimator
                .ofFloat(bottomLineView, "translationY", -distance, 0f).apply { duration = 217 }

        val bottomAnimator = AnimatorSet().apply {
            playSequentially(moveToBottom, bottomMoveTop, bottomShake, bottomMove2Bottom)
        }

        // The 0→0 steps keep both lines invisible for the first 250 ms. The 1 ms steps that follow
        // jump them to full alpha, then the pulses run 150, 617, 250, 133 and 633 ms.
        val topFadeToLow = ObjectAnimator.ofFloat(topLineView, "alpha", 0f, 0f).apply { duration = 250 }
        val bottomFadeToLow = ObjectAnimator.ofFloat(bottomLineView, "alpha", 0f, 0f).apply { duration = 250 }
        val topFadeHighLight = ObjectAnimator.ofFloat(topLineView, "alpha", 0f, 1f).apply { duration = 1 }
        val bottomFadeHighLight = ObjectAnimator.ofFloat(bottomLineView, "alpha", 0f, 1f).apply { duration = 1 }
        val topFadeWeakLight = ObjectAnimator.ofFloat(topLineView, "alpha", 1f, 0f).apply { duration = 150 }
        val bottomFadeWeakLight = ObjectAnimator.ofFloat(bottomLineView, "alpha", 1f, 0f).apply { duration = 150 }
        val topFadeMediumLight = ObjectAnimator.ofFloat(topLineView, "alpha", 0f, 1f).apply { duration = 617 }
        val bottomFadeMediumLight = ObjectAnimator.ofFloat(bottomLineView, "alpha", 0f, 1f).apply { duration = 617 }
        val topFadeLowLight = ObjectAnimator.ofFloat(topLineView, "alpha", 1f, 0f).apply { duration = 250 }
        val bottomFadeLowLight = ObjectAnimator.ofFloat(bottomLineView, "alpha", 1f, 0f).apply { duration = 250 }
        val topFadeNextMediumLight = ObjectAnimator.ofFloat(topLineView, "alpha", 0f, 1f).apply { duration = 133 }
        val bottomFadeNextMediumLight = ObjectAnimator.ofFloat(bottomLineView, "alpha", 0f, 1f).apply { duration = 133 }
        val topFadeMediumWeakLight = ObjectAnimator.ofFloat(topLineView, "alpha", 1f, 0f).apply { duration = 633 }
        val bottomFadeMediumWeakLight = ObjectAnimator.ofFloat(bottomLineView, "alpha", 1f, 0f).apply { duration = 633 }

        val topLineStar = AnimatorSet().apply {
            playSequentially(topFadeToLow, topFadeHighLight, topFadeWeakLight, topFadeMediumLight, topFadeLowLight, topFadeNextMediumLight, topFadeMediumWeakLight)
        }
        val bottomLineStar = AnimatorSet().apply {
            playSequentially(bottomFadeToLow, bottomFadeHighLight, bottomFadeWeakLight, bottomFadeMediumLight, bottomFadeLowLight, bottomFadeNextMediumLight, bottomFadeMediumWeakLight)
        }

        // The delayed posts are timed from this call and run apart from the AnimatorSet. If the
        // fragment is gone, their targets' alive checks make them do nothing.
        PfCommon.postToMainThreadDelayed( { startStarAnimation() } , 1833)
        AnimatorSet().apply {
            playTogether(topAnimation, bottomAnimator, topLineStar, bottomLineStar)
            start()
        }

        PfCommon.postToMainThreadDelayed({ hideStarAndShowText() }, 2833)
    }

    /**
     * The second delayed step: hides the star, starts the 2000 ms panel fade and flashes the
     * custom toast.
     */
    private fun hideStarAndShowText() {
        if (!ConditionalGuards.isFragmentAlive(this)) return
        starImageView.isVisible = false
        playPanelFadeAnimation()
        ViewAnimations.flashView(customToastView)
    }

    /**
     * Shows the glass and raises it to 30% opacity over one second. The glass stays until the
     * panel fade ends, or until showStaticState hides it.
     */
    private fun showBlackGlassAlpha() {
        blackGlassView.isVisible = true
        val objectAnimator = ObjectAnimator.ofFloat(blackGlassView, "alpha", 0f, 0.3f).apply { duration = 1000 }
        objectAnimator.start()
    }

    private fun setFooterVisibility(value: Int) {
        // The footer is shown only when the level is positive and cloud quota remains; a level of
        // 0 or less always hides it.
        toastContainer?.isVisible = (value > 0 && WrinkleRemovalFeature.hasCloudQuota())
    }

    fun saveSelectedMode() {
        // The stored mode is what setupSeekBar and saveSelection later read to restore the slider
        // value and the selected sub-item.
        emulationActivity.selectedMode = getBeautyMode()
    }

    /**
     * Sends slider events to the panel. The mode is saved only on previewing updates, and the unit
     * counts as busy while the panel's preview is running.
     */
    private class WrinkleSeekBarUnit(
            private val wrinkleRemovalPanel: WrinkleRemovalPanel,
            root: View
    ) : SeekBarUnit(root, R.id.noneBidirectSeekBar) {
        override fun updateProgressText(seekBarValue: Int) {
            setZeroText(seekBarValue)
        }

        override fun onProgressApplied(progress: Int, previewing: Boolean, fromUser: Boolean) {
            wrinkleRemovalPanel.onProgressChanged(progress, previewing, fromUser)
            if (previewing) {
                wrinkleRemovalPanel.saveSelectedMode()
            }
        }

        override fun isBusy(): Boolean = super.isBusy() || wrinkleRemovalPanel.isPreviewInProgress()
    }

    /**
     * Copies all four levels from src into dest only in the all-wrinkle case (or with no
     * recognised sub-item) and only when value ≤ 0. Example: in all mode with a session intensity
     * of 0, dest takes src's forehead, foundation, powder and blend levels; with any positive
     * value, or in a single-area mode, dest is left unchanged.
     */
    fun copyMakeupState(value: Int, dest: MakeupState, src: MakeupState) {
        fun MakeupState.applyToAll() {
            foreheadLevel = src.foreheadLevel
            setFoundationLevel(src.foundationLevel)
            setPowderLevel(src.powderLevel)
            setBlendLevel(src.blendLevel)
        }

        when {
            isForeheadMode || isEyeWrinkleMode || isNasolabialMode -> Unit
            value > 0 -> Unit
            else -> dest.applyToAll()
        }
    }

    override val makeupState: MakeupState? get() {
        // A new state in which the selected area is set to 100, or all four levels are in the
        // all-wrinkle case; every other field keeps MakeupState's defaults.
        return MakeupState().apply {
            applyProgress(this, 100)
        }
    }

    override val stylistStage: StylistFeature get() {
        // Chooses the Stylist feature that matches the selected sub-item; a NONE selection or a
        // missing adapter falls back to allWrinkleFeature.
        return when (getItemSubType()) {
            ItemSubType.FOREHEAD_LINES -> Stylist.getInstance().foreheadLinesFeature
            ItemSubType.EYE_WRINKLE -> Stylist.getInstance().eyeWrinklesFeature
            ItemSubType.NASOLABIAL_FOLDS -> Stylist.getInstance().nasolabialFoldsFeature
            else -> Stylist.getInstance().allWrinkleFeature
        }
    }

    /**
     * Writes value into the level field for the selected area. In all-wrinkle mode (and when no
     * area matches) it writes the same value into all four levels, including blendLevel, which the
     * single-area modes never touch.
     */
    fun applyProgress(dest: MakeupState, value: Int) {
        fun MakeupState.applyAll() {
            foreheadLevel = value
            setFoundationLevel(value)
            setPowderLevel(value)
            setBlendLevel(value)
        }

        when {
            isForeheadMode -> dest.foreheadLevel = value
            isEyeWrinkleMode -> dest.setFoundationLevel(value)
            isNasolabialMode -> dest.setPowderLevel(value)
            else -> dest.applyAll()
        }
    }

    override fun createBeautifierTask(): Single<BeautifierTaskInfo> {
        // Returns a task built with no settings, already completed, so no work is deferred.
        return Single.just(
                BeautifierTaskInfo.BeautifierTaskInfoBuilder().build()
        )
    }

    override fun getIntensity(state: MakeupState): Float {
        // Uses the current selection with no forced mode, so the result is 0f whenever no sub-item
        // mode matches.
        return calculateProgress(state)
    }

    override val seekBarUnit: SeekBarUnit get() = seekBarUnit3

    /**
     * Reads back the level that applyProgress would write. Example in all mode: with levels 30, 50
     * and 0 and a slider at 50, the max is 50. isUnchanged is then true, so applyIntensity skips
     * the write and the 30 and 0 stay as they are.
     */
    fun getCurrentValue(src: MakeupState): Int {
        return when {
            isForeheadMode -> src.foreheadLevel
            isEyeWrinkleMode -> src.foundationLevel
            isNasolabialMode -> src.powderLevel
            else -> src.getMaxValue()
        }
    }

    /** Whether the slider value is the level the state already holds for the selected area. */
    private fun isUnchanged(current: Int, value: Int): Boolean = current == value

    fun MakeupState.getMaxValue(): Int {
        // Including 0 keeps the result at 0 or above: if all three levels are -1000, it returns 0.
        // blendLevel is not part of the maximum.
        return maxOf(0, foreheadLevel, foundationLevel, powderLevel)
    }

    // Levels at or below -1000 are treated as unset
    fun calculateProgress(src: MakeupState, forceType: BeautyMode? = null): Float {
        // A non-null forceType takes priority over the adapter selection. An unset level, or a
        // mode with no match, makes the function return 0f before toFloat. Example: with forceType
        // FOREHEAD_LINES and foreheadLevel -1000 it returns 0f, while WRINKLE_REMOVAL gives the
        // max of the three levels.
        return when {
            forceType != null -> when (forceType) {
                BeautyMode.FOREHEAD_LINES -> if (src.foreheadLevel > -1000) src.foreheadLevel else return 0f
                BeautyMode.EYE_WRINKLES -> if (src.foundationLevel > -1000) src.foundationLevel else return 0f
                BeautyMode.NASOLABIAL_FOLDS -> if (src.powderLevel > -1000) src.powderLevel else return 0f
                BeautyMode.WRINKLE_REMOVAL -> src.getMaxValue()
                else -> return 0f
            }

            isForeheadMode -> if (src.foreheadLevel > -1000) src.foreheadLevel else return 0f
            isEyeWrinkleMode -> if (src.foundationLevel > -1000) src.foundationLevel else return 0f
            isNasolabialMode -> if (src.powderLevel > -1000) src.powderLevel else return 0f

            isAllWrinkleMode -> src.getMaxValue()
            else -> return 0f
        }.toFloat()
    }

    override fun refreshState() {
        // In all-wrinkle mode the current max level is pushed as a previewing, non-user change
        // before the base class refreshes. The StatusManager mode is then set from the new
        // selection.
        if (isAllWrinkleMode) {
            onProgressChanged(edit().getMaxValue(), true, false)
        }
        super.refreshState()
        StatusManager.getInstance().setBeautyMode(getBeautyMode())
    }

    fun isBeautyModeEnabled(beautyMode: BeautyMode): Boolean {
        return emulationActivity.isPremiumEnabled(beautyMode)
    }

    /**
     * All four mode flags are false when there is no adapter. Each caller then takes its else
     * branch, for example WRINKLE_REMOVAL in getBeautyMode, or writing all four levels in
     * applyProgress.
     */
    private val isAllWrinkleMode: Boolean
        get() = hasAdapter() && (reshapeSubItemAdapter.getSelectedItem().getSubType() == ItemSubType.ALL_WRINKLE)

    private val isEyeWrinkleMode: Boolean
        get() = hasAdapter() && (reshapeSubItemAdapter.getSelectedItem().getSubType() == ItemSubType.EYE_WRINKLE)

    private val isForeheadMode: Boolean
        get() = hasAdapter() && (reshapeSubItemAdapter.getSelectedItem().getSubType() == ItemSubType.FOREHEAD_LINES)

    private val isNasolabialMode: Boolean
        get() = hasAdapter() && (reshapeSubItemAdapter.getSelectedItem().getSubType() == ItemSubType.NASOLABIAL_FOLDS)

    /** The wrinkle mode a sub-item stands for, as getBeautyMode maps the selection. */
    private val ItemSubType.primaryType: BeautyMode?
        get() = when (this) {
            ItemSubType.FOREHEAD_LINES -> BeautyMode.FOREHEAD_LINES
            ItemSubType.EYE_WRINKLE -> BeautyMode.EYE_WRINKLES
            ItemSubType.NASOLABIAL_FOLDS -> BeautyMode.NASOLABIAL_FOLDS
            ItemSubType.ALL_WRINKLE -> BeautyMode.WRINKLE_REMOVAL
            else -> null
        }


    override fun applyIntensity(dest: MakeupState, value: Int) {
        // The footer is updated only when the user is not dragging. In single-area modes it uses
        // the larger of the new value and the current max. Example: eye mode at 20 with
        // foreheadLevel 60 counts as 60, so the footer can stay visible.
        if (!seekBarUnit.isTracking()) {
            val currentValue = if (isAllWrinkleMode) value else maxOf(value, dest.getMaxValue())
            setFooterVisibility(currentValue)
        }

        // No write happens when the area already holds this value, which also leaves the other
        // levels alone in all mode.
        if (isUnchanged(getCurrentValue(dest), value)) return

        applyProgress(dest, value)
    }


    @MainThread
    override fun onSeekBarStopped() {
        // The preview payload is sent only to users who have not purchased, on this package,
        // outside the China store. onPanelShown also calls this, so the payload can appear without
        // any slider use.
        if (!IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina) {
            val payloadPreviewInfo = PayloadPreviewInfo().apply {
                type = "Wrinkle"
                sourceType = "removal_wrinkle_panel"
                backAction = "hide"
                limit_times = CloudExportHelper.wrinkleStatus
            }
            emulationActivity.onPayloadPreview(payloadPreviewInfo)
        }
    }

    override fun onSessionStateChanged(sessionState: SessionState) {
        // Takes the intensity from the new session state, shows it on the slider and writes it
        // into the edited state. copyMakeupState then handles the all-wrinkle zero case.
        val makeupState = sessionState.dataEditCenter
        val progress = getIntensity(makeupState)
        setProgressDisplay(progress)
        applyIntensity(edit(), progress.toInt())
        copyMakeupState(progress.toInt(), edit(), makeupState)
    }

    override fun initViews() {
        // A fresh state with no positive level starts at 70 on every area and shows the busy
        // indicator during the first render.
        if (edit().getMaxValue() <= 0) {
            applyProgress(edit(), 70)
            setWithBusyIndicator(true)
        }
        // The Stylist mode is set from the selection before the base initViews runs.
        Stylist.setCurrentBeautyMode(getBeautyMode())

        super.initViews()
        setCompareVisible(false)
        if (!WrinkleRemovalFeature.isEligible()) {
            toastContainer?.isGone = true
        } else {
            showValueText(displayValue)
        }
        // Hidden until onActivityCreated shows it (feature available) or the mask sequence fades
        // it in.
        panelMainArea.visibility = View.INVISIBLE
    }

    /**
     * The pink progress colour is applied both through the unit and as a new bar drawable on the
     * progress layer of the seek bar's LayerDrawable.
     */
    override fun setupSeekBar() {
        seekBarUnit.apply {
            configureSeekBar(this, false)
            setProgressColor(Color.parseColor("#F06C89"))
            val seekBar = seekBar
            val drawable = seekBar.progressDrawable as LayerDrawable
            drawable.setDrawableByLayerId(android.R.id.progress, SeekBarUnit.createBarDrawable(Color.parseColor("#F06C89")))
            seekBar.progressDrawable = drawable
        }

        // The value shown comes from the activity's saved mode, not the current selection. It is
        // written back into the edited state only for WRINKLE_REMOVAL.
        val progress = calculateProgress(edit(), emulationActivity.selectedMode)
        setProgressDisplay(progress)
        if (emulationActivity.selectedMode == BeautyMode.WRINKLE_REMOVAL) {
            applyIntensity(edit(), progress.toInt())
        }
    }

    override fun onResume() {
        super.onResume()
        // Uses the max level, so any area above 0 can show the footer when quota remains.
        setFooterVisibility(edit().getMaxValue())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // When the feature is available the panel is shown at once; otherwise the glass dims first
        // and the mask sequence fades the panel in later.
        if (isFeatureAvailable()) {
            panelMainArea.isVisible = true
        } else {
            showBlackGlassAlpha()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.panel_beautifier_slider_wrinkle_removal_emulation, container, false)
    }

    override fun onEditFinished() {
        // Puts the slider back to 0 once editing finishes.
        seekBarUnit.setProgressValue(0)
    }

    override val shareText: String get() {
        // Falls back to an empty string when the store has no text for this key.
        return IAPWebStoreHelper.getString("removal_wrinkle_free_try_message") ?: ""
    }

    override fun getEventFeature(): YMKFeatures.EventFeature = YMKFeatures.EventFeature.AllWrinkle

    /**
     * Any selection other than the three single areas, including NONE or a missing adapter, counts
     * as WRINKLE_REMOVAL.
     */
    override fun getBeautyMode(): BeautyMode {
        return when {
            isForeheadMode -> BeautyMode.FOREHEAD_LINES
            isEyeWrinkleMode -> BeautyMode.EYE_WRINKLES
            isNasolabialMode -> BeautyMode.NASOLABIAL_FOLDS
            else -> BeautyMode.WRINKLE_REMOVAL
        }
    }

    /**
     * Selects the sub-item whose mode matches the activity's saved mode, for example EYE_WRINKLES
     * gives index 3. It then updates the current sub-type and refreshes state. If no entry
     * matches, indexOfFirst gives -1 and that value is passed on unchanged.
     */
    fun saveSelection() {
        if (!hasAdapter()) return

        val selectedMode = emulationActivity.selectedMode

        val index = subItems.indexOfFirst { it.getSubType().primaryType == selectedMode }

        reshapeSubItemAdapter.setSelectedPosition(index)
        applyItemSubType()
        refreshState()
    }

    override fun onPanelShown() {
        // Order matters: the paywall check first, then the mask or static view, then restoring the
        // selection, which refreshes the slider state.
        super.onPanelShown()
        onSeekBarStopped()
        showMaskOrStaticState()
        saveSelection()
    }

    fun applyItemSubType() {
        // currentSubType changes only when a mode matches; with no match it keeps its old value.
        // The adapter is refreshed in both cases.
        when {
            isForeheadMode -> ItemSubType.FOREHEAD_LINES
            isEyeWrinkleMode -> ItemSubType.EYE_WRINKLE
            isNasolabialMode -> ItemSubType.NASOLABIAL_FOLDS
            isAllWrinkleMode -> ItemSubType.ALL_WRINKLE
            else -> null
        }?.let {
            currentSubType = it
        }
        refreshAdapterState()
    }

    override fun resetVisibilityModes() {
        // Puts the seek bar unit back to visibility mode 0.
        seekBarUnit.setVisibilityMode(0)
    }

    private fun buildSubItems(): List<SubItem2> {
        // Index 0 is all wrinkles and index 1 is a NONE placeholder with -1 resources, whose
        // primaryType is null. Indices 2 to 4 are the single areas, and saveSelection's positions
        // follow this order.
        return listOf(
                SubItem2(R.string.beautifier_all_wrinkle, R.drawable.btn_wrinkle_n, ItemSubType.ALL_WRINKLE),
                SubItem2(-1, -1, ItemSubType.NONE),
                SubItem2(R.string.beautifier_forehead_lines, R.drawable.btn_gp_wrinkle_forehead_n, ItemSubType.FOREHEAD_LINES),
                SubItem2(R.string.beautifier_eye_wrinkles, R.drawable.btn_gp_wrinkle_eye_n, ItemSubType.EYE_WRINKLE),
                SubItem2(R.string.beautifier_nasolabial_folds, R.drawable.btn_gp_wrinkle_nasolabial_n, ItemSubType.NASOLABIAL_FOLDS)
        )
    }

    private fun startStarAnimation() {
        if (!ConditionalGuards.isFragmentAlive(this))
            return
        Log.debug(TAG, "start star anim")
        // The star animation plays only if the resource loads as an AnimationDrawable; anything
        // else is skipped without an error.
        val drawable = ResourceUtils.getDrawableSafe(R.drawable.star_animation, true)
        if (drawable is AnimationDrawable) {
            starImageView.background = drawable
            drawable.start()
        }
    }

    companion object {
        private const val TAG = "ER_WrinkleRemovalPanel"
    }
}
