package app.dradezo

import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import app.multilayer.ActivityHost
import app.multilayer.DisposableHost
import appcontext.ContextHolder
import com.pf.common.utility.Log
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.FreeTrialToastHelper
import com.torletro.youcammakeup.utility.beautyagent.DradeZoRemovalApplier
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils

/**
 * Double chin removal's helper. Its trial checks follow the rules of the other features' trial
 * objects beside it: the cloud quota less the recorded uses, and only for a user who has bought
 * nothing, in the Ymk package and outside the China store.
 */
class DradeZoRemovalHelper(
    private val onResult: (Bitmap) -> Unit,
    private val host: Fragment,
    private val editingImage: Bitmap
) {
    private var resultBitmap: Bitmap? = null
    private var pending: Disposable? = null

    /** The removal's result on the room's image; null until a removal has finished. */
    fun getResultBitmap(): Bitmap? = resultBitmap

    /** The id of the image being edited. */
    fun getImageId(): Long = StatusManager.getInstance().imageId

    /** The free-trial toast's text: the double chin trial's uses left. */
    fun getRemainingTrialText(): String = FreeTrialToastHelper.getTryoutToastText(getRemainingFreeTrials())

    /**
     * On: shows the result, made first on the server (DradeZoRemover, as the beauty agent's applier runs it) when there is
     * none yet, with the busy indicator when showProgress; a failure shows the room's image again. Off: shows the room's image.
     */
    fun applyOrRevert(enable: Boolean, showProgress: Boolean) {
        pending?.dispose()
        if (!enable) {
            onResult(editingImage)
            return
        }
        resultBitmap?.let {
            onResult(it)
            return
        }
        val busy = if (showProgress) (host.activity as? ActivityHost)?.showBusyIndicator() else null
        val task = Single.fromCallable { removeDoubleChin() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { busy?.close() }
            .subscribe({ result ->
                resultBitmap = result
                onResult(result)
            }, { e ->
                Log.error("DradeZoRemovalHelper", "applyOrRevert", e)
                onResult(editingImage)
            })
        pending = task
        (host as? DisposableHost)?.addSubscription(task)
    }

    private fun removeDoubleChin(): Bitmap {
        val faceRect = DradeZoRemovalApplier().detectFace(editingImage) ?: throw IllegalArgumentException("No face detected")
        val remover = DradeZoRemover(editingImage, faceRect)
        val response = remover.createUploadTask().blockingGet()
        check(response.errCode == 0) { "DradeZo server error: ${response.error}" }
        val (resultSrc, maskSrc) = remover.fetchMaskPair(response).blockingGet()
        return remover.compositeResult(resultSrc, maskSrc)
    }

    /**
     * The buffer becomes the image's source in the view engine and is written to a file in the cache folder; returns the
     * file's path.
     */
    fun exportEditingImage(imageId: Long, buffer: ImageBufferWrapper): String {
        ViewEngine.getInstance().setSourceBuffer(imageId, buffer)
        val file = File(ContextHolder.getContext().cacheDir, "double_chin_$imageId.jpg")
        file.outputStream().use { buffer.toBitmap().compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file.absolutePath
    }

    /** Makes the path the edited image's and detects the faces on the bitmap for it, then runs onDone (main thread). */
    fun runDetection(path: String, bitmap: Bitmap, onDone: () -> Unit) {
        StatusManager.getInstance().setImagePath(path)
        val task = VenusHelper.getInstance().detectFacesAsync(ImageBufferWrapper(bitmap), UIImageOrientation.ImageRotate0) { faces ->
            StatusManager.getInstance().setDetectedFaces(faces)
            onDone()
        }
        (host as? DisposableHost)?.addSubscription(task)
    }

    /** Stops a running removal and frees the result. */
    fun releaseBitmaps() {
        pending?.dispose()
        resultBitmap?.recycle()
        resultBitmap = null
    }

    companion object {
        private fun getRemainingFreeTrials(): Int =
            CloudExportHelper.dradeZoStatus -
                    PremiumFeatureFreeTrialUtils.getUsedCount(PremiumFeatureFreeTrialUtils.FreeTrialFeature.DOUBLE_CHIN).toInt()

        private fun isEligible(): Boolean =
            !CloudExportHelper.isDradeZoUnset && !IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina()

        /** The menu item's try badge: the free uses of an eligible user are spent (zero or fewer left). */
        @JvmStatic
        fun isFeatureEnabled(): Boolean = isEligible() && getRemainingFreeTrials() <= 0

        /** Whether the room shows its free-trial hint: an eligible user has a cloud quota. */
        @JvmStatic
        fun isFreeTrialActive(): Boolean = isEligible() && CloudExportHelper.dradeZoStatus > 0
    }
}
