/*
 * Gets one image from Google Photos, or from a Uri passed in the hosting activity's intent as
 * EXTRA_STREAM. It decodes the image, corrects its orientation from EXIF, and stores a
 * preview-sized copy and the full copy in ViewEngine under two fixed negative ids. onCreate either
 * loads the passed Uri directly or launches the picker, whose result contract calls
 * loadPhotoAndDismiss. The load runs on `dispatcher` inside `scope`, then reports on the main
 * thread through callbacks. Failures end in onCancelled or in an error dialog whose OK button
 * calls onCancelled, and onDestroy cancels `scope`.
 */
package com.torletro.youcammakeup.activity

import android.app.Activity
import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import app.imagecodec.ImageCodec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.launcher3.ScaleUtils
import w.dialogs.AlertDialog

/**
 * Fragment to launch Google Photos and load the picked image.
 */
class GooglePhotoFragment : DialogFragment() {
    /**
     * Used both to aim the ACTION_PICK intent at Google Photos and to check, via PackageUtils,
     * that the app is enabled before launching.
     */
    private val packageName = "com.google.android.apps.photos"
    /**
     * Every call goes through ?., so events raised before setCallbacks is called are silently
     * dropped.
     */
    private var callbacks: PhotoSelectionCallback? = null
    /**
     * This scope is cancelled in onDestroy, so a running load does not call callbacks after the
     * fragment is gone.
     */
    val scope = CoroutineScope(Job().plus(Dispatchers.Main))
    /**
     * Mutable, so the background dispatcher can be swapped; decoding, EXIF reading, resizing and
     * the ViewEngine stores all switch to it.
     */
    var dispatcher = Dispatchers.IO

    /**
     * onPhotoLoaded receives the ViewEngine ids of the preview-sized and full images; onCancelled
     * reports a failed pick or an acknowledged error dialog.
     */
    abstract class PhotoSelectionCallback {
        abstract fun onPhotoLoaded(imageId: Long, largeImageId: Long)
        abstract fun onCancelled()
    }

    fun setCallbacks(callbacks: PhotoSelectionCallback) {
        this.callbacks = callbacks
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created; the Boolean input is ignored, so launch(null) suffices.
     */
    private var pickImageLauncher =
        registerForActivityResult(object : ActivityResultContract<Boolean?, Boolean>() {

            override fun createIntent(context: Context, input: Boolean?): Intent =
                Intent().setAction(Intent.ACTION_PICK)
                    .setType("image/*")
                    .setPackage(packageName)

            // Loading starts from inside parseResult itself; returning true means only that a pick
            // came back, not that decoding succeeded.
            override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    loadPhotoAndDismiss(intent.data)
                    return true
                } else {
                    Log.error(TAG, "Pick photo failed.")
                    callbacks?.onCancelled()
                    dismiss()
                    return false
                }
            }
        }) {
            // After a successful pick the fragment stays open while loadPhotoAndDismiss works in
            // the background.
            if (it != true) dismiss()
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // NonCancelableDialog ignores the back key, so the user cannot close the fragment while
        // picking or loading.
        return GooglePhotoFragment.NonCancelableDialog(requireActivity(), theme)
    }

    /**
     * Only reports cancellation; the fragment is dismissed separately, right after the dialog is
     * shown.
     */
    private fun onErrorDialogOk(dialog: DialogInterface, which: Int) {
        callbacks?.onCancelled()
    }

    private suspend fun addImagesToViewEngine(originalImage: Bitmap, largeBitmap: Bitmap) {
        withContext(dispatcher) {
            val imageBufferWrapper = ImageBufferWrapper(originalImage)
            val largeImageBufferWrapper = ImageBufferWrapper(largeBitmap)

            // onPhotoLoaded reports these ids.
            ViewEngine.getInstance().putImageBuffer(IMAGE_ID, imageBufferWrapper)
            ViewEngine.getInstance().putImageBuffer(LARGE_IMAGE_ID, largeImageBufferWrapper)
        }
    }

    /**
     * Opens the Uri's stream here for decoding and again inside getRotationMatrixByExif for EXIF,
     * so the Uri must be readable twice.
     */
    private suspend fun decodePhoto(context: Context, imageUri: Uri, scaleFactor: Float): Bitmap =
        withContext(dispatcher) {
            context.contentResolver.openInputStream(imageUri).use {
                val opts = ImageCodec.createDefaultOptions()
                // decodeStream returns null for undecodable data, and the !! then throws
                // NullPointerException, which loadPhoto catches and turns into a null result.
                val bitmap = BitmapFactory.decodeStream(it, null, opts)
                val m = getRotationMatrixByExif(context.contentResolver, imageUri)
                val scaledBitmap =
                    Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, m, true)
                // With an identity matrix createBitmap can hand back the source itself, so the
                // original is recycled only when a new bitmap was made.
                if (bitmap != scaledBitmap) {
                    bitmap.recycle()
                }

                scaledBitmap
            }
        }

    /**
     * Returns null when the fragment has no activity, which loadPhotoAndDismiss treats like a
     * failed decode.
     */
    private suspend fun decodePhotoIfValid(context: Context?, imageUri: Uri?): Bitmap? {
        if (context != null && imageUri != null) {
            return decodePhoto(context, imageUri, 1f)
        }
        return null
    }

    /**
     * Builds the correction in two passes, mirror first and rotation second. For example,
     * TRANSVERSE gives postScale(-1, 1) followed by postRotate(90). Orientation 0, normal, or an
     * unreadable EXIF block leaves the identity matrix.
     */
    private suspend fun getRotationMatrixByExif(
        contentResolver: ContentResolver,
        imageUri: Uri
    ): Matrix = withContext(dispatcher) {
        val matrix = Matrix()
        try {
            contentResolver.openInputStream(imageUri).use { `is` ->
                if (`is` != null) {
                    val exif =
                        ExifInterface(
                            `is`
                        )
                    val orientation =
                        exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
                    when (orientation) {
                        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
                            matrix.postScale(-1f, 1f)
                        }

                        ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                            matrix.postScale(1f, -1f)
                        }

                        ExifInterface.ORIENTATION_TRANSPOSE -> {
                            matrix.postScale(-1f, 1f)
                        }

                        ExifInterface.ORIENTATION_TRANSVERSE -> {
                            matrix.postScale(-1f, 1f)
                        }
                    }

                    when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> {
                            matrix.postRotate(90f)
                        }

                        ExifInterface.ORIENTATION_ROTATE_180 -> {
                            matrix.postRotate(180f)
                        }

                        ExifInterface.ORIENTATION_ROTATE_270 -> {
                            matrix.postRotate(270f)
                        }

                        ExifInterface.ORIENTATION_TRANSVERSE -> {
                            matrix.postRotate(90f)
                        }

                        ExifInterface.ORIENTATION_TRANSPOSE -> {
                            matrix.postRotate(270f)
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            Log.errorWithThrowable(TAG, "Can't get image EXIF", e)
        }
        matrix
    }

    /**
     * A null Uri gives a toast and null; a decode exception is logged and also gives null, so
     * callers see one failure signal.
     */
    private suspend fun loadPhoto(imageUri: Uri?): Bitmap? = withContext(dispatcher) {
        if (imageUri == null) {
            // Toast is created on the main thread, not the dispatcher thread.
            withContext(Dispatchers.Main) {
                Toast.makeText(activity, "No valid photo path.", Toast.LENGTH_SHORT).show()
            }
            Log.error(TAG, "No valid photo path.")
            return@withContext null
        }

        var result: Bitmap? = null
        try {
            result = decodePhotoIfValid(activity, imageUri)
        } catch (e: Exception) {
            Log.errorWithThrowable(TAG, "Decode photo failed.", e)
        }
        result
    }

    /**
     * Returns the launched Job; work runs on `dispatcher` and switches to Main only for callbacks
     * and dialogs.
     */
    private fun loadPhotoAndDismiss(imageUri: Uri?) = scope.launch(dispatcher) {
        val originalBitmap = loadPhoto(imageUri)
        originalBitmap?.also {
            val largeBitmap =
                resizeImageToPreviewLimitation(it, 1f)
            // Argument order is swapped against the parameter names: the resized bitmap is stored
            // under IMAGE_ID and the full decoded bitmap under LARGE_IMAGE_ID.
            addImagesToViewEngine(largeBitmap, originalBitmap)
            // Both are recycled once stored; when resizeImageToPreviewLimitation returned its
            // input unchanged, both names refer to the same bitmap.
            originalBitmap.recycle()
            largeBitmap.recycle()
        }
        // On failure the error dialog appears only if the activity is still alive; otherwise
        // nothing is reported to callbacks.
        withContext(Dispatchers.Main) {
            if (originalBitmap != null) {
                callbacks?.onPhotoLoaded(IMAGE_ID, LARGE_IMAGE_ID)
            } else if (ConditionalGuards
                    .isActivityAlive(activity)
            ) {
                showErrorDialog()
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Shrinks so the longer side equals the limit, keeping the aspect ratio; images already within
     * the limit come back as the same object.
     */
    private suspend fun resizeImageToPreviewLimitation(bitmap: Bitmap, scaleFactor: Float): Bitmap =
        withContext(dispatcher) {
            val limitation: Float =
                (ScaleUtils.getPreviewSizeLimit() * scaleFactor)
            if (Math.max(
                    bitmap.width.toDouble(),
                    bitmap.height.toDouble()
                ) > limitation
            ) {
                // For example, with a limit of 2000 and a 4000x3000 bitmap, the factor is 0.5,
                // giving 2000x1500; toInt truncates fractional pixel sizes.
                val scaleWidth: Float = (limitation /
                    Math.max(
                        bitmap.width.toDouble(),
                        bitmap.height.toDouble()
                    )).toFloat()
                Bitmap.createScaledBitmap(
                    bitmap, (bitmap.width * scaleWidth).toInt(),
                    (bitmap.height * scaleWidth).toInt(), true
                )
            } else {
                bitmap
            }
        }

    private fun showErrorDialog() {
        // The dialog cannot be cancelled, so only OK closes it, which routes to onErrorDialogOk.
        AlertDialog.ThemedBuilder(activity as Activity)
            .setTitle(R.string.an_error_occurred)
            .setPositiveButton(R.string.dialog_Ok, { dialog, which ->
                onErrorDialogOk(
                    dialog,
                    which
                )
            })
            .show().setCancelable(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // as? yields null for a missing extra or any Parcelable that is not a Uri, which falls
        // through to the picker path.
        val inputUri: Uri? =
            activity?.intent?.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri


        getView()?.setBackgroundColor(Color.TRANSPARENT)

        inputUri?.also {
            loadPhotoAndDismiss(it)
        } ?: run {
            // The picker is launched only when Google Photos is enabled; otherwise the error
            // dialog is shown and the fragment is dismissed.
            if (PackageUtils.isPackageEnabled(
                    Globals.getAppContext(),
                    packageName
                )
            ) {
                try {
                    // For Google Photos app
                    pickImageLauncher.launch(null)
                } catch (e: Throwable) {
                    showErrorDialog()
                    dismiss()
                    Log.errorWithThrowable(
                        TAG,
                        "Fail to launch Google Photos with ACTION_PICK",
                        e
                    )
                }
            } else {
                Log.error(TAG, "Google Photos is not installed.")
                showErrorDialog()
                dismiss()
            }
        }
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so a load still in flight stops at its next suspension
        // point and never reaches onPhotoLoaded.
        scope.cancel()
        super.onDestroy()
    }

    class NonCancelableDialog(activity: FragmentActivity, theme: Int) :
        Dialog(activity, theme) {
        override fun onBackPressed() {
            // Do nothing
        }
    }

    companion object {
        private const val TAG = "GooglePhotoActivity"
        /**
         * These are the ids passed to onPhotoLoaded; IMAGE_ID holds the preview-sized image and
         * LARGE_IMAGE_ID the full decode.
         */
        private const val IMAGE_ID: Long = -14
        private const val LARGE_IMAGE_ID: Long = -13
    }
}
