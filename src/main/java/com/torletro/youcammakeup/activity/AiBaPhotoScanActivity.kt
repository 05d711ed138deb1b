/*
 * Shows a face photo, taken from ScanResultCache or loaded with Glide from the AI_BA_IMAGE_PATH
 * extra, while a Lottie scan animation plays and the photo is processed and uploaded.
 * processAndUpload finds the first face on an io thread and saves a wide avatar crop to
 * avatarImagePath. It then crops and scales a tighter face area, writes it to a temporary file and
 * uploads it after fetching a server timestamp. Back on the main thread, a response with
 * recommendations is kept in scanResponse and the cache; an empty response or any failure shows an
 * error dialog. uploadFinished links the two paths: on its next repeat after the flag is set, the
 * animation cancels itself, and that cancel opens the result page.
 */
package com.torletro.youcammakeup.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.View
import android.widget.ImageView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.Globals
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.AiBaAnalysisResponse
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.torletro.youcammakeup.kernelctrl.viewengine.VenusImageInput
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.utility.ScanResultCache
import com.torletro.youcammakeup.utility.networkcache.NetworkCacheFactory
import com.pf.common.utility.AccessChecker
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import w.dialogs.AlertDialog
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.Callable
import kotlin.math.ceil

class AiBaPhotoScanActivity : BaseFragmentActivity() {
    private lateinit var photoImageView: ImageView
    private lateinit var backButton: View
    private lateinit var defaultWatermark: View
    private lateinit var brandWatermark: ImageView
    private lateinit var scanFaceAnimation: LottieAnimationView

    /**
     * Set only on a successful upload that has recommendations; openResultPage does nothing while
     * it is null.
     */
    private var scanResponse: AiBaAnalysisResponse? = null
    /**
     * Read on each animation repeat to decide whether to stop looping. The error path never sets
     * it, so the animation keeps running behind the error dialog.
     */
    private var uploadFinished = false
    /**
     * When true, leaving this screen by the back button or the error dialog's OK button first
     * reopens AiBaCameraActivity.
     */
    private var backToCamera = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_ba_photo_scan)
        readIntentExtras()
        initViews()
        setupBackButton()
    }

    private fun readIntentExtras() {
        intent?.let {
            backToCamera = it.getBooleanExtra("AI_BA_BACK_TO_CAMERA", false)
        }
    }

    private fun initViews() {
        photoImageView = findViewById(R.id.photoImageView)
        backButton = findViewById(R.id.backButton)
        defaultWatermark = findViewById(R.id.consultation_watermark)
        brandWatermark = findViewById(R.id.consultation_watermark_with_brand)
        scanFaceAnimation = findViewById(R.id.scanFaceAnimation)

        updateWatermark()
        loadPhoto()
    }

    private fun loadPhoto() {
        // A cached bitmap takes priority over the path extra and is processed at once, with no
        // Glide load. If neither exists, no upload starts and the animation never plays.
        val cachedBitmap = ScanResultCache.getCachedBitmap()
        if (cachedBitmap != null) {
            photoImageView.setImageBitmap(cachedBitmap)
            processAndUpload(cachedBitmap)
            return
        }
        val samplePath = intent?.getStringExtra("AI_BA_IMAGE_PATH")
        if (!TextUtils.isEmpty(samplePath)) {
            Glide.with(this)
                .asBitmap()
                .load(samplePath)
                .transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions().crossFade())
                .listener(object : RequestListener<Bitmap> {
                    // Returning false leaves error handling to Glide's default target behaviour;
                    // no upload is started, so the screen stays on the photo.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                        Log.e(TAG, "load image failed: ", e)
                        return false
                    }

                    // Returning false lets Glide still set the bitmap into photoImageView, while
                    // processing starts from the same bitmap.
                    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        Log.b(TAG, "load image success")
                        resource?.let { processAndUpload(it) }
                        return false
                    }
                })
                .into(photoImageView)
        }
    }

    private fun setupBackButton() {
        backButton.setOnClickListener(throttle().wrap(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (AccessChecker.check(this@AiBaPhotoScanActivity).pass()) {
                    handleBackPress()
                }
            }
        }))
    }

    /**
     * Also used by the back button; finish runs whether or not the camera was reopened.
     */
    override fun handleBackPress() {
        if (backToCamera) {
            openCamera()
        }
        finish()
    }

    private fun openCamera() {
        val intent = Intent(this, AiBaCameraActivity::class.java)
        startActivity(intent)
        // Zero animation resources switch to the camera with no transition animation.
        overridePendingTransition(0, 0)
    }

    private fun updateWatermark() {
        // A non-empty stored path shows the brand watermark image and hides the default one;
        // otherwise the default is shown.
        val uri = QuickLaunchPreferenceHelper.ConsultationPreference.getBrandWatermarkPath()
        if (!TextUtils.isEmpty(uri)) {
            brandWatermark.setImageURI(Uri.parse(uri))
            brandWatermark.setVisibility(View.VISIBLE)
            defaultWatermark.setVisibility(View.GONE)
        } else {
            brandWatermark.setVisibility(View.GONE)
            defaultWatermark.setVisibility(View.VISIBLE)
        }
    }

    private fun processAndUpload(bitmap: Bitmap) {
        // Started before the work is subscribed, so the animation loops while detection and upload
        // run.
        startScanAnimation()
        val uploadSingle = Single.fromCallable<Rect>(Callable {
            // A missing face and an empty face rect both end in PreProcessedImageException, which
            // the error consumer turns into a message.
            return@Callable detectFace(bitmap) ?: throw PreProcessedImageException("Pre-ProcessImage failed!")
        })
                .map { faceRect ->
                    if (faceRect.isEmpty()) {
                        throw PreProcessedImageException("Pre-ProcessImage failed!")
                    }
                    // The avatar crop is saved from the raw detected rect before the tighter crop
                    // rect is checked, so avatarImagePath can be updated even when the steps below
                    // fail.
                    saveCroppedFace(bitmap, faceRect)
                    val cropRect = computeFaceCropRect(bitmap.getWidth(), bitmap.getHeight(), faceRect)
                    if (!isValidFaceRect(cropRect)) {
                        throw PreProcessedImageException("Pre-ProcessImage failed!")
                    }
                    return@map cropRect
                }
                .map { cropRect ->
                    cropFace(bitmap, cropRect)
                            ?: throw PreProcessedImageException("Pre-ProcessImage failed!")
                }
                .map { croppedBitmap ->
                    Pair.create(croppedBitmap, Bitmap.CompressFormat.JPEG)
                }
        // subscribeOn(io) runs detection, cropping, saving and both network calls off the main
        // thread, and observeOn delivers the result and any error on the main thread.
        addDisposable(uploadSingle
                .map { bitmapAndFormat -> File(ScanResultCache.saveBitmap(bitmapAndFormat.first)) }
                .flatMap { file ->
                    // The temporary image file is removed once the upload has finished
                    val deleteTempImageAction: Action = Action {
                        try {
                            val filePath: String = file.absolutePath
                            if (file.delete()) {
                                Exporter.notifyDeleted(filePath)
                            }
                        } catch (ignored: Throwable) {
                        }
                    }
                    // The timestamp request must complete first, because its value is passed into
                    // the upload task builder.
                    NetworkCacheFactory.ServerTimestampTaskBuilder().build()
                            .flatMap { response ->
                                NetworkCacheFactory.UploadAiBaTaskBuilder(file, response.getTimestamp()).build()
                            }
                            .doFinally(deleteTempImageAction)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Consumer<Any?> {
                    override fun accept(response: Any?) {
                        handleUploadSuccess(response as AiBaAnalysisResponse?)
                    }

                    fun handleUploadSuccess(response: AiBaAnalysisResponse?) {
                        Log.b(TAG, "process and upload image success with response: $response")
                        // Set before the checks, so an empty or null response also stops the
                        // animation; its cancel then finds scanResponse null and opens nothing.
                        uploadFinished = true
                        when {
                            response == null -> showErrorDialog(R.string.ai_ba_face_incorrect_message)
                            CollectionUtils.isCollectionEmpty(response.getRecommendations()) -> showErrorDialog(R.string.ai_ba_no_look_recommendations_message)
                            else -> {
                                scanResponse = response
                                ScanResultCache.saveScanResponse(response)
                            }
                        }
                    }
                }, object : Consumer<Any?> {
                    override fun accept(throwable: Any?) {
                        handleUploadError(throwable as Throwable)
                    }

                    fun handleUploadError(e: Throwable) {
                        Log.e(TAG, "process and upload image failed: ", e)
                        // Example: PreProcessedImageException while the network is up gives the
                        // face-incorrect message. No network, or a cause that is
                        // SocketTimeoutException, gives the network message.
                        val errorMessage: Int =
                                if (YMKNetworkAPI.isNetworkAvailable() && e.cause !is SocketTimeoutException)
                                    R.string.ai_ba_face_incorrect_message
                                else
                                    R.string.network_not_available
                        showErrorDialog(errorMessage)
                    }
                }))
    }

    /**
     * Reached from the animation's cancel. It navigates only when the response has recommendations
     * and an avatar path has been saved, then finishes this screen.
     */
    private fun openResultPage() {
        if (AccessChecker.check(this).pass()) {
            scanResponse?.let { response ->
                if (!CollectionUtils.isCollectionEmpty(response.getRecommendations()) && !TextUtils.isEmpty(avatarImagePath)) {
                    val intent = Intent(this, AiBaResultPageActivity::class.java)
                            .putExtra("AI_BA_AVATAR_IMAGE_PATH", avatarImagePath)
                            .putExtra("AI_BA_IMAGE_PATH", getIntent().getStringExtra("AI_BA_IMAGE_PATH"))
                            .putExtra("AI_BA_IS_SAMPLE_PHOTO", getIntent().getBooleanExtra("AI_BA_IS_SAMPLE_PHOTO", false))
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    private fun showErrorDialog(resId: Int) {
        if (AccessChecker.check(this).pass()) {
            val dialog = AlertDialog.AlertDialogBuilder(this)
                    .setDefaultStyle()
                    .setPositiveButton(R.string.dialog_Ok, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            if (backToCamera) {
                                openCamera()
                            }
                            finish()
                        }
                    })
                    .setMessage(resId)
                    .create()
            dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    ScanResultCache.clear()
                    finish()
                }
            })
            dialog.show()
        }
    }

    private fun startScanAnimation() {
        scanFaceAnimation.addAnimatorListener(object : AnimatorListenerAdapter() {
            // While the upload is pending, each repeat resumes playback. Once it has finished, the
            // repeat cancels the animation, which triggers onAnimationCancel below.
            override fun onAnimationRepeat(animation: Animator?) {
                if (uploadFinished) {
                    animation?.cancel()
                } else {
                    scanFaceAnimation.resumeAnimation()
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
                openResultPage()
            }
        })
        scanFaceAnimation.setVisibility(View.VISIBLE)
        scanFaceAnimation.playAnimation()
    }


    /**
     * An IOException subtype, so preprocessing failures travel through the same error consumer as
     * network failures.
     */
    internal class PreProcessedImageException(errorMsg: String) : IOException(errorMsg)

    companion object {
        private const val TAG = "AiBaPhotoScanActivity"
        /**
         * Minimum for the shorter side of a crop rect to be accepted, and the length that side is
         * scaled to before upload.
         */
        private const val MAX_FACE_LENGTH = 160
        /**
         * Fraction of the face size added as padding around the upload crop, limited by the image
         * size.
         */
        private const val FACE_PADDING_PERCENT = 0.087f
        /**
         * Held in the companion object, so the last saved avatar path is shared by all instances
         * and kept after this activity finishes.
         */
        private var avatarImagePath: String = ""

        /**
         * Checks only the shorter side and requires it to be strictly above 160; a square rect is
         * judged by its width. Example: 300x200 passes because 200 > 160, while 300x160 fails.
         */
        private fun isValidFaceRect(faceRect: Rect): Boolean {
            if (faceRect.width() > faceRect.height()) {
                return faceRect.height() > MAX_FACE_LENGTH
            }
            return faceRect.width() > MAX_FACE_LENGTH
        }

        private fun computeFaceCropRect(imageWidth: Int, imageHeight: Int, faceRect: Rect): Rect {
            val faceWidth = faceRect.width()
            val faceHeight = faceRect.height()

            // Example: a 200x200 face at (400,400,600,600) in a 1000x1000 image gives maxWidth
            // 200+17=217, so widthPadding is 17 and padding 8.5.
            val maxWidth = faceWidth + (faceWidth * FACE_PADDING_PERCENT).toInt()
            val maxHeight = faceHeight + (faceHeight * FACE_PADDING_PERCENT).toInt()
            // When the padded size would exceed the image, padding shrinks to the image size minus
            // the face size.
            val widthPadding = (if (maxWidth > imageWidth) imageWidth else maxWidth) - faceWidth
            val heightPadding = (if (maxHeight > imageHeight) imageHeight else maxHeight) - faceHeight
            val padding = widthPadding * 0.5f
            val topPadding = heightPadding * 0.5f
            // Subtracted at the top together with topPadding, so the crop grows four times as far
            // above the face as below it.
            val bottomPadding = 3 * topPadding

            var left = (faceRect.left - padding).toInt()
            if (left < 0)
                left = 0
            var right = (faceRect.right + padding).toInt()
            if (right > imageWidth)
                right = imageWidth
            // Continuing the example: left 391, right 608, top 400-8.5-25.5=366, bottom 608,
            // giving a 217x242 rect; every edge is clamped to the image.
            var top = (faceRect.top - topPadding - bottomPadding).toInt()
            if (top < 0)
                top = 0
            var bottom = (faceRect.bottom + topPadding).toInt()
            if (bottom > imageHeight)
                bottom = imageHeight

            return Rect(left, top, right, bottom)
        }

        // Scales the shorter side of the face rect to MAX_FACE_LENGTH, keeping the aspect ratio
        private fun computeScaledSize(faceRect: Rect): Rect {
            // Example: 217x242 has the shorter width, so height becomes
            // ceil(160/217*242)=ceil(178.4)=179 and width 160, giving Rect(0,0,160,179).
            var scaledWidth = faceRect.width()
            var scaledHeight = faceRect.height()
            if (scaledWidth < scaledHeight) {
                scaledHeight = ceil((MAX_FACE_LENGTH.toDouble() / scaledWidth) * scaledHeight).toInt()
                scaledWidth = MAX_FACE_LENGTH
            } else {
                scaledWidth = ceil((MAX_FACE_LENGTH.toDouble() / scaledHeight) * scaledWidth).toInt()
                scaledHeight = MAX_FACE_LENGTH
            }
            return Rect(0, 0, scaledWidth, scaledHeight)
        }

        private fun cropFace(sourceBitmap: Bitmap, faceRect: Rect): Bitmap? {
            // Checked again here, so an undersized rect returns null and the pipeline throws
            // PreProcessedImageException.
            if (!isValidFaceRect(faceRect)) {
                return null
            }
            val scaledSize = computeScaledSize(faceRect)
            val croppedBitmap = Bitmap.createBitmap(scaledSize.width(), scaledSize.height(), sourceBitmap.getConfig())
            // Draws the crop region scaled into the whole new bitmap; the filter flag smooths the
            // resampling.
            Canvas(croppedBitmap).drawBitmap(
                    sourceBitmap, faceRect, scaledSize, Paint(Paint.FILTER_BITMAP_FLAG))
            return croppedBitmap
        }

        private fun detectFace(sourceBitmap: Bitmap): Rect? {
            val venusImageInput = VenusImageInput(sourceBitmap)
            // Detection assumes the bitmap is upright, with no rotation applied.
            val faceList = VenusHelper.getInstance().detectFaces(venusImageInput, UIImageOrientation.ImageRotate0)
            if (CollectionUtils.isCollectionEmpty(faceList)) {
                return null
            }
            // Only the first detected face is used. Absent bounds fall back to an empty Rect,
            // which processAndUpload rejects.
            return faceList[0].getFaceBounds().or(Rect())
        }

        // Crops an avatar area around the detected face and stores it for the result page
        private fun saveCroppedFace(sourceBitmap: Bitmap, faceRect: Rect) {
            val width: Int = sourceBitmap.getWidth()
            val height: Int = sourceBitmap.getHeight()
            val faceWidth: Int = faceRect.width()
            val faceHeight: Int = faceRect.height()
            val xOffset: Float
            val yTopOffset: Float
            val yBottomOffset: Float
            // The shorter side is padded by half the difference in integer division so the avatar
            // area is square before offsets. Example: a 250x200 face gives xOffset 125, yTopOffset
            // 25+150=175 and yBottomOffset 25+100=125.
            if (faceWidth > faceHeight) {
                xOffset = (1f * faceWidth).toInt() * 0.5f
                yTopOffset = (((faceWidth - faceHeight) / 2) + (1f * faceWidth).toInt() * 0.6f).toFloat()
                yBottomOffset = (((faceWidth - faceHeight) / 2) + (1f * faceWidth).toInt() * 0.4f).toFloat()
            } else {
                // Example for a 200x200 face: xOffset 100, yTopOffset 120, yBottomOffset 80, so a
                // face at (400,400,600,600) gives a 400x400 avatar at (300,280,700,680) before
                // clamping.
                xOffset = (((faceHeight - faceWidth) / 2) + (1f * faceHeight).toInt() * 0.5f).toFloat()
                yTopOffset = (1f * faceHeight).toInt() * 0.6f
                yBottomOffset = (1f * faceHeight).toInt() * 0.4f
            }

            // Each edge is clamped to the bitmap so createBitmap below gets an area inside the
            // source.
            var l = (faceRect.left - xOffset).toInt()
            if (l < 0)
                l = 0
            var r = (faceRect.right + xOffset).toInt()
            if (r > width)
                r = width
            var t = (faceRect.top - yTopOffset).toInt()
            if (t < 0)
                t = 0
            var b = (faceRect.bottom + yBottomOffset).toInt()
            if (b > height)
                b = height
            val avatarRect = Rect(l, t, r, b)
            val cropFaceBitmap = Bitmap.createBitmap(sourceBitmap, avatarRect.left, avatarRect.top, avatarRect.width(), avatarRect.height())
            // Replaces the shared avatar path that openResultPage passes on to the result page.
            avatarImagePath = ScanResultCache.saveBitmap(cropFaceBitmap)
        }
    }
}
