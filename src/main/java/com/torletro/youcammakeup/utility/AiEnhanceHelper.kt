/*
 * Connects an AI photo-enhance screen, which runs in a Flutter engine, to the native image
 * pipeline. On construction the helper copies the incoming image buffer to a source file on a
 * computation thread. Then, on the main thread, it creates a Flutter engine, registers this object
 * and other handlers as Pigeon callback receivers, and runs afterInit. Flutter then calls back for
 * auto-tone enhancement, lighting classification, face detection, saving and subscription queries;
 * heavy work runs on RxJava computation threads and answers return on the main thread. Separately,
 * the companion's detectFaceAndSaveGlobalState runs a chain on the beautifier scheduler that
 * decodes a saved photo, detects faces, rebuilds the makeup state and commits it as the edit
 * screen's global image state.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.utility.FlutterUtils as FlutterEngineHelper
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import androidx.annotation.MainThread
import autotone.AutoToneProcessor
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.clgpuimage.fxlib.AiLightingClassifier
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.SaveFeatureEvent
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent
import com.torletro.youcammakeup.clflurry.YMKSaveEvent
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent
import com.torletro.youcammakeup.core.VenusPhotoHolder
import com.torletro.youcammakeup.flutter.PigeonAIEnhance
import com.torletro.youcammakeup.flutter.PigeonEventUtils
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.flutter.PigeonIapWebPage
import com.torletro.youcammakeup.flutter.PigeonTraceUtils
import com.torletro.youcammakeup.jniproxy.CImageBuffer
import com.torletro.youcammakeup.jniproxy.CUIVenusPhoto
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
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegroupingViewModel
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPUtils
import com.torletro.youperfect.utility.CommonUtils
import com.google.common.util.concurrent.ListenableFuture
import com.pf.common.concurrent.CallingThread
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.ImageUtils2
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures
import app.state.BeautifierCommitHelper
import face.data.FaceData
import futures.FutureConverter
import app.imagecodec.ImageGammaUtils
import app.launcher3.ImageIdValidator
import app.launcher3.ScaleUtils
import io.flutter.embedding.engine.FlutterEngine
import java.io.File
import java.util.concurrent.Callable
import kotlin.jvm.internal.Ref.ObjectRef
import model.loader.LightingModelLoader
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import makeup.ReshapeIntensityUnit
import app.makeup.edit.EditSessionHolder
import app.context.PfCommon
import io.reactivex.schedulers.Schedulers

/**
 * Receives Flutter's AI-enhance calls through AIEnhanceEventCallbackApi, while the activity goes
 * to the AIHelper base. entrySource decides both where a save goes and whether the source file is
 * deleted on destroy. afterInit runs only once the engine exists.
 */
open class AiEnhanceHelper(
    imageBufferWrapper: ImageBufferWrapper,
    private val entrySource: AIHelper.EntrySource,
    activity: Activity,
    private val afterInit: Runnable
) : AIHelper(activity), PigeonAIEnhance.AIEnhanceEventCallbackApi {
    /**
     * Set by initFlutterEngine and cleared by releaseFlutterEngine; setFlutterEngine can also
     * replace it without registering any handlers.
     */
    private var flutterEngine: FlutterEngine? = null
    /**
     * Every use goes through a safe call, so callbacks that arrive before setUiAction are silently
     * dropped.
     */
    private var uiAction: UiAction? = null
    /**
     * Assigned only by the background copy started in init; calling sourceImage() before that copy
     * finishes throws UninitializedPropertyAccessException.
     */
    private lateinit var mSourceImagePath: String
    /**
     * The companion counter gives each instance its own suffix: the first helper gets
     * "aiEnhanceMain0", the next "aiEnhanceMain1", and so on. This keeps the engine ids passed to
     * FlutterUtils distinct.
     */
    private val engineId: String = "aiEnhanceMain" + nextSessionId()
    var lastSubscriptionId: String = ""

    init {
        // Copy the incoming buffer to a source image file off the main thread, then start the Flutter engine.
        val disposable: Disposable = Completable.fromCallable(Callable {
            // The copy gives saveSourceImage a buffer of its own to write from, so the caller's
            // wrapper is only read here; the copy is released once the file is written.
            val copy = ImageBufferWrapper()
            copy.initFrom(imageBufferWrapper)
            CImageBuffer.copy(imageBufferWrapper.getImageBuffer(), copy.getImageBuffer())
            // This path is what sourceImage() hands to Flutter and what onDestroy may delete.
            mSourceImagePath = saveSourceImage(copy)
            copy.release()
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.computation()).subscribe({
            // afterInit runs only after the engine is set up; if the copy fails, neither runs and
            // the error is only logged.
            initFlutterEngine()
            afterInit.run()
        }, { error ->
            Log.errorWithThrowable(TAG, "Init fail", error)
        })
        // Registered through the AIHelper base's addDisposable, like the other subscriptions in
        // this class.
        addDisposable(disposable)
        // Initializes the shared VenusPhotoHolder with whether the device override is enabled;
        // nothing in this class waits for it.
        CommonUtils.buildObservableDefault {
            val gpuEnabled = DeviceInfo.isOverrideEnabled()
            VenusPhotoHolder.getInstance().initialize(gpuEnabled)
        }
        // setSubscribe calls the same method again after the subscription state changes.
        updateActivityState(activity)
    }

    /**
     * The source file is left in place for the photo_edit entry. For any other entry it is
     * deleted, and a failure is only logged because the call sits inside the try.
     */
    override fun onDestroy() {
        Log.info(TAG, "onDestroy")
        super.onDestroy()
        if (entrySource !== AIHelper.EntrySource.photo_edit) {
            try {
                File(mSourceImagePath).delete()
            } catch (th: Throwable) {
                Log.debugWithThrowable(TAG, "delete source image failed", th)
            }
        }
    }

    /**
     * Does nothing when no UiAction has been set.
     */
    override fun cancel() {
        Log.info(TAG, "cancel")
        uiAction?.onCancel()
    }

    override fun sourceImage(): String {
        Log.info(TAG, "sourceImage")
        return this.mSourceImagePath
    }

    @MainThread
    open fun initFlutterEngine() {
        Log.info(TAG, "initFlutterEngine")
        // If the activity is gone, no engine is created and flutterEngine stays null, so later
        // calls that need the engine find none.
        val act = getActivity() ?: return
        // getEngineId is open, so a subclass can change the id; the same id is used again in
        // releaseFlutterEngine to find the engine.
        val f = FlutterEngineHelper.createEngine(act, getEngineId(), "aiEnhanceMain")
        // Five callback APIs are bound to this engine's Dart executor; releaseFlutterEngine
        // unbinds the same five.
        PigeonAIEnhance.AIEnhanceEventCallbackApi.setUp(f.getDartExecutor(), this)
        PigeonFlutterFeatureRoom.FlutterFeatureRoomCallbackApi.setUp(f.getDartExecutor(), FeatureRoomRenewBannerHandler(act))

        PigeonIapWebPage.IapWebPageCallbackApi.setUp(f.getDartExecutor(), IapWebPageHandler())
        PigeonEventUtils.EventUtilsSetup.setUp(f.getDartExecutor(), FlutterEventApi())
        PigeonTraceUtils.TraceUtilsApi.setUp(f.getDartExecutor(), FlutterTraceUtilsApiImpl())
        // The field is assigned only after every handler is registered.
        flutterEngine = f
    }

    /**
     * Passing null to each Pigeon setUp removes the handler bound in initFlutterEngine. The engine
     * is then released by id even when the field is already null.
     */
    fun releaseFlutterEngine() {
        Log.info(TAG, "releaseFlutterEngine")
        if (flutterEngine != null){
            PigeonAIEnhance.AIEnhanceEventCallbackApi.setUp(flutterEngine!!.getDartExecutor() , null)
            PigeonFlutterFeatureRoom.FlutterFeatureRoomCallbackApi.setUp(flutterEngine!!.getDartExecutor() , null)

            PigeonIapWebPage.IapWebPageCallbackApi.setUp(flutterEngine!!.getDartExecutor() , null)
            PigeonEventUtils.EventUtilsSetup.setUp(flutterEngine!!.getDartExecutor() , null)
            PigeonTraceUtils.TraceUtilsApi.setUp(flutterEngine!!.getDartExecutor() , null)
        }
        FlutterEngineHelper.releaseEngine(getEngineId())
        flutterEngine = null
    }

    /**
     * Replaces only the reference; a later releaseFlutterEngine unbinds the handlers on whatever
     * engine was set here.
     */
    fun setFlutterEngine(h: FlutterEngine?) {
        this.flutterEngine = h
    }

    fun setUiAction(uiAction: UiAction) {
        this.uiAction = uiAction
    }

    /**
     * Chooses where the result goes. For a photo_edit entry with an edit activity still present,
     * the path and params are handed back unchanged through onSaveToEdit. Otherwise the image is
     * saved through saveImageCustom, a tryout event is logged, and onImageSaved receives the saved
     * path.
     */
    override fun save(imagePath: String, param: Map<String, Any>?) {
        Log.info(TAG, "save, imagePath=$imagePath")
        if (this.entrySource !== AIHelper.EntrySource.photo_edit || Globals.getInstance()
                .getEditViewActivity<Activity>() == null
        ) {
            saveImageCustom(imagePath) { savedImagePath ->
                this.logTryoutEvent()
                // Globals.runOnUiThread puts the UiAction call on the UI thread, whatever thread
                // the save callback arrives on.
                Globals.runOnUiThread(Runnable { this.uiAction?.onImageSaved(savedImagePath) })
            }

        } else {
            this.uiAction?.onSaveToEdit(imagePath, param)
        }
    }


    /**
     * The enhanced JPEG path from enhanceImageToFile is returned to Flutter on the main thread.
     * Any failure, including an image that cannot be decoded, is logged and passed to
     * result.onError.
     */
    override fun autoToneImage(
        imagePath: String,
        result: PigeonAIEnhance.ResultCallback<String>
    ) {
        val disposable: Disposable =
            Single.fromCallable(Callable { this.enhanceImageToFile(imagePath) })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ result.onSuccess(it) }, { error ->
                    Log.errorWithThrowable(TAG, "autoToneImage error", error)
                    result.onError(error)
                })
        addDisposable(disposable)
    }

    /**
     * Ensures the lighting model is ready first, which may start a download. If the model is still
     * not ready, Flutter gets false instead of an error. Otherwise the classification runs on a
     * computation thread.
     */
    override fun classifyImageUsingAutoTone(
        imagePath: String,
        result: PigeonAIEnhance.ResultCallback<Boolean>
    ) {
        val disposable: Disposable = ensureModelReady()
            .flatMap({ isReady ->
                if (isReady) Single.fromCallable(Callable { isNeedUsingAutoTone(imagePath) })
                    .subscribeOn(Schedulers.computation())
                else {
                    Log.warn(TAG, "classifyImageUsingAutoTone skipped: AI lighting model is not ready")
                    Single.just(false)
                }
            })
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ result.onSuccess(it) }, { error ->
                Log.errorWithThrowable(TAG, "classifyImageUsingAutoTone error", error)
                result.onError(error)
            })
        addDisposable(disposable)
    }

    /**
     * Answers -1 for every category and function.
     */
    override fun getExportLimit(
        category: String,
        function: String,
        result: PigeonAIEnhance.ResultCallback<Long>
    ) {
        result.onSuccess(-1L)
    }

    override fun logEvent(name: String, param: Map<String, Any>) {
        Log.info(TAG, "logEvent")
        AIHelper.trackEvent(name, param)
    }

    /**
     * Only writes a debug log, which includes the full request and response text.
     */
    override fun logHttpRequest(
        request: String,
        requestDate: Long,
        finishDate: Long,
        statusCode: Long,
        response: String
    ) {
        Log.debug(TAG, "request: $request, requestDate: $requestDate, finishDate: $finishDate, statusCode: $statusCode, response: $response")
    }

    /**
     * Answers "pro" when IAPInfo reports a purchase and "free" in all other cases.
     */
    override fun getCurrentPlan(result: PigeonAIEnhance.ResultCallback<String>) {
        result.onSuccess(if (IAPInfo.getInstance().hasPurchased()) "pro" else "free")
    }

    override fun logFirebaseNonFatal(key: String, params: Map<String, Any>) {
        reportFirebaseNonFatal(key, params)
    }

    override fun logFirebaseEvent(key: String, params: Map<String, Any>) {
        reportFirebaseEvent(key, params)
    }

    /**
     * forceRefresh is passed through to fetchSubscriptionId, and whatever id it returns, null
     * included, goes straight to Flutter.
     */
    override fun getSubscriptionId(
        forceRefresh: Boolean,
        result: PigeonAIEnhance.NullableResultCallback<String>
    ) {
        Log.info(TAG, "getSubscriptionId")
        fetchSubscriptionId(forceRefresh) { subscriptionId ->
            result.onSuccess(subscriptionId)
        }
    }

    /**
     * Always answers null.
     */
    override fun getSubscriptionLatestTransaction(result: PigeonAIEnhance.NullableResultCallback<String>) {
        result.onSuccess(null)
    }

    /**
     * On failure the text returned by fetchUserAuthRawResponse becomes the message of the
     * exception sent to Flutter.
     */
    override fun getUserAuthRawResponse(
        forceRefresh: Boolean,
        result: PigeonAIEnhance.NullableResultCallback<String>
    ) {
        fetchUserAuthRawResponse { isSuccess: Boolean, data: String ->
            if (isSuccess) {
                result.onSuccess(data)
            } else {
                result.onError(Exception(data))
            }
        }
    }

    /**
     * Always answers null.
     */
    override fun getProVersionTransaction(result: PigeonAIEnhance.NullableResultCallback<PigeonAIEnhance.ProductTransaction>) {
        result.onSuccess(null)
    }

    /**
     * Built again on each call from the current network URL config, auth response, device and push
     * ids, app version, entry source, export folder and maximum photo size. The animation,
     * hide-UI-after-leave and pro-or-perpetual flags are fixed to false.
     */
    override fun getEnvParam(): PigeonAIEnhance.EnhanceConfig {
        Log.info(TAG, "getEnvParam")
        val serverInfo = YMKNetworkAPI.getUrlConfig()
        return PigeonAIEnhance.EnhanceConfig.EnhanceConfigBuilder()
            .setApiUrl(serverInfo.getApiUrl()).setAuthResponse(
                AccountManager.getAuthResponse()
            ).setDeviceId(AIHelper.getDeviceId()).setProduct(
                "for Android"
            ).setAppTitle("YouCam Makeup").setTosUrl(
                serverInfo.getTosUrl()
            ).setUmaId(AIHelper.umaId).setApnsToken(
                Value.getPushToken()
            ).setApp(IapWebPageHandler().getProductCode()).setAppVersion(
                Value.getAppVersion()
            ).setEntrySource(entrySource.toString()).setPhotoSavePath(
                Exporter.getOutputFolderPath()
            ).setVersionType(AIHelper.getVersionType()).setMaxImageSize(PhotoQuality.getMaxSize().toLong()).setEnableAnimation(
                false
            ).setHideUIAfterLeave(false).setIsProUserOrPerpetualUser(false).setExperimentGroup(
                ExperimentHelper.getExperimentGroup()
            ).setUseTestServer(YMKNetworkAPI.isTestServer()).setSubscriptionId(
                AIHelper.subscriptionId
            ).build()
    }



    /**
     * Called from save only after saveImageCustom reports success. It sends a feature-room tryout
     * event and then a save event whose face count is read from StatusManager's detected faces.
     */
    fun logTryoutEvent() {
        val feature = YMKFeatures.EventFeature.AiEnhance
        val ymkTryout = YMKTryoutEvent(
            feature,
            YMKTryoutEvent.Page.FEATURE_ROOM,
            MakeupMenuBottomToolbarRegroupingViewModel.ItemType.EDIT
        )
        // logFeatureBoolean must run before send() so the tryout event carries the applied flag.
        YMKApplyBaseEvent.logFeatureBoolean(
            feature, true,
            ymkTryout
        )
        ymkTryout.send()
        val faceCount = StatusManager.getSharedInstance().getDetectedFaces().size
        val saveFeatureEvent = SaveFeatureEvent(
            setOf(feature.featureName),
            "",
            YMKSaveEvent.Page.SAVING_PAGE,
            faceCount,
            false
        )
        saveFeatureEvent.send()
    }

    /**
     * Flutter is answered only after updateSubscription finishes. The activity state is then
     * refreshed on the main thread, and only if the activity still exists at that point.
     */
    override fun setSubscribe(isSubscribed: Boolean, productId: String?, result: PigeonAIEnhance.VoidCallback) {
        Log.info(TAG, "setSubscribe")
        this.updateSubscription(isSubscribed, productId){
            result.onSuccess()
            PfCommon.runOnMainThread(Runnable {
                val act = getActivity()
                if (act != null) {
                    this.updateActivityState(act)
                }
            })
        }
    }

    /**
     * Always answers an empty map.
     */
    override fun getPreviewLimits(
        category: String,
        result: PigeonAIEnhance.ResultCallback<Map<String, Long>>
    ) {
        result.onSuccess(emptyMap())
    }

    /**
     * Answers 0 for each of "free", "plus" and "pro", and LinkedHashMap keeps that order in the
     * map Flutter receives.
     */
    override fun getExportLimits(
        category: String,
        function: String,
        result: PigeonAIEnhance.ResultCallback<Map<String, Long>>
    ) {
        val limit: LinkedHashMap<String, Long> = LinkedHashMap<String, Long>()
        limit.put("free", 0L)
        limit.put("plus", 0L)
        limit.put("pro", 0L)
        result.onSuccess(limit)
    }

    /**
     * Always answers 0, whatever the inputs.
     */
    override fun getExportCount(
        p0: String,
        p1: String,
        p2: PigeonAIEnhance.ResultCallback<Long>
    ) {
        p2.onSuccess(0L)
    }

    /**
     * Records nothing and only confirms the call.
     */
    override fun addExportCount(p0: String, p1: String, p2: PigeonAIEnhance.VoidCallback) {
        p2.onSuccess()
    }

    /**
     * The answer comes straight from IAPUtils.isTrialExhausted.
     */
    override fun isAlreadyTrial(p0: PigeonAIEnhance.ResultCallback<Boolean>) {
        p0.onSuccess(IAPUtils.isTrialExhausted())
    }

    /**
     * Ignored when the activity is gone.
     */
    override fun updateScreenShotStatus(shouldBlock: Boolean) {
        val act = getActivity() ?: return
        setScreenshotBlocked(shouldBlock, act)
    }

    /**
     * The request must carry an image path, since the !! throws on null. Detection finishes
     * asynchronously in FaceDetectionCallback, which fills faces, answers Flutter and releases the
     * wrapper.
     */
    override fun onFaceDetection(
        param: PigeonAIEnhance.FaceDetectionResult,
        result: PigeonAIEnhance.ResultCallback<PigeonAIEnhance.FaceDetectionResult>
    ) {
        Log.info(TAG, "onFaceDetection")
        uiAction?.onFaceDetectionStart()
        val input = param.getImagePath()!!

        // scale is the factor later applied to every box coordinate. For example, with scale 2 a
        // face whose left edge is at 100 in the decoded bitmap is reported at 200.
        val (bitmap, scale) = AIHelper.decodeScaledBitmap(input)
        val wrapper = ImageBufferWrapper(bitmap)
        // The bitmap is recycled as soon as the wrapper is built, and it is not used again.
        bitmap.recycle()
        val faces = ArrayList<PigeonAIEnhance.DetectedBox>()
        VenusHelper.getInstance().detectFaces(
            wrapper, UIImageOrientation.ImageRotate0,
            FaceDetectionCallback(scale, faces, param, result, wrapper)
        )
    }

    open fun getEngineId(): String {
        return engineId
    }

    /**
     * Always false.
     */
    override fun shouldSkipAutoTone(): Boolean {
        return false
    }


    companion object StateHelper {
        /** then (optional) runs once the new global state is saved. */
        @JvmOverloads
        fun detectFaceAndSaveGlobalState(activity: Activity?, photoPath: String, then: Runnable? = null) {
            Log.debug(TAG, "detectFaceAndSaveGlobalState")
            // The update stops only when the id is neither valid nor one of the view engine's
            // reserved ids.
            val imageId = StatusManager.getSharedInstance().getCurrentImageId()
            if (!ImageIdValidator.isValid(imageId) && !ViewEngine.ImageIdCheck.isReserved(imageId)) {
                Log.error(
                    TAG,
                    "BaseShapePanel: invalid imageID: $imageId"
                )
                return
            }
            // The pipeline runs only for a live EditViewActivity. Otherwise the only effect is
            // setting the last update time to -1.
            if (ConditionalGuards.isActivityAlive(activity) &&
                activity is EditViewActivity) {
                // These holders let the chained steps share values: the decode step fills the
                // wrappers and states, and the later steps and finishDetection read them.
                val globalBitmapWrapper: ObjectRef<ImageBufferWrapper> =
                    ObjectRef<ImageBufferWrapper>()
                val qualityBitmapWrapper: ObjectRef<ImageBufferWrapper> =
                    ObjectRef<ImageBufferWrapper>()
                // The current image state is captured on the calling thread before the chain
                // starts, and the decode step uses it as the previous state for face index,
                // orientation and makeup.
                val stateInfo = BeautifierCommitHelper.statusManager.getSessionManager()
                    .currentState().getImageStateInfo()
                val makeupStateHolder: ObjectRef<MakeupState?> =
                    ObjectRef<MakeupState?>()
                val globalStateInfoHolder: ObjectRef<ImageStateInfo?> =
                    ObjectRef()
                // The steps run in a fixed order on the beautifier scheduler. Decoding and face
                // detection come first, then the deep PeltaRel mask, then saving the new state
                // with the quality image, then the beautifier, then a second save with the
                // beautifier output; each step relies on what the earlier ones stored.
                val singlePipeline = Single.just(true).observeOn(
                    BeautifierManager.getInstance().getScheduler()
                )
                    .flatMap(
                        { ignore -> decodeAndDetectFace(
                            photoPath, globalBitmapWrapper,
                            qualityBitmapWrapper, stateInfo, makeupStateHolder,
                            globalStateInfoHolder, imageId, ignore
                        ) })
                    .flatMap(
                        { result -> deepDetectPeltaRel(qualityBitmapWrapper, result) })
                    .flatMap(
                        { result -> buildSaveStateOrNull(globalStateInfoHolder, qualityBitmapWrapper, result) })
                    .flatMap(
                        { result -> applyBeautifierTask(makeupStateHolder, imageId, result) })
                    .flatMap(
                        { taskInfo ->
                            applyBeautifierResult(qualityBitmapWrapper, imageId, globalStateInfoHolder, taskInfo)
                        }
                    )
                    .observeOn(
                        AndroidSchedulers.mainThread()
                    )
                    .doFinally({ finishDetection(activity, globalBitmapWrapper, qualityBitmapWrapper) }).
                    observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                // The emitted state is ignored, and then runs only on success. finishDetection in
                // doFinally has already run on both success and error.
                val faceDetectDisposable = singlePipeline
                    .subscribe(
                        { ignoredStateInfo: ImageStateInfo? -> ignoreStateInfo(ignoredStateInfo); then?.run() },
                        { error: Throwable? -> logDetectionError(error) })
                // Tied to the activity through its addDisposable.
                activity.addDisposable(faceDetectDisposable)
            } else {
                BeautifierCommitHelper.statusManager.setLastUpdateTime(-1L)
            }
        }

        /**
         * Decodes the photo at full size into a mutable, unscaled ARGB_8888 bitmap. At first both
         * holders point to that single wrapper.
         */
        private fun decodeAndDetectFace(
            photoPath: String,
            globalBitmapWrapper: ObjectRef<ImageBufferWrapper>,
            qualityBitmapWrapper: ObjectRef<ImageBufferWrapper>,
            prvStateInfo: ImageStateInfo,
            makeupStateHolder: ObjectRef<MakeupState?>,
            globalStateInfoHolder: ObjectRef<ImageStateInfo?>,
            imageId: Long,
            it: Boolean
        ): Single<Boolean> {
            val opts = BitmapFactory.Options()
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888
            opts.inMutable = true
            opts.inScaled = false
            val bitmap = BitmapFactory.decodeFile(photoPath, opts)
            val inputBitmap = ImageBufferWrapper(bitmap)
            globalBitmapWrapper.element = inputBitmap
            qualityBitmapWrapper.element = inputBitmap

            // Large photos are processed on a copy scaled to the view engine's size.
            if (bitmap.width.coerceAtLeast(bitmap.height) > ScaleUtils.getMaxSide()) {
                val processSize =
                    ViewEngine.getInstance().getImageBuffer(BeautifierCommitHelper.statusManager.getCurrentImageId())
                val qualityBitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    processSize.width.toInt(), processSize.height.toInt(), false
                )
                qualityBitmapWrapper.element = ImageBufferWrapper(qualityBitmap)
                qualityBitmap.recycle()
            }
            // The quality image goes to the global session path and becomes the new state's file
            // path, while the full-size image goes to the large-photo path.
            val selectPath: String? = ImageBufferHelper.dumpImageDataToFile(
                qualityBitmapWrapper.element,
                StatusManager.getGlobalSessionPath()
            )
            val globalPath = ImageBufferHelper.dumpImageDataToFile(
                globalBitmapWrapper.element,
                StatusManager.getLargePhotoPath()
            )
            // Keeps only the file name, so "/a/b/c.jpg" becomes "c.jpg". globalPath must not be
            // null here.
            val globalPathName = globalPath!!.substring(globalPath.lastIndexOf("/") + 1)
            // Faces are found on the quality image, using the previous state's orientation.
            val globalFaces: List<FaceData>? =
                VenusHelper.getInstance().detectFaces(
                    qualityBitmapWrapper.element,
                    prvStateInfo.orientation
                )
            val globalFaces4Save: List<FaceData> = globalFaces ?: emptyList()
            // Keeps the previous face index when it is still in range, and otherwise picks the
            // largest face. For example, a previous index of 2 with two faces found falls back to
            // the largest face, and no faces at all leaves -1.
            var faceIndex = -1
            if (!globalFaces4Save.isEmpty()) {
                faceIndex = if (prvStateInfo.faceIndex >= 0 && prvStateInfo.faceIndex < globalFaces4Save.size) prvStateInfo.faceIndex else
                    VenusHelper.getLargestFaceIndex(globalFaces4Save)
            }

            var leftBrow: UIFaceBrow? = null
            var rightBrow: UIFaceBrow? = null
            // With an index of -1, get throws before any assignment, so both brows stay null.
            try {
                leftBrow = globalFaces4Save.get(faceIndex).alignmentData.leftBrow
                rightBrow = globalFaces4Save.get(faceIndex).alignmentData.rightBrow
            } catch (ignored: Throwable) {
                leftBrow = null
            }

            // The new MakeupState wraps a CombinedMakeupState built from the previous state's
            // Minerix makeup state, which must not be null. The EditSessionHolder then carries
            // this new state into the new image state info.
            makeupStateHolder.element = MakeupState()
            val combinedMakeupState: CombinedMakeupState =
                CombinedMakeupState(prvStateInfo.getEditStateHolder().getMakeupState().getMinerixMakeupState()!!)
            makeupStateHolder.element!!.setMinerixMakeupState(combinedMakeupState)
            val textureMgr = EditSessionHolder()
            textureMgr.setMakeupState(makeupStateHolder.element)
            // The current session image is copied into an ARGB_8888 bitmap of the same size. That
            // bitmap and the decoded photo, passed twice, are given to saveSession.
            val currentBuffer = BeautifierCommitHelper.statusManager.getSessionManager()
                .currentState().getImageBuffer()
            val currentBitmap = Bitmap.createBitmap(
                currentBuffer.getWidth().toInt(),
                currentBuffer.getHeight().toInt(),
                Bitmap.Config.ARGB_8888
            )
            currentBuffer.copyToBitmap(currentBitmap)
            SessionRestoreUtil.saveSession(
                makeupStateHolder.element!!,
                currentBitmap,
                bitmap!!,
                bitmap,
                BeautyMode.UNDEFINED
            )
            // The new state is of type GLOBAL and not visible. It is sized to the quality image,
            // and the same face list is stored both as its faces and as its other faces.
            val resultStateInfo: ImageStateInfo = ImageStateInfo.builder().setImageId(imageId)
                .setWidth(qualityBitmapWrapper.element!!.getWidth()).setHeight(
                    qualityBitmapWrapper.element!!.getHeight()
                ).setOrientation(UIImageOrientation.ImageRotate0).setFaceList(globalFaces4Save)
                .setOtherFaces(globalFaces4Save).setLeftBrow(leftBrow).setRightBrow(rightBrow)
                .setFaceIndex(faceIndex).setFilePath(selectPath).setEditStateHolder(textureMgr).setImageName(globalPathName)
                .setType(ImageStateInfo.Type.GLOBAL).withDefaults().setVisible(false).build()
            globalStateInfoHolder.element = resultStateInfo

            ReshapeIntensityUnit.resetDefault()
            // Always emits true; the next steps do not depend on this value.
            return Single.just(true)
        }

        private fun deepDetectPeltaRel(
            qualityBitmapWrapper: ObjectRef<ImageBufferWrapper>,
            it: Boolean
        ): Single<Boolean> {
            val deepHairDetectAndGetPeltaRelMaskSingle =
                VenusHelper.getInstance().deepDetectAndGetPeltaRelMaskSingle(qualityBitmapWrapper.element, false)
            // A failure of the mask detection becomes false, so the chain goes on to saving either
            // way.
            return deepHairDetectAndGetPeltaRelMaskSingle.onErrorResumeNext { error: Throwable ->
                Log.error(
                    TAG,
                    "deepDetectAndGetPeltaRelMaskSingle error: $error, resume next."
                )
                Single.just(
                    false
                )
            }
        }

        /**
         * Saves the quality image together with the state built by the decode step, or returns
         * null when no state was stored.
         */
        private fun buildSaveStateOrNull(
            globalStateInfoHolder: ObjectRef<ImageStateInfo?>,
            qualityBitmapWrapper: ObjectRef<ImageBufferWrapper>,
            it: Boolean
        ): Single<ImageStateInfo>? {
            val stateInfo = globalStateInfoHolder.element
            return if (stateInfo != null)
                getSaveImageStateInfoSingle(qualityBitmapWrapper.element, stateInfo)
            else
                null
        }

        private fun applyBeautifierTask(
            makeupStateHolder: ObjectRef<MakeupState?>,
            imageId: Long,
            it: ImageStateInfo
        ): Single<BeautifierTaskInfo> {
            // The beautifier's buffers are released before the new makeup state becomes the data
            // edit center, so nothing of the old state is carried over.
            BeautifierManager.getInstance().releaseBuffersAsync()
            StatusManager.getSharedInstance().setDataEditCenter(makeupStateHolder.element)
            val beautifierTaskInfo: BeautifierTaskInfo =
                BeautifierTaskInfo.builder().applyAll().build()
            // The request asks the Stylist to apply every feature of the new makeup state.
            val request = Stylist.StylistRequest.StylistRequestBuilder(
                makeupStateHolder.element!!,
                beautifierTaskInfo
            ).build()
            val transferPeltaRelToStatusManagerTask: ListenableFuture<BeautifierTaskInfo> =
                Stylist.getInstance().apply(request)
            // The beautifier is told the image changed so the view shows the new beautifier
            // output.
            BeautifierCommitHelper.taskManager.onImageChanged(imageId)
            // The Stylist future becomes a Single that emits the task info, which carries the
            // result buffer the next step uses.
            return FutureConverter.toSingle(
                transferPeltaRelToStatusManagerTask,
                CallingThread.ANY
            )
        }

        private fun applyBeautifierResult(
            qualityBitmapWrapper: ObjectRef<ImageBufferWrapper>,
            imageId: Long,
            globalStateInfoHolder: ObjectRef<ImageStateInfo?>,
            beautifierTaskInfo: BeautifierTaskInfo
        ): Single<ImageStateInfo>? {
            // The Venus proxy analyzes the quality image, and the view engine's buffer for this
            // image id is replaced with the beautifier output.
            val statusVenusPhoto: CUIVenusPhoto = VenusHelper.getVenusProxy()
            statusVenusPhoto.analyzeImage(qualityBitmapWrapper.element!!.getImageBuffer())
            ViewEngine.getInstance()
                .setImageBuffer(imageId, beautifierTaskInfo.getResultBuffer())
            val stateInfo = globalStateInfoHolder.element
            // The same state info is saved a second time, now with the beautifier's result buffer
            // rather than the quality image.
            return if (stateInfo != null)
                getSaveImageStateInfoSingle(
                    beautifierTaskInfo.getResultBuffer(),
                    stateInfo
                )
            else
                null
        }

        fun getSaveImageStateInfoSingle(
            bufferWrapper: ImageBufferWrapper?,
            newStateInfo: ImageStateInfo
        ): Single<ImageStateInfo> {
            // With no buffer the state is returned as it is, without saving.
            if (bufferWrapper == null) {
                Log.error(
                    TAG,
                    "getSaveImageStateInfoSingle buffer is null, early return"
                )
                return Single.just(
                    newStateInfo
                )
            }

            // The current state's free-trial features are copied into a new list, so adding to it
            // leaves the session's own list untouched. The AI-enhance key is added only when it is
            // missing, so it never appears twice.
            val freeTrialFeatureList =
                ArrayList(
                    BeautifierCommitHelper.statusManager.getSessionManager().currentState().getFreeTrialFeatures()
                )
            val aiEnhanceFeature = PremiumFeatureFreeTrialUtils.FreeTrialFeature.AI_ENHANCE.key
            if (!freeTrialFeatureList.contains(aiEnhanceFeature)) {
                freeTrialFeatureList.add(aiEnhanceFeature)
            }
            val state =
                StatusManager.getSharedInstance().getSessionManager().getSessionState()
            // The face id is the session state's label, or null when there is no session state.
            val faceId = state?.getLabel()
            // SERIAL_EXECUTOR runs the saves one at a time in the order they were submitted.
            return FutureConverter.toSingle(
                BeautifierCommitHelper.statusManager.saveImageStateWithOptions(
                    newStateInfo,
                    bufferWrapper,
                    AsyncTask.SERIAL_EXECUTOR,
                    null,
                    freeTrialFeatureList,
                    false,
                    faceId,
                    SessionManager.RemoveType.NONE
                ), CallingThread.ANY
            )
        }

        private fun finishDetection(
            activity: Activity?,
            globalBitmapWrapper: ObjectRef<ImageBufferWrapper>,
            qualityBitmapWrapper: ObjectRef<ImageBufferWrapper>
        ) {
            // Activity liveness is checked again before each UI step because the activity may have
            // finished while the chain was running. resetFaceData and the wrapper releases run in
            // every case.
            if (ConditionalGuards.isActivityAlive(activity)) {
                BeautifierCommitHelper.statusManager.setLegacyEnabled(true)
                BeautifierCommitHelper.statusManager.setLastUpdateTime(-1L)
            }
            Log.debug(TAG, "detectFaceAndSaveGlobalState end")
            if (ConditionalGuards.isActivityAlive(activity)) {
                (activity as EditViewActivity).loadCurrentView(null, false)
            }
            EditViewActivity.resetFaceData()
            if (ConditionalGuards.isActivityAlive(activity)) {
                (activity as EditViewActivity).refreshMakeupMenu()
                activity.hideBusyIndicator()
            }
            globalBitmapWrapper.element?.release()
            qualityBitmapWrapper.element?.release()
        }

        private fun ignoreStateInfo(ignoredStateInfo: ImageStateInfo?) {}
        private fun logDetectionError(error: Throwable?) {
             Log.error(TAG, "error: $error")
        }

        /**
         * Returns the current value and then increments it, so the first call returns 0.
         */
        fun nextSessionId(): Int {
            return sessionCounter++
        }

        private var sessionCounter = 0
        const val TAG: String = "AiEnhanceHelper"
    }

    /**
     * Returns false when the image cannot be decoded, when the model is not ready or its file is
     * missing (check throws, and the exception is caught), or when the classifier fails. The
     * finally block releases the classifier and recycles the bitmap on every path, including the
     * early return.
     */
    private fun isNeedUsingAutoTone(imagePath: String): Boolean {
        var bitmap: Bitmap? = null
        var autoToneProcessor: AiLightingClassifier? = null
        return try {
            bitmap = decodeBitmap(imagePath) ?: return false
            check(LightingModelLoader.isModelReady()) { "AI lighting model file is missing: ${LightingModelLoader.getModelFilePath()}" }
            val modelFile = File(LightingModelLoader.getModelFilePath())
            check(modelFile.exists()) { "AI lighting model path is missing: ${LightingModelLoader.getModelFilePath()}" }
            autoToneProcessor = AiLightingClassifier()
            autoToneProcessor.loadModel(LightingModelLoader.getModelFilePath())
            autoToneProcessor.setInput(bitmap)
            autoToneProcessor.process()
            autoToneProcessor.getResult().shouldApply()
        } catch (e: Exception) {
            Log.errorWithThrowable(TAG, "isNeedUsingAutoTone error", e)
            false
        } finally {
            autoToneProcessor?.release()
            bitmap?.recycle()
        }
    }

    /**
     * Runs auto-tone analysis and processing, wraps the toned bitmap, converts it back to a
     * bitmap, applies gamma correction and writes a JPEG named after the current time in
     * milliseconds to the cache directory. A decode failure throws, and autoToneImage passes that
     * on to Flutter as an error.
     */
    private fun enhanceImageToFile(imagePath: String): String {
        var source: Bitmap? = null
        var correctionBuffer: ImageBufferWrapper? = null
        var cacheBitmap: Bitmap? = null
        var result: Bitmap? = null
        return try {
            source = decodeBitmap(imagePath) ?: throw IllegalStateException(
                "Failed to decode bitmap from path: $imagePath"

            )
            correctionBuffer = AutoToneProcessor().let { processor ->
                processor.setParams(processor.analyze(source!!))
                val toned = processor.process(source!!)
                val buffer = ImageBufferWrapper(toned)
                toned.recycle()
                buffer
            }
            cacheBitmap = correctionBuffer.toBitmap()
            result = ImageGammaUtils.applyGammaCorrection(cacheBitmap)
            val file = "${CommonUtils.getCacheDirPath()}${File.separator}${System.currentTimeMillis()}.jpg"
            ImageUtils2.saveBitmap(result, Bitmap.CompressFormat.JPEG, file)
            file
        } finally {
            correctionBuffer?.release()
            // cacheBitmap is skipped when it is the same object as result, so the same bitmap is
            // never recycled twice.
            if (cacheBitmap != null && cacheBitmap != result && !cacheBitmap.isRecycled) {
                cacheBitmap.recycle()
            }
            if (result != null && !result.isRecycled) {
                result.recycle()
            }
            if (source != null && !source.isRecycled) {
                source.recycle()
            }
        }
    }

    /**
     * Decodes an immutable, unscaled ARGB_8888 bitmap, or returns null when BitmapFactory cannot
     * decode the file.
     */
    private fun decodeBitmap(imagePath: String): Bitmap? {
        return BitmapFactory.Options().run {
            inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888
            inMutable = false
            inScaled = false
            BitmapFactory.decodeFile(imagePath, this)
        }
    }
    /**
     * afterSaved runs only on success. On failure the error is only logged, and no UiAction
     * callback follows.
     */
    private fun saveImageCustom(
        src: String,
        afterSaved: (String) -> Unit
    ) {
        Log.info(TAG, "customSaveImage")
        saveImage(
            src, { savedImagePath ->
                afterSaved(savedImagePath)
            },
            { error ->
                Log.error(
                    TAG,
                    "customSaveImage failed"
                )
            }
        )
    }


    /**
     * Implemented by the screen that hosts the helper. onImageSaved is posted to the UI thread,
     * and onSaveToEdit and onCancel are called directly from save and cancel.
     */
    interface UiAction {
        fun onImageSaved(imgPath: String)
        fun onSaveToEdit(imgPath: String, params: Map<String, Any>?)
        fun onFaceDetectionStart()
        fun onCancel()
    }
    /**
     * Emits true at once when the model is already there. Otherwise it emits whether the model is
     * ready after downloadModelIfNeeded completes, so a download that leaves it missing gives
     * false; download errors go to the caller's error handler.
     */
    private fun ensureModelReady(): Single<Boolean> {
        return if (LightingModelLoader.isModelReady()) {
            Single.just(true)
        } else {
            LightingModelLoader
                .downloadModelIfNeeded()
                .map { ignored -> LightingModelLoader.isModelReady() }
        }
    }
}
