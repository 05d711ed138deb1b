/*
 * Runs the beard edit for one photo: it crops a region around the face, uploads a downsized copy
 * with a face rect and landmark points, downloads a per-mode result image and mask, and composites
 * them back at full and preview resolution. onItemClicked drives the flow: it computes the scales,
 * tries a saved result PNG for the mode, and otherwise chains landmark preparation, the mask
 * check, the fetch and the composing, then shows the result through BeardProcessorCallback. Shared
 * state includes the lazily built faceRect, croppedImage and previewImage, the three scale fields,
 * and the cached rect and landmark strings. resultImage and resultMask are set by the download and
 * cleared after composing. saveUserMask blends a user-drawn mask over the saved result into the
 * editing image, and releaseResources recycles bitmaps, deletes the per-mode PNGs and resets item
 * states.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.beard

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.text.TextUtils
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import com.torletro.youcammakeup.core.VenusPhotoHolder
import com.torletro.youcammakeup.debug.MemoryDumper
import com.torletro.youcammakeup.jniproxy.UIFacePoint
import com.torletro.youcammakeup.jniproxy.UIFaceRect
import com.torletro.youcammakeup.jniproxy.UIMakeupLiveFaceAlignData
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkDefaults
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.torletro.youperfect.utility.CommonUtils
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.network.DownloadHandles
import com.pf.common.utility.ImageUtils2
import com.pf.common.utility.Log
import app.network.response.BeardResponse
import app.state.BeautifierCommitHelper
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URI
import java.util.UUID
import kotlin.math.max
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * When the two providers are given, they replace the session face lookup and the view-engine image
 * buffer used by findFaceRect and initScaledImage.
 */
class BeardItem2(
    beardViewModelCallback: BeardProcessorCallback,
    editingImage: Bitmap,
    faceRectProvider: (() -> UIFaceRect?)? = null,
    scaledImageProvider: (() -> Bitmap?)? = null
) :
    ViewModel() {
    // Data/Image related variables
    private val callback: BeardProcessorCallback = beardViewModelCallback
    /**
     * The full-resolution photo; saveUserMask draws into it in place, and recycleImages recycles
     * it.
     */
    private val editingImage: Bitmap = editingImage
    /**
     * When set, findFaceRect uses this rect instead of the session's faces; it is treated as
     * detection-space, so findFaceRect(true) scales it up.
     */
    private val faceRectProvider = faceRectProvider
    /**
     * Tried first by initScaledImage; a null result falls back to the view engine buffer.
     */
    private val scaledImageProvider = scaledImageProvider

    /**
     * The detection-space copy of the photo; initScaledImage sets it on every path, so it is
     * non-null after construction.
     */
    private var scaledEditingImage: Bitmap? = null
    /**
     * resultImage and resultMask are set together by buildMaskResult and recycled and nulled once
     * the success branch of onItemClicked has composed them.
     */
    private var resultImage: Bitmap? = null
    private var resultMask: Bitmap? = null


    // Item related variables
    private val items = BeardItem.defaultBeardItems.map { it.copy() }
    /**
     * Taking items[0] requires the default item list to be non-empty.
     */
    private var selectedItem: BeardItem = items[0]
    private var selectedPosition: Int = 0


    /**
     * Computed on first access from the full-resolution face rect and fixed afterwards, so later
     * face changes do not move the crop.
     */
    val faceRect: Rect by lazy {
        return@lazy calculateFaceRect()
    }
    /**
     * Assigned only when computeResizedFaceRect finds the face inside faceRect; reading it before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var resizedCroppedFaceRect: Rect
    /**
     * Built on first access; this region of the full photo is what previewImage downsizes.
     */
    val croppedImage: Bitmap by lazy {
        return@lazy cropBitmap(this@BeardItem2.editingImage, faceRect)
    }
    /**
     * The uploaded image, capped at 1024 px on its longer side; its coordinates are the space of
     * resizedFaceRectString and landmarkString.
     */
    val previewImage: Bitmap by lazy {
        return@lazy limitBitmapSize(croppedImage, 1024)
    }

    // For save file
    private var imageDirectory: String = ""

    // Parameters for mask beard api
    private var autoApply: Boolean = false
    /**
     * Set by onItemClicked and read by handleResponseError and saveUserMask.
     */
    private var currentMode: String = ""
    /**
     * scaleFactor, editingScale and previewScale use -1 as the "not computed" marker that
     * computeScales checks.
     */
    private var scaleFactor: Float = -1f
    private var editingScale: Float = -1f
    private var previewScale: Float = -1f
    /**
     * resizedFaceRectString and landmarkString are computed once per instance; empty means not yet
     * computed, so later applies and retries reuse them.
     */
    private var resizedFaceRectString: String = ""
    private var landmarkString: String = ""
    @StringRes private var errorMessageRes: Int = 0
    /**
     * The server session reused by fetchMaskResult until isSessionExpired reports true.
     */
    private var sessionId: String = ""
    private var sessionStartTime: Long = 0L

    /**
     * Runs first so scaledEditingImage exists before findFaceRect or computeScales divide by its
     * size.
     */
    init {
        initScaledImage()
    }

    /**
     * Builds the crop region from the full-resolution face rect. It extends the longer face side
     * on each side of the centre horizontally, above the centre, and 1.5 times that below it, then
     * clamps to the photo. Example: face (1000,800)-(1400,1300) gives longer side 500 and centre
     * (1200,1050), so the region is (700,550)-(1700,1800).
     */
    private fun calculateFaceRect(): Rect {
        val rect = findFaceRect(true)
        if (rect != null) {
            val faceWidth = rect.right - rect.left
            val faceHeight = rect.bottom - rect.top
            val centerX = rect.left + faceWidth / 2.0f
            val centerY = rect.top + faceHeight / 2.0f
            val halfWidth = faceWidth.coerceAtLeast(faceHeight)
            val rectLeft = (centerX - halfWidth).toInt().coerceAtLeast(0)
            val rectRight = (centerX + halfWidth).toInt().coerceAtMost(editingImage.width)
            val rectTop = (centerY - halfWidth).toInt().coerceAtLeast(0)
            val rectBottom = (centerY + halfWidth * 1.5f).toInt().coerceAtMost(editingImage.height)
            return Rect(
                rectLeft,
                rectTop,
                rectRight,
                rectBottom
            )
        }
        // With no face, the crop is a 1x1 region at the origin.
        return Rect(0, 0, 1, 1)
    }

    /**
     * Applies the beard style for mode, or clears it when apply is false; afterApply receives true
     * only when a result was shown or cleared. The steps are: a saved PNG for the mode, if
     * present; otherwise landmarks, the mask check, the server fetch, then composing, saving and
     * showing.
     */
    fun onItemClicked(apply: Boolean, mode: String, afterApply: (Boolean) -> Unit) {
        Log.debug(TAG, "On click item, mode: ${mode}.")
        // Runs before any use of previewScale or scaleFactor in computeResizedFaceRect and
        // detectLandmarksAsync.
        computeScales()
        currentMode = mode
        if (apply) {
            // The saved PNG is the full-resolution result from an earlier apply of this mode, so
            // it is only scaled down for preview.
            var resultBmp: Bitmap? = loadSavedBitmap(mode)
            if (resultBmp != null) {
                val previewResult = scaleResultToEditing(resultBmp)
                callback.showResult(previewResult)
                // createScaledBitmap can return the same object when the size is unchanged, so the
                // source is recycled only when a separate preview was made.
                if (resultBmp != previewResult) {
                    resultBmp?.recycle()
                }
                afterApply.invoke(true)
            } else {
                // Taken once before the chain, so the same completion callback runs after either
                // the success or the error handler.
                val onCompletionCallback = callback.getCompletionCallback()
                // The face rect must be resized before the upload reads resizedFaceRectString.
                computeResizedFaceRect()
                val disposable = prepareMaskDetection()
                    .andThen(detectMaskAsync())
                    .flatMap { isMaskDetected ->
                        if (!isMaskDetected) {
                            // The fetch completing maps to true even when it yielded no images, as
                            // after an error dialog or a shave with no beard; that case reaches
                            // the final else below.
                            return@flatMap fetchMaskResult(mode, sessionId).toSingle { true }
                        } else {
                            // When getIsMaskDetectedAsync reports true, no fetch happens and the
                            // mask-detect error dialog is shown.
                            return@flatMap Single.just(false)
                        }
                    }
                    .subscribe(
                        { successSingle: Boolean ->
                            if (successSingle && resultImage != null && resultMask != null) {
                                // Two compositions from the same downloads: full-resolution for
                                // saving and scaled-image size for preview.
                                resultBmp = composeResult(true, resultImage!!, resultMask!!)
                                val previewResult = composeResult(false, resultImage!!, resultMask!!)
                                Log.debug(TAG, "On apply done, mode: ${mode}, image width: ${resultBmp?.width}, height: ${resultBmp?.height}")
                                // Caching the full result as mode.png lets the next click on this
                                // mode take the loadSavedBitmap path.
                                saveBitmap(resultBmp!!, mode)
                                if (resultBmp != previewResult) {
                                    resultBmp?.recycle()
                                }
                                callback.showResult(previewResult)
                                // Recycled and nulled so a later apply cannot compose stale
                                // downloads.
                                resultImage!!.recycle()
                                resultImage = null
                                resultMask!!.recycle()
                                resultMask = null
                                afterApply.invoke(true)
                            } else if (!successSingle) {
                                callback.showErrorDialog(R.string.beard_mask_detect_error_message, false, null, null)
                                afterApply.invoke(false)
                            } else {
                                afterApply.invoke(false)
                            }
                            onCompletionCallback.invoke()
                        },
                        { e ->
                            Log.debugWithThrowable(BeardHelper.tag, "Network issue: ", e)
                            // Retry re-enters onItemClicked with the same arguments; cached
                            // strings and any live session let it skip work already done.
                            callback.showErrorDialog(R.string.network_unstable, false,
                                DialogInterface.OnClickListener { _, _ -> afterApply.invoke(false) },
                                DialogInterface.OnClickListener { _, _ ->
                                    onItemClicked(true, mode, afterApply)
                                })
                            // Runs right after the dialog is shown, not after the user answers it.
                            onCompletionCallback.invoke()
                        }
                    )
                callback.addDisposable(disposable)
            }
        } else {
            // Passing null tells the callback to show no beard result.
            callback.showResult(null)
            afterApply.invoke(true)
        }
    }

    /**
     * Gives "left,top,right,bottom" with no spaces, e.g. "245,204,573,614".
     */
    private fun formatRect(rect: Rect) = String.format("%d,%d,%d,%d", rect.left, rect.top, rect.right, rect.bottom)

    private fun formatFaceRect(uiFaceRect: UIFaceRect): String = String.format(
        "%d,%d,%d,%d",
        uiFaceRect.left, uiFaceRect.top, uiFaceRect.right, uiFaceRect.bottom
    )


    /**
     * findFaceRect(false) must be non-null; the !! throws while onItemClicked assembles the chain,
     * before anything is subscribed.
     */
    private fun detectMaskAsync(): Single<Boolean> {
        val faceRect = findFaceRect(false)
        return VenusHelper.getInstance().getIsMaskDetectedAsync(faceRect!!)
    }

    /**
     * @param forLargePhoto
     * true: face rectangle related to the large photo.
     * false: face rectangle related to the scaled down photo which is used to detect face.
     */
    fun findFaceRect(forLargePhoto: Boolean): UIFaceRect? {
        val provider = faceRectProvider
        val rect: UIFaceRect? = if (provider == null) {
            val sessionState = BeautifierCommitHelper.statusManager.getCurrentSession()
            val imageStateInfo = sessionState?.imageStateInfo
            val faces = imageStateInfo?.faces ?: return null
            if (faces.isEmpty()) {
                return null
            }
            // An index equal to faces.size passes this range check and falls back to the first
            // face on the next line.
            if (imageStateInfo.faceIndex !in 0..faces.size) {
                return null
            }
            faces[if (imageStateInfo.faceIndex < faces.size) imageStateInfo.faceIndex else 0].faceRect
        } else {
            provider.invoke()
        }
        if (rect == null) {
            return null
        }
        // Detection-space rects are returned unchanged when forLargePhoto is false.
        if (scaledEditingImage != null && forLargePhoto) {
            // This maps the detection-space rect to full resolution with the larger of the two
            // axis ratios. For example, a 4000x3000 photo over a 1000x750 scaled image gives 4.
            // The result is a new rect, and the source rect is left as it is.
            val scale = max(editingImage.width.toDouble() / scaledEditingImage!!.width, editingImage.height.toDouble() / scaledEditingImage!!.height)
            val scaledRect = UIFaceRect()
            scaledRect.top = (rect.top * scale).toInt()
            scaledRect.bottom = (rect.bottom * scale).toInt()
            scaledRect.left = (rect.left * scale).toInt()
            scaledRect.right = (rect.right * scale).toInt()
            Log.debug(BeardHelper.tag, "FaceRect: ${formatFaceRect(scaledRect)}")
            return scaledRect
        }

        Log.debug(BeardHelper.tag, "FaceRect: ${formatFaceRect(rect)}")
        return rect
    }

    /**
     * Matches by mode with TextUtils.equals, so null modes compare equal to each other; an unknown
     * item yields position 0.
     */
    fun getItemPosition(item: BeardItem): Int {
        items.forEachIndexed { position, beardItem ->
            if (TextUtils.equals(item.mode, beardItem.mode)) {
                return position
            }
        }
        Log.debug(TAG, "[getItemPosition] Unrecognized item.")
        return 0
    }

    /**
     * Maps the full-resolution face rect into previewImage coordinates once per instance; if the
     * face is not fully inside faceRect, nothing is set and the upload sends an empty rect string.
     */
    private fun computeResizedFaceRect() {
        if (!TextUtils.isEmpty(resizedFaceRectString)) {
            return
        }
        val faceRect = findFaceRect(true)
        if (faceRect != null && this@BeardItem2.faceRect.left <= faceRect.left &&
            this@BeardItem2.faceRect.right >= faceRect.right &&
            this@BeardItem2.faceRect.top <= faceRect.top &&
            this@BeardItem2.faceRect.bottom >= faceRect.bottom
        ) {
            // Offsets from the crop origin, then scaled. Example: face (1000,800)-(1400,1300),
            // crop origin (700,550), previewScale 0.8192 gives (245,204,573,614).
            resizedCroppedFaceRect =
                Rect(
                    ((faceRect.left - this@BeardItem2.faceRect.left) * previewScale).toInt(),
                    ((faceRect.top - this@BeardItem2.faceRect.top) * previewScale).toInt(),
                    ((faceRect.right - this@BeardItem2.faceRect.left) * previewScale).toInt(),
                    ((faceRect.bottom - this@BeardItem2.faceRect.top) * previewScale).toInt()
                )
            resizedFaceRectString = formatRect(resizedCroppedFaceRect)
        }
    }

    /**
     * Detects landmarks on scaledEditingImage and converts each point into previewImage
     * coordinates relative to the crop.
     */
    private fun detectLandmarksAsync(): Single<Array<Point?>> {
        val bufferWrapper = ImageBufferWrapper(scaledEditingImage)
        val liveFaceAlignData = UIMakeupLiveFaceAlignData()

        // Detection runs in scaled-image space, so the face rect is requested without
        // full-resolution scaling.
        return VenusHelper.getInstance().detectLandmarks(bufferWrapper, findFaceRect(false), liveFaceAlignData)
            .doOnError { bufferWrapper.release() }
            .flatMap {
                // The engine holds the alignment now, so the buffer is let go before the points
                // are read (as DradeZoRemover.computeLandmarkString does).
                bufferWrapper.release()
                // prepareMaskDetection accepts only arrays of this same length.
                val pointCount = 84
                val landmarks = arrayOfNulls<Point>(pointCount)
                val facePoint = UIFacePoint()
                for (counter in 0 until pointCount) {
                    VenusPhotoHolder.getInstance().getFacePointFromFaceAlignData(counter, liveFaceAlignData, facePoint)
                    val point = Point()
                    // scaleFactor lifts the point to full resolution and into preview scale, then
                    // the crop origin is removed. Example: x 300, editingScale 4, previewScale
                    // 0.8192, crop left 700 gives 983.04 - 573.44 = 409.
                    point.x = (facePoint.x * scaleFactor - faceRect.left * (previewScale)).toInt()
                    point.y = (facePoint.y * scaleFactor - faceRect.top * (previewScale)).toInt()

                    landmarks[counter] = point
                }
                return@flatMap Single.just(landmarks)
            }.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Fills landmarkString as "x, y,x, y,..." before the mask check; it completes at once when the
     * string is already cached.
     */
    private fun prepareMaskDetection(): Completable {
        return if (!TextUtils.isEmpty(landmarkString)) {
            Completable.fromRunnable { }
        } else {
            detectLandmarksAsync()
                .map { landMarkPoints ->
                    if (landMarkPoints.size == 84 && faceRect.width() != 0 && faceRect.height() != 0) {
                        var counter = 0
                        var points = ""
                        for (curPoint in landMarkPoints) {
                            // Each point adds "x, y" and a comma separates points, e.g. "409,
                            // 512,410, 530".
                            points += "${curPoint?.x}, ${curPoint?.y}"
                            if (counter != landMarkPoints.size - 1) {
                                points += ","
                            }
                            counter++
                        }
                        landmarkString = points
                    }
                }.subscribeOn(Schedulers.io())
                .ignoreElement()
        }
    }

    /**
     * Reuses a live session to fetch the result for mode; otherwise it clears the session and
     * uploads previewImage as PNG with the face rect and landmark strings. Both paths feed the
     * same response handling.
     */
    private fun fetchMaskResult(mode: String, sessionId: String?): Completable {
        return if (!TextUtils.isEmpty(sessionId) && !isSessionExpired()) {
            Factory.fetchResult(mode, sessionId!!)
        } else {
            this.sessionId = ""
            sessionStartTime = 0
            Single.fromCallable {
                val byArray = ByteArrayOutputStream()
                // Compression runs inside fromCallable, so it happens on the io scheduler when
                // subscribed.
                previewImage.compress(Bitmap.CompressFormat.PNG, 100, byArray)
                val result = byArray.toByteArray()
                byArray.close()
                return@fromCallable result
            }.flatMap {
                Factory.uploadImage(mode, it, "BeardImage", resizedFaceRectString, landmarkString)
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMapCompletable { response ->
                if (response.errCode != 0) {
                    // Error responses are turned into a new fetch or an error dialog; neither path
                    // sets resultImage.
                    handleResponseError(response)
                } else {
                    // A shave with zero beard ratio shows a dialog and completes without
                    // downloading, so onItemClicked ends with afterApply(false).
                    if (mode == "shave" && response.beardRatio == 0f) {
                        callback.showErrorDialog(R.string.no_beard_message, false, null, null)
                        return@flatMapCompletable Completable.fromCallable {}
                    }
                    // A new session id restarts the expiry clock; an empty id keeps whatever
                    // session is stored.
                    if (!TextUtils.isEmpty(response.sessionId)) {
                        Log.debug(TAG, "Response session Id : ${response.sessionId}")
                        this.sessionId = response.sessionId
                        sessionStartTime = System.currentTimeMillis()
                    }
                    buildMaskResult(response, mode)
                }
            }
    }

    /**
     * Downloads the mode's result image and its diff mask in parallel and stores both only when
     * both succeed. A missing mask entry throws inside zip, which reaches onItemClicked's error
     * handler.
     */
    private fun buildMaskResult(response: BeardResponse, mode: String): Completable {
        return Single.zip(
            downloadFromPath(response.awsBasePath, response.getPartByMode(mode), getImageFileName(mode)),
            downloadFromPath(response.awsBasePath, response.diffMask[mode]!!, getMaskFileName(mode)),
            { image, mask ->
                resultImage = image
                resultMask = mask
            }).ignoreElement()
    }

    private fun downloadFromPath(awsBasePath: String?, filePath: String, outputFileName: String): Single<Bitmap> {
        // Plain concatenation, so the base path must end where the relative path begins.
        val downloadUrl = awsBasePath + filePath
        return downloadBitmap(downloadUrl, outputFileName)
    }

    /**
     * Downloads into the shared download folder with caching enabled, then decodes the file.
     */
    private fun downloadBitmap(downloadUrl: String, fileNameWithExtension: String): Single<Bitmap> {
        return DownloadHandles.DownloadHandleBuilder()
            .setUri(URI.create(downloadUrl))
            .setFile(getDownloadFile(fileNameWithExtension))
            .setKey(CommonUtils.getDownloadKey("8445fcc6-739d-4e90-ba32-0881a96cc46e")).enableCache()
            .setTimeout(NetworkDefaults.getRetryLimit())
            .build(NetworkTaskManagerProvider.getNetworkTaskManager())
            .observeDefault()
            .subscribeOn(Schedulers.io())
            .map {
                // Decoded mutable and non-premultiplied, so compositing keeps the raw colour
                // values.
                val options = BitmapFactory.Options()
                options.inPremultiplied = false
                options.inMutable = true
                return@map BitmapFactory.decodeFile(it.file.absolutePath, options)
            }
    }

    /**
     * Uses currentMode rather than a passed mode, so it follows the mode of the latest click.
     */
    private fun handleResponseError(response: BeardResponse): Completable {
        Log.debug(TAG, response.error)
        // Code -101 restarts with an empty session id, which forces a fresh upload inside
        // fetchMaskResult.
        return if (response.errCode == -101) {
            fetchMaskResult(currentMode, "")
        } else {
            Completable.fromCallable {
                // Maps the remaining error codes to a message; anything unlisted gets the generic
                // beard error.
                errorMessageRes = when (response.errCode) {
                    -2 -> R.string.beard_no_face_detected_error_message
                    -3 -> R.string.beard_face_too_small_error_message
                    -4 -> R.string.beard_extreme_face_pose_error_message
                    else -> R.string.beard_other_error_message
                }
                callback.showErrorDialog(errorMessageRes, false, null, null)
            }
        }
    }

    /**
     * Exactly one item is active after this call; position must be a valid index into items.
     */
    fun selectItem(position: Int) {
        selectedItem.isActive = false
        selectedItem = items[position]
        selectedItem.isActive = true
        selectedPosition = position
    }

    fun getCurrentItem(): BeardItem = selectedItem

    fun getSelectedPosition(): Int = selectedPosition

    fun getCurrentMode(): String = currentMode

    fun getImageFileName(mode: String): String = "$mode.jpg"

    private fun getMaskFileName(mode: String): String = "${mode}_mask.jpg"

    fun getItems(): List<BeardItem> = items

    /**
     * True when the selected item is premium and no subscription has been bought.
     */
    fun isBeardUnlocked(): Boolean = selectedItem.isPremium && !IAPPrefHelper.hasPurchaseSubscribed()

    fun isAutoApply(): Boolean = autoApply

    /**
     * Creates an empty file when missing, so the download handle always gets an existing target.
     */
    fun getDownloadFile(fileNameWithExtension: String): File {
        val downloadFile = File(DownloadFolderHelper.getFolderPath() + "/" + fileNameWithExtension)
        if (!downloadFile.exists()) {
            downloadFile.createNewFile()
        }
        return downloadFile
    }

    /**
     * Shrinks a full-resolution result to scaled-image size; editingScale 4 turns 4000x3000 into
     * 1000x750.
     */
    private fun scaleResultToEditing(resultImage: Bitmap): Bitmap {
        val scale = 1f / editingScale
        return resizeBitmap(resultImage, (resultImage.width * scale).toInt(), (resultImage.height * scale).toInt())
    }

    /**
     * Recycles bitmaps first, then removes the per-mode PNGs so a later instance cannot load them,
     * then resets selection to the "none" items.
     */
    fun releaseResources() {
        recycleImages()
        recycleResults()
        deleteSavedFiles()
        updateItemStates()
    }

    /**
     * Removes only files named after item modes.
     */
    private fun deleteSavedFiles() {
        items.forEach { item ->
            val file = File(imageDirectory, item.mode + ".png");
            if (file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * Leaves each "none" item active and all other items inactive.
     */
    private fun updateItemStates() {
        items.forEach { item ->
            if (item.isNone) {
                item.isActive = true
            } else {
                item.isActive = false
            }
        }
    }

    /**
     * Picks the folder on first use and creates it when missing; a write failure is only logged
     * and the path is still returned.
     */
    private fun saveBitmap(bitmap: Bitmap, mode: String): String {
        if (TextUtils.isEmpty(imageDirectory)) {
            val largeImageDirectory = StatusManager.getLargePhotoPath()
            val dir = File(largeImageDirectory)
            if (!dir.exists()) {
                dir.mkdir()
            }
            imageDirectory = largeImageDirectory
        }
        val savePath = imageDirectory + "/" + mode + ".png"
        try {
            val out = FileOutputStream(savePath)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.close()
        } catch (e: Throwable) {
            Log.errorWithThrowable(TAG, "Save image fail.", e)
        }
        return savePath
    }

    /**
     * Returns null when no file exists for the mode.
     */
    private fun loadSavedBitmap(mode: String): Bitmap? {
        val file = File(imageDirectory, mode + ".png")
        if (!file.exists()) {
            return null
        }
        return BitmapFactory.decodeFile(imageDirectory + "/" + mode + ".png")
    }

    /** The name saveBitmap gives a mode's applied result. */
    fun resultFileName(mode: String): String = "$mode.png"

    /** The applied result file of that name, in the folder saveBitmap writes to. */
    fun resultFile(fileName: String): File = File(imageDirectory, fileName)

    /**
     * Prefers the provided scaled image; otherwise it copies the view engine's buffer into a new
     * bitmap.
     */
    private fun initScaledImage() {
        scaledImageProvider?.let { provider ->
            val scaledImage = provider.invoke()
            if (scaledImage != null) {
                scaledEditingImage = scaledImage
                return
            }
        }

        val scaledBufferWrapper = ViewEngine.getInstance().getImageBuffer(-5L, 1.0, null)
        if (scaledBufferWrapper != null) {
            Log.debug(BeardHelper.tag, "scaledEditingImage size: ${String.format("%d, %d", scaledBufferWrapper.width.toInt(), scaledBufferWrapper.height.toInt())}")
            scaledEditingImage =
                Bitmap.createBitmap(scaledBufferWrapper.width.toInt(), scaledBufferWrapper.height.toInt(), Bitmap.Config.ARGB_8888)
            scaledBufferWrapper.copyToBitmap(scaledEditingImage)
        } else {
            // With no buffer, a blank 1000x1000 bitmap keeps later scale math from dividing by
            // zero.
            scaledEditingImage = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)
        }
    }

    private fun cropBitmap(bitmap: Bitmap, rect: Rect): Bitmap {
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height())
    }

    /**
     * Copies each pixel's red value into all four channels, so the mask's gray level becomes its
     * alpha; red 200 gives argb(200,200,200,200).
     */
    private fun binarizeMask(mask: Bitmap): Bitmap {
        for (y in 0 until mask.width) {
            for (x in 0 until mask.height) {
                val grayValue: Int = Color.red(mask.getPixel(y, x))
                mask.setPixel(y, x, Color.argb(grayValue, grayValue, grayValue, grayValue))
            }
        }
        return mask
    }

    /**
     * DST_IN keeps source pixels only as far as the mask's alpha allows; the source must be
     * mutable for the Canvas.
     */
    private fun applyMask(source: Bitmap, mask: Bitmap) {
        val paint = Paint()
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        val canvas = Canvas(source)
        canvas.drawBitmap(mask, 0f, 0f, paint)
    }

    /**
     * Filtering is off, so scaling uses nearest-neighbour sampling.
     */
    private fun resizeBitmap(source: Bitmap, width: Int, height: Int): Bitmap {
        return Bitmap.createScaledBitmap(source, width, height, false)
    }

    private fun scaleBitmap(source: Bitmap, scaleRatio: Float): Bitmap {
        return Bitmap.createScaledBitmap(source, (source.width * scaleRatio).toInt(), (source.height * scaleRatio).toInt(), false)
    }

    /**
     * Blurs source in place.
     */
    private fun blurBitmap(source: Bitmap, radius: Float) {
        ImageUtils2.blurBitmap(source, radius)
    }

    /**
     * Skips null and already-recycled bitmaps, so repeated release calls do no harm.
     */
    private fun recycleBitmap(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

    /**
     * Recycles the three lazy bitmaps and the full photo, then requests collection through
     * MemoryDumper.
     */
    fun recycleImages() {
        recycleBitmap(scaledEditingImage)
        recycleBitmap(previewImage)
        recycleBitmap(croppedImage)
        recycleBitmap(editingImage)
        MemoryDumper.collectGarbage()
    }

    private fun recycleResults() {
        recycleBitmap(resultImage)
        recycleBitmap(resultMask)
    }

    fun setAutoApply(enabled: Boolean) {
        autoApply = enabled
    }

    /**
     * Computed once while any scale is -1. Example: crop 1000 wide, preview 819 wide, full photo
     * 4000 wide, scaled image 1000 wide gives previewScale 0.819, editingScale 4 and scaleFactor
     * 3.276.
     */
    private fun computeScales() {
        if (previewScale == -1f || editingScale == -1f || scaleFactor == -1f) {
            if (scaledEditingImage != null) {
                previewScale = (previewImage.width.toDouble() / croppedImage.width).toFloat()
                editingScale = (editingImage.width.toFloat().toDouble() / scaledEditingImage!!.width).toFloat()
                scaleFactor = previewScale * editingScale
            } else {
                previewScale = 1f
                editingScale = 1f
                scaleFactor = 1f
            }
        }
    }

    /**
     * Masks the downloaded image, stretches it to the crop size and places it on a transparent
     * canvas at the crop position. For the preview, size and position are divided by editingScale.
     */
    private fun composeResult(isLargePhoto: Boolean, responseBitmap: Bitmap, resultMask: Bitmap): Bitmap {
        val options = BitmapFactory.Options()
        options.inPremultiplied = false
        options.inMutable = true
        // The working copy gets the mask, so responseBitmap itself is left for the second
        // composition.
        val maskedImage = Bitmap.createBitmap(responseBitmap)
        val mask = resultMask.copy(Bitmap.Config.ARGB_8888, true)
        // The mask becomes alpha and is blurred by 5 to soften edges before it cuts the image.
        blurBitmap(binarizeMask(mask), 5f)
        applyMask(maskedImage, mask)
        mask.recycle()
        // The server result is preview-sized, so it is stretched back to the crop's
        // full-resolution size.
        var faceImage = resizeBitmap(maskedImage, faceRect.width(), faceRect.height())
        var scale = 1f
        if (!isLargePhoto) {
            scale = 1f / editingScale
        }
        if (!isLargePhoto) {
            val scaledFaceImage = resizeBitmap(faceImage, (faceImage.width * scale).toInt(), (faceImage.height * scale).toInt())
            faceImage.recycle()
            faceImage = scaledFaceImage
        }
        // The result covers the whole target photo, with the face area placed at its position
        val targetImage = if (isLargePhoto) editingImage else scaledEditingImage!!
        val result = Bitmap.createBitmap(targetImage.width, targetImage.height, Bitmap.Config.ARGB_8888)
        result.eraseColor(Color.TRANSPARENT)
        val paint = Paint()
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
        // Example: crop at (700,550) with editingScale 4 lands at (175,137.5) on the preview
        // canvas.
        val left = faceRect.left * scale
        val top = faceRect.top * scale
        Canvas(result).drawBitmap(faceImage, left, top, paint)
        maskedImage.recycle()
        faceImage.recycle()
        return result
    }

    /**
     * Restricts the saved result for the current mode to the user's mask, paints that into
     * editingImage, saves it under a random name and hands the path to
     * BeardHelper.detectFaceAndSave.
     */
    fun saveUserMask(userMask: Bitmap, activity: Activity?, afterSave: Runnable) {
        val maskBitmap: Bitmap? = loadSavedBitmap(getCurrentMode())
        var userMaskBitmap = userMask
        val origin = userMask
        var composedResult: Bitmap? = null
        val disposable = Single
            .just(true)
            .flatMap {
                // With no saved result for the mode, the chain yields an empty path.
                if (maskBitmap != null) {
                    composedResult = Bitmap.createBitmap(maskBitmap.width, maskBitmap.height, Bitmap.Config.ARGB_8888)
                    composedResult?.eraseColor(Color.TRANSPARENT)
                    val resultPaint = Paint()
                    // The user mask is stretched to the saved result's size so both line up pixel
                    // for pixel.
                    if (userMaskBitmap.width != maskBitmap.width || userMaskBitmap.height != maskBitmap.height) {
                        userMaskBitmap = Bitmap.createScaledBitmap(userMaskBitmap, maskBitmap.width, maskBitmap.height, false)
                    }
                    val maskCanvas = Canvas(composedResult!!)

                    // SRC lays down the user mask as the coverage layer.
                    resultPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
                    resultPaint.isFilterBitmap = true
                    resultPaint.isAntiAlias = true

                    maskCanvas.drawBitmap(userMaskBitmap, 0f, 0f, resultPaint)

                    // SRC_ATOP draws the saved result only where the user mask has alpha.
                    resultPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
                    maskCanvas.drawBitmap(maskBitmap, 0f, 0f, resultPaint)

                    // SRC_ATOP again, so the composed beard lands only on opaque pixels of
                    // editingImage.
                    resultPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
                    val resultCanvas = Canvas(editingImage)
                    resultCanvas.drawBitmap(composedResult!!, 0f, 0f, resultPaint)
                    maskBitmap.recycle()
                    composedResult?.recycle()
                    // Recycles only a scaled copy, never the caller's own bitmap.
                    if (userMaskBitmap != origin) {
                        userMaskBitmap.recycle()
                    }
                    // A random name keeps this save apart from the per-mode PNGs.
                    val s = saveBitmap(editingImage, UUID.randomUUID().toString())
                    return@flatMap Single.just(s)
                }
                return@flatMap Single.just("")
            }.subscribeOn(Schedulers.computation())
            .observeOn(Schedulers.computation())
            .subscribe({ path ->
                val detailLayer = AbstractMakeupState.DetailLayer(currentMode, autoApply)
                BeardHelper.detectFaceAndSave(activity, path!!, detailLayer, afterSave)
            }, { e ->
                Log.errorWithThrowable(TAG, "Create result image fail: ", e)
                // On failure, afterSave still runs, on the main thread.
                AndroidSchedulers.mainThread().scheduleDirect(afterSave)
            })
        callback.addDisposable(disposable)
    }

    /**
     * Scales by the longer side; 1000x1250 with max 1024 gives scale 0.8192 and about 819x1024.
     */
    private fun limitBitmapSize(source: Bitmap, maxSize: Int): Bitmap {
        if (source.width <= maxSize && source.height <= maxSize) {
            return source
        } else {
            var scale: Float = maxSize / source.width.toFloat()
            if (source.height > source.width) {
                scale = maxSize / source.height.toFloat()
            }
            return scaleBitmap(source, scale)
        }
    }

    /**
     * True after 900000 ms (15 minutes); with sessionStartTime 0 it is always true.
     */
    private fun isSessionExpired(): Boolean {
        return System.currentTimeMillis() - sessionStartTime > 900000L
    }

    /**
     * Host hooks: keeping subscriptions, a completion action, showing or clearing the result, and
     * error dialogs with optional OK and retry listeners.
     */
    abstract class BeardProcessorCallback {
        abstract fun addDisposable(disposable: Disposable)

        abstract fun getCompletionCallback(): () -> Unit;

        abstract fun showResult(resultBitmap: Bitmap?)

        abstract fun showErrorDialog(
            @StringRes errorMessage: Int,
            canRetry: Boolean,
            okListener: DialogInterface.OnClickListener?,
            retryListener: DialogInterface.OnClickListener?
        )
    }

    /**
     * Log tag for most messages here; BeardHelper.tag is used for the face rect and network logs.
     */
    companion object {
        private const val TAG = "BeardViewModel"
    }
}
