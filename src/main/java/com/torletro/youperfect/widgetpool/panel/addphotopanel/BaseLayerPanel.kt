/*
 * Gives layer-editing panels shared lifecycle wiring and button handling. onActivityCreated runs
 * onPanelInit and bindButtons before the base fragment's own setup, then calls onEnter. Undo,
 * redo, clear and eraser clicks all end up in onViewClick, so subclasses handle them in one place.
 * Compare press and release set isPanelVisible and are reported to the CompareSliderListener.
 * Destroying the view releases resources, then disables apply and hides the controls.
 */
package com.torletro.youperfect.widgetpool.panel.addphotopanel

import android.os.Bundle
import android.view.View
import app.ui.AdLogger
import com.torletro.youperfect.pfphotoedit.GLPhotoEditView
import com.torletro.youcammakeup.widgetpool.toolbar.TopToolBar
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youperfect.widgetpool.panel.BaseEffectFragment
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log

open class BaseLayerPanel : BaseEffectFragment() {
    /**
     * Receives compare press, release, start and end notifications; while it is null those events
     * only change local state.
     */
    var listener: CompareSliderListener? = null

    /**
     * True only while the compare button is held, between onComparePress and onCompareRelease.
     */
    var isPanelVisible: Boolean = false

    init {
        globals = Globals.getInstance()
    }

    // region Override Methods

    open fun onPhotoEditViewReady(glPhotoEditView: GLPhotoEditView) {
    }

    open fun onViewClick(view: View) {

    }

    open fun releaseResources() {

    }

    /** Puts the panel back to its start state (the room's reset). */
    open fun resetPanel() {
        onReset()
    }

    /** The panel shows a compare button (initBaseValue's compare mode BTN_SHOW). */
    open fun hasCompareSupport(): Boolean = compareButton?.visibility == View.VISIBLE

    open fun applyAndClose() {
        // Apply is disabled before the controls are hidden, so no apply can follow the close.
        setButtonEnabled(BaseEffectFragment.ButtonType.APPLY, false)
        hideAllControls()
    }

    override fun onCompareRelease() {
        isPanelVisible = false
        listener?.onCompareChanged(false)
    }

    override fun onComparePress() {
        isPanelVisible = true
        listener?.onCompareChanged(true)
    }

    /**
     * Returning true marks the click as handled after the listener is told the compare has
     * started.
     */
    override fun onApplyClick(topToolBar: TopToolBar?): Boolean {
        AdLogger.log("ApplyBtn click.")
        listener?.onCompareStart()
        return true
    }

    /**
     * Ends the compare for the listener, then resets the panel; returning true marks back as
     * consumed.
     */
    override fun onBackPressed(): Boolean {
        AdLogger.showDebugWithDuration("BackBtn click. Or apply not enable.", 0)
        listener?.onCompareEnd()
        onReset()
        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Subclass setup and button binding both come before super.onActivityCreated, and onEnter
        // comes after it.
        onPanelInit()

        bindButtons()

        super.onActivityCreated(savedInstanceState)

        Log.debug(TAG, "onActivityCreated " + this.javaClass.simpleName)
        onEnter()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.debug(TAG, "onDestroy " + this.javaClass.simpleName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Subclass resources are freed before applyAndClose changes the buttons and controls.
        releaseResources()
        applyAndClose()
        Log.debug(TAG, "onDestroyView " + this.javaClass.simpleName)
    }

    // endregion

    // region Utility Methods

    open fun onPanelInit() {

    }

    open fun closeEditView() {
        val activity = getFragmentActivity()
        // The session state is refreshed only when the host is an EditViewActivity; the reset
        // happens in every case.
        if (activity is EditViewActivity) {
            activity.refreshSessionState()
        }
        onReset()
    }

    open fun bindButtons() {
        // Each button is optional, and a layout without it simply gets no listener.
        panel.findViewById<View?>(R.id.UndoBtn)?.apply {
            setOnClickListener(View.OnClickListener { view -> onUndoClicked(view) })
        }
        panel.findViewById<View?>(R.id.RedoBtn)?.apply {
            setOnClickListener(View.OnClickListener { view -> onRedoClicked(view) })
        }
        panel.findViewById<View?>(R.id.ClearBtn)?.apply {
            // Clear and eraser clicks go through clickDebouncer to throttle repeated taps, while
            // undo and redo do not.
            setOnClickListener(clickDebouncer.throttleClick(View.OnClickListener { view -> onClearClicked(view) }))
        }
        panel.findViewById<View?>(R.id.BottomEraserBtn)?.apply {
            setOnClickListener(clickDebouncer.throttleClick(View.OnClickListener { view -> onEraserClicked(view) }))
        }
    }

    fun onUndoClicked(view: View) {
        // All four handlers forward to onViewClick, which does nothing by default, so a subclass
        // tells the buttons apart by the view.
        onViewClick(view)
    }

    fun onRedoClicked(view: View) {
        onViewClick(view)
    }

    fun onClearClicked(view: View) {
        onViewClick(view)
    }

    fun onEraserClicked(view: View) {
        onViewClick(view)
    }

    // endregion

    // region Companion
    companion object {
        private const val TAG = "BaseLayerPanel"
    }
    // endregion
}
