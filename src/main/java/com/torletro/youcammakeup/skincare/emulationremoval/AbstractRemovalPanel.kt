/*
 * Runs a removal panel that has two seek bars and a three-button switch, where changing the
 * selected button reloads the intensity stored in the edit state. User drags on either bar reach
 * onProgressChanged. It writes the value into the edit state through applyIntensity, then
 * subscribes to a task source and applies the preview on the main thread, calling onSeekBarStopped
 * once the drag ends. Switch clicks, refreshState and session changes all re-read the stored
 * intensity and push it to both bars through setProgressDisplay. Views are looked up lazily, so
 * anything that touches them must run after the view exists.
 */
package com.torletro.youcammakeup.skincare.emulationremoval

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.status.SessionState
import com.torletro.youcammakeup.unit.SeekBarUnit
import com.torletro.youcammakeup.unit.WorkUnits
import com.torletro.youcammakeup.unit.face.FaceDataUnit
import com.torletro.youcammakeup.utility.ColorResources
import com.torletro.youcammakeup.utility.ProgressMapper
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log
import com.pf.ymk.model.ItemSubType
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import w.dialogs.BusyIndicatorDialog

abstract class AbstractRemovalPanel : BasePanel() {

    /**
     * Built on first use from requireView(), so reading it before the panel's view exists fails;
     * setupSeekBar configures it.
     */
    private val defaultSeekBarUnit: SeekBarUnit by lazy {
        DefaultSeekBarUnit(this, requireView())
    }

    private val noneBidirectSeekBarUnit: SeekBarUnit by lazy {
        NoneBidirectSeekBarUnit(this, requireView())
    }

    private val panelMainArea: ViewGroup by lazy {
        findView(R.id.panel_main_area) as ViewGroup
    }

    /**
     * Returned by getItemSubType; nothing in this class changes it from NONE.
     */
    var currentSubType: ItemSubType = ItemSubType.NONE

    private val switchButtonContainer: View by lazy {
        findView(R.id.switchButtonContainer)
    }

    /**
     * Each switch button attaches its click listener on first read, so the first access
     * (showOverallSelected in initViews) is what wires up the clicks.
     */
    private val leftButtonView: TextView by lazy {
        val button = findView(R.id.leftButton) as TextView
        button.setOnClickListener { onLeftButtonClick(it) }
        return@lazy button
    }

    private val overallButtonView: TextView by lazy {
        val button = findView(R.id.overallButton) as TextView
        button.setOnClickListener { onOverallButtonClick(it) }
        return@lazy button
    }

    private val rightButtonView: TextView by lazy {
        val button = findView(R.id.rightButton) as TextView
        button.setOnClickListener { onRightButtonClick(it) }
        return@lazy button
    }

    private val selectedButtonView: TextView by lazy {
        val button = findView(R.id.selectedButton) as TextView
        button.setOnClickListener { onSelectedButtonClick(it) }
        return@lazy button
    }

    val leftButton: TextView
        get() = leftButtonView

    val overallButton: TextView
        get() = overallButtonView

    val rightButton: TextView
        get() = rightButtonView

    val selectedButton: TextView
        get() = selectedButtonView

    val switchContainer: View
        get() = switchButtonContainer

    /**
     * Elvis binds tighter than &&. Compare is hidden when there is no edit or it is unmodified,
     * and the beauty mode is also not saved to a look.
     */
    override fun shouldHideCompare(): Boolean = edit()?.isModified()?.not() ?: true && !beautyMode.shouldBeSavedToLook()

    /**
     * Returns a fresh empty MakeupState on every read; subclasses override it to supply a preset.
     */
    override val makeupState: MakeupState? get() = MakeupState()

    override val seekBarUnit: SeekBarUnit get() = defaultSeekBarUnit

    open val noneBidirectSeekBar: SeekBarUnit
        get() = noneBidirectSeekBarUnit

    override fun getItemSubType(): ItemSubType = currentSubType

    /**
     * The default bar gets the progress colour and a max of 220, and the other bar has its zero
     * button turned off. The stored intensity is then shown on both and written back into the edit
     * state.
     */
    override fun setupSeekBar() {
        configureSeekBar(seekBarUnit, true)
        configureSeekBar(noneBidirectSeekBar, false)
        val value = getIntensity(edit())
        setProgressDisplay(value)
        applyIntensity(edit(), value.toInt())
    }

    /**
     * Selects overall before base initialisation; this is also the first read of the switch
     * buttons, which attaches their listeners.
     */
    override fun initViews() {
        showOverallSelected()
        super.initViews()
    }

    /**
     * Only user-driven changes while the panel is active are handled. The preview flag is raised
     * first, so both bars report busy and skip applyMakeupState on a new drag; in this class it is
     * lowered only in onProgressError. While tracking, the task source is an empty info, so each
     * drag step only updates the edit state and the beautifier task runs when the drag is
     * released.
     */
    fun onProgressChanged(progress: Int, fromUser: Boolean, tracking: Boolean) {
        if (fromUser && this.isActive) {
            setPreviewInProgress(true)
            Log.debug(TAG, "progressChanged, progress: $progress, subtype: $currentSubType")
            BasePanel.logApplyEvent()
            applyIntensity(edit(), progress)
            onExtraRefresh()
            val data = getTaskSource(tracking)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            Consumer { info -> handleBeautifierResult(tracking, info) },
                            Consumer { e -> onProgressError(e) }
                    )
            addSubscription(data)
        }
    }

    /**
     * Non-tracking results apply the preview with both flags true and then call onSeekBarStopped.
     * Tracking results pass false for both and stop there.
     */
    private fun handleBeautifierResult(tracking: Boolean, info: BeautifierTaskInfo) {
        applyPreview(!tracking, !tracking)
        if (!tracking) {
            onSeekBarStopped()
        }
    }

    private fun onProgressError(e: Throwable) {
        setPreviewInProgress(false)
        Log.errorWithThrowable(TAG, "progressChanged has exception", e)
    }

    /**
     * Refreshes the adapter, redisplays the stored intensity and dumps the original face data
     * before the subclass hook runs.
     */
    override fun refreshState() {
        super.refreshState()
        this.refreshAdapterState()
        val oldIntensity = getIntensity(edit())
        setProgressDisplay(oldIntensity)
        FaceDataUnit.dumpOriginalFaceData()
        onExtraRefresh()
    }

    /**
     * Clicking the already-active button collapses the switch to show its label. Clicking another
     * button selects it, then reloads the stored intensity for display and preview.
     */
    private fun onLeftButtonClick(view: View) {
        if (leftButton.isActivated) {
            animateSwitchToText(leftButton.text)
        } else {
            showLeftSelected()
            this.refreshAdapterState()
            val oldIntensity = getIntensity(edit())
            setProgressDisplay(oldIntensity)
            onPreviewRefresh()
        }
    }

    /**
     * Same pattern as onLeftButtonClick, for the overall button.
     */
    private fun onOverallButtonClick(view: View) {
        if (overallButton.isActivated) {
            animateSwitchToText(overallButton.text)
        } else {
            showOverallSelected()
            this.refreshAdapterState()
            val oldIntensity = getIntensity(edit())
            setProgressDisplay(oldIntensity)
            onPreviewRefresh()
        }
    }

    /**
     * Same pattern as onLeftButtonClick, for the right button.
     */
    private fun onRightButtonClick(view: View) {
        if (rightButton.isActivated) {
            animateSwitchToText(rightButton.text)
        } else {
            showRightSelected()
            this.refreshAdapterState()
            val oldIntensity = getIntensity(edit())
            setProgressDisplay(oldIntensity)
            onPreviewRefresh()
        }
    }

    /**
     * The collapsed switch shows only this button; clicking it expands back to all three.
     */
    private fun onSelectedButtonClick(view: View) {
        animateSwitchToDefault()
    }

    open fun onExtraRefresh() {
    }

    /**
     * Intensity is read from the new session state but applied to the current edit state, which
     * keeps the two in step.
     */
    override fun onSessionStateChanged(newState: SessionState) {
        val intensity = getIntensity(newState.dataEditCenter)
        setProgressDisplay(intensity)
        applyIntensity(edit(), intensity.toInt())
    }

    /**
     * Each bar gets a work unit with the processing message as its stop action, and progress text
     * is hidden on both.
     */
    fun configureSeekBar(seekBarUnit: SeekBarUnit, showZeroButton: Boolean) {
        val workUnit = WorkUnits.fromEmulationHost(this).setMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId).build()
        seekBarUnit.setStopAction(workUnit)
        if (showZeroButton) {
            seekBarUnit.setProgressColor(ColorResources.getColor2(R.color.seek_bar_progress_bg_feature_room))
            seekBarUnit.setMax(220)
        } else {
            seekBarUnit.setupZeroButton(false)
        }
        seekBarUnit.setShowProgressText(false)
    }

    /**
     * The default bar works in mapped positions and the other bar in raw intensity, so only the
     * first value is converted. The float is truncated, so 42.9 becomes 42.
     */
    fun setProgressDisplay(progress: Float) {
        seekBarUnit.setProgressValue(ProgressMapper.toSeekBarPosition(progress.toInt()))
        noneBidirectSeekBar.setProgressValue(progress.toInt())
    }

    /**
     * Resets only the default bar, to the position for zero; the other bar keeps its value.
     */
    override fun onEditFinished() {
        seekBarUnit.setProgressValue(ProgressMapper.toSeekBarPosition(0))
    }

    /**
     * No-op here; subclasses write the value into the state.
     */
    override fun applyIntensity(makeupState: MakeupState, intensity: Int) {
    }

    /**
     * Exactly one switch button is activated at a time, and selectedButton mirrors its label for
     * the collapsed view.
     */
    private fun showLeftSelected() {
        switchContainer.visibility = View.VISIBLE
        overallButton.isActivated = false
        rightButton.isActivated = false
        leftButton.isActivated = true
        selectedButton.text = leftButton.text
    }

    private fun showOverallSelected() {
        switchContainer.visibility = View.VISIBLE
        overallButton.isActivated = true
        rightButton.isActivated = false
        leftButton.isActivated = false
        selectedButton.text = overallButton.text
    }

    private fun showRightSelected() {
        switchContainer.visibility = View.VISIBLE
        overallButton.isActivated = false
        rightButton.isActivated = true
        leftButton.isActivated = false
        selectedButton.text = rightButton.text
    }

    /**
     * Shrinks the switch background to a third over 150 ms, for example 300 px to 100 px. The
     * expanded layout is hidden at once and selectedButton is shown with the given text.
     */
    fun animateSwitchToText(selectedText: CharSequence) {
        val backgroundView = findView(R.id.switchButtonBackground)
        val backgroundAnimator = ValueAnimator.ofInt(backgroundView.width, backgroundView.width / 3).setDuration(150)
        backgroundAnimator.addUpdateListener { animation ->
            val params = backgroundView.layoutParams
            params.width = animation.animatedValue as Int
            backgroundView.requestLayout()
        }
        backgroundAnimator.start()
        findView(R.id.extendLayout).visibility = View.GONE
        selectedButton.text = selectedText
        selectedButton.visibility = View.VISIBLE
    }

    /**
     * Triples the width over 150 ms, for example 100 px back to 300 px. selectedButton hides as
     * the animation starts, and the expanded layout reappears only when it ends.
     */
    fun animateSwitchToDefault() {
        val backgroundView = findView(R.id.switchButtonBackground)
        val backgroundAnimator = ValueAnimator.ofInt(backgroundView.width, backgroundView.width * 3).setDuration(150)
        backgroundAnimator.addUpdateListener { animation ->
            val params = backgroundView.layoutParams
            params.width = animation.animatedValue as Int
            backgroundView.requestLayout()
        }
        backgroundAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                findView(R.id.extendLayout).visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
                selectedButton.visibility = View.GONE
            }
        })
        backgroundAnimator.start()
    }

    /**
     * Builds the beautifier task for the current state; getTaskSource uses it only for
     * non-tracking changes.
     */
    abstract fun createBeautifierTask(): Single<BeautifierTaskInfo>

    // While tracking, an empty task info is emitted instead of running the beautifier.
    fun getTaskSource(tracking: Boolean): Single<BeautifierTaskInfo> {
        return if (tracking) Single.just(BeautifierTaskInfo.builder().build()) else createBeautifierTask()
    }

    fun hideSwitchContainer() {
        switchContainer.visibility = View.GONE
    }

    /**
     * Resets which bar is visible, then either selects overall or hides the switch.
     */
    fun setPanelShown(isShown: Boolean) {
        resetVisibilityModes()
        if (isShown) {
            showOverallSelected()
        } else {
            hideSwitchContainer()
        }
    }

    /**
     * Shows the default bar and hides the non-bidirectional one; it is open so subclasses can
     * choose otherwise.
     */
    open fun resetVisibilityModes() {
        seekBarUnit.setVisibilityMode(View.VISIBLE)
        noneBidirectSeekBar.setVisibilityMode(View.GONE)
    }

    /**
     * Bar whose positions are converted through ProgressMapper in both directions.
     */
    private class DefaultSeekBarUnit(private val panel: AbstractRemovalPanel, view: View) : SeekBarUnit(view, R.id.defaultSeekBar, true) {

        /**
         * Converting position to value and back snaps the thumb to the position of a whole value
         * before the value is forwarded. Programmatic changes are ignored here.
         */
        override fun onProgressApplied(progress: Int, progressFromUser: Boolean, isTracking: Boolean) {
            if (progressFromUser) {
                val newValue = ProgressMapper.fromSeekBarPosition(progress)
                val newProgress = ProgressMapper.toSeekBarPosition(newValue)
                panel.seekBarUnit.setProgressValue(newProgress)
                panel.onProgressChanged(newValue, progressFromUser, isTracking)
            }
        }

        /**
         * Applies the makeup state at drag start unless a preview is still in progress.
         */
        override fun onStartTracking() {
            if (!panel.isPreviewInProgress) {
                panel.applyMakeupState()
            }
        }

        /**
         * Also reports busy while the panel's preview is in progress.
         */
        override fun isBusy(): Boolean = super.isBusy() || panel.isPreviewInProgress

        override fun updateProgressText(seekBarValue: Int) {
            setZeroText(ProgressMapper.fromSeekBarPosition(seekBarValue))
        }
    }

    /**
     * Uses raw progress as the intensity and forwards every change; onProgressChanged itself drops
     * the ones not made by the user.
     */
    private class NoneBidirectSeekBarUnit(private val panel: AbstractRemovalPanel, view: View) : SeekBarUnit(view, R.id.noneBidirectSeekBar) {
        override fun isBusy(): Boolean {
            return super.isBusy() || panel.isPreviewInProgress
        }

        override fun onStartTracking() {
            if (!panel.isPreviewInProgress) {
                panel.applyMakeupState()
            }
        }

        override fun onProgressApplied(progress: Int, progressFromUser: Boolean, isTracking: Boolean) {
            panel.onProgressChanged(progress, progressFromUser, isTracking)
        }

        override fun updateProgressText(seekBarValue: Int) {
            setZeroText(seekBarValue)
        }
    }

    companion object {
        private const val TAG = "ReshapePanel"
    }
}
