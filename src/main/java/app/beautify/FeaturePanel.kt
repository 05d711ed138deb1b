/*
 * Base fragment for a beautify panel that turns one effect on or off with a switch and re-renders
 * the photo. Subclasses supply the feature, the task info and the hooks that read and write their
 * flag on MakeupState. This class calls those hooks when the activity is created, when the image
 * state changes and, through FeatureSwitchControl, when the switch flips. onActivityCreated runs
 * initViews before the hooks so the toast views are bound, and onDestroyView unregisters the
 * status listeners and resets the switch. The face count decides whether the switch is enabled.
 */
package app.beautify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.colorpicker.EditingSessionPanel
import app.context.PfCommon
import app.multilayer.IntentLauncher
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import com.torletro.youcammakeup.unit.SwitchView
import com.torletro.youcammakeup.unit.sku.SkuPanel
import com.torletro.youcammakeup.utility.FreeTrialToastHelper
import com.google.common.util.concurrent.ListenableFuture
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ConditionalGuards
import w.dialogs.BusyIndicatorDialog

abstract class FeaturePanel : EditingSessionPanel() {
    /**
     * The listener is created once on first use, so registration and removal see the same
     * instance.
     */
    private val statusListenerLazy = lazy { StatusListener() }
    internal val statusListener: StatusListener
        get() = statusListenerLazy.value

    // region Abstract methods
    abstract val featureOption: Stylist.StylistFeature
    abstract val editingButtonVisibility: Int
    /**
     * Decides, at start-up and after each image state change, whether applyMakeupSetting or
     * resetPanel runs.
     */
    abstract fun hasMakeupState(makeupState: MakeupState?): Boolean
    abstract fun buildTaskInfo(): BeautifierTaskInfo
    abstract fun logPageView()
    /**
     * FeatureSwitchControl calls this with the switch state before applyEdit, so its change to
     * edit() is already present when applyEdit wraps edit() in a new MakeupState.
     */
    abstract fun applyMakeupState(makeupState: MakeupState?, bApply: Boolean)
    abstract fun resetPanel(makeupState: MakeupState?)
    abstract fun applyMakeupSetting(makeupState: MakeupState?)
    // endregion

    // region Optional override
    open val freeTrialMessage: String? = ""

    /**
     * Called after a stored state is applied at start-up and after every switch change; it does
     * nothing by default.
     */
    open fun onPanelShown() {
    }

    /** The host's makeup mode changed: the panel hears the beauty mode now shown. */
    open fun onMakeupModeChanged(newMode: BeautyMode) {
    }
    // endregion

    private fun registerStatusListener() {
        StatusManager.getInstance().addFaceVisibleListener(statusListener)
        StatusManager.getInstance().addMakeupModeListener(statusListener)
    }

    private fun unregisterStatusListener() {
        StatusManager.getInstance().removeFaceVisibleListener(statusListener)
        StatusManager.getInstance().removeMakeupModeListener(statusListener)
    }

    private var switchControlLazy = newSwitchControlLazy()
    val switchControl: SwitchView
        get() = switchControlLazy.value

    /**
     * Looks up the switch container in the current view, so the switch must be read only after the
     * view exists.
     */
    private fun newSwitchControlLazy() = lazy { FeatureSwitchControl(this, findViewByResId(R.id.unit_switch_button_container)) }

    // region Views
    var freeTrialTextView: TextView? = null
    var containerView: ViewGroup? = null
    // endregion

    // region Init
    private fun bindViews() {
        containerView = FreeTrialToastHelper.addFakeToastToFragment(this, null)
        containerView?.setOnClickListener { IntentLauncher.openStoreOrWebView(activity, freeTrialMessage) }
        freeTrialTextView = containerView?.findViewById(R.id.freeTrialFakeToastTextView)
    }
    // endregion

    fun logApplyEvent() {
        YMKApplyBaseEvent.endSession()
    }

    fun applyEdit() {
        // Snapshots the current edit state and submits it with the subclass task info and feature,
        // showing a processing indicator.
        val makeupState = MakeupState(edit())
        val task = Stylist.BeautifierTaskFactory.ApplyEffectTask(makeupState, buildTaskInfo())
            .setBusyIndicator(true)
            .setBusyText(BusyIndicatorDialog.Text.PROCESSING.stringResId)
            .feature(featureOption)
            .build()
        startBeautifierTaskDefault(task)
    }

    fun setPanelClickable(clickable: Boolean) {
        switchControl.setSwitchClickable(clickable)
    }

    // region EditingSessionPanel
    open fun setPanelActivated(activated: Boolean) {
        switchControl.isOn = activated
    }

    open fun initViews() {
        updateFaceState()
        findViewByResId<View>(R.id.editingManualButton).visibility = editingButtonVisibility
        bindViews()
        // Posted so that face-dependent setup runs after the current main-thread work;
        // setupItemsByFaceCount checks that the fragment is still alive when it runs.
        PfCommon.postToMainThread { this.setupItemsByFaceCount() }
    }

    override fun onImageStateChanged(result: ImageStateChangedEvent) {
        super.onImageStateChanged(result)
        val state = result.sessionState
        // Unchanged states are ignored. A changed state must carry a non-null sessionState, or the
        // !! throws.
        if (!result.isStateChanged) {
            return
        }
        updateFaceList(state!!.imageStateInfo.faces)
        PfCommon.postToMainThread { this.setupItemsByFaceCount() }
        // A new image without this panel's state resets the panel to off; otherwise the switch
        // follows the stored value.
        if (!hasMakeupState(state.dataEditCenter)) {
            resetPanel(edit())
        } else {
            applyMakeupSetting(edit())
        }
    }

    private val skuPanelListener: SkuPanel.SkuListener = object : SkuPanel.SkuListenerAdapter() {
        override fun onPanelViewed() {
            logPageView()
        }
    }

    override fun getSkuPanelState(): SkuPanel.SkuListener {
        return skuPanelListener
    }

    override fun prepareSession(): ListenableFuture<BeautifierTaskInfo> {
        edit().setEditPending(false)
        return super.prepareSession()
    }

    override fun setupItemsByFaceCount() {
        super.setupItemsByFaceCount()
        if (!ConditionalGuards.isFragmentAlive(this)) {
            return
        }
        if (hasNoFace()) {
            // With no face the switch is disabled; it is re-enabled once a face is found.
            switchControl.disable()
        } else {
            switchControl.enable()
        }
    }
    // endregion

    // region Inner class
    internal inner class StatusListener : StatusManager.FaceVisibleListener, StatusManager.MakeupModeListener {
        override fun onFaceVisible(bTouch: Boolean) {
            setPanelClickable(!bTouch)
        }

        override fun onMakeupModeChanged(mode: MakeupMode) {
            // Forwards the beauty mode read from StatusManager, not the makeup mode passed in.
            this@FeaturePanel.onMakeupModeChanged(StatusManager.getInstance().getBeautyMode())
        }
    }
    // endregion

    // region Fragment overrides
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.panel_beautify_switch, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        registerStatusListener()

        // A stored state is restored and the panel-shown hook fires; otherwise the panel starts
        // reset to off.
        if (hasMakeupState(edit())) {
            applyMakeupSetting(edit())

            onPanelShown()
        } else {
            resetPanel(edit())
        }
    }

    override fun onDestroyView() {
        unregisterStatusListener()
        // A fresh lazy makes the next view build its own switch control instead of reusing the one
        // tied to the destroyed view.
        switchControlLazy = newSwitchControlLazy()
        super.onDestroyView()
    }
    // endregion

    var isSwitchOn = false
}
