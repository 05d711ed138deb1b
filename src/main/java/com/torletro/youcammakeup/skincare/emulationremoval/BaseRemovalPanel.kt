/*
 * Base fragment for an on/off removal effect inside an editing session. Subclasses supply the
 * feature, how the flag is written to `MakeupState`, the task info and how the switch is synced.
 * In `onActivityCreated` it sets up views and attaches the free-trial toast, registers a
 * face-visible listener and matches the switch to the current state. The listener is removed in
 * `onDestroyView`. Toggling the switch writes the state, runs an apply task and then calls
 * `onSwitchOn`. Image-state changes re-sync or disable the effect.
 */
package com.torletro.youcammakeup.skincare.emulationremoval

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.multilayer.IntentLauncher
import w.dialogs.BusyIndicatorDialog
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.unit.SwitchView
import com.torletro.youcammakeup.unit.sku.SkuPanel
import com.torletro.youcammakeup.utility.FreeTrialToastHelper
import com.google.common.util.concurrent.ListenableFuture
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

abstract class BaseRemovalPanel : EditingSessionPanel() {
    var freeTrialToastView: TextView? = null
        private set
    /**
     * Last value reported by the toggle, passed on to `applyMakeupState`.
     */
    private var switchOn = false
    private val statusListener by lazy { StatusListener() }
    var switchContainer: ViewGroup? = null
        private set
    /**
     * Lazy because it looks up a view in the edit layout, so it must not be read before that view
     * exists.
     */
    val switchPanel: SwitchView by lazy { ToggleListener(findEditView(R.id.unit_switch_button_container)) }

    open val freeTrialMessage: String?
        get() = ""

    abstract val effectFeature: Stylist.StylistFeature

    abstract val disabledVisibility: Int

    abstract fun applyMakeupState(makeupState: MakeupState?, bApply: Boolean)

    abstract fun buildTaskInfo(): BeautifierTaskInfo

    open fun setupViews() {
        // Hides the manual editing button using each subclass's chosen visibility; then the toast
        // container is attached.
        findEditView<View>(R.id.editingManualButton).visibility = disabledVisibility
        bindToastView()
    }

    abstract fun isEffectActive(makeupState: MakeupState?): Boolean

    open fun setPanelActivated(activated: Boolean) {
        switchPanel.setOn(activated)
    }

    open fun onSwitchOn() {}

    private fun registerStatusListener() {
        StatusManager.getInstance().addFaceVisibleListener(statusListener)
    }

    private fun unregisterStatusListener() {
        StatusManager.getInstance().removeFaceVisibleListener(statusListener)
    }

    private fun bindToastView() {
        // The helper may return null; then there is no click handler, and `freeTrialToastView`
        // stays null, which subclasses must check.
        switchContainer = FreeTrialToastHelper.addFakeToastToFragment(this, null)
        if (switchContainer != null) {
            switchContainer!!.setOnClickListener { view -> onToastClick(view) }
        }
        freeTrialToastView = if (switchContainer != null) {
            switchContainer!!.findViewById(R.id.freeTrialFakeToastTextView)
        } else {
            null
        }
    }

    private fun onToastClick(view: View) {
        // The subclass's `freeTrialMessage` is passed as the target to open in the store or a web
        // view.
        val url = freeTrialMessage
        IntentLauncher.openStoreOrWebView(getEmulationActivity(), url)
    }

    private fun setPanelClickable(clickable: Boolean) {
        switchPanel.setSwitchClickable(clickable)
    }

    /**
     * Snapshots the current edit state, then asks for the effect to be applied with a busy
     * "processing" indicator, tagged with the subclass's feature.
     */
    private fun applyEffect() {
        val makeupState = MakeupState(edit())
        val taskInfo = buildTaskInfo()
        applyStyleIfReady(
            Stylist.BeautifierTaskFactory.ApplyEffectTask(
                makeupState,
                taskInfo
            )
                .setBusyIndicator(true)
                .setBusyText(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                .setFeature(effectFeature)
                .build()
        )
    }

    abstract fun disableEffect(makeupState: MakeupState?)

    abstract fun syncSwitchState(makeupState: MakeupState?)

    /**
     * Ignores invalid events. Otherwise it tests the session's data edit center, but acts on the
     * current `edit()` state: it turns the effect off when it is inactive and resyncs the switch
     * when it is active.
     */
    override fun onImageStateChanged(result: ImageStateChangedEvent) {
        super.onImageStateChanged(result)
        val reason = result.getSessionState()
        if (!result.isValid()) {
            return
        }
        val makeupStateInfo = reason!!.getDataEditCenter()
        if (!isEffectActive(makeupStateInfo)) {
            disableEffect(edit())
        } else {
            syncSwitchState(edit())
        }
    }

    override fun runDefaultApply(): ListenableFuture<BeautifierTaskInfo> {
        // Leaves preview mode before the default apply runs, so the result is applied rather than
        // previewed.
        edit().setPreviewMode(false)
        return super.runDefaultApply()
    }

    /**
     * `setupViews` must run before the state sync, because syncing and `onSwitchOn` can touch the
     * switch and the toast container it creates.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
        registerStatusListener()

        if (isEffectActive(edit())) {
            syncSwitchState(edit())
            onSwitchOn()
        } else {
            disableEffect(edit())
        }
    }

    override fun getLayoutResId(): Int = R.layout.panel_beautify_switch_emulation

    /**
     * Inflates the same layout that `getLayoutResId` reports, without attaching it to `container`.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.panel_beautify_switch_emulation, container, false)

    override fun onDestroyView() {
        unregisterStatusListener()
        super.onDestroyView()
    }

    private val skuPanelListener: SkuPanel.SkuListener = object : SkuPanel.SkuListenerAdapter() {
        override fun onShown() {
            logPageView()
        }
    }

    override fun getSkuPanelState(): SkuPanel.SkuListener = skuPanelListener

    /**
     * While the user is touching, the switch is made unclickable; it becomes clickable again when
     * the touch ends.
     */
    private inner class StatusListener : StatusManager.FaceVisibleListener {
        override fun onFaceVisible(bTouch: Boolean) {
            setPanelClickable(!bTouch)
        }
    }

    /**
     * Order matters: the state flag is written before `applyEffect` snapshots `edit()`, so the
     * task sees the new value.
     */
    private inner class ToggleListener(rootView: View?) : SwitchView(rootView) {
        override fun onSwitchChanged(isOn: Boolean) {
            logEvent()
            switchOn = isOn
            applyMakeupState(edit(), switchOn)
            applyEffect()
            onSwitchOn()
        }
    }

    companion object {
        private fun logEvent() {
            // Ends the current apply-event session each time the switch changes.
            YMKApplyBaseEvent.endSession()
        }
    }
}
