/*
 * Connects the Flutter AI expansion room to the app: AIExpansionHelper answers the room's
 * PigeonAIExpansion.ExpansionApi calls about plans, trial counts, config and events, and passes
 * the room's save and back actions to the UiActions the host has set. Before the room shows the
 * photo, getSourcePathSingle copies the incoming image buffer on an io thread, writes it to a file
 * and records the path that sourceImage returns. So sourceImage is only usable after that Single
 * has succeeded. The companion's detectFaceAndSaveGlobalState brings the room's output photo back
 * into the editor. On the beautifier scheduler it decodes the photo, detects faces, builds and
 * saves a GLOBAL image state with a fresh expansion makeup state, and applies the effect. It then
 * saves the result and refreshes the EditViewActivity on the main thread.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.activity.aiActivities.AiFeatureRoomActivity
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.os.AsyncTask
import app.context.PfCommon
import app.launcher3.ImageIdValidator
import app.makeup.edit.EditSessionHolder
import app.state.BeautifierCommitHelper
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.core.VenusPhotoHolder
import com.torletro.youcammakeup.flutter.PigeonAIExpansion
import com.torletro.youcammakeup.jniproxy.CImageBuffer
import com.torletro.youcammakeup.jniproxy.UIFaceBrow
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.CombinedMakeupState
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.ImageBufferHelper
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
import com.torletro.youperfect.utility.CommonUtils
import com.google.common.util.concurrent.ListenableFuture
import com.pf.common.concurrent.CallingThread
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import futures.FutureConverter
import face.data.FaceData
import io.reactivex.Single
import makeup.ReshapeIntensityUnit
import io.reactivex.android.schedulers.AndroidSchedulers
import math.MathUtil
import app.launcher3.ScaleUtils
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap

/**
 * Holds the source buffer to hand to the room, the entry source reported in getEnvParam, and a
 * deeplink string that nothing in this class reads.
 */
class AIExpansionHelper(
    private val sourceImageBuffer: ImageBufferWrapper,
    private val entrySource: AIHelper.EntrySource,
    activity: Activity,
    private val deeplink: String?
) : AIHelper(activity), PigeonAIExpansion.ExpansionApi {
    
    /**
     * Written only by createSourceImagePath. As a lateinit, reading it through sourceImage()
     * before the source-path Single has run throws UninitializedPropertyAccessException.
     */
    private lateinit var mSourceImagePath: String
    /**
     * Built once during construction, before the init block runs. Single.fromCallable is cold, so
     * each subscription repeats the copy, writes another file and overwrites mSourceImagePath.
     */
    private val sourcePathSingle = createSourcePathSingle()
    /**
     * Null until setUiActions is called; while it is null, save and onBack do nothing.
     */
    private var uiActions: UiActions? = null

    /**
     * Host callbacks: onCancel is reached from onBack, and onImageSelected receives the output
     * path the room passes to save.
     */
    interface UiActions {
        fun onCancel()
        fun onImageSelected(imagePath: String)
    }

    init {
        // The photo holder's models are prepared on a background thread, so construction does not
        // wait for it; the device's AI-tracking setting goes with them.
        addDisposable(CommonUtils.buildObservableDefault {
            val isOverride = DeviceInfo.isOverrideEnabled()
            VenusPhotoHolder.getInstance().initialize(isOverride)
        })
        // Runs AIHelper's setup for this activity; setSubscribe repeats it later with whatever
        // activity is current then.
        initialize(activity)
    }

    /**
     * The copy-and-save work runs on the io scheduler and the path is delivered on the main
     * thread. doOnError only logs, so the error still reaches the subscriber.
     */
    private fun createSourcePathSingle(): Single<String> {
        return Single.fromCallable { createSourceImagePath() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { e ->
                Log.errorWithThrowable(TAG, "Error creating source image path", e)
            }
    }

    /**
     * Saves a private copy of the source buffer and returns its file path. The copy is released in
     * finally even when saving throws; only the copy is released, and sourceImageBuffer stays with
     * the caller.
     */
    private fun createSourceImagePath(): String {
        return if (sourceImageBuffer != null) {
            // Create a new buffer instance to avoid affecting the original source
            val imageBufferCopy = ImageBufferWrapper()
            try {
                imageBufferCopy.copyFrom(sourceImageBuffer)

                // Copy the raw image data into the new buffer
                CImageBuffer.copy(
                    sourceImageBuffer.imageBuffer,
                    imageBufferCopy.imageBuffer
                )
                val path = saveImageToFile(imageBufferCopy)
                // Recorded before returning, so sourceImage() answers with the same path the
                // Single emits.
                mSourceImagePath = path
                path
            } finally {
                imageBufferCopy.release()
            }
        } else {
            Log.warn(TAG, "sourceImageBuffer is null.")
            ""
        }
    }

    /**
     * Maps AIHelper.saveImage's success and failure callbacks onto the Pigeon reply, so the room
     * hears back through exactly one of onSuccess or onError.
     */
    override fun customSaveImage(src: String, result: PigeonAIExpansion.VoidReply) {
        saveImage(
            src,
            {
                result.onSuccess()
            },
            { t ->
                result.onError(t)
            }
        )
    }

    override fun getSubscriptionId(
        forceRefresh: Boolean,
        result: PigeonAIExpansion.ValueReply<String>
    ) {
        // forceRefresh is passed through unchanged; the fetched id goes back through a ValueReply,
        // which allows a null value.
        fetchSubscriptionId(forceRefresh) { subscriptionId ->
            result.onValue(subscriptionId)
        }
    }

    override fun addExportCount(
        category: String,
        function: String,
        result: PigeonAIExpansion.VoidReply
    ) {
        // category and function are ignored, so every export bumps one shared expansion counter,
        // which getExportCount then reports.
        ExpansionTrialHelper.incrementExpansionCount()
        result.onSuccess()
    }

    override fun getExportLimit(
        category: String,
        function: String,
        result: PigeonAIExpansion.NonNullReply<Long>
    ) {
        // The trial helper's limit is widened to Long for the Pigeon reply, for example 3 becomes
        // 3L.
        result.onValue(ExpansionTrialHelper.expansionLimit.toLong())
    }

    override fun openHelpPage() {
        Log.verbose(TAG, "openTutorial")
    }

    override fun getCurrentPlan(result: PigeonAIExpansion.NonNullReply<String>) {
        // The plan is "pro" when IAPInfo reports any purchase and "free" otherwise. "plus" is
        // never returned, which matches isPlusProSubscription always answering false.
        result.onValue(if (IAPInfo.getInstance().hasPurchased()) "pro" else "free")
    }

    override fun setSubscribe(
        isSubscribed: Boolean,
        productId: String?,
        result: PigeonAIExpansion.VoidReply
    ) {
        Log.info(TAG, "setSubscribe")

        // The reply is sent first; initialize is then re-run on the main thread with the activity
        // that is current at that moment, and skipped if there is none.
        updateSubscription(isSubscribed, productId) {
            result.onSuccess()
            // Re-initialize with the current activity
            PfCommon.runOnMainThread {
                currentActivity?.let {
                    initialize(it)
                }
            }
        }
    }

    override fun logFirebaseEvent(key: String, params: Map<String, Any>) {
        // The Pigeon map is copied into a new HashMap before it is handed to reportEvent.
        AIHelper.reportEvent(key, HashMap(params))
    }

    override fun getExportCount(
        category: String,
        function: String,
        result: PigeonAIExpansion.NonNullReply<Long>
    ) {
        // Reads the counter that addExportCount increments; category and function play no part.
        result.onValue(ExpansionTrialHelper.expansionCount.toLong())
    }

    override fun getExportLimits(
        category: String,
        function: String,
        result: PigeonAIExpansion.NonNullReply<Map<String, Long>>
    ) {
        // Return default values (all zeros)
        val defaultMap = mutableMapOf<String, Long>(
            "free" to 0L,
            "plus" to 0L,
            "pro" to 0L
        )
        result.onValue(defaultMap)
    }

    /**
     * Uses the same plan keys as getExportLimits; category is ignored.
     */
    override fun getPreviewLimits(
        category: String,
        result: PigeonAIExpansion.NonNullReply<Map<String, Long>>
    ) {
        // Return default values (all zeros)
        val defaultMap = mutableMapOf<String, Long>(
            "free" to 0L,
            "plus" to 0L,
            "pro" to 0L
        )
        result.onValue(defaultMap)
    }

    override fun isPlusProSubscription(): Boolean {
        return false
    }

    override fun isAlreadyTrial(result: PigeonAIExpansion.NonNullReply<Boolean>) {
        // The room's "already trial" question is answered with whether the trial is exhausted:
        // true once IAPUtils reports it used up.
        val isExhausted = IAPUtils.isTrialExhausted()
        result.onValue(isExhausted)
    }

    override fun canShowHelpButton(): Boolean {
        return false
    }

    /**
     * The room's config under the Flutter API's names, filled as the other AI rooms fill theirs
     * (AITextToImageHelper, PhotoRepairHelper): animation and the pro flag off.
     */
    override fun getEnvParam(): PigeonAIExpansion.AppConfig {
        // The Pigeon builder needs non-null strings, so a missing push token, app version or
        // server URL is sent as "". The maximum image size comes from the current PhotoQuality
        // setting.
        return PigeonAIExpansion.AppConfig.Builder()
            .setApnsToken(Value.getPushToken() ?: "")
            .setApp(IapWebPageHandler().getProductCode())
            .setPurchasePageABGroup(AbTestManager.buildAbTestParams())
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
            .setEnableAnimation(false)
            .setHideUIAfterLeave(false)
            .setIsProUserOrPerpetualUser(false)
            .setUseTestServer(YMKNetworkAPI.isTestServer())
            .build()
    }

    override fun save(imagePath: String, params: Map<String, Any>) {
        // Only the output path goes to the host; params are dropped. Without UiActions the save
        // request is ignored.
        uiActions?.onImageSelected(imagePath)
    }

    override fun openCropAndRotate(
        imageByte: ByteArray?,
        result: PigeonAIExpansion.ValueReply<ByteArray>
    ) {
    }

    /**
     * Throws if the source-path Single has not yet completed, because mSourceImagePath is
     * lateinit.
     */
    override fun sourceImage(): String = mSourceImagePath

    override fun logHttpRequest(
        request: String,
        requestDate: Long,
        finishDate: Long,
        statusCode: Long,
        response: String
    ) {
        // The full request and response bodies are written at debug level with their timing and
        // status code.
        Log.debug(
            TAG,
            "request: " + request + ", " +
                    "requestDate: " + requestDate + ", " +
                    "finishDate: " + finishDate + ", " +
                    "statusCode: " + statusCode + ", " +
                    "response: " + response
        )
    }

    override fun logEvent(key: String, params: Map<String, Any>) {
        // Routed through AIHelper.sendEvent, while logFirebaseEvent uses reportEvent; both receive
        // a HashMap copy of params.
        sendEvent(key, HashMap(params))
    }

    override fun logFirebaseNonFatal(key: String, params: Map<String, Any>) {
        // The parameters are copied into a HashMap before reporting.
        sendFirebaseNonFatal(key, HashMap(params))
    }
    
    override fun onBack() {
        // Lets the host close the room; nothing happens if no UiActions is set.
        uiActions?.onCancel()
    }

    override fun updateScreenShotStatus(shouldBlock: Boolean) {
        // The flag is forwarded to setBlockingProgress on the current activity; with no current
        // activity the request is dropped.
        currentActivity?.let { activity ->
            setBlockingProgress(shouldBlock, activity)
        }
    }

    override fun getProVersionTransaction(result: PigeonAIExpansion.ValueReply<PigeonAIExpansion.Pair2>) {
        // Always replies null: this helper reports no pro-version transaction.
        result.onValue(null)
    }

    /**
     * Always replies null: there is no latest subscription transaction to report.
     */
    override fun getSubscriptionLatestTransaction(result: PigeonAIExpansion.ValueReply<String>) {
        result.onValue(null)
    }

    /** The room's store button: the host feature room opens its subscription store for the given source. */
    override fun goIapWebPage(params: Map<String, Any>?) {
        (activity as? AiFeatureRoomActivity)?.launchSubscribeStore((params?.get("source") as? String).orEmpty())
    }

    /**
     * Replaces any earlier UiActions; only the last one set receives save and back events.
     */
    fun setUiActions(uiActions: UiActions) {
        this.uiActions = uiActions
    }

    /**
     * Returns the one cold Single built at construction; each subscription performs a fresh copy
     * and save.
     */
    fun getSourcePathSingle(): Single<String> {
        return sourcePathSingle
    }

    companion object {
        private const val TAG = "AIExpansionHelper"

        /**
         * Decodes the picked photo, detects faces in it and saves it as a new global image state.
         */
        @JvmOverloads
        @JvmStatic
        fun detectFaceAndSaveGlobalState(
            activity: Activity,
            photoPath: String,
            onFinished: Runnable? = null
        ) {
            Log.debug(TAG, "detectFaceAndSaveGlobalState")
            val imageID = StatusManager.getSharedInstance().imageId
            // The id is rejected only when both validators fail; either one accepting it is enough
            // to continue.
            if (!ImageIdValidator.isValid(imageID) && !ViewEngine.ImageIdCheck.isValid(imageID)) {
                Log.error(TAG, "BaseShapePanel: invalid imageID: $imageID")
                return
            }

            // A dead activity or a non-edit activity resets the last update time to -1 and stops.
            // Past this check, activity is smart-cast to EditViewActivity for the refresh calls in
            // doFinally.
            if (!ConditionalGuards.isActivityAlive(activity)
                || activity !is EditViewActivity
            ) {
                BeautifierCommitHelper.statusManager.setLastUpdateTime(-1)
                return
            }
            // These previews are shared by every stage of the chain and released once, in
            // doFinally. Both point at the full-size buffer unless detection needs a downscaled
            // copy.
            var globalPreview: ImageBufferWrapper? = null
            var facePreview: ImageBufferWrapper? = null
            // Captured on the calling thread before the chain starts; it supplies the orientation
            // and the previous face index.
            val lastImageState = BeautifierCommitHelper.statusManager.currentSession.currentState().imageStateInfo
            var mkState: MakeupState? = null
            var newStateInfo: ImageStateInfo? = null

            // The stages run in order on the beautifier scheduler: build the state, deep-detect,
            // save, apply the effect, then save the result. Each stage reads the vars written by
            // the stage before it.
            val single = Single.just(true)
                .observeOn(BeautifierManager.getInstance().scheduler)
                .flatMap {
                    // detect face, create session state
                    val photo = BitmapFactory.Options().run {
                        // ARGB_8888, mutable and unscaled decoding keeps the bitmap's pixel size
                        // equal to the file's, so globalPreview holds the full-resolution photo.
                        this.inPreferredConfig = Bitmap.Config.ARGB_8888
                        this.inMutable = true
                        this.inScaled = false
                        BitmapFactory.decodeFile(photoPath, this)
                    }.also {
                        val dectectPreview = ImageBufferWrapper(it)
                        globalPreview = dectectPreview
                        facePreview = dectectPreview
                        val area = MathUtil.area(
                            it.width,
                            it.height
                        )
                        // Photos whose area exceeds ScaleUtils' limit get a smaller buffer for
                        // face detection and the session file; the large-photo file still uses the
                        // full-size globalPreview.
                        if (area > ScaleUtils.getSizeLimit()) {
                            val scaledSize: Point = ScaleUtils.scaleSize(
                                it.getWidth(),
                                it.getHeight()
                            )
                            val bitmap =
                                Bitmap.createScaledBitmap(it, scaledSize.x, scaledSize.y, false)
                            val scaleDetectBuffer = ImageBufferWrapper(bitmap)
                            facePreview = scaleDetectBuffer
                            // The scaled Bitmap is recycled as soon as it has been wrapped; later
                            // stages use only scaleDetectBuffer.
                            bitmap.recycle()
                        }
                    }

                    val sessionFilePath =
                        ImageBufferHelper.dumpImageDataToFile(facePreview, StatusManager.getGlobalSessionPath())
                    // The !! throws if the dump returns null, and the chain's error handler then
                    // only logs.
                    val largePhotoPath =
                        ImageBufferHelper.dumpImageDataToFile(globalPreview, StatusManager.getLargePhotoPath())!!
                    // The name is what follows the last '/': ".../large/a.jpg" gives "a.jpg", and
                    // a path with no slash is kept whole.
                    val photoName = largePhotoPath.substring(largePhotoPath.lastIndexOf("/") + 1)

                    // Faces are found on the possibly downscaled buffer using the previous state's
                    // orientation; a null result becomes an empty list.
                    val faceDataList: List<FaceData> = VenusHelper.getInstance()
                        .detectFaces(facePreview, lastImageState.orientation)
                        ?: emptyList()
                    // The previous index is kept while it is still in range. For example, index 2
                    // with three faces stays 2, index 3 with three faces falls back to the largest
                    // face, and no faces gives -1.
                    val faceIndex =
                        if (faceDataList.isNotEmpty()) {
                            if (lastImageState.faceIndex >= 0 && lastImageState.faceIndex < faceDataList.size) {
                                lastImageState.faceIndex
                            } else {
                                VenusHelper.getLargestFaceIndex(faceDataList)
                            }
                        } else {
                            -1
                        }
                    var brow: UIFaceBrow? = null
                    // With faceIndex -1 the list lookup throws, the catch returns null, and both
                    // brows stay null.
                    val browLeft: UIFaceBrow? = try {
                        val left = faceDataList[faceIndex].alignmentData.leftBrow
                        brow = faceDataList[faceIndex].alignmentData.rightBrow
                        left
                    } catch (e: Throwable) {
                        null
                    }
                    // The new state carries a copy of the previous combined makeup state plus a
                    // fresh expansion setting. The !! throws into the error handler if the
                    // previous state has none.
                    mkState = MakeupState()
                    mkState!!.setMinerixMakeupState(CombinedMakeupState(
                        lastImageState.editStateHolder.effectSetting.getMinerixMakeupState()!!
                    ))
                    mkState!!.setExpansionSetting(AbstractMakeupState.AiExpansionSetting())
                    val editSessionHolder = EditSessionHolder()
                    editSessionHolder.setEffectSetting(mkState)
                    val currentBufferWrapper =
                        BeautifierCommitHelper.statusManager.currentSession.currentState().imageBuffer

                    // The current session image is copied out before the switch so
                    // SessionRestoreUtil can save it together with the newly decoded photo.
                    val bitmapExport =
                        Bitmap.createBitmap(
                            currentBufferWrapper.width.toInt(),
                            currentBufferWrapper.height.toInt(),
                            Bitmap.Config.ARGB_8888
                        )
                    currentBufferWrapper.copyToBitmap(bitmapExport)
                    SessionRestoreUtil.saveSession(
                        mkState!!,
                        bitmapExport,
                        photo!!,
                        photo,
                        BeautyMode.UNDEFINED
                    )

                    // Width and height come from facePreview, so they are the downscaled size when
                    // scaling happened. Orientation is reset to ImageRotate0 and the state is
                    // saved invisible.
                    newStateInfo =
                        ImageStateInfo.newBuilder().setImageId(imageID).setWidth(facePreview!!.width)
                            .setHeight(facePreview!!.height).setOrientation(UIImageOrientation.ImageRotate0)
                            .setFaceList(faceDataList).setOtherFaces(faceDataList)
                            .setLeftBrow(browLeft).setRightBrow(brow).setFaceIndex(faceIndex)
                            .setFilePath(sessionFilePath).setEditStateHolder(editSessionHolder)
                            .setImageName(photoName).setType(ImageStateInfo.Type.GLOBAL)
                            .withDefaults()
                            .setVisible(false)
                            .build()
                    ReshapeIntensityUnit.resetDefault()
                    Single.just(true)
                }
                .flatMap {
                    // Deep-detection failure is turned into false so the chain still goes on to
                    // save; the result is not used.
                    VenusHelper.getInstance().deepDetectAndGetPeltaRelMaskSingle(facePreview, false)
                        .onErrorResumeNext { error: Throwable ->
                            Log.error(TAG, "deepDetectAndGetPeltaRelMaskSingle error: $error, resume next.")
                            Single.just(false)
                        }
                }
                .flatMap {
                    // The first save stores the detection buffer under the new state before any
                    // effect is applied.
                    newStateInfo?.let { stateInfo ->
                        getSaveImageStateSingle(facePreview, stateInfo)
                    }
                }
                .flatMap {
                    // Buffers are released and dataEditCenter points at mkState before the
                    // apply-effect task starts, and the task manager is told the image changed.
                    // The future is then bridged into the chain on whichever thread completes it.
                    BeautifierManager.getInstance().releaseBuffersAsync()
                    StatusManager.getSharedInstance().dataEditCenter = mkState
                    val info = BeautifierTaskInfo.BeautifierTaskInfoBuilder()
                        .withDefaults()
                        .build()
                    val builder = Stylist.BeautifierTaskFactory.ApplyEffectTask(mkState!!, info)
                    val result: ListenableFuture<BeautifierTaskInfo> =
                        Stylist.getInstance().apply(builder.build())
                    BeautifierCommitHelper.taskManager.onImageChanged(imageID)
                    FutureConverter.toSingle(result, CallingThread.ANY)
                }.flatMap { info ->
                    VenusHelper.getVenusProxy().analyzeImage(facePreview!!.imageBuffer)
                    ViewEngine.getInstance()
                        .setImageBuffer(imageID, info.resultBuffer)

                    newStateInfo?.let { stateInfo ->
                        getSaveImageStateSingle(info.resultBuffer, stateInfo)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // doFinally runs after both success and error, and after success has been
                    // handed downstream, so onFinished runs before this cleanup. Each activity
                    // call is guarded because the activity may have died meanwhile.
                    if (ConditionalGuards.isActivityAlive(activity)) {
                        BeautifierCommitHelper.statusManager.setLegacyEnabled(true)
                        BeautifierCommitHelper.statusManager.setLastUpdateTime(-1)
                    }
                    Log.debug(TAG, "detectFaceAndSaveGlobalState end")
                    if (ConditionalGuards.isActivityAlive(activity)) {
                        activity.reloadSessionImage()
                        activity.loadCurrentView(null, false)
                    }
                    VenusHelper.getInstance()
                        .updateSession(BeautifierCommitHelper.statusManager.currentSession)
                    if (ConditionalGuards.isActivityAlive(activity)) {
                        activity.refreshImageState()
                        activity.refreshSessionState()
                    }
                    // Face data is reset and both previews are released here, whether or not the
                    // chain succeeded.
                    EditViewActivity.resetFaceData()
                    globalPreview?.release()
                    facePreview?.release()
                }
                .doOnSuccess { onFinished?.run() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {

                    },
                    {
                        // Errors are only logged, and onFinished is never called for them.
                        Log.error(TAG, "error: $it")
                    })

            // The subscription is tied to the activity so it can be disposed along with it.
            activity.addDisposable(single)
        }

        /**
         * Saves the given buffer under newStateInfo and emits the saved state. A null buffer skips
         * the save and emits the state unchanged.
         */
        private fun getSaveImageStateSingle(
            buffer: ImageBufferWrapper?,
            newStateInfo: ImageStateInfo
        ): Single<ImageStateInfo> {
            return if (buffer == null) {
                Log.error(TAG, "getSaveImageStateInfoSingle buffer is null, early return")
                Single.just(newStateInfo)
            } else {
                // Tags are copied from the current state, and the expansion feature name is added
                // only once, so repeated saves never duplicate it.
                val tags: MutableList<String?> = ArrayList(
                    BeautifierCommitHelper.statusManager.currentSession.currentState().tags
                )
                val expansionTag = PremiumFeatureFreeTrialUtils.FreeTrialFeature.EXPANSION.featureName
                if (!tags.contains(expansionTag)) {
                    tags.add(expansionTag)
                }
                val state: SessionState? = StatusManager.getSharedInstance().currentSession.sessionState
                val label: String? = state?.label

                // Saves go through AsyncTask.SERIAL_EXECUTOR, so the two saves in
                // detectFaceAndSaveGlobalState run one after the other. The current session's
                // label is kept, and nothing is removed.
                FutureConverter.toSingle(
                    BeautifierCommitHelper.statusManager.saveImageStateWithOptions(
                        newStateInfo,
                        buffer,
                        AsyncTask.SERIAL_EXECUTOR,
                        null,
                        tags,
                        false,
                        label,
                        SessionManager.RemoveType.NONE
                    ),
                    CallingThread.ANY
                )
            }
        }
    }
}
