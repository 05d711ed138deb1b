/*
 * Drives a strength slider panel with three switch buttons (left, overall, right) and two seek
 * bars: a bidirectional bar at R.id.defaultSeekBar, whose raw position ProgressMapper converts to
 * and from a signed strength, and a one-sided bar whose position is the strength itself. Session
 * and image state events pick the sub type, reselect the overall button, read a float progress
 * from the makeup state, push it into both bars and pass it back through applyProgress. User drags
 * reach the nested seek bar units, which call onStrengthChanged to apply the value, run the
 * beautifier and toggle the editor's dismissed key. The three edited flags remember which button
 * is selected, so activation can be restored after a no-face state; applyProgress, onStateUpdated
 * and onPrepareEdit are empty hooks here.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.torletro.youcammakeup.clflurry.ReshapeMinerixHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent
import com.torletro.youcammakeup.kernelctrl.status.SessionState
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.unit.SeekBarUnit
import com.torletro.youcammakeup.unit.WorkUnits
import com.torletro.youcammakeup.unit.face.FaceDataUnit
import com.torletro.youcammakeup.utility.AbTestManager
import com.torletro.youcammakeup.utility.ColorResources
import com.torletro.youcammakeup.utility.ProgressMapper
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.ymk.model.ItemSubType
import w.dialogs.BusyIndicatorDialog

abstract class AbstractStrengthPanel : BeautifierSliderPanel() {
    /**
     * Built on first access from requireView(), so like the other lazy views it must not be read
     * before the panel's view exists; open so a subclass can supply its own unit.
     */
    open val noneBidirectSeekBar: SeekBarUnit by lazy { NoneBidirectSeekBarUnit(this, requireView()) }

    /**
     * Each button is looked up and given its click listener on first access, so reading one of
     * these is what wires its handler.
     */
    val leftButton: TextView by lazy { initLeftButton() }
    val overallButton: TextView by lazy { initOverallButton() }
    val rightButton: TextView by lazy { initRightButton() }
    private val selectedButton: TextView by lazy { initSelectedButton() }
    private val panelMainArea: ViewGroup by lazy { initPanelMainArea() }
    private val switchButtonContainer: View by lazy { initSwitchButtonContainer() }
    /**
     * The bidirectional bar; its listener converts positions with ProgressMapper and snaps this
     * same unit to the mapped position on every user change.
     */
    override val seekBarUnit: SeekBarUnit by lazy { BidirectSeekBarUnit(this, requireView()) }

    /**
     * After any select*Button call exactly one of these three is true; they are kept through a
     * no-face state so activation can be restored when a face returns.
     */
    var leftEdited = false
    var overallEdited = false
    var rightEdited = false

    /**
     * The panel has no edit state of its own; callers get null.
     */
    override fun getEditState(): MakeupState? = null
    override fun getItemSubType(): ItemSubType = subType

    /**
     * Reported by getItemSubType and defaults to NONE; the local subType values in initSubItems
     * and onSessionStateChanged shadow this field and leave it unchanged.
     */
    var subType: ItemSubType = ItemSubType.NONE

    override fun initSubItems() {
        // The show event goes out only when AbTestManager.isGroupB is false.
        if (!AbTestManager.isGroupB) {
            ReshapeMinerixHelper.sendShowEvent()
        }

        val subType = StatusManager.getInstance().itemSubType

        // The default onSubTypeChanged ignores the sub type and selects the overall button.
        onSubTypeChanged(subType)
    }

    /**
     * Order matters: onSubTypeChanged resets the edited flags before activation is recomputed from
     * them, and both bars are updated before onSelectionChanged reads the progress from edit()
     * again.
     */
    override fun onSessionStateChanged(newState: SessionState) {
        newState.imageStateInfo?.let { imageStateInfo ->
            val subType = imageStateInfo.itemSubType

            onSubTypeChanged(subType)
        }

        // With no face every button shows as inactive. Otherwise activation follows the edited
        // flags, which point to overall whenever imageStateInfo was present above.
        when (hasNoFace()) {
            true -> {
                overallButton.isActivated = false
                rightButton.isActivated = false
                leftButton.isActivated = false
            }
            else -> {
                overallButton.isActivated = overallEdited
                rightButton.isActivated = rightEdited
                leftButton.isActivated = leftEdited
            }
        }

        onStateUpdated()

        // makeupState must be non-null here, because the !! throws otherwise.
        val progress = getProgressValue(newState.makeupState!!)

        updateSeekBarProgress(progress)

        // The value read from the new state is written into the current edit() state, not into
        // newState.
        applyProgress(edit(), progress.toInt())

        onSelectionChanged(false)
        // A zero strength clears the editor's dismissed key and any other value marks the dialog
        // dismissed; nothing happens when editActivity is null.
        editActivity?.run {
            when (progress) {
                0f -> clearDismissedKey()
                else -> markDialogDismissed()
            }
        }
    }

    /**
     * Only brings button activation in line with the face state; unlike onSessionStateChanged it
     * leaves sub type and progress alone.
     */
    override fun onImageStateChanged(result: ImageStateChangedEvent) {
        super.onImageStateChanged(result)

        when (hasNoFace()) {
            true -> {
                overallButton.isActivated = false
                rightButton.isActivated = false
                leftButton.isActivated = false
            }
            else -> {
                overallButton.isActivated = overallEdited
                rightButton.isActivated = rightEdited
                leftButton.isActivated = leftEdited
            }
        }
    }

    /**
     * Values at or below -1000, and exactly -1, are shown as 0. The bidirectional bar gets the
     * mapped position and the one-sided bar only positive values: 40 gives 40, -30 gives 0, and -1
     * gives 0 on both bars, while -2 stays -2 on the bidirectional bar.
     */
    fun updateSeekBarProgress(progress: Float) {
        val target = if (progress <= -1000 || progress == -1f) {
            0f
        } else {
            progress
        }

        seekBarUnit.setProgressValue(ProgressMapper.toProgress(target.toInt()))
        noneBidirectSeekBar.setProgressValue(if (target > 0) target.toInt() else 0)
    }

    /**
     * Configures both bars, then reads the current strength and writes it back through
     * applyProgress, so the edit state and the bars agree from the start.
     */
    override fun setupSeekBar() {
        setupSeekBarUnit(seekBarUnit, true)
        setupSeekBarUnit(noneBidirectSeekBar, false)

        val progress = getProgressValue(edit())

        updateSeekBarProgress(progress)

        applyProgress(edit(), progress.toInt())
    }

    /**
     * Both bars get a stop action that runs the edit-context work unit with the processing text,
     * and both get setupZeroButton(false). Only the bidirectional bar gets the feature color and a
     * maximum of 220; the one-sided bar hides its progress text.
     */
    fun setupSeekBarUnit(seekBarUnit: SeekBarUnit, enableBidirect: Boolean) {
        seekBarUnit.setStopAction(WorkUnits.fromEditContext(this)
                .setTitleRes(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                .execute())

        if (enableBidirect) {
            seekBarUnit.setProgressColor(ColorResources.getColor2(R.color.seek_bar_progress_bg_feature_room))
            seekBarUnit.setMax(220)
        } else {
            seekBarUnit.setShowProgressText(false)
        }

        seekBarUnit.setupZeroButton(false)
    }

    /**
     * The default ignores subType and falls back to the overall button; subclasses override it to
     * choose another button.
     */
    open fun onSubTypeChanged(subType: ItemSubType) {
        selectOverallButton()
    }

    /**
     * Always returns to the bidirectional bar first. Showing the switch selects the overall button
     * unless forceReset is false, which keeps the current selection; hiding it leaves the edited
     * flags as they are.
     */
    fun updateAdvanceSeekBarVisibility(show: Boolean, forceReset: Boolean = true) {
        resetSeekBars()

        when {
            show -> {
                switchButtonContainer.visibility = View.VISIBLE

                if (forceReset) {
                    selectOverallButton()
                }
            }
            else -> hideSwitchButtonContainer()
        }
    }

    /**
     * Default layout shows the bidirectional bar and removes the one-sided bar; open so a subclass
     * can swap them.
     */
    open fun resetSeekBars() {
        seekBarUnit.setVisibilityMode(View.VISIBLE)
        noneBidirectSeekBar.setVisibilityMode(View.GONE)
    }

    override fun setupItemsByFaceCount() {
        super.setupItemsByFaceCount()

        // Stops after super if the fragment is no longer alive, so the lazy views are not looked
        // up on a dead view.
        if (!ConditionalGuards.isFragmentAlive(this)) {
            return
        }

        // Without a face the one-sided bar is disabled and the switch is dimmed to half alpha; the
        // bidirectional bar's enabled state is left to super.
        if (hasNoFace()) {
            noneBidirectSeekBar.setEnabled(false)

            switchButtonContainer.alpha = 0.5f
        } else {
            noneBidirectSeekBar.setEnabled(true)

            switchButtonContainer.alpha = 1f
        }
    }

    /**
     * Refreshes the adapter, syncs both bars from edit(), reloads face data and then calls the
     * onStateUpdated hook, in that order.
     */
    override fun onSelectionChanged(isFromUser: Boolean) {
        super.onSelectionChanged(isFromUser)

        notifyAdapterChanged()

        updateSeekBarProgress(getProgressValue(edit()))

        FaceDataUnit.refreshFaceData()

        onStateUpdated()
    }

    /**
     * Ignores changes that are not from the user, and calls made while isAttachedAlive() is false.
     * BeautifierSliderPanel.rollBackToOriginal runs before the new value is applied. While
     * isTracking is true the beautifier runs with both preview flags false; on release both are
     * true and onPreviewUpdated follows.
     */
    fun onStrengthChanged(progress: Int, fromUser: Boolean, isTracking: Boolean) {
        if (!fromUser || !isAttachedAlive()) {
            return
        }

        // Once this is set, both bars report busy and skip checkPremiumFromState on later drags.
        userChanged = true

        Log.debug("ReshapePanel", "progressChanged, progress: $progress, subtype: $subType")

        BeautifierSliderPanel.rollBackToOriginal()

        applyProgress(edit(), progress)

        onStateUpdated()

        val showPreview = isTracking.not()

        applyBeautifier(showPreview, showPreview)

        if (showPreview) {
            onPreviewUpdated()
        }

        editActivity?.run {
            when (progress) {
                0 -> clearDismissedKey()
                else -> markDialogDismissed()
            }
        }
    }

    /**
     * When the panel hides, only the bidirectional bar is reset, and the editor's dismissed key is
     * cleared.
     */
    override fun onHidden() {
        resetSeekBarProgress()

        editActivity?.clearDismissedKey()
    }

    /**
     * Puts the seek bar back at zero when the panel hides. Resets the bidirectional bar to the
     * mapped zero position, not to raw 0; a panel whose bar is one-sided (WrinkleRemovalPanel)
     * sets raw 0.
     */
    open fun resetSeekBarProgress() {
        seekBarUnit.setProgressValue(ProgressMapper.toProgress(0))
    }

    open fun onStateUpdated() {

    }

    override fun isPreviewEnabled(): Boolean {
        // Elvis binds tighter than &&, so this reads (isPreviewMode ?: true) && !shouldBeSavedToLook().
        return edit()?.isPreviewMode ?: true && !beautyMode.shouldBeSavedToLook()
    }

    /**
     * Only the regrouping case does anything: both seek bar backgrounds take the regrouping color
     * and both zero texts turn black. False leaves the current colors, and a null rootView skips
     * the change.
     */
    open fun applyRegroupingStyle(isRegrouping: Boolean, rootView: View?) {
        when (isRegrouping) {
            true -> {
                if (rootView != null) {
                    val styleColor = ContextCompat.getColor(requireContext(), R.color.regrouping_reshape_slider_background)

                    rootView.findViewById<View>(R.id.defaultSeekBar)?.setBackgroundColor(styleColor)
                    rootView.findViewById<View>(R.id.noneBidirectSeekBar)?.setBackgroundColor(styleColor)

                    seekBarUnit.setZeroTextColor(Color.BLACK)
                    noneBidirectSeekBar.setZeroTextColor(Color.BLACK)
                }
            }
            false -> {}
        }
    }

    /**
     * Empty here; subclasses write the strength into the makeup state. For the bidirectional bar
     * the value arrives already converted by ProgressMapper.
     */
    override fun applyProgress(makeupState: MakeupState, progress: Int) {
    }

    // Collapses the switch to the selected button only.
    private fun showSelectedText(selectedText: CharSequence) {
        // Shrinks the switch background to a third of its width over 150 ms, for example from 300
        // px to 100 px, hides the full button row and shows the selected button with the given
        // text; expandSelectedButton reverses this.
        val rawBgUnit = findPanelView(R.id.switchButtonBackground)
        val duration = 150L

        ValueAnimator.ofInt(rawBgUnit.width, rawBgUnit.width / 3)
                .setDuration(duration)
                .apply {
                    addUpdateListener { animation ->
                        rawBgUnit.layoutParams.width = animation.animatedValue as Int
                        rawBgUnit.requestLayout()
                    }
                }
                .start()

        findPanelView(R.id.extendLayout).visibility = View.GONE

        selectedButton.text = selectedText
        selectedButton.visibility = View.VISIBLE
    }

    fun setButtonTexts(@StringRes leftRes: Int, @StringRes overAllRes: Int, @StringRes rightRes: Int) {
        leftButton.setText(leftRes)

        overallButton.setText(overAllRes)

        rightButton.setText(rightRes)
    }

    /**
     * True when the editor activity has a tutorial panel.
     */
    fun hasActivityData(): Boolean {
        return editActivity.tutorialPanel != null
    }

    /**
     * Clears all three flags; each select*Button method calls this before setting its own flag.
     */
    fun resetEditedFlags() {
        leftEdited = false
        overallEdited = false
        rightEdited = false
    }

    open fun onPrepareEdit() {
    }

    /**
     * Activates the left button only when a face exists, copies its label to the collapsed button
     * and leaves leftEdited as the only true flag.
     */
    fun selectLeftButton() {
        overallButton.isActivated = false
        rightButton.isActivated = false
        leftButton.isActivated = !hasNoFace()
        selectedButton.text = leftButton.text

        resetEditedFlags()

        leftEdited = true
    }

    /**
     * Same selection steps as the left button, leaving overallEdited as the only true flag.
     */
    fun selectOverallButton() {
        overallButton.isActivated = !hasNoFace()
        rightButton.isActivated = false
        leftButton.isActivated = false
        selectedButton.text = overallButton.text

        resetEditedFlags()

        overallEdited = true
    }

    /**
     * Same selection steps as the left button, leaving rightEdited as the only true flag.
     */
    fun selectRightButton() {
        overallButton.isActivated = false
        rightButton.isActivated = !hasNoFace()
        leftButton.isActivated = false
        selectedButton.text = rightButton.text

        resetEditedFlags()

        rightEdited = true
    }

    private fun hideSwitchButtonContainer() {
        switchButtonContainer.visibility = View.GONE
    }

    /**
     * Clicking the button that is already active collapses the switch to it. Otherwise the button
     * is selected, the adapter is notified, the onPrepareEdit hook runs, and the bars are
     * refreshed from edit() before onStateRefresh. With no face no button is active, so a click
     * always takes the select branch.
     */
    private fun initLeftButton(): TextView {
        return (findPanelView(R.id.leftButton) as TextView).apply {
            setOnClickListener {
                when {
                    leftButton.isActivated -> showSelectedText(leftButton.text)
                    else -> {
                        selectLeftButton()
                        notifyAdapterChanged()
                        onPrepareEdit()

                        val state: MakeupState = edit()

                        updateSeekBarProgress(getProgressValue(state))

                        onStateRefresh()
                    }
                }
            }
        }
    }

    /**
     * Same click flow as the left button, applied to the overall button.
     */
    private fun initOverallButton(): TextView {
        return (findPanelView(R.id.overallButton) as TextView).apply {
            setOnClickListener {
                when {
                    overallButton.isActivated -> showSelectedText(overallButton.text)
                    else -> {
                        selectOverallButton()
                        notifyAdapterChanged()
                        onPrepareEdit()

                        val state: MakeupState = edit()

                        updateSeekBarProgress(getProgressValue(state))

                        onStateRefresh()
                    }
                }

            }
        }
    }

    /**
     * Same click flow as the left button, applied to the right button.
     */
    private fun initRightButton(): TextView {
        return (findPanelView(R.id.rightButton) as TextView).apply {
            setOnClickListener {
                when {
                    rightButton.isActivated -> showSelectedText(rightButton.text)
                    else -> {
                        selectRightButton()

                        notifyAdapterChanged()

                        onPrepareEdit()

                        val state: MakeupState = edit()

                        updateSeekBarProgress(getProgressValue(state))

                        onStateRefresh()
                    }
                }
            }
        }
    }

    /**
     * Clicking the collapsed button expands the switch again.
     */
    private fun initSelectedButton(): TextView {
        return (findPanelView(R.id.selectedButton) as TextView).apply {
            setOnClickListener {
                expandSelectedButton()
            }
        }
    }

    private fun initPanelMainArea(): ViewGroup {
        return findPanelView(R.id.panel_main_area) as ViewGroup
    }

    private fun initSwitchButtonContainer(): View {
        return findPanelView(R.id.switchButtonContainer)
    }

    // Expands the switch back to show all buttons.
    private fun expandSelectedButton() {
        val duration = 150L
        val rawBgUnit = findPanelView(R.id.switchButtonBackground)

        // Grows the background to three times its collapsed width, for example from 100 px to 300
        // px. The selected button hides when the animation starts, and the full button row comes
        // back only when it ends.
        ValueAnimator.ofInt(rawBgUnit.width, rawBgUnit.width * 3)
                .setDuration(duration)
                .apply {
                    addUpdateListener { animation ->
                        rawBgUnit.layoutParams.width = animation.animatedValue as Int
                        rawBgUnit.requestLayout()
                    }
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animator: Animator) {

                        }

                        override fun onAnimationEnd(animator: Animator) {
                            findPanelView(R.id.extendLayout).visibility = View.VISIBLE
                        }

                        override fun onAnimationCancel(animator: Animator) {

                        }

                        override fun onAnimationStart(animator: Animator) {
                            selectedButton.visibility = View.GONE
                        }

                    })
                }
                .start()
    }

    /**
     * Raw positions are converted with ProgressMapper before they reach the panel, and the
     * progress text shows the converted value.
     */
    private class BidirectSeekBarUnit(private val panel: AbstractStrengthPanel, rootView: View) : SeekBarUnit(rootView, R.id.defaultSeekBar, true) {
        override fun setEnabled(enabled: Boolean) {
            super.setEnabled(enabled)
            // The zero text is enabled and disabled together with the bar.
            setZeroTextEnabled(enabled)
        }

        override fun onProgressApplied(progress: Int, isFromUser: Boolean, trackingTouch: Boolean) {
            if (isFromUser) {
                // Converts the raw position to a strength, snaps this bar to that strength's exact
                // position, then applies it and runs the completion callback; changes that are not
                // from the user are ignored.
                val target = ProgressMapper.toValue(progress)

                panel.seekBarUnit.setProgressValue(ProgressMapper.toProgress(target))
                panel.onStrengthChanged(target, isFromUser, trackingTouch)

                panel.completionCallback?.invoke()
            }
        }

        override fun updateProgressText(seekBarValue: Int) {
            setZeroText(ProgressMapper.toValue(seekBarValue))
        }

        /**
         * Checks premium access before the first user drag of an edit session; once userChanged is
         * set, later drags skip the check.
         */
        override fun onStartTracking() {
            if (!panel.userChanged) {
                panel.checkPremiumFromState()
            }
        }

        /**
         * Reports busy once the user has changed a value in this panel.
         */
        override fun isBusy(): Boolean {
            return super.isBusy() || panel.userChanged
        }
    }

    /**
     * The raw position is passed on as the strength unchanged and shown as-is in the zero text.
     */
    private class NoneBidirectSeekBarUnit(private val panel: AbstractStrengthPanel, rootView: View) : SeekBarUnit(rootView, R.id.noneBidirectSeekBar) {
        override fun setEnabled(enabled: Boolean) {
            super.setEnabled(enabled)
            setZeroTextEnabled(enabled)
        }

        override fun onProgressApplied(progress: Int, isFromUser: Boolean, trackingTouch: Boolean) {
            if (isFromUser) {
                // Passes true for fromUser because only user changes reach this branch.
                panel.onStrengthChanged(progress, true, trackingTouch)
                panel.completionCallback?.invoke()
            }
        }

        override fun updateProgressText(seekBarValue: Int) {
            setZeroText(seekBarValue)
        }

        /**
         * Same check as the bidirectional bar: checkPremiumFromState runs only before the first
         * user change.
         */
        override fun onStartTracking() {
            if (!panel.userChanged) {
                panel.checkPremiumFromState()
            }
        }

        override fun isBusy(): Boolean {
            return super.isBusy() || panel.userChanged
        }
    }
}
