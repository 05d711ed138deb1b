/*
 * Runs a wrinkle-removal strength panel in which a sub-item row chooses all wrinkles or one area
 * (forehead, eye, nasolabial) and one seek bar writes the strength into a MakeupState. The
 * selected sub-item's subtype decides which MakeupState level fields each read or write touches: a
 * single area maps to one field, and the all-wrinkle branch writes four levels and reads the
 * largest of three. When the preview finishes, the panel is either shown at once or revealed after
 * an asynchronous mask load and a timed sequence. That sequence runs the line animators, starts
 * the star frames at 1833 ms, and at 2833 ms fades in the main area and removes the dark overlay.
 * Session state changes push the new state's strength back into the seek bar and the edit state.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.MainThread

import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.Stylist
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
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.common.utility.ResourceUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import com.pf.ymk.model.YMKFeatures

import app.ui.DeviceCheck
import app.dradezo.WrinkleRemovalFeature
import io.reactivex.android.schedulers.AndroidSchedulers
import ui.MainThread as UiThread

import kotlin.math.max

class WrinkleRemovalPanel : AbstractStrengthPanel() {

    /**
     * Lazy, and built with requireView(), so first access must come after onCreateView has
     * returned the inflated layout.
     */
    override val seekBarUnit: SeekBarUnit by lazy { NoneBidirectSeekBarUnit(requireView()) }

    override fun getSubItemList(): List<ReshapeSubItemAdapter.SubItem> = subItems

    /**
     * selectCurrentSubItem looks up entries by their subtype's beauty mode, so order matters only
     * for the index. The NONE entry with -1 resources shifts the three area entries to indices 2
     * to 4.
     */
    private val subItems: List<ReshapeSubItemAdapter.SubItem2> by lazy {
        listOf(
            ReshapeSubItemAdapter.SubItem2(R.string.beautifier_all_wrinkle, R.drawable.btn_wrinkle_n, ItemSubType.ALL_WRINKLE),
            ReshapeSubItemAdapter.SubItem2(-1, -1, ItemSubType.NONE),
            ReshapeSubItemAdapter.SubItem2(R.string.beautifier_forehead_lines, R.drawable.btn_gp_wrinkle_forehead_n, ItemSubType.FOREHEAD_LINES),
            ReshapeSubItemAdapter.SubItem2(R.string.beautifier_eye_wrinkles, R.drawable.btn_gp_wrinkle_eye_n, ItemSubType.EYE_WRINKLE),
            ReshapeSubItemAdapter.SubItem2(R.string.beautifier_nasolabial_folds, R.drawable.btn_gp_wrinkle_nasolabial_n, ItemSubType.NASOLABIAL_FOLDS)
        )
    }

    /**
     * Read once, on first access. initPanel shows it in the toast text, and later changes to the
     * remaining trials are not picked up because lazy caches the first value.
     */
    private val maxValue: Int by lazy { WrinkleRemovalFeature.getRemainingFreeTrials() }
    /**
     * Each view lookup is lazy and resolves against the inflated layout, so it must not be touched
     * before the view exists.
     */
    val starImageView: ImageView by lazy { findView<ImageView>(R.id.starImageView) }
    val topLine: ImageView by lazy { findView<ImageView>(R.id.topLine) }
    val middleLine: ImageView by lazy { findView<ImageView>(R.id.middleLine) }
    val bottomLine: ImageView by lazy { findView<ImageView>(R.id.bottomLine) }
    val blackGlass: View by lazy { findView<View>(R.id.blackGlass) }
    val customToast: TextView by lazy { findView<TextView>(R.id.customToast) }
    val panelMainArea: RelativeLayout by lazy { findView<RelativeLayout>(R.id.panel_main_area) }

    override fun onBeautyModeChanged(beautyMode: BeautyMode) {
    }

    /**
     * Returns early without an adapter, because select and the mode flags below all depend on it.
     */
    private fun selectCurrentSubItem() {
        if (!hasSubItemAdapter()) {
            return
        }

        val currentMode = StatusManager.getInstance().currentBeautyMode

        // indexOfFirst gives -1 when no entry's beauty mode equals the global one, and that -1 is
        // passed to select unchanged.
        val index = subItems.indexOfFirst { subItem -> subItem.subType.beautyMode == currentMode }

        subItemAdapter.select(index)
        onStateUpdated()

        // A set busyIndicatorEnabled, as initSubItems leaves it after writing its default 70,
        // makes this selection count as not from the user.
        onSelectionChanged(!busyIndicatorEnabled)
    }

    /**
     * NONE, ALL_WRINKLE and any other subtype all fall through to the all-wrinkle feature.
     */
    override fun getTaskOptions(): Stylist.StylistFeature {
        return when (itemSubType) {
            ItemSubType.EYE_WRINKLE -> Stylist.getInstance().eyeWrinklesFeature
            ItemSubType.NASOLABIAL_FOLDS -> Stylist.getInstance().nasolabialFoldsFeature
            ItemSubType.FOREHEAD_LINES -> Stylist.getInstance().foreheadLinesFeature
            else -> Stylist.getInstance().allWrinkleFeature
        }
    }

    override fun getProgressValue(makeupState: MakeupState): Float {
        return getProgressFor(makeupState, null)
    }

    /**
     * Applies 100 under the current selection. In all-wrinkle mode, or with no adapter, all four
     * levels become 100; otherwise only the selected area's field does.
     */
    override fun getEditState(): MakeupState? {
        return MakeupState().apply {
            applyProgress2(this, 100)
        }
    }

    /**
     * With forceType the field is picked by beauty mode, and otherwise by the selected sub-item. A
     * level at or below -1000 returns 0, so a forehead level of -1000 gives 0f and 35 gives 35f.
     */
    private fun getProgressFor(makeupState: MakeupState, forceType: BeautyMode?): Float {
        val progress = if (forceType != null) {
            when (forceType) {
                BeautyMode.FOREHEAD_LINES -> if (makeupState.getForeheadLevel() > -1000) makeupState.getForeheadLevel() else return 0f
                BeautyMode.EYE_WRINKLES -> if (makeupState.getFoundationLevel() > -1000) makeupState.getFoundationLevel() else return 0f
                BeautyMode.NASOLABIAL_FOLDS -> if (makeupState.getPowderLevel() > -1000) makeupState.getPowderLevel() else return 0f
                // maxLevel clamps at 0, so an all-unset state also gives 0 here.
                BeautyMode.WRINKLE_REMOVAL -> maxLevel(makeupState)
                else -> return 0f
            }
        } else {
            when {
                isForeheadMode -> if (makeupState.getForeheadLevel() > -1000) makeupState.getForeheadLevel() else return 0f
                isEyeWrinkleMode -> if (makeupState.getFoundationLevel() > -1000) makeupState.getFoundationLevel() else return 0f
                isNasolabialMode -> if (makeupState.getPowderLevel() > -1000) makeupState.getPowderLevel() else return 0f
                isAllWrinkleMode -> maxLevel(makeupState)
                else -> return 0f
            }
        }

        return progress.toFloat()
    }

    /**
     * Line visibility is skipped while the user drags. Outside all-wrinkle mode it uses the larger
     * of progress and maxLevel, so forehead progress 0 with an eye level of 40 still passes 40.
     */
    override fun applyProgress(makeupState: MakeupState, progress: Int) {
        if (!seekBarUnit.isTracking) {
            updateLineVisibility(if (isAllWrinkleMode) progress else max(progress, maxLevel(makeupState)))
        }

        // Stops before writing when isUnsetProgress rejects the pair of current raw value and new
        // progress, so line visibility can change even when no level is written.
        if (isUnsetProgress(getCurrentValue(makeupState), progress)) {
            return
        }

        applyProgress2(makeupState, progress)
    }

    /**
     * No adapter, a NONE selection and an all-wrinkle selection all map to WRINKLE_REMOVAL.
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
     * With a face and every area at 0 or below, applies a default of 70 and marks the panel busy.
     * With no adapter yet, every mode flag is false, so applyProgress2 writes all four levels.
     */
    override fun initSubItems() {
        if (!hasNoFace()) {
            if (maxLevel(edit()) <= 0) {
                applyProgress2(edit(), 70)
                busyIndicatorEnabled = true
            }
        }
        Stylist.applyBeautyMode(beautyMode)
    }

    override fun getShareText(): String {
        return IAPWebStoreHelper.getText("photoedit_wrinkle_free_try_message") ?: ""
    }

    /**
     * Reads progress for the global beauty mode through forceType rather than from the selected
     * sub-item.
     */
    override fun setupSeekBar() {
        setupSeekBarUnit(seekBarUnit, false)
        val progress = getProgressFor(edit(), StatusManager.getInstance().currentBeautyMode)
        updateSeekBarProgress(progress)

        // Only the all-wrinkle mode also routes that value through applyProgress, which updates
        // line visibility and may write the levels.
        if (StatusManager.getInstance().currentBeautyMode == BeautyMode.WRINKLE_REMOVAL) {
            applyProgress(edit(), progress.toInt())
        }
    }

    /**
     * An ineligible user gets the panel container hidden, and an eligible one sees the trial count
     * in the toast. The main area always starts invisible until showTopLineOnly, onActivityCreated
     * or the final fade reveals it.
     */
    override fun initPanel() {
        super.initPanel()
        updateAdvanceSeekBarVisibility(false)

        if (!WrinkleRemovalFeature.isEligible()) {
            panelContainer?.visibility = View.GONE
        } else {
            updateValueText(maxValue)
        }

        panelMainArea.visibility = View.INVISIBLE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When the animated reveal is skipped, the main area is shown at once; otherwise the dark
        // overlay fades in and waits for the mask sequence.
        if (shouldSkipEditor()) {
            panelMainArea.visibility = View.VISIBLE
        } else {
            fadeInBlackGlass()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.panel_beautifier_slider_wrinkle_removal,
            container,
            false
        )
    }

    override fun onResume() {
        super.onResume()
        // The !! throws if edit() returns null at resume.
        val makeupState = edit()!!

        updateLineVisibility(maxLevel(makeupState))

        // Any area above 0 marks the dialog dismissed, and all areas at 0 or below clear that key.
        if (maxLevel(makeupState) > 0) {
            editActivity?.markDialogDismissed()
        } else {
            editActivity?.clearDismissedKey()
        }
    }

    @MainThread
    override fun onPreviewUpdated() {
        // No preview is built for purchased users, for packages where isYmk is false, or for the
        // China store.
        if (IAPInfo.getInstance().hasPurchased() || !PackageUtils.isYmk() || StoreProvider.CURRENT.isChina()) {
            return
        }

        val preview = PayloadPreviewInfo().apply {
            type = "Wrinkle"
            sourceType = "photoedit_wrinkle_panel"
            backAction = "hide"
            limit_times = CloudExportHelper.wrinkleStatus
        }

        // editActivity is dereferenced without a null check here, unlike in onResume.
        editActivity.handleIapPreview(preview)
    }

    /**
     * The !! throws if the new state has no data edit center. Progress is read from the new state
     * under the current selection, then written into the current edit state.
     */
    override fun onSessionStateChanged(newState: SessionState) {
        val dataEditCenter = newState.getDataEditCenter()!!
        val progress = getProgressValue(dataEditCenter)
        updateSeekBarProgress(progress)
        applyProgress(edit(), progress.toInt())
        // Runs after applyProgress, so in all-wrinkle mode with progress 0 the copied levels
        // overwrite what applyProgress just wrote.
        syncSettings(progress.toInt(), edit(), dataEditCenter)
    }

    /**
     * Order matters: the IAP preview check runs first, then the mask or direct reveal, then the
     * selection sync that resets subType and beauty mode.
     */
    override fun onPreviewFinished() {
        onPreviewUpdated()
        updateMaskView()
        selectCurrentSubItem()
    }

    /**
     * A NONE selection or a missing adapter leaves subType unchanged, but the adapter is still
     * notified.
     */
    override fun onStateUpdated() {
        if (isForeheadMode) {
            subType = ItemSubType.FOREHEAD_LINES
        } else if (isEyeWrinkleMode) {
            subType = ItemSubType.EYE_WRINKLE
        } else if (isNasolabialMode) {
            subType = ItemSubType.NASOLABIAL_FOLDS
        } else if (isAllWrinkleMode) {
            subType = ItemSubType.ALL_WRINKLE
        }
        notifyAdapterChanged()
    }

    override fun onSelectionChanged(isFromUser: Boolean) {
        // In all-wrinkle mode the strength reported is the largest area level, clamped at 0,
        // before the base class handles the selection.
        if (isAllWrinkleMode) {
            onStrengthChanged(maxLevel(edit()!!), isFromUser, false)
        }

        super.onSelectionChanged(isFromUser)

        // Publishes through getSharedInstance, while the rest of the panel reads the mode through
        // getInstance.
        StatusManager.getSharedInstance().setBeautyMode(beautyMode)
    }

    private fun updateValueText(value: Int) {
        toastView?.text = FreeTrialToastHelper.getTryoutToastText(value)
    }

    private fun fadeInBlackGlass() {
        blackGlass.visibility = View.VISIBLE
        // Takes the overlay from transparent to alpha 0.3 over 1000 ms. playBlackGlassFade later
        // removes it.
        val blackGlassAnim = ObjectAnimator.ofFloat(blackGlass, "alpha", 0f, 0.3f)
        blackGlassAnim.duration = 1000
        blackGlassAnim.start()
    }

    private fun shouldSkipEditor(): Boolean {
        // Any one condition is enough: animations disabled, the beauty mode already enabled, or no
        // face.
        return DeviceCheck.isAnimationDisabled() || isBeautyModeEnabled(beautyMode) || hasNoFace()
    }

    /**
     * Reveals the main area with no animation and removes the star and the overlay. It does
     * nothing once the fragment is no longer alive.
     */
    fun showTopLineOnly() {
        if (!ConditionalGuards.isFragmentAlive(this)) {
            return
        }

        starImageView.visibility = View.GONE
        blackGlass.visibility = View.GONE
        panelMainArea.visibility = View.VISIBLE
    }

    override fun onReset() {
        // Only sends an analytics event; the seek bar and levels are not touched here.
        YMKPageViewFeatureRoomEvent.Builder()
            .feature(YMKFeatures.EventFeature.AllWrinkle)
            .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
            .send()
    }

    fun updateMaskView() {
        if (!ConditionalGuards.isFragmentAlive(this)) {
            return
        }

        if (shouldSkipEditor()) {
            showTopLineOnly()
        } else {
            // LightingColorFilter multiplies by black and then adds the given green, so every
            // color channel of the mask becomes that solid green while alpha is kept.
            val loading = LightingColorFilter(Color.BLACK, Color.rgb(106, 221, 84))
            loadMaskAsync(loading)
        }
    }

    private fun loadMaskAsync(maskColorFilter: LightingColorFilter) {
        if (!ConditionalGuards.isFragmentAlive(this)) {
            return
        }

        // Hides the main area again so it appears only through the fade at the end of the
        // animation.
        panelMainArea.visibility = View.INVISIBLE
        onBeautyModeChanged(beautyMode)

        // The activity's load completable runs first, then the mask for the current beauty mode is
        // fetched, with results delivered on the main thread.
        val loadConcealer = editActivity.createLoadSubscription()
            .andThen(VenusHelper.getInstance().getMask(beautyMode))
            .observeOn(AndroidSchedulers.mainThread())

        val showMask: (Bitmap?) -> Unit = { maskBitmap ->
            editActivity.showConcealer(maskBitmap!!, maskColorFilter)
            playMaskAnimation()
            editActivity.playConcealerAnimation()
        }

        // On failure only the log is added; the animation still plays, so the star and fade still
        // run and reveal the main area.
        val handleError: (Throwable) -> Unit = { throwable ->
            Log.errorWithThrowable(TAG, "getMask failed", throwable)
            playMaskAnimation()
        }

        // Registered through addDisposable, so the subscription's lifetime follows that helper.
        addDisposable(
            loadConcealer
                .subscribe(showMask, handleError)
        )
    }

    override fun resetSeekBars() {
        // Both resets target 0: the default here, and the current position in
        // resetSeekBarProgress.
        seekBarUnit.setDefaultProgress(0)
    }

    override fun resetSeekBarProgress() {
        seekBarUnit.setProgress(0)
    }

    /**
     * Unlike getProgressFor, this returns the raw area level with no -1000 check, and it is only
     * compared in isUnsetProgress.
     */
    private fun getCurrentValue(makeupState: MakeupState): Int {
        return when {
            isForeheadMode -> makeupState.getForeheadLevel()
            isEyeWrinkleMode -> makeupState.getFoundationLevel()
            isNasolabialMode -> makeupState.getPowderLevel()
            else -> maxLevel(makeupState)
        }
    }

    /**
     * Blend level is written only in the fallback branch. That branch covers all-wrinkle, NONE and
     * the case with no adapter.
     */
    private fun applyProgress2(makeupState: MakeupState, progress: Int) {
        when {
            isForeheadMode -> makeupState.setForeheadLevel(progress)
            isEyeWrinkleMode -> makeupState.setFoundationLevel(progress)
            isNasolabialMode -> makeupState.setPowderLevel(progress)
            else -> {
                makeupState.setForeheadLevel(progress)
                makeupState.setFoundationLevel(progress)
                makeupState.setPowderLevel(progress)
                makeupState.setBlendLevel(progress)
            }
        }
    }

    // In the all-wrinkle mode a zero strength takes over the levels of the new state.
    private fun syncSettings(progress: Int, currentSetting: MakeupState, newSetting: MakeupState) {
        // Any single-area selection skips the copy entirely, and progress above 0 skips it as
        // well.
        if (!isForeheadMode && !isEyeWrinkleMode && !isNasolabialMode) {
            if (progress > 0) {
                return
            }
            currentSetting.setForeheadLevel(newSetting.getForeheadLevel())
            currentSetting.setFoundationLevel(newSetting.getFoundationLevel())
            currentSetting.setPowderLevel(newSetting.getPowderLevel())
            currentSetting.setBlendLevel(newSetting.getBlendLevel())
        }
    }

    /**
     * Enum identity comparison against the selected item. Without an adapter every flag is false,
     * and at most one of the four can be true.
     */
    private val isForeheadMode: Boolean
        get() {
            return hasSubItemAdapter() && subItemAdapter.selectedItem.subType === ItemSubType.FOREHEAD_LINES
        }

    private val isEyeWrinkleMode: Boolean
        get() {
            return hasSubItemAdapter() && subItemAdapter.selectedItem.subType === ItemSubType.EYE_WRINKLE
        }

    private val isNasolabialMode: Boolean
        get() {
            return hasSubItemAdapter() && subItemAdapter.selectedItem.subType === ItemSubType.NASOLABIAL_FOLDS
        }

    private val isAllWrinkleMode: Boolean
        get() {
            return hasSubItemAdapter() && subItemAdapter.selectedItem.subType === ItemSubType.ALL_WRINKLE
        }

    /**
     * Largest of forehead, foundation and powder levels, floored at 0; blend level is not
     * considered. Levels of -1000, 20 and 5 give 20, and all three at -1000 give 0.
     */
    private fun maxLevel(makeupState: MakeupState): Int {
        return max(
            max(
                max(
                    makeupState.getForeheadLevel(),
                    makeupState.getFoundationLevel()
                ), makeupState.getPowderLevel()
            ), 0
        )
    }

    private fun syncBeautyModeToActivity() {
        // Sets the global beauty mode only when editActivity is non-null.
        editActivity?.let { StatusManager.getInstance().currentBeautyMode = beautyMode }
    }

    private fun updateLineVisibility(progress: Int) {
        // Shows the panel container only when the strength is positive and cloud quota remains. A
        // strength of 0 hides it even with quota.
        panelContainer?.visibility = if (progress > 0 && WrinkleRemovalFeature.hasCloudQuota()) View.VISIBLE else View.GONE
    }

    /**
     * Starts four sets together. The top-line and bottom-line motion sets each last 1467 ms, and
     * the two alpha sets last 2034 ms. A topLine height of 0, as before layout, gives no slide.
     */
    private fun playMaskAnimation() {
        if (!ConditionalGuards.isFragmentAlive(this)) {
            return
        }

        // middleLine blinks over the first 250 ms (167 + 50 + 33) before topLine starts sliding.
        val firstTopShow = ObjectAnimator.ofFloat(middleLine, "alpha", 0f, 1f).setDuration(167)
        val firstTopHide = ObjectAnimator.ofFloat(middleLine, "alpha", 1f, 0f).setDuration(50)
        val afterBlinkTopLineInvisible = ObjectAnimator.ofFloat(middleLine, "alpha", 0f, 0f).setDuration(33)

        val topHeight = topLine.height
        Log.debug(TAG, "top line height: $topHeight")
        // Slide distance is 40% of the top line's height, truncated: a height of 100 gives -40f,
        // so topLine moves up 40 and bottomLine down 40.
        val slidingDis = -(topHeight * 0.4).toInt().toFloat()
        val firstTopSlideUp = ObjectAnimator.ofFloat(topLine, "translationY", 0f, slidingDis).setDuration(217)
        val afterSlideUpTopLineInvisible = ObjectAnimator.ofFloat(topLine, "translationY", slidingDis, slidingDis).setDuration(783)
        val backDownTopLineVisible = ObjectAnimator.ofFloat(topLine, "translationY", slidingDis, 0f).setDuration(217)

        val topLineSet = AnimatorSet()
        topLineSet.playSequentially(firstTopShow, firstTopHide, afterBlinkTopLineInvisible, firstTopSlideUp, afterSlideUpTopLineInvisible, backDownTopLineVisible)

        // bottomLine holds for 250 ms so its slide starts in step with topLine's, after the blink.
        val afterDownTopLineInvisible = ObjectAnimator.ofFloat(bottomLine, "translationY", 0f, 0f).setDuration(250)
        val secondTopSlideUp = ObjectAnimator.ofFloat(bottomLine, "translationY", 0f, -slidingDis).setDuration(217)
        val afterSlideUpTopLineVisible = ObjectAnimator.ofFloat(bottomLine, "translationY", -slidingDis, -slidingDis).setDuration(783)
        val backDownTopLineInvisible = ObjectAnimator.ofFloat(bottomLine, "translationY", -slidingDis, 0f).setDuration(217)

        val bottomLineSet = AnimatorSet()
        bottomLineSet.playSequentially(afterDownTopLineInvisible, secondTopSlideUp, afterSlideUpTopLineVisible, backDownTopLineInvisible)

        // Both lines stay transparent for 250 ms, appear in 1 ms, then blink twice and fade out
        // over 633 ms.
        val topLineInvisible = ObjectAnimator.ofFloat(topLine, "alpha", 0f, 0f).setDuration(250)
        val bottomLineInvisible = ObjectAnimator.ofFloat(bottomLine, "alpha", 0f, 0f).setDuration(250)
        val topLineVisible = ObjectAnimator.ofFloat(topLine, "alpha", 0f, 1f).setDuration(1)
        val bottomLineVisible = ObjectAnimator.ofFloat(bottomLine, "alpha", 0f, 1f).setDuration(1)
        val topLineBlink = ObjectAnimator.ofFloat(topLine, "alpha", 1f, 0f).setDuration(150)
        val bottomLineBlink = ObjectAnimator.ofFloat(bottomLine, "alpha", 1f, 0f).setDuration(150)
        val topLineBack = ObjectAnimator.ofFloat(topLine, "alpha", 0f, 1f).setDuration(617)
        val bottomLineBack = ObjectAnimator.ofFloat(bottomLine, "alpha", 0f, 1f).setDuration(617)
        val topLineBlink2 = ObjectAnimator.ofFloat(topLine, "alpha", 1f, 0f).setDuration(250)
        val bottomLineBlink2 = ObjectAnimator.ofFloat(bottomLine, "alpha", 1f, 0f).setDuration(250)
        val topLineBack2 = ObjectAnimator.ofFloat(topLine, "alpha", 0f, 1f).setDuration(133)
        val bottomLineBack2 = ObjectAnimator.ofFloat(bottomLine, "alpha", 0f, 1f).setDuration(133)
        val topLineDisappear = ObjectAnimator.ofFloat(topLine, "alpha", 1f, 0f).setDuration(633)
        val bottomLineDisappear = ObjectAnimator.ofFloat(bottomLine, "alpha", 1f, 0f).setDuration(633)

        val topLineInvisibleSet = AnimatorSet()
        topLineInvisibleSet.playSequentially(topLineInvisible, topLineVisible, topLineBlink, topLineBack, topLineBlink2, topLineBack2, topLineDisappear)

        val bottomLineInvisibleSet = AnimatorSet()
        bottomLineInvisibleSet.playSequentially(bottomLineInvisible, bottomLineVisible, bottomLineBlink, bottomLineBack, bottomLineBlink2, bottomLineBack2, bottomLineDisappear)

        // These delays run from the call, not from the animator, so the star starts at 1833 ms and
        // ends at 2833 ms even if allSet is cancelled.
        UiThread.postDelayed({ startStarAnimation() }, 1833)

        val allSet = AnimatorSet()
        allSet.playTogether(topLineSet, bottomLineSet, topLineInvisibleSet, bottomLineInvisibleSet)

        allSet.start()
        UiThread.postDelayed({ endStarAnimation() }, 2833)
    }

    fun isBeautyModeEnabled(beautyMode: BeautyMode): Boolean {
        return editActivity.isBeautyModeEnabled(beautyMode)
    }

    private fun startStarAnimation() {
        if (!ConditionalGuards.isFragmentAlive(this)) {
            return
        }

        Log.debug(TAG, "start star anim")

        // Starts only if the resource resolves to an AnimationDrawable; otherwise the star view
        // keeps its background.
        val drawable = ResourceUtils.getDrawableSafe(R.drawable.star_animation, true)
        if (drawable is AnimationDrawable) {
            starImageView.background = drawable
            drawable.start()
        }
    }

    private fun endStarAnimation() {
        if (!ConditionalGuards.isFragmentAlive(this)) {
            return
        }

        // Hides the star, fades in the main area and flashes the custom toast.
        starImageView.visibility = View.GONE
        playBlackGlassFade()
        ViewAnimations.flashView(customToast)
    }

    private fun playBlackGlassFade() {
        // Holds a single fade animator for the main area.
        val animatorList = ArrayList<Animator>().apply {
            add(createFadeAnimator(panelMainArea))
        }

        // The set's 2000 ms duration overrides the child animator's own duration.
        AnimatorSet()
            .setDuration(2000)
            .also { animatorSet ->
                animatorSet.playTogether(animatorList)
                animatorSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        if (!ConditionalGuards.isFragmentAlive(this@WrinkleRemovalPanel)) {
                            return
                        }
                        // Makes the main area visible as the fade starts, since it was left
                        // invisible before.
                        panelMainArea.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        if (!ConditionalGuards.isFragmentAlive(this@WrinkleRemovalPanel)) {
                            return
                        }

                        // At the end the progress text is hidden and the overlay removed. Cancel
                        // has no handler, so a cancelled fade leaves the overlay in place.
                        seekBarUnit.setProgressTextVisibility(View.INVISIBLE)
                        blackGlass.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }
            .start()
    }

    private fun createFadeAnimator(view: View): ObjectAnimator {
        // Three keyframes: alpha rises to 1 over the first half of the run and holds at 1 for the
        // second half.
        return ObjectAnimator.ofFloat(view, "alpha", 0f, 1f, 1f)
    }

    /**
     * Every applied progress is forwarded as a strength change. Only changes from the user also
     * publish the panel's beauty mode as the global one.
     */
    private inner class NoneBidirectSeekBarUnit(view: View) :
        SeekBarUnit(view, R.id.noneBidirectSeekBar) {
        override fun onProgressApplied(progress: Int, fromUser: Boolean, isTracking: Boolean) {
            onStrengthChanged(progress, fromUser, isTracking)
            if (fromUser) {
                syncBeautyModeToActivity()
            }
        }

        override fun updateProgressText(seekBarValue: Int) {
            setZeroText(seekBarValue)
        }

        /**
         * Busy also while userChanged is set, on top of the base class's own check.
         */
        override fun isBusy(): Boolean = super.isBusy() || userChanged
    }

    companion object {
        private const val TAG = "WrinkleRemovalPanel"
    }
}
