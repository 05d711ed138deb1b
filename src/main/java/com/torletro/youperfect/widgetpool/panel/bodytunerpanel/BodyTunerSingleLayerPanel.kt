/*
 * Connects a seek bar, a tool-list child fragment and a GL photo view to one BodyTunerViewModel.
 * When the user moves the slider, the selected tool's value is written to the view model and the
 * edit is marked. When the photo view is ready, the view model's filter group becomes its cover
 * filter. Coroutine helpers handle the later steps: set up bounding boxes after auto shaping,
 * reset tools on a body switch, and cache the helper's preview bitmap. That cached bitmap becomes
 * the cover source once a record is ready.
 */
package com.torletro.youperfect.widgetpool.panel.bodytunerpanel

import android.animation.Animator
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.SeekBar
import androidx.lifecycle.lifecycleScope
import app.body.BodyShapeParams
import app.imageutil.AnimationListener
import app.multilayer.ActivityHost
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ResourceUtils
import com.torletro.youperfect.pfphotoedit.GLPhotoEditView
import com.torletro.youperfect.widgetpool.panel.BaseEffectFragment
import face.data.FaceData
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

    /** The room's body-tuner state (filters, bodies, tools). */
    val viewModel: BodyTunerViewModel by lazy { BodyTunerViewModel(requireContext()) }
    private val logTag = "BodyTunerSingleLayerPanel"
    /**
     * Null until onPhotoEditViewReady runs, so every call made through getGlPhotoEditViewFor is
     * skipped before then.
     */
    private var glPhotoEditView: GLPhotoEditView? = null
    /**
     * Set through setHelper; if it is still null, runPostPreviewUpdate caches a null bitmap.
     */
    private var imageHelper: BodyTunerImageHelper? = null
    private var faceData: FaceData? = null
    /**
     * Cleared after a body switch.
     */
    private var visibilityFlag = true
    /**
     * Released by ResizeAnimatorListener when the resize animation ends.
     */
    private var animator: Animator? = null

    /** The preview the panel shows: the last one its image helper gave. */
    var previewBitmap: Bitmap? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept in the base class's panel field and also returned as the
        // fragment's view.
        panel = inflater.inflate(R.layout.panel_single_layer, container, false)
        return panel
    }

    /** The panel's bar (Close, Apply), the room's compare button and slider; its tool list in the panel's container. */
    override fun onPanelInit() {
        initBaseValue(BaseEffectFragment.SliderMode.SLIDER_IN_EDIT_VIEW, BaseEffectFragment.ButtonMode.BTN_SHOW, BaseEffectFragment.ButtonMode.BTN_HIDE)
        // The listener is registered before the tool fragment binds the same slider.
        effectSeekBar.setOnSeekBarChangeListener(sliderListener)
        val tools = BodyTunerFragment(clickDebouncer)
        tools.bindSlider(sliderPanel, effectSeekBar)
        tools.setViewModel(viewModel)
        // commitAllowingStateLoss lets the replace go through even after state is saved. If the
        // commit has not run yet, the lookup in onPhotoEditViewReady finds no fragment and the
        // texture rectangle is skipped.
        childFragmentManager.beginTransaction().replace(R.id.panelContainer, tools).commitAllowingStateLoss()
    }

    /** A user's move sets the selected tool's value on the body filter. */
    private val sliderListener = object : SeekBar.OnSeekBarChangeListener {
        // Only user moves with a selected tool change the tool; changes made in code reach only
        // the forwarded listener.
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            val tool = viewModel.selectedToolLive.value
            if (fromUser && tool != null) {
                tool.progress = progress
                viewModel.setToolValue(tool)
                viewModel.toolEditStatus.value = EditStatus.EDIT
            }
            // Every change is forwarded, whether or not a tool was selected.
            listener?.onProgressChanged(seekBar, progress, fromUser)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    /** The photo is shown: the body filter draws on it, and the tool list redraws it on each edit. */
    override fun onPhotoEditViewReady(glPhotoEditView: GLPhotoEditView) {
        this.glPhotoEditView = glPhotoEditView
        glPhotoEditView.setCoverFilter(viewModel.getFilterGroup())
        (childFragmentManager.findFragmentById(R.id.panelContainer) as? BodyTunerFragment)?.setTextureRectangle(glPhotoEditView.coverClip)
    }

    fun getGlPhotoEditViewFor(): GLPhotoEditView? = glPhotoEditView

    fun setHelper(helper: BodyTunerImageHelper) {
        imageHelper = helper
    }

    fun getPreviewProvider(): BodyTunerImageHelper? = imageHelper

    fun setCachedBitmap(bitmap: Bitmap?) {
        previewBitmap = bitmap
    }

    /** The face the room was opened on. */
    fun setFaceData(face: FaceData?) {
        faceData = face
    }

    /** The bottom panel's height, as the other multi-layer panels give it. */
    fun getPanelHeight(): Int = ResourceUtils.getDimensionPixels(R.dimen.multi_layer_panel_height)

    fun setVisibilityFlag(visible: Boolean) {
        visibilityFlag = visible
    }

    fun setAnimator(animator: Animator?) {
        this.animator = animator
    }

    private fun resetVisualState() {
        // Does nothing while no photo view is attached.
        glPhotoEditView?.requestRender()
    }

    private fun applyBusySession(busySession: BusySession) {
        // Closing the session ends the busy indicator shown by requestAfterAutoBodyShaper.
        busySession.close()
    }

    private fun onBusySession(busySession: BusySession) {
        busySession.close()
    }

    private fun resetPanelLayout() {
        view?.requestLayout()
    }

    /** The preview is loaded: the done button can be used (as the page-ready step does). */
    private fun onPanelReady() {
        setButtonEnabled(BaseEffectFragment.ButtonType.APPLY, true)
    }

    private fun launchBusySession(busySession: BusySession) {
        // The launch runs on Main because it is started from the GL queue event. The boxes are
        // built, passed to the gesture listener as clickable rectangles and rendered, and the busy
        // session is closed last so the indicator stays up until the UI is updated.
        this.lifecycleScope.launch(Dispatchers.Main) {
            this@BodyTunerSingleLayerPanel.viewModel.setupBoundingBoxes()
            this@BodyTunerSingleLayerPanel.viewModel.updateBoundingBoxesUi()
            getGlPhotoEditViewFor()?.setClickableRectanglesToBasicGestureListener(this@BodyTunerSingleLayerPanel.viewModel.getBoundingBoxesUi())
            Log.info(logTag, "Calling requestRender() again after setBoundingBoxesToRectHoleFilter")
            this@BodyTunerSingleLayerPanel.resetVisualState()
            this@BodyTunerSingleLayerPanel.viewModel.updateHasMultipleBoxes()
            applyBusySession(busySession)
        }
    }

    private suspend fun requestAfterAutoBodyShaper() {
        // If the activity is gone, it returns before any busy indicator is shown.
        if (!ConditionalGuards.isActivityAlive(this.activity)) {
            return
        }
        // The cast throws if the activity does not implement ActivityHost.
        val activityHost = this.activity as ActivityHost
        val busySession = activityHost.showBusyIndicator()
        this.viewModel.getFilterGroup().initFilterGroup()
        // Render with the prepared filters, then finish the UI update once the renderer has run
        getGlPhotoEditViewFor()?.requestRender()
        // The queued event runs on the GL thread after the render request.
        getGlPhotoEditViewFor()?.queueEvent {
            launchBusySession(busySession)
        }
    }

    private suspend fun requestAfterBodySwitching(index: Int, busySession: BusySession) {
        this.viewModel.selectBodyIndex(index)
        this.viewModel.setViewVisibleA(false)
        this.viewModel.resetToolValues()
        val bodyTunerViewModel: BodyTunerViewModel = this.viewModel
        // The !! throws if no tool is selected after the reset.
        bodyTunerViewModel.setToolValue(this.viewModel.getSelectedToolLive().getValue()!!)
        // Suspends the coroutine for 600 ms before the views are hidden.
        delay(600L)
        setVisibilityFlag(false)
        this.viewModel.setViewVisibleB(false)
        resetVisualState()
        // The busy session closes on Main only after the GL thread reaches this event, which comes
        // after the render request just above.
        getGlPhotoEditViewFor()?.queueEvent {
            this@BodyTunerSingleLayerPanel.lifecycleScope.launch(Dispatchers.Main) {
                onBusySession(busySession)
                this@BodyTunerSingleLayerPanel.resetPanelLayout()
            }
        }
    }

    private suspend fun runPostPreviewUpdate() {
        // The preview is fetched on the IO dispatcher. The result, even null, replaces the cached
        // bitmap.
        val bitmapInput = withContext(Dispatchers.IO) {
            getPreviewProvider()?.getPreviewBitmap()
        }
        setCachedBitmap(bitmapInput)
        onPanelReady()
        // onReset runs as the callback once the scale animation is cancelled.
        getGlPhotoEditViewFor()?.cancelScaleAnimation {
            this@BodyTunerSingleLayerPanel.onReset()
        }
        // A static flag set each time a preview update finishes.
        YMKSaveEvent.bodyTunerFlag = true
    }

    private suspend fun loadPreviewCoverSource(record: BodyShapeParams?, imageHelper: BodyTunerImageHelper): Bitmap? {
        if (record == null) {
            return null
        }
        // A ready record uses the cached preview, and any other record uses the helper's cover
        // bitmap. Either one being null returns null without saving anything.
        val bitmap = (if (record.ready) previewBitmap else imageHelper.getCoverBitmap()) ?: return null
        viewModel.saveRecordBitmap(record, bitmap)
        if (!record.ready) {
            // A record that is not ready is saved with its bitmap but leaves the filter group
            // unchanged.
            return bitmap
        }
        // A ready record starts a new session id, then feeds the bitmap to the image source and
        // the filter group and restores the record's selected index.
        viewModel.setSessionId(UUID.randomUUID())
        viewModel.updateImageSource(bitmap)
        viewModel.getFilterGroup().setSourceImage(bitmap)
        viewModel.getFilterGroup().updateSelectedIndex(record.selectedIndex)
        return bitmap
    }

    class ResizeAnimatorListener(
        val callback: () -> Unit,
        val group: RadioGroup?,
        val panel: BodyTunerSingleLayerPanel,
        val height: Int
    ) : AnimationListener() {

        override fun onAnimationEnd(animation: Animator) {
            // The callback runs before the group is resized.
            this.callback.invoke()
            val radioGroup = this.group
            if (radioGroup != null) {
                val p = radioGroup.layoutParams
                if (p != null) {
                    p.height = this.height
                }
                // Assigning the params again makes the group lay out with the new height.
                radioGroup.layoutParams = p
            }
            this.panel.setAnimator(null)
        }
    }

    companion object {
        /** The premium feature used on the panel, which the subscription page's event reports; cleared when the room closes. */
        @JvmField
        var featureName: String = ""

        /** Where the premium feature was started from, logged with featureName; nothing sets it yet. */
        @JvmField
        var sourceName: String = ""
    }
}
