/*
 * Connects a face swap screen, driven through the Flutter AI face swap API, to the app's photo,
 * face detection, subscription and logging services, and also commits a face swapped photo as a
 * new global edit state. A FaceSwapHelper instance answers the room's callbacks. It caches the
 * source image to a file on demand, serves config and plan values, and forwards save and back
 * events to a FaceSwapListener. It runs face detection requests one at a time through a pending
 * queue guarded by the detecting flag, and DetectCallback turns each native result into scaled
 * face regions before starting the next queued request. The companion's
 * detectFaceAndSaveGlobalState decodes a photo, detects faces, saves a new ImageStateInfo and
 * makeup state, reapplies styling and refreshes the EditViewActivity, passing buffers and states
 * between its Rx stages through Ref holders.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.activity.aiActivities.AiFeatureRoomActivity
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.core.VenusPhotoHolder
import com.torletro.youcammakeup.flutter.PigeonAIFaceSwap.AIFaceSwapEventCallbackApi
import com.torletro.youcammakeup.flutter.PigeonAIFaceSwap.FaceDetection
import com.torletro.youcammakeup.flutter.PigeonAIFaceSwap.FaceRegion
import com.torletro.youcammakeup.flutter.PigeonAIFaceSwap.InitConfig
import com.torletro.youcammakeup.flutter.PigeonAIFaceSwap.ResultCallback as NoninlineResultCallback
import com.torletro.youcammakeup.flutter.PigeonAIFaceSwap.ValueCallback2 as NoninlineValueCallback2
import com.torletro.youcammakeup.flutter.PigeonAIFaceSwap.VoidCallback as NoninlineVoidCallback
import com.torletro.youcammakeup.flutter.PigeonAIFaceSwap.Point2
import com.torletro.youcammakeup.jniproxy.CImageBuffer
import com.torletro.youcammakeup.jniproxy.UIFaceBrow
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.ImageBufferHelper
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.CombinedMakeupState
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.kernelctrl.status.SessionManager
import com.torletro.youcammakeup.kernelctrl.status.SessionState
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPUtils
import com.torletro.youcammakeup.widgetpool.toolbar.WatermarkToolbar
import com.torletro.youperfect.utility.CommonUtils
import com.google.common.util.concurrent.ListenableFuture
import com.pf.common.concurrent.CallingThread
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import app.makeup.edit.EditSessionHolder
import face.data.FaceData
import futures.FutureSingles
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import app.state.BeautifierCommitHelper
import app.multilayer.MediaStoreHelper
import app.launcher3.ImageIdValidator
import app.launcher3.ScaleUtils
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.context.PfCommon

/**
 * sourceImageBuffer is read only when sourcePathObservable is subscribed. deeplink is only parsed
 * for its target image query parameter. entrySource reaches the init config as its string form.
 */
class FaceSwapHelper(
    private val sourceImageBuffer: ImageBufferWrapper?,
    private val entrySource: AIHelper.EntrySource,
    activity: Activity,
    private val deeplink: String?
) : AIHelper(activity), AIFaceSwapEventCallbackApi {
    /**
     * Receives save and back events and is set with setUiAction; while it is unset, those events
     * are dropped.
     */
    private var listener: FaceSwapListener? = null
    /**
     * Cached file path of the source image. It stays null until sourcePathObservable has produced
     * a path, so getSourceImage returns null before that.
     */
    private var sourceImagePath: String? = null
    /**
     * A cold Single: each subscription copies the buffer and writes a cache file again on a
     * computation thread, then delivers the path on the main thread. Errors are logged and still
     * passed on to the subscriber.
     */
    private val sourcePathObservable: Single<String> =
        Single.fromCallable {
            if (sourceImageBuffer != null) {
                // The source buffer is copied into a temporary wrapper of the same shape and only
                // the copy is saved, so the caller's buffer is only read. The copy is released in
                // finally even when saving throws.
                val sourceImageBufferWrapper = ImageBufferWrapper()
                try {
                    sourceImageBufferWrapper.allocateLike(sourceImageBuffer)
                    CImageBuffer.copy(sourceImageBuffer.getImageBuffer(), sourceImageBufferWrapper.getImageBuffer())
                    val sourcePath =
                        saveSourceImageToCache(sourceImageBufferWrapper)
                    // getSourceImage depends on this side effect, which happens before the path
                    // reaches subscribers.
                    sourceImagePath = sourcePath
                    sourcePath
                } finally {
                    sourceImageBufferWrapper.release()
                }

            } else {
                // With no buffer the Single emits an empty string instead of failing, and
                // sourceImagePath is left unchanged.
                Log.warn(TAG, "sourceImageBuffer is null.")
                ""
            }
        }.subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { e ->
                Log.errorWithThrowable(
                    TAG,
                    "Error creating source image path",
                    e
                )
            }

    /**
     * Photo holder initialization is started through an observable handed to autoDispose before
     * the activity is bound; the constructor does not wait for it.
     */
    init {
        autoDispose(CommonUtils.buildObservableDefault {
            VenusPhotoHolder.getInstance()
                .initialize(DeviceInfo.isOverrideEnabled())
        })
        bindActivity(activity)
    }

    fun getSourcePathObservable(): Single<String> {
        return sourcePathObservable
    }

    /**
     * Constant false. canShowInfoButton returns it, so the info button is never offered and
     * openInfoButton does nothing.
     */
    fun isPreventScreenShotDefault(): Boolean {
        return false
    }

    override fun canShowInfoButton(): Boolean {
        return isPreventScreenShotDefault()
    }

    /**
     * Reports whether screenshots are blocked for the host activity, through
     * getPreventScreenShotStatus2.
     */
    override fun getPreventScreenShotStatus(): Boolean {
        return getPreventScreenShotStatus2()
    }

    override fun setScreenShot(enable: Boolean) {
        setPreventScreenShot(enable)
    }

    override fun openInfoButton() {

    }

    /** The room's store button: the host feature room opens its subscription store for the given source. */
    override fun goIapWebPage(url: Map<String, Any>?) {
        (activity as? AiFeatureRoomActivity)?.launchSubscribeStore((url?.get("source") as? String).orEmpty())
    }

    /**
     * Returns the deeplink's target_image query value; a deeplink ending in "?target_image=abc"
     * gives "abc". The result is null when there is no deeplink or no such parameter.
     */
    override fun getTargetImage(): String? {
        val deepLink = deeplink ?: return null
        return Uri.parse(deepLink).getQueryParameter("target_image")
    }

    override fun handleRotate(
        image: ByteArray,
        result: NoninlineResultCallback<ByteArray>) {
        // rotateImage comes from AIHelper. Its bytes go straight to the callback, and an exception
        // from it is not caught here.
        result.onSuccess(rotateImage(image))
    }

    fun getPreventScreenShotStatus2(): Boolean {
        val activity = this.getHostActivity()
        var preventScreenShot = false
        // With no host activity, the status is reported as false.
        if (activity != null) {
            preventScreenShot = isScreenshotBlocked(activity)
        }
        Log.verbose(TAG, "getPreventScreenShotStatus: $preventScreenShot")
        return preventScreenShot
    }

    fun loadSubscriptionIds(
        forceRefresh: Boolean,
        result: NoninlineValueCallback2<String>) {
        // The id from querySubscriptionId is handed to the callback unchanged.
        querySubscriptionId(forceRefresh) { id ->
            result.onSuccess(id)
        }
    }

    override fun addExportCount(
        category: String,
        function: String,
        result: NoninlineVoidCallback) {
        // Export counting does nothing here: the callback succeeds at once without recording
        // anything.
        result.onSuccess()
    }

    override fun setSubscribe(
        isSubscription: Boolean,
        productId: String?,
        callback: NoninlineVoidCallback) {
        setSubscribeState(isSubscription, productId, callback)
    }

    /**
     * Reported as false, through isSubscriptionDefault, which is constant.
     */
    override fun isPlusProSubscription(): Boolean {
        return isSubscriptionDefault()
    }

    fun isSubscriptionDefault(): Boolean {
        return false
    }

    /**
     * Null until sourcePathObservable has emitted a real path; an emission for a missing buffer
     * leaves it null.
     */
    override fun getSourceImage(): String? {
        return sourceImagePath
    }

    override fun getSubscriptionId(
        forceRefresh: Boolean,
        callback: NoninlineValueCallback2<String>) {
        loadSubscriptionIds(forceRefresh, callback)
    }

    fun logApiRequest(
        request: String,
        requestDate: Long,
        finishDate: Long,
        statusCode: Long,
        response: String
    ) {
        Log.debug(
            TAG,
            "request: $request, requestDate: $requestDate, finishDate: $finishDate, statusCode: $statusCode, response: $response"
        )
    }

    /**
     * Success and failure of saveImage are mapped one to one onto the Flutter callback.
     */
    override fun customSaveImage(src: String, result: NoninlineVoidCallback) {
        saveImage(
            src,
            {
                result.onSuccess()
            },
            {
                result.onFailure(it)
            })
    }

    /**
     * Count and limit are both reported as zero for every category and function.
     */
    override fun getExportCount(
        category: String,
        function: String,
        result: NoninlineResultCallback<Long>
    ) {
        result.onSuccess(0)
    }

    override fun getExportLimit(
        category: String,
        function: String,
        result: NoninlineResultCallback<Long>
    ) {
        result.onSuccess(0)
    }

    override fun getExportLimits(
        category: String,
        function: String,
        result: NoninlineResultCallback<MutableMap<String, Long>>
    ) {
        // The same all-zero map as getPreviewLimits: free, plus and pro each map to 0.
        val value = mutableMapOf<String, Long>()
        value["free"] = 0
        value["plus"] = 0
        value["pro"] = 0
        result.onSuccess(value)
    }

    override fun logEvent(
        key: String,
        params: Map<String, Any>
    ) {
        // params are copied into a HashMap before sending, so the caller's map is not passed on.
        AIHelper.sendEvent(key, HashMap(params))
    }

    fun setPreventScreenShot(enable: Boolean) {
        val activity = this.getHostActivity()
        // Without a host activity the request is ignored.
        if (activity != null) {
            applyPreventScreenShot(enable, activity)
        }
    }

    fun setSubscribeState(
        isSubscribed: Boolean,
        productId: String?,
        result: NoninlineVoidCallback
    ) {
        Log.info(TAG, "setSubscribe")
        // The Flutter callback is completed only from finishSetSubscribe, once updateSubscription
        // calls back.
        updateSubscription(isSubscribed, productId) {
            this@FaceSwapHelper.finishSetSubscribe(result)
        }
    }

    override fun onSave(
        imagePath: String,
        params: Map<String, Any>
    ) {
        // Only the path is forwarded and params are ignored; with no listener set, the save is
        // dropped.
        listener?.onImagePicked(imagePath)
    }

    // The room's config under the Flutter API's names, filled as the other AI rooms fill theirs
    // (AITextToImageHelper, PhotoRepairHelper); no campaign, promo code or session is handed.
    override fun getEnvParam(): InitConfig {
        // A missing push token, app version or server url is sent as an empty string. The store
        // kit 2 flag is fixed to false.
        return InitConfig.Builder()
            .setApnsToken(Value.getPushToken() ?: "")
            .setApp(IapWebPageHandler().getProductCode())
            .setUmaId(AIHelper.getUmaId())
            .setVersionType(AIHelper.getVersionType())
            .setProduct("YouCam Makeup")
            .setAppVersion(Value.getAppVersion() ?: "")
            .setSubscriptionId(AIHelper.subscriptionId)
            .setEntrySource(entrySource.toString())
            .setPrivacyUrl(AIHelper.getPrivacyUrl())
            .setTosUrl(AIHelper.getTosUrl())
            .setApiUrl(YMKNetworkAPI.getServerUrl() ?: "")
            .setYceApiUrl(YMKNetworkAPI.getUrlConfig().getYceApiUrl())
            .setPhotoSavePath(Exporter.getOutputFolderPath())
            .setMaxImageSize(PhotoQuality.getMaxSize().toLong())
            .setUseBingSearch(CloudSettingUtils.isBingSearchEnabled())
            .setIsBeta(CommonUtils.isBetaBuild())
            .setAccountId(AccountManager.getAccountId())
            .setPurchasePageABGroup(AbTestManager.buildAbTestParams())
            .setEnableStoreKit2(false)
            .setUseTestServer(YMKNetworkAPI.isTestServer())
            .build()
    }

    /**
     * The request is wrapped in a Completable that switches to the beautifier scheduler and runs
     * detectFaces there, so detection does not run on the caller's thread.
     */
    override fun onFaceDetection(
        data: FaceDetection,
        result: NoninlineResultCallback<FaceDetection>
    ) {
        val observable = Completable.fromAction {}
            .subscribeOn(BeautifierManager.getInstance().scheduler)
            .observeOn(BeautifierManager.getInstance().scheduler)
            .andThen(CompletableSource {
                detectFaces(data, result)
            })
        // While a detection is running, the new request goes to the front of the queue. For
        // example, if A is running and B then C arrive, C runs after A, and B runs last.
        if (detecting) {
            pendingDetections.addFirst(observable)
        } else {
            // The flag is set before subscribing so that requests arriving during this detection
            // are queued. It is cleared only when a detection ends and the queue is empty.
            detecting = true
            autoDispose(observable.subscribe())
        }
    }

    fun setUiAction(uiAction: FaceSwapListener) {
        listener = uiAction
    }

    override fun logHttpRequest(
        request: String,
        requestDate: Long,
        finishDate: Long,
        statusCode: Long,
        response: String
    ) {
        logApiRequest(
            request = request,
            requestDate = requestDate,
            finishDate = finishDate,
            statusCode = statusCode,
            response = response
        )
    }

    override fun onBack() {
        listener?.onDone()
    }

    /**
     * The trial is reported as already used exactly when IAPUtils says it is exhausted.
     */
    override fun isAlreadyTrial(result: NoninlineResultCallback<Boolean>) {
        result.onSuccess(IAPUtils.isTrialExhausted())
    }

    override fun logFirebaseEvent(
        key: String,
        params: Map<String, Any>
    ) {
        sendFirebaseEvent(key, HashMap(params))
    }

    override fun getPreviewLimits(
        category: String,
        result: NoninlineResultCallback<MutableMap<String, Long>>
    ) {
        val value = mutableMapOf<String, Long>()
        value["free"] = 0
        value["plus"] = 0
        value["pro"] = 0
        result.onSuccess(value)
    }

    override fun getCurrentPlan(result: NoninlineResultCallback<String>) {
        // Returns "pro" when a purchase is recorded and "free" otherwise; no "plus" plan is ever
        // reported.
        result.onSuccess(if (IAPInfo.getInstance().hasPurchased()) {
            "pro"
        } else {
            "free"
        })
    }

    override fun getSubscriptionLatestTransaction(result: NoninlineValueCallback2<String>) {
        // No transaction is reported; the callback receives null.
        result.onSuccess(null)
    }

    /**
     * Resolves the image path, decodes it with a scale factor and starts native detection, whose
     * answer arrives in DetectCallback. The failure path here, and the success, empty and cancel
     * paths in the callback, all report to the Flutter callback and then move the queue on.
     */
    private fun detectFaces(
        data: FaceDetection,
        callback: NoninlineResultCallback<FaceDetection>
    ) {
        Log.debug(TAG, "Start detect face.")
        // Uses the media-store photo when an image id is given, and otherwise the image url as a
        // file path. A missing value is reported as a failure and the next request is started.
        val imagePath = try {
            if (data.getImageId() != null) {
                MediaStoreHelper.getInstance().getPhoto(data.getImageId()!!.toLong())!!.getPath()!!
            } else {
                data.getImageUrl()!!
            }
        } catch (e: Exception) {
            callback.onFailure(e)
            startNextDetection()
            return
        }
        // The second value is the factor that DetectCallback multiplies detected coordinates and
        // sizes by.
        val pair =
            AIHelper.decodeBitmap(imagePath)
        val bitmap = pair.first as Bitmap
        val scale =
            pair.second as Float
        val imageBufferWrapper =
            ImageBufferWrapper(bitmap)
        // The bitmap is recycled right after the buffer is built from it. DetectCallback still
        // reads its width and height for landmark scaling.
        bitmap.recycle()
        // Starts empty; the callback fills it and sends it as the detection's objects.
        val regions = arrayListOf<FaceRegion>()
        VenusHelper.getInstance()
            .detectFaces(
                imageBufferWrapper,
                UIImageOrientation.ImageRotate0,
                FaceSwapHelper.DetectCallback(
                    data, callback, imageBufferWrapper, this,
                    bitmap, scale, regions
                )
            )
    }

    /**
     * Holds everything one detection needs until the native detector answers: the request to echo
     * back, the Flutter callback, the buffer to release, the helper whose queue to advance, and
     * the bitmap size and scale for mapping coordinates.
     */
    private class DetectCallback(
        private val request: FaceDetection,
        private val callback: NoninlineResultCallback<FaceDetection>,
        private val wrapper: ImageBufferWrapper,
        private val helper: FaceSwapHelper,
        private val bitmap: Bitmap,
        private val scale: Float,
        private val regions: ArrayList<FaceRegion>
    ) : VenusHelper.FaceDetectionListener {
        override fun onFacesDetected(
            faces:
            MutableList<FaceData>?
        ) {
            // A null face list is reported as a successful result with no faces, not as a failure,
            // and the buffer is still released. The queue is then drained as on the normal path.
            if (faces == null) {
                val empty = FaceDetection.Builder()
                    .setImageId(request.getImageId())
                    .setImageUrl(request.getImageUrl())
                    .setObjects(emptyList())
                    .build()
                callback.onSuccess(empty)
                wrapper.release()
                helper.startNextDetection()
                return
            }
            // The photo holder analyzes the buffer once, before the faces are converted.
            VenusPhotoHolder.getInstance().analyzeImage(wrapper.getImageBuffer())
            for (face in faces) {
                val isWearingMask: Boolean =
                    VenusHelper.getInstance().getIsMaskDetected(face.originalRoughFaceRect)
                // The target size is the bitmap size times scale, rounded; a 1000x800 bitmap with
                // scale 2.0 gives 2000x1600.
                val points = VenusHelper.alignmentPoints(
                    face.alignmentData,
                    bitmap.width, bitmap.height,
                    (bitmap.width * scale).roundToInt(),
                    (bitmap.height * scale).roundToInt()
                )
                val scaledPoints = points.map {
                    Point2.Builder()
                        .setX(it.x.toDouble())
                        .setY(it.y.toDouble())
                        .build()
                }.toMutableList()
                // The face box gets the same scale: with scale 2.0, a rect with left 100 and right
                // 300 becomes left 200 and width 400. Each region is labelled "face", with a null
                // pose and no extra points.
                val region = FaceRegion.Builder()
                    .setLeft((face.faceRect.left * scale).toDouble())
                    .setTop((face.faceRect.top * scale).toDouble())
                    .setWidth(((face.faceRect.right - face.faceRect.left) * scale).toDouble())
                    .setHeight(((face.faceRect.bottom - face.faceRect.top) * scale).toDouble())
                    .setLabel("face")
                    .setLandmarks(scaledPoints)
                    .setPose(null)
                    .setExtraPoints(emptyMap())
                    .setHasMask(isWearingMask)
                    .build()
                regions.add(region)
            }
            // The id and url are copied from the request into the answer.
            val detection = FaceDetection.Builder()
                .setImageId(request.getImageId())
                .setImageUrl(request.getImageUrl())
                .setObjects(regions)
                .build()
            callback.onSuccess(detection)
            wrapper.release()
            Log.debug(TAG, "Detect face Complete.")
            // The same queue step as startNextDetection, written inline: run the most recently
            // queued request, or clear the flag.
            if (helper.pendingDetections.isNotEmpty()) {
                helper.autoDispose(helper.pendingDetections.removeFirst().subscribe())
            } else {
                helper.detecting = false
            }
        }

        /**
         * Cancellation reports a failure, releases the buffer and starts the next queued request
         * or clears the detecting flag.
         */
        override fun onCancel() {
            callback.onFailure(Throwable("onCancel"))
            wrapper.release()
            helper.startNextDetection()
        }
    }

    /**
     * The Flutter callback is completed first. Then the host activity is rebound on the main
     * thread, if it still exists.
     */
    private fun finishSetSubscribe(callback: NoninlineVoidCallback) {
        callback.onSuccess()
        PfCommon.runOnMainThread {
            val activity = this.getHostActivity()
            if (activity != null) {
                bindActivity(activity)
            }
        }
    }

    /**
     * True from the moment a detection is subscribed until one finishes with nothing queued; while
     * it is true, new requests are queued instead of run.
     */
    private var detecting = false

    /**
     * Called after a failed or cancelled detection. It takes the front of the queue, which holds
     * the newest request.
     */
    private fun startNextDetection() {
        if (pendingDetections.isNotEmpty()) {
            autoDispose(pendingDetections.removeFirst().subscribe())
        } else {
            detecting = false
        }
    }

    // Detection requests that arrive while one is running; the latest one runs next.
    private val pendingDetections =
        ArrayDeque<Completable>()

    companion object {
        private const val TAG = "FaceSwapHelper"

        // Commits a face swapped photo at photoPath as a new global state for the current image,
        // then refreshes the edit screen. onComplete runs only on success. JvmOverloads makes
        // onComplete optional for Java callers.
        @JvmOverloads
        fun detectFaceAndSaveGlobalState(
            activity: Activity,
            photoPath: String,
            onComplete: Runnable? = null
        ) {
            Log.debug(TAG, "detectFaceAndSaveGlobalState")
            val imageId = StatusManager.getSharedInstance().getImageId()

            // Proceeds if either id check accepts the id. If both reject it, nothing happens and
            // onComplete is not run.
            if (!ImageIdValidator.isValid(imageId) && !ViewEngine.ImageIdCheck.isValid(
                    imageId
                )
            ) {
                Log.error(TAG, "invalid imageID: $imageId")
                return
            }

            // A dead activity, or one that is not an EditViewActivity, ends here after the last
            // update time is reset to -1.
            if (!ConditionalGuards.isActivityAlive(activity) || activity !is EditViewActivity) {
                BeautifierCommitHelper.statusManager.setLastUpdateTime(-1L)
                return
            }

            // These Ref holders carry values between the chain's stages. detectFaceAndSaveSingle
            // fills the buffers, makeup state and new state info; later stages and doFinally read
            // them.
            val sourceBuf = Ref.ObjectRef<ImageBufferWrapper>()
            val destBuf = Ref.ObjectRef<ImageBufferWrapper>()
            // The image state is read once here, on the calling thread, before the chain switches
            // schedulers.
            val state = BeautifierCommitHelper.statusManager.getCurrentSession().currentState().getImageStateInfo()
            val makeupState = Ref.ObjectRef<MakeupState>()
            val newStateInfo = Ref.ObjectRef<ImageStateInfo>()


            // Stages in order: decode, detect and build the states on the beautifier scheduler;
            // then, starting on an io thread, save the new state with destBuf, apply styling, put
            // the styled result into the view engine and save it again, and finally run deep
            // detection.
            val observable = Single.just(true)
                .observeOn(BeautifierManager.getInstance().scheduler)
                .flatMap {
                    detectFaceAndSaveSingle(
                        photoPath, sourceBuf, destBuf, state, makeupState, newStateInfo, imageId
                    )
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    val newStateInfo = newStateInfo.element
                    if (newStateInfo != null) {
                        getSaveImageStateInfoSingle(destBuf.element, newStateInfo)
                    } else {
                        null
                    }
                }
                .flatMap {
                    BeautifierManager.getInstance().releaseBuffersAsync()
                    // The makeup state built from the current edit state becomes the data edit
                    // center before styling, and the same state is the stylist request's input.
                    StatusManager.getSharedInstance().setDataEditCenter(makeupState.element)
                    val taskInfo = BeautifierTaskInfo.builder()
                        .withDefaults()
                        .build()
                    WatermarkToolbar.WatermarkResources.checkNeedsRefresh(makeupState.element)
                    val styleInfo = Stylist.StylistRequest.StylistRequestBuilder(makeupState.element!!, taskInfo)
                        .build()
                    val lisFuture: ListenableFuture<BeautifierTaskInfo> = Stylist.getInstance().apply(styleInfo)
                    BeautifierCommitHelper.taskManager.onImageChanged(imageId)
                    FutureSingles.toSingle(lisFuture, CallingThread.ANY)
                }
                .flatMap {
                    // The destination buffer is analyzed again. The styled result becomes the
                    // image id's buffer in the view engine and is saved as the state's image.
                    VenusHelper.getVenusProxy()
                        .analyzeImage(destBuf.element!!.getImageBuffer())
                    ViewEngine.getInstance()
                        .setImageBuffer(imageId, it.getResultBuffer())
                    val newState = newStateInfo.element
                    if (newState != null) {
                        getSaveImageStateInfoSingle(it.getResultBuffer(), newState)
                    } else {
                        null
                    }
                }
                .flatMap {
                    // Errors inside deepDetectAndGetPeltaRelMaskSingle become false there, so they
                    // do not reach the error handler.
                    deepDetectAndGetPeltaRelMaskSingle(destBuf, it)
                }.doFinally {
                    if (ConditionalGuards.isActivityAlive(activity)) {
                        BeautifierCommitHelper.statusManager.setLegacyEnabled(true)
                        BeautifierCommitHelper.statusManager.setLastUpdateTime(-1L)
                    }
                    sourceBuf.element?.release()
                    destBuf.element?.release()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // On success, onComplete runs first; then the activity reloads its session
                        // image and view, the session is passed to VenusHelper, state views are
                        // refreshed and face data is reset, in that order. On error, only a log
                        // line is written.
                        Log.debug(TAG, "detectFaceAndSaveGlobalState end")
                        onComplete?.run()
                        activity.reloadSessionImage()
                        activity.loadCurrentView(
                            null,
                            false
                        )
                        VenusHelper.getInstance()
                            .updateSession(BeautifierCommitHelper.statusManager.getCurrentSession())
                        activity.refreshImageState()
                        activity.refreshSessionState()
                        EditViewActivity.resetFaceData()
                    }, {
                        Log.error(TAG, "error: $it")
                    })
            activity.addDisposable(observable)
        }

        // Saves newStateInfo with the buffer as a state of the current session, adding the face
        // swap free trial feature at most once. With a null buffer nothing is saved and the given
        // state is emitted unchanged.
        fun getSaveImageStateInfoSingle(
            bufferWrapper: ImageBufferWrapper?,
            newStateInfo: ImageStateInfo
        ): Single<ImageStateInfo> {
            if (bufferWrapper == null) {
                Log.error(TAG, "getSaveImageStateInfoSingle buffer is null, early return")
                return Single.just(newStateInfo)
            }
            // A copy of the current state's free trial features, so adding face swap leaves the
            // session's own list unchanged.
            val features = ArrayList<String>(
                BeautifierCommitHelper.statusManager.getCurrentSession().currentState().getFreeTrialFeatures()
            )
            val faceSwapFeature = PremiumFeatureFreeTrialUtils.FreeTrialFeature.FACE_SWAP.featureName
            if (!features.contains(faceSwapFeature)) {
                features.add(faceSwapFeature)
            }
            val sessionState: SessionState? =
                StatusManager.getSharedInstance().getCurrentSession().getSessionState()
            // The session label, if any, is passed as the session id; it is null when no session
            // state exists.
            val sessionId = sessionState?.getLabel()
            // Passes the platform's serial AsyncTask executor, no extra argument, the feature list
            // and the session id, and removes nothing from the session.
            return FutureSingles.toSingle(
                BeautifierCommitHelper.statusManager.saveImageStateWithOptions(
                    newStateInfo, bufferWrapper, AsyncTask.SERIAL_EXECUTOR, null, features, false,
                    sessionId, SessionManager.RemoveType.NONE
                ),
                CallingThread.ANY
            )
        }

        // Decodes the photo at full size into sourceBuf and a possibly downscaled copy into
        // destBuf, detects faces, writes both buffers to files, saves the session, and fills
        // makeupState and newStateInfo. All of this runs synchronously before a Single of true is
        // returned, so any exception is thrown from this call.
        private fun detectFaceAndSaveSingle(
            photo: String,
            sourceBuf: Ref.ObjectRef<ImageBufferWrapper>,
            destBuf: Ref.ObjectRef<ImageBufferWrapper>,
            state: ImageStateInfo,
            makeupState: Ref.ObjectRef<MakeupState>,
            newStateInfo: Ref.ObjectRef<ImageStateInfo>,
            imageId: Long
        ): Single<Boolean> {

            // Decoding as ARGB_8888, mutable and unscaled keeps the file's own pixel size.
            val bitmapOptions = BitmapFactory.Options()
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
            bitmapOptions.inMutable = true
            bitmapOptions.inScaled = false
            val bitmap = BitmapFactory.decodeFile(photo, bitmapOptions)
            destBuf.element =
                ImageBufferWrapper(bitmap)
            // Both refs point to the same wrapper until the size check below. When the longer side
            // exceeds ScaleUtils.getMaxSide, destBuf is replaced by a resized copy and sourceBuf
            // keeps the full image.
            sourceBuf.element = destBuf.element
            if (bitmap.width.coerceAtLeast(bitmap.height) > ScaleUtils.getMaxSide()) {
                val validSize =
                    ScaleUtils.getValidSize(bitmap.width, bitmap.height)
                val tuneBmp =
                    Bitmap.createScaledBitmap(
                        bitmap,
                        validSize.x,
                        validSize.y,
                        false
                    )
                destBuf.element =
                    ImageBufferWrapper(tuneBmp)
                tuneBmp.recycle()
            }
            var detectImageBuffer: ImageBufferWrapper? = null
            var tempBmp: Bitmap? = null
            try {

                // Faces are detected on a copy whose longer side is at most 1024 px.
                if (bitmap.width.coerceAtLeast(bitmap.height) > 1024) {
                    // For example, a 4000x3000 photo gives sx = 1024/4000 = 0.256 and a 1024x768
                    // copy. Photos up to 1024 px use destBuf directly.
                    val sx =
                        1024.toFloat() / bitmap.width.coerceAtLeast(bitmap.height)
                    val sy = sx
                    tempBmp = Bitmap.createScaledBitmap(
                        bitmap, (bitmap.width * sx).toInt(), (bitmap.height * sy).toInt(),
                        false
                    )
                    detectImageBuffer = ImageBufferWrapper(tempBmp)
                } else {
                    detectImageBuffer = destBuf.element
                }
                // The decoded bitmap is not needed once both buffers and the detection copy exist.
                bitmap.recycle()
                // The destination image goes to the global session path and becomes the new
                // state's file path; the full-size source goes to the large photo path.
                val newImagePath = ImageBufferHelper.dumpImageDataToFile(
                    destBuf.element,
                    StatusManager.getGlobalSessionPath()
                )

                val sourceImagePathT = ImageBufferHelper.dumpImageDataToFile(
                    sourceBuf.element,
                    StatusManager.getLargePhotoPath()
                )!!
                // Only the file name is kept: ".../large/abc.jpg" gives "abc.jpg".
                val sourceImagePath: String = sourceImagePathT.substring(
                    sourceImagePathT.lastIndexOf("/") + 1
                )
                var faces =
                    VenusHelper.getInstance()
                        .detectFaces(
                            detectImageBuffer,
                            state.orientation
                        )
                // Faces found on the reduced copy are discarded and detection is repeated on
                // destBuf, so the saved face data uses destBuf's coordinates. When detection ran
                // on destBuf itself, the first result is kept.
                if (faces != null && faces.isNotEmpty()) {
                    if (detectImageBuffer != destBuf.element) {
                        val origFaces =
                            VenusHelper.getInstance()
                                .detectFaces(
                                    destBuf.element,
                                    state.orientation
                                )

                        faces = origFaces
                    }
                }
                // A null result is treated as no faces.
                if (faces == null) {
                    faces = emptyList()
                }

                var selectedFaceIndex = -1
                if (faces.isNotEmpty()) {
                    // The state's face index is kept when it is valid for the new list, such as 1
                    // with 3 faces; otherwise the largest face is chosen. With no faces the index
                    // stays -1.
                    selectedFaceIndex =
                        if (state.faceIndex in 0 until faces.size) {
                            state.faceIndex
                        } else {
                            VenusHelper.getLargestFaceIndex(faces)
                        }
                }

                var selectedExtractFaceData: UIFaceBrow? = null
                var selectedBrowData: UIFaceBrow? = null
                // With index -1 the lookup throws and is caught, leaving both brow values null.
                try {
                    val extractFaceData =
                        faces[selectedFaceIndex].alignmentData.leftBrow
                    selectedBrowData =
                        faces[selectedFaceIndex].alignmentData.rightBrow
                    selectedExtractFaceData = extractFaceData
                } catch (e: Throwable) {
                    selectedBrowData = null
                }

                // A new makeup state copies the current edit state's combined makeup state. The
                // same object becomes the export settings and, later in the chain, the data edit
                // center.
                makeupState.element =
                    MakeupState()
                makeupState.element!!.setMinerixMakeupState(
                    CombinedMakeupState(state.getEditStateHolder().getEffectSetting().getMinerixMakeupState()!!)
                )
                val exportSettings = EditSessionHolder()
                exportSettings.setEffectSetting(makeupState.element)
                // The current session's image buffer is copied into a bitmap of its own size for
                // the session save.
                val buffer = BeautifierCommitHelper.statusManager.getCurrentSession().currentState().getImageBuffer()

                val saveBmp = Bitmap.createBitmap(buffer.getWidth().toInt(), buffer.getHeight().toInt(), Bitmap.Config.ARGB_8888)
                buffer.copyToBitmap(saveBmp)
                val origBmp =
                    sourceBuf.element.toBitmap()
                val newBmp =
                    destBuf.element.toBitmap()
                // If either buffer cannot be turned into a bitmap, the current image is used for
                // all three images.
                if (origBmp != null && newBmp != null) {
                    SessionRestoreUtil.saveSession(
                        makeupState.element,
                        saveBmp,
                        origBmp,
                        newBmp,
                        BeautyMode.UNDEFINED
                    )
                } else {
                    SessionRestoreUtil.saveSession(
                        makeupState.element,
                        saveBmp,
                        saveBmp,
                        saveBmp,
                        BeautyMode.UNDEFINED
                    )
                }

                // The new state describes destBuf: its size, rotation 0, all detected faces as
                // both the face list and the other faces, the selected index and brows, and the
                // file written above. It is built hidden.
                newStateInfo.element =
                    ImageStateInfo.builder()
                        .setImageId(imageId)
                        .setWidth(destBuf.element.getWidth())
                        .setHeight(destBuf.element.getHeight())
                        .setOrientation(UIImageOrientation.ImageRotate0)
                        .setFaceList(faces)
                        .setOtherFaces(faces)
                        .setLeftBrow(selectedExtractFaceData)
                        .setRightBrow(selectedBrowData)
                        .setFaceIndex(selectedFaceIndex)
                        .setFilePath(newImagePath)
                        .setEditSession(exportSettings)
                        .setImageName(sourceImagePath)
                        .setType(ImageStateInfo.Type.GLOBAL)
                        .withDefaults()
                        .setVisible(false)
                        .build()

            } finally {
                // Only the separate reduced detection copy is released here. destBuf and sourceBuf
                // stay alive for the later stages and are released in the caller's doFinally.
                if (detectImageBuffer != null && detectImageBuffer != destBuf.element) {
                    detectImageBuffer.release()
                }
                if (tempBmp != null) {
                    tempBmp.recycle()
                }
            }

            return Single.just(true)

        }

        // Runs deep detection on the destination buffer. Any error is logged and becomes false, so
        // the caller's chain still reaches its success handler.
        private fun deepDetectAndGetPeltaRelMaskSingle(
            ref: Ref.ObjectRef<ImageBufferWrapper>,
            stateInfo: ImageStateInfo
        ): Single<Boolean> {
            return VenusHelper.getInstance()
                .deepDetectAndGetPeltaRelMaskSingle(
                    ref.element,
                    false
                )
                .onErrorResumeNext {
                    Log.error(TAG, "deepDetectAndGetPeltaRelMaskSingle error: $it, resume next.")
                    return@onErrorResumeNext Single.just(false)
                }
        }
    }

    /**
     * Callbacks from the face swap room: onDone on back, and onImagePicked with a saved image's
     * path.
     */
    interface FaceSwapListener {
        fun onDone()

        fun onImagePicked(imagePath: String?)
    }
}
