/*
 * Runs a fragment panel where the user picks a preset (auto or a saved custom set) or one of five
 * facial areas, sets a strength with a seek bar, previews the result through the Stylist, and then
 * either commits it to global history or restores the unedited image. A click on an item goes
 * through downloadModelIfNeeded and loadModelsAndThen to onValsavelItemClick2. That method writes
 * values into the panel's own MakeupState through applyItemIntensity, and startBeautify sends a
 * MakeupState built from it to the activity's applyStylist. Results come back to onBeautifyApplied
 * and saveToHistory. The companion flags modelsLoaded and loadedImageId are shared by every panel
 * instance. Leaving goes from exitPanel to runSaveChain, then to applyToGlobalSession or an
 * image-restore chain, and ends in closePanel.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BasePanelFragment
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.ValsavelEventTracker
import com.torletro.youcammakeup.clflurry.NoFaceDetectedPanelEvent
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent
import com.torletro.youcammakeup.clflurry.YMKTryoutFeatureEvent
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.KernelTaskManager
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.EditCenterSaveRequest
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.kernelctrl.status.SessionManager
import com.torletro.youcammakeup.kernelctrl.status.SessionState
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.unit.BusyIndicatorUnit
import com.torletro.youcammakeup.unit.SeekBarUnit
import com.torletro.youcammakeup.unit.face.FaceDataUnit
import imaging.BitmapUtils
import com.torletro.youcammakeup.utility.FreeTrialToast
import com.torletro.youcammakeup.utility.ToolbarConfig
import com.torletro.youcammakeup.utility.ViewStates
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct.PayloadPreviewInfo
import com.torletro.youcammakeup.widgetpool.dialogs.ModelDownloadDialog
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.pf.common.concurrent.CallingThread
import com.pf.common.utility.ComponentStates
import com.pf.common.utility.Log
import com.pf.common.utility.ResourceUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.ResourceSuffix
import com.pf.ymk.model.YMKFeatures
import app.databinding.ValsavelPanelBinding
import futures.FutureCallbacks
import futures.SuccessCallback
import app.state.BeautifierCommitHelper as Managers
import history.HistoryEditData
import valsavel.ValsavelModelManager as FaceliftModels
import policy.AnimationPolicy
import app.dradezo.ValsavelCustomPrefs
import app.dradezo.ValsavelFeature as FaceliftTrial
import com.torletro.youcammakeup.Globals
import futures.FutureSingles
import tracking.UsageLogger
import java.io.File
import java.io.FileOutputStream
import w.dialogs.BusyIndicatorDialog
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single

/**
 * UI and Rx callbacks land on the main thread. Model loading, kernel saves and image restore run
 * on the kernel scheduler or on io. Callbacks that touch the binding with !! first check that the
 * fragment is still alive.
 */
class ValsavelPanel : BasePanelFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. Any code path that dereferences it with !!
     * must run only while the view exists.
     */
    var binding: ValsavelPanelBinding? = null

    /**
     * Resolved on first access with the image id that is current at that moment. It is not
     * refreshed afterwards, even if the current image changes.
     */
    val sessionManagerLazy: SessionManager by lazy { sessionManager() }
    /**
     * Cleared in onDestroyView, which cancels pending model loading and the face-change
     * subscription. Subscriptions handed to activity.addDisposable are not part of this container.
     */
    val disposables4 = CompositeDisposable()
    /**
     * Created by setupAdapter during onViewCreated. getItemIntensity reads it without an
     * initialization check; that works because only the adapter calls that method, through its
     * lambda.
     */
    lateinit var valsavelAdapter: StrengthAdapter
    /**
     * Mirrors whether loadingView is shown. The seek bar also reads it as a busy flag, and
     * onLockedTouch refreshes the limitation UI only while it is false.
     */
    var isPanelVisible = false
    /**
     * True until playIntroAnimationOnce first runs, so the intro plays at most once per panel
     * instance.
     */
    var isShowingLoaders = true
    /**
     * Blocks a second ModelDownloadDialog while one is open. It is cleared only by the dialog's
     * result listener.
     */
    var isModelLoadDialogVisible = false

    /**
     * The star animation starts after shortDelayMs (100 ms) and is hidden at shortDelayMs +
     * longDelayMs (1100 ms), the same duration the fade animators use.
     */
    val shortDelayMs = 100
    val longDelayMs = 1000
    /**
     * Created by FreeTrialToast.attach in onViewCreated and null before that. Every access uses ?.
     * so the trial UI is skipped while it is absent.
     */
    var freeTrialContainer: ViewGroup? = null
    var freeTrialFakeToastTextView: TextView? = null

    /**
     * Starts at the eyes stage and is replaced by setupStylistMode on each item application.
     * startBeautify passes it as the request stage.
     */
    var stylistMode: Stylist.StylistStage = Stylist.getInstance().valsavelEyesStage

    var seekBarUnit: SeekBarUnit? = null
    var makeupState: MakeupState? = null

    /**
     * selectDefaultItem sets it to true and onValsavelItemClick2 sets it back to false.
     * updateNoFacePanelState picks a default only when nothing is selected and this is false. When
     * the model is already loaded for the current image, the click chain runs synchronously and
     * clears it again before selectDefaultItem returns.
     */
    var userSelectedItem = false

    /**
     * Asks FaceDataUnit on every read, so face additions or removals show up without any cached
     * value.
     */
    private val noFaceFound: Boolean
        get() = FaceDataUnit.hasNoFaces()

    /**
     * The intro is skipped when animations are disabled by policy or when the current image has no
     * face.
     */
    private fun isIntroAnimationSkipped(): Boolean {
        return AnimationPolicy.isDisabled() || noFaceFound
    }

    /**
     * If the model is loaded and the current image is already set on the proxy, andThen runs
     * synchronously on the caller's thread. Otherwise the missing steps run on the kernel
     * scheduler and andThen runs later on the main thread. Example: a second tap on the same image
     * returns at once; after switching images only setImage runs, because modelsLoaded is already
     * true.
     */
    private fun loadModelsAndThen(andThen: () -> Unit) {
        val imageId = Managers.statusManager.getCurrentImageId()
        if (modelsLoaded && loadedImageId == imageId) {
            andThen()
            return
        }

        // Both steps sit in one Completable, so the model is always loaded before the image is
        // set. Each flag is written only after its call returns without throwing, so a failed step
        // is retried on the next call.
        disposables4.add(Completable.fromAction {
                if (!modelsLoaded) {
                    VenusHelper.getVenusProxy().loadValsavelModel(FaceliftModels.getModelPath())
                    modelsLoaded = true
                }
                if (loadedImageId != imageId) {
                    val wrapper: ImageBufferWrapper? = ViewEngine.getInstance().getImageBuffer(imageId)
                    val photo = VenusHelper.getVenusProxy()
                    // A missing buffer throws into the error handler below. That handler hides the
                    // loading view and calls tryLockBack instead of running andThen.
                    val buffer = wrapper?.getImageBuffer() ?: throw IllegalStateException("Image buffer is null")
                    photo.setImage(buffer)
                    // Updated only after setImage succeeds, so later calls with the same image id
                    // skip reloading the buffer.
                    loadedImageId = imageId
                }
            }
            .subscribeOn(KernelTaskManager.getInstance().scheduler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ andThen() }) { e -> Log.e("ValsavelPanel", "Error loading valsavel models", e); setPanelVisible(false); getEditActivity()?.tryLockBack() })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with attachToRoot false; the fragment manager attaches the returned root
        // itself.
        binding = ValsavelPanelBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * Resetting modes and local history on destroy makes sure nothing stays in valsavel mode, even
     * when the panel closes without going through exitPanel.
     */
    override fun onDestroy() {
        super.onDestroy()
        StatusManager.getInstance().clearLocalSessions()
        StatusManager.getInstance().setMakeupMode(MakeupMode.UNDEFINED, false)
        StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED)

        // The activity is told the panel was destroyed only while it is still alive, since
        // onDestroy can also run during the activity's own teardown.
        val activity = getEditActivity()
        if (activity != null && ComponentStates.isActivityAlive(activity)) {
            activity.onPanelDestroyed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here stops the model-loading and face-change callbacks before binding is set to
        // null below, so they can no longer reach it.
        disposables4.clear()
        getEditActivity()?.clearPanelListeners()
        // Nulling seekBarUnit makes the remaining seekBarUnit?. calls do nothing after the view is
        // gone.
        seekBarUnit = null
        binding = null
        // Puts back the toolbar with undo, redo and compare, which setupEditControlBar hid when
        // the panel opened.
        hideEditControls()
        // Re-enables the face switcher that onViewCreated disabled for the panel's lifetime.
        getEditActivity()?.setFaceSwitcherEnabled(true)
    }

    override fun onResume() {
        super.onResume()
        // Re-evaluated on resume because the trial count, face data or intensities can change
        // while another screen is shown, such as the premium or add-face page this panel opens.
        updateFreeTrialView()
        updateNoFacePanelState()
        // Compare is available only while at least one of the five area values is above zero.
        if (hasAnyIntensity(getOrCreateMakeupState())) getEditActivity()?.setCompareEnabled(true) else getEditActivity()?.setCompareEnabled(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Disabled for as long as the panel's view exists; onDestroyView turns it back on.
        getEditActivity()?.setFaceSwitcherEnabled(false)
        setupEditControlBar()

        // Seeds the panel with the latest committed state. setMakeupState stores a new MakeupState
        // built from it rather than the object that is returned.
        val state = Managers.getLatestMakeupState()
        setMakeupState(state)

        val hasIntensity = hasAnyIntensity(getOrCreateMakeupState())
        // Only the first top-bar flag depends on the values: it is true when any of the five areas
        // is above zero.
        getEditActivity()?.setTopBarButtonsEnabled(hasIntensity, false, false, true)

        this.trackPhotoEditPanelOpen("photoedit_face_lift_premium")
        // The beauty mode is set on the Stylist before any request from this panel is built.
        Stylist.setCurrentBeautyMode(BeautyMode.VALSAVEL)

        YMKPageViewFeatureRoomEvent.builder()
            .feature("ai_valsavel")
            .tab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
            .send()

        freeTrialContainer = FreeTrialToast.attach(this, view)
        freeTrialFakeToastTextView = freeTrialContainer?.findViewById(R.id.freeTrialFakeToastTextView)

        freeTrialContainer?.setOnClickListener {
            showPreviewPanel("photoedit_valsavel_free_try_message")
        }
        // Premium users never see the trial container; everyone else gets the remaining free-trial
        // count written into its text view.
        if (IAPInfo.getInstance().isPremium()) {
            freeTrialContainer?.visibility = View.GONE
        } else {
            showValsavelProgress(FaceliftTrial.getRemainingFreeTrials())
        }

        val activity = getEditActivity()
        // Registers "exit without saving" as the activity's gated back action. The returned id is
        // kept so the apply path can remove that action before exiting with a save.
        val backActionId = activity?.addRunnableToGate { exitPanel(false, false) }

        // The close button calls tryLockBack instead of calling exitPanel directly.
        binding!!.closeButton.setOnClickListener { getEditActivity()?.tryLockBack() }
        // Apply is enabled only when some area value is above zero; updateSaveButtonState keeps it
        // in step later.
        binding!!.applyButton.isEnabled = hasAnyIntensity(getOrCreateMakeupState())
        binding!!.applyButton.setOnClickListener { _ ->
            ValsavelEventTracker.setApplied(true)

            // The !! throws if the host is gone or not an EditViewActivity, because
            // getEditActivity returns null in those cases.
            val act = getEditActivity()!!
            if (!ComponentStates.isActivityAlive(act)) return@setOnClickListener

            // Tracking runs on io, then the thumbnail and preset save runs on io. Only after both
            // finish, on the main thread, is the gated back action removed and the panel exited
            // with a global save. An error is only logged, and the panel stays open.
            val saveAction = {
                trackTryoutEvent()
                    .andThen(createThumbnailSaveTask())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (backActionId != null) {
                            act.removeBackAction(backActionId)
                        }
                        exitPanel(true, false)
                    }) { e2 -> Log.e("ValsavelPanel", "Error saving valsavel settings", e2) }
            }

            // For non-premium users, zero or fewer remaining trials opens the premium page and
            // saves nothing. Otherwise one trial is consumed before the save starts, even if that
            // save later fails. Example: 1 remaining consumes a trial and saves; 0 remaining opens
            // the premium page.
            if (!IAPInfo.getInstance().isPremium()) {
                if (FaceliftTrial.getRemainingFreeTrials() <= 0) {
                    showPreviewPanel("photoedit_valsavel_panel")
                } else {
                    FaceliftTrial.consumeFreeTrial()
                    saveAction()
                }
            } else {
                saveAction()
            }
        }

        // The adapter is created before the seek bar because setupSeekBar reads the adapter's
        // selection. updateNoFacePanelState runs after both so it can disable them or pick the
        // default item.
        setupAdapter()
        setupSeekBar()
        updateNoFacePanelState()

        updateLimitationUI()

        // On each face-change event while the fragment is alive, the no-face panel and the apply
        // button are re-evaluated. The subscription is owned by disposables4.
        getEditActivity()?.faceChangeEvents()?.observeOn(AndroidSchedulers.mainThread())?.subscribe { _ ->
            if (ComponentStates.isFragmentAlive(this)) {
                updateNoFacePanelState()
                updateSaveButtonState()
            }
        }?.let { disposables4.add(it) }
    }

    /**
     * Returns null unless the host is an EditViewActivity that is still alive. Every ?. call on
     * the result then silently does nothing after teardown.
     */
    private fun getEditActivity(): EditViewActivity? =
        if (getHostActivity() is EditViewActivity && ComponentStates.isActivityAlive(getHostActivity())) getHostActivity() as EditViewActivity else null

    /**
     * Creates an empty MakeupState when none was set. onViewCreated normally sets one first
     * through setMakeupState.
     */
    private fun getOrCreateMakeupState(): MakeupState {
        if (makeupState == null) makeupState = MakeupState()
        return makeupState!!
    }

    /**
     * Stores a new MakeupState constructed from the argument, not the argument itself.
     */
    fun setMakeupState(state: MakeupState) {
        makeupState = MakeupState(state)
    }

    /**
     * Throws once onDestroyView has cleared the binding.
     */
    fun requireBinding(): ValsavelPanelBinding = binding!!

    private fun setupEditControlBar() {
        // While the panel is open, the toolbar keeps only its own visibility value and undo, redo,
        // reset and compare get a different one. The top-bar buttons are all disabled until a
        // result exists.
        val config = ToolbarConfig.Builder().toolbarVisibility(0).undoVisibility(8).redoVisibility(8).resetVisibility(8).compareVisibility(8).build()
        getEditActivity()?.setToolbarConfig(config)
        getEditActivity()?.setBottomToolbarVisibility(4)
        getEditActivity()?.setTopBarButtonsEnabled(false, false, false, false)
    }

    fun hideEditControls() {
        // Undo, redo and compare share the toolbar's visibility value again, while reset keeps the
        // value it had in setupEditControlBar.
        val config = ToolbarConfig.Builder().toolbarVisibility(0).undoVisibility(0).redoVisibility(0).resetVisibility(8).compareVisibility(0).build()
        getEditActivity()?.setToolbarConfig(config)
        getEditActivity()?.setBottomToolbarVisibility(View.VISIBLE)
    }

    /**
     * Toggles the loading view rather than the panel itself. The flag also tells the seek bar it
     * is busy.
     */
    private fun setPanelVisible(visible: Boolean) {
        isPanelVisible = visible
        binding?.loadingView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The order is: the custom item first when one is saved, then auto, a divider, and the five
     * areas. With a saved custom, custom sits at index 0, auto at 1 and shape at 3; without one,
     * auto sits at 0. selectDefaultItem relies on custom being at index 0.
     */
    fun setupAdapter() {
        val items: MutableList<StrengthItem> = mutableListOf()

        if (ValsavelCustomPrefs.hasCustom()) {
            items.add(StrengthItem.CustomItem(
                R.string.beautifier_valsavel_custom,
                ValsavelCustomPrefs.getCustomThumbnailPath() ?: "",
                ItemSubType.VALSAVEL_CUSTOM
            ))
        }
        items.add(StrengthItem.ValsavelFeatureItem(R.string.beautifier_valsavel_auto, R.drawable.thumb_valsavel_auto, ItemSubType.VALSAVEL_AUTO))
        items.add(StrengthItem.DividerItem)
        items.add(StrengthItem.ValsavelFeatureItem(R.string.beautifier_shape, getShapeThumbRes(), ItemSubType.VALSAVEL_SHAPE))
        items.add(StrengthItem.ValsavelFeatureItem(R.string.beautifier_apple_cheek, getCheekThumbRes(), ItemSubType.VALSAVEL_CHEEK))
        items.add(StrengthItem.ValsavelFeatureItem(R.string.beautifier_eyes, getEyesThumbRes(), ItemSubType.VALSAVEL_EYES))
        items.add(StrengthItem.ValsavelFeatureItem(R.string.makeup_mode_mouth, getMouthThumbRes(), ItemSubType.VALSAVEL_MOUTH))
        items.add(StrengthItem.ValsavelFeatureItem(R.string.beautifier_face_forehead, getForeheadThumbRes(), ItemSubType.VALSAVEL_FOREHEAD))

        // The adapter gets getItemIntensity to label each row and onValsavelItemClick for taps.
        valsavelAdapter = StrengthAdapter(requireActivity(), items, { subType -> getItemIntensity(subType) }) { item -> onValsavelItemClick(item) }
        binding!!.optionList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding!!.optionList.adapter = valsavelAdapter
    }

    fun onValsavelItemClick(item: StrengthItem) {
        // Taps on the divider are ignored. Any other tap is selected and shows the loading view
        // before any model work, since the model may still need a download.
        if (item is StrengthItem.DividerItem) return
        valsavelAdapter.setSelectedItem(item)
        setPanelVisible(true)

        // Captured before downloading, so the callback can tell a fresh download apart from a
        // model that was already present.
        val modelWasReady = FaceliftModels.isModelReady()
        downloadModelIfNeeded {
            if (!modelWasReady) {
                // After a fresh model download, prefer the custom or auto preset over a single slider item
                var target: StrengthItem? = valsavelAdapter.items.firstOrNull { it is StrengthItem.CustomItem }
                val autoItem = valsavelAdapter.items.firstOrNull {
                    it is StrengthItem.ValsavelFeatureItem && it.subType == ItemSubType.VALSAVEL_AUTO
                }
                // An explicitly clicked preset wins. Otherwise, a deep link from valsavel prefers
                // auto. Any other entry keeps the custom item if one exists and falls back to auto
                // only when there is none.
                if (item is StrengthItem.CustomItem || item is StrengthItem.ValsavelFeatureItem && item.subType == ItemSubType.VALSAVEL_AUTO) {
                    target = item
                } else if (if (isOpenedFromValsavel) autoItem != null else target == null) {
                    target = autoItem
                }
                // target stays null only when the list holds neither a custom nor an auto item;
                // setupAdapter always adds auto, so that case does not arise with its list.
                if (target != null) {
                    onValsavelItemClick2(target)
                    val index = valsavelAdapter.items.indexOf(target)
                    if (index != -1) {
                        // Scrolls to the preset that replaced the tapped item, so the highlighted
                        // row is on screen.
                        binding!!.optionList.scrollToPosition(index)
                    }
                } else {
                    onValsavelItemClick2(item)
                }
            } else {
                onValsavelItemClick2(item)
            }
            // The intro runs after the first item application has started, and
            // playIntroAnimationOnce keeps it to once.
            playIntroAnimationOnce()
        }
    }

    /**
     * There are three ways out before a dialog opens. A ready model goes straight to
     * loadModelsAndThen. A dialog already flagged, or already present in the child fragment
     * manager under the tag, hides the loading view and drops this action. Only a newly shown
     * dialog carries the action; on failure its listener leaves through tryLockBack.
     */
    private fun downloadModelIfNeeded(action: () -> Unit) {
        if (FaceliftModels.isModelReady()) {
            loadModelsAndThen(action)
            return
        }
        if (isModelLoadDialogVisible) {
            setPanelVisible(false)
            return
        }
        if (childFragmentManager.findFragmentByTag("ModelDownloadDialog") != null) {
            // The flag is restored for a dialog found by tag, for example one the fragment manager
            // re-added, so later taps also stop here.
            isModelLoadDialogVisible = true
            setPanelVisible(false)
            return
        }
        isModelLoadDialogVisible = true
        val dialog = ModelDownloadDialog(ModelDownloadDialog.ModelType.VALSAVEL)
        dialog.setResultListener(object : ModelDownloadDialog.ResultListener {
            override fun onResult(isSuccess: Boolean) {
                isModelLoadDialogVisible = false
                if (isSuccess) loadModelsAndThen(action) else getEditActivity()?.tryLockBack()
            }
        })
        dialog.show(childFragmentManager, "ModelDownloadDialog")
    }

    /**
     * Applies an item after the model is ready. The stylist stage is set before startBeautify, so
     * the request uses it. userSelectedItem is reset, so a later face change may pick a default
     * again if the selection is cleared.
     */
    fun onValsavelItemClick2(item: StrengthItem) {
        setPanelVisible(true)
        valsavelAdapter.setSelectedItem(item)
        userSelectedItem = false

        val subType = when (item) {
            is StrengthItem.ValsavelFeatureItem -> item.subType
            is StrengthItem.CustomItem -> item.subType
            else -> null
        }
        if (subType != null) setupStylistMode(subType)

        val isGroup = isAutoOrCustomItem(item)
        // The seek bar is shown only for single-area items. Auto and custom set all five areas at
        // once and have no single value to slide.
        setSeekBarVisible(!isGroup)

        if (isGroup) {
            when (subType) {
                ItemSubType.VALSAVEL_AUTO -> ValsavelEventTracker.setMode("auto")
                ItemSubType.VALSAVEL_CUSTOM -> ValsavelEventTracker.setMode("last_custom")
                else -> {}
            }
            // The progress value 0 is ignored here, because applyItemIntensity writes fixed or
            // saved levels for the auto and custom subtypes.
            applyItemIntensity(getOrCreateMakeupState(), 0)
            // Preset choices render with the busy indicator and a history entry.
            // notifyDataSetChanged follows because every area row's value may have changed.
            startBeautify(true, true)
            valsavelAdapter.notifyDataSetChanged()
            updateFreeTrialView()
            getEditActivity()?.setCompareEnabled(true)
        } else {
            ValsavelEventTracker.setMode("custom")
            // The seek bar is moved to the stored value for that area. The render updates status
            // but adds no history entry, because no value changed.
            setSeekBarProgress(getSelectedItemIntensity(getOrCreateMakeupState()))
            startBeautify(true, false)
            updateFreeTrialView()
        }
    }

    /**
     * True when at least one area is above zero. Zero or negative values on all five give false.
     */
    fun hasAnyIntensity(state: MakeupState): Boolean = state.getValsavelShape() > 0 || state.getValsavelCheek() > 0 || state.getValsavelEyes() > 0 || state.getValsavelMouth() > 0 || state.getValsavelForehead() > 0
    fun updateSaveButtonState() { binding!!.applyButton.isEnabled = hasAnyIntensity(getOrCreateMakeupState()) }

    fun updateNoFacePanelState() {
        // Returns without changes when the layout has no noFaceFoundPanel.
        val noFacePanel = binding!!.root.findViewById<View?>(R.id.noFaceFoundPanel) ?: return
        val noFaceFound = noFaceFound
        // With no face, the selection is cleared, the list is disabled and the seek bar is
        // disabled and hidden. The tap-to-add-face handler logs the event and opens the add-face
        // page.
        if (noFaceFound) {
            noFacePanel.visibility = View.VISIBLE
            noFacePanel.findViewById<View?>(R.id.tapToAddFace)?.setOnClickListener {
                UsageLogger.log("feature_requires_face")
                NoFaceDetectedPanelEvent(NoFaceDetectedPanelEvent.Operation.ADD_A_FACE).send()
                getEditActivity()?.openAddFacePage()
            }
            if (::valsavelAdapter.isInitialized) {
                valsavelAdapter.setSelectedItem(null)
            }
            ViewStates.disable(binding!!.optionList)
            seekBarUnit?.setEnabled(false)
            seekBarUnit?.setVisibility(4)
        } else {
            noFacePanel.visibility = View.GONE
            ViewStates.enable(binding!!.optionList)
            seekBarUnit?.setEnabled(true)
            // With a face, a default item is chosen only when nothing is selected and no default
            // pick is in progress.
            if (::valsavelAdapter.isInitialized && valsavelAdapter.selectedItem == null && !userSelectedItem) selectDefaultItem()
            // A null selection is not treated as a group item, so the seek bar is shown in that
            // case.
            setSeekBarVisible(!isAutoOrCustomItem(valsavelAdapter.selectedItem))
        }
    }

    /**
     * Only user-driven changes on a live fragment count. A call flagged isChangingBegin renders a
     * preview only. Other calls also update status and history, refresh the selected row, set the
     * preview payload and refresh the trial view. Any user drag switches the tracked mode from
     * auto or last_custom to custom.
     */
    fun onIntensityChanged(intensity: Int, isUser: Boolean, isChangingBegin: Boolean) {
        if (isUser && ComponentStates.isFragmentAlive(this)) {
            setPanelVisible(true)
            trackApply()

            val mode = ValsavelEventTracker.currentMode()
            if (mode == "auto" || mode == "last_custom") {
                ValsavelEventTracker.updateMode("custom")
            }
            applyItemIntensity(getOrCreateMakeupState(), intensity)
            startBeautify(!isChangingBegin, !isChangingBegin)
            if (!isChangingBegin) {
                // The "INTENSITY_UPDATE" payload rebinds only the selected row rather than the
                // whole list.
                valsavelAdapter.selectedItem?.let { item -> val idx = valsavelAdapter.items.indexOf(item); if (idx != -1) valsavelAdapter.notifyItemChanged(idx, "INTENSITY_UPDATE") }
                setPreviewPayload()
                updateFreeTrialView()
            }
            val act = getEditActivity()
            if (act != null) {
                // Compare follows the values after this change; moving the last nonzero area back
                // to 0 disables it.
                if (hasAnyIntensity(getOrCreateMakeupState())) act.setCompareEnabled(true) else act.setCompareEnabled(false)
            }
        }
    }

    private fun trackApply() {
        YMKApplyBaseEvent.onApply()
    }

    /**
     * A single area stores the progress value directly. Auto ignores progress and writes the
     * preset 50, 70, 80, 50, 50 for shape, cheek, eyes, mouth and forehead. Custom loads the five
     * saved levels. With no selection, no adapter, or any other subtype, the state is left
     * unchanged.
     */
    private fun applyItemIntensity(makeupState: MakeupState, progress: Int) {
        if (!::valsavelAdapter.isInitialized) return
        val item = valsavelAdapter.selectedItem ?: return
        val subType = when(item) {
            is StrengthItem.ValsavelFeatureItem -> item.subType
            is StrengthItem.CustomItem -> item.subType
            else -> null
        } ?: return
        when (subType) {
            ItemSubType.VALSAVEL_SHAPE -> makeupState.setValsavelShape(progress)
            ItemSubType.VALSAVEL_CHEEK -> makeupState.setValsavelCheek(progress)
            ItemSubType.VALSAVEL_EYES -> makeupState.setValsavelEyes(progress)
            ItemSubType.VALSAVEL_MOUTH -> makeupState.setValsavelMouth(progress)
            ItemSubType.VALSAVEL_FOREHEAD -> makeupState.setValsavelForehead(progress)
            ItemSubType.VALSAVEL_AUTO -> {
                makeupState.setValsavelShape(50)
                makeupState.setValsavelCheek(70)
                makeupState.setValsavelEyes(80)
                makeupState.setValsavelMouth(50)
                makeupState.setValsavelForehead(50)
            }
            ItemSubType.VALSAVEL_CUSTOM -> {
                makeupState.setValsavelShape(ValsavelCustomPrefs.getSavedLevel(ItemSubType.VALSAVEL_SHAPE))
                makeupState.setValsavelCheek(ValsavelCustomPrefs.getSavedLevel(ItemSubType.VALSAVEL_CHEEK))
                makeupState.setValsavelEyes(ValsavelCustomPrefs.getSavedLevel(ItemSubType.VALSAVEL_EYES))
                makeupState.setValsavelMouth(ValsavelCustomPrefs.getSavedLevel(ItemSubType.VALSAVEL_MOUTH))
                makeupState.setValsavelForehead(ValsavelCustomPrefs.getSavedLevel(ItemSubType.VALSAVEL_FOREHEAD))
            }
            else -> {}
        }
    }

    /**
     * Returns 70 for auto and 0 for custom or when nothing is selected. A negative stored value is
     * clamped to 0, so a shape of -5 reads as 0.
     */
    private fun getSelectedItemIntensity(makeupState: MakeupState): Float {
        if (!::valsavelAdapter.isInitialized) return 0.0f
        val item = valsavelAdapter.selectedItem ?: return 0.0f
        val subType = when(item) {
            is StrengthItem.ValsavelFeatureItem -> item.subType
            is StrengthItem.CustomItem -> item.subType
            else -> null
        } ?: return 0.0f

        val intensity = when (subType) {
            ItemSubType.VALSAVEL_SHAPE -> makeupState.getValsavelShape().toFloat()
            ItemSubType.VALSAVEL_CHEEK -> makeupState.getValsavelCheek().toFloat()
            ItemSubType.VALSAVEL_EYES -> makeupState.getValsavelEyes().toFloat()
            ItemSubType.VALSAVEL_MOUTH -> makeupState.getValsavelMouth().toFloat()
            ItemSubType.VALSAVEL_FOREHEAD -> makeupState.getValsavelForehead().toFloat()
            ItemSubType.VALSAVEL_AUTO -> 70.0f
            else -> 0.0f
        }
        return if (intensity < 0.0f) 0.0f else intensity
    }

    /**
     * Null, the divider and single-area items all return false.
     */
    fun isAutoOrCustomItem(item: StrengthItem?): Boolean {
        val subType = when(item) {
            is StrengthItem.ValsavelFeatureItem -> item.subType
            is StrengthItem.CustomItem -> item.subType
            else -> null
        } ?: return false
        return subType == ItemSubType.VALSAVEL_AUTO || subType == ItemSubType.VALSAVEL_CUSTOM
    }

    /**
     * The adapter uses this for row labels. The custom row shows the saved shape level only while
     * custom is selected, and 0 otherwise. Auto falls into the else branch and also shows 0.
     */
    fun getItemIntensity(subType: ItemSubType): Int {
        val state: AbstractMakeupState = getOrCreateMakeupState()
        return when (subType) {
            ItemSubType.VALSAVEL_CUSTOM ->
                if (valsavelAdapter.selectedItem is StrengthItem.CustomItem) ValsavelCustomPrefs.getSavedLevel(ItemSubType.VALSAVEL_SHAPE) else 0
            ItemSubType.VALSAVEL_SHAPE -> state.getValsavelShape()
            ItemSubType.VALSAVEL_CHEEK -> state.getValsavelCheek()
            ItemSubType.VALSAVEL_EYES -> state.getValsavelEyes()
            ItemSubType.VALSAVEL_MOUTH -> state.getValsavelMouth()
            ItemSubType.VALSAVEL_FOREHEAD -> state.getValsavelForehead()
            else -> 0
        }
    }

    /**
     * toInt truncates toward zero, so 70.9 sets the bar to 70.
     */
    private fun setSeekBarProgress(progress: Float) { seekBarUnit?.setProgress(progress.toInt()) }

    fun getShapeThumbRes(): Int = if (isYellowResourceSuffix()) R.drawable.thumb_valsavel_e_shape else R.drawable.thumb_valsavel_w_shape
    fun getCheekThumbRes(): Int = if (isYellowResourceSuffix()) R.drawable.thumb_valsavel_e_cheeks else R.drawable.thumb_valsavel_w_cheeks
    fun getEyesThumbRes(): Int = if (isYellowResourceSuffix()) R.drawable.thumb_valsavel_e_eyes else R.drawable.thumb_valsavel_w_eyes
    fun getMouthThumbRes(): Int = if (isYellowResourceSuffix()) R.drawable.thumb_valsavel_e_mouth else R.drawable.thumb_valsavel_w_mouth
    fun getForeheadThumbRes(): Int = if (isYellowResourceSuffix()) R.drawable.thumb_valsavel_e_forehead else R.drawable.thumb_valsavel_w_forehead
    /**
     * Any suffix equal to "yellow", ignoring case, selects the e thumbnails; any other suffix
     * selects the w thumbnails.
     */
    fun isYellowResourceSuffix(): Boolean = ResourceSuffix.current().equals("yellow", ignoreCase = true)

    fun setupSeekBar() {
        // Progress changes are forwarded to onIntensityChanged. The unit reports busy while the
        // loading view is shown. Each value change is passed to showValue.
        val unit = object : SeekBarUnit(binding!!.root, R.id.noneBidirectSeekBar) {
            override fun onProgressApplied(progress: Int, fromUser: Boolean, isChangingBegin: Boolean) {
                onIntensityChanged(progress, fromUser, isChangingBegin)
            }
            override fun onLockedTouch() { if (!isPanelVisible) updateLimitationUI() }
            override fun onValueChanged(progress: Int) { super.onValueChanged(progress); showValue(progress) }
            override fun isBusy(): Boolean = super.isBusy() || isPanelVisible
        }
        seekBarUnit = unit
        // The seek bar starts disabled when the image has no face, and its range is 0 to 100.
        unit.setEnabled(!noFaceFound)
        unit.setMax(100)
        unit.setProgress(0)
        unit.setShowProgressText(false)
        unit.setValueTextColor(-16777216)

        // Syncs the bar with the current selection and writes the value back into the state. With
        // no selection yet, both give 0 and applyItemIntensity returns without a change. A stored
        // shape of -3 would be written back as 0.
        val currentIntensity = getSelectedItemIntensity(getOrCreateMakeupState())
        setSeekBarProgress(currentIntensity)
        applyItemIntensity(getOrCreateMakeupState(), currentIntensity.toInt())
    }

    /**
     * Sets userSelectedItem first, so the onValsavelItemClick calls below cannot cause a second
     * default pick through updateNoFacePanelState.
     */
    fun selectDefaultItem() {
        userSelectedItem = true

        // A valsavel deep link always opens on auto when the list has it.
        if (isOpenedFromValsavel) {
            val autoIndex = valsavelAdapter.items.indexOfFirst {
                it is StrengthItem.ValsavelFeatureItem && it.subType == ItemSubType.VALSAVEL_AUTO
            }.takeIf { it != -1 }

            if (autoIndex != null) {
                onValsavelItemClick(valsavelAdapter.items[autoIndex])
                binding!!.optionList.scrollToPosition(autoIndex)
                return
            }
        }

        // Auto is chosen when no custom set is saved or the last used mode is "AUTO". Otherwise
        // custom is expected at index 0, where setupAdapter puts it; if that slot is not a custom
        // item, nothing is selected.
        val hasCustom = ValsavelCustomPrefs.hasCustom()
        val lastUsedTab = ValsavelCustomPrefs.getLastUsedMode()

        if (!hasCustom || lastUsedTab == "AUTO") {
            val autoIndex = valsavelAdapter.items.indexOfFirst {
                it is StrengthItem.ValsavelFeatureItem && it.subType == ItemSubType.VALSAVEL_AUTO
            }.takeIf { it != -1 }

            if (autoIndex != null) {
                onValsavelItemClick(valsavelAdapter.items[autoIndex])
                binding!!.optionList.scrollToPosition(autoIndex)
            }
        } else {
            val customIndex = 0
            val item = valsavelAdapter.items.getOrNull(customIndex)
            if (item is StrengthItem.CustomItem) {
                onValsavelItemClick(item)
                binding!!.optionList.scrollToPosition(customIndex)
            }
        }
    }

    fun setupStylistMode(subType: ItemSubType) {
        // Each single area has its own stage, and auto and custom both use the all-areas stage.
        // Any other subtype keeps the current stage.
        stylistMode = when (subType) {
            ItemSubType.VALSAVEL_SHAPE -> Stylist.getInstance().valsavelShapeStage
            ItemSubType.VALSAVEL_CHEEK -> Stylist.getInstance().valsavelCheekStage
            ItemSubType.VALSAVEL_EYES -> Stylist.getInstance().valsavelEyesStage
            ItemSubType.VALSAVEL_MOUTH -> Stylist.getInstance().valsavelMouthStage
            ItemSubType.VALSAVEL_FOREHEAD -> Stylist.getInstance().valsavelForeheadStage
            ItemSubType.VALSAVEL_AUTO, ItemSubType.VALSAVEL_CUSTOM -> Stylist.getInstance().valsavelAllStage
            else -> stylistMode
        }
    }

    /**
     * True only for a feature deep link whose subType matches auto, or whose Type, ignoring case
     * and with underscores, hyphens and spaces removed, is "valsavel" or "facereshape". For
     * example, "Face-Reshape" becomes "FaceReshape" and matches, because the Type check also
     * ignores case.
     */
    val isOpenedFromValsavel: Boolean
        get() = getEditActivity()?.let { activity ->
            if (!activity.isFeatureDeepLink()) return@let false
            val subType = activity.intent?.getStringExtra("subType")?.trim() ?: ""
            if (subType.equals(ItemSubType.VALSAVEL_AUTO.getTypeName(), ignoreCase = true)) return@let true
            val type = activity.intent?.getStringExtra("Type")?.trim() ?: ""
            val normalized = type.replace("_", "").replace("-", "").replace(" ", "")
            normalized.equals("valsavel", ignoreCase = true) || normalized.equals("facereshape", ignoreCase = true)
        } ?: false

    fun setSeekBarVisible(isVisible: Boolean) {
        // INVISIBLE rather than GONE keeps the seek bar's space in the layout.
        seekBarUnit?.setVisibility(if (isVisible) View.VISIBLE else View.INVISIBLE)
    }

    private fun startBeautify(isUpdateStatus: Boolean, isUpdateHistory: Boolean): ListenableFuture<BeautifierTaskInfo> {
        // With no face, the loading view is hidden and no request is sent. Callers get an
        // already-cancelled future.
        if (noFaceFound) {
            setPanelVisible(false)
            return Futures.immediateCancelledFuture()
        } else {
            // With history, the goals add history and save state on top of preview. Without it,
            // only the preview is rendered.
            val pendingGoals = if (isUpdateHistory) {
                BeautifierTaskInfo.builder().withHistory().withPreview().withSaveState().withValsavel().build()
            } else {
                BeautifierTaskInfo.builder().withPreview().withValsavel().build()
            }

            // The request carries a MakeupState built from the panel state at call time. The busy
            // dialog is shown only when isUpdateStatus is true.
            val request = Stylist.StylistRequest.StylistRequestBuilder(MakeupState(getOrCreateMakeupState()), pendingGoals)
                .showBusyIndicator(isUpdateStatus)
                .busyTextRes(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                .stage(stylistMode)
                .build()

            // The success callback is bound to the activity's lifecycle. It hides the loading
            // view, shows the result, and writes history only for history requests.
            return FutureCallbacks.addCallback(
                getEditActivity()?.applyStylist(request),
                ComponentStates.bindCallback(ComponentStates.lifecycleOf(getEditActivity()), object : SuccessCallback<BeautifierTaskInfo>() {
                    override fun onSuccess(result: BeautifierTaskInfo?) {
                        setPanelVisible(false)
                        onBeautifyApplied(result)
                        if (isUpdateHistory) {
                            saveToHistory(result)
                        }
                    }
                })
            )
        }
    }

    fun onBeautifyApplied(result: BeautifierTaskInfo?) {
        // Results that arrive after the fragment is gone are ignored. Otherwise the preview image,
        // the apply button and the top bar are refreshed.
        if (!ComponentStates.isFragmentAlive(this)) return
        getEditActivity()?.showPreviewImage(result?.getResultImage(), false)
        updateSaveButtonState()
        val hasIntensity = hasAnyIntensity(getOrCreateMakeupState())
        getEditActivity()?.setTopBarButtonsEnabled(hasIntensity, false, false, true)
    }

    fun saveToHistory(info: BeautifierTaskInfo?) {
        // A thumbnail is made from the result image first. A null thumbnail, a dead fragment or a
        // null info adds no history entry.
        if (ComponentStates.isFragmentAlive(this) && info != null) {
            val activity = getEditActivity() ?: return
            FutureCallbacks.addCallback(activity.createThumbnail(info.getResultImage(), false), object : SuccessCallback<ImageBufferWrapper>() {
                override fun onSuccess(thumbnail: ImageBufferWrapper?) {
                    if (thumbnail == null) {
                        return
                    }
                    // The entry copies the image id, orientation, face, align, skin, hair, eye,
                    // beautify and original data from the current session state. It takes width
                    // and height from the thumbnail, and its edit data holds the current makeup
                    // values and the result image.
                    val sessionState: SessionState = Managers.statusManager.getSessionManager(Managers.statusManager.getCurrentImageId()).currentState()
                    val makeupState = MakeupState(getOrCreateMakeupState())
                    val editData = HistoryEditData()
                    editData.setMakeupState(makeupState)
                    editData.setResultImage(info.getResultImage())
                    val state = ImageStateInfo.builder()
                        .imageId(sessionState.getImageStateInfo().imageId)
                        .width(thumbnail.getWidth())
                        .height(thumbnail.getHeight())
                        .orientation(sessionState.getImageStateInfo().orientation)
                        .faceList(sessionState.getImageStateInfo().getFaceList())
                        .alignData(sessionState.getImageStateInfo().getAlignData())
                        .skinData(sessionState.getImageStateInfo().getSkinData())
                        .hairData(sessionState.getImageStateInfo().getHairData())
                        .sourcePath(sessionState.getImageStateInfo().sourcePath)
                        .eyeData(sessionState.getImageStateInfo().getEyeData())
                        .editData(editData)
                        .beautifyInfo(sessionState.getImageStateInfo().getBeautifyInfo())
                        .type(ImageStateInfo.Type.GLOBAL)
                        .originalInfo(sessionState.getImageStateInfo().getOriginalInfo())
                        .build()

                    // Without a live activity there is no history executor, and the entry is not
                    // added.
                    val tp = getEditActivity()?.historyExecutor ?: return
                    FutureCallbacks.addCallback(
                        Managers.statusManager.addGlobalState(state, thumbnail, tp, sessionState.getKey()),
                        object : SuccessCallback<ImageStateInfo>() {
                            override fun onSuccess(imageStateInfo: ImageStateInfo?) {
                                // Refreshes the apply button once the global state entry is
                                // recorded.
                                updateSaveButtonState()
                            }
                        })
                }
            })
        }
    }

    private fun skipIntroAnimation() {
        // Shows the panel content at once and removes the star and dim layers. A dead fragment is
        // skipped.
        if(!ComponentStates.isFragmentAlive(this)) return
        binding!!.starAnimationView.visibility = View.GONE
        binding!!.dimOverlay.visibility = View.GONE
        binding!!.panelContent.visibility = View.VISIBLE
    }

    private fun playIntroAnimationOnce() {
        // Only the first call does anything; later calls return at once.
        if (!isShowingLoaders) return
        isShowingLoaders = false
        if (!isIntroAnimationSkipped()) {
            fadeInPanel()
            playLoaderAnimation()
        } else {
            skipIntroAnimation()
        }
    }

    private fun playLoaderAnimation() {
        val activity = getEditActivity() ?: return
        if (!ComponentStates.isFragmentAlive(this)) return
        // The star sequence is scheduled after the activity signals that the panel is ready. It is
        // scheduled on error as well, so the intro always finishes. The activity, not the
        // fragment, owns this subscription.
        binding!!.loadingView.visibility = View.VISIBLE
        activity.addDisposable(activity.waitForPanelReady()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ scheduleStarAnimations() }) { scheduleStarAnimations() })
    }

    private fun hideStarAnimation() {
        if (!ComponentStates.isFragmentAlive(this)) return
        // The star is hidden at 1100 ms, and then the loaders are faded out.
        binding!!.starAnimationView.visibility = View.GONE
        fadeInAndHideLoaders()
    }

    private fun fadeInAndHideLoaders() {
        // The animator holds panelContent's alpha at 1 for 1100 ms, so it works as a timer. Its
        // end callback hides the dim overlay and loading view if the fragment is still alive.
        val animatorSet = AnimatorSet().setDuration((shortDelayMs + longDelayMs).toLong())
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}

            override fun onAnimationEnd(animator: Animator) {
                if(!ComponentStates.isFragmentAlive(this@ValsavelPanel)) return
                binding!!.dimOverlay.visibility = View.GONE
                binding!!.loadingView.visibility = View.GONE
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        animatorSet.play(ObjectAnimator.ofFloat(binding!!.panelContent, "alpha", 1.0f, 1.0f))
        animatorSet.start()
    }

    private fun fadeInPanel() {
        if(!ComponentStates.isFragmentAlive(this)) return
        // The dim overlay becomes visible when the animator starts, and its alpha is held at 0.3
        // for 1100 ms.
        val ofFloat = ObjectAnimator.ofFloat(binding!!.dimOverlay, "alpha", 0.3f, 0.3f)
        ofFloat.setDuration((shortDelayMs + longDelayMs).toLong()).addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                if(!ComponentStates.isFragmentAlive(this@ValsavelPanel)) return
                binding!!.dimOverlay.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animator: Animator) {}
            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        ofFloat.start()
    }

    private fun scheduleStarAnimations() {
        if(!ComponentStates.isFragmentAlive(this)) return
        // At 100 ms the star drawable starts, if it is an AnimationDrawable. At 1100 ms it is
        // hidden. The first block checks that the fragment is alive, and hideStarAnimation makes
        // the same check.
        Globals.postDelayed({
            if(!ComponentStates.isFragmentAlive(this)) return@postDelayed
            val ad = ResourceUtils.getDrawable(R.drawable.star_animation, true)
            if (ad is AnimationDrawable) {
                binding!!.starAnimationView.background = ad
                ad.start()
            }
        }, shortDelayMs.toLong())
        Globals.postDelayed({ this.hideStarAnimation() }, (shortDelayMs + longDelayMs).toLong())
    }

    /**
     * Looks up the local session manager for whichever image is current when the lazy property is
     * first read.
     */
    private fun sessionManager(): SessionManager = Managers.statusManager.getLocalSessionManager(Managers.statusManager.getCurrentImageId())

    private fun updateLimitationUI() {
        // The trial counts as exhausted only for eligible users with zero or fewer remaining
        // trials.
        val trialExhausted = FaceliftTrial.isEligible() && FaceliftTrial.getRemainingFreeTrials() <= 0
        getEditActivity()?.setTrialExhausted(trialExhausted)
    }

    private fun setPreviewPayload(sourceType: String = "photoedit_valsavel_panel") {
        // Only non-premium users get a payload. It names the type, the source that opened it and a
        // "hide" back action.
        if (!IAPInfo.getInstance().isPremium()) {
            val payload = PayloadPreviewInfo().apply {
                type = "Valsavel"
                this.sourceType = sourceType
                backAction = "hide"
            }
            getEditActivity()?.setPayloadPreviewInfo(payload)
        }
    }

    fun showPreviewPanel(sourceType: String) {
        // The payload is set before the premium page opens, so that page gets this panel's source
        // type.
        setPreviewPayload(sourceType)
        getEditActivity()?.openPremiumPage(null, true)
    }

    private fun showValsavelProgress(remainingTimes: Int) {
        freeTrialFakeToastTextView?.let {
            // The text comes from FreeTrialToast.formatRemaining.
            it.text = FreeTrialToast.formatRemaining(remainingTimes)
        }
    }

    fun updateFreeTrialView() {
        // Shown only when some area is above zero and hasCloudQuota returns true. For example,
        // with all five values at 0 it stays hidden whatever the quota.
        val limitExceeded = FaceliftTrial.hasCloudQuota()
        val hasIntensity = hasAnyIntensity(getOrCreateMakeupState())
        val shouldShow = if (hasIntensity && limitExceeded) View.VISIBLE else View.GONE
        freeTrialContainer?.visibility = shouldShow
    }

    fun trackTryoutEvent(): Completable {
        // Nothing runs until the Completable is subscribed. It then reads the panel state on io,
        // fills and sends the tryout event, and sends the feature event.
        return Completable.fromAction {
            val state = getOrCreateMakeupState()
            ValsavelEventTracker.setMakeupState(state)
            val event = YMKTryoutEvent(YMKFeatures.EventFeature.Valsavel, YMKTryoutEvent.Page.FEATURE_ROOM)
            ValsavelEventTracker.fillEvent(event)
            event.send()
            YMKTryoutFeatureEvent.Builder("ai_valsavel").source(YMKTryoutFeatureEvent.getSource()).send()
        }.subscribeOn(Schedulers.io())
    }

    fun createThumbnailSaveTask(): Completable {
        // The five values, the image id and the face rect are captured when the task is created,
        // on the caller's thread. The io work later uses these snapshots even if the panel changes
        // meanwhile.
        val state: AbstractMakeupState = getOrCreateMakeupState()
        val intensities = mapOf(
            ItemSubType.VALSAVEL_SHAPE to state.getValsavelShape(),
            ItemSubType.VALSAVEL_CHEEK to state.getValsavelCheek(),
            ItemSubType.VALSAVEL_EYES to state.getValsavelEyes(),
            ItemSubType.VALSAVEL_MOUTH to state.getValsavelMouth(),
            ItemSubType.VALSAVEL_FOREHEAD to state.getValsavelForehead()
        )
        val imageId = Managers.statusManager.getCurrentImageId()
        // getFaceRect falls back through or to a new Rect when no face rect is available.
        val faceRect: Rect? = FaceDataUnit.getInstance().getFaceRect().or(Rect())
        return Completable.fromAction {
            val wrapper = ViewEngine.getInstance().getImageBuffer(imageId)
            var thumbnailPath: String? = null
            if (wrapper != null) {
                val bitmap: Bitmap? = wrapper.toBitmap()
                if (bitmap != null && faceRect != null) {
                    // The crop of the face rect is written as a PNG to a fixed-name cache file, so
                    // each save overwrites the previous thumbnail.
                    val cropped = BitmapUtils.crop(bitmap, faceRect, UIImageOrientation.ImageRotate0, true, false)
                    val file = File(Globals.getAppContext().cacheDir, "valsavel_custom_thumbnail.png")
                    try {
                        FileOutputStream(file).use { stream ->
                            cropped.compress(Bitmap.CompressFormat.PNG, 100, stream)
                            // The path is set only after compress returns inside use. If an
                            // exception is thrown, the path stays null and only a log line is
                            // written.
                            thumbnailPath = file.absolutePath
                        }
                    } catch (e: Exception) {
                        Log.e("ValsavelPanel", "Failed to save custom thumbnail", e)
                    }
                }
            }
            val mode = ValsavelEventTracker.currentMode()
            // Custom and last_custom modes save the captured values with the thumbnail path, which
            // may be null, and record "CUSTOM". Every other mode, auto included, records only
            // "AUTO".
            if (mode != "custom" && mode != "last_custom") {
                ValsavelCustomPrefs.setLastUsedMode("AUTO")
            } else {
                ValsavelCustomPrefs.saveCustom(intensities, thumbnailPath)
                ValsavelCustomPrefs.setLastUsedMode("CUSTOM")
            }
        }.subscribeOn(Schedulers.io())
    }

    private fun removePanel() {
        val activity = getEditActivity() ?: return
        // Restores both bars, then removes this fragment with fade animators unless animations are
        // disabled. commitAllowingStateLoss lets removal go through even after the activity has
        // saved its state.
        if (ComponentStates.isActivityAlive(activity)) {
            activity.restoreBottomBar()
            activity.restoreTopBar()
            val transaction = activity.supportFragmentManager.beginTransaction()
            if (!AnimationPolicy.isDisabled()) {
                transaction.setCustomAnimations(R.animator.panel_fade_in, R.animator.panel_fade_out)
            }
            transaction.remove(this).commitAllowingStateLoss()
        }
    }

    private fun closePanel() {
        // Removal comes first, then beauty mode reset, panel-state clearing, a controls refresh
        // and the main menu.
        removePanel()
        Managers.statusManager.setBeautyMode(BeautyMode.UNDEFINED)
        getEditActivity()?.clearPanelState()
        getEditActivity()?.updateControls()
        getEditActivity()?.showMainMenu()
    }

    fun exitPanel(saveToGlobal: Boolean, keepLocalHistory: Boolean) {
        // Any Throwable thrown while starting either path is caught and logged at debug level; the
        // asynchronous steps report their own errors.
        try {
            if (saveToGlobal) {
                runSaveChain(true, keepLocalHistory) {
                    // The activity is captured before closePanel, which removes this fragment, so
                    // a deep link can still be finished afterwards.
                    val activity = getEditActivity()
                    closePanel()
                    if (activity != null && activity.isFeatureDeepLink()) {
                        activity.finishFeatureAfterSave()
                    }
                }
            } else {
                val activity = getEditActivity()
                // For a deep link, exiting without saving cancels the feature and returns at once,
                // without the save chain or an image restore.
                if (activity != null && activity.isFeatureDeepLink()) {
                    activity.cancelFeature()
                    return
                }
                runSaveChain(false, keepLocalHistory) {
                    val editActivity: BaseFragmentActivity = getEditActivity() ?: return@runSaveChain
                    // The busy unit is closed in both the success and error branches, before
                    // closePanel.
                    val busyUnit = editActivity.busyIndicatorUnit()
                    // Restore the unedited image before leaving without saving
                    editActivity.addDisposable(
                        Single.fromCallable {
                            // Restores the committed session image. The kernel is prepared, the
                            // beautifier cache for the image is invalidated, and the session's
                            // current buffer is pushed to the proxy and the view engine. A null
                            // buffer makes fromCallable fail, which lands in the error branch.
                            KernelTaskManager.getInstance().prepare()
                            Managers.beautifierCache.invalidate(Managers.statusManager.getCurrentImageId())
                            val wrapper: ImageBufferWrapper? = StatusManager.getInstance()
                                .getSessionManager(Managers.statusManager.getCurrentImageId()).currentState().getImageBuffer()
                            if (wrapper != null) {
                                VenusHelper.getVenusProxy().setImage(wrapper.getImageBuffer())
                                ViewEngine.getInstance().setImageBuffer(Managers.statusManager.getCurrentImageId(), wrapper)
                            }
                            wrapper
                        }
                            .subscribeOn(KernelTaskManager.getInstance().scheduler())
                            .flatMap { imageBufferWrapper: ImageBufferWrapper ->
                                VenusHelper.getInstance().deepDetectAndGetPeltaRelMaskSingle(imageBufferWrapper, false)
                                    .onErrorResumeNext { error: Throwable ->
                                        Log.w("ValsavelPanel", "deepDetectAndGetPeltaRelMaskSingle error: $error, resume next.")
                                        // Detection errors become false, so the success branch
                                        // still runs and refreshes faces and controls.
                                        Single.just(false)
                                    }
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ _ ->
                                StatusManager.getInstance().clearLocalSessions()
                                // Clears the preview and refreshes face data, indicators, controls
                                // and the preview before closing.
                                getEditActivity()?.showPreviewImage(null, false)
                                VenusHelper.getInstance().updateFaceData(Managers.statusManager.getCurrentFaceData())
                                EditViewActivity.refreshFaceIndicators()
                                getEditActivity()?.updateControls()
                                getEditActivity()?.refreshPreview()
                                busyUnit.close()
                                closePanel()
                            }, { _ ->
                                StatusManager.getInstance().clearLocalSessions()
                                busyUnit.close()
                                closePanel()
                            })
                    )
                }
            }
        } catch (e: Throwable) {
            Log.d("TAG", "Back to EditView: ", e)
        }
    }

    private fun runSaveChain(
        saveToGlobalHistory: Boolean,
        keepLocalHistory: Boolean,
        afterLeaveAction: Runnable?
    ) {
        // The busy session is attached to the activity's busy unit. Every path below closes it
        // before running afterLeaveAction.
        val busySessionHolder = BusyIndicatorUnit.Session()
        busySessionHolder.attach(getEditActivity()?.busyIndicatorUnit())

        val sessionId = StatusManager.getInstance().getCurrentImageId()
        // The image state is read now, before the asynchronous save. applyToGlobalSession later
        // saves this same object.
        val newState: ImageStateInfo = StatusManager.getInstance().getImageStateInfo(StatusManager.getInstance().getCurrentImageId())
        val localSessionManager = StatusManager.getInstance().getLocalSessionManager(sessionId)

        // A global save happens only when requested, when the local session has edits and when the
        // activity is alive. If the kernel save fails, the busy session is closed and the
        // after-action runs without touching global history.
        if (saveToGlobalHistory && localSessionManager.isEdited() && ComponentStates.isActivityAlive(getEditActivity())) {
            val request = EditCenterSaveRequest(BeautifierEditCenter.getInstance().currentEditData())
            FutureCallbacks.addCallback(
                KernelTaskManager.getInstance().save(request),
                object : SuccessCallback<Void>() {
                    override fun onSuccess(result: Void?) {
                        applyToGlobalSession(newState, localSessionManager, keepLocalHistory, afterLeaveAction, busySessionHolder)
                    }

                    override fun onFailure(t: Throwable) {
                        Log.e("ValsavelPanel", "Kernel save failed", t)
                        busySessionHolder.close()
                        afterLeaveAction?.run()
                    }
                }
            )
        } else {
            // Without a global save, local sessions are cleared unless keepLocalHistory is true,
            // and then the after-action runs at once.
            if (!keepLocalHistory) {
                StatusManager.getInstance().clearLocalSessions()
            }
            busySessionHolder.close()
            afterLeaveAction?.run()
        }
    }

    /**
     * Reads the local session's buffer on io and saves it as the image state on the main thread.
     * It then re-renders with a reset request on the kernel scheduler, pushes that result to the
     * proxy and the view engine, saves it again, and reruns detection. Success and failure both
     * clear local sessions unless kept, close the busy session and run afterLeaveAction.
     */
    fun applyToGlobalSession(
        newImageStateInfo: ImageStateInfo,
        localSessionManager: SessionManager,
        keepLocalHistory: Boolean,
        afterLeaveAction: Runnable?,
        busySessionHolder: BusyIndicatorUnit.Session
    ) {
        // Returns early when the activity is gone, before the chain is built.
        val activity: BaseFragmentActivity = getEditActivity() ?: return
        activity.addDisposable(
            Single.fromCallable { localSessionManager.currentState().getImageBuffer() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { imageBufferWrapper: ImageBufferWrapper ->
                    FutureSingles.toSingle(StatusManager.getInstance().saveImageState(newImageStateInfo, imageBufferWrapper), CallingThread.ANY)
                }
                .observeOn(KernelTaskManager.getInstance().scheduler())
                .flatMap { _: ImageStateInfo ->
                    KernelTaskManager.getInstance().prepare()
                    Managers.beautifierCache.invalidate(newImageStateInfo.imageId)
                    val makeupState = MakeupState()
                    // The reset request uses an empty MakeupState and only the reset goal, and its
                    // result buffer becomes the displayed image.
                    val pendingGoal = BeautifierTaskInfo.Builder().withReset().build()
                    val request = Stylist.StylistRequest.StylistRequestBuilder(makeupState, pendingGoal).build()
                    FutureSingles.toSingle(Stylist.getInstance().apply(request), CallingThread.ANY)
                }
                .observeOn(KernelTaskManager.getInstance().scheduler())
                .flatMap { beautifierTaskInfo: BeautifierTaskInfo ->
                    val resultImageBufferWrapper = beautifierTaskInfo.getResultBuffer()
                    VenusHelper.getVenusProxy().setImage(resultImageBufferWrapper.getImageBuffer())
                    ViewEngine.getInstance().setImageBuffer(newImageStateInfo.imageId, resultImageBufferWrapper)
                    FutureSingles.toSingle(StatusManager.getInstance().saveImageState(newImageStateInfo, resultImageBufferWrapper), CallingThread.ANY)
                }
                .flatMap { _: ImageStateInfo ->
                    val wrapper = ViewEngine.getInstance().getImageBuffer(newImageStateInfo.imageId)
                    // Detection errors are turned into false, so the final UI refresh still runs.
                    VenusHelper.getInstance().deepDetectAndGetPeltaRelMaskSingle(wrapper, false).onErrorReturnItem(false)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ _ ->
                    if (!keepLocalHistory) {
                        StatusManager.getInstance().clearLocalSessions()
                    }
                    getEditActivity()?.showPreviewImage(null, false)
                    VenusHelper.getInstance().updateFaceData(Managers.statusManager.getCurrentFaceData())
                    EditViewActivity.refreshFaceIndicators()
                    getEditActivity()?.updateControls()
                    getEditActivity()?.refreshPreview()
                    busySessionHolder.close()
                    afterLeaveAction?.run()
                }, { e ->
                    Log.e("ValsavelPanel", "saveFinalImageToGlobalHistory failed", e)
                    if (!keepLocalHistory) {
                        StatusManager.getInstance().clearLocalSessions()
                    }
                    busySessionHolder.close()
                    afterLeaveAction?.run()
                })
        )
    }

    companion object {
        /**
         * Companion state is shared by every ValsavelPanel instance and outlives each panel. It
         * starts at -1L, so the first current image id that differs triggers setImage.
         * modelsLoaded stays true once the model is loaded.
         */
        var loadedImageId: Long = -1L
        var modelsLoaded: Boolean = false
    }
}
