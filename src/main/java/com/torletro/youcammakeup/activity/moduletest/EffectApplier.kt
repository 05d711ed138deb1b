/*
 * Runs an automated makeup regression test: it fetches a JSON test configuration, downloads zipped
 * sets of face images and videos, applies each test case's effects to every file and uploads the
 * rendered output plus a JSON result per run. createTestObservable drives emitTestCases, which
 * first fetches looks and SKUs for all cases, then runs every image case and then every video
 * case, emitting each result. Image cases go through Stylist with the image registered in
 * ViewEngine under id -7, while video cases go frame by frame through NonUiLiveMakeupCtrl and an
 * ImageRenderer. Both paths change global singletons, so resetEditState runs before each image
 * case and LiveSettingCtrl is cleared before each video case. Every step blocks, and
 * applyLookEffect waits on work observed on the main thread, so the observable has to be
 * subscribed off the main thread.
 */
package com.torletro.youcammakeup.activity.moduletest

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.text.TextUtils

import makeup.filter.MakeupFilterFactory
import app.state.BeautifierCommitHelper
import app.context.PfCommon

import com.torletro.clgpuimage.IAdvanceEffect
import com.torletro.clgpuimage.ImageRenderer
import com.torletro.clgpuimage.Rotation
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.activity.ApplyEffectTestActivity
import com.torletro.youcammakeup.camera.panel.paging.LiveLookEffectPanel
import com.torletro.youcammakeup.camera.panel.paging.BasePagingPanel
import com.torletro.youcammakeup.core.VenusLiveHolder
import com.torletro.youcammakeup.core.ImageBufferBridge
import com.torletro.youcammakeup.database.ymk.effect.EffectPackInfo
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemInfo
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.jniproxy.VN_TrackingMode
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.utility.CacheImageStore
import com.torletro.youcammakeup.utility.DeviceInfo
import com.torletro.youcammakeup.utility.EffectPackItemTransformer
import com.torletro.youcammakeup.utility.LookApplyHelper
import com.torletro.youcammakeup.utility.deeplab.ModelHelper
import com.torletro.youcammakeup.widgetpool.dialogs.ModelDownloadDialog
import com.google.common.base.Throwables
import com.google.common.util.concurrent.Uninterruptibles
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.pf.common.downloader.UnzipHelper
import com.pf.common.gson.Gsonlizable
import com.pf.common.network.DownloadKey
import com.pf.common.network.DownloadTask
import com.pf.common.network.NetworkTaskManager
import com.pf.common.network.RequestMethod
import com.pf.common.network.RequestResponseTask
import com.pf.common.network.ResponseConverter
import com.pf.common.opengl.GLMoreUtils
import com.pf.common.utility.Bitmaps
import com.pf.common.utility.FileUtils
import com.pf.common.utility.HttpRequest
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.ApplyEffectCtrl
import com.pf.makeupcam.camera.LiveSettingCtrl
import com.pf.makeupcam.camera.NonUiLiveMakeupCtrl
import com.pf.ymk.model.BeautyMode

import app.network.response.GsonBaseResponse

import eu.EmptyObserver

import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URI
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

import javax.microedition.khronos.egl.EGL10

import app.makeup.CombinedEffectConfiguration

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single

import threading.ThreadPool

import io.reactivex.android.schedulers.AndroidSchedulers

import face.data.FaceData

import io.reactivex.schedulers.Schedulers

import app.video.VideoFrameFilter
import app.video.VideoFrameDecodeTask

/**
 * testInfoCallback is called once with file counts and comma-joined test IDs, progressCallback
 * after every finished run, and imageCallback with each decoded input image and each rendered
 * output or captured video frame; executor is handed to the look-apply future.
 */
class EffectApplier(
    private val activity: BaseFragmentActivity,
    private val testJsonUrl: String,
    private val testInfoCallback: (images: Int, videos: Int, testIds: String) -> Unit,
    private val progressCallback: (completed: Int, total: Int) -> Unit,
    private val imageCallback: (Bitmap) -> Unit,
    private val executor: ThreadPool
) {
    /**
     * Holds the shared Gson instance, sample test-case JSON strings and the GL error check used by
     * the video path.
     */
    companion object {
        /**
         * Serializes TestResult objects and per-frame face points for upload.
         */
        private val gson = GsonBuilder().create()

        /**
         * Sample image test case in the same shape as TestCase, with every value given as a string
         * and multi-color effects giving comma-separated values next to paletteColorIndexes.
         */
        val imageTestJson =
            """{
    "testId": "TF001",
    "effects": [
        {
           "type": "BEARD",
           "mode": "circle"
        },
        {
            "type": "EYELINER",
            "palette": "eyeline_palette_160816_01",
            "pattern": "patten_eyeline_20140210_02_01",
            "intensity": "90"
        },
        {
            "type": "EYELASHES",
            "palette": "eyelash_palette_01_09",
            "pattern": "patten_eyelash_20150210_02_02",
            "intensity": "100"
        },
        {
            "type": "LIPSTICK",
            "palette": "lipstick_palette_02_15",
            "pattern": "pattern_lipstick_holographic",
            "intensity": "100"
        },
        {
            "type": "EYEBROW",
            "palette": "eyebrow_palette_01_16",
            "pattern": "3D_Eyebrow_10",
            "intensity": "100",
            "shapeIntensity": "70", // 2D trim; 3D definition
            "archIntensity": "0", // 3D curvature
            "thicknessIntensity": "0", // 3D
            "positionHorizontalIntensity": "0", // 3D positionX
            "positionVerticalIntensity": "0" // 3D positionY
        },
        {
            "type": "FACE_CONTOUR",
            "palette": "palettes_face_contour_palette_asia_01",
            "pattern": "face_contour_pattern_09",
            "paletteColorIndexes": "0,1",
            "intensity": "50,50"
        },
        {
            "type": "HAIR_DYE",
            "palette": "peltarel_palette_two_color_16",
            "pattern": "peltarel_pattern_01",
            "paletteColorIndexes": "0,1",
            "intensity": "80,80",
            "shineIntensity": "50,50",
            "coverageIntensity": "0.3",
            "blendIntensity": "0.2"
        },
        {
            "type": "SKIN_SMOOTHER",
            "intensity": "90"
        },
        {
            "type": "TEETH_WHITENER",
            "intensity": "90"
        }
    ]
}"""
        /**
         * Sample LOOK case with no downloadUrl, which emitTestCases sends to downloadMissingItems
         * by GUID.
         */
        val lookTestJson =
            """{
    "testId": "TL001",
    "effects": [
        {
            "type": "LOOK",
            "lookGuid": "sum_thumb_4"
        }
    ]
}"""
        /**
         * Sample LOOK case with a downloadUrl, which emitTestCases sends to applyLookEffects as a
         * whole effect instead of downloading by GUID.
         */
        val videoTestJson =
            """{
    "testId": "TL001",
    "effects": [
        {
          "type": "LOOK",
          "lookGuid": "e28e91c1-9c0d-4796-9425-f0d3eec77c14_1641972251262",
          "downloadUrl": "https://cdn.example/Look/171/3157418171/689/3f7d0908-16e8-45ee-8679-179058e86ef4.mklk",
          "contentVersion" : "45.0"
        }
    ]
}"""

        // Logs every pending GL error; an out-of-memory error is rethrown.
        fun checkGlError(message: String) {
            // glGetError returns one pending flag per call, so the loop keeps reading until
            // GL_NO_ERROR to drain every queued error.
            var glError = GLES20.glGetError()
            while (glError != GLES20.GL_NO_ERROR) {
                if (glError == GLES20.GL_OUT_OF_MEMORY) {
                    // Thrown rather than logged, so an out-of-memory condition ends the current
                    // render instead of being logged and skipped.
                    throw OutOfMemoryError("[GL error][OOM] $message")
                }
                Log.w(
                    "EffectApplier",
                    "[GL error] " + message + " error=0x" + Integer.toHexString(glError) + " " +
                            GLMoreUtils.getGlErrorName(glError)
                )
                glError = GLES20.glGetError()
            }
        }
    }

    /**
     * Parsed from the response at testJsonUrl; every field is nullable and emitTestCases validates
     * them before any test runs.
     */
    @Gsonlizable
    class TestConfig {
        val testImageZipUrl: String? = null

        val testVideoZipUrl: String? = null

        val uploadResultUrl: String? = null

        /**
         * Every videoStep-th decoded frame is captured and uploaded; null means 1, and values
         * below 1 are rejected.
         */
        val videoStep: Int? = null

        val testCases: List<TestCase>? = null
    }

    /**
     * One test case: its effects are applied together to every image and every video in the
     * downloaded sets.
     */
    @Gsonlizable
    class TestCase {
        val testId: String? = null

        val effects: List<TestEffect>? = null
    }

    /**
     * Serialized to JSON and uploaded per run; applyEffectStatus stays "Failure" unless the run
     * completes, and throwable holds an exception message for images or a full stack trace for
     * videos.
     */
    @Gsonlizable
    class TestResult {
        var testCase: TestCase? = null
        var outputImageName: String? = null
        var applyEffectStatus: String = "Failure"
        var throwable: String? = null
    }

    /**
     * Builds a Stylist task that applies every layer of the given state, adding wig color strategy
     * 0 and accessory state only when those settings exist, and blocks until it finishes; the
     * caller owns the returned buffer and must release it.
     */
    private fun applyMakeupToBuffer(makeupState: MakeupState): ImageBufferWrapper {
        val builder = BeautifierTaskInfo.builder().applyAll()
        if (makeupState.getWigSetting() != null) {
            builder.setWigColorStrategy(0)
        }
        if (makeupState.getAccessorySetting() != null) {
            builder.withAccessoryState()
        }

        val task = Stylist.BeautifierTaskFactory.ApplyEffectTask(makeupState, builder.build()).build()
        val applyFuture = Stylist.getInstance().apply(task)
        val resultInfo = Uninterruptibles.getUninterruptibly(applyFuture)
        // Any result other than true fails the case with this exception, which runImageTestCase
        // records.
        if (resultInfo.getResult() != true) throw IllegalStateException("Apply effect failed")

        return resultInfo.resultBuffer
    }

    /**
     * One effect entry of a test case; numeric values arrive as strings and are interpreted by its
     * Type's prepare or getConfiguration.
     */
    @Gsonlizable
    class TestEffect {
        val type: Type? = null

        val guid: String? = null

        val skuGuid: String? = null

        val bodyPart: String? = null

        val protectBackground: Boolean? = null

        val effectName: String? = null

        val applyArea: String? = null

        val effectPackGuid: String? = null

        val effectPackVer: String? = null

        val bgGuid: String? = null

        val bgVer: String? = null

        val mode: String? = null

        val pattern: String? = null

        val palette: String? = null

        val paletteColorIndexes: String? = null

        val intensity: String? = null

        val upperIntensity: String? = null

        val lowerIntensity: String? = null

        val shapeIntensity: String? = null

        val rightIntensity: String? = null

        val leftIntensity: String? = null

        val shineIntensity: String? = null

        val blendIntensity: String? = null

        val coverageIntensity: String? = null

        val archIntensity: String? = null

        val thicknessIntensity: String? = null

        val sizeIntensity: String? = null

        val positionHorizontalIntensity: String? = null

        val positionVerticalIntensity: String? = null

        val dragPoints: List<List<Float>>? = null

        val canAdjustHead: Boolean? = null

        val lookGuid: String? = null

        val enable: Boolean? = null

        val downloadUrl: String? = null

        val contentVersion: String? = null

        companion object {
            /**
             * True only when both bgGuid and bgVer are set and the app's background version is at
             * least bgVer as a float, e.g. app "2.0" against bgVer "1.5" gives true; a non-numeric
             * version throws NumberFormatException.
             */
            fun isBackgroundSupported(effect: TestEffect): Boolean =
                !TextUtils.isEmpty(effect.bgGuid) && !TextUtils.isEmpty(effect.bgVer) &&
                        Value.AppInfo.APP_INFO_BACKGROUND_VER.toFloat() >= effect.bgVer!!.toFloat()

            /**
             * Same rule for effect packs: both fields must be non-empty and
             * APP_INFO_EFFECTS_PACK_VER as a float must be at least effectPackVer.
             */
            fun isEffectPackSupported(effect: TestEffect): Boolean =
                !TextUtils.isEmpty(effect.effectPackGuid) && !TextUtils.isEmpty(effect.effectPackVer) &&
                        Value.AppInfo.APP_INFO_EFFECTS_PACK_VER.toFloat() >= effect.effectPackVer!!.toFloat()
        }
    }

    /**
     * Sends a high-priority request to testJsonUrl with a no-cache header and blocks for the
     * parsed config; a null body throws, which fails the whole observable.
     */
    private fun fetchTestConfig(): TestConfig {
        val builderFactory = { HttpRequest(testJsonUrl) }
        val taskBuilder = RequestResponseTask.Builder(
            builderFactory,
            ResponseConverter.GsonConverter<TestConfig>(GsonBaseResponse.GSON, object : TypeToken<TestConfig>() {})
        )
        return Uninterruptibles.getUninterruptibly(
            taskBuilder.withPriority(NetworkTaskManager.TaskPriority.HIGH)
                .addHeader("Cache-Control", "no-cache")
                .enqueue(NetworkTaskManagerProvider.getNetworkTaskManager(), Schedulers.io()).toFuture()
        ).body!!
    }

    /**
     * Image and video names are lowercased before matching, so a file ending in .JPG is
     * included.
     */
    private fun isImageFile(file: File, fileName: String) =
        fileName.lowercase(Locale.US).let { it.endsWith(".jpg") || it.endsWith(".jpeg") || it.endsWith(".png") }

    /**
     * Only .mp4 names count as videos, matched case-insensitively like images.
     */
    private fun isVideoFile(file: File, fileName: String) =
        fileName.lowercase(Locale.US).endsWith(".mp4")

    /**
     * A null testId becomes the text "null" here, though splitEffectsByType rejects such cases
     * before tests run.
     */
    private fun testIdOf(it: TestCase) = it.testId.toString()

    /**
     * Validates the config, downloads inputs, prefetches looks and SKUs, then runs every image
     * case and every video case in that order, emitting a result pair after each run; any
     * exception thrown outside the per-run wrappers errors the observable.
     */
    private fun emitTestCases(
        emitter: ObservableEmitter<Pair<TestResult, String>>
    ) {
        val config = fetchTestConfig()
        // At least one of the two ZIP URLs must be present; the upload URL and a non-empty case
        // list are always required.
        require(!config.testImageZipUrl.isNullOrEmpty() ||
                !config.testVideoZipUrl.isNullOrEmpty()) { "Test image and video ZIP URL is empty" }
        require(!config.uploadResultUrl.isNullOrEmpty()) { "Upload result URL is empty" }
        require(config.videoStep == null || config.videoStep >= 1) { "Video step is less than 1" }
        require(!config.testCases.isNullOrEmpty()) { "Test case list is empty" }

        // When no image ZIP is configured the pair is an empty File and empty array, so the image
        // loop below does nothing.
        val (imageZipFolder, imageFiles) = config.testImageZipUrl?.let { url ->
            val folder = downloadAndUnzip(url, "UnitTestImages")
            // Only top-level entries of the unzipped folder are listed, so images inside
            // subfolders are not found.
            val files = folder.list { file, name -> isImageFile(file, name) }
            require(files != null && files.isNotEmpty()) { "No image file in the ZIP" }
            folder to files
        } ?: (File("") to arrayOf<String>())

        val (videoZipFolder, videoFiles) = config.testVideoZipUrl?.let { url ->
            val folder = downloadAndUnzip(url, "UnitTestVideos")
            val files = folder.list { file, name -> isVideoFile(file, name) }
            require(files != null && files.isNotEmpty()) { "No video file in the ZIP" }
            folder to files
        } ?: (File("") to arrayOf<String>())

        // Reported before any look or SKU download, so the counts appear even if a later step
        // fails.
        testInfoCallback(imageFiles.size,
            videoFiles.size, config.testCases.joinToString(",") { testIdOf(it) })
        // Linked sets drop duplicates across cases while keeping first-seen order for the
        // downloads below.
        val lookGuids = LinkedHashSet<String>()
        val lookEffects = LinkedHashSet<TestEffect>()
        val skuGuids = LinkedHashSet<String>()
        for (testCase in config.testCases) {
            // Each case is validated here, so one malformed case stops the whole test before any
            // image or video is processed.
            val (looks, others) = splitEffectsByType(testCase)
            for (effect in looks) {
                // Looks without a download URL are fetched by GUID; looks with one are handed over
                // whole so their URL and version are used.
                if (TextUtils.isEmpty(effect.downloadUrl)) {
                    lookGuids += effect.lookGuid!!
                } else {
                    lookEffects += effect
                }
            }
            for (effect in others) {
                if (!TextUtils.isEmpty(effect.skuGuid)) {
                    skuGuids += effect.skuGuid!!
                }
            }
        }
        // All three prefetch steps block and finish before the first run, so every run finds its
        // look and SKU content ready.
        ApplyEffectTestActivity.EffectTasks.downloadMissingItems(lookGuids).blockingAwait()
        ApplyEffectTestActivity.EffectTasks.applyLookEffects(lookEffects).blockingAwait()
        ApplyEffectTestActivity.EffectTasks.downloadMissingSkus(skuGuids).blockingAwait()

        // One run per file per case, e.g. 3 images and 2 videos with 4 cases gives (3 + 2) * 4 =
        // 20.
        val total = (imageFiles.size + videoFiles.size) * config.testCases.size
        progressCallback(0, total)
        var progress = 0

        // The outer loop is over cases, so each case runs on every image before the next case
        // starts.
        for (testCase in config.testCases) {
            for (imageFileName in imageFiles) {
                val imageFile = File(imageZipFolder, imageFileName)
                val imageResult = runImageTestCase(testCase, imageFile, config.uploadResultUrl)
                val imageName = testCase.testId + "_" + imageFile.nameWithoutExtension
                // The result JSON is uploaded under the same name as the rendered image, e.g.
                // "TF001_face1", so the two can be paired; an upload failure here is not caught
                // and errors the observable.
                uploadJson(config.uploadResultUrl, imageResult.second, imageName)
                progressCallback(++progress, total)

                // Disposal is checked after emitting, so the current run always finishes and is
                // reported before both loops stop.
                emitter.onNext(imageResult)
                if (emitter.isDisposed) {
                    break
                }
            }
            if (emitter.isDisposed) {
                break
            }
        }

        // Video runs start only after every image run has finished.
        for (testCase in config.testCases) {
            for (videoFileName in videoFiles) {
                val videoFile = File(videoZipFolder, videoFileName)
                // A missing videoStep defaults to capturing every frame.
                val videoResult = runVideoTestCase(testCase, videoFile, config.videoStep ?: 1, config.uploadResultUrl)
                val videoName = testCase.testId + "_" + videoFile.nameWithoutExtension
                uploadJson(config.uploadResultUrl, videoResult.second, videoName)
                progressCallback(++progress, total)

                emitter.onNext(videoResult)
                if (emitter.isDisposed) {
                    break
                }
            }
            if (emitter.isDisposed) {
                break
            }
        }
        emitter.onComplete()
    }

    /**
     * An empty cache name throws at once rather than as a Single error; otherwise the Single
     * yields false when the model is not downloaded, or the result of processAutoDetect once it
     * is.
     */
    private fun fetchBackgroundModel(cacheName: String?): Single<Boolean> {
        if (TextUtils.isEmpty(cacheName)) { throw IllegalStateException("Invalid background setting") }
        return ModelHelper.downloadAndNotify(activity.supportFragmentManager, activity, object : ModelDownloadDialog.DownloadListener {
            override fun onDownloadResult(isSuccess: Boolean) {
                fetchBackgroundModel(cacheName)
            }
        }) { downloaded: Boolean ->
            if (!downloaded) {
                false
            } else {
                processAutoDetect(cacheName)
            }
        }
    }

    /**
     * Clears the cached mask for cacheName, copies the test image registered under id -7 into an
     * ARGB bitmap and computes its mask; returns false when no image is registered under that id.
     */
    private fun processAutoDetect(cacheName: String?): Boolean {
        CacheImageStore.clearCache(cacheName, "deepLabCache")
        val buffer = ViewEngine.getInstance().getImageBuffer(-7L)
        if (buffer == null) {
            Log.w("EffectApplier", "processAutoDetect: wrapper buffer is null")
            return false
        }
        val bitmap = Bitmaps.createBitmap(
            buffer.getWidth().toInt(),
            buffer.getHeight().toInt(),
            Bitmap.Config.ARGB_8888)
        buffer.copyToBitmap(bitmap)
        ModelHelper.getMaskBitmap(cacheName, bitmap, false, true, HashSet())
        return true
    }

    /**
     * Blocks until the look's makeup is applied to the live control, then wires up the look's
     * color effect if it has one, returning one Applier that covers both.
     */
    private fun applyLookEffect(
        liveMakeupCtrl: NonUiLiveMakeupCtrl,
        forwardingEffectFilter: VideoFrameFilter,
        lookGuid: String
    ): ApplyEffectCtrl.Applier {
        val ctrl = liveMakeupCtrl.getEffectCtrl()
        val panelData = PanelDataCenter.getLookAssertWorkerThread(lookGuid)
        val effectFlagPair = Uninterruptibles.getUninterruptibly(
            BasePagingPanel.createApplyLookFuture(
                ctrl, panelData, false, false,
                LookApplyHelper.LookInfo.defaultInstance(), executor
            )
        )

        // Only the first COLOR_EFFECT entry of the look is used.
        val effectSelection = panelData.getEffects()
            .firstOrNull { it.getBeautyMode() == BeautyMode.COLOR_EFFECT }
            ?.let { LiveLookEffectPanel.loadColorEffect(it) }
        if (effectSelection == null) {
            // With no color effect the forwarding filter gets a null delegate, run inline by the r
            // -> r.run() executor, and the returned configuration carries a callback that clears
            // the effect.
            forwardingEffectFilter.setDelegateAsync({ r -> r.run() }, null)
            return CombinedEffectConfiguration(
                effectFlagPair.first as ApplyEffectCtrl.Applier,
                LiveLookEffectPanel.createClearEffectCallback(liveMakeupCtrl.getFilter())
            )
        } else {
            val completable = createColorEffectCompletable(
                liveMakeupCtrl, forwardingEffectFilter, effectSelection.pack,
                effectSelection.item, effectSelection.intensity
            )
            // The color effect is applied on the main thread after an IO load, and this waits for
            // it so it is in place before the first frames render.
            completable.blockingAwait()
            return CombinedEffectConfiguration(effectFlagPair.first as ApplyEffectCtrl.Applier, null)
        }
    }

    /**
     * Creates the effect on an IO thread, then configures filters and LiveSettingCtrl on the main
     * thread; if either the forwarding filter or the created effect is null it completes without
     * configuring anything.
     */
    private fun createColorEffectCompletable(
        liveMakeupCtrl: NonUiLiveMakeupCtrl,
        forwardingEffectFilter: VideoFrameFilter?,
        effectPackInfo: EffectPackInfo,
        effectPackItemInfo: EffectPackItemInfo?,
        intensity: Int
    ): Completable {
        val advanceFilter = Single.fromCallable {
            EffectPackItemTransformer.createEffect(
                effectPackItemInfo!!,
                IAdvanceEffect.AdvanceEffectType.ADVANCE_LIVE,
                true
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        return advanceFilter.flatMapCompletable { filter ->
            if (forwardingEffectFilter != null && filter != null) {
                // Intensity is a percentage, e.g. 75 becomes a mixture of 0.75.
                filter.setMixture(intensity / 100.0f)
                // Disables the effect slot on the live filter before the effect is handed to
                // forwardingEffectFilter.
                liveMakeupCtrl.getFilter().setEffect(false, null, null)
                forwardingEffectFilter.setDelegateAsync({ r -> r.run() }, filter)
                val liveSettingCtrl = LiveSettingCtrl.getInstance()
                val mode = BeautyMode.COLOR_EFFECT
                // Stores the selection as the COLOR_EFFECT payload and activates that mode.
                liveSettingCtrl.putModePayload(
                    mode,
                    LiveLookEffectPanel.EffectSelection(effectPackInfo, effectPackItemInfo!!, intensity)
                )
                LiveSettingCtrl.getInstance().activate(mode)
            }
            Completable.complete()
        }
    }

    /**
     * Clears image, status, Stylist and edit-center state so makeup from the previous case cannot
     * carry into the next one.
     */
    private fun resetEditState() {
        // The current image id is read before setImageId(-1) below, so the previous test image is
        // still released.
        val processingTask = StatusManager.getInstance().getCurrentImageId()
        ViewEngine.getInstance().releaseImage(processingTask)
        StatusManager.getInstance().clearState()
        StatusManager.getInstance().setImageId(-1L, null)
        StatusManager.getInstance().setCurrentLook(null)
        Stylist.getInstance().clearAll()
        Stylist.getInstance().clearEffects()
        Stylist.getInstance().setEnabled(BeautyMode.FACE_ART, false)
        Stylist.getInstance().setEnabled(BeautyMode.MUSTACHE, false)
        Stylist.getInstance().reset()
        BeautifierEditCenter.getInstance().reset()
    }

    /**
     * Decodes the file, shows it through imageCallback, registers it with ViewEngine and runs face
     * detection on it; a file that cannot be decoded fails at bitmap!!, and runImageTestCase
     * records that failure.
     */
    private fun loadImageBuffer(imageFile: File): FaceData {
        val bitmap = BitmapFactory.decodeFile(imageFile.canonicalPath)
        imageCallback(bitmap!!)
        val wrapper = ImageBufferWrapper()
        wrapper.initFromBitmap(bitmap)
        // The test image is kept under image id -7.
        StatusManager.getInstance().setImageId(-7L, null)
        ViewEngine.getInstance().putImageBuffer(-7L, wrapper)
        BeautifierCommitHelper.setMode(BeautifierCommitHelper.getDefaultMode())
        // Enabled before detectFace, which also runs hair mask detection on the same buffer.
        VenusHelper.getHairDetector().setEnabled(true)
        val faceData = detectFace(wrapper)
        return faceData
    }

    /**
     * Uses only the first detected face, sets it as the selected face with its skin tone, shape
     * and ratio in Stylist, then requires hair mask detection to succeed.
     */
    private fun detectFace(imageBuffer: ImageBufferWrapper?): FaceData {
        require(imageBuffer != null) { "Invalid image buffer" }
        val faceDataList = VenusHelper.getInstance().detectFaces(imageBuffer, UIImageOrientation.ImageRotate0)
        require(faceDataList.isNotEmpty()) { "No face detected" }
        val faceData = faceDataList.first()
        BeautifierEditCenter.getInstance().setFaceLocked(false)
        BeautifierEditCenter.getInstance().setSelectedFace(faceData)
        Stylist.getInstance().setSkinTone(faceData.getAttributes().getSkinTone().getColor())
        Stylist.getInstance().setFaceShape(faceData.getAttributes().getShapeInfo().getShape())
        Stylist.getInstance().setFaceRatio(faceData.getAttributes().getWidthRatio(), faceData.getAttributes().getHeightRatio())
        if (!VenusHelper.getInstance().deepDetectPeltaRelMask(imageBuffer, false)) {
            throw IllegalStateException("Detect hair failed")
        }
        return faceData
    }

    /**
     * Validates a case and splits it into LOOK effects and all others; any failed check throws
     * IllegalArgumentException, or IllegalStateException if no face or hair is found later in the
     * run.
     */
    private fun splitEffectsByType(testCase: TestCase): Pair<List<TestEffect>, List<TestEffect>> {
        require(!testCase.testId.isNullOrEmpty()) { "Test ID is empty" }
        require(!testCase.effects.isNullOrEmpty()) { "Effect list is empty" }

        // Throws if any effect entry parsed as null.
        testCase.effects.requireNoNulls()
        for (effect in testCase.effects) {
            require(effect.type != null) { "Type is empty or unknown" }
            if (effect.type == Type.LOOK) {
                require(!effect.lookGuid.isNullOrEmpty()) { "Look GUID is empty" }
            }
        }

        // Keeps only the first effect of each type, e.g. two LIPSTICK entries means only the first
        // is applied.
        val effects = testCase.effects.distinctBy { it.type }
        val (lookEffects, nonLookEffects) = effects.partition { it.type == Type.LOOK }

        return Pair(lookEffects, nonLookEffects)
    }

    /**
     * Prepares the look's original state, runs the background model and mask step when the look
     * declares a supported background, then applies the look to the test image.
     */
    private fun applyLookToBuffer(look: TestEffect): ImageBufferWrapper {
        val lookGuid = look.lookGuid!!
        val panel = LookApplyHelper.prepareOriginalLookAsync(lookGuid)
        val autoData = Uninterruptibles.getUninterruptibly(panel)
        if (TestEffect.isBackgroundSupported(look)) {
            fetchBackgroundModel(autoData?.getSkinLayer()?.key).blockingGet()
        }

        return applyMakeupToBuffer(autoData!!)
    }

    /**
     * Each effect's type fills in one shared MakeupState in list order, and a single Stylist apply
     * then renders them all.
     */
    private fun applyEffectsToBuffer(
        otherEffects: List<TestEffect>,
        faceData: FaceData
    ): ImageBufferWrapper {
        val makeupState = MakeupState()
        for (effect in otherEffects) {
            effect.type!!.prepare(effect, makeupState, faceData)
        }

        return applyMakeupToBuffer(makeupState)
    }

    /**
     * Wraps each effect's per-type configuration in one composite; runVideoTest throws if the
     * result is not active.
     */
    private fun createEffectConfiguration(
        applyEffectCtrl: ApplyEffectCtrl,
        effects: List<TestEffect>
    ): ApplyEffectCtrl.Applier {
        return ApplyEffectCtrl.CompositeApplier(
            effects.map { it.type!!.getConfiguration(it, applyEffectCtrl) }
        )
    }

    /**
     * Applies one case to one image: when the case has a look, only its first look is applied and
     * all other effects are skipped.
     */
    private fun runImageTest(
        result: TestResult,
        testCase: TestCase,
        imageFile: File,
        uploadResultUrl: String
    ) {
        result.testCase = testCase
        resetEditState()
        val faceData = loadImageBuffer(imageFile)
        val (lookEffects, otherEffects) = splitEffectsByType(testCase)
        val buffer = if (lookEffects.isNotEmpty()) {
            applyLookToBuffer(lookEffects.first())
        } else {
            applyEffectsToBuffer(otherEffects, faceData)
        }
        // The bitmap is created before the buffer is released, since the buffer owns the pixels
        // being converted.
        val bitmap = ImageBufferBridge.toBitmap(buffer.getImageBuffer())
        buffer.release()

        imageCallback(bitmap!!)
        Uninterruptibles.sleepUninterruptibly(1, TimeUnit.SECONDS)
        val baseName = imageFile.nameWithoutExtension
        val imageName = testCase.testId + "_" + baseName
        result.outputImageName = imageName

        // Uploaded as JPEG named after the test and image, e.g. "TF001_face1.jpg"; failures here
        // are recorded in the result.
        uploadBitmap(uploadResultUrl, bitmap, imageName)
    }

    /**
     * Runs one image case and never throws: on error it unwraps ExecutionException layers and
     * records the innermost message, e.g. an ExecutionException wrapping "Apply effect failed"
     * records "Apply effect failed".
     */
    private fun runImageTestCase(testCase: TestCase, imageFile: File, uploadResultUrl: String): Pair<TestResult, String> {
        val result = TestResult()
        return Completable.fromAction { runImageTest(result, testCase, imageFile, uploadResultUrl) }
            .doOnComplete { result.applyEffectStatus = "Success" }
            .doOnError { e ->
                var cause: Throwable? = e
                while (cause is ExecutionException) {
                    cause = cause.cause
                }
                result.throwable = cause?.message
                Log.e("EffectApplier", "[runImageTest] failed", e)
            }
            .onErrorComplete()
            .toSingle { result to gson.toJson(result) }
            .blockingGet()
    }

    /**
     * Encodes at JPEG quality 100 and uploads the bytes as a .jpg.
     */
    private fun uploadBitmap(
        uploadResultUrl: String,
        bitmap: Bitmap,
        testName: String
    ) {
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        val bytes = outputStream.toByteArray()
        uploadFile(uploadResultUrl, bytes, testName, "image/jpeg", "jpg")
    }

    /**
     * Builds a request with one multipart part named "file", whose file name is the test name plus
     * the given extension.
     */
    private fun buildUploadRequest(
        uploadUrl: String,
        bytes: ByteArray,
        mime: String,
        testName: String,
        ext: String
    ): HttpRequest {
        val toUrl = HttpRequest(uploadUrl)
        toUrl.setMethod("multipart/form-data")
        toUrl.addFilePart("file", bytes, mime, "$testName.$ext")
        return toUrl
    }

    /**
     * Posts the bytes and blocks; the response body is only logged, and a failed request throws
     * out of getUninterruptibly to the caller.
     */
    private fun uploadFile(
        uploadResultUrl: String,
        bytes: ByteArray,
        testName: String,
        mime: String,
        ext: String
    ) {
        val taskBuilder = RequestResponseTask.Builder({
            buildUploadRequest(uploadResultUrl, bytes, mime, testName, ext)
        }, ResponseConverter.StringConverter())
        val response = Uninterruptibles.getUninterruptibly(
            taskBuilder
                .withPriority(NetworkTaskManager.TaskPriority.HIGH)
                .withMethod(RequestMethod.POST)
                .enqueue(NetworkTaskManagerProvider.getNetworkTaskManager(), Schedulers.io())
                .toFuture()
        ).body
        Log.d("EffectApplier", "[uploadFile] $testName $response")
    }

    /**
     * Downloads to a fixed ZIP name in the app's files directory, replaces any old unpacked folder
     * with a fresh unzip and deletes the ZIP, so each run overwrites the previous run's files.
     */
    private fun downloadAndUnzip(url: String, targetName: String): File {
        val uri = URI.create(url)
        val zipFile = File(PfCommon.getContext().filesDir, targetName + ".zip")
        zipFile.delete()
        val config = DownloadTask.DownloadTaskBuilder(uri, zipFile)
            .setKey(DownloadKey.StringKey.of(url))
            .build()
        Uninterruptibles.getUninterruptibly(NetworkTaskManagerProvider.getNetworkTaskManager().download(config))

        val targetFolder = File(PfCommon.getContext().filesDir, targetName)
        FileUtils.deleteRecursively(targetFolder)
        UnzipHelper.unzipFile(zipFile, targetFolder)
        zipFile.delete()

        return targetFolder
    }

    /**
     * Uploads a result JSON as UTF-8 with a .json extension.
     */
    private fun uploadJson(uploadResultUrl: String, json: String, testName: String) {
        val bytes = json.toByteArray(Charsets.UTF_8)
        uploadFile(uploadResultUrl, bytes, testName, "application/json", "json")
    }

    /**
     * Same as uploadJson, but uploaded as text/plain with a .txt extension.
     */
    private fun uploadPlainText(uploadResultUrl: String, json: String, testName: String) {
        val bytes = json.toByteArray(Charsets.UTF_8)
        uploadFile(uploadResultUrl, bytes, testName, "text/plain", "txt")
    }

    /**
     * Starts the live tracker in video mode, decodes the video, renders each frame with the case's
     * effects and uploads every videoStep-th frame with its face points; the tracker reference,
     * renderer and control are released in finally.
     */
    private fun runVideoTest(
        result: TestResult,
        testCase: TestCase,
        videoFile: File,
        videoStep: Int,
        uploadResultUrl: String
    ) {
        LiveSettingCtrl.getInstance().clearAll()
        val girlnObserverJni = VenusLiveHolder.getInstance()
        girlnObserverJni.acquireReference()
        girlnObserverJni.setTrackingMode(VN_TrackingMode.VN_VIDEO_TRACKING_MODE)
        val highEndDevice = DeviceInfo.isHighEndDevice()
        VenusLiveHolder.getInstance().setHighEndDevice(highEndDevice)
        VenusLiveHolder.getInstance().initialize()
        girlnObserverJni.setHighEndDevice(highEndDevice)
        girlnObserverJni.start()

        var imageRenderer: ImageRenderer? = null
        var frameFilter: NonUiLiveMakeupCtrl? = null

        try {
            result.testCase = testCase
            val baseName = videoFile.nameWithoutExtension
            val videoName = testCase.testId + "_" + baseName

            // Filled by the decoder's first callback and read by every frame callback.
            class VideoInfo(val width: Int, val height: Int, val rotation: Int)

            var frameIndex = 0
            var videoInfo: VideoInfo? = null
            val mainFilter = MakeupFilterFactory.createLiveFilter()
            val liveMakeupCtrl = NonUiLiveMakeupCtrl(girlnObserverJni!!, mainFilter!!)
            frameFilter = liveMakeupCtrl
            val forwardingEffectFilter = VideoFrameFilter()
            // Frames pass through the forwarding color-effect filter, then the makeup filter, and
            // the LUT filter runs last.
            mainFilter.setPreFilters(listOf(forwardingEffectFilter, liveMakeupCtrl.getMakeupFilter()))
            mainFilter.setPostFilters(listOf(liveMakeupCtrl.getLutFilter()))

            // The frame callback dereferences videoInfo and imageRenderer, so it relies on the
            // size callback having run before the first frame.
            VideoFrameDecodeTask(
                videoFile.canonicalPath,
                { width: Int, height: Int, rotation: Int ->
                    videoInfo = VideoInfo(width, height, rotation)
                    // Rotations of 90 or 270 swap dimensions, e.g. a 1920x1080 video at 90 gives a
                    // 1080x1920 frame and renderer.
                    val renderer = if (rotation % 180 == 0) {
                        mainFilter.setFrameSize(width, height)
                        ImageRenderer(width, height, EGL10.EGL_NO_CONTEXT, ImageRenderer.Mode.DEFAULT, true, null)
                    } else {
                        mainFilter.setFrameSize(height, width)
                        ImageRenderer(height, width, EGL10.EGL_NO_CONTEXT, ImageRenderer.Mode.DEFAULT, true, null)
                    }
                    renderer.setRenderer(liveMakeupCtrl.getRenderer())
                    imageRenderer = renderer
                    checkGlError("[runVideoTest] setRenderer")
                    liveMakeupCtrl.setSize(width, height)
                    liveMakeupCtrl.initEyeModel()
                    mainFilter.setRotation(rotation)
                    // Rotating by 360 - rotation reverses the video's rotation, e.g. 90 becomes
                    // 270.
                    liveMakeupCtrl.getRenderer().setRotationAndFlip(Rotation.fromInt(360 - rotation), false, false)
                    liveMakeupCtrl.getMakeupFilter().setRotation(rotation)
                    liveMakeupCtrl.getLutFilter().setRotation(rotation)
                    val (lookEffects, otherEffects) = splitEffectsByType(testCase)
                    val configuration = if (lookEffects.isNotEmpty()) {
                        applyLookEffect(liveMakeupCtrl, forwardingEffectFilter, lookEffects.first().lookGuid!!).also {
                            // An inactive look configuration is only logged, while an inactive
                            // effect configuration below fails the video run.
                            if (!it.isActive()) {
                                Log.w("EffectApplier", "Invalid look configuration")
                            }
                        }
                    } else {
                        createEffectConfiguration(liveMakeupCtrl.getEffectCtrl(), otherEffects).also {
                            if (!it.isActive()) {
                                throw IllegalStateException("Invalid effect configuration")
                            }
                        }
                    }
                    configuration.apply()
                    checkGlError("[runVideoTest] configure")
                },
                frame@{ nv21: ByteArray ->
                    if (nv21 === VideoFrameDecodeTask.EMPTY_BYTES) {
                        return@frame
                    }
                    val info = videoInfo!!
                    val facePoints = liveMakeupCtrl.processFrame(
                        NonUiLiveMakeupCtrl.Frame(nv21, info.width, info.height, info.rotation)
                    )
                    checkGlError("[runVideoTest] updateFrame")
                    imageRenderer!!.makeCurrent()
                    checkGlError("[runVideoTest] makeCurrent")
                    imageRenderer!!.render()
                    checkGlError("[runVideoTest] update")
                    // With videoStep 5, frames 0, 5, 10 and so on are captured.
                    if (frameIndex % videoStep == 0) {
                        val bitmap = imageRenderer!!.getBitmap(false)
                        checkGlError("[runVideoTest] getBitmap")
                        imageCallback(bitmap!!)
                        // Frame numbers are zero-padded to three digits, e.g. "TL001_clip_007".
                        val frameName = videoName + "_" + String.format(Locale.US, "%03d", frameIndex)
                        uploadBitmap(uploadResultUrl, bitmap, frameName)
                        // Face points go up as a .txt file with the same name as the frame image.
                        uploadPlainText(uploadResultUrl, gson.toJson(facePoints), frameName)
                    }
                    frameIndex++
                }
            ).run()

            // Set only after the whole video has been decoded and rendered without error.
            result.outputImageName = videoName
        } finally {
            // Pairs with acquireReference and runs whether or not the run succeeded.
            girlnObserverJni.releaseReference()
            imageRenderer?.release()
            // frameFilter is only set after the tracker is initialized and the live filter is
            // created, so it may still be null here and is released only when set.
            frameFilter?.release()
        }
    }

    /**
     * Runs one video case and never throws; the full stack trace of any error is stored in the
     * result.
     */
    private fun runVideoTestCase(
        testCase: TestCase,
        videoFile: File,
        videoStep: Int,
        uploadResultUrl: String
    ): Pair<TestResult, String> {
        val result = TestResult()
        return Completable.fromAction { runVideoTest(result, testCase, videoFile, videoStep, uploadResultUrl) }
            .doOnComplete { result.applyEffectStatus = "Success" }
            .doOnError { e ->
                result.throwable = Throwables.getStackTraceAsString(e)
                Log.e("EffectApplier", "[runVideoTest] failed", e)
            }
            .onErrorComplete()
            .toSingle { result to gson.toJson(result) }
            .blockingGet()
    }

    /**
     * Cold observable: each subscription reruns the whole test, blocking on the subscribing
     * thread.
     */
    fun createTestObservable(): Observable<Pair<TestResult, String>> =
        Observable.create { emitTestCases(it) }
}
