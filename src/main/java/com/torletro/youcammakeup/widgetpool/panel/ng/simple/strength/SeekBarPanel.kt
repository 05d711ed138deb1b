/*
 * Drives a beautifier panel with two linked seek bars: a plain one whose progress is stored as is,
 * and a scaled one whose bar position ProgressMapper converts to and from the stored value.
 * setupSeekBar must run before either bar is used, because it installs their stop actions, loads
 * the current value and sets the scaled range. A user drag on either bar takes the same path:
 * apply to organ.edit(), re-render, and on release call onPreviewUpdated. setProgress pushes a
 * value set by code to both bars.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.torletro.youcammakeup.unit.SeekBarUnit
import com.torletro.youcammakeup.unit.WorkUnits
import com.torletro.youcammakeup.utility.ColorResources
import com.torletro.youcammakeup.utility.ProgressMapper
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import w.dialogs.BusyIndicatorDialog

abstract class SeekBarPanel : BeautifierSliderPanel() {
    /**
     * Each bar binds to whatever view the panel holds at first access, so it should first be
     * touched after the view exists.
     */
    override val seekBarUnit: SeekBarUnit by lazy { SeekBarHandler(this, view) }

    /**
     * Open so that a subclass can supply a different scaled bar.
     */
    open val scaledSeekBar: SeekBarUnit by lazy { ScaledSeekBarHandler(this, view) }

    override fun setupSeekBar() {
        seekBarUnit.apply {
            stopAction = WorkUnits
                .fromEditContext(this@SeekBarPanel)
                .setTitleRes(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                .execute()

            setupZeroButton(false)
            setShowProgressText(false)

            // Reads the stored value and writes it straight back, so the bar and the edit state
            // start out matching; a field the subclass treats as unset arrives as 0.
            val p = getProgressValue(edit()).toInt()
            setProgressValue(p)
            applyProgress(edit(), p)
        }

        scaledSeekBar.apply {
            stopAction = WorkUnits
                .fromEditContext(this@SeekBarPanel)
                .setTitleRes(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                .execute()

            setProgressColor(ColorResources.getColor2(R.color.seek_bar_progress_bg_feature_room))

            // Bar positions run from 0 to 220, and ProgressMapper turns them into stored values.
            setMax(220)
        }
    }

    /**
     * Takes a stored value: the plain bar shows it directly and the scaled bar shows its mapped
     * position.
     */
    override fun setProgress(progress: Int) {
        seekBarUnit.setProgressValue(progress)

        val newProgress = ProgressMapper.toProgress(progress)
        scaledSeekBar.setProgressValue(newProgress)
    }

    protected open fun applyRegroupingStyle(isRegrouping: Boolean, rootView: View?) {
        // Styles only in regrouping mode with a view present; a seek bar id that is not found is
        // skipped.
        if (isRegrouping && rootView != null) {
            val seekBarBackgroundColor = ContextCompat.getColor(
                requireContext(),
                R.color.regrouping_reshape_slider_background
            )
            rootView.findViewById<View>(R.id.seek_bar_unit_1)?.setBackgroundColor(seekBarBackgroundColor)
            rootView.findViewById<View>(R.id.seek_bar_unit_2)?.setBackgroundColor(seekBarBackgroundColor)

            val zeroTextColor = Color.BLACK
            seekBarUnit.setZeroTextColor(zeroTextColor)
            scaledSeekBar.setZeroTextColor(zeroTextColor)
        }
    }

    /**
     * The plain bar's position is the stored value itself, and its zero text shows the same
     * number.
     */
    class SeekBarHandler(private val organ: SeekBarPanel, root: View?) : SeekBarUnit.SeekBarUnit1(root) {
        override fun updateProgressText(progress: Int) {
            setZeroText(progress)
        }

        /**
         * Once the user has changed a value, the bar reports busy for the rest of the panel's
         * life.
         */
        override fun isBusy(): Boolean = super.isBusy() || organ.userChanged

        override fun onStartTracking() {
            // Checks premium access only before the first user change, so later drags do not
            // check again.
            if (!organ.userChanged) {
                organ.checkPremiumFromState()
            }
        }

        /**
         * Only user changes on an attached panel count. While dragging, the beautifier is applied
         * without recording history; the release records it and refreshes the preview.
         */
        override fun onProgressApplied(progress: Int, isFromUser: Boolean, isTracking: Boolean) {
            if (isFromUser && organ.isAttachedAlive) {
                organ.userChanged = true
                BeautifierSliderPanel.logApplyEvent()

                val editState = organ.edit()
                organ.applyProgress(editState, progress)
                organ.applyBeautifier(withBusyIndicator = false, recordHistory = !isTracking)

                if (!isTracking) {
                    organ.onPreviewUpdated()
                }

                // A progress of 0 clears the dismissed key, and any other value marks the dialog
                // dismissed.
                if (progress != 0) {
                    organ.editActivity?.markDialogDismissed()
                } else {
                    organ.editActivity?.clearDismissedKey()
                }

                organ.completionCallback?.invoke()
            }
        }
    }

    /**
     * The scaled bar's zero text shows the mapped value, and drags are stored as mapped values.
     */
    class ScaledSeekBarHandler(private val organ: SeekBarPanel, root: View?) : SeekBarUnit.SeekBarUnit2(root, true) {
        override fun updateProgressText(progress: Int) {
            setZeroText(ProgressMapper.toValue(progress))
        }

        override fun isBusy(): Boolean = super.isBusy() || organ.userChanged

        override fun onStartTracking() {
            if (!organ.userChanged) {
                organ.checkPremiumFromState()
            }
        }

        override fun onProgressApplied(progress: Int, isFromUser: Boolean, isTracking: Boolean) {
            if (isFromUser && organ.isAttachedAlive) {
                organ.userChanged = true
                BeautifierSliderPanel.logApplyEvent()

                // Snaps the drag to a position the mapper can represent: position p becomes value
                // v = toValue(p), and the bar moves to toProgress(v), so the bar and the stored
                // value agree.
                val asDefaultProgress = ProgressMapper.toValue(progress)
                val asSeekBarProgress = ProgressMapper.toProgress(asDefaultProgress)
                organ.scaledSeekBar.setProgressValue(asSeekBarProgress)

                val editState = organ.edit()
                organ.applyProgress(editState, asDefaultProgress)
                organ.applyBeautifier(withBusyIndicator = false, recordHistory = !isTracking)

                if (!isTracking) {
                    organ.onPreviewUpdated()
                }

                // This tests the raw bar position against 0, not the mapped value.
                if (progress != 0) {
                    organ.editActivity?.markDialogDismissed()
                } else {
                    organ.editActivity?.clearDismissedKey()
                }

                organ.completionCallback?.invoke()
            }
        }
    }
}
