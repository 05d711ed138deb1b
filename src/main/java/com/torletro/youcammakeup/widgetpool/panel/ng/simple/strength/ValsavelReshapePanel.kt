/*
 * Drives a slider panel that reshapes the face with five single levels (shape, cheek, eyes, mouth
 * and forehead) plus an auto mode that writes a fixed set of levels. Before the panel reacts to
 * input, initPanel runs ensureModelsThen, which may show a download dialog and then loads the
 * engine models and analyses the current image off the main thread. Only after that does it pick
 * the starting sub-item. The selected sub-item in selectedSubItem decides which MakeupState field
 * the slider reads and writes, which Stylist feature is run and what is logged. Every edit path
 * re-evaluates hasAnyMakeup to set or clear the activity's dismissed key. A first user choice of
 * auto plays a one-time enter animation that blocks touches behind a barrier until the activity's
 * load signal arrives.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import androidx.core.content.ContextCompat
import app.context.PfCommon
import app.state.BeautifierCommitHelper.statusManager
import com.torletro.youcammakeup.clflurry.ValsaVelEventHelper
import com.torletro.youcammakeup.clflurry.FeaturesSubTabClicksEvent
import com.torletro.youcammakeup.clflurry.ReshapeMinerixHelper
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.google.common.util.concurrent.ListenableFuture
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent
import com.torletro.youcammakeup.kernelctrl.status.SessionState
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.unit.ScrollUtils
import com.torletro.youcammakeup.unit.SeekBarUnit
import com.torletro.youcammakeup.unit.WorkUnits
import com.torletro.youcammakeup.unit.face.FaceDataUnit
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct
import com.torletro.youcammakeup.widgetpool.dialogs.ModelDownloadDialog
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.common.concurrent.CallingThread
import com.pf.common.utility.Log
import com.pf.common.utility.ResourceUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import com.pf.ymk.model.YMKFeatures.EventFeature
import app.ui.DeviceCheck
import valsavel.ValsavelModelManager
import futures.FutureUtils
import futures.TaskCallback
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import w.dialogs.BusyIndicatorDialog

/**
 * Reshape panel for the AI valsavel adjustments.
 */
class ValsavelReshapePanel : BeautifierSliderPanel() {
    /**
     * Read from the fragment arguments in onCreateView; initPanel applies the regrouping style
     * with true regardless of this value.
     */
    private var isRegrouping = false

    /**
     * Enter animation state: [enterPending] is true until the enter animation has been
     * started, [enterHandled] becomes true once it ran, so it only plays once per panel.
     */
    private var enterPending = true
    private var enterHandled = false

    /**
     * Holds the model-load and barrier subscriptions; onDestroyView clears it, which disposes them
     * so their callbacks do not run against a destroyed view.
     */
    private val disposables = CompositeDisposable()

    /**
     * Built on the R.id.noneBidirectSeekBar view despite its name; updateSeekBarVisibility keeps
     * this unit visible, so it is the slider the user drags. Needs the view, so it must not be
     * touched before onCreateView returns.
     */
    val defaultSeekBar: SeekBarUnit by lazy {
        NoneBidirectSeekBarUnit(this, requireView()).apply {
            setStopAction(WorkUnits.fromEditContext(this@ValsavelReshapePanel)
                    .setTitleRes(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                    .execute())
            setupZeroButton(false)
        }
    }

    /**
     * Built on the R.id.defaultSeekBar view and returned as seekBarUnit to the base panel, while
     * updateSeekBarVisibility sets it to GONE.
     */
    private val noneBidirectSeekBar by lazy {
        DefaultSeekBarUnit(this, requireView()).apply {
            setStopAction(WorkUnits.fromEditContext(this@ValsavelReshapePanel)
                    .setTitleRes(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                    .execute())
        }
    }

    /**
     * Order sets the adapter positions: auto is at 0, the NONE entry with no text or icon at 1,
     * then the five single features; lookups below use indexOfFirst by subType rather than fixed
     * positions.
     */
    private val reshapeSubItems: MutableList<ReshapeSubItemAdapter.SubItem> by lazy {
        mutableListOf(
                ReshapeSubItemAdapter.SubItem(R.string.beautifier_valsavel_ai_auto, R.drawable.btn_fr_valsavel_auto, ItemSubType.VALSAVEL_AUTO),
                ReshapeSubItemAdapter.SubItem(0, 0, ItemSubType.NONE),
                ReshapeSubItemAdapter.SubItem(R.string.beautifier_shape, R.drawable.btn_fr_valsavel_shape, ItemSubType.VALSAVEL_SHAPE),
                ReshapeSubItemAdapter.SubItem(R.string.beautifier_apple_cheek, R.drawable.btn_fr_valsavel_cheeck, ItemSubType.VALSAVEL_CHEEK),
                ReshapeSubItemAdapter.SubItem(R.string.beautifier_eyes, R.drawable.btn_fr_valsavel_eye, ItemSubType.VALSAVEL_EYES),
                ReshapeSubItemAdapter.SubItem(R.string.makeup_mode_mouth, R.drawable.btn_fr_valsavel_mouth, ItemSubType.VALSAVEL_MOUTH),
                ReshapeSubItemAdapter.SubItem(R.string.beautifier_face_forehead, R.drawable.btn_fr_valsavel_forehead, ItemSubType.VALSAVEL_FOREHEAD)
        )
    }

    /**
     * Drives getProgressValue, applyProgress, getTaskOptions and the slider visibility;
     * selectSubItem and onSessionStateChanged are the places that change it.
     */
    private var selectedSubItem: ItemSubType = ItemSubType.VALSAVEL_AUTO

    /** The room's task in the editor's Back gate, which the editor's Back and a declined model download run. */
    private var backAction = -1

    companion object {
        private const val TAG = "ValsavelReshapePanel"

        /** Cached flag: models loaded to native engine once, reloaded on image change. */
        private var modelsLoaded = false
        /**
         * Both flags live in the companion object, so they outlive this panel and are shared by
         * every instance in the process; -1 means no image has been analysed yet.
         */
        private var lastImageId = -1L

        /**
         * Used after every edit path to choose between markDialogDismissed and clearDismissedKey
         * on the activity.
         */
        fun hasAnyMakeup(makeupState: MakeupState): Boolean {
            // True when any single valsavel level is positive. Zero, negative and sentinel values
            // all count as no makeup.
            return makeupState.valsavelShape > 0 || makeupState.valsavelCheek > 0 ||
                makeupState.valsavelEyes > 0 || makeupState.valsavelMouth > 0 || makeupState.valsavelForehead > 0
        }
    }

    // ---- Enter animation ----

    /** Delay before the star icon is shown. */
    private val animStartDelay: Int = 100
    /** Duration of each animation phase. */
    private val animDuration: Int = 1000

    /**
     * Nothing happens if the view is gone or the resource is not an AnimationDrawable; the star is
     * then only made visible.
     */
    private fun showStarAnimation() {
        val starImage = view?.findViewById<View>(R.id.starImageView)
        starImage?.visibility = View.VISIBLE
        (ResourceUtils.getDrawableSafe(R.drawable.star_animation, true) as? AnimationDrawable)?.let { drawable ->
            starImage?.background = drawable
            drawable.start()
        }
    }

    /** Phase 1: show the star icon, then finish the enter animation. */
    private fun playStarAnimation() {
        // Star appears after delay.
        PfCommon.postToMainThreadDelayed({
            // Posted with a delay, so it can run after the view is destroyed; the view?. lookups
            // then return null and nothing is shown.
            showStarAnimation()
        }, animStartDelay.toLong())
        // Hide star + glass after the full animation.
        PfCommon.postToMainThreadDelayed({
            // Runs at animStartDelay + animDuration, 100 + 1000 = 1100 ms after playStarAnimation,
            // so the star is on screen for about 1000 ms.
            hideStarAndShowPanel()
        }, (animStartDelay + animDuration).toLong())
    }

    /** Phase 2: hide star and glass, final UI visible behind glass. */
    private fun hideStarAndShowPanel() {
        // Hides the star first; fadeOutPanelMain then removes the glass and the touch barrier when
        // its animator ends.
        val starImage = view?.findViewById<View>(R.id.starImageView)
        starImage?.visibility = View.GONE

        fadeOutPanelMain()
    }

    /** Finishes the enter step without animation: removes star and black glass. */
    private fun hideGlassAndFinishEnter() {
        // Also used when the animation is skipped, so it must leave the same end state as the
        // animated path except for the touch barrier, which that path never shows.
        val starImage = view?.findViewById<View>(R.id.starImageView)
        starImage?.visibility = View.GONE
        val blackGlass = view?.findViewById<View>(R.id.blackGlass)
        blackGlass?.visibility = View.GONE
        // Show main area directly in final UI.
        val panelMain = view?.findViewById<View>(R.id.panel_main_area)
        panelMain?.visibility = View.VISIBLE

        // dataEditState is read here, at the end of entering, so the dismissed key reflects the
        // levels written by the auto apply that led here.
        val lastState = dataEditState
        // Same dismissed-key rule as the other exit paths: mark it when any valsavel level is
        // above zero, otherwise clear it.
        if (hasAnyMakeup(lastState)) {
            getEditActivity()?.markDialogDismissed()
        } else {
            getEditActivity()?.clearDismissedKey()
        }
    }

    /**
     * Returns early when the view or glass is missing, so nothing is faded and the glass stays in
     * its layout state.
     */
    private fun fadeInBlackGlass() {
        val blackGlass = view?.findViewById<View>(R.id.blackGlass) ?: return
        // From and to values are both 0.3, so the alpha stays constant and the animator mainly
        // times the 1100 ms during which the glass is shown; visibility flips in onAnimationStart.
        val alphaAnim = ObjectAnimator.ofFloat(blackGlass, "alpha", 0.3f, 0.3f)
        alphaAnim.duration = (animStartDelay + animDuration).toLong()
        alphaAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                blackGlass.visibility = View.VISIBLE
            }
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        alphaAnim.start()
    }

    /**
     * The end listener is what actually removes the glass and the touch barrier, so the UI stays
     * blocked until this animator finishes.
     */
    private fun fadeOutPanelMain() {
        val panelMain = view?.findViewById<View>(R.id.panel_main_area) ?: return
        // Uses the same 1100 ms as the glass, so the set ends about 2200 ms after
        // playStarAnimation was called.
        val animSet = AnimatorSet().setDuration((animStartDelay + animDuration).toLong())
        animSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // Looks the views up again at the end because the view may have been recreated or
                // destroyed during the 1100 ms.
                view?.findViewById<View>(R.id.blackGlass)?.visibility = View.GONE
                view?.findViewById<View>(R.id.touchBarrier)?.visibility = View.GONE
                val lastState = dataEditState
                if (hasAnyMakeup(lastState)) {
                    getEditActivity()?.markDialogDismissed()
                } else {
                    getEditActivity()?.clearDismissedKey()
                }
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        // Alpha goes from 1 to 1, so the panel stays fully opaque and the set serves as the timer
        // for the end listener.
        animSet.play(ObjectAnimator.ofFloat(panelMain, "alpha", 1f, 1f))
        animSet.start()
    }

    /**
     * Skips all work when models are loaded and the shared lastImageId equals the current image.
     * Otherwise it loads or re-analyses on the beautifier scheduler and calls action on the main
     * thread. For example, a second panel on the same image runs action at once, while a new image
     * only re-runs analyzeImage.
     */
    private fun loadModelsThen(action: () -> Unit) {
        val imageId = StatusManager.getSharedInstance().imageId
        // Fast path runs action synchronously on the caller's thread.
        if (modelsLoaded && lastImageId == imageId) {
            action()
            return
        }

        // Work inside runs on BeautifierManager's scheduler; both flags are written there and read
        // on the main thread.
        val load = Completable.fromAction {
            // Only apply model config once per app session.
            if (!modelsLoaded) {
                VenusHelper.getVenusProxy().loadValsaVelInternalModels(ValsavelModelManager.getModelDir())
                modelsLoaded = true
            }
            // Only re-set source buffer when image changes.
            if (lastImageId != imageId) {
                // When the session has no image buffer, lastImageId stays unchanged, so the next
                // call tries the analysis again.
                val imageBuffer = StatusManager.getSharedInstance().getOrCreateSession(imageId).sessionState?.imageBuffer
                imageBuffer?.let {
                    VenusHelper.getVenusProxy().analyzeImage(it.imageBuffer)
                    // Set only after analyzeImage returns, so a throwing analysis leaves the image
                    // marked as not analysed.
                    lastImageId = imageId
                }
            }
        }
                .subscribeOn(BeautifierManager.getInstance().scheduler)
                .observeOn(AndroidSchedulers.mainThread())

        // The subscription is added to disposables, so clearing them in onDestroyView drops a
        // pending action.
        disposables.add(load.subscribe(
                { action() },
                { e ->
                    Log.errorWithThrowable(TAG, "Error loading valsavel models", e)
                    // On failure action never runs and the panel does not select a sub-item; the
                    // activity's back handling takes over.
                    getEditActivity()?.tryLockBack()
                }
        ))
    }

    /**
     * Public entry used by initPanel; action runs once the model is present, loaded and the image
     * analysed.
     */
    fun ensureModelsThen(action: () -> Unit) {
        // Without a ready model the panel asks to download it; declined or failed, it hands back handling to the activity.
        if (!ValsavelModelManager.isModelReady()) {
            Log.warn(TAG, "Valsavel model is not ready when entering ValsavelReshapePanel")
            val dialog = ModelDownloadDialog(ModelDownloadDialog.ModelType.VALSAVEL)
            // A failed or declined download never calls action, so the panel stays without a
            // selection.
            dialog.setResultListener { isSuccess -> if (isSuccess) loadModelsThen(action) else getEditActivity()?.tryLockBack() }
            dialog.show(childFragmentManager, "ModelDownloadDialog")
            return
        }
        loadModelsThen(action)
    }

    /**
     * Runs on both prepare-editing and view destruction so the activity re-checks premium state
     * against the whole session, not just this panel's levels.
     */
    private fun checkScreenshotProtection() {
        val imageId = StatusManager.getSharedInstance().imageId
        val sessionManager =  StatusManager.getSharedInstance().getOrCreateSession(imageId)
        // The session lookup may yield null; then the global flag is set to false instead of
        // running the premium check.
        var globalMakeupState = sessionManager?.sessionState?.dataEditCenter
        Log.debug(TAG,"checkGlobalScreenshotProtection: imageId=$imageId, sessionManager=$sessionManager, globalMakeupState=$globalMakeupState")

        if (globalMakeupState != null) {
            getEditActivity()?.checkPremiumAccess(globalMakeupState)
        } else {
            getEditActivity()?.setGlobalFlag(false)
        }
    }

    /**
     * The applied checker marks single features whose level is above zero; auto is never marked,
     * even when the auto defaults are applied.
     */
    override fun initSubItems() {
        super.initSubItems()
        // Guard needed because the adapter may not exist yet when this runs.
        if (hasSubItemAdapter()) {
            // Marks the single features that currently have a level set.
            subItemAdapter.setAppliedChecker { subType ->
                if (subType == ItemSubType.VALSAVEL_AUTO) {
                    false
                } else {
                    val state = dataEditState
                    val level = when (subType) {
                        ItemSubType.VALSAVEL_SHAPE -> state.valsavelShape
                        ItemSubType.VALSAVEL_CHEEK -> state.valsavelCheek
                        ItemSubType.VALSAVEL_EYES -> state.valsavelEyes
                        ItemSubType.VALSAVEL_MOUTH -> state.valsavelMouth
                        ItemSubType.VALSAVEL_FOREHEAD -> state.valsavelForehead
                        else -> 0
                    }
                    // Treats zero and the negative sentinel values as not applied, the same rule
                    // as hasAnyMakeup.
                    level > 0
                }
            }
        }
    }

    /**
     * Re-runs the applied checker for every item so the marks follow the latest levels.
     */
    fun refreshAuto() {
        if (hasSubItemAdapter()) {
            subItemAdapter.refreshItems()
        }
    }

    /**
     * Plays the enter animation once per panel. On low-end devices or without a face
     * the final UI is shown directly.
     */
    fun enterPanelOnce() {
        // Both flags are flipped before any work, so a second call during the animation returns at
        // once.
        if (!enterPending || enterHandled) return
        enterPending = false
        enterHandled = true
        // Skips straight to the final UI on devices flagged by DeviceCheck or when no face is
        // found, so no barrier or star is shown there.
        if (DeviceCheck.isEnabled() || hasNoFace()) {
            hideGlassAndFinishEnter()
            return
        }

        // The glass is shown right away, before the activity's load signal arrives.
        fadeInBlackGlass()

        // The star animation, and with it the removal of glass and barrier, waits for the
        // activity's load signal.
        loadPanelWithBarrier()
    }

    /**
     * Blocks user interaction with a touch barrier, then starts the star animation
     * once the activity reports back. The barrier is removed when the animation ends.
     */
    fun loadPanelWithBarrier() {
        // Returns without showing the barrier when there is no edit activity.
        val editActivity = getEditActivity() ?: return
        // Show an invisible touch barrier to block all user interaction during loading.
        val touchBarrier = view?.findViewById<View>(R.id.touchBarrier)
        touchBarrier?.visibility = View.VISIBLE

        // The activity supplies the Rx source; results are moved to the main thread because the
        // animation touches views.
        val deferred = editActivity.createLoadSubscription()
                .observeOn(AndroidSchedulers.mainThread())

        // Success and error both start the star animation, so the barrier is always removed once
        // the source finishes; if it never finishes, the barrier stays.
        disposables.add(deferred.subscribe(
                {
                    playStarAnimation()
                },
                { playStarAnimation() } // If there's an error, still run the animation to avoid hanging
        ))
    }

    // The slider is hidden for AUTO and NONE.
    fun updateSeekBarVisibility() {
        // The NONE entry is treated like auto here: the slider track and zero text become
        // INVISIBLE but keep their space.
        val isAuto = selectedSubItem == ItemSubType.VALSAVEL_AUTO ||
                selectedSubItem == ItemSubType.NONE

        // The unit stays visible in every mode; only its inner seek bar and zero text are hidden
        // for auto.
        defaultSeekBar.setVisibilityMode(View.VISIBLE)
        val noneBidirectSeekBarView = view?.findViewById<View>(R.id.noneBidirectSeekBar)
        val seekBarUnitInNoneBidirectSeekBar = noneBidirectSeekBarView?.findViewById<View>(R.id.unitSeekBar)
        val zeroTextInNoneBidirectSeekBar = noneBidirectSeekBarView?.findViewById<View>(R.id.bidirectionalZeroText)
        val seekBarVisibility = if (isAuto) View.INVISIBLE else View.VISIBLE
        seekBarUnitInNoneBidirectSeekBar?.visibility = seekBarVisibility
        zeroTextInNoneBidirectSeekBar?.visibility = seekBarVisibility

        // The other unit is always GONE, so only one slider row is laid out.
        noneBidirectSeekBar.setVisibilityMode(View.GONE)
    }

    /**
     * Left empty so the base panel does not set up its own slider; the lazy units are created on
     * first use instead.
     */
    override fun setupSeekBar() {}

    /**
     * Truncates toward zero, for example 70.9 becomes 70.
     */
    fun setSliderProgress(progress: Float) {
        defaultSeekBar.setProgressValue(progress.toInt())
    }

    override fun setProgress(progress: Int) {
        defaultSeekBar.setProgressValue(progress)
    }

    /**
     * Colours both slider rows and sets black zero text on both units; does nothing when not
     * regrouping or when the root view is null.
     */
    fun applyRegroupingStyle(isRegrouping: Boolean, rootView: View?) {
        if (isRegrouping && rootView != null) {
            val bgColor = ContextCompat.getColor(requireContext(), R.color.regrouping_reshape_slider_background)
            rootView.findViewById<View>(R.id.defaultSeekBar)?.setBackgroundColor(bgColor)
            rootView.findViewById<View>(R.id.noneBidirectSeekBar)?.setBackgroundColor(bgColor)

            noneBidirectSeekBar.setZeroTextColor(Color.BLACK)
            defaultSeekBar.setZeroTextColor(Color.BLACK)
        }
    }

    /**
     * Returns the stored level of the selected feature, 70 for auto and 0 for NONE. Negative
     * sentinels are mapped to 0: for example, valsavelEyes of -1 or -1000 gives 0, and 45 gives
     * 45.
     */
    override fun getProgressValue(makeupState: MakeupState): Float {
        val value = when (selectedSubItem) {
            ItemSubType.VALSAVEL_SHAPE -> makeupState.valsavelShape.toFloat()
            ItemSubType.VALSAVEL_CHEEK -> makeupState.valsavelCheek.toFloat()
            ItemSubType.VALSAVEL_EYES -> makeupState.valsavelEyes.toFloat()
            ItemSubType.VALSAVEL_MOUTH -> makeupState.valsavelMouth.toFloat()
            ItemSubType.VALSAVEL_FOREHEAD -> makeupState.valsavelForehead.toFloat()
            ItemSubType.VALSAVEL_AUTO -> 70f
            else -> 0f // For NONE and others, default to 0
        }
        // Only -1 and values at or below -1000 are mapped; other negatives such as -5 pass through
        // unchanged.
        return if (value <= -1000f || value == -1f) 0f else value
    }

    /**
     * Writes into the given state in place; callers pass dataEditState, so the panel's live state
     * changes before applyBeautifier runs.
     */
    override fun applyProgress(makeupState: MakeupState, progress: Int) {
        when (selectedSubItem) {
            ItemSubType.VALSAVEL_SHAPE -> makeupState.valsavelShape = progress
            ItemSubType.VALSAVEL_CHEEK -> makeupState.valsavelCheek = progress
            ItemSubType.VALSAVEL_EYES -> makeupState.valsavelEyes = progress
            ItemSubType.VALSAVEL_MOUTH -> makeupState.valsavelMouth = progress
            ItemSubType.VALSAVEL_FOREHEAD -> makeupState.valsavelForehead = progress
            ItemSubType.VALSAVEL_AUTO -> {
                // Auto mode applies fixed default levels, ignoring the progress.
                makeupState.valsavelShape = 50
                makeupState.valsavelCheek = 70
                makeupState.valsavelEyes = 80
                makeupState.valsavelMouth = 50
                makeupState.valsavelForehead = 50
            }
            else -> {}
        }
    }

    /**
     * Builds a fresh state with the selected feature at 100, or with the auto levels 50, 70, 80,
     * 50, 50 when auto is selected; NONE leaves the new state untouched.
     */
    override fun getEditState(): MakeupState {
        val state = MakeupState()
        applyProgress(state, 100)
        return state
    }

    /**
     * Each single feature wraps its own Stylist feature and reads its own level for logging; auto
     * and every other sub-type use the combined feature with a fixed logged intensity of 70.
     */
    override fun getTaskOptions(): Stylist.StylistFeature {
        return when (selectedSubItem) {
            ItemSubType.VALSAVEL_SHAPE -> ReshapeFeatureWrapper(
                    Stylist.getInstance().valsavelShapeFeature,
                    EventFeature.ValsavelShape
            ) { it.valsavelShape }
            ItemSubType.VALSAVEL_CHEEK -> ReshapeFeatureWrapper(
                    Stylist.getInstance().valsavelCheekFeature,
                    EventFeature.ValsavelCheek
            ) { it.valsavelCheek }
            ItemSubType.VALSAVEL_EYES -> ReshapeFeatureWrapper(
                    Stylist.getInstance().valsavelEyesFeature,
                    EventFeature.ValsavelEyes
            ) { it.valsavelEyes }
            ItemSubType.VALSAVEL_MOUTH -> ReshapeFeatureWrapper(
                    Stylist.getInstance().valsavelMouthFeature,
                    EventFeature.ValsavelMouth
            ) { it.valsavelMouth }
            ItemSubType.VALSAVEL_FOREHEAD -> ReshapeFeatureWrapper(
                    Stylist.getInstance().valsavelForeheadFeature,
                    EventFeature.ValsavelForehead
            ) { it.valsavelForehead }
            // The logged main intensity is 70 even though applyProgress writes 50/70/80/50/50 for
            // auto.
            ItemSubType.VALSAVEL_AUTO -> ReshapeFeatureWrapper(
                    Stylist.getInstance().valsavelAllFeature,
                    EventFeature.ValsavelAuto
            ) { 70 }
            else -> ReshapeFeatureWrapper(
                    Stylist.getInstance().valsavelAllFeature,
                    EventFeature.ValsavelAuto
            ) { 70 }
        }
    }

    /**
     * Forwards every StylistFeature call to the wrapped feature through Kotlin delegation and
     * replaces only usage logging.
     */
    private class ReshapeFeatureWrapper(
            private val feature: Stylist.StylistFeature,
            private val featureName: EventFeature,
            private val getIntensity: (MakeupState) -> Int
    ) : Stylist.StylistFeature by feature {
        /**
         * Reports the wrapped feature as the main one, then each other feature with a level above
         * zero as a secondary one.
         */
        override fun logFeatureUsage(style: Stylist.BeautifierTaskFactory) {
            val makeupState = style.getMakeupState()
            ReshapeMinerixHelper.reportMainFeature(featureName, getIntensity(makeupState))
            // Other features
            val state = style.makeupState
            // Built from the task's makeup state, so it reflects the levels that were applied, not
            // the panel's current slider.
            val pairs = mapOf(
                EventFeature.ValsavelShape to state.valsavelShape,
                EventFeature.ValsavelCheek to state.valsavelCheek,
                EventFeature.ValsavelEyes to state.valsavelEyes,
                EventFeature.ValsavelMouth to state.valsavelMouth,
                EventFeature.ValsavelForehead to state.valsavelForehead
            )
            // Log the other applied features, excluding the current one
            for ((feat, intensity) in pairs) {
                // For auto, featureName is ValsavelAuto, which matches no key, so all five levels
                // above zero are reported as other features.
                if (feat != featureName && intensity > 0) {
                    ReshapeMinerixHelper.reportOtherFeature(feat, intensity, false)
                }
            }
        }
    }

    /**
     * Returns the same mutable list each time; the adapter and the position lookups all read it.
     */
    override fun getSubItemList(): List<ReshapeSubItemAdapter.SubItem> = reshapeSubItems

    /**
     * The base class sees the unit on R.id.defaultSeekBar, while the user drags defaultSeekBar on
     * the other view.
     */
    override val seekBarUnit: SeekBarUnit
        get() = noneBidirectSeekBar

    /**
     * Falls back to the base default only when the list has no auto entry; with the current list
     * it returns 0.
     */
    override fun getDefaultSubItemPosition(): Int {
        val position = getSubItemList().indexOfFirst { it.subType == ItemSubType.VALSAVEL_AUTO }
        return if (position == -1) super.getDefaultSubItemPosition() else position
    }

    override fun getBeautyMode(): BeautyMode = BeautyMode.VALSAVEL

    override fun getItemSubType(): ItemSubType = selectedSubItem

    /**
     * Calls the edit activity without a null check, unlike most other calls in this panel.
     */
    @MainThread
    override fun onPreviewUpdated() {
        Log.debug(TAG, "updatePreviewInfo")
        getEditActivity().checkPremiumAccess(dataEditState)
        // The preview is sent only for users without a purchase, in the YMK package and outside
        // the China store.
        if (!IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina) {
            val payloadPreviewInfo = IAPStruct.PayloadPreviewInfo()
            payloadPreviewInfo.type = "Valsavel"
            payloadPreviewInfo.sourceType = "photoedit_reshape_panel"
            payloadPreviewInfo.backAction = "hide"
            getEditActivity().handleIapPreview(payloadPreviewInfo)
        }
    }

    /**
     * Only a real image change refreshes the applied marks; other state events stop after the base
     * handling.
     */
    override fun onImageStateChanged(result: ImageStateChangedEvent) {
        super.onImageStateChanged(result)
        // The models and image analysis are not reloaded here; loadModelsThen does that on its
        // next call by comparing image ids.
        if (!result.isImageChanged) {
            return
        }
        refreshAuto()
    }

    /**
     * Reads the flag before inflating; the regrouping layout is inflated either way.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isRegrouping = arguments?.getBoolean("IS_REGROUPING", false) ?: false
        return inflater.inflate(R.layout.panel_beautifier_slider_valsavel_shaper_regrouping, container, false)
    }

    /**
     * The order matters: the Back gate is registered first, so Back works during a model download,
     * and the selection is made only after the models are ready.
     */
    override fun initPanel() {
        super.initPanel()
        // The style is always applied, regardless of the isRegrouping argument.
        applyRegroupingStyle(true, view)
        // The returned index is kept so onDestroyView can remove this runnable from the gate.
        backAction = getEditActivity().addRunnableToGate { leave() }
        // Runs only after a successful model load; on a declined download or a load error no
        // sub-item is selected.
        ensureModelsThen {
            notifyAdapterChanged()
            onStateRefresh()
            if (hasNoFace()) {
                setNoFaceVisibility(View.VISIBLE)
            }
            refreshAuto()
            // Pick the sub-item that matches the current levels.
            val state = dataEditState
            // Picks the start item. With no level set, auto is selected as a user choice, which
            // applies the auto levels and plays the enter animation. With exactly 50/70/80/50/50,
            // auto is selected without applying. Any other levels select shape. For example, cheek
            // 30 and the rest 0 opens on shape.
            val hasAnyLevel = state.valsavelShape > 0 || state.valsavelCheek > 0 ||
                    state.valsavelEyes > 0 || state.valsavelMouth > 0 || state.valsavelForehead > 0
            val isAutoDefaults = state.valsavelShape == 50 && state.valsavelCheek == 70 &&
                    state.valsavelEyes == 80 && state.valsavelMouth == 50 && state.valsavelForehead == 50
            val autoPosition = getSubItemList().indexOfFirst { it.subType == ItemSubType.VALSAVEL_AUTO }
            val shapePosition = getSubItemList().indexOfFirst { it.subType == ItemSubType.VALSAVEL_SHAPE }
            // Passing true here is what triggers applyBeautifier and the enter animation for a
            // fresh image.
            if (!hasAnyLevel) {
                if (autoPosition != -1) {
                    selectSubItem(autoPosition, true)
                }
            } else if (isAutoDefaults) {
                // Passing false shows auto as selected without re-applying levels that are already
                // in place.
                if (autoPosition != -1) {
                    selectSubItem(autoPosition, false)
                }
            } else if (shapePosition != -1) {
                selectSubItem(shapePosition, false)
            } else if (autoPosition != -1) {
                selectSubItem(autoPosition, false)
            }
        }
    }

    /**
     * Handles session changes such as undo or redo: the sub-item comes from the image state info
     * when present, then the slider and marks follow the new state.
     */
    override fun onSessionStateChanged(newState: SessionState) {
        // Without image state info the previous selection is kept.
        newState.imageStateInfo?.let { selectedSubItem = it.itemSubType }
        notifyStateChanged()
        updateSeekBarVisibility()
        val makeupState = newState.dataEditCenter
        setDataEditState(makeupState)
        // Read after setDataEditState, so the slider shows the new session's level for the
        // selected feature.
        val progress = getProgressValue(makeupState)
        setProgress(progress.toInt())
        refreshAuto()

        // Called with false, so no click event is logged and auto is not re-applied.
        onSelectionChanged(false)

        // Same dismissed-key rule as the slider paths, applied to the restored state.
        if (hasAnyMakeup(makeupState)) {
            getEditActivity()?.markDialogDismissed()
        } else {
            getEditActivity()?.clearDismissedKey()
        }
    }

    /**
     * Scrolls only when the item is not on screen, so a visible item does not jump.
     */
    override fun selectSubItem(position: Int, isFromUser: Boolean) {
        subItemAdapter.setSelectedPosition(position)
        if (ScrollUtils.isPositionShown(recyclerView, position).not()) {
            ScrollUtils.scrollIntoView(recyclerView, position)
        }
        // selectedSubItem must be set before onSelectionChanged, because that method reads it to
        // choose logging, the slider value and the auto apply.
        selectedSubItem = subItemAdapter.getItem(position).subType
        notifyStateChanged()
        onSelectionChanged(isFromUser)
        updateSeekBarVisibility()
    }

    /**
     * Logs the tab click only for user choices, sets the reshape mode for every change, and
     * applies auto levels only when auto is chosen by the user.
     */
    override fun onSelectionChanged(isFromUser: Boolean) {
        super.onSelectionChanged(isFromUser)

        // Unlike updateSeekBarVisibility, NONE counts as custom here.
        val isAuto = selectedSubItem == ItemSubType.VALSAVEL_AUTO

        // Log the sub-item click
        if (isFromUser) {
            val adjustmentName = when (selectedSubItem) {
                ItemSubType.VALSAVEL_SHAPE -> "shape"
                ItemSubType.VALSAVEL_CHEEK -> "cheek"
                ItemSubType.VALSAVEL_EYES -> "eyes"
                ItemSubType.VALSAVEL_MOUTH -> "mouth"
                ItemSubType.VALSAVEL_FOREHEAD -> "forehead"
                ItemSubType.VALSAVEL_AUTO -> "auto"
                else -> ""
            }
            // NONE and other sub-types map to an empty name and are not logged as clicks.
            if (adjustmentName.isNotEmpty()) {
                FeaturesSubTabClicksEvent
                        .SubTabClickBuilder("reshape_ai_valsavel")
                        .setReshapeAdjustmentName(adjustmentName)
                        .send()
            }
        }
        // Log the reshape mode
        ValsaVelEventHelper.setReshapeMode(if (isAuto) "auto" else "custom")
        updateSeekBarVisibility()
        // Choosing a single feature only moves the slider to its stored level; nothing is applied
        // until the user drags.
        if (isAuto) {
            if (isFromUser) {
                val currentState = dataEditState
                // The progress passed is ignored for auto; this writes 50, 70, 80, 50, 50 into the
                // live state before rendering.
                applyProgress(currentState, 0)
                
                // The enter animation starts only after the beautifier task succeeds; on failure
                // no onSuccess runs and the panel stays without it.
                FutureUtils.addCallback(applyBeautifier(true, true), object : TaskCallback<BeautifierTaskInfo?>() {
                    override fun onSuccess(taskInfo: BeautifierTaskInfo?) {
                        getEditViewActivity()?.runOnUiThread {
                            completionCallback?.invoke()
                            updateCompareButton()
                            enterPanelOnce()
                        }
                    }
                }, CallingThread.MAIN)
            }
        } else {
            // For example, selecting eyes with valsavelEyes of 80 sets the slider to 80, and a -1
            // sentinel shows 0.
            setSliderProgress(getProgressValue(dataEditState))
        }
        notifyAdapterChanged()
        onStateRefresh()
        // Runs on every selection change, including those not made by the user.
        FaceDataUnit.dumpOriginalFaceData()
    }

    override fun onStyleStub() {}

    /**
     * The screenshot check runs before super and the disposables are cleared after it; the Back
     * runnable is removed last using the index from initPanel.
     */
    override fun onDestroyView() {
        Log.debug(TAG, "onDestroyView")
        checkScreenshotProtection()
        super.onDestroyView()
        disposables.clear()
        // If initPanel never ran, backAction is still -1 and that value is passed.
        getEditActivity()?.removeBackAction(backAction)
    }

    /**
     * The room is left (the editor's Back, or the menu entering another room): as the lip and brow rooms do, it hands its
     * last step to the photo's history; then it goes with its mode, and the editor's bar acts on the panel under it again.
     */
    fun leave(): ListenableFuture<BeautifierTaskInfo> {
        // The session is prepared before the beauty mode is cleared and the fragment removed, and
        // its future is returned so the gate can wait on it.
        val future = prepareSession()
        StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED)
        getTopToolBar().attachPanel(getEditActivity().featurePanel)
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        return future
    }

    /**
     * Re-checks premium access before editing moves on.
     */
    override fun onPrepareEditing() {
        super.onPrepareEditing()
        Log.debug(TAG, "onLeave")
        checkScreenshotProtection()
    }
    
    /**
     * Sends only a page-view event; no levels are reset here.
     */
    override fun onReset() {
        // Page view event of the feature room
        YMKPageViewFeatureRoomEvent.Builder()
                .setFeature("reshape")
                .setSubFeature("ai_valsavel")
                .setTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
                .send()
    }

    /**
     * The button is always made visible and is enabled when either the source session or the
     * fine-tune session reports that it can compare.
     */
    override fun updateCompareButton() {
        compareButton?.let { btn ->
            btn.visibility = View.VISIBLE
            val activeImageId = statusManager.imageId
            val sourceSession = statusManager.getOrCreateSession(activeImageId)
            // Uses the local session only when a fine-tune session is needed; otherwise both
            // lookups return the same session.
            val fineTuneSession = if (statusManager.needsFineTuneSession()) {
                statusManager.getLocalSession(activeImageId)
            } else {
                statusManager.getOrCreateSession(activeImageId)
            }
            btn.isEnabled = (sourceSession?.canCompare() == true || fineTuneSession?.canCompare() == true)
        }
    }

    /**
     * Subclasses the slider on R.id.noneBidirectSeekBar, which is the visible slider held in
     * defaultSeekBar.
     */
    private inner class NoneBidirectSeekBarUnit(
            private val panel: ValsavelReshapePanel,
            view: View
    ) : SeekBarUnit(view, R.id.noneBidirectSeekBar) {
        override fun onProgressApplied(progress: Int, fromUser: Boolean, isTracking: Boolean) {
            // Programmatic progress changes, such as setSliderProgress, are ignored, so only drags
            // write levels.
            if (!fromUser || !panel.isAttachedAlive) { return }
            panel.userChanged = true
            BeautifierSliderPanel.logApplyEvent()
            val currentState = panel.dataEditState
            panel.applyProgress(currentState, progress)
            // During a drag the second argument is false; on release it is true, and only then are
            // the preview and marks refreshed.
            panel.applyBeautifier(false, !isTracking)

            if (!isTracking) {
                // only update preview and slider ui at DOWN/UP.
                panel.onPreviewUpdated()
                panel.refreshAuto()
            }
            panel.completionCallback?.invoke()

            // Re-read after applyProgress, so the rule sees the level just written; dragging the
            // only set level to 0 clears the key.
            val lastState = panel.dataEditState
            if (hasAnyMakeup(lastState)) {
                panel.getEditActivity()?.markDialogDismissed()
            } else {
                panel.getEditActivity()?.clearDismissedKey()
            }
        }

        override fun onStartTracking() {
            // Checks premium access before the first user change, not again during the same
            // drag.
            if (panel.userChanged.not()) {
                panel.checkPremiumFromState()
            }
        }

        /**
         * Reports busy from the first user change onward, since userChanged is not reset in this
         * panel.
         */
        override fun isBusy(): Boolean {
            return super.isBusy() || panel.userChanged
        }

        /**
         * Text shows the zero-style label for the value rather than the base unit's text.
         */
        override fun updateProgressText(seekBarValue: Int) {
            setZeroText(seekBarValue)
        }
    }

    /**
     * Same apply flow as the other unit but on R.id.defaultSeekBar with the extra base flag; this
     * is the unit that stays GONE.
     */
    private inner class DefaultSeekBarUnit(
            private val panel: ValsavelReshapePanel,
            view: View
    ) : SeekBarUnit(view, R.id.defaultSeekBar, true) {
        /**
         * The apply steps match the other unit line for line, so a change to one usually needs the
         * same change here.
         */
        override fun onProgressApplied(progress: Int, fromUser: Boolean, isTracking: Boolean) {
            if (!fromUser || !panel.isAttachedAlive) { return }
            panel.userChanged = true
            BeautifierSliderPanel.logApplyEvent()
            val currentState = panel.dataEditState
            panel.applyProgress(currentState, progress)
            panel.applyBeautifier(false, !isTracking)

            if (!isTracking) {
                // only update preview and slider ui at DOWN/UP.
                panel.onPreviewUpdated()
                panel.refreshAuto()
            }
            panel.completionCallback?.invoke()

            val lastState = panel.dataEditState
            if (hasAnyMakeup(lastState)) {
                panel.getEditActivity()?.markDialogDismissed()
            } else {
                panel.getEditActivity()?.clearDismissedKey()
            }
        }

        /**
         * Premium is checked only before the first user change on the panel.
         */
        override fun onStartTracking() {
            if (panel.userChanged.not()) {
                panel.checkPremiumFromState()
            }
        }

        /**
         * Stays busy once the user has changed any level.
         */
        override fun isBusy(): Boolean {
            return super.isBusy() || panel.userChanged
        }
    }

}
