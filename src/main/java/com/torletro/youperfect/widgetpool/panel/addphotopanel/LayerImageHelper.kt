/*
 * Loads the current photo as a bitmap for the add-photo panel and then exports an edited bitmap
 * back into the session. The bitmap comes from a beautifier task when original quality is needed
 * or the cutout or background settings are changed; otherwise it comes from the view engine's
 * buffer, and in both cases it is copied into a fresh buffer before conversion. loadPreviewImage
 * sets maxSize and useScaledPreview, and onCoverImageLoaded and the scale function then set
 * targetSize and previewSize, so getCoverBitmap renders at the size of the most recent load.
 * exportImage chains that load into exportBitmap. exportBitmap writes files, re-detects faces,
 * builds a new global image state, runs the effect task, replaces the view engine buffer and saves
 * the state.
 */
package com.torletro.youperfect.widgetpool.panel.addphotopanel

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.AsyncTask

import com.torletro.youperfect.pfphotoedit.GLPhotoEditView

import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.core.ImageBufferBridge
import com.torletro.youcammakeup.jniproxy.CImageBuffer
import com.torletro.youcammakeup.jniproxy.UIFaceBrow
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.ImageBufferHelper
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.CombinedMakeupState
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.kernelctrl.status.SessionManager
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.SessionRestoreUtil
import com.google.common.base.Stopwatch
import com.google.common.util.concurrent.Uninterruptibles
import com.pf.common.concurrent.CallingThread
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode

import app.makeup.edit.EditSessionHolder

import futures.asSingle

import app.imageutil.IntSize

import makeup.ReshapeIntensityUnit

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleSource

import io.reactivex.functions.Function

import io.reactivex.schedulers.Schedulers

import app.state.BeautifierCommitHelper

import java.io.File
import java.util.ArrayList
import java.util.concurrent.TimeUnit

open class LayerImageHelper(
  private val activity: EditViewActivity,
  val view: GLPhotoEditView,
  private var previewMaxSize: Int
) {
  companion object {
    private const val TAG = "LayerImageHelper"

    /**
     * Keeps the aspect ratio and clamps the longer side to maxSize, never enlarging; the shorter
     * side uses integer division, so 4000x3000 with maxSize 2000 gives 2000x1500. A square image
     * takes the height branch.
     */
    fun computeScaledSize(width: Int, height: Int, maxSize: Int): IntSize {
      return if (width > height) {
        val newMW: Int = Math.min(width, maxSize)
        IntSize(newMW, newMW * height / width)
      } else {
        val newMH: Int = Math.min(height, maxSize)
        IntSize(newMH * width / height, newMH)
      }
    }

    /**
     * Loads a copy of the current image, applying the beautifier first when requested and needed.
     */
    fun loadCurrentImageIdPreviewImage(isNeedApply: Boolean): Bitmap? {
      var bitmap: Bitmap? = null
      try {
        val settings: BeautifySetting = BeautifierEditCenter.getInstance().getBeautifySetting()
        // The beautifier runs only when the caller asks for it and there is a cutout change or
        // background info; the wait blocks the calling thread and ignores interrupts.
        val sourceBitmap = if (isNeedApply && (settings.cutoutSetting.isChanged() || settings.backgroundSetting.hasBackgroundInfo())) {
          Uninterruptibles.getUninterruptibly(
            BeautifierManager.getInstance().submitBeautifierSetting(settings, false)
          ).resultBuffer.toBitmap()
        } else {
          val imageBufferWrapper = ViewEngine
            .getInstance()
            .getImageBuffer(StatusManager.getInstance().imageId, 1.0, null)
            ?: return null.also {
              Log.error(TAG, "imageBufferWrapper == null")
            }
          imageBufferWrapper.toBitmap()
        }
        // Copies the pixels into a second buffer allocated with the same shape, creates the bitmap
        // from that copy, and then releases both buffers.
        val sourceBuffer = ImageBufferWrapper()
        sourceBuffer.initFromBitmap(sourceBitmap)
        val copyBuffer = ImageBufferWrapper()
        copyBuffer.allocateLike(sourceBuffer)
        CImageBuffer.copy(sourceBuffer.imageBuffer, copyBuffer.imageBuffer)
        bitmap = ImageBufferHelper.createBitmap(copyBuffer, false)
        sourceBuffer.release()
        copyBuffer.release()
      } catch (e: Exception) {
        Log.e(TAG, "loadCurrentImageIdPreviewImage", e)
      }
      return bitmap
    }
  }

  /**
   * Written by loadPreviewImage on every load and read later by the scale function when it runs.
   */
  var useScaledPreview = false
    private set
  /**
   * The reference is fixed, and updatePreviewSize changes its width and height in place.
   */
  val previewSize = IntSize(0, 0)
  /**
   * Max photo size of the current photo quality
   */
  var maxSize = 0
    private set
  /**
   * Size of the loaded cover bitmap, reduced to the preview size when useScaledPreview is true
   */
  private var targetSize = IntSize()

  /**
   * Writes the buffer to the large photo directory only for large photos, creating that one
   * directory level if it is missing. For other photos it returns an empty string, which
   * exportBitmap stores as the large photo path.
   */
  fun exportToFile(imageID: Long, resultBuffer: ImageBufferWrapper): String {

    var resultFilePath = ""
    if (PhotoQuality.isLargePhoto(imageID)) {
      val largePhotoPath: String = StatusManager.getLargePhotoPath()
      val fs = File(largePhotoPath)
      if (!fs.exists()) fs.mkdir()
      resultFilePath = ImageBufferHelper.dumpImageDataToFile(resultBuffer, largePhotoPath)
    }
    return resultFilePath
  }

  /**
   * preExportAction runs right away on the caller's thread, before anything subscribes to the
   * returned Single.
   */
  open fun createExportObservable(preExportAction: Runnable?): Single<Bitmap> {
    preExportAction?.run()
    return loadPreviewImage(stopwatch = null)
  }

  /**
   * Loads the cover image of the current photo, scaled to the preview size when useScaledPreview is true.
   */
  fun loadPreviewImage(stopwatch: Stopwatch?): Single<Bitmap> {
    // Read again on each load, so a change of photo quality takes effect on the next call.
    maxSize = PhotoQuality.getMaxPhotoSize() // get max photo size
    // use the scaled preview only if the preview max size is smaller & original is cached
    useScaledPreview = (previewMaxSize < maxSize && isOriginalCached)
    return loadSourceBitmap(
      decodeOriginal = !useScaledPreview,
      maxLength = maxSize,
      stopwatch = stopwatch
    ).map {
      // Records the unscaled size first; the scale function may then shrink targetSize.
      onCoverImageLoaded(it)
    }.map(createScaleFunction())
      .subscribeOn(Schedulers.io())
  }

  /**
   * Loads the current image, running the beautifier first when the original is needed or cutout/background is changed
   */
  fun loadSourceBitmap(
    decodeOriginal: Boolean,
    maxLength: Int?,
    stopwatch: Stopwatch?
  ): Single<Bitmap> {
    val imageId: Long = StatusManager.getInstance().imageId
    // The original is decoded only when the photo quality allows it and the caller asks for it.
    val needOriginal: Boolean = (StatusManager.getInstance().isPhotoQualityAllowed(imageId)
      && decodeOriginal)
    val settings: BeautifySetting = BeautifierEditCenter.getInstance().getBeautifySetting()
    return if (needOriginal || settings.cutoutSetting.isChanged() || settings.backgroundSetting.hasBackgroundInfo()) {
      // The task result is taken on any thread and then moved to the io scheduler for the copy.
      BeautifierManager.getInstance()
        .submitBeautifierWithSnapshot(
          settings,
          needOriginal,
          null
        ).asSingle(CallingThread.ANY)
        .observeOn(Schedulers.io())
        .flatMap {
          loadCoverImageFromTask(maxLength, imageId, stopwatch, it)
        }
    } else {
      // If the view engine has no buffer, the null result makes this Single fail, because RxJava
      // does not allow null values.
      Single.fromCallable {
        loadCoverImageFromViewEngine(
          imageId,
          maxLength,
          stopwatch
        )
      }
    }
  }

  fun getCoverBitmap(): Bitmap? {
    // Blocks the caller until the GL view renders at targetSize.
    return view.renderToBitmap(targetSize.width, targetSize.height).blockingGet()
  }

  fun getCoverBitmapNow(): Bitmap? {
    // Also blocks until the render at targetSize is done.
    return view.renderToBitmap(targetSize.width, targetSize.height).blockingGet()
  }

  /**
   * previewSize is clamped to maxSize, while targetSize keeps the full loaded size.
   */
  private fun onCoverImageLoaded(bitmap: Bitmap): Bitmap {
    targetSize.setSize(bitmap.width, bitmap.height)
    updatePreviewSize(bitmap.width, bitmap.height, maxSize)
    Log.v(TAG, "[loadCoverImage] w: " + bitmap.width + ", h: " + bitmap.height)
    return bitmap
  }

  private fun loadCoverImageFromTask(
    maxLength: Int?,
    imageID: Long,
    stopwatch: Stopwatch?,
    it: BeautifierTaskInfo
  ): SingleSource<Bitmap> {
    val buffer: ImageBufferWrapper = it.resultBuffer
    Log.v(
      TAG, "[loadCoverImage][ImageUtils.loadToLimit]" +
        " maxLength: " + maxLength +
        "; imageID: " + imageID +
        "; Time: " + stopwatch?.elapsed(TimeUnit.MILLISECONDS)
    )
    // Only the temporary copy is released here; the task's own resultBuffer is left as it is.
    return ImageBufferWrapper().apply {
      allocateLike(buffer)
      CImageBuffer.copy(buffer.imageBuffer, imageBuffer)
    }.run {
      val bitmap = ImageBufferHelper.createBitmap(this, false)
      release()
      Single.just(bitmap)
    }
  }

  private fun loadCoverImageFromViewEngine(
    imageID: Long,
    maxLength: Int?,
    stopwatch: Stopwatch?
  ): Bitmap? {
    val imageBufferWrapper = ViewEngine
      .getInstance()
      .getImageBuffer(imageID, 1.0, null)
      ?: return null.also {
        Log.error(TAG, "imageBufferWrapper == null")
      }
    Log.v(
      TAG, "[loadCoverImage][ImageUtils.loadToLimit]" +
        " maxLength: " + maxLength +
        "; imageID: " + imageID +
        "; Time: " + stopwatch?.elapsed(TimeUnit.MILLISECONDS)
    )
    return ImageBufferWrapper().apply {
      allocateLike(imageBufferWrapper)
      CImageBuffer.copy(imageBufferWrapper.imageBuffer, imageBuffer)
    }.run {
      val bitmap = ImageBufferHelper.createBitmap(this, false)
      release()
      bitmap
    }
  }

  /**
   * useScaledPreview is read when the function runs, not when it is created. For example,
   * 3000x2000 with previewMaxSize 1080 becomes 1080x720, and targetSize follows that size.
   */
  fun createScaleFunction(): Function<Bitmap, Bitmap> = Function { bitmap ->
    if (useScaledPreview) {
      val computeScaledSize: IntSize = computeScaledSize(
        bitmap.width, bitmap.height, previewMaxSize
      )
      // An unchanged size returns the same bitmap and leaves targetSize at the loaded size.
      if (computeScaledSize.width == bitmap.width && computeScaledSize.height == bitmap.height) {
        bitmap
      } else {
        targetSize.setSize(computeScaledSize.width, computeScaledSize.height)
        Bitmap.createScaledBitmap(
          bitmap, computeScaledSize.width,
          computeScaledSize.height, true
        ).let {
          // createScaledBitmap can return the same instance, so the input is recycled only when a
          // new bitmap was made.
          if (it != bitmap) bitmap.recycle()
          Log.v(TAG, "[loadCoverImage] scale w:" + it.width + "; h:" + it.height + " ")
          it
        }
      }
    } else {
      bitmap
    }
  }

  private fun Bitmap.exportBitmap(): Completable {
    // resultImageBuffer keeps the bitmap at its own size and is the buffer written by
    // exportToFile.
    val resultImageBuffer = ImageBufferWrapper(this).also { resultImageBuffer ->
      val sourceImageBuffer = ImageBufferWrapper(this)
      // Copy the bitmap's buffer into the result buffer
      CImageBuffer.copy(sourceImageBuffer.imageBuffer, resultImageBuffer.imageBuffer)
      sourceImageBuffer.release()
    }

    // The current session state gives the target size, orientation, earlier faces and face index
    // for the new state.
    val computedResult = BeautifierCommitHelper.statusManager.currentSession.currentState().getImageStateInfo()
    // Large photos are scaled to the size recorded in the state, and temporary buffers and bitmaps
    // are released inside the branch. Other photos reuse resultImageBuffer.
    val imageWrapper = if (PhotoQuality.isLargePhoto(StatusManager.getInstance().imageId)) {
      Log.d(TAG, "Export Large Photo")
      val resultBitmap = Bitmap.createScaledBitmap(
        this,
        computedResult.width.toInt(),
        computedResult.height.toInt(),
        true
      )
      val scaledImageBuffer = ImageBufferWrapper(resultBitmap)
      ImageBufferWrapper(ImageBufferBridge.toBitmap(scaledImageBuffer.imageBuffer)).apply {
        CImageBuffer.copy(
          scaledImageBuffer.imageBuffer,
          imageBuffer
        )
        scaledImageBuffer.release()
        resultBitmap.recycle()
      }
    } else {
      resultImageBuffer
    }

    val resultImagePath = exportToFile(StatusManager.getInstance().imageId, resultImageBuffer)
    // resultImageBuffer is released only when a scaled wrapper replaced it; otherwise it is still
    // needed as imageWrapper.
    if (imageWrapper !== resultImageBuffer) resultImageBuffer.release()
    val sessionImagePath = ImageBufferHelper.dumpImageDataToFile(
      imageWrapper,
      StatusManager.getGlobalSessionPath()
    )
    // Faces are detected again on the exported image, and a null result counts as no faces.
    val resultFaceList = VenusHelper.getInstance()
      .detectFaces(imageWrapper, computedResult.orientation) ?: emptyList()
    val inCutoutFaceList = computedResult.uiFaces
    // If the earlier index is valid, the new face is the one whose center is closest to the
    // earlier face's center; faces without bounds score Float.MAX_VALUE. For example, with an
    // earlier center of (100,100) and new centers (90,95) and (400,300), index 0 is chosen. If the
    // earlier face has no bounds, the same index is kept when it is in range; otherwise the
    // largest face is used.
    val faceIndex = if (resultFaceList.isEmpty()) {
      -1 // no face in resultFaceList
    } else if (computedResult.faceIndex >= 0 && computedResult.faceIndex < inCutoutFaceList.size) {
      val indexInInCutoutFaceList = computedResult.faceIndex
      val indexBounds = inCutoutFaceList[indexInInCutoutFaceList]
      indexBounds.faceBounds.orNull()?.let {
        it.exactCenterX() to it.exactCenterY()
      }?.let { (x, y) ->
        resultFaceList.withIndex()
          .minBy { (_, face) ->
            val rect: Rect? = face.faceBounds.orNull()
            rect?.let {
              val dx = rect.exactCenterX() - x
              val dy = rect.exactCenterY() - y
              dx * dx + dy * dy
            } ?: Float.MAX_VALUE
          }!!.index // can not be null for nonempty list
      } ?: run {
        if (indexInInCutoutFaceList < resultFaceList.size) indexInInCutoutFaceList
        else VenusHelper.getLargestFaceIndex(resultFaceList)
      }
    } else {
      VenusHelper.getLargestFaceIndex(resultFaceList)
    }
    var rightEyeBrowUIFaceArray: UIFaceBrow? = null
    // When faceIndex is -1, the lookup throws and both brows stay null; the right brow is set only
    // after the left brow is read.
    val leftEyeBrowUIFaceArray: UIFaceBrow? = try {
      resultFaceList[faceIndex].alignmentData.getLeftBrow().also {
        rightEyeBrowUIFaceArray = resultFaceList[faceIndex].alignmentData.getRightBrow()
      }
    } catch (e: Throwable) {
      null
    }
    val applyEffectTaskInfo = BeautifierTaskInfo.builder()
      .stateType(ImageStateInfo.Type.GLOBAL)
      .build()
    val effectEditSetting = MakeupState().apply {
      // The !! throws when the committed session has no minerix makeup state, and that fails the
      // export.
      setMinerixMakeupState(CombinedMakeupState(computedResult.editStateHolder.effectSetting.getMinerixMakeupState()!!))
    }
    // The base bitmap is an ARGB_8888 copy of the session's current image buffer, at that buffer's
    // size.
    val baseBitmap = BeautifierCommitHelper.statusManager.currentSession.currentState().getImageBuffer().run {
      Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888).apply {
        // Copy the cached image into the bitmap
        copyToBitmap(this)
      }
    }
    SessionRestoreUtil.saveSession(
      effectEditSetting,
      baseBitmap,
      this,
      this,
      BeautyMode.UNDEFINED
    ) // Save Session for specified BeautyMode
    val holder = EditSessionHolder().apply {
      setEffectSetting(effectEditSetting)
    }
    val applyEffectTaskFuture = Stylist.BeautifierTaskFactory.ApplyEffectTask(
      effectEditSetting,
      applyEffectTaskInfo
    ).build()
    // The exported pixels already reflect the orientation, so Rotate0 is stored, and the same
    // detected list serves as both UI faces and engine faces.
    val tempImageStateInfo: ImageStateInfo =
      ImageStateInfo.builder().setImageId(StatusManager.getInstance().imageId)
        .setWidth(imageWrapper.width)
        .setHeight(imageWrapper.height)
        .setOrientation(UIImageOrientation.ImageRotate0)
        .setUiFaces(resultFaceList)
        .setEngineFaces(resultFaceList)
        .setLeftBrow(leftEyeBrowUIFaceArray)
        .setRightBrow(rightEyeBrowUIFaceArray)
        .setFaceIndex(faceIndex)
        .setFilePath(sessionImagePath)
        .setEditStateHolder(holder)
        .setLargePhotoPath(resultImagePath)
        .setType(ImageStateInfo.Type.GLOBAL)
        .markEdited()
        .build()
    // Free-trial features are copied from the current state, and body tuner is added once if it is
    // missing.
    val persetList = ArrayList<String>()
    persetList.addAll(
      BeautifierCommitHelper.statusManager.currentSession.currentState()
        .getFreeTrialFeatures()
    )
    //If freeTrial feature not included, need to add
    val bodyTunerFeature = PremiumFeatureFreeTrialUtils.FreeTrialFeature.BODY_TUNER.featureName
    if (!persetList.contains(bodyTunerFeature)) {
      persetList.add(bodyTunerFeature)
    }
    // The reshape intensity is reset before the effect task is built and submitted.
    ReshapeIntensityUnit.resetDefault()
    // Order: run the effect, then on io set the new buffer and reload the view. Next, a mask
    // detection runs in which errors become false, so the export continues. The state is then
    // saved on the main thread with a timestamp-named cutout file. Finally, buffers are released
    // and the session and makeup state are updated.
    return Stylist.getInstance().submit(applyEffectTaskFuture)
      .asSingle(CallingThread.ANY)
      .observeOn(Schedulers.io())
      .flatMap {
        ViewEngine.getInstance()
          .setCurrentBuffer(StatusManager.getInstance().imageId, imageWrapper)
        activity.loadCurrentView(it.getBeautifySetting(), false)
        VenusHelper.getInstance()
          .deepDetectAndGetPeltaRelMaskSingle(imageWrapper, false)
          .onErrorResumeNext {
            Log.error(
              TAG,
              "deepDetectAndGetPeltaRelMaskSingle error: $it, resume next."
            )
            Single.just(false)
          }
      }
      .flatMap {
        StatusManager.getInstance().saveImageStateWithOptions(
          tempImageStateInfo,
          imageWrapper,
          AsyncTask.SERIAL_EXECUTOR,
          null,
          persetList,
          false,
          System.nanoTime().toString() + "_background_cutout.png",
          SessionManager.RemoveType.NONE
        ).asSingle(CallingThread.MAIN)
      }.flatMapCompletable {
        BeautifierManager.getInstance().releaseBuffersAsync()
        VenusHelper.getInstance().updateSession(BeautifierCommitHelper.statusManager.currentSession)
        StatusManager.getInstance().setMakeupState(effectEditSetting)
        EditViewActivity.refreshCurrentImage()
        Completable.complete()
      }
  }

  /**
   * Loads on io and exports on the beautifier manager's scheduler. The stopwatch times the whole
   * chain, and errors are logged but still reach the subscriber.
   */
  fun exportImage(preExportAction: Runnable?): Completable {
    val stopwatch = Stopwatch.createStarted()
    return createExportObservable(preExportAction)
      .subscribeOn(Schedulers.io())
      .observeOn(BeautifierManager.getInstance().scheduler)
      .flatMapCompletable {
        it.exportBitmap()
      }.doOnComplete {
        Log.d(TAG, "[applyImage][" + stopwatch.elapsed(TimeUnit.MILLISECONDS) + "ms] onComplete")
      }
      .doOnError { e ->
        Log.d(TAG, "[applyImage][" + stopwatch.elapsed(TimeUnit.MILLISECONDS) + "ms] onError")
      }
  }

  /**
   * Uses the same rule as computeScaledSize but writes into previewSize; for example, 1000x3000
   * with maxSize 1500 gives 500x1500.
   */
  fun updatePreviewSize(width: Int, height: Int, maxSize: Int) {
    if (width > height) {
      previewSize.width = Math.min(width, maxSize)
      previewSize.height = previewSize.width * height / width
    } else {
      previewSize.height = Math.min(height, maxSize)
      previewSize.width = previewSize.height * width / height
    }
    Log.d(
      TAG,
      "" + width + "x" + height + "(" + width.toFloat() / height + ") -> " + previewSize.width + "x" + previewSize.height + "(" + previewSize.width.toFloat() / previewSize.height + ")"
    )
  }

  /**
   * True when the photo quality is allowed for the current image id, which is the same check
   * loadSourceBitmap uses for needOriginal.
   */
  val isOriginalCached: Boolean
    get() = StatusManager.getInstance().isPhotoQualityAllowed(StatusManager.getInstance().imageId)
}
