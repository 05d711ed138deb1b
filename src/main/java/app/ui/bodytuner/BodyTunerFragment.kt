/*
 * Runs the body tuner page inside a parent app.multilayer.BodyTunerFragment. It loads a
 * size-limited preview into photoEditView, overlays a hidden PhotoClip of that preview that is
 * shown while compare is on, and then hands the view to the attached BaseLayerPanel. The panel
 * reports compare and slider events through panelListener, which either applies the export, asks
 * the parent for a purchase step, or closes the page. Applying exports the image through
 * imageHelper and then closes this page and the panel's edit view. setParentPanel must run before
 * any listener event, and attachChild must run before onActivityCreated for the panel to get its
 * helper.
 */
package app.ui.bodytuner

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import app.databinding.BodyTunerViewBinding
import app.dradezo.BodyTunerFeature
import app.ui.AdLogger
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent
import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegroupingViewModel
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.iap.IAPStruct
import com.torletro.youperfect.pfphotoedit.PhotoClip
import com.torletro.youperfect.widgetpool.panel.addphotopanel.BaseLayerPanel
import com.torletro.youperfect.widgetpool.panel.addphotopanel.BodyTunerImageHelper
import com.torletro.youperfect.widgetpool.panel.addphotopanel.CompareSliderListener
import com.torletro.youperfect.widgetpool.panel.addphotopanel.LayerImageHelper
import com.torletro.youperfect.widgetpool.panel.bodytunerpanel.BodyTunerSingleLayerPanel
import com.google.common.base.Stopwatch
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log
import com.pf.common.utility.ResourceUtils
import com.pf.ymk.model.YMKFeatures
import page.BasePageFragment
import java.util.concurrent.TimeUnit
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.SingleSource
import io.reactivex.Completable

/**
 * Each Rx subscription is passed to registerCallback under a handler key, so the returned
 * Disposable values are not used directly.
 */
@Suppress("CheckResult")
class BodyTunerFragment: BasePageFragment()  {
    companion object {
        private const val tag = "BodyTunerPage"
        /**
         * These keys pair registerCallback with unregisterCallback for the apply and cover-loading
         * subscriptions.
         */
        private const val handlerProcess = "onApplyPositive"
        /**
         * Long-edge limit given to BodyTunerImageHelper when it is created.
         */
        private const val maxLongEdge = 1600
        private const val handlerLoad = "loadCoverImage"
    }
    /**
     * Set in onCreateView and null before that, which is why view work goes through binding?.
     */
    private var binding: BodyTunerViewBinding? = null
    private var panel: BaseLayerPanel? = null
    /**
     * Holds the cover bitmap that setCompareEnabled shows or hides; it stays null if the view had
     * no cover rect.
     */
    private var coverClip: PhotoClip? = null
    /**
     * Assigned in onActivityCreated; loadCoverImage and beautyImageHelper read it afterwards.
     */
    lateinit var imageHelper: LayerImageHelper
    /**
     * Assigned only by setParentPanel; a listener callback or closePanel before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var parentFragment: app.multilayer.BodyTunerFragment

    /** The room that shows this page (its close, purchase and preview steps). */
    fun setParentPanel(parent: app.multilayer.BodyTunerFragment) {
        parentFragment = parent
    }
    private val panelListener: CompareSliderListener = object : CompareSliderListener {
        override fun onCompareStart() {
            // If compare is supported and the feature is active in the edit view, the purchase
            // step opens and nothing is applied. If compare is supported but the feature is not
            // active, the export runs. If the panel lacks compare support, the page closes.
            if (isCompareAvailable) {
                if (BodyTunerFeature.isActiveInEditView()) {
                    parentFragment.openIapWithCancel(null)
                } else {
                    applyBodyTuner()
                }
            } else {
                closePanel()
            }
            // Runs after every branch so that the status bar follows the current compare state.
            refreshCompareState()
        }

        override fun onCompareChanged(isCompareOn: Boolean) {
            setCompareEnabled(isCompareOn)
        }
        override fun onCompareEnd() {
            closePanel()
            refreshCompareState()
        }

        private fun isCompareEnabled(): Boolean {
            return isCompareAvailable && BodyTunerFeature.isActiveInEditView()
        }
        private fun refreshCompareState() {
            setStatusBarVisible(isCompareEnabled())
        }

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Only user drags request the preview, and each reported step calls showPayloadPreview
            // again; programmatic progress changes do nothing.
            if (fromUser) {
                val payloadPreviewInfo = IAPStruct.PayloadPreviewInfo()
                payloadPreviewInfo.type = "BodyReshape"
                payloadPreviewInfo.sourceType = "photoedit_body_tuner_panel"
                payloadPreviewInfo.backAction = "hide"
                // Read from CloudExportHelper.bodyTunerStatus at the moment of each call.
                payloadPreviewInfo.limit_times = CloudExportHelper.bodyTunerStatus
                parentFragment.showPayloadPreview(payloadPreviewInfo)
            }
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = BodyTunerViewBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        binding?.let {
            it.photoEditView.setBackgroundColor(-2055)
            it.photoEditView.initCoverOverlay()
            it.photoEditView.initViewModel(lifecycle, requireActivity())

            val activity: EditViewActivity = activity as EditViewActivity
            // The cast throws ClassCastException if the host activity is not an EditViewActivity.
            imageHelper = BodyTunerImageHelper(activity, it.photoEditView, maxLongEdge)

            // Needs imageHelper from the previous line.
            loadCoverImage()

            (panel as? BodyTunerSingleLayerPanel)?.setHelper(beautyImageHelper)
        }
    }
    override fun onResume() {
        super.onResume()
        // Uses the same condition as the listener's isCompareEnabled, applied again whenever the
        // page comes back to the front.
        setStatusBarVisible(isCompareAvailable && BodyTunerFeature.isActiveInEditView())
    }

    /**
     * A child that is not a BaseLayerPanel clears panel, which makes compare unavailable.
     */
    override fun attachChild(p: Fragment?) {
        this.panel = p as? BaseLayerPanel
        this.panel?.listener = panelListener
    }

    /**
     * False whenever no BaseLayerPanel is attached.
     */
    val isCompareAvailable: Boolean
        get() = panel?.hasCompareSupport() ?: false

    /**
     * This cast relies on onActivityCreated having stored a BodyTunerImageHelper.
     */
    private val beautyImageHelper: BodyTunerImageHelper
        get() = imageHelper as BodyTunerImageHelper

    private fun loadCoverImage() {
        val stopwatch = Stopwatch.createStarted()
        val handshape = (activity as EditViewActivity).showBusyIndicatorFor(0L, 0)
        // The chain sets the preview bitmap asynchronously as the view's image, wraps the bitmap
        // in a hidden PhotoClip, and then hands the view to the panel on the main thread.
        // doFinally closes the busy indicator and drops the key on success, error or dispose.
        imageHelper.loadPreviewImage(stopwatch)
            .flatMap { bitmap -> loadCoverBitmap(stopwatch, bitmap) }
            .map { bitmap -> setCoverClip(bitmap) }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                handshape.close()
                unregisterCallback(handlerLoad)
            }
            .subscribe( { applyCoverToPanel() }, { e -> ignoreError(e) } )
            .let { registerCallback(it, handlerLoad) }
    }

    private fun loadCoverBitmap(stopwatch: Stopwatch, bitmap: Bitmap): SingleSource<Bitmap>? {
        val cover = binding?.photoEditView?.setImageAsync(bitmap, false)
        Log.debug(tag, "[loadCoverImage][setCover] Time: " + stopwatch.elapsed(TimeUnit.MILLISECONDS))
        // Emits the original bitmap once setImageAsync completes, so the next step receives that
        // same bitmap.
        return cover?.toSingle { bitmap }
    }

    private fun setCoverClip(cover: Bitmap) {
        // Uses the view's cover rect; if the view or the rect is absent, coverClip becomes null
        // and toggling compare shows nothing.
        coverClip =
            binding?.photoEditView?.coverClip?.rect
                ?.let { rect -> PhotoClip(context, rect).apply {
                // Starts invisible so that the edited image shows until compare is switched on.
                setImage(cover, false); setImageVisible(false) }.also { binding?.photoEditView?.addRectangle(it) } }

    }

    private fun applyCoverToPanel() {
        // Skipped when the view is gone or no panel is attached.
        binding?.photoEditView?.let { panel?.onPhotoEditViewReady(it) }
    }

    /**
     * A load failure leaves the panel without an onPhotoEditViewReady call.
     */
    private fun ignoreError(e: Throwable?) {}

    fun closePanel(): Boolean {
        parentFragment.hideBodyTuner()
        // Always returns true.
        return true
    }

    private fun createApplyTask(): Completable {
        return imageHelper.exportImage(null)
    }

    private fun applyChanges() {
        val handshape = (activity as EditViewActivity).showBusyIndicatorFor(0L, 0)
        // The busy indicator stays open until the export ends. On success, this page closes and
        // then the panel's edit view closes. On failure, this page stays open, the edit view still
        // closes, and an out-of-memory error also shows a message.
        createApplyTask().observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                handshape.close()
                unregisterCallback(handlerProcess)
            }
            .subscribe(
                { Log.debug(tag, "finish apply").also { closePanel().also { panel?.closeEditView() } } },
                { e ->
                    if (e is OutOfMemoryError) AdLogger.show(ResourceUtils.getString(R.string.CAF_Message_Info_Out_Of_Memory))
                    Log.error(tag, e.message, e)
                    panel?.closeEditView()
                })
            .let { registerCallback(it, handlerProcess) }
    }

    private fun applyBodyTuner() {
        // Starts the export without waiting, so the analytics below are sent before it finishes,
        // whatever its outcome.
        applyChanges()

        val applyBaseEvent = YMKTryoutEvent(
            YMKFeatures.EventFeature.BodyTuner,
            YMKTryoutEvent.Page.FEATURE_ROOM,
            MakeupMenuBottomToolbarRegroupingViewModel.ItemType.BEAUTIFY
        )
        YMKApplyBaseEvent.logProtectUse(BodyTunerSingleLayerPanel.featureName, BodyTunerSingleLayerPanel.sourceName, applyBaseEvent)
        // Example: two bounding boxes in the panel's view model give a count of 2; a panel that is
        // not a BodyTunerSingleLayerPanel, or has no boxes list, gives 0.
        YMKApplyBaseEvent.logBodyCount((panel as? BodyTunerSingleLayerPanel)?.viewModel?.getBoundingBoxesUi()?.size ?: 0, applyBaseEvent)
        applyBaseEvent.build().send()
    }

    private fun setCompareEnabled(isCompareOn: Boolean) {
        coverClip?.setImageVisible(isCompareOn)
        // Redraws so that the changed clip visibility appears.
        binding?.photoEditView?.requestRender()
    }
}
