package com.torletro.youperfect.widgetpool.panel.bodytunerpanel

import android.animation.Animator
import android.graphics.Bitmap
import android.widget.RadioGroup
import androidx.lifecycle.lifecycleScope
import app.body.BodyShapeParams
import app.imageutil.AnimationListener
import app.multilayer.ActivityHost
import com.torletro.youcammakeup.clflurry.YMKSaveEvent
import com.torletro.youcammakeup.unit.BusySession
import com.torletro.youperfect.widgetpool.panel.addphotopanel.BaseLayerPanel
import com.torletro.youperfect.widgetpool.panel.addphotopanel.BodyTunerImageHelper
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BodyTunerSingleLayerPanel : BaseLayerPanel() {

    private fun launchBusySession(busySession: BusySession) {
        this.lifecycleScope.launch(Dispatchers.Main) {
            this@BodyTunerSingleLayerPanel.viewModel.setupBoundingBoxes()
            this@BodyTunerSingleLayerPanel.viewModel.updateBoundingBoxesUi()
            // Give the gesture listener the freshly built box rectangles so taps can select a
            // body.
            getGlPhotoEditViewFor()?.setClickableRectanglesToBasicGestureListener(this@BodyTunerSingleLayerPanel.viewModel.getBoundingBoxesUi())
            Log.info(logTag, "Calling requestRender() again after setBoundingBoxesToRectHoleFilter")
            this@BodyTunerSingleLayerPanel.resetVisualState()
            this@BodyTunerSingleLayerPanel.viewModel.updateHasMultipleBoxes()
            applyBusySession(busySession)
        }
    }

    private suspend fun requestAfterAutoBodyShaper() {
        // Stop early when the activity is gone, since it is cast to ActivityHost right after.
        if (!ConditionalGuards.isActivityAlive(this.activity)) {
            return
        }
        val activityHost = this.activity as ActivityHost
        val busySession = activityHost.getBusySession()
        this.viewModel.getFilterGroup().prepareFilters()
        // Render with the prepared filters, then finish the UI update once the renderer has run
        getGlPhotoEditViewFor()?.requestRender()
        getGlPhotoEditViewFor()?.queueRendererTask {
            launchBusySession(busySession)
        }
    }

    private suspend fun requestAfterBodySwitching(index: Int, busySession: BusySession) {
        this.viewModel.selectBodyIndex(index)
        this.viewModel.setViewVisibleA(false)
        this.viewModel.resetToolValues()
        val bodyTunerViewModel: BodyTunerViewModel = this.viewModel
        // Throws if no tool is selected, because the selected-tool value is force-unwrapped.
        bodyTunerViewModel.setToolValue(this.viewModel.getSelectedToolLive().getValue()!!)
        // Wait 600 ms after applying the new body's tool value before hiding the views and
        // resetting the visual state.
        delay(600L)
        setVisibilityFlag(false)
        this.viewModel.setViewVisibleB(false)
        resetVisualState()
        // Finish the busy session and reset the layout on the main thread only after the renderer
        // has run its queued task, so the UI updates after the GL frame for the new body.
        getGlPhotoEditViewFor()?.queueRendererTask {
            this@BodyTunerSingleLayerPanel.lifecycleScope.launch(Dispatchers.Main) {
                onBusySession(busySession)
                this@BodyTunerSingleLayerPanel.resetPanelLayout()
            }
        }
    }

    private suspend fun runPostPreviewUpdate() {
        // Fetch the preview bitmap off the main thread, then resume on the caller's context to
        // update state.
        val bitmapInput = withContext(Dispatchers.IO) {
            getPreviewProvider()?.getPreviewBitmap()
        }
        setCachedBitmap(bitmapInput)
        onPanelReady()
        getGlPhotoEditViewFor()?.cancelScaleAnimation {
            this@BodyTunerSingleLayerPanel.onReset()
        }
        YMKSaveEvent.bodyTunerFlag = true
    }

    private suspend fun loadPreviewCoverSource(record: BodyShapeParams?, imageHelper: BodyTunerImageHelper): Bitmap? {
        if (record == null) {
            return null
        }
        // A ready record uses the current preview bitmap, and any other record uses the helper's
        // cover bitmap. If that bitmap is null, return null without saving anything.
        val bitmap = (if (record.isReady()) previewBitmap else imageHelper.getCoverBitmap()) ?: return null
        viewModel.saveRecordBitmap(record, bitmap)
        // A record that is not ready only stores its bitmap and does not replace the session or
        // the filter source.
        if (!record.isReady()) {
            return bitmap
        }
        // A ready record starts a new session and points the filter group at this bitmap and at
        // the record's selected index.
        viewModel.setSessionId(UUID.randomUUID())
        viewModel.updateImageSource(bitmap)
        viewModel.getFilterGroup().setSourceBitmap(bitmap)
        viewModel.getFilterGroup().setSelectedIndex(record.getSelectedIndex())
        return bitmap
    }

    class ResizeAnimatorListener(
        val callback: () -> Unit,
        val group: RadioGroup?,
        val panel: BodyTunerSingleLayerPanel,
        val height: Int
    ) : AnimationListener() {

        /**
         * Run the callback first, then apply the final height to the radio group and clear the
         * panel's animator reference.
         */
        override fun onAnimationEnd(animation: Animator) {
            this.callback.invoke()
            val radioGroup = this.group
            if (radioGroup != null) {
                val p = radioGroup.layoutParams
                if (p != null) {
                    p.height = this.height
                }
                radioGroup.layoutParams = p
            }
            this.panel.setAnimator(null)
        }
    }

    companion object {
        /** The premium feature used on the panel, which the subscription page's event reports; cleared when the room closes. */
        @JvmField
        var featureName: String = ""
    }
}
