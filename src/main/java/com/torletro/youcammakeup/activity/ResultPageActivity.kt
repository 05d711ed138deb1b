/*
 * Hosts a Flutter result page in a FlutterFragment backed by an engine cached under a per-instance
 * tag. onCreate first wires the Pigeon channels for the result page, sharing, events and tracing
 * onto that engine's Dart executor, then attaches the fragment that renders it. onDestroy
 * unregisters the same channels and releases the engine by tag. The companion launchers pack photo
 * or video parameters into the intent through ResultPageParams, and initFlutterChannels reads them
 * back when it builds the handlers.
 */
package com.torletro.youcammakeup.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import app.share.ResultPageHost
import app.share.ResultPageParams
import app.share.PigeonSharePlugin
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.flutter.PigeonEventUtils
import com.torletro.youcammakeup.flutter.PigeonResultPage
import com.torletro.youcammakeup.flutter.PigeonShare
import com.torletro.youcammakeup.flutter.PigeonTraceUtils
import com.torletro.youcammakeup.utility.FlutterEventApi
import com.torletro.youcammakeup.utility.FlutterTraceUtilsApiImpl
import com.torletro.youcammakeup.utility.FlutterUtils
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngine
import java.util.concurrent.atomic.AtomicInteger

class ResultPageActivity : BaseFragmentActivity() {

    private var resultPageHandler: ResultPageHost? = null
    private var shareHandler: PigeonSharePlugin? = null
    private var flutterEngine: FlutterEngine? = null
    private var flutterFragment: FlutterFragment? = null
    /**
     * Each instance takes the next counter value, e.g. the first gets result_page0 and the second
     * result_page1, so pages open at the same time in one process get distinct engine ids.
     */
    private val resultPageTag = "result_page" + resultPageCounter.getAndIncrement()

    private fun debugShowResultPagePathToastForAudit() {
        // Called on every onCreate, so each launch shows this long toast.
        Toast.makeText(this, "RESULT PAGE PATH: FLUTTER / B", Toast.LENGTH_LONG).show()
    }

    private fun attachFlutterFragment() {
        // Looks up the fixed fragment tag first, so a fragment already in the manager is reused
        // instead of being added twice.
        flutterFragment = supportFragmentManager
            .findFragmentByTag(FLUTTER_FRAGMENT_TAG) as? FlutterFragment

        if (flutterFragment == null) {
            // Create FlutterFragment ONCE
            flutterFragment = FlutterFragment.withCachedEngine(resultPageTag)
                .renderMode(RenderMode.surface)
                .build()

            supportFragmentManager.beginTransaction()
                .add(
                    R.id.flutterContainer,
                    flutterFragment!!,
                    FLUTTER_FRAGMENT_TAG
                )
                .commit()
        }
    }

    private fun initFlutterChannels() {
        // Parsed once and shared by both handlers, so they see the same launch parameters.
        val params = ResultPageParams.fromIntent(intent)

        // Setup Flutter engine
        val engineWrapper = FlutterUtils.instance
            .getOrCreateEngine(this, resultPageTag, "resultPageMain")

        // Setup Result Page handler
        resultPageHandler = ResultPageHost(this, params)
        // Registers handling for calls from Dart; the next line gives the handler an API for
        // calling in the other direction, into Dart.
        PigeonResultPage.ResultPageCallbackApi.setUp(engineWrapper.getDartExecutor(), resultPageHandler)
        resultPageHandler?.setResultPageApi(PigeonResultPage.ResultPageApi(engineWrapper.getDartExecutor()))

        // Setup Share handler
        shareHandler = PigeonSharePlugin(this, params)
        PigeonShare.ShareApi.setUp(engineWrapper.getDartExecutor(), shareHandler)

        // The event and trace APIs get fresh instances that are not kept in fields; teardown
        // clears them through the engine only.
        PigeonEventUtils.EventUtilsSetup.setUp(engineWrapper.getDartExecutor(), FlutterEventApi())

        PigeonTraceUtils.TraceUtilsApi.setUp(engineWrapper.getDartExecutor(), FlutterTraceUtilsApiImpl())

        // Store engine reference
        flutterEngine = engineWrapper
    }

    private fun tearDownFlutterChannels() {
        // Clear Flutter setup methods
        flutterEngine?.let { engine ->
            PigeonResultPage.ResultPageCallbackApi.setUp(engine.getDartExecutor(), null)
            PigeonShare.ShareApi.setUp(engine.getDartExecutor(), null)
            PigeonEventUtils.EventUtilsSetup.setUp(engine.getDartExecutor(), null)
            PigeonTraceUtils.TraceUtilsApi.setUp(engine.getDartExecutor(), null)
        }

        // Released by tag even when flutterEngine is null.
        FlutterUtils.instance.releaseEngine(resultPageTag)

        // Clear references
        flutterEngine = null
        resultPageHandler = null
        shareHandler = null
    }

    override fun finish() {
        super.finish()
        // Applied after super.finish, so every call to finish uses the slide-out exit animation.
        overridePendingTransition(R.anim.no_animation, R.anim.slide_out_right_fast)
    }

    /**
     * Lets the attached FlutterFragment handle back navigation; falls back to the default handling otherwise.
     */
    override fun handleBackPress() {
        // onBackPressed returns Unit, never null, so the fallback runs only when no fragment is
        // attached.
        flutterFragment?.onBackPressed() ?: super.handleBackPress()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null) // Starts without restoring the saved instance state.
        debugShowResultPagePathToastForAudit()
        setContentView(R.layout.activity_result_page)
        overridePendingTransition(R.anim.slide_in_right_fast, R.anim.no_animation)
        // Must come before attachFlutterFragment, which builds its fragment from the cached engine
        // under the same tag.
        initFlutterChannels()
        attachFlutterFragment()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, so the fragments are destroyed before the channels are
        // cleared and the engine is released.
        tearDownFlutterChannels()
    }

    companion object {
        /**
         * A process-wide counter shared by all instances; AtomicInteger keeps the numbers distinct
         * across threads.
         */
        private val resultPageCounter = AtomicInteger()

        /**
         * Launch the result page activity with media data
         * @param activity Source activity
         * @param savedImageId Saved image ID
         * @param imageUriString Image URI string
         * @param beforeImageId Before image ID
         * @param lookId Look ID
         * @param lookType Look type
         * @param cameraPageClassName Camera page class name
         * @param directFromCamera Opened directly from the camera
         * @param directFromHairCam Opened directly from the hair camera
         * @param directFromViewEngine Opened directly from the view engine
         * @param entrySource Entry source
         */
        @JvmStatic
        fun startResultPage(
            activity: Activity,
            savedImageId: Long,
            imageUriString: String?,
            beforeImageId: Long,
            lookId: String?,
            lookType: String?,
            cameraPageClassName: String?,
            directFromCamera: Boolean,
            directFromHairCam: Boolean,
            directFromViewEngine: Boolean,
            entrySource: String?
        ) {
            launchResultPageIntent(
                activity = activity,
                savedImageId = savedImageId,
                imageUriString = imageUriString,
                beforeImageId = beforeImageId,
                lookId = lookId,
                lookType = lookType,
                cameraPageClassName = cameraPageClassName,
                directFromCamera = directFromCamera,
                directFromHairCam = directFromHairCam,
                directFromViewEngine = directFromViewEngine,
                entrySource = entrySource,
                videoPath = "" // Empty string for photo mode
            )
        }

        /**
         * Launch the result page activity with video path
         * @param activity Source activity
         * @param videoPath Path to the video file
         * @param entrySource Entry source
         */
        @JvmStatic
        fun startVideoResultPage(
            activity: Activity,
            videoPath: String,
            entrySource: String?
        ) {
            // Video launches send zero ids, empty strings and false flags for the photo fields, so
            // both launchers go through one writeToIntent call with the full parameter list.
            launchResultPageIntent(
                activity = activity,
                savedImageId = 0L,
                imageUriString = "",
                beforeImageId = 0L,
                lookId = "",
                lookType = "",
                cameraPageClassName = "",
                directFromCamera = false,
                directFromHairCam = false,
                directFromViewEngine = false,
                entrySource = entrySource,
                videoPath = videoPath
            )
        }

        /**
         * Build and launch result page intent with provided parameters
         */
        private fun launchResultPageIntent(
            activity: Activity,
            savedImageId: Long,
            imageUriString: String?,
            beforeImageId: Long,
            lookId: String?,
            lookType: String?,
            cameraPageClassName: String?,
            directFromCamera: Boolean,
            directFromHairCam: Boolean,
            directFromViewEngine: Boolean,
            entrySource: String?,
            videoPath: String
        ) {
            val intent = Intent(activity, ResultPageActivity::class.java)
            // Every value is written through ResultPageParams, which is the same type whose
            // fromIntent reads them in initFlutterChannels.
            ResultPageParams.writeToIntent(
                intent,
                savedImageId,
                imageUriString,
                beforeImageId,
                lookId,
                lookType,
                cameraPageClassName,
                directFromCamera,
                directFromHairCam,
                directFromViewEngine,
                entrySource,
                videoPath
            )
            activity.startActivity(intent)
        }

        /**
         * A fixed tag, unlike the numbered engine tag, so each activity's own fragment manager
         * finds its fragment under the same name.
         */
        private const val FLUTTER_FRAGMENT_TAG = "RESULT_PAGE_FRAGMENT"
    }
}
