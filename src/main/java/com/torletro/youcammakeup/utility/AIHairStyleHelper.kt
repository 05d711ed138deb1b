package com.torletro.youcammakeup.utility

import android.app.Activity
import com.torletro.youcammakeup.activity.AiHairStylePickerActivity
import com.torletro.youcammakeup.clflurry.YMKAIHairStyleLandingPageEvent
import com.torletro.youcammakeup.flutter.PigeonAIHairstyle
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState.AiHairStyleSetting
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.renvivel.utils.YceApiRepositoryUtils
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import com.pf.ymk.model.MakeupMode
import app.multilayer.IntentLauncher
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch
import java.io.File

/**
 * The native side of the AI hairstyle feature room (PigeonAIHairstyle's host API). The room's
 * screen hands in its UiAction, the history page a Listener; either gets the room's apply, leave
 * and navigation calls. Like the other AI rooms it keeps a copy of the source image as a file and
 * holds an image-to-video helper for videos made from its results.
 */
class AIHairStyleHelper(
    imageBuffer: ImageBufferWrapper?,
    activity: Activity,
    val entrySource: AIHelper.EntrySource,
    private val faceCount: Int,
    val faceIndex: Long,
    private val preSelectedGuid: String?,
    imageToVideoUIAction: AIImageToVideoHelper.UiActions?
) : AIHelper(activity), PigeonAIHairstyle.AIHairstyleHostApi {

    /** What the room asks of the screen that shows it. */
    interface UiAction {
        fun onApply(imgPath: String, enableWatermark: Boolean, aiHairStyleSetting: AiHairStyleSetting, isMoreColorsOption: Boolean)

        /** Leaves the room; with isMoreColorsOption the user goes on to the hair colours. */
        fun onLeave(isMoreColorsOption: Boolean = false)

        fun onBackAction(): Boolean

        fun openImageToVideo(filePath: String?, fromSource: String?)

        fun openHistory(feature: String?)

        /** The store page for a feature. */
        fun onFeatureAction(feature: String, guid: String?, dic: Map<String, Any>?)
    }

    /** The room's events as a page that hosts it among others (the history page) hears them. */
    interface Listener {
        fun onApplyHairStyle(imgPath: String, enableWatermark: Boolean, aiHairStyleSetting: AiHairStyleSetting, isMoreColorsOption: Boolean)

        fun onMoreColors(isMoreColorsOption: Boolean)

        fun onImageToVideo(filePath: String?, fromSource: String?)

        fun onFeatureEvent(feature: String)

        fun onTaskCompleted(feature: String, guid: String, dic: Map<String, Any>)
    }

    private var uiAction: UiAction? = null
    private var listener: Listener? = null
    private var featureRoomApi: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi? = null

    /** The source image saved as a file; "" until it is saved, or without a source image. */
    private var sourceImagePath: String = ""

    private val imageToVideoHelper: AIImageToVideoHelper? = imageToVideoUIAction?.let {
        AIImageToVideoHelper(activity, it, imageBuffer, entrySource, preSelectedGuid)
    }

    init {
        // The incoming buffer is copied and the copy saved off the main thread, so saving never
        // reads the caller's buffer.
        Single.fromCallable {
            if (imageBuffer == null) {
                ""
            } else {
                val copy = ImageBufferWrapper()
                try {
                    copy.copyFrom(imageBuffer)
                    saveSourceImage(copy)
                } finally {
                    copy.release()
                }
            }
        }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ sourceImagePath = it }, { t -> Log.error(TAG, "Init fail", t) })
            .also { addDisposable(it) }
    }

    fun setUiAction(uiAction: UiAction?) {
        this.uiAction = uiAction
    }

    fun setHairStyleListener(listener: Listener?) {
        this.listener = listener
    }

    fun setFeatureRoomApi(api: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi?) {
        featureRoomApi = api
        imageToVideoHelper?.setFlutterFeatureRoomApi(api)
    }

    fun getImageToVideoHelper(): AIImageToVideoHelper? = imageToVideoHelper

    /** The source image file, which the result page keeps beside the result for editing again. */
    fun getInputImagePath(): String = sourceImagePath

    /** Back to the photo editor the room was opened from (the room closed it on start). */
    fun backToEditView() {
        activity?.let { it.startActivity(IntentLauncher.buildEditViewIntent(it)) }
    }

    fun destroy() = onDestroy()

    override fun onDestroy() {
        // The saved copy of the source image belongs to this room, except when the photo came
        // from the photo editor.
        if (entrySource != AIHelper.EntrySource.photo_edit && sourceImagePath.isNotEmpty()) {
            File(sourceImagePath).delete()
        }
        imageToVideoHelper?.onDestroy()
        super.onDestroy()
    }

    /** Tells the room the outcome of a credit request: code 0 and no message clear an error. */
    fun reportFeatureRoomError(statusCode: Long, message: String?) {
        featureRoomApi?.updateCreditState(
            PigeonFlutterFeatureRoom.StatusResult.StatusResultBuilder()
                .setStatusCode(statusCode)
                .setMessage(message)
                .build(),
            AIVideoEnhanceHelper.FeatureRoomCallback()
        )
    }

    /** Tells the room the user's paid state. */
    fun reportSubscriptionStatus() {
        val paid = IAPInfo.getInstance().hasPurchased()
        featureRoomApi?.updatePurchaseState(
            PigeonFlutterFeatureRoom.PaidUserInfo.PaidUserInfoBuilder()
                .setTier(if (paid) "pro" else "free")
                .setPaidUser(paid)
                .build(),
            AIVideoEnhanceHelper.FeatureRoomCallback()
        )
    }

    /**
     * Faces whose boxes overlap are one face to the room: the earlier one takes the union of both
     * boxes and keeps its landmarks and pose, the later one is dropped.
     */
    fun expandCloseRectsOf(faces: ArrayList<PigeonAIHairstyle.FaceInfo>) {
        var i = 0
        while (i < faces.size) {
            val face = faces[i]
            val j = (i + 1 until faces.size).firstOrNull { overlaps(face, faces[it]) }
            if (j == null) {
                i++
                continue
            }
            val other = faces.removeAt(j)
            face.left = minOf(face.left ?: 0.0, other.left ?: 0.0)
            face.top = minOf(face.top ?: 0.0, other.top ?: 0.0)
            face.right = maxOf(face.right ?: 0.0, other.right ?: 0.0)
            face.bottom = maxOf(face.bottom ?: 0.0, other.bottom ?: 0.0)
            // The grown box is checked against the remaining faces again.
        }
    }

    private fun overlaps(a: PigeonAIHairstyle.FaceInfo, b: PigeonAIHairstyle.FaceInfo): Boolean =
        (a.left ?: 0.0) < (b.right ?: 0.0) && (b.left ?: 0.0) < (a.right ?: 0.0) &&
            (a.top ?: 0.0) < (b.bottom ?: 0.0) && (b.top ?: 0.0) < (a.bottom ?: 0.0)

    override fun onBack(isMoreColorsOption: Boolean) {
        Log.debug(TAG, "[onBack] isMoreColorsOption: $isMoreColorsOption")
        uiAction?.onLeave(isMoreColorsOption)
        listener?.onMoreColors(isMoreColorsOption)
    }

    override fun onApply(imagePath: String, enableWatermark: Boolean, params: Map<String, Any>, isMoreColorsOption: Boolean) {
        Log.debug(TAG, "[onApply] imagePath: $imagePath, params: $params")
        val setting = AiHairStyleSetting(params)
        currentHairStyle = setting.hairStyle
        uiAction?.onApply(imagePath, enableWatermark, setting, isMoreColorsOption)
        listener?.onApplyHairStyle(imagePath, enableWatermark, setting, isMoreColorsOption)
    }

    override fun openImageToVideoFeatureRoom(filePath: String?, fromSource: String?) {
        uiAction?.openImageToVideo(filePath, fromSource)
        listener?.onImageToVideo(filePath, fromSource)
    }

    override fun openHistoryPage(feature: String?) {
        uiAction?.openHistory(feature)
    }

    override fun goIapWebPage(feature: String, guid: String?, dic: Map<String, Any>?) {
        uiAction?.onFeatureAction(feature, guid, dic)
        listener?.onFeatureEvent(feature)
    }

    override fun onTaskCompleted(feature: String, guid: String, dic: Map<String, Any>) {
        listener?.onTaskCompleted(feature, guid, dic)
    }

    /** Reloads the user's credits from the account's tokens (TokenRefreshCallback reports back). */
    override fun refreshUserTotalCredit(failedBind: Boolean) {
        getCoroutineScope().launch {
            YceApiRepositoryUtils.getToken(TokenRefreshCallback(this@AIHairStyleHelper, failedBind))
        }
    }

    override fun sourceImage(): String = sourceImagePath

    override fun getLaunchInfo(): Map<String, Any> =
        HashMap<String, Any>().apply {
            put("face_count", faceCount.toLong())
            put("face_index", faceIndex)
            put("entry_source", entrySource.toString())
            preSelectedGuid?.let { put("pre_selected_guid", it) }
        }

    /**
     * Detects the faces of the source image; FaceRectCallback answers them scaled to the width of
     * the image the room shows (data.imageWidth), else to the full source image.
     */
    override fun onFaceDetection(
        data: PigeonAIHairstyle.FaceDetectionResult,
        result: PigeonAIHairstyle.HairstyleCallback<PigeonAIHairstyle.FaceDetectionResult>
    ) {
        val path = sourceImagePath
        if (path.isEmpty()) {
            result.onError(IllegalStateException("No source image to detect faces on"))
            return
        }
        Single.fromCallable { AIHelper.loadScaledBitmap(path) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (bitmap, loadScale) ->
                val scale = data.imageWidth?.let { it.toFloat() / bitmap.width } ?: loadScale
                val buffer = ImageBufferWrapper(bitmap)
                bitmap.recycle()
                val callback = FaceRectCallback(buffer, scale, ArrayList(), ArrayList(), this, data, result)
                addDisposable(VenusHelper.getInstance().detectFaces(buffer, UIImageOrientation.ImageRotate0, callback))
            }, { t ->
                Log.error(TAG, "onFaceDetection failed", t)
                result.onError(t)
            })
            .also { addDisposable(it) }
    }

    /** Whether every face of the image at imagePath passes the face check (FaceCheckCallback). */
    override fun checkFace(imagePath: String, result: PigeonAIHairstyle.HairstyleCallback<Boolean>) {
        Single.fromCallable {
            val buffer = ImageBufferWrapper(AIHelper.loadScaledBitmap(imagePath).first)
            try {
                VenusHelper.getInstance().detectFaces(buffer, UIImageOrientation.ImageRotate0)
            } finally {
                buffer.release()
            }
        }
            .subscribeOn(BeautifierManager.getInstance().scheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ FaceCheckCallback(result).onFacesDetected(it) }, { t ->
                Log.error(TAG, "checkFace failed", t)
                result.onError(t)
            })
            .also { addDisposable(it) }
    }

    companion object {
        private const val TAG = "AIHairStyleHelper"

        /** The guid of the hairstyle the room applied last; null before any. */
        private var currentHairStyle: String? = null

        @JvmStatic
        fun getCurrentHairStyle(): String? = currentHairStyle

        /** The AI hairstyle takes the wig mode, as a Flutter room: not where Flutter rooms are restricted. */
        @JvmStatic
        fun isSupported(mode: BeautyMode): Boolean =
            mode == BeautyMode.WIG && !LowMemoryRestriction.isFlutterFeatureRestricted()

        /** The landing source of the picker's entry: the launcher tile, else a launcher feature. */
        @JvmStatic
        fun getFlurrySource(): YMKAIHairStyleLandingPageEvent.Builder.Source =
            if (AiHairStylePickerActivity.entrySource == AIHelper.EntrySource.launcher_tile) {
                YMKAIHairStyleLandingPageEvent.Builder.Source.launcher_tile
            } else {
                YMKAIHairStyleLandingPageEvent.Builder.Source.launcher_feature
            }

        @JvmStatic
        fun saveToGlobalHistory(
            activity: Activity,
            savedImagePath: String,
            enableWatermark: Boolean,
            aiHairStyleSetting: AiHairStyleSetting?,
            isMoreColorsOption: Boolean,
            beforeImagePath: String?
        ) = saveToGlobalHistoryThen(activity, savedImagePath, enableWatermark, aiHairStyleSetting, isMoreColorsOption, beforeImagePath, null)

        /**
         * Makes the hairstyle result the edit view's new image state: the result photo with its
         * faces and the current makeup state carrying the hairstyle setting, saved as a GLOBAL
         * state of the current image; then the edit view reloads its session, goes on to the hair
         * colours when the user chose more colours, and runs onFinished. Nothing happens for an
         * invalid image id or when the activity is not a live edit view.
         */
        @JvmStatic
        fun saveToGlobalHistoryThen(
            activity: Activity,
            savedImagePath: String,
            enableWatermark: Boolean,
            aiHairStyleSetting: AiHairStyleSetting?,
            isMoreColorsOption: Boolean,
            beforeImagePath: String?,
            onFinished: Runnable?
        ) {
            Log.debug(TAG, "saveToGlobalHistory, path: $savedImagePath, before: $beforeImagePath, watermark: $enableWatermark")
            AITextToImageHelper.saveResultToGlobalHistory(activity, savedImagePath, { editView ->
                if (isMoreColorsOption) {
                    editView.applyMakeupModeWhenReady(MakeupMode.WIG, BeautyMode.HAIR_DYE, ItemSubType.NONE)
                }
                onFinished?.run()
            }) { it.setHairStyleSetting(aiHairStyleSetting) }
        }
    }
}
