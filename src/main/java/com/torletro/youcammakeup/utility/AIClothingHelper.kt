/*
 * Connects a Flutter AI clothing screen to the native editor, answering its Pigeon calls for face
 * and body detection, credits, subscriptions, export counters, stored cloud ids and environment
 * settings. Face detection runs on the beautifier scheduler: a scaled bitmap is analysed, each
 * face becomes a FaceData with 84 landmarks and a raised box, and the first face also gets
 * shoulder and hip points from pose estimation. Results are kept in a per-path cache, and calls
 * for the same path while detection is running share one in-flight Single. At construction a copy
 * of the incoming image is written to disk as the source image, and afterInit runs only after that
 * path is set. The companion object takes a finished clothing result and rebuilds the editor's
 * global image state from it, saving state, applying effects and refreshing the edit activity.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.utility.CloudSettingsHelper as CloudSettingHelper
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import androidx.fragment.app.FragmentActivity
import com.torletro.beautycircle.BcLib
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.clgpuimage.fxlib.PoseEstimation2
import com.torletro.clgpuimage.fxlib.PoseEstimation2Utils
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.core.VenusPhotoHolder
import com.torletro.youcammakeup.flutter.PigeonAIClothing
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.jniproxy.CImageBuffer
import com.torletro.youcammakeup.jniproxy.UIFaceBrow
import com.torletro.youcammakeup.jniproxy.UIFacePoint
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.jniproxy.UIMakeupLiveFaceAlignData
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.ImageBufferHelper
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.CombinedMakeupState
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.kernelctrl.status.SessionManager
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.unit.face.FaceDataUnit
import com.torletro.youcammakeup.utility.ainotification.AINotificationResultUtility
import com.torletro.youcammakeup.utility.deeplab.ModelHelper
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPUtils
import com.torletro.youperfect.utility.CommonUtils
import com.google.gson.GsonBuilder
import com.renvivel.credit.CreditUtils as CreditManager
import com.renvivel.utils.YceApiRepositoryUtils
import com.pf.common.concurrent.CallingThread
import com.pf.common.utility.ActivityStateUtils
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import makeup.ReshapeIntensityUnit
import app.state.BeautifierCommitHelper
import imageutil.ImageIdUtils
import imageutil.ImageSizeUtils
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import app.context.PfCommon
import app.makeup.edit.EditSessionHolder
import model.loader.BodyTunerModelLoader
import rxfuture.toSingle
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.flutter.embedding.engine.dart.DartExecutor

/**
 * Handles AiClothing with channel
 */
open class AIClothingHelper(
    imageBufferWrapper: ImageBufferWrapper?,
    entrySource: AIHelper.EntrySource,
    activity: FragmentActivity,
    private val afterInit: Runnable?,
    private val deeplink: String?,
    private val uiAction: UiActionListener?,
    imageToVideoUIAction: AIImageToVideoHelper.UiActions?
) : AIHelper(activity),
    PigeonAIClothing.AiClothingApi {

    /**
     * Used as the tag for almost every log call in this class; it is open so a subclass can log
     * under its own tag.
     */
    open fun getLogTag(): String = "AiClothingHelper"

    /**
     * Outgoing channel to Dart; it stays null until setDartExecutor gets a non-null executor, and
     * every call through it is skipped while null.
     */
    private var pigeonApi: PigeonAIClothing.AiClothingApiHost? = null
    /**
     * Flutter feature-room channel that receives credit-state and purchase-state updates; set
     * through setFlutterFeatureRoomApi, which also hands it to the image-to-video helper.
     */
    private var flutterFeatureRoomApi: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi? = null
    /**
     * Assigned on a computation thread by the init block, either to the saved copy's path or to an
     * empty string when no image was given; it is lateinit, so reading it before that assignment
     * throws.
     */
    private lateinit var mSourceImagePath: String
    /**
     * Filled by customSaveImage with the path returned by saveImage once a save succeeds.
     */
    private var savedImagePath: String = ""

    /**
     * Kept as a public property so getEnvParam can send it to Flutter and onDestroy can decide
     * whether the source copy is deleted.
     */
    val entrySource: AIHelper.EntrySource = entrySource

    // Cache for face detection results: path -> result
    private val resultCache = ConcurrentHashMap<String, PigeonAIClothing.FaceDetectionResult>()
    // In-Flight request cache: path -> (first single in-flight)
    private val inFlightRequests = ConcurrentHashMap<String, Single<PigeonAIClothing.FaceDetectionResult>>()
    /**
     * Counts detections running at this moment; detectFacesAndEmit raises it on entry and lowers
     * it in its finally block, so the value in each log line includes the current call.
     */
    private val inFlightCount = AtomicInteger(0)

    /**
     * The key is worked out on first use and then reused. For example, a beta build on the
     * production server gives "YMK_Beta_AiClothing_IAP_ID_PRODUCTION", while a non-beta build on
     * the test server gives "YMK_AiClothing_IAP_ID".
     */
    private val iapProductIdLazy = lazy {
        val base = if (CommonUtils.isBetaBuild()) "YMK_Beta_AiClothing_IAP_ID" else "YMK_AiClothing_IAP_ID"
        val isTestServer = YMKNetworkAPI.isTestServer()
        // Only a non-test server adds the production suffix; on the test server the base name is
        // used as it is.
        base + if (isTestServer) "" else "_PRODUCTION"
    }

    /**
     * Used as the preference key for the comma-joined cloud id list read by getICloudIds and
     * getEnvParam and changed by setICloudId and deleteICloudId.
     */
    private val iapProductId: String
        get() = iapProductIdLazy.value
    // ai image to video
    val imageToVideoHelper: AIImageToVideoHelper? = imageToVideoUIAction?.let {
        // Built only when image-to-video UI actions are supplied; otherwise the property is null
        // and every call that forwards to it is skipped.
        AIImageToVideoHelper(
            activity,
            it,
            imageBufferWrapper,
            entrySource,
            deeplink
        )
    }

    /**
     * Declared but not read anywhere in this class.
     */
    private var pendingTag = ""

    /**
     * The copy runs on a computation thread and afterInit runs on the main thread. afterInit is
     * reached only when the callable finishes without error, so a failure is only logged and
     * afterInit never runs.
     */
    init {
        // Copy the incoming image and store it as the source image in the background
        Completable.fromCallable {
            // Both copyFrom and CImageBuffer.copy are called, so the copy gets the wrapper's
            // properties and also the pixel data before saveSourceImage writes it out.
            if (imageBufferWrapper != null) {
                val sourceCopy = ImageBufferWrapper()
                sourceCopy.copyFrom(imageBufferWrapper)
                CImageBuffer.copy(imageBufferWrapper.imageBuffer, sourceCopy.imageBuffer)
                // The temporary copy is released right after its file is written; from here on
                // only the path refers to the image.
                mSourceImagePath = saveSourceImage(sourceCopy)
                sourceCopy.release()
            } else {
                // With no input image the source path is set to empty, so sourceImage() still
                // returns a value and does not throw.
                mSourceImagePath = ""
            }
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.computation())
            .subscribe(
                {
                    // Runs on the main thread, after mSourceImagePath has been assigned.
                    afterInit?.run()
                },
                { t ->
                    Log.k(getLogTag(), "Init fail", t)
                }
            )
            .also { addDisposable(it) }
        // Handed to CommonUtils.buildObservableDefault instead of being called directly here.
        CommonUtils.buildObservableDefault { applyPhotoSettings() }
    }

    /**
     * Callbacks into the hosting screen; every Pigeon call that needs navigation or saving goes
     * through the uiAction instance, and those calls do nothing when it is null.
     */
    interface UiActionListener {
        fun onBack()

        fun onSave(imgPath: String, params: Map<String, Any>?)

        fun onClickSinglePhotoInPack(imageBytes: ByteArray)

        fun goCreditsIapWebPage(feature: String, guid: String?, dic: MutableMap<String, Any>?)

        fun openImageToVideoFeatureRoom(filePath: String?, fromSource: String?)

        fun openHistoryPage(feature: String?)
    }

    /**
     * Logs and returns false; subclasses can override to report a plus or pro subscription to
     * Flutter through isPlusProSubscription.
     */
    open fun checkPlusProSubscription(): Boolean = false.also {
        Log.g(getLogTag(), "[isPlusProSubscription]")
    }

    /**
     * Logs and returns false; canShowInfoButton passes this value to Flutter, and a subclass can
     * override it.
     */
    open fun checkCanShowInfoButton(): Boolean = false.also {
        Log.g(getLogTag(), "[canShowInfoButton]")
    }

    /**
     * Reports false when the activity is gone; otherwise it asks isScreenshotBlocked about the
     * current activity.
     */
    open fun isScreenProtected(): Boolean {
        val activity = activity
        val isScreenProtected = if (activity != null) isScreenshotBlocked(activity) else false
        Log.w(getLogTag(), "[getPreventScreenShotStatus] isScreenProtected: $isScreenProtected")
        return isScreenProtected
    }

    open fun setScreenShotEnabled(enable: Boolean) {
        Log.g(getLogTag(), "[setScreenShot] enable: $enable")
        activity?.let { applyScreenShotSetting(enable, it) }
    }

    /**
     * Starts the credit refresh on the helper's coroutine scope and returns without waiting for
     * it.
     */
    fun refreshCredits(failedBind: Boolean) {
        Log.g("AiClothingHelper", "refreshCredits start")
        getCoroutineScope().launch {
            // The status callback is passed to Flutter's feature room only when failedBind is
            // true; otherwise the status code and error type are dropped.
            YceApiRepositoryUtils.refreshCredit({ statusCode: Long, errorType: String? ->
                if (failedBind) {
                    notifyApiStatus(statusCode, errorType)
                }
            })
        }
    }

    /**
     * Open so subclasses can change the refresh; refreshUserTotalCredit from Flutter lands here.
     */
    open fun refreshTotalCredit(failedBind: Boolean) {
        Log.g(getLogTag(), "[refreshUserTotalCredit] failedBind: $failedBind")
        refreshCredits(failedBind)
    }

    /**
     * Replies to Flutter only from inside the updateSubscription callback, so the Dart future
     * completes after the subscription state has been updated.
     */
    open fun setSubscribeStatus(isSubscribed: Boolean, productId: String?, result: PigeonAIClothing.VoidResult) {
        Log.g(getLogTag(), "[setSubscribe] isSubscribed: $isSubscribed, productId: $productId")
        updateSubscription(isSubscribed, productId) { replySubscriptionUpdate(result, this) }
    }

    /**
     * Replies success first, then posts a UI refresh to the main thread, so the Flutter reply does
     * not wait for the activity to re-attach.
     */
    private fun replySubscriptionUpdate(
        m: PigeonAIClothing.VoidResult,
        helper: AIClothingHelper
    ) {
        m.onSuccess()
        // Re-attaching to the activity is what refreshes its UI after the subscription change; it
        // runs on the main thread.
        PfCommon.postToMainThread { helper.refreshActivityUi(helper) }
    }

    /**
     * Does nothing when the activity is already gone, so a late callback after the screen closes
     * has no effect.
     */
    private fun refreshActivityUi(helper: AIClothingHelper) {
        val activity: Activity? = helper.activity
        if (activity != null) {
            helper.attachToActivity(activity)
        }
    }

    /**
     * Forwards whatever fetchSubscriptionId delivers, null included, since the result type accepts
     * null.
     */
    open fun requestSubscriptionId(forceRefresh: Boolean, result: PigeonAIClothing.NullableResult<String>) {
        Log.g(getLogTag(), "[getSubscriptionId] forceRefresh: $forceRefresh")
        fetchSubscriptionId(forceRefresh) {
            result.onSuccess(it)
        }
    }

    /**
     * A failed fetch becomes an Exception whose message is the raw response text, so Dart receives
     * the server body as the error message.
     */
    open fun requestUserAuthRawResponse(forceRefresh : Boolean, result: PigeonAIClothing.NullableResult<String>) {
        Log.g(getLogTag(), "[getUserAuthRawResponse] forceRefresh: $forceRefresh")
        fetchUserAuthRawResponse() { isSuccess, rawResponse ->
            run {
                if (isSuccess) {
                    result.onSuccess(rawResponse)
                } else {
                    result.onError(Exception(rawResponse))
                }
            }
        }
    }

    /**
     * Wraps detectFacesAndEmit in a Single that runs on the beautifier scheduler; the detection
     * does not start until the Single is subscribed.
     */
    fun createFaceDetectionSingle(
        data: PigeonAIClothing.FaceDetectionResult,
        path: String
    ): Single<PigeonAIClothing.FaceDetectionResult> =
        Single.create<PigeonAIClothing.FaceDetectionResult> { emitter ->
            detectFacesAndEmit(this, path, data, emitter)
        }.subscribeOn(BeautifierManager.getInstance().scheduler)

    /**
     * Takes the helper as a parameter instead of using this, and reads its counters, cache and
     * pose routine through that reference. Order matters here: the image is analysed before the
     * per-face loop because alignment data is read back from the same VenusPhotoHolder. On success
     * the result is stored in resultCache before the emitter is told, so a call that arrives after
     * the emit finds it cached.
     */
    fun detectFacesAndEmit(
        helper: AIClothingHelper,
        path: String,
        data: PigeonAIClothing.FaceDetectionResult,
        it: SingleEmitter<PigeonAIClothing.FaceDetectionResult>
    ) {
        // The incremented value already counts this call, so the first detection logs inFlight=1.
        val inFlight = helper.inFlightCount.incrementAndGet()
        // Detection runs on the scaled bitmap, and every coordinate sent to Flutter is multiplied
        // by the scale returned with it.
        val (bmp, scale) = AIHelper.loadScaledBitmap(path)
        val imageWrapper = ImageBufferWrapper(bmp)
        Log.g(
            helper.getLogTag(),
            "[crashDebug][AIClothing] onFaceDetection start, path=$path, " +
                "image=${bmp.width}x${bmp.height}, scale=$scale, cacheHit=false, inFlight=$inFlight"
        )
        try {
            val facePoints =
                VenusHelper.getInstance().detectFaces(imageWrapper, UIImageOrientation.ImageRotate0)

            Log.g(
                helper.getLogTag(),
                "[crashDebug][AIClothing] detectFaces complete, path=$path, " +
                    "faceCount=${facePoints.size}, inFlight=${helper.inFlightCount.get()}"
            )

            Log.g(helper.getLogTag(), "[crashDebug][AIClothing] AnalyzeImage start, path=$path")
            // Must come before the loop, because getFaceAlignmentDataForSticker reads data
            // produced by this analysis of the same buffer.
            VenusPhotoHolder.getInstance().analyzeImage(imageWrapper.imageBuffer)
            Log.g(helper.getLogTag(), "[crashDebug][AIClothing] AnalyzeImage end, path=$path")
            // Initialize FaceData
            val faceDataList: ArrayList<PigeonAIClothing.FaceData> =
                ArrayList<PigeonAIClothing.FaceData>()

            // Traverse face points
            if (facePoints.isNotEmpty()) {

                // Each detected face becomes one FaceData in the same order as facePoints.
                // Body-pose points are then added only to the first entry, and only when at least
                // one face exists.
                for (facePoint in facePoints) {

                    val makeupFaceData = UIMakeupLiveFaceAlignData()
                    // Fills makeupFaceData for this face; toFacePoint later reads each landmark
                    // out of it by index.
                    VenusPhotoHolder.getInstance().getFaceAlignmentDataForSticker(facePoint.faceRect, makeupFaceData)
                    val pose = VenusHelper.getInstance().getFacePose(facePoint.faceRect)
                    val hasMask = VenusHelper.getInstance().getIsMaskDetected(facePoint.faceRect)

                    Log.g(helper.getLogTag(), "faceData: " + facePoint.faceRect.left + ", " + facePoint.faceRect.top + ", " + facePoint.faceRect.right + ", " + facePoint.faceRect.bottom)
                    Log.g(helper.getLogTag(),"hasMask: $hasMask")

                    // Extend the face box upwards by 40% of its height, not above the image top
                    val nncFaceBottomY =
                        (facePoint.faceRect.top - (facePoint.faceRect.bottom - facePoint.faceRect.top) * 0.4).coerceAtLeast(0.0)

                    // Top uses the raised nncFaceBottomY and height runs from there down to the
                    // original bottom. Example: with top 100, bottom 200 and scale 2, the raised
                    // top is 60, so the sent values are top 120 and height 280. With top 20, 20 −
                    // 40 is below zero and is clamped to 0. The map (0..83) gives exactly 84
                    // landmarks, and extraPoints starts as an empty LinkedHashMap so
                    // detectBodyPose can add to it.
                    val faceData =
                                PigeonAIClothing.FaceData.Builder().setLeft((facePoint.faceRect.left * scale).toDouble())
                                    .setTop(nncFaceBottomY * scale)
                                    .setWidth(((facePoint.faceRect.right - facePoint.faceRect.left) * scale).toDouble())
                                    .setHeight((facePoint.faceRect.bottom - nncFaceBottomY) * scale).setLandmarks((0..83).map { i->
                                    helper.toFacePoint(makeupFaceData, scale, i)
                                }).setLabel("face").setYaw(pose.yaw.toDouble()).setPitch(pose.pitch.toDouble())
                                    .setRoll(pose.roll.toDouble()).setHasMask(hasMask)
                                    .setExtraPoints(LinkedHashMap<String, PigeonAIClothing.Point>())
                                    .build()

                    // An empty facePoints skips both the loop and the pose step, so the result
                    // then carries an empty face list.
                    faceDataList.add(faceData)
                }
                // faceDataList call pose api
                helper.detectBodyPose(bmp, faceDataList, scale)
            }

            // Keeps the caller's id and path, so Flutter can match the reply to its request.
            val updatedResult =
                PigeonAIClothing.FaceDetectionResult.Builder().setId(data.id).setPath(data.path)
                    .setFaceDataList(faceDataList).build()

            // Cache the result
            helper.resultCache[path] = updatedResult

            // Return detection result to Flutter
            it.onSuccess(updatedResult)

        } catch (t: Throwable) {
          // Any failure, from bitmap wrapping through pose estimation, reaches the subscriber as
          // onError; nothing is cached in that case.
          it.onError(t)
        } finally {
            // Runs on success and failure alike: it frees the native buffer and the bitmap and
            // lowers the in-flight count.
            imageWrapper.release()
            bmp.recycle()
            helper.inFlightCount.decrementAndGet()
        }
    }

    /**
     * Reads landmark i from the alignment data into a new UIFacePoint and multiplies x and y by
     * the same scale used for the face box.
     */
    private fun toFacePoint(
        makeupFaceData: UIMakeupLiveFaceAlignData,
        scale: Float,
        i: Int
    ): PigeonAIClothing.Point {
            val facePoint = UIFacePoint()
            VenusPhotoHolder.getInstance().getFacePointFromFaceAlignData(i, makeupFaceData, facePoint)

            return PigeonAIClothing.Point.Builder()
                .setX((facePoint.x * scale).toDouble())
                .setY((facePoint.y * scale).toDouble())
                .build()
    }

    /**
     * Writes shoulder and hip points into the first FaceData's extraPoints map. Points from the
     * pose model are normalized, so they are multiplied by the bitmap size and by scale. Example:
     * x 0.5 on a 1000-pixel-wide bitmap with scale 2 gives 1000. A pair becomes (−1, −1) when it
     * is judged invalid, when no person box is found, or when estimation throws.
     */
    fun detectBodyPose(image : Bitmap, faceDataList : ArrayList<PigeonAIClothing.FaceData>, scale: Float) {
        // With no pose model ready, all four body points are set to (1.0, 1.0) instead of (−1,
        // −1), so Flutter gets a different placeholder for this case than for a failed detection.
        if (!BodyTunerModelLoader.isModelReady()) {

            // first() is safe here because the caller runs this only when faceDataList is
            // non-empty.
            val faceData = faceDataList.first()
            val headData = faceData.extraPoints
            headData["leftShoulder"] =
                PigeonAIClothing.Point.Builder().setX(1.0).setY(1.0).build()
            headData["rightShoulder"] =
                PigeonAIClothing.Point.Builder().setX(1.0).setY(1.0).build()
            headData["leftHip"] =
                PigeonAIClothing.Point.Builder().setX(1.0).setY(1.0).build()
            headData["rightHip"] =
                PigeonAIClothing.Point.Builder().setX(1.0).setY(1.0).build()

            faceData.setExtraPoints(headData)
        } else {
            // With no activity nothing is written, and extraPoints keeps no body points at all.
            activity?.let {
                Log.g(getLogTag(), "[crashDebug][AIClothing] PoseEstimation2 start, image=${image.width}x${image.height}, faceCount=${faceDataList.size}, scale=$scale")
                val imageSegmentation = PoseEstimation2(it)
                imageSegmentation.setModelPath(ModelHelper.getBodyPoseModelPath())
                // A new PoseEstimation2 is created and its model loaded on every call; no instance
                // is kept between detections.
                imageSegmentation.initModel(); // Load and initialize the model
                imageSegmentation.setSourceImage(image)
                // detectBBox runs outside the try block below, so an exception thrown here is not
                // caught by this method and goes to the caller's catch.
                val persons = imageSegmentation.detectBBox()

                try {
                    // Covers both a null and an empty box list; all four points become (−1, −1)
                    // and the method returns at once.
                    if (persons == null || persons.isEmpty()) {
                        Log.g(getLogTag(), "[crashDebug][AIClothing] PoseEstimation2 bbox empty")
                        fillInvalidBodyPoints(faceDataList)
                        return
                    }

                    Log.g(getLogTag(), "[crashDebug][AIClothing] PoseEstimation2 bboxCount=${persons.size}")
                    // Only the first person box is used, however many detectBBox returns.
                    val poseEstimationResult = imageSegmentation.detectPose(persons[0])
                    val pose_landmarks = poseEstimationResult.landmarksWrapper

                    // The bitmap size turns normalized landmark coordinates into pixels before
                    // scale is applied.
                    val imageWidth = image.width
                    val imageHeight = image.height

                    val headData = faceDataList.firstOrNull() ?: return
                    val poseData = headData.extraPoints

                    try {
                        // Shoulders are checked as a pair, so one weak shoulder marks both as (−1,
                        // −1).
                        if (isShoulderInvalid(pose_landmarks.shoulderL, pose_landmarks.shoulderR)) {
                            poseData["leftShoulder"] =
                                PigeonAIClothing.Point.Builder().setX(-1.0).setY(-1.0)
                                    .build()
                            poseData["rightShoulder"] =
                                PigeonAIClothing.Point.Builder().setX(-1.0).setY(-1.0)
                                    .build()
                        } else {
                            // For example, a shoulder at (0.3, 0.4) on an 800×600 bitmap with
                            // scale 1.5 becomes (360, 360).
                            poseData["leftShoulder"] =
                                PigeonAIClothing.Point.Builder()
                                    .setX((pose_landmarks.shoulderL.x * imageWidth * scale).toDouble())
                                    .setY((pose_landmarks.shoulderL.y * imageHeight * scale).toDouble())
                                    .build()
                            poseData["rightShoulder"] =
                                PigeonAIClothing.Point.Builder()
                                    .setX((pose_landmarks.shoulderR.x * imageWidth * scale).toDouble())
                                    .setY((pose_landmarks.shoulderR.y * imageHeight * scale).toDouble())
                                    .build()
                        }

                        // Hips follow the same pair rule as shoulders, using the hip thresholds
                        // instead.
                        if (isHipInvalid(pose_landmarks.hipL, pose_landmarks.hipR)) {
                            poseData["leftHip"] =
                                PigeonAIClothing.Point.Builder().setX(-1.0).setY(-1.0)
                                    .build()
                            poseData["rightHip"] =
                                PigeonAIClothing.Point.Builder().setX(-1.0).setY(-1.0)
                                    .build()
                        } else {
                            poseData["leftHip"] =
                                PigeonAIClothing.Point.Builder()
                                    .setX((pose_landmarks.hipL.x * imageWidth * scale).toDouble())
                                    .setY((pose_landmarks.hipL.y * imageHeight * scale).toDouble())
                                    .build()
                            poseData["rightHip"] =
                                PigeonAIClothing.Point.Builder()
                                    .setX((pose_landmarks.hipR.x * imageWidth * scale).toDouble())
                                    .setY((pose_landmarks.hipR.y * imageHeight * scale).toDouble())
                                    .build()
                        }

                        // Writes the map back even though poseData is the map read from headData.
                        headData.setExtraPoints(poseData)
                    } catch (t: Throwable) {
                        // Any failure while converting landmarks replaces all four points with
                        // (−1, −1), so Flutter never gets a partly filled set.
                        Log.k(getLogTag(), "[crashDebug][AIClothing] PoseEstimation2 landmark apply failed", t)
                        fillInvalidBodyPoints(faceDataList)
                    }
                } catch (t: Throwable) {
                    Log.k(getLogTag(), "[crashDebug][AIClothing] PoseEstimation2 failed", t)
                    // The outer catch covers detectPose and landmark access that fail before the
                    // inner block runs.
                    fillInvalidBodyPoints(faceDataList)
                }
            }

        }
    }

    /** A pair is unusable when either point lies outside the image or is seen too faintly. */
    private fun isShoulderInvalid(left: PoseEstimation2.Landmark, right: PoseEstimation2.Landmark): Boolean =
        PoseEstimation2Utils.isOutsideUnit(left) || PoseEstimation2Utils.isOutsideUnit(right) ||
                left.visibility < PoseEstimation2Utils.VisibilityThresholds.ShoulderLVisibility ||
                right.visibility < PoseEstimation2Utils.VisibilityThresholds.ShoulderRVisibility

    /**
     * Same rule as the shoulder check, but using the hip visibility thresholds; true makes both
     * hips (−1, −1).
     */
    private fun isHipInvalid(left: PoseEstimation2.Landmark, right: PoseEstimation2.Landmark): Boolean =
        PoseEstimation2Utils.isOutsideUnit(left) || PoseEstimation2Utils.isOutsideUnit(right) ||
                left.visibility < PoseEstimation2Utils.VisibilityThresholds.HipLVisibility ||
                right.visibility < PoseEstimation2Utils.VisibilityThresholds.HipRVisibility

    /**
     * Does nothing for an empty list; otherwise it sets all four body points on the first face to
     * (−1, −1), the value Flutter receives whenever pose data is unusable.
     */
    fun fillInvalidBodyPoints(faceDataList : ArrayList<PigeonAIClothing.FaceData>) {
        val faceData = faceDataList.firstOrNull()
        faceData?.let {
            val headData = faceData.extraPoints
            headData["leftShoulder"] =
                PigeonAIClothing.Point.Builder().setX(-1.0).setY(-1.0).build()
            headData["rightShoulder"] =
                PigeonAIClothing.Point.Builder().setX(-1.0).setY(-1.0).build()
            headData["leftHip"] =
                PigeonAIClothing.Point.Builder().setX(-1.0).setY(-1.0).build()
            headData["rightHip"] =
                PigeonAIClothing.Point.Builder().setX(-1.0).setY(-1.0).build()

            it.setExtraPoints(headData)
        }
    }

    /**
     * The precision flag comes from DeviceInfo.isOverrideEnabled and is passed to the shared
     * VenusPhotoHolder before any detection uses it.
     */
    private fun applyPhotoSettings() {
        val highPrecision = DeviceInfo.isOverrideEnabled()
        VenusPhotoHolder.getInstance().initialize(highPrecision)
    }

    /**
     * Does nothing until setFlutterFeatureRoomApi has given a channel; the reply is handed to an
     * EmptyResultCallback.
     */
    fun notifyApiStatus(statusCode: Long, errorType: String?) {
        flutterFeatureRoomApi?.let { api ->
            val statusResult = PigeonFlutterFeatureRoom.StatusResult.StatusResultBuilder()
                .setStatusCode(statusCode).setMessage(errorType)
                .build()
            api.updateCreditState(statusResult, AiRemovalHelper.EmptyResultCallback())
        }
    }

    /**
     * The tier is "pro" when subscribed and "free" otherwise, and paidUser carries the same
     * subscription flag.
     */
    fun notifyPaidUserInfo() {
        flutterFeatureRoomApi?.let { api ->
            val paidUserInfo = PigeonFlutterFeatureRoom.PaidUserInfo.PaidUserInfoBuilder()
                .setTier(if (IAPInfo.getInstance().isSubscribed()) "pro" else "free")
                .setPaidUser(IAPInfo.getInstance().isSubscribed())
                .build()
            api.updatePurchaseState(paidUserInfo, AiRemovalHelper.EmptyResultCallback())
        }
    }

    // Asks the user to download the pose model unless it is already available
    private suspend fun downloadModelIfNeeded(): Boolean {
        // If the model is already present, no dialog is shown and the method returns at once.
        if (BodyTunerModelLoader.isModelReady()) {
            return true
        }
        // Suspends until the body tuner dialog reports whether the download finished; the dialog's
        // choice becomes the return value.
        return suspendCancellableCoroutine { continuation ->
            val activity = activity
            if (activity != null) {
                ModelHelper.showBodyTunerDialog(
                    (activity as FragmentActivity).supportFragmentManager,
                    { isDownloaded: Boolean ->
                        if (continuation.isActive) {
                            // Resumes only while the coroutine is still active, so a callback
                            // after cancellation does not resume it a second time.
                            continuation.resume(isDownloaded)
                        }
                    },
                    false
                )
                // Registers an empty cancellation handler, so cancelling this coroutine does not
                // close the dialog.
                continuation.invokeOnCancellation { }
            } else {
                // Without an activity there is no place to show the dialog, so the result is
                // false.
                continuation.resume(false)
            }
        }
    }

    /**
     * A new Main-dispatcher scope is created for each call and is not tied to the helper's own
     * scope.
     */
    override fun hasModelDownloaded(result: PigeonAIClothing.Result<Boolean>) {
        Log.g(getLogTag(), "[hasModelDownloaded]")
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            try {
                // The suspending check runs inside withContext(Dispatchers.IO), and control
                // returns to the main dispatcher for the reply.
                val hasDownloaded = withContext(Dispatchers.IO) {
                        downloadModelIfNeeded()
                }
                Log.j(getLogTag(), "hasModelDownloaded: $hasDownloaded")
                // On true, Flutter is told the model is downloaded, and the original call is
                // answered only in the acknowledgement callback of that notification.
                if (hasDownloaded) {
                        pigeonApi?.notifyModelDownloaded {
                            result.onSuccess(true)
                        }
                } else {
                    result.onSuccess(false)
                }
            } catch (t: Exception) {
                Log.k(getLogTag(), "Error downloading model", t)
                result.onError(t)
            }
        }
    }

    /**
     * A null executor clears the outgoing channel; otherwise a new AiClothingApiHost replaces any
     * earlier one.
     */
    fun setDartExecutor(dartExecutor: DartExecutor?) {
        pigeonApi =
            if (dartExecutor != null) PigeonAIClothing.AiClothingApiHost(dartExecutor)
            else null
    }

    /**
     * The same channel is passed to the image-to-video helper, so both send their Flutter
     * feature-room updates over it.
     */
    fun setFlutterFeatureRoomApi (api: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi?) {
        flutterFeatureRoomApi = api
        imageToVideoHelper?.setFlutterFeatureRoomApi(api)
    }

    override fun canShowInfoButton(): Boolean = checkCanShowInfoButton()

    override fun getPreventScreenShotStatus(): Boolean = isScreenProtected()

    override fun setScreenShot(enable: Boolean) = setScreenShotEnabled(enable)

    override fun onEffectSelected(effect: String) {
        Log.g(getLogTag(), "[onEffectSelected] effect: $effect")
    }

    override fun openInfoButton() {
        Log.g(getLogTag(), "[openInfoButton]")
    }

    override fun getSubscriptionLatestTransaction(result: PigeonAIClothing.NullableResult<String>) {
        Log.g(getLogTag(), "[getSubscriptionLatestTransaction]")
        result.onSuccess(null)
    }

    override fun goCreditsIapWebPage(dic: Map<String, Any>?) {
        Log.g(getLogTag(), "[goCreditsIapWebPage] dic: $dic")
        uiAction?.goCreditsIapWebPage("ai_clothing", null, dic?.toMutableMap())
    }

    /**
     * The cached credit page group "B" picks the B config. A null config, or a null renew amount,
     * becomes a null creditRenewAmount in the reply.
     */
    override fun getSubscribeCreditInfo(featureName: String): PigeonAIClothing.SubscribeCreditInfo {
        Log.g(getLogTag(), "[getSubscribeCreditInfo] featureName: $featureName")

        val config = if ("B" == AbTestManager.getCachedCreditPageGroup()) {
            CloudSettingHelper.getSubscriberCreditConfigB()
        } else {
            CloudSettingHelper.getSubscriberCreditConfig()
        }
        return PigeonAIClothing.SubscribeCreditInfo.Builder()
            .setCreditRenewAmount(config?.credit_renew_amount?.toLong())
            .build()
    }

    override fun openImageToVideoFeatureRoom(
        filePath: String?,
        fromSource: String?
    ) {
        Log.g(getLogTag(), "[openImageToVideoFeatureRoom] filePath: $filePath, fromSource: $fromSource")
        uiAction?.openImageToVideoFeatureRoom(filePath, fromSource)
    }

    /**
     * category and function are only logged; the count comes from ExportCountHelper whatever they
     * are.
     */
    override fun getExportCount(category: String, function: String, result: PigeonAIClothing.Result<Long>) {
        Log.g(getLogTag(), "[getExportCount] category: $category, function: $function")
        result.onSuccess(ExportCountHelper.getExportCount().toLong())
    }

    override fun onCloseIapPage() {
        Log.g(getLogTag(), "[onCloseIapPage]")
    }

    /**
     * Answers true when no face is found, and also when the async detector returns null.
     */
    override fun isNoFace(imagePath : String, result: PigeonAIClothing.Result<Boolean>) {
        Log.g("AiClothingHelper", "[isNoFace] imagePath: $imagePath")

        // Both the map step and the subscription run on the beautifier scheduler; the reply is
        // sent from the detector's callback, not from the main thread.
        Single.just(imagePath)
            .observeOn(BeautifierManager.getInstance().scheduler)
            .subscribeOn(BeautifierManager.getInstance().scheduler)
            .map { path ->
                val bitmap = AIHelper.loadScaledBitmap(path).first
                // The bitmap is recycled right after wrapping, and only the wrapper is kept for
                // the async detection.
                val wrapper = ImageBufferWrapper(bitmap)
                bitmap.recycle()
                wrapper
            }
            .subscribe(
                { wrapper ->
                    VenusHelper.getInstance().detectFacesAsync(wrapper, UIImageOrientation.ImageRotate0) { faces ->
                        wrapper.release()
                        // The wrapper is released before replying, once detection has finished
                        // with it.
                        result.onSuccess(faces.isNullOrEmpty())
                    }
                },
                { t ->
                    Log.k("AiClothingHelper", "isNoFace failed", t)
                    result.onError(t)
                }
            )
            .also { addDisposable(it) }
    }

    /**
     * Reads the cached credit total from CreditManager and sends it to Flutter as a Long.
     */
    override fun getUserTotalCredit(result: PigeonAIClothing.Result<Long>) {
        Log.g(getLogTag(), "[getUserTotalCredit]")
        result.onSuccess(CreditManager.getCreditInfo().getTotalAmount().toLong())
    }

    override fun getSubscriptionId(
        forceRefresh: Boolean,
        result: PigeonAIClothing.NullableResult<String>
    ) = requestSubscriptionId(forceRefresh, result)

    override fun getUserAuthRawResponse(
        forceRefresh: Boolean,
        result: PigeonAIClothing.NullableResult<String>
    ) = requestUserAuthRawResponse(forceRefresh, result)

    override fun addExportCount(category: String, function: String, result: PigeonAIClothing.VoidResult) {
        Log.g(getLogTag(), "[addExportCount] category: $category, function: $function")
        ExportCountHelper.addExportCount()
        result.onSuccess()
    }


    /**
     * Returns "pro" when subscribed and "free" otherwise; "plus" is never returned here.
     */
    override fun getCurrentPlan(result: PigeonAIClothing.Result<String>) {
        Log.g(getLogTag(), "[getCurrentPlan]")
        result.onSuccess(
            if (IAPInfo.getInstance().isSubscribed()) "pro" else "free"
        )
    }

    open fun printHttpRequest(
        request: String,
        requestDate: Long,
        finishDate: Long,
        statusCode: Long,
        response: String
    ) {
        Log.g(getLogTag(), "[logHttpRequest] request: $request, requestDate: $requestDate, finishDate: $finishDate, statusCode: $statusCode, response: $response")
    }


    /**
     * Clears the face-detection cache before navigating away, so a later entry runs detection
     * again; in-flight requests are left as they are.
     */
    override fun onBack() {
        Log.g(getLogTag(), "[onBack]")
        resultCache.clear()
        uiAction?.onBack()
    }

    /**
     * Gathers server URLs, account, device, photo quality, A/B groups, deeplink, session label,
     * cloud ids and face-data readiness into one EnvParam for Flutter. Several flags are fixed:
     * isDebug, isPlusUser and hasPromotion are always false.
     */
    override fun getEnvParam(): PigeonAIClothing.EnvParam {
        Log.g(getLogTag(), "[getEnvParam]")
        val serverInfo = YMKNetworkAPI.getUrlConfig()
        // isAlreadyTrial is filled from isTrialExhausted, the same value isAlreadyTrial returns.
        val isFullVersionOwned = IAPUtils.isTrialExhausted()
        return PigeonAIClothing.EnvParam.Builder()
            .setRegion(Value.getRegion())
            .setDeviceId(getDeviceId())
            .setApiUrl(serverInfo.apiUrl)
            .setWebUrl(serverInfo.webUrl)
            .setEnvironment(BcLib.getServerMode())
            .setAppNameSuffix("for Android")
            .setAppName("YouCam Makeup")
            .setCountry(serverInfo.country)
            .setAppVersion(Value.getAppVersion())
            .setEntrySource(entrySource.toString())
            .setSaveFolder(Exporter.getOutputFolderPath())
            .setLanguage(serverInfo.language)
            .setDeviceInfo(AIHelper.model)
            .setPhotoQuality(PhotoQuality.getQuality().toLong())
            .setIsDebug(false)
            .setUserId(AccountManager.getUserId())
            .setAbTestGroup(AbTestManager.buildAbTestParams())
            .setIsPlusUser(false)
            .setHasPromotion(false)
            .setIsAlreadyTrial(isFullVersionOwned)
            .setAccountToken(AccountManager.getAccountToken())
            .setDeeplink(deeplink)
            .setSupportedFeatures(listOf("cloth", "fabric"))
            .setSessionId(StatusManager.getInstance().currentSession.currentState()?.label)
            .setICloudIds(AIReplaceCommonDelegate.getICloudIds(iapProductId))
            .setIsTestServer(YMKNetworkAPI.isTestServer())
            .setIsFaceDataReady(FaceDataUnit.isFaceDataReady())
            .build()
    }

    /**
     * Returns 0 for each of free, plus and pro, whatever category and function are.
     */
    override fun getExportLimits(category: String, function: String, result: PigeonAIClothing.Result<Map<String, Long>>) {
        Log.g(getLogTag(), "[getExportLimits] category: $category, function: $function")
        result.onSuccess(
            LinkedHashMap<String, Long>().apply {
                put("free", 0)
                put("plus", 0)
                put("pro", 0)
            }
        )
    }

    override fun logEvent(key: String, params: Map<String, Any>) {
        Log.g(getLogTag(), "[logEvent] key: $key, params: $params")
        AIHelper.logEvent(key, HashMap<String, Any>(params))
    }

    override fun logHttpRequest(
        request: String,
        requestDate: Long,
        finishDate: Long,
        statusCode: Long,
        response: String
    ) = printHttpRequest(request, requestDate, finishDate, statusCode, response)

    /**
     * savedImagePath is set only on success; on failure the error goes to Flutter and the previous
     * path is kept.
     */
    override fun customSaveImage( src : String, result : PigeonAIClothing.VoidResult) {
        Log.g(getLogTag(), "[customSaveImage] src: $src")
        saveImage(src, { savedPath ->
            savedImagePath = savedPath
            result.onSuccess()
        }) {
            result.onError(it)
        }
    }

    override fun logFirebaseEvent(key: String, params: Map<String, Any>) {
        Log.g(getLogTag(), "[logFirebaseEvent] key: $key, params: $params")
        sendFirebaseEvent(key, HashMap<String, Any>(params))
    }

    /**
     * Flutter always gets a success reply. Keys missing from the fetched map become 0, and a
     * failed fetch falls back to free 0, plus 0, pro 3.
     */
    override fun getPreviewLimits(category: String, result: PigeonAIClothing.Result<Map<String, Long>>) {
        Log.g(getLogTag(), "[getPreviewLimits] category: $category")
        ConsumeCreditHelper.fetchFeatureDailyLimit(category, false)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { res ->
                    Log.g(getLogTag(), "getPreviewLimits limits: $res")
                    // Uses a LinkedHashMap so the keys reach Flutter in the order free, plus, pro.
                    val limits = LinkedHashMap<String, Long>()
                    limits["free"] = res["free"]?.toLong() ?: 0L
                    limits["plus"] = res["plus"]?.toLong() ?: 0L
                    limits["pro"] = res["pro"]?.toLong() ?: 0L
                    result.onSuccess(limits)
                },
                { t ->
                    Log.k(getLogTag(), "getPreviewLimits error", t)
                    val limits = LinkedHashMap<String, Long>()
                    limits["free"] = 0L
                    limits["plus"] = 0L
                    limits["pro"] = 3L
                    result.onSuccess(limits)
                }
            )
            .also { addDisposable(it) }
    }

    override fun openHistoryPage(feature: String?) {
        Log.g(getLogTag(), "[openHistoryPage] feature: $feature")
        uiAction?.openHistoryPage(feature)
    }

    override fun getExportLimit(category: String, function: String, result: PigeonAIClothing.Result<Long>) {
        Log.g(getLogTag(), "[getExportLimit] category: $category, function: $function")
        result.onSuccess(ExportCountHelper.getExportLimit().toLong())
    }

    override fun isPlusProSubscription(): Boolean = checkPlusProSubscription()

    /**
     * Returns the path of the copy written by the init block, or an empty string when no image was
     * given.
     */
    override fun sourceImage(): String {
        Log.g(getLogTag(), "[sourceImage] mSourceImagePath: $mSourceImagePath")
        return mSourceImagePath
    }

    /**
     * Clears both the result cache and the in-flight map, deletes the source copy unless the
     * helper was opened from photo edit, then lets the image-to-video helper and the superclass
     * clean up.
     */
    override fun onDestroy() {
        Log.o(getLogTag(), "onDestroy")
        resultCache.clear()
        inFlightRequests.clear()

        // With photo_edit the file is left alone; any other entry source deletes it, and a failure
        // is only logged.
        if (entrySource != AIHelper.EntrySource.photo_edit) {
            runCatching {
                val file = File(mSourceImagePath)
                file.delete()
            }.onFailure { t ->
                Log.h(getLogTag(), "delete source image failed", t)
            }
        }
        imageToVideoHelper?.onDestroy()
        super.onDestroy()
    }

    /**
     * The rule is always fetched for "cloth". Null values are dropped before the map is cast to
     * non-null values for Flutter.
     */
    override fun getCreditConsumeRule(result: PigeonAIClothing.Result<Map<String, Any>>) {
        Log.g(getLogTag(), "[getCreditConsumeRule]")
        ConsumeCreditHelper.fetchConsumeCreditRule("cloth")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { map ->
                map.filterValues { it != null }
            }
            .subscribe(
                {
                    result.onSuccess(it as Map<String, Any>)
                },
                {
                    result.onError(it)
                }
            ).also {
                addDisposable(it)
            }
    }

    /**
     * A cached result is answered on the main thread without starting work. Otherwise one shared
     * Single per path is created; cache() replays its outcome to every subscriber, and doFinally
     * removes the in-flight entry once it ends. For example, two calls for the same path made
     * while detection runs start one detection and both get its result; a third call afterwards
     * hits resultCache.
     */
    override fun onFaceDetection(data: PigeonAIClothing.FaceDetectionResult, result: PigeonAIClothing.Result<PigeonAIClothing.FaceDetectionResult>) {
        Log.g(getLogTag(), "[onFaceDetection] data.id: ${data.id}, data.path: ${data.path}")
        // The path must be non-null, because it keys both caches; a null path throws here before
        // anything is scheduled.
        val path = data.path!!
        val cached = resultCache[path]
        if (cached != null) {
            Log.g(getLogTag(), "[crashDebug][AIClothing] return cached result early, path=$path")
            AndroidSchedulers.mainThread().scheduleDirect {
                result.onSuccess(cached)
            }
            return
        }

        // Share one detection per path while it is running
        val single = inFlightRequests.computeIfAbsent(path) {
            // computeIfAbsent builds the Single at most once per path while the entry exists, and
            // a new one is created only after doFinally removes it.
            createFaceDetectionSingle(data, path)
                .doFinally { inFlightRequests.remove(path) }
                .cache()
        }

        // Each caller subscribes on its own and is answered on the main thread; a failure reaches
        // every waiting caller and is not cached.
        single.observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { updatedResult ->
                    result.onSuccess(updatedResult)
                },
                { t ->
                    Log.k(getLogTag(), "[crashDebug][AIClothing] onFaceDetection failed, path=$path", t)
                    result.onError(t)
                }
            ).also {
                addDisposable(it)
            }
    }

    override fun setSubscribe(isSubscribed: Boolean, productId: String?, result: PigeonAIClothing.VoidResult) {
        setSubscribeStatus(isSubscribed, productId, result)
    }

    override fun logFirebaseNonFatal(key: String, params: Map<String, Any>) {
        Log.g(getLogTag(), "[logFirebaseNonFatal] key: $key, params: $params")
        sendFirebaseNonFatal(key, HashMap<String, Any>(params))
    }

    override fun refreshUserTotalCredit(failedBind: Boolean) {
        refreshTotalCredit(failedBind)
    }

    override fun isAlreadyTrial(result: PigeonAIClothing.Result<Boolean>) {
        Log.g(getLogTag(), "[isAlreadyTrial]")
        result.onSuccess(IAPUtils.isTrialExhausted())
    }

    /**
     * Splits the stored comma list into a set, removes the id and writes the rest back. For
     * example, "a,b,c" without "b" becomes "a,c", and removing the only id writes an empty list;
     * an empty stored value is left untouched.
     */
    override fun deleteICloudId(id: String) {
        Log.g(getLogTag(), "[deleteICloudId] id: $id")
        val iCloudIds = PreferenceHelper.readString(iapProductId, "")
        if (iCloudIds.isNotEmpty()) {
            val idSet = iCloudIds.split(",").toMutableSet()
            idSet.remove(id)
            PreferenceHelper.writeStringSetting(iapProductId, idSet.joinToString(","))
        }
    }

    override fun onSave(imagePath : String, params: Map<String, Any>) {
        Log.g(getLogTag(), "[onSave] imagePath: $imagePath, params: $params")
        uiAction?.onSave(imagePath, params)
    }

    /**
     * Joins the new id into the comma list with set semantics. For example, "a,b" plus "b" stays
     * "a,b", and plus "c" becomes "a,b,c"; an empty stored value becomes just the new id.
     */
    override fun setICloudId(id: String) {
        Log.g(getLogTag(), "[setICloudId] id: $id")
        val iCloudIds = PreferenceHelper.readString(iapProductId, "")
        val mergedIds = if (iCloudIds.isEmpty()) id else {
            iCloudIds.split(",").toMutableSet().apply { add(id) }.joinToString(",")
        }
        PreferenceHelper.writeStringSetting(iapProductId, mergedIds)
    }

    override fun onClickSinglePhotoInPack(imageBytes : ByteArray, src: String) {
        Log.g(getLogTag(), "[onClickSinglePhotoInPack] src: $src")
        uiAction?.onClickSinglePhotoInPack(imageBytes)
    }

    override fun getICloudIds(result: PigeonAIClothing.Result<List<String>>) {
        Log.g(getLogTag(), "[getICloudIds]")
        result.onSuccess(AIReplaceCommonDelegate.getICloudIds(iapProductId))
    }

    /**
     * Logs the path and replies success; the stored source path is not changed.
     */
    override fun updateSourceImage(imagePath: String, result: PigeonAIClothing.VoidResult) {
        Log.g(getLogTag(), "[updateSourceImage] imagePath: $imagePath")
        result.onSuccess()
    }

    /**
     * Groups receipt ids by their entry type and serializes the map to JSON, such as
     * {"typeA":["r1","r2"]}. With no snapshot the map stays empty and "{}" is returned.
     */
    override fun getUnseenOrderIds(): String? {
        Log.g(getLogTag(), "[getUnseenOrderIds]")
        val unseenResult = AINotificationResultUtility.loadPackSnapshot()
        // Order ids grouped by feature type
        val orderIds = LinkedHashMap<String?, MutableList<String?>>()
        unseenResult?.list?.groupByTo(orderIds, { it.type }, { it.receiptId })
        return GsonBuilder().create().toJson(orderIds)
    }

    /**
     * Entry points for applying a finished clothing result to the editor's global state; they use
     * the shared StatusManager and BeautifierManager singletons, not a helper instance.
     */
    companion object {
        /**
         * With no buffer, the Single just emits destStateInfo unchanged. Otherwise the state is
         * saved through StatusManager on the serial AsyncTask executor, with the session's
         * free-trial features plus the AI clothing key as the features whose file names are kept.
         */
        fun getSaveImageStateInfoSingle(
            preSavedWrapper: ImageBufferWrapper?,
            destStateInfo: ImageStateInfo
        ): Single<ImageStateInfo> =
            if (preSavedWrapper == null) {
                Log.j("AiClothingHelper", "getSaveImageStateInfoSingle buffer is null, early return")
                Single.just(destStateInfo)
            } else {
                // Copies the current session's free-trial features into a new list, so adding the
                // clothing key does not change the session's own list.
                val keepFileNameFeatureList: MutableList<String> =
                    ArrayList(StatusManager.getInstance().getSessionManager().currentState().getFreeTrialFeatures())
                val currentModule: String = PremiumFeatureFreeTrialUtils.FreeTrialFeature.AI_CLOTHING.key
                // The clothing key is added only when missing, so it appears once.
                if (!keepFileNameFeatureList.contains(currentModule)) {
                    keepFileNameFeatureList.add(currentModule)
                }

                val createPlanInfo = StatusManager.getInstance().getSessionManager().getCurrentState()
                StatusManager.getInstance().saveImageStateWithOptions(
                    destStateInfo,
                    preSavedWrapper,
                    AsyncTask.SERIAL_EXECUTOR,
                    null,
                    keepFileNameFeatureList,
                    false,
                    createPlanInfo?.getLabel(),
                    SessionManager.RemoveType.NONE
                ).toSingle(CallingThread.ANY)
            }

        /**
         * Requires a valid current image id and a live EditViewActivity. The steps run in order:
         * decode the photo and build the new state on the beautifier scheduler, save state and
         * apply effects on io, then refresh the activity on the main thread. Each later step reads
         * the values the first step stores in the local vars.
         */
        fun detectFaceAndSaveGlobalState(
            activity: Activity?,
            photoPath: String,
            aiClothingSetting: AbstractMakeupState.AiClothingSetting
        ) {
            Log.g("AiClothingHelper", "detectFaceAndSaveGlobalState")
            // The id must pass at least one of the two checks; otherwise nothing is done and
            // nothing is reset.
            val imageId = StatusManager.getInstance().getCurrentImageId()
            if (!ImageIdUtils.isValidImageId(imageId) && !ViewEngine.ImageIdCheck.isValid(imageId)) {
                Log.j("AiClothingHelper", "BaseShapePanel: invalid imageID: $imageId")
                return
            }
            // When the activity is dead or is not an EditViewActivity, only the last update time
            // is reset to −1.
            if (ActivityStateUtils.isAlive(activity) && activity is EditViewActivity) {
                var srcBuffer: ImageBufferWrapper? = null
                var scaledBuffer: ImageBufferWrapper? = null
                val stateInfo = StatusManager.getInstance().currentSession.currentState().getImageStateInfo()
                var newStateInfo: ImageStateInfo? = null
                var makeupState: MakeupState? = null
                // The shared vars start as null and are filled by the first flatMap, which later
                // steps dereference with !!.
                Single.just(true)
                    .observeOn(BeautifierManager.getInstance().scheduler)
                    .flatMap { _: Boolean ->
                        val options = BitmapFactory.Options()
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888
                        options.inMutable = true
                        options.inScaled = false
                        // Decodes to a mutable ARGB_8888 bitmap with no density scaling, so its
                        // pixel size equals the file's.
                        val bitmap = BitmapFactory.decodeFile(photoPath, options)
                        srcBuffer = ImageBufferWrapper(bitmap)
                        scaledBuffer = srcBuffer
                        // Work on a downscaled copy when the photo exceeds the supported size
                        if (bitmap.width.coerceAtLeast(bitmap.height) > ImageSizeUtils.getMaxImageSize()) {
                            // For example, if getMaxImageSize were 1000 and the photo 2000×1500,
                            // its larger side is over the limit, so a scaled copy at
                            // getScaledSize's result is used; otherwise scaledBuffer is the same
                            // wrapper as srcBuffer.
                            val size = ImageSizeUtils.getScaledSize(bitmap.width, bitmap.height)
                            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, size.x, size.y, false)
                            scaledBuffer = ImageBufferWrapper(scaledBitmap)
                            scaledBitmap.recycle()
                        }
                        // The scaled image goes to the global session path and the full-size one
                        // to the large-photo path; the new state's file name is taken from the
                        // full-size file.
                        val scaledImagePath =
                            ImageBufferHelper.dumpImageDataToFile(scaledBuffer, StatusManager.getGlobalSessionPath())
                        val srcImagePath =
                            ImageBufferHelper.dumpImageDataToFile(srcBuffer, StatusManager.getLargePhotoPath())!!
                        val fileName = srcImagePath.substring(srcImagePath.lastIndexOf("/") + 1)
                        // Faces are detected on the scaled buffer using the current state's
                        // orientation, and a null result becomes an empty list.
                        val faceList = VenusHelper.getInstance().detectFaces(scaledBuffer, stateInfo.orientation)
                            ?: emptyList()
                        // Keeps the previous face index when it is valid and otherwise picks the
                        // largest face. With 3 faces: index 1 stays 1, index −1 or 5 becomes the
                        // largest face's index, and no faces gives −1.
                        val faceIndex = if (faceList.isNotEmpty()) {
                            if (stateInfo.faceIndex < faceList.size) {
                                if (stateInfo.faceIndex < 0) VenusHelper.getLargestFaceIndex(faceList) else stateInfo.faceIndex
                            } else {
                                VenusHelper.getLargestFaceIndex(faceList)
                            }
                        } else {
                            -1
                        }
                        // With faceIndex −1 the lookup throws, leftBrow becomes null and rightBrow
                        // keeps its null default.
                        var rightBrow: UIFaceBrow? = null
                        var leftBrow: UIFaceBrow?
                        try {
                            leftBrow = faceList[faceIndex].alignmentData.leftBrow
                            rightBrow = faceList[faceIndex].alignmentData.rightBrow
                        } catch (t: Throwable) {
                            leftBrow = null
                        }
                        // The new makeup state starts from a combined copy of the current minerix
                        // state, then gets the clothing setting added.
                        val state = MakeupState()
                        makeupState = state
                        state.setMinerixMakeupState(
                            CombinedMakeupState(stateInfo.getEditStateHolder().getMakeupState().getMinerixMakeupState()!!)
                        )
                        // The chosen face's alignment data is stored in the session holder and
                        // also sent to Stylist as the face alignment, before effects are applied.
                        val faceSetting = EditSessionHolder()
                        faceSetting.setFaceData(faceList.getOrNull(faceIndex)?.alignmentData)
                        Stylist.getInstance().setFaceAlignment(faceSetting.getFaceData(), false)
                        makeupState!!.setClothingSetting(aiClothingSetting)
                        faceSetting.setMakeupState(makeupState)
                        // The current session image is copied into a new ARGB_8888 bitmap of the
                        // same size; saveSession receives that copy and the decoded photo.
                        val maskBuffer = StatusManager.getInstance().currentSession.currentState().getImageBuffer()
                        val maskBitmap = Bitmap.createBitmap(
                            maskBuffer.width.toInt(),
                            maskBuffer.height.toInt(),
                            Bitmap.Config.ARGB_8888
                        )
                        maskBuffer.copyToBitmap(maskBitmap)
                        SessionRestoreUtil.saveSession(
                            makeupState!!,
                            maskBitmap,
                            bitmap,
                            bitmap,
                            BeautyMode.UNDEFINED
                        )
                        // The new GLOBAL state uses the scaled buffer's size, rotation 0 and the
                        // scaled file path, and starts out not visible.
                        newStateInfo = ImageStateInfo.builder()
                            .setImageId(imageId)
                            .setWidth(scaledBuffer!!.width)
                            .setHeight(scaledBuffer!!.height)
                            .setOrientation(UIImageOrientation.ImageRotate0)
                            .setFaceList(faceList)
                            .setOtherFaces(faceList)
                            .setLeftBrow(leftBrow)
                            .setRightBrow(rightBrow)
                            .setFaceIndex(faceIndex)
                            .setFilePath(scaledImagePath)
                            .setEditStateHolder(faceSetting)
                            .setImageName(fileName)
                            .setType(ImageStateInfo.Type.GLOBAL)
                            .withDefaults()
                            .setVisible(false)
                            .build()
                        // The reshape intensities go back to their defaults once the new state is
                        // built and before anything is saved.
                        ReshapeIntensityUnit.resetDefault()
                        // Emits only to move on to the next step; all real output is in the
                        // captured vars.
                        Single.just(true)
                    }
                    .observeOn(Schedulers.io())
                    .flatMap { _: Boolean ->
                        newStateInfo?.let { getSaveImageStateInfoSingle(scaledBuffer, it) }
                    }
                    .flatMap { _: ImageStateInfo ->
                        BeautifierManager.getInstance().releaseBuffersAsync()
                        // Buffers are released before the new makeup state is set and the effect
                        // task is built from it with all effects enabled.
                        StatusManager.getInstance().setMakeupState(makeupState)
                        val taskInfo = BeautifierTaskInfo.builder().enableAllEffects().build()
                        // makeupState is set in the first step, so !! holds here once that step
                        // has finished.
                        val request = Stylist.BeautifierTaskFactory.ApplyEffectTask(makeupState!!, taskInfo).build()
                        val future = Stylist.getInstance().apply(request)
                        // The beautifier is told the image changed, so the next read uses the new
                        // result buffer.
                        BeautifierCommitHelper.taskManager.onImageChanged(imageId)
                        // Waits for the beautifier task and passes its task info, which holds the
                        // result buffer, to the next step.
                        future.toSingle(CallingThread.ANY)
                    }
                    .flatMap { taskInfo: BeautifierTaskInfo ->
                        VenusHelper.getVenusProxy().analyzeImage(scaledBuffer!!.imageBuffer)
                        // The view engine shows the beautified buffer for this image id, and the
                        // state is saved again with that buffer.
                        ViewEngine.getInstance().setImageBuffer(imageId, taskInfo.resultBuffer)
                        // This second save stores the beautified result, while the earlier save
                        // stored the scaled source buffer.
                        newStateInfo?.let { getSaveImageStateInfoSingle(taskInfo.resultBuffer, it) }
                    }
                    .flatMap { _: ImageStateInfo ->
                        VenusHelper.getInstance().deepDetectAndGetPeltaRelMaskSingle(scaledBuffer, false)
                            .onErrorResumeNext { error: Throwable ->
                                Log.j(
                                    "AiClothingHelper",
                                    "deepDetectAndGetPeltaRelMaskSingle error: $error, resume next."
                                )
                                // A failed mask detection becomes false so the chain still reaches
                                // the success handler and refreshes the activity.
                                Single.just(false)
                            }
                    }
                    .doFinally {
                        // Runs on success and failure; the status manager is changed only while
                        // the activity is alive, but both buffers are always released.
                        if (ActivityStateUtils.isAlive(activity)) {
                            BeautifierCommitHelper.statusManager.setLegacyEnabled(true)
                            BeautifierCommitHelper.statusManager.setLastUpdateTime(-1L)
                        }
                        // When no downscale happened both vars hold the same wrapper, so release
                        // is called on it twice.
                        srcBuffer?.release()
                        scaledBuffer?.release()
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { _: Boolean ->
                            Log.g("AiClothingHelper", "detectFaceAndSaveGlobalState end")
                            // Reloads the view and resets face data before refreshing image and
                            // session state, so the activity shows the newly saved global state.
                            val editViewActivity = activity
                            editViewActivity.loadCurrentView(null, false)
                            VenusHelper.getInstance().updateSession(BeautifierCommitHelper.statusManager.currentSession)
                            EditViewActivity.resetFaceData()
                            editViewActivity.refreshImageState()
                            editViewActivity.refreshSessionState()
                        },
                        { throwable ->
                            Log.j("AiClothingHelper", "error: $throwable")
                        }
                    )
                    .also { activity.addDisposable(it) }
            } else {
                // Same reset as the cleanup path, done here because the pipeline never started.
                BeautifierCommitHelper.statusManager.setLastUpdateTime(-1L)
            }
        }
    }
}
