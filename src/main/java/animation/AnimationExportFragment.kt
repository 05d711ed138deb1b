/*
 * Shows a dialog for exporting the current photo animation, with a live cropped preview. The user
 * picks the format, crop ratio, video or GIF resolution, frame delay and duration, and each pick
 * is written into the shared exportConfig. The preview comes from a Timer that renders
 * photoEditView into a bitmap of cropSize and sets it on cropRotateView. Default selections wait
 * for the first such bitmap, because the selection methods do nothing until the crop view has an
 * image. startExport builds an AnimationExporter from exportConfig and hands it, with
 * exportListener, to photoEditView. The listener clears isExporting, then posts UI cleanup to the
 * main thread. onPause and onResume pause and restart a running export.
 */
package animation

import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.SeekBar
import app.context.PfCommon
import app.databinding.PhotoAnimationExportBinding
import w.dialogs.AlertDialog
import app.feature.FeatureTrialHelper
import app.imageutil.DialogManager
import app.imageutil.FloatSize
import app.imageutil.IntSize
import com.pf.makeupcam.camera.CanvasSize
import app.ui.AdLogger
import app.multilayer.IntentLauncher
import app.prefs.AnimationPreferences
import infodialog.ProgressDialogFragment
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.clflurry.YMKAnimationExport
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.unit.SpaceLimit
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.torletro.youperfect.pfphotoedit.FrameClock
import com.torletro.youperfect.pfphotoedit.GLPhotoEditView
import com.torletro.youperfect.widgetpool.croprotateview.CropRotateView
import com.torletro.youperfect.widgetpool.photoAnimation.AnimationErrorCode
import com.torletro.youperfect.widgetpool.photoAnimation.AnimationExportType
import com.torletro.youperfect.widgetpool.photoAnimation.AnimationResolutionType
import com.torletro.youperfect.widgetpool.photoAnimation.FrameTimeType
import com.torletro.youperfect.widgetpool.photoAnimation.GifResolutionType
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.common.utility.ResourceUtils
import dialog2.EdgeToEdgeDialogFragment
import java.io.File
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Takes the edit view it renders from, the image size that seeds every size in exportConfig, a
 * challenge flag that hides the trial, GIF and close controls, and a flag that only picks the
 * analytics source.
 */
class AnimationExportFragment(
    photoEditView: GLPhotoEditView?,
    imageSize: IntSize,
    isChallenge: Boolean,
    isAnimationFeature: Boolean
) : EdgeToEdgeDialogFragment() {

    /**
     * Set to null in onDestroyView, so later render and export calls made through it do nothing.
     */
    private var photoEditView: GLPhotoEditView? = photoEditView
    private val isChallenge: Boolean = isChallenge
    /**
     * Replaced, not reused, by startRenderTimer, because a java.util.Timer cannot schedule new
     * tasks once it has been cancelled.
     */
    private var timer: Timer = Timer()
    /**
     * The one mutable export configuration. Every selection method writes into it, and startExport
     * passes it to the exporter.
     */
    private val exportConfig: AnimationConfig = AnimationConfig(6.0)
    /**
     * Starts at the full image size, and computeCropSize then shrinks it to fit the crop view. A
     * zero area makes renderCropBitmap skip rendering.
     */
    private var cropSize: FloatSize = FloatSize(0.0f, 0.0f)
    /**
     * Holds the preview render subscriptions so onPause can dispose of any that are still pending.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * The four export-type buttons. selectExportType highlights only the one that is identical to
     * the clicked view.
     */
    private val typeViews: List<View> by lazy {
        listOf(binding.footerPanel, binding.rightPanel, binding.subHeaderLayout, binding.playbackLayout)
    }
    /**
     * The four video-resolution buttons used by selectResolution.
     */
    private val resolutionViews: List<View> by lazy {
        listOf(binding.progressUnit, binding.exportHintText, binding.progressLabel, binding.progressValue)
    }
    /**
     * The four GIF-resolution buttons used by selectGifResolution.
     */
    private val gifResolutionViews: List<View> by lazy {
        listOf(binding.rangeMinText, binding.rangeMaxText, binding.rangeTitleText, binding.progressPercentText)
    }
    /**
     * The four frame-delay buttons used by selectFrameTime.
     */
    private val frameTimeViews: List<View> by lazy {
        listOf(binding.thirdLabel, binding.stepLabel, binding.firstLabel, binding.secondLabel)
    }
    /**
     * Rows of crop options. showOnly makes exactly one visible for each export type.
     */
    private val cropTypeViews: List<View> by lazy {
        listOf(binding.filterScroll, binding.buttonRow, binding.stepsRow)
    }
    /**
     * Every crop-option button. selectCropRegion marks the clicked one as selected and the rest as
     * not selected.
     */
    private val cropRegionViews: List<View> by lazy {
        listOf(
            binding.tenthOptionLayout,
            binding.secondOptionLayout,
            binding.thirdOptionLayout,
            binding.fifthOptionLayout,
            binding.fourthOptionLayout,
            binding.sixthOptionLayout,
            binding.twelfthOptionLayout,
            binding.ninthOptionLayout,
            binding.sliderBackground,
            binding.headerLayout,
            binding.eleventhOptionLayout
        )
    }

    /**
     * Used only as the source of the analytics events, for both export and pageview.
     */
    private val source: YMKAnimationExport.Source = if (isAnimationFeature) {
        YMKAnimationExport.Source.animation
    } else {
        YMKAnimationExport.Source.effect
    }

    /**
     * Callbacks may arrive off the main thread. isExporting is cleared at once, so a new export is
     * allowed, while the UI work is posted to the main thread.
     */
    private val exportListener = object : ExportListener {
        override fun onStart() {
            FrameClock.saveFrameTime()
        }

        override fun onError(errorCode: AnimationErrorCode) {
            isExporting = false
            PfCommon.runOnMainThread { showExportError(errorCode) }
        }

        override fun onFinish() {
            isExporting = false
            PfCommon.runOnMainThread { resetExportState() }
        }

        override fun onCancel() {
            isExporting = false
            PfCommon.runOnMainThread { completeExport() }
        }

        override fun onProgress(progress: Float) {
            PfCommon.runOnMainThread { updateProgress(progress) }
        }

        // The posted runnable may run after the fragment is detached, so every UI step is guarded
        // by the alive and added checks.
        private fun resetExportState() {
            if (ConditionalGuards.isActivityAlive(activity) && isAdded) {
                dismissProgressDialog()
                updateTryoutState()
                exporter = null
            }
        }

        // A trial is used up before the alive check, so it is counted even if the fragment is
        // already gone.
        private fun completeExport() {
            if (!this@AnimationExportFragment.isChallenge) {
                FeatureTrialHelper.useAnimationTrial()
            }
            if (ConditionalGuards.isActivityAlive(activity) && isAdded) {
                dismissProgressDialog()
                updateTryoutState()
                // The path and GIF flag are read before exporter is cleared, because they come
                // from the exporter itself.
                val path = exporter?.getOutputPath()
                val isGif = exporter?.isGif() ?: false
                exporter = null
                exportCallback?.onExportFinished(path, isGif)
            }
        }

        // SaveError shows the disk-full message, and every other code shows the generic save
        // error. NONE is also logged as unexpected before the dialog is shown.
        private fun showExportError(code: AnimationErrorCode) {
            if (ConditionalGuards.isActivityAlive(activity) && isAdded) {
                dismissProgressDialog()
                updateTryoutState()
                exporter = null
                if (code == AnimationErrorCode.NONE) {
                    Log.error("Animation error", " Unexpected error code")
                    AdLogger.log("Unexpected error code")
                }
                val messageRes = if (code == AnimationErrorCode.SaveError) {
                    R.string.photo_picker_disk_full_warning
                } else {
                    R.string.animation_save_error
                }
                AlertDialog.ThemedBuilder(activity!!)
                    .setNoTitleStyle()
                    .setPositiveButton(R.string.dialog_Ok, null)
                    .setMessage(messageRes)
                    .show()
            }
        }

        // The progress fraction is scaled to a whole percent with truncation, so 0.375 becomes 37.
        private fun updateProgress(progress: Float) {
            progressDialog?.setProgress((progress * 100).toInt())
        }
    }

    /**
     * Fired when the user cancels the progress dialog, and routed to onCancelExport.
     */
    private val cancelCallback = DialogManager.CancelListener { onCancelExport() }
    /**
     * Attached to this fragment's dialog in bindClickListeners so back presses go through
     * onDialogKey.
     */
    private val keyListener = DialogInterface.OnKeyListener {
        dialogInterface, i, keyEvent -> onDialogKey(dialogInterface, i, keyEvent)
    }
    /**
     * True from the exporter hand-off in startExport until a listener callback. It blocks a second
     * start, and lets onPause and onResume pause or restart the running export.
     */
    private var isExporting = false
    /**
     * The exporter of the export in progress. It is kept so onResume can restart the export and
     * completeExport can read its output.
     */
    private var exporter: AnimationExporter? = null
    private var exportCallback: ExportCallback? = null
    /**
     * Guards showProcessingDialog against adding a second progress fragment. dismissProgressDialog
     * resets it.
     */
    private var isDialogShown = false
    private var progressDialog: ProgressDialogFragment? = null
    private var _binding: PhotoAnimationExportBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Reading it outside that window throws,
     * because the backing field is null there.
     */
    private val binding: PhotoAnimationExportBinding
        get() = _binding!!

    /**
     * The crop size and the box size both start at the full image size. The exported canvas gets
     * the image's integer width and height.
     */
    init {
        cropSize = imageSize.toSizeF()
        exportConfig.boxSize = imageSize.toSizeF()
        exportConfig.exportSize = CanvasSize(imageSize.widthValue, imageSize.heightValue)
    }

    /**
     * Wires every control, and also starts the preview timer. The Instagram and Facebook buttons
     * are hidden whenever PackageUtils.isNotGooglePlay() is true.
     */
    private fun bindClickListeners() {
        binding.footerPanel.setOnClickListener { view -> onMp4Click(view) }
        binding.rightPanel.setOnClickListener { view -> onGifClick(view) }
        binding.subHeaderLayout.setOnClickListener { view -> onInstagramClick(view) }
        binding.subHeaderLayout.visibility = if (PackageUtils.isNotGooglePlay()) View.GONE else View.VISIBLE
        binding.playbackLayout.setOnClickListener { view -> onFacebookClick(view) }
        binding.playbackLayout.visibility = if (PackageUtils.isNotGooglePlay()) View.GONE else View.VISIBLE
        binding.progressUnit.setOnClickListener { view -> on720pClick(view) }
        binding.exportHintText.setOnClickListener { view -> on1080pClick(view) }
        binding.progressLabel.setOnClickListener { view -> on2kClick(view) }
        binding.progressValue.setOnClickListener { view -> on4kClick(view) }
        binding.rangeMinText.setOnClickListener { view -> onGif360pClick(view) }
        binding.rangeMaxText.setOnClickListener { view -> onGif480pClick(view) }
        binding.rangeTitleText.setOnClickListener { view -> onGif720pClick(view) }
        binding.progressPercentText.setOnClickListener { view -> onGif1080pClick(view) }
        binding.thirdLabel.setOnClickListener { view -> onFrame50msClick(view) }
        binding.stepLabel.setOnClickListener { view -> onFrame100msClick(view) }
        binding.firstLabel.setOnClickListener { view -> onFrame200msClick(view) }
        binding.secondLabel.setOnClickListener { view -> onFrame400msClick(view) }
        startRenderTimer()
        binding.cropRotateView.setOnCropViewClickListener { event -> onCropViewTouch(event) }
        binding.endText.setOnClickListener { view -> onExportClick(view) }
        binding.rangeIcon.setOnClickListener { view -> onCloseClick(view) }
        // Routes the dialog's key events to onDialogKey so back can be swallowed during an export.
        dialog?.let { alertDialog -> alertDialog.setOnKeyListener(keyListener) }
        binding.progressSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Every 25 steps of the bar add 6 seconds, starting at 6 seconds
                val duration = (progress / 25) * 6 + 6
                exportConfig.duration = duration.toDouble()
                binding.startText.setText("${duration}s")
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        binding.rangeValueText.setOnClickListener { view -> onUnlockClick(view) }
        binding.captionText.setOnClickListener { view -> onFreeTryClick(view) }
        bindCropRegionClicks()
    }

    fun onFrame100msClick(view: View) {
        selectFrameTime(FrameTimeType.FrameTime100ms, view)
    }

    fun onFrame200msClick(view: View) {
        selectFrameTime(FrameTimeType.FrameTime200ms, view)
    }

    fun onFrame400msClick(view: View) {
        selectFrameTime(FrameTimeType.FrameTime400ms, view)
    }

    /**
     * A tap toggles the preview. If FrameClock is running, rendering stops and thumbnailView is
     * shown; otherwise rendering restarts and thumbnailView is hidden. It always returns true, so
     * the touch is consumed.
     */
    fun onCropViewTouch(event: MotionEvent): Boolean {
        binding.thumbnailView?.let {
            if (FrameClock.isRunning) {
                pauseExport()
                it.visibility = View.VISIBLE
            } else {
                startRenderTimer()
                it.visibility = View.GONE
            }
        }
        return true
    }

    fun onExportClick(view: View) {
        startExport()
    }

    /**
     * Uses the state-loss variant so closing still works after the activity has saved its state.
     */
    fun onCloseClick(view: View) {
        dismissAllowingStateLoss()
    }

    /**
     * Both store entry points open the same web store, differing only in the tag passed to
     * getWebStoreUrl.
     */
    fun onUnlockClick(view: View) {
        IntentLauncher.startIapWebStore(activity, IAPWebStoreHelper.getWebStoreUrl("export_animation_unlock"))
    }

    fun onFreeTryClick(view: View) {
        IntentLauncher.startIapWebStore(activity, IAPWebStoreHelper.getWebStoreUrl("export_animation_free_try_message"))
    }

    fun onMp4Click(view: View) {
        selectExportType(AnimationExportType.MP4, view)
    }

    fun onGifClick(view: View) {
        selectExportType(AnimationExportType.GIF, view)
    }

    fun onInstagramClick(view: View) {
        selectExportType(AnimationExportType.Instagram, view)
    }

    /**
     * A deliberately empty handler. While processing, it makes captionPanel swallow taps so the
     * controls underneath cannot be used.
     */
    fun ignoreClick(view: View) {}

    /**
     * Runs only after the first preview bitmap is set, because selectExportType and
     * selectCropRegion are no-ops before then. It re-enables the export button that
     * onActivityCreated disabled.
     */
    fun applyDefaultSelections() {
        selectExportType(AnimationExportType.MP4, binding.footerPanel)
        selectCropRegion(CropRotateView.CropRegionMode.ORIGINAL, binding.tenthOptionLayout)
        selectResolution(AnimationResolutionType.Resolution720P, binding.progressUnit)
        selectGifResolution(GifResolutionType.Resolution480P, binding.rangeMaxText)
        binding.endText.setEnabled(true)
    }

    /**
     * Asks the edit view to stop the current exporter. exporter may be null if no export is
     * running.
     */
    fun onCancelExport() {
        photoEditView?.stopAnimationExport(exporter)
    }

    /**
     * Consumes back on key-up while an export runs or while the progress dialog is attached.
     * Key-down and other keys return false, so the dialog handles them as usual.
     */
    fun onDialogKey(dialogInterface: DialogInterface, i: Int, keyEvent: KeyEvent): Boolean {
        if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (!isExporting) {
                val dialog = progressDialog
                if (dialog == null || !dialog.isAdded) {
                    return false
                }
            }
            return true
        }
        return false
    }

    fun onFacebookClick(view: View) {
        selectExportType(AnimationExportType.Facebook, view)
    }

    fun on720pClick(view: View) {
        selectResolution(AnimationResolutionType.Resolution720P, view)
    }

    fun on1080pClick(view: View) {
        selectResolution(AnimationResolutionType.Resolution1080P, view)
    }

    fun on2kClick(view: View) {
        selectResolution(AnimationResolutionType.Resolution2K, view)
    }

    fun on4kClick(view: View) {
        selectResolution(AnimationResolutionType.Resolution4K, view)
    }

    fun onGif360pClick(view: View) {
        selectGifResolution(GifResolutionType.Resolution360P, view)
    }

    fun onGif480pClick(view: View) {
        selectGifResolution(GifResolutionType.Resolution480P, view)
    }

    fun onGif720pClick(view: View) {
        selectGifResolution(GifResolutionType.Resolution720P, view)
    }

    fun onGif1080pClick(view: View) {
        selectGifResolution(GifResolutionType.Resolution1080P, view)
    }

    fun onFrame50msClick(view: View) {
        selectFrameTime(FrameTimeType.FrameTime50ms, view)
    }

    /**
     * Adds the progress fragment into the R.id.progressDialog container and shows captionPanel as
     * a tap-blocking overlay. It does nothing if a dialog is already shown, or if the fragment or
     * activity is gone.
     */
    fun showProcessingDialog() {
        if (!isDialogShown && isAdded) {
            val activity = activity
            if (activity != null && !activity.isDestroyed) {
                val dialog = ProgressDialogFragment()
                dialog.setMessage(ResourceUtils.getString(R.string.common_Processing))
                dialog.setProgressCancelable(true)
                dialog.setCancelListener(cancelCallback)
                progressDialog = dialog
                childFragmentManager.beginTransaction().replace(R.id.progressDialog, dialog).commitAllowingStateLoss()
                binding.captionPanel.visibility = View.VISIBLE
                binding.captionPanel.setOnClickListener { view -> ignoreClick(view) }
                isDialogShown = true
            }
        }
    }

    /**
     * Does nothing until the crop view holds a bitmap. The ruler is shown for every ratio except
     * ORIGINAL.
     */
    fun selectCropRegion(cropRatio: CropRotateView.CropRegionMode, selectedView: View) {
        if (binding.cropRotateView != null && binding.cropRotateView.getImageBitmap() != null) {
            exportConfig.cropRegionMode = cropRatio
            for (view in cropRegionViews) {
                view.setSelected(view == selectedView)
            }
            binding.cropRotateView.setCropRegionMode(cropRatio)
            binding.cropRotateView.setIsExportPageShowRuler(cropRatio != CropRotateView.CropRegionMode.ORIGINAL)
        }
    }

    /**
     * The checks run in order: output folder, free space, then re-entry. Only when all pass does
     * it log, show progress, snapshot the crop and start.
     */
    fun startExport() {
        if (!Exporter.createFolder(null, File(Exporter.getOutputFolderPath()))) {
            Log.error("PhotoAnimationExportPage", "create folder error.")
            return
        }
        if (!SpaceLimit.hasSpaceForFile("")) {
            showOutOfStorageDialog()
        } else if (isExporting) {
            AdLogger.log("Already export, do nothing.")
            Log.infoCode("Already export, do nothing")
        } else {
            AdLogger.log("Start export")
            Log.infoCode("Start export")
            showProcessingDialog()
            logExportEvent(exportConfig)
            // Stops preview rendering during the export. FrameClock is left running here.
            timer.cancel()
            binding.thumbnailView?.visibility = View.VISIBLE
            // Both rects are measured against boxSize, which init set to the full image size, so
            // they describe the crop in image dimensions rather than view pixels.
            exportConfig.cropSizeRect = binding.cropRotateView.getCropRect(exportConfig.boxSize.toSize())
            exportConfig.originalSizeRect = binding.cropRotateView.getFocusRect(exportConfig.boxSize.toSize())
            val animationExporter = AnimationExporter(exportConfig)
            exporter = animationExporter
            Log.infoCode(
                "Exporter type: ${exportConfig.exportType},  res: ${exportConfig.resolution}, " +
                    "size: ${exportConfig.exportSize}"
            )
            // Set before the hand-off so that a listener callback fired during exportAnimation can
            // clear it again.
            isExporting = true
            photoEditView?.exportAnimation(animationExporter, exportListener)
        }
    }

    /**
     * Also does nothing until the crop view has a bitmap. Each type switches the panel layout,
     * shows its own crop row and resets the crop: GIF and MP4 to ORIGINAL, Instagram to SQUARE,
     * Facebook to R16x9.
     */
    fun selectExportType(type: AnimationExportType, selectedView: View) {
        if (binding.cropRotateView != null && binding.cropRotateView.getImageBitmap() != null) {
            exportConfig.exportType = type
            for (view in typeViews) {
                view.setSelected(view == selectedView)
            }
            when (type) {
                AnimationExportType.GIF -> {
                    setExportTypeLayout(false)
                    showOnly(binding.filterScroll, cropTypeViews)
                    selectCropRegion(CropRotateView.CropRegionMode.ORIGINAL, binding.tenthOptionLayout)
                }
                AnimationExportType.MP4 -> {
                    setExportTypeLayout(true)
                    showOnly(binding.filterScroll, cropTypeViews)
                    selectCropRegion(CropRotateView.CropRegionMode.ORIGINAL, binding.tenthOptionLayout)
                }
                AnimationExportType.Instagram -> {
                    setExportTypeLayout(true)
                    showOnly(binding.buttonRow, cropTypeViews)
                    selectCropRegion(CropRotateView.CropRegionMode.SQUARE, binding.ninthOptionLayout)
                }
                AnimationExportType.Facebook -> {
                    setExportTypeLayout(true)
                    showOnly(binding.stepsRow, cropTypeViews)
                    selectCropRegion(CropRotateView.CropRegionMode.R16x9, binding.headerLayout)
                }
            }
        }
    }

    /**
     * Stops the preview timer and the frame clock. startRenderTimer undoes both.
     */
    fun pauseExport() {
        timer.cancel()
        FrameClock.stop()
    }

    /**
     * The first render fires after 100 ms, then every 50 ms on the timer's own thread. The
     * rendered bitmap is delivered on the main thread by renderCropBitmap.
     */
    fun startRenderTimer() {
        FrameClock.start()
        timer.cancel()
        timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                renderCropBitmap(null)
            }
        }, 100L, 50L)
    }

    /**
     * Stores the chosen delay in milliseconds; the four enum cases map to 50, 100, 200 and 400.
     */
    fun selectFrameTime(frameTime: FrameTimeType, selectedView: View) {
        exportConfig.frameDelay =
            when (frameTime) {
                FrameTimeType.FrameTime50ms -> 50L
                FrameTimeType.FrameTime100ms -> 100L
                FrameTimeType.FrameTime200ms -> 200L
                FrameTimeType.FrameTime400ms -> 400L
            }
        for (view in frameTimeViews) {
            view.setSelected(view == selectedView)
        }
    }

    fun selectResolution(quality: AnimationResolutionType, selectedView: View) {
        exportConfig.resolution = quality
        for (view in resolutionViews) {
            view.setSelected(view == selectedView)
        }
    }

    fun selectGifResolution(quality: GifResolutionType, selectedView: View) {
        exportConfig.gifResolution = quality
        for (view in gifResolutionViews) {
            view.setSelected(view == selectedView)
        }
    }

    /**
     * Rendering runs on the io scheduler and the result lands on the main thread, where onDone
     * runs after the bitmap is set. A render is requested after subscribing, even when the
     * subscription chain is null.
     */
    fun renderCropBitmap(onDone: Runnable? = null) {
        if (cropSize.width * cropSize.height == 0.0f) {
            return
        }
        photoEditView?.renderToBitmap(cropSize.width.toInt(), cropSize.height.toInt())
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { bitmap -> onBitmapReady(onDone, bitmap) },
                { throwable -> onBitmapError(throwable) }
            )
            ?.let { disposables.add(it) }
        photoEditView?.requestRender()
    }

    private fun onBitmapReady(onDone: Runnable?, bitmap: Bitmap) {
        binding.cropRotateView.setImageBitmap(bitmap)
        onDone?.run()
    }

    private fun onBitmapError(throwable: Throwable) {}

    /**
     * With premium export allowed and no challenge, the trial caption row is shown. When no trials
     * remain, the export button is swapped for the unlock button. Otherwise the normal export
     * button is shown and the trial row is hidden.
     */
    fun updateTryoutState() {
        val remainingTrials = FeatureTrialHelper.getRemainingAnimationTrials()
        if (FeatureTrialHelper.isPremiumExportAllowed() && !isChallenge) {
            binding.captionRow.visibility = View.VISIBLE
            if (remainingTrials == 0) {
                binding.endText.visibility = View.GONE
                binding.rangeValueText.visibility = View.VISIBLE
                showTryoutCount(0)
            } else {
                showTryoutCount(remainingTrials)
            }
        } else {
            binding.captionRow.visibility = View.GONE
            binding.endText.visibility = View.VISIBLE
            binding.rangeValueText.visibility = View.GONE
        }
    }

    /**
     * Always clears both flags, even when no dialog exists, so a later showProcessingDialog can
     * run.
     */
    fun dismissProgressDialog() {
        progressDialog?.let {
            childFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
            binding.captionPanel.visibility = View.GONE
        }
        progressDialog = null
        isDialogShown = false
    }

    /**
     * The same crop mode maps to different ratio labels depending on the type. For example,
     * Facebook with SQUARE logs "profile", Instagram with SQUARE logs "feed", and MP4 with R4x5
     * falls through to "original". GIF events carry no duration or resolution.
     */
    fun logExportEvent(configure: AnimationConfig) {
        val builder = YMKAnimationExport.Builder()
            .setOperation(YMKAnimationExport.Operation.export)
            .setSource(source)
        when (configure.exportType) {
            AnimationExportType.GIF -> builder.setType("gif")
            AnimationExportType.Instagram -> builder.setType("ig")
            AnimationExportType.Facebook -> builder.setType("fb")
            else -> builder.setType("video")
        }
        val mode = configure.cropRegionMode
        when (configure.exportType) {
            AnimationExportType.Instagram -> when (mode) {
                CropRotateView.CropRegionMode.R9x16 -> builder.setRatio("story")
                CropRotateView.CropRegionMode.R4x5 -> builder.setRatio("4:5")
                else -> builder.setRatio("feed")
            }
            AnimationExportType.Facebook -> when (mode) {
                CropRotateView.CropRegionMode.SQUARE -> builder.setRatio("profile")
                else -> builder.setRatio("cover")
            }
            else -> when (mode) {
                CropRotateView.CropRegionMode.R9x16 -> builder.setRatio("9:16")
                CropRotateView.CropRegionMode.SQUARE -> builder.setRatio("1:1")
                CropRotateView.CropRegionMode.R16x9 -> builder.setRatio("16:9")
                CropRotateView.CropRegionMode.R3x4 -> builder.setRatio("3:4")
                CropRotateView.CropRegionMode.R4x3 -> builder.setRatio("4:3")
                else -> builder.setRatio("original")
            }
        }
        if (configure.exportType != AnimationExportType.GIF) {
            builder.setDuration("${configure.duration.toInt()}s")
            when (configure.resolution) {
                AnimationResolutionType.Resolution1080P -> builder.setResolution("1080p")
                AnimationResolutionType.Resolution2K -> builder.setResolution("2k")
                AnimationResolutionType.Resolution4K -> builder.setResolution("4k")
                else -> builder.setResolution("720p")
            }
        }
        builder.send()
    }

    /**
     * Several buttons map to the same mode: story to R9x16, feed and frame square to SQUARE, cover
     * to R16x9. Each still keeps its own highlight, because selection compares views, not modes.
     */
    fun bindCropRegionClicks() {
        binding.tenthOptionLayout.setOnClickListener { view -> onCropOriginalClick(view) }
        binding.secondOptionLayout.setOnClickListener { view -> onCrop16x9Click(view) }
        binding.thirdOptionLayout.setOnClickListener { view -> onCropSquareClick(view) }
        binding.fourthOptionLayout.setOnClickListener { view -> onCrop3x4Click(view) }
        binding.fifthOptionLayout.setOnClickListener { view -> onCrop4x3Click(view) }
        binding.sixthOptionLayout.setOnClickListener { view -> onCrop9x16Click(view) }
        binding.twelfthOptionLayout.setOnClickListener { view -> onCropStoryClick(view) }
        binding.ninthOptionLayout.setOnClickListener { view -> onCropFeedClick(view) }
        binding.sliderBackground.setOnClickListener { view -> onCrop4x5Click(view) }
        binding.headerLayout.setOnClickListener { view -> onCropCoverClick(view) }
        binding.eleventhOptionLayout.setOnClickListener { view -> onCropFrameSquareClick(view) }
    }

    /**
     * The callback receives the output path and the GIF flag from completeExport, and is not
     * called when the fragment is no longer alive.
     */
    fun setExportCallback(callback: ExportCallback?) {
        exportCallback = callback
    }

    fun onCropOriginalClick(view: View) {
        selectCropRegion(CropRotateView.CropRegionMode.ORIGINAL, view)
    }

    fun onCrop16x9Click(view: View) {
        selectCropRegion(CropRotateView.CropRegionMode.R16x9, view)
    }

    fun onCropSquareClick(view: View) {
        selectCropRegion(CropRotateView.CropRegionMode.SQUARE, view)
    }

    fun onCrop3x4Click(view: View) {
        selectCropRegion(CropRotateView.CropRegionMode.R3x4, view)
    }

    fun onCrop4x3Click(view: View) {
        selectCropRegion(CropRotateView.CropRegionMode.R4x3, view)
    }

    fun onCrop9x16Click(view: View) {
        selectCropRegion(CropRotateView.CropRegionMode.R9x16, view)
    }

    fun onCropStoryClick(view: View) {
        selectCropRegion(CropRotateView.CropRegionMode.R9x16, view)
    }

    fun onCropFeedClick(view: View) {
        selectCropRegion(CropRotateView.CropRegionMode.SQUARE, view)
    }

    fun onCrop4x5Click(view: View) {
        selectCropRegion(CropRotateView.CropRegionMode.R4x5, view)
    }

    fun onCropCoverClick(view: View) {
        selectCropRegion(CropRotateView.CropRegionMode.R16x9, view)
    }

    fun onCropFrameSquareClick(view: View) {
        selectCropRegion(CropRotateView.CropRegionMode.SQUARE, view)
    }

    /**
     * Does nothing when the fragment has no activity.
     */
    private fun showOutOfStorageDialog() {
        activity?.let {
            AlertDialog.ThemedBuilder(it)
                .setNoTitleStyle()
                .setMessage(Globals.getInstance().getString(R.string.common_error_ran_out_of_storage))
                .setPositiveButton(R.string.dialog_Ok, null)
                .create()
                .show()
        }
    }

    /**
     * The singular string is used for one or fewer trials, with negative counts shown as 0. Users
     * holding any pro SKU get the subscribe-only wording. The whole text is underlined.
     */
    private fun showTryoutCount(num: Int) {
        val text = if (!IAPPrefHelper.hasAnyProSku()) {
            if (num <= 1) {
                getString(R.string.tryout_time_toast, max(num, 0))
            } else {
                getString(R.string.tryout_times_toast, num)
            }
        } else if (num <= 1) {
            getString(R.string.tryout_time_toast_only_can_subscribe, max(num, 0))
        } else {
            getString(R.string.tryout_times_toast_only_can_subscribe, num)
        }
        val spannableString = SpannableString(text)
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
        binding.captionText.setText(spannableString)
    }

    /**
     * true is passed for video types and false for GIF. The progress panel is never shown in
     * challenge mode. The GIF range panel and leftPanel both appear only when advanced export is
     * enabled.
     */
    fun setExportTypeLayout(showNormal: Boolean) {
        if (showNormal) {
            binding.sliderTrack.visibility = View.GONE
            binding.gridLayout.visibility = View.VISIBLE
            if (!isChallenge) {
                binding.progressPanel.visibility = View.VISIBLE
            }
            binding.rangePanel.visibility = View.GONE
        } else {
            binding.sliderTrack.visibility = View.VISIBLE
            binding.gridLayout.visibility = View.GONE
            binding.progressPanel.visibility = View.GONE
            if (Globals.isAdvancedExportEnabled()) {
                binding.rangePanel.visibility = View.VISIBLE
            } else {
                binding.rangePanel.visibility = View.GONE
            }
        }
        if (Globals.isAdvancedExportEnabled()) {
            binding.leftPanel.visibility = View.VISIBLE
        } else {
            binding.leftPanel.visibility = View.GONE
        }
    }

    /**
     * Hides everything first and then shows showView, so showView may also be in hideViews.
     */
    fun showOnly(showView: View, hideViews: List<View>?) {
        hideViews?.forEach { it.setVisibility(View.GONE) }
        showView.setVisibility(View.VISIBLE)
    }

    /**
     * Called only once the crop view's height is non-zero, so boxRatio has no zero divisor. An
     * image that already fits is kept at its own size and only aligned.
     */
    fun computeCropSize() {
        val width = cropSize.width
        val height = cropSize.height
        val boxWidth = binding.cropRotateView.width
        val boxHeight = binding.cropRotateView.height
        val boxRatio = boxWidth.toFloat() / boxHeight
        val originalRatio = width / height
        // Fit the image into the crop view, keeping its aspect ratio
        val fittedSize = if (originalRatio > boxRatio && width > boxWidth) {
            FloatSize(boxWidth.toFloat(), boxWidth / originalRatio)
        } else if (originalRatio <= boxRatio && height > boxHeight) {
            FloatSize(boxHeight * originalRatio, boxHeight.toFloat())
        } else {
            cropSize
        }
        // Round both sides down to multiples of 16
        val rounded = fittedSize.toRoundedSize()
        // Continuing the example, 1080 % 16 = 8 gives 1072 and 810 % 16 = 10 gives 800, so
        // cropSize becomes 1072 x 800. A side under 16 becomes 0, which stops rendering.
        val alignedWidth = rounded.w - rounded.w % 16
        val alignedHeight = rounded.h - rounded.h % 16
        cropSize = FloatSize(alignedWidth.toFloat(), alignedHeight.toFloat())
    }

    /**
     * The export button stays disabled until applyDefaultSelections runs after the first bitmap.
     * If the crop view is not yet measured, a layout listener waits for a non-zero height and
     * removes itself so sizing runs once.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val defaultSelections = Runnable { applyDefaultSelections() }
        binding.endText.setEnabled(false)
        if (binding.cropRotateView.height != 0) {
            computeCropSize()
            renderCropBitmap(defaultSelections)
        } else {
            binding.cropRotateView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (binding.cropRotateView.height != 0) {
                        binding.cropRotateView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        computeCropSize()
                        renderCropBitmap(defaultSelections)
                    }
                }
            })
        }
        binding.cropRotateView.cropMethod = CropRotateView.CropMethodMode.CROP_ONLY
        binding.cropRotateView.setIsExportPageShowRuler(false)
        bindClickListeners()
        // The frame delay defaults to 100 ms; it needs no bitmap, so it is applied at once.
        selectFrameTime(FrameTimeType.FrameTime100ms, binding.stepLabel)
        setExportTypeLayout(true)
        // Challenge mode hides the GIF button, the close control and the progress panel.
        if (isChallenge) {
            binding.rightPanel.visibility = View.GONE
            binding.closeLayout.visibility = View.GONE
            binding.progressPanel.visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Creates the binding that every other method reads. It lives until onDestroyView.
        _binding = PhotoAnimationExportBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Stops any running export and drops the edit view before clearing the binding, so no later
     * call reaches a destroyed view.
     */
    override fun onDestroyView() {
        photoEditView?.stopAnimationExport(exporter)
        photoEditView = null
        _binding = null
        super.onDestroyView()
    }

    /**
     * Pauses a running export, stops the preview, covers it with thumbnailView and disposes of
     * pending renders.
     */
    override fun onPause() {
        super.onPause()
        if (isExporting) {
            photoEditView?.pauseAnimationExport()
        }
        pauseExport()
        binding.thumbnailView.setVisibility(View.VISIBLE)
        disposables.clear()
    }

    /**
     * A running export is restarted with the same exporter and listener. The trial UI is refreshed
     * and a pageview event is sent on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (IAPInfo.getInstance().shouldShowBanner()) {
            AnimationPreferences.updateDailyUse()
        }
        FeatureTrialHelper.isFreeTrialAvailable()
        if (isExporting) {
            exporter?.let { photoEditView?.exportAnimation(it, exportListener) }
        }
        updateTryoutState()
        YMKAnimationExport.Builder()
            .setOperation(YMKAnimationExport.Operation.pageview)
            .setSource(source)
            .send()
    }

    /**
     * Implemented by the host to receive the finished file path, which may be null, and whether it
     * is a GIF.
     */
    interface ExportCallback {
        fun onExportFinished(filePath: String?, isGif: Boolean)
    }

    companion object
}
