/*
 * Supplies the wardrobe-specific helper and Flutter engine for the AiClothingActivity base.
 * initFlutterOnMain waits for FlutterUtils to prepare, then initFlutterEngine gets or creates an
 * engine under this instance's id. It registers the helper and other handlers as Pigeon host APIs,
 * stores the engine, wires the helper to the Dart executor and the feature-room API, then observes
 * credits, adds the fragment and requests a user token. initClothingHelper has to run first, or
 * the clothing and image-to-video handlers are registered as null. releaseFlutterEngine undoes the
 * registrations by setting them to null and destroys the engine by id.
 */
package com.torletro.youcammakeup.activity.aiActivities

import androidx.annotation.MainThread
import com.torletro.youcammakeup.flutter.AiNotificationCallbackApi
import com.torletro.youcammakeup.flutter.PigeonAIClothing
import com.torletro.youcammakeup.flutter.PigeonAIImageToVideo
import com.torletro.youcammakeup.flutter.PigeonEventUtils
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.flutter.PigeonIapWebPage
import com.torletro.youcammakeup.flutter.PigeonTraceUtils
import com.torletro.youcammakeup.utility.AIWardrobeHelper
import com.torletro.youcammakeup.utility.ainotification.AINotificationResultUtility
import com.torletro.youcammakeup.utility.FlutterEventApi
import com.torletro.youcammakeup.utility.FlutterTraceUtilsApiImpl
import com.torletro.youcammakeup.utility.FlutterUtils
import com.torletro.youcammakeup.utility.IapWebPageHandler
import com.pf.common.utility.Log

class AiWardrobeActivity : AiClothingActivity() {
    /**
     * Each instance gets a distinct engine id from the shared counter, so the first is
     * "aiWardrobeMain0" and the next "aiWardrobeMain1".
     */
    private var engineId2 = "aiWardrobeMain" + nextEngineIndex()
    private var clothingHelper: AIWardrobeHelper? = null
    override val engineId: String
        get() = engineId2

    override fun initClothingHelper(afterInit: Runnable) {
        val deepLink = getIntent().getStringExtra("deeplink")
        // The deeplink may be null. The base class's source buffer, entry source and
        // image-to-video callback are passed to the helper.
        clothingHelper = AIWardrobeHelper(mSourceImageBuffer, entrySource, this, afterInit, deepLink, this, imageToVideoCallback)
    }

    fun initFlutterEngine() {
        Log.info("AiWardrobeActivity", "initFlutterEngine")
        val flutterEngine = FlutterUtils.getOrCreateEngine(this, engineId, "aiWardrobeMain")
        PigeonAIClothing.AiClothingApi.setUp(flutterEngine.dartExecutor, clothingHelper)
        PigeonAIImageToVideo.ImageToVideoHostApi.setUp(flutterEngine.dartExecutor, clothingHelper?.imageToVideoHelper)
        bindFlutterWithHelper(flutterEngine.dartExecutor)
        PigeonIapWebPage.IapWebPageCallbackApi.setUp(flutterEngine.dartExecutor, IapWebPageHandler())
        PigeonEventUtils.EventUtilsSetup.setUp(flutterEngine.dartExecutor, FlutterEventApi())
        PigeonTraceUtils.TraceUtilsApi.setUp(flutterEngine.dartExecutor, FlutterTraceUtilsApiImpl())
        AiNotificationCallbackApi.setUp(flutterEngine.dartExecutor, AINotificationResultUtility)
        // Stored before the helper and feature-room wiring below, which read it.
        this.flutterEngine = flutterEngine
        clothingHelper?.setDartExecutor(flutterEngine?.dartExecutor)
        val featureRoomApi = flutterEngine?.dartExecutor?.let { PigeonFlutterFeatureRoom.FlutterFeatureRoomApi(it) }
        flutterFeatureRoomApi = featureRoomApi!!
        clothingHelper?.setFlutterFeatureRoomApi(flutterFeatureRoomApi)
        observeCreditSystemViewModel()
        addFlutterFragment()
        creditViewModel.getUserToken(false)
    }

    override fun releaseFlutterEngine() {
        Log.info("AiWardrobeActivity", "releaseFlutterEngine")
        flutterEngine?.let {
            PigeonAIClothing.AiClothingApi.setUp(it.dartExecutor, null)
            PigeonAIImageToVideo.ImageToVideoHostApi.setUp(it.dartExecutor, null)
            bindFlutterChannel(it.dartExecutor)
            PigeonIapWebPage.IapWebPageCallbackApi.setUp(it.dartExecutor, null)
            PigeonEventUtils.EventUtilsSetup.setUp(it.dartExecutor, null)
            PigeonTraceUtils.TraceUtilsApi.setUp(it.dartExecutor, null)
            AiNotificationCallbackApi.setUp(it.dartExecutor, null)
        }
        // Handlers are cleared before the cached engine is destroyed under the same id.
        FlutterUtils.destroyEngine(engineId)
        this.flutterEngine = null
    }

    override fun releaseClothingHelper() {
        clothingHelper?.onDestroy()
    }

    @MainThread
    override fun initFlutterOnMain() {
        FlutterUtils.prepareEngine(this) { this.initFlutterEngine() }
    }

    companion object {
        private var sequenceId = 0

        /**
         * Returns the current value and then increments it, so the calls return 0, 1, 2 and so on
         * for the whole process.
         */
        fun nextEngineIndex(): Int {
            val id = sequenceId
            sequenceId = sequenceId + 1
            return id
        }
    }
}
