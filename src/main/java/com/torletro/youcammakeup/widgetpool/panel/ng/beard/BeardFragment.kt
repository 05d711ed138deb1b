/*
 * Runs the beard feature room. It copies the source image buffer into a bitmap, wraps that bitmap
 * in a BeardItem2 view model, and adds child fragments for the viewer, the bottom bar and the
 * eraser edit bar. The bottom bar and edit bar report through callback objects that switch between
 * the bottom panel and the eraser panel, save, apply or close. BeardItem2 sends processing results
 * through processorCallback, which updates the shared ContentAwareFill, the watermark and the
 * screen protection flag on the UI thread. Back presses go through the hosting EditViewActivity's
 * gate, and the ids returned on registration are kept so they can be removed later.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.beard

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import policy.AnimationPolicy
import app.multilayer.BaseDialogFragment
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.NoFaceDetectedPanelEvent
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent
import com.torletro.youcammakeup.kernelctrl.ViewerTouchMode
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegroupingViewModel
import com.torletro.youcammakeup.unit.face.FaceDataUnit
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youperfect.kernelctrl.ContentAwareFill
import com.torletro.youperfect.kernelctrl.panzoomviewer.PanZoomViewer
import compareview.CompareView
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.common.utility.ResourceUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKFeatures
import viewanim.applyClickAnimation
import page.PageCallback
import viewer.EditPage
import w.dialogs.AlertDialog
import io.reactivex.disposables.Disposable
import androidx.core.graphics.Insets

/**
 * sourceBuffer is kept as imageBuffer. It is copied into the view model's bitmap, set as
 * ContentAwareFill's source, and destroyed in onDestroy.
 */
class BeardFragment(
    sourceBuffer: ImageBufferWrapper
) : BaseDialogFragment() {

    /**
     * Assigned in onCreateView. Every findViewById here goes through it, so no helper that touches
     * it may run before the view exists.
     */
    lateinit var rootView: View
    private var viewerPanel: EditPage? = null
    private var beardPanel: BeardBottomBarFragment? = null
    private var beardEditBarFragment: BeardEditBarFragment? = null
    private lateinit var mCompareBtn: View
    private var compareView: CompareView? = null
    lateinit var mDownloadHintView: View
    /**
     * Id of the back action registered when the eraser opens. onSaveAndLeave removes it so that
     * back no longer leads to the bottom panel.
     */
    private var backCallbackId: Int? = null
    /**
     * Holds the id from the most recent blockBack registration, which is the only one unblockBack
     * removes.
     */
    private var pendingBackId: Int? = null
    /**
     * Assigned in initViewModel during onViewCreated. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mViewModel: BeardItem2
    private val imageBuffer: ImageBufferWrapper = sourceBuffer
    /**
     * Process-wide instance. Source buffer, mask and result bitmaps set here stay in it until
     * resetContentAwareFill clears them.
     */
    private val mContentAwareFill: ContentAwareFill = ContentAwareFill.getInstance()

    /**
     * Implements press-and-hold compare. Each pointer going down adds a CompareView, and any
     * pointer lifting or a cancel removes it. With two fingers down, lifting the second already
     * removes the view while the first is still held. Returning true keeps later events coming to
     * this listener. Other actions, such as ACTION_MOVE, call performClick and return false.
     */
    private val onTouchListener = View.OnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_POINTER_DOWN -> {
                addCompareView()
                mCompareBtn.isPressed = true
                return@OnTouchListener true
            }

            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_POINTER_UP -> {
                removeCompareView()
                mCompareBtn.isPressed = false
                return@OnTouchListener true
            }

            else -> {
                v.performClick()
                return@OnTouchListener false
            }
        }
    }

    private val onClickListener = View.OnClickListener { _ ->
        openStore("beard_watermark")
    }

    /**
     * BeardItem2 sends its disposables, completion-callback requests, errors and results through
     * this object into the fragment.
     */
    private val processorCallback = object : BeardItem2.BeardProcessorCallback() {
        override fun addDisposable(disposable: Disposable) {
            addSubscription(disposable)
        }

        // Each call shows the busy indicator and download hint at once. The returned lambda hides
        // them again.
        override fun getCompletionCallback(): () -> Unit = createAsyncUnit()

        override fun showErrorDialog(
            @StringRes errorMessage: Int,
            canRetry: Boolean,
            okListener: DialogInterface.OnClickListener?,
            retryListener: DialogInterface.OnClickListener?
        ) {
            this@BeardFragment.showErrorDialog(errorMessage, canRetry, okListener, retryListener)
        }

        // Work is posted with runOnUiThread. If the fragment is detached and activity is null, the
        // result is dropped. A bitmap becomes ContentAwareFill's result with the mask drawn at
        // alpha 255. Null releases the last bitmaps instead.
        override fun showResult(resultBitmap: Bitmap?) {
            val act = activity
            if (act != null) {
                act.runOnUiThread {
                    if (resultBitmap != null) {
                        mContentAwareFill.resetDrawingState()
                        viewerPanel?.setMaskAlpha(255)
                        mContentAwareFill.setResultBitmap(resultBitmap)
                        editActivityOrNull()?.markDialogDismissed()
                    } else {
                        mContentAwareFill.resetDrawingState()
                        mContentAwareFill.releaseLastBitmaps()
                        editActivityOrNull()?.clearDismissedKey()
                    }
                    // A selected item that still needs unlocking gets a watermark leading to the store
                    if (mViewModel.getSelectedPosition() != 0 && mViewModel.isBeardUnlocked()) {
                        viewerPanel?.showWatermark()
                        viewerPanel?.setWatermarkClickListener(onClickListener)
                    } else {
                        viewerPanel?.hideWatermark()
                    }
                    // Both branches refresh screen protection and switch auto-apply off. This
                    // includes the first result after onSaveAndLeave turns auto-apply on.
                    updateScreenProtectionFromViewModel()
                    mViewModel.setAutoApply(false)
                    Log.g("BEARD_FRAGMENT", "Update curView.")
                }
            }
        }
    }

    private val beardPanelCallback = object : BeardBottomBarFragment.Callbacks() {
        override fun onEnableChanged(enable: Boolean) {
            // The compare button follows the bottom bar's enabled state. It starts disabled in
            // initCompareButton.
            mCompareBtn.isEnabled = enable
        }

        override fun onApply() {
            finishEditing(true)
            Log.g("BEARD_FRAGMENT", "Apply effect.")
        }

        override fun onClose() {
            finishEditing(false)
            Log.g("BEARD_FRAGMENT", "Close.")
        }

        override fun onEraser() {
            // While the eraser is open, back returns to the bottom panel and tells the edit bar
            // the eraser closed. The id is kept for onSaveAndLeave.
            backCallbackId = registerBackAction {
                showBottomPanel()
                beardEditBarFragment?.onEraserClosed()
            }
            beardEditBarFragment?.onEraserOpened()
            showEraserPanel()
            Log.g("BEARD_FRAGMENT", "Enter Eraser fragment.")
        }

        override fun onPurchaseRequired() {
            openStore("photoedit_beard_apply")
            Log.g("BEARD_FRAGMENT", "Enter IAP page.")
        }
    }

    private val editBarCallback = object : BeardEditBarFragment.Callbacks {
        // The edit bar controls back handling. Disabling back registers a self-repeating gate
        // action, and enabling removes the last one.
        override fun onBackEnabled(enable: Boolean) {
            if (enable) {
                unblockBack()
            } else {
                blockBack()
            }
        }

        override fun onSaveAndLeave() {
            // Saving switches panels directly rather than through back, so the eraser's back
            // action is removed here. Otherwise a later back would run it again.
            if (backCallbackId != null) {
                unregisterBackAction(backCallbackId!!)
            }
            // Auto-apply is set before the panel switch and stays on until the next showResult
            // clears it.
            mViewModel.setAutoApply(true)
            showBottomPanel()
            Log.g("BEARD_FRAGMENT", "Leave Eraser fragment with save.")
        }

        override fun onLeaveWithoutSave() {
            // Leaving without saving goes through navigateBack rather than calling showBottomPanel
            // directly.
            navigateBack()
            Log.g("BEARD_FRAGMENT", "Leave Eraser fragment without save.")
        }
    }

    /**
     * Copies the image buffer into an ARGB_8888 bitmap of the same size. At 4 bytes per pixel, a
     * 1080 x 1440 buffer gives a 6,220,800-byte bitmap for BeardItem2.
     */
    private fun initViewModel() {
        val bitmap = Bitmap.createBitmap(
            imageBuffer.width.toInt(),
            imageBuffer.height.toInt(),
            Bitmap.Config.ARGB_8888
        )
        imageBuffer.copyToBitmap(bitmap)
        mViewModel = BeardItem2(processorCallback, bitmap)
    }

    private fun noFaceDetected(): Boolean = FaceDataUnit.hasNoFaces()

    /**
     * Does nothing when no compare view is shown. compareView is cleared only if the commit does
     * not throw, so a failed removal keeps the reference. The viewer is unhidden either way.
     */
    private fun removeCompareView() {
        val cv = compareView ?: return
        childFragmentManager.beginTransaction().apply {
            cv.release()
            remove(cv)
            try {
                commitAllowingStateLoss()
                compareView = null
            } catch (ex: Exception) {
                Log.h("DradeZoRemovalFragment", "Compare exception", ex)
            }
            setViewerHidden(false)
        }
    }

    /**
     * replace swaps out whatever is in the container, so repeated presses leave one CompareView in
     * it. The field always points to the newest one.
     */
    private fun addCompareView() {
        val transaction = childFragmentManager.beginTransaction()
        val newCompareView = CompareView()
        compareView = newCompareView
        transaction.replace(R.id.compareView, newCompareView)
        transaction.commitAllowingStateLoss()
    }

    private fun navigateBack() {
        editActivity()?.tryLockBack()
    }

    private fun setNoFacePanelVisibility(visibility: Int) {
        rootView.findViewById<View>(R.id.noFaceFoundPanel)?.visibility = visibility
    }

    private fun setScreenProtection(enableProtection: Boolean) {
        Globals.setGlobalFlag(enableProtection, requireActivity())
    }

    /**
     * Returns early once the fragment is no longer alive. The tap-to-add hint is always hidden,
     * and the no-face panel shows only when FaceDataUnit reports no faces.
     */
    private fun updateFaceHint() {
        if (!ConditionalGuards.isFragmentAlive(this)) {
            return
        }

        rootView.findViewById<View>(R.id.tapToAddFace).visibility = View.GONE
        if (noFaceDetected()) {
            setNoFacePanelVisibility(View.VISIBLE)
        } else {
            setNoFacePanelVisibility(View.GONE)
        }
    }

    private fun setupNoFacePanel() {
        val noFaceFoundPanel = rootView.findViewById<View>(R.id.noFaceFoundPanel)
        applyClickAnimation(noFaceFoundPanel, this@BeardFragment) {
            NoFaceDetectedPanelEvent(NoFaceDetectedPanelEvent.Operation.SHOW).send()
        }
    }

    /**
     * The target's layout params must be MarginLayoutParams, or the cast throws
     * ClassCastException. Setting layoutParams again makes the view take the new margin.
     */
    private fun applyBottomMargin(@IdRes layoutId: Int, panelHeight: Int) {
        val target = rootView.findViewById<View>(layoutId)
        val lp = target.layoutParams as ViewGroup.MarginLayoutParams
        lp.bottomMargin = panelHeight
        target.layoutParams = lp
    }

    /**
     * Runs when back is pressed in the main room. Beauty mode reset and the activity refresh
     * happen only for a live EditViewActivity. The removal happens whenever the activity's
     * fragment manager is reachable. setCustomAnimations must come before remove, because it only
     * affects operations added after it.
     */
    private fun leaveFeatureRoom() {
        val act = activity
        if (ConditionalGuards.isActivityAlive(act) && act is EditViewActivity) {
            StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED)
            act.apply {
                refreshImageState()
                resetToolbarState()
                scheduleCloseTimeout()
                restorePanelLayout()
                refreshViews()
            }
        }

        val act2 = activity
        val transaction = act2?.supportFragmentManager?.beginTransaction()

        if (!AnimationPolicy.isDisabled() && transaction != null) {
            transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom_slow)
        }

        transaction?.remove(this@BeardFragment)?.commitAllowingStateLoss()
    }

    /**
     * Unlike editActivity, this also requires the activity to be alive.
     */
    private fun editActivityOrNull(): EditViewActivity? {
        val act = activity
        return if (ConditionalGuards.isActivityAlive(act) && act is EditViewActivity) act else null
    }

    /**
     * Mirrors showEraserPanel. It restores pan-zoom touch, stops ContentAwareFill's listeners,
     * swaps the two panel regions, shows compare and resets the title. The two methods must stay
     * in step.
     */
    fun showBottomPanel() {
        Globals.getInstance().touchModeHolder.setMode(PanZoomViewer.PAN_ZOOM_MODE)
        ContentAwareFill.getInstance().unregisterListeners()
        rootView.findViewById<View>(R.id.editPanelRegion).visibility = View.GONE
        rootView.findViewById<View>(R.id.bottomPanelRegion).visibility = View.VISIBLE
        mCompareBtn.visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.topbarTextView)
            .setText(R.string.common_beard)
    }

    /**
     * INVISIBLE keeps the viewer's layout space, so the CompareView laid over it does not shift.
     */
    fun setViewerHidden(bHide: Boolean) {
        val visibility = if (bHide) View.INVISIBLE else View.VISIBLE
        viewerPanel?.viewer?.visibility = visibility
    }

    /**
     * noFace is passed on so the bottom bar can act on a photo without faces.
     */
    fun addBeardPanel(noFace: Boolean) {
        beardPanel = BeardBottomBarFragment(mViewModel, beardPanelCallback, noFace).also {
            addFragment(R.id.bottomPanelRegion, it)
        }
    }

    fun initCompareButton() {
        mCompareBtn = rootView.findViewById(R.id.featureRoomCompareBtn)
        mCompareBtn.setOnTouchListener(onTouchListener)
        mCompareBtn.isEnabled = false
    }

    fun bindSourceBuffer() {
        mContentAwareFill.sourceBuffer = imageBuffer
    }

    fun initDownloadHint() {
        mDownloadHintView = rootView.findViewById(R.id.double_beard_download_hint_view)
    }

    fun addEditBarFragment() {
        beardEditBarFragment = BeardEditBarFragment(mContentAwareFill, editBarCallback).also {
            addFragment(R.id.editPanelRegion, it)
        }
    }

    /**
     * Both the viewer and the compare container get a bottom margin equal to the panel height, so
     * the bottom panel covers neither.
     */
    fun initSingleView(panelHeight: Int) {
        Log.g("BEARD_FRAGMENT", "[initSingleView] bottom padding = $panelHeight")
        applyBottomMargin(R.id.viewerLayout, panelHeight)
        applyBottomMargin(R.id.compareView, panelHeight)

        viewerPanel = EditPage().also {
            addFragment(R.id.viewerLayout, it)
        }
    }

    /**
     * Has three outcomes. Apply with isBeardUnlocked true opens the store. Other applies log a
     * tryout event, save the mask if there is one, then export or go back. Close goes back without
     * saving.
     */
    fun finishEditing(saveToGlobal: Boolean) {
        val editViewActivity = editActivity()
        // Computed before any save, so the asynchronous completion below uses the same target
        // decision.
        val isEditViewActivityContent = editViewActivity != null && editViewActivity.hasBeautyAgentTarget()
        if (saveToGlobal) {
            val withUnlockStyle = mViewModel.isBeardUnlocked()
            if (withUnlockStyle) {
                // In this case nothing is saved or logged. The room stays open behind the store.
                openStore("photoedit_beard_apply")
            } else {
                val busySession = editActivityOrNull()?.showBusyIndicator()
                val imageInfo =
                    StatusManager.getInstance().getImageStateInfo(StatusManager.getInstance().getCurrentImageId())
                // Tracking is reset before the event is built. logBeard then attaches the current
                // mode and auto-apply flag.
                YMKApplyBaseEvent.resetTracking()
                val event = YMKTryoutEvent(
                    YMKFeatures.EventFeature.Beard,
                    YMKTryoutEvent.Page.FEATURE_ROOM,
                    MakeupMenuBottomToolbarRegroupingViewModel.ItemType.BEAUTIFY
                )
                event.build()
                YMKApplyBaseEvent.logBeard(
                    event,
                    AbstractMakeupState.DetailLayer(mViewModel.getCurrentMode(), mViewModel.isAutoApply())
                )
                event.send()
                // Without image state or a mask there is nothing to render, so the flow finishes
                // at once; the busy session opened above is closed on this path too.
                if (imageInfo != null && mContentAwareFill.maskBitmap != null) {
                    // The busy session and the export or back step run only in the completion
                    // lambda, once saveUserMask calls it.
                    mViewModel.saveUserMask(mContentAwareFill.maskBitmap, editActivity()) {
                        busySession?.close()
                        if (isEditViewActivityContent) {
                            editViewActivity?.applyAndExportImage()
                        } else {
                            navigateBack()
                        }
                    }
                } else {
                    busySession?.close()
                    if (isEditViewActivityContent) {
                        editViewActivity?.applyAndExportImage()
                    } else {
                        navigateBack()
                    }
                }
            }
        } else {
            // Closing never touches the mask or the tryout logging.
            if (isEditViewActivityContent) {
                editViewActivity?.handleBackNavigation()
            } else {
                navigateBack()
            }
        }
    }

    fun unregisterBackAction(id: Int) {
        editActivity()?.removeBackAction(id)
    }

    /**
     * Returns the shared ContentAwareFill to its default brush. It drops steps, buffers and
     * bitmaps and stops its listeners, so a later room starts from nothing.
     */
    fun resetContentAwareFill() {
        mContentAwareFill.apply {
            resetBrushSize()
            releaseCurrentStep()
            releaseBuffers()
            releaseLastBitmaps()
            unregisterListeners()
        }
    }

    /**
     * Switches the viewer to eraser touch mode and starts ContentAwareFill's engine listeners. The
     * compare button is hidden while erasing.
     */
    fun showEraserPanel() {
        Globals.getInstance().touchModeHolder.setMode(ViewerTouchMode.ERASER)
        ContentAwareFill.getInstance().registerEngineListeners()
        rootView.findViewById<View>(R.id.editPanelRegion).visibility = View.VISIBLE
        rootView.findViewById<View>(R.id.bottomPanelRegion).visibility = View.GONE
        mCompareBtn.visibility = View.GONE
        rootView.findViewById<TextView>(R.id.topbarTextView)
            .setText(R.string.add_photo_eraser)
    }

    /**
     * Reads mDownloadHintView, so it must not run before initDownloadHint. The returned closer
     * posts to the UI thread and does nothing once activity is null.
     */
    fun createAsyncUnit(): () -> Unit {
        val busySession = editActivityOrNull()?.showBusyIndicator(0L, 0)
        mDownloadHintView.visibility = View.VISIBLE
        return {
            activity?.runOnUiThread {
                busySession?.close()
                mDownloadHintView.visibility = View.GONE
            }
        }
    }

    /**
     * A retryable error shows Retry as the positive button and OK as the negative one. Otherwise
     * only OK is shown. Nothing is shown once detached.
     */
    fun showErrorDialog(
        @StringRes content: Int,
        canRetry: Boolean,
        okListener: DialogInterface.OnClickListener?,
        retryListener: DialogInterface.OnClickListener?
    ) {
        val act = activity
        if (act != null) {
            act.runOnUiThread {
                if (canRetry) {
                    AlertDialog.ThemedBuilder(activity as Activity)
                        .setNoTitleStyle()
                        .setMessage(content)
                        .setPositiveButton(R.string.more_retry, retryListener)
                        .setNegativeButton(R.string.dialog_Ok, okListener)
                        .show()
                } else {
                    AlertDialog.ThemedBuilder(activity as Activity)
                        .setNoTitleStyle()
                        .setMessage(content)
                        .setPositiveButton(R.string.dialog_Ok, okListener)
                        .show()
                }
            }
        }
    }

    /**
     * Throws NullPointerException before initSingleView has created viewerPanel.
     */
    val viewerInfo: PageCallback.ViewerState
        get() = viewerPanel!!.showMasterGetViewerInfo()

    /**
     * Removes only the gate action from the most recent blockBack call.
     */
    fun unblockBack() {
        pendingBackId?.let { unregisterBackAction(it) }
    }

    /**
     * Runs on every resume, so a subscription bought in the store hides the button when the room
     * returns.
     */
    fun updatePremiumButton() {
        if (IAPInfo.getInstance().isSubscribed()) {
            hidePremiumButton()
        } else {
            showPremiumButton("photoedit_beard_button")
        }
    }

    /**
     * The global flag follows isBeardUnlocked. It is reapplied on resume and after every
     * processing result.
     */
    fun updateScreenProtectionFromViewModel() {
        setScreenProtection(mViewModel.isBeardUnlocked())
    }

    override fun onApplyWindowInsets(
        v: View,
        systemBarInsets: Insets,
        originalInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // Insets are returned unchanged. This fragment applies no system bar padding of its own.
        return originalInsets
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.beard_main, container, false)
        return rootView
    }

    /**
     * Modes are reset before resources are released. Errors from destroying the buffer are
     * swallowed so the rest of the cleanup still runs. resetEditor runs after super, and only for
     * a live EditViewActivity.
     */
    override fun onDestroy() {
        StatusManager.getInstance().setMakeupMode(MakeupMode.UNDEFINED, false)
        StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED)
        try {
            imageBuffer.destroy()
        } catch (ignored: Throwable) {
        }
        mViewModel.releaseResources()
        resetContentAwareFill()
        viewerPanel?.viewer?.release()
        viewerPanel?.setWatermarkClickListener(null)
        super.onDestroy()
        val act = activity
        if (ConditionalGuards.isActivityAlive(act) && act is EditViewActivity) {
            act.resetEditor()
        }
    }

    override fun onResume() {
        super.onResume()
        updatePremiumButton()
        updateScreenProtectionFromViewModel()
    }

    /**
     * The order matters. The view model must exist before the source binding and the bottom bar.
     * The compare button and download hint must be looked up before results can arrive. The back
     * action that leaves the room is registered last, and its id is not kept.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupNoFacePanel()

        // The face count is read once for the page-view event. The no-face flag goes to the bottom
        // bar.
        val faceCount = FaceDataUnit.getFaceCount()
        val noFace = FaceDataUnit.hasNoFaces()
        initViewModel()
        bindSourceBuffer()
        addBeardPanel(noFace)
        addEditBarFragment()
        initSingleView(panelHeight())
        initCompareButton()
        initDownloadHint()
        updateFaceHint()
        registerBackAction { leaveFeatureRoom() }

        YMKPageViewFeatureRoomEvent.builder().faceCount(faceCount)
            .feature(YMKFeatures.EventFeature.Beard)
            .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
            .report()
    }

    /**
     * Returns null and registers nothing when the host is not an EditViewActivity.
     */
    fun registerBackAction(backRunnable: Runnable): Int? =
        editActivity()?.addRunnableToGate(backRunnable)

    // Swallows back presses by registering itself again each time it runs
    fun blockBack() {
        // Each run stores a fresh id, so pendingBackId always points at the live registration.
        pendingBackId = registerBackAction { blockBack() }
    }

    /**
     * commitAllowingStateLoss lets the transaction commit even after state has been saved, at the
     * cost of losing it on restore.
     */
    fun addFragment(@IdRes layoutId: Int, fragment: Fragment) {
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(layoutId, fragment)
        transaction.commitAllowingStateLoss()
    }

    /**
     * The bottom panel height. initSingleView uses it as the viewer's bottom margin.
     */
    fun panelHeight(): Int = ResourceUtils.getDimensionPixels(R.dimen.t110dp)

    fun editActivity(): EditViewActivity? = activity as? EditViewActivity

    companion object
}
