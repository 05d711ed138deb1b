/*
 * Runs an AI face swap screen whose interface is a Flutter page, and returns the result to the
 * photo editor. onCreate reads the intent extras, then waits for the network task manager to
 * start. It then copies the source image into a private buffer and passes the GDPR and photo
 * permission checks. After that, startHelper builds a FaceSwapHelper, and only after the helper's
 * source path Single succeeds is a Flutter engine created, its Pigeon channels wired, and a
 * FlutterFragment attached. Results arrive through onImagePicked, exits go through onDone and
 * finishIfRootTask, and onDestroy clears the channel handlers before releasing the engine under
 * this instance's session route.
 */
package com.torletro.youcammakeup.activity.aiActivities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.flutter.PigeonAIFaceSwap
import com.torletro.youcammakeup.flutter.PigeonEventUtils
import com.torletro.youcammakeup.flutter.PigeonIapWebPage
import com.torletro.youcammakeup.flutter.PigeonMisc
import com.torletro.youcammakeup.flutter.PigeonTraceUtils
import com.torletro.youcammakeup.jniproxy.CImageBuffer
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import futures.FutureConverter
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.unit.BusySession
import com.torletro.youcammakeup.utility.AIBeautyAgentHelper
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.DownloadUseUtils
import com.torletro.youcammakeup.utility.FaceSwapHelper
import com.torletro.youcammakeup.utility.FlutterEventApi
import com.torletro.youcammakeup.utility.FlutterTraceUtilsApiImpl
import com.torletro.youcammakeup.utility.FlutterUtils
import com.torletro.youcammakeup.utility.IapWebPageHandler
import com.torletro.youcammakeup.utility.LooksFeatureFlags
import com.torletro.youcammakeup.utility.MiscApiImpl
import com.pf.common.concurrent.CallingThread
import com.pf.common.rx.hangup.RxHangUpSingle
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKFeatures
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngine
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import io.reactivex.Single
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import io.flutter.embedding.engine.FlutterEngineCache
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Acts as the FaceSwapHelper's listener: startHelper registers this activity as the helper's UI
 * action, and results come back through onImagePicked.
 */
open class FaceSwapActivity : AiFeatureRoomActivity(), FaceSwapHelper.FaceSwapListener {

    /**
     * Kept only so releaseFlutterEngine can clear the channel handlers that setUpFlutter
     * registered on this engine.
     */
    private var flutterEngine: FlutterEngine? = null
    /**
     * Created in startHelper and handed to the face swap Pigeon channel in setUpFlutter, so it
     * must exist before Flutter is set up.
     */
    var aiHelper: FaceSwapHelper? = null
    private var flutterFragment: FlutterFragment? = null
    private var sourceImageId: Long = 0
    /**
     * Read from the required ENTRY_SOURCE extra in onCreate; finish, onDestroy and the exit paths
     * branch on whether it equals photo_edit.
     */
    lateinit var entrySource: AIHelper.EntrySource
    var deeplink: String? = null
        private set

    /**
     * The main Flutter page route used when creating the engine.
     */
    open val mainRoute: String = "faceSwapMain"

    /**
     * The feature type passed to the photo editor.
     */
    open val featureType: String = "TYPE_FACE_SWAP"

    /**
     * The unique session route for this Activity, will pass to FlutterFragment to create its engine.
     */
    private val sessionRoute: String = "faceSwapMain" + nextSequence()

    /**
     * Taken from the intent extra, or else from the deeplink's query; the value "beautyAgent" in
     * any letter case switches the exit and result paths.
     */
    private var naviBackTarget: String? = null
    /**
     * Set from the intent; when present, backToEditView relaunches it with clear-top and
     * single-top flags instead of simply closing.
     */
    private var backTargetIntent: Intent? = null
    /**
     * The private copy of the source image made in onCreate; it stays null when ViewEngine has no
     * buffer for sourceImageId.
     */
    var imageBuffer: ImageBufferWrapper? = null
        private set
    private var backFromEdit: Boolean = false
    private val isBeautyAgentEntry: Boolean
        get() = "beautyAgent".equals(naviBackTarget, ignoreCase = true)

    /**
     * Reuses a fragment already added under the tag. It creates a new one only when
     * FlutterEngineCache holds an engine under sessionRoute, so it depends on getOrCreateEngine
     * having cached the engine there. commitAllowingStateLoss keeps the commit from throwing after
     * the state has been saved.
     */
    private fun attachFlutterFragment() {
        if (isFinishing || isDestroyed) return
        flutterFragment = supportFragmentManager.findFragmentByTag(FRAG_FACE_SWAP_FRAGMENT) as FlutterFragment?

        if (flutterFragment == null && FlutterEngineCache.getInstance().contains(sessionRoute)) {
            val fragment: FlutterFragment =
                FlutterFragment.withCachedEngine(sessionRoute)
                    .renderMode(RenderMode.surface)
                    .build()

            flutterFragment = fragment
            supportFragmentManager.beginTransaction()
                .add(R.id.flutterContainer, fragment, FRAG_FACE_SWAP_FRAGMENT)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Runs through runWhenReady. Each channel is bound to the engine's dartExecutor so that Dart
     * calls reach the helper and handlers in this activity.
     */
    private fun setUpFlutter() {
        // 建立新的FlutterEngine
        val engine = FlutterUtils.Instance.getOrCreateEngine(this, sessionRoute, mainRoute)

        // 設定FlutterPigeon相關Channel回調
        PigeonAIFaceSwap.AIFaceSwapEventCallbackApi.setUp(engine.dartExecutor, aiHelper)
        bindFlutterWithHelper(engine.dartExecutor)
        PigeonIapWebPage.IapWebPageCallbackApi.setUp(engine.dartExecutor, IapWebPageHandler())
        PigeonEventUtils.EventUtilsSetup.setUp(engine.dartExecutor, FlutterEventApi())
        PigeonMisc.MiscCallbackApi.setUp(engine.dartExecutor, MiscApiImpl())
        PigeonTraceUtils.TraceUtilsApi.setUp(engine.dartExecutor, FlutterTraceUtilsApiImpl())

        // Cache
        flutterEngine = engine

        // Attached last, after the engine exists, so the cache lookup in attachFlutterFragment can
        // find it.
        attachFlutterFragment()
    }

    /**
     * 釋放FlutterEngine
     */
    private fun releaseFlutterEngine() {
        // Setting each handler to null detaches this activity's objects from the engine. The
        // engine is then released by sessionRoute even when flutterEngine is null.
        flutterEngine?.let { engine ->
            PigeonAIFaceSwap.AIFaceSwapEventCallbackApi.setUp(engine.dartExecutor, null)
            bindFlutterChannel(engine.dartExecutor)
            PigeonIapWebPage.IapWebPageCallbackApi.setUp(engine.dartExecutor, null)
            PigeonEventUtils.EventUtilsSetup.setUp(engine.dartExecutor, null)
            PigeonMisc.MiscCallbackApi.setUp(engine.dartExecutor, null)
            PigeonTraceUtils.TraceUtilsApi.setUp(engine.dartExecutor, null)
        }

        FlutterUtils.Instance.releaseEngine(sessionRoute)
        flutterEngine = null
    }

    /**
     * Closes the editor and this room in both branches; the only difference is whether the saved
     * back target is started first.
     */
    private fun backToEditView() {
        AIBeautyAgentHelper.envParam

        // Relaunch the back target, or just close the editor and this room
        if (backTargetIntent != null) {
            // Copies the stored intent so the added extra and flags do not change backTargetIntent
            // itself.
            val intent = Intent(backTargetIntent)
            intent.putExtra("is_back_from_edit", true)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
            Globals.getInstance().getEditViewActivity<EditViewActivity>()?.finish()
            finish()
        } else {
            Globals.getInstance().getEditViewActivity<EditViewActivity>()?.finish()
            finish()
        }
    }

    /**
     * 在開啟EditView前就將圖片與狀態更新過
     */
    private fun startEditView(imagePath: String) {
        val busySession = showBusyIndicator(500L, 0)
        val weakReference = WeakReference<Context>(this)
        // Decoding and loading the buffer run on the IO dispatcher, and only the intent and
        // startActivity switch back to Main.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            val bitmap = AIHelper.decodeBitmap(imagePath).first
            ViewEngine.getInstance().setImageBuffer(-14L, ImageBufferWrapper().apply {
                initFromBitmap(bitmap)
            })
            // Points the status manager at the same -14 id that the buffer was stored under, so
            // both agree on the current image.
            StatusManager.getSharedInstance().setImageIdWithOwner(-14L, null)
            withContext(Dispatchers.Main) {
                val intent = Intent().setClass(weakReference.get()!!, EditViewActivity::class.java)
                    .putExtra("LAUNCH_PHOTO_EDIT_FROM_AI_FEATURE", featureType)
                    .putExtra(
                        "EXTRA_KEY_DOWNLOADED_TEMPLATE",
                        DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                            .setGuid(if (!LooksFeatureFlags.isEnabled()) "default_original_looks" else "")
                            .makeupMode(MakeupMode.UNDEFINED)
                            .beautyMode(BeautyMode.UNDEFINED)
                            .build()
                    )
                busySession.close()
                this@FaceSwapActivity.startActivity(intent)
                this@FaceSwapActivity.finish()
            }
        }
    }

    /**
     * Defers engine setup until FlutterUtils reports it is ready.
     */
    fun initializeFlutter() {
        FlutterUtils.Instance.runWhenReady(this) {
            setUpFlutter()
        }
    }

    /**
     * Open so subclasses can supply a different helper. The returned Single gates Flutter setup,
     * because onInitSuccess runs only when it emits.
     */
    open fun startHelper(): Single<String> {
        aiHelper = FaceSwapHelper(imageBuffer, entrySource, this, deeplink).apply {
            setUiAction(this@FaceSwapActivity)
        }
        return aiHelper!!.getSourcePathObservable()
    }

    /**
     * The emitted path is only logged, and Flutter is started.
     */
    private fun onInitSuccess(imagePath: String) {
        Log.verbose(TAG, "Initialization success")
        initializeFlutter()
    }

    /**
     * Any failure in the startup chain, including the helper's Single, ends the room through
     * onDone.
     */
    private fun onInitFailure(e: Throwable) {
        Log.errorWithThrowable(TAG, "Initialization failed", e)
        onDone()
    }

    fun dismissDialogAndFinish(dialog: DialogInterface) {
        dialog.dismiss()
        onDone()
    }

    override fun onDone() {
        finishIfRootTask()
        backFromEdit = false
    }

    /**
     * Returns true when this method closed the room itself. Beauty agent entries go back through
     * backToEditView, and entries not from the photo editor close both the editor and this room.
     * Photo editor entries tell the helper to go back and let the superclass decide.
     */
    override fun finishIfRootTask(): Boolean {
        if (isBeautyAgentEntry) {
            backToEditView()
            return true
        } else if (entrySource != AIHelper.EntrySource.photo_edit) {
            Globals.getInstance().getEditViewActivity<EditViewActivity>()?.finish()
            finish()
            return true
        } else {
            aiHelper?.onBack()
            return super.finishIfRootTask()
        }
    }

    open fun trackPageView() {
        super.logPageView(YMKFeatures.EventFeature.FaceSwap, YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
    }

    /**
     * Releases the buffers with ids -5 and -13 only for photo editor entries, before the normal
     * finish.
     */
    override fun finish() {
        if (entrySource == AIHelper.EntrySource.photo_edit) {
            ViewEngine.getInstance().releaseImage(-5L, false)
            ViewEngine.getInstance().releaseImage(-13L, false)
        }
        super.finish()
    }

    /**
     * While a fragment is attached, Flutter handles the back press. Without a fragment, for
     * example before startup finished, the room exits directly.
     */
    override fun handleBackPress() {
        if (flutterFragment != null) {
            backFromEdit = true
            this.flutterFragment!!.onBackPressed()
        } else {
            backFromEdit = false
            onDone()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val busySession: BusySession = showBusyIndicator()
        // Null is passed, so the superclass never receives the saved instance state.
        super.onCreate(null)
        sourceImageId = intent.getLongExtra("SOURCE_IMAGE_ID", 0L)
        // The ENTRY_SOURCE extra is required: a missing value or a value of another type throws
        // here.
        entrySource = intent.getSerializableExtra("ENTRY_SOURCE")!! as AIHelper.EntrySource

        deeplink = intent.getStringExtra("deeplink")
        naviBackTarget = intent.getStringExtra("naviBackTarget")
        // The deeplink fallback is wrapped in runCatching, so a null or unparsable deeplink leaves
        // naviBackTarget null. For example, a deeplink with the query
        // "?naviBackTarget=beautyAgent" makes isBeautyAgentEntry true.
        if (naviBackTarget.isNullOrBlank()) {
            naviBackTarget = runCatching { Uri.parse(deeplink).getQueryParameter("naviBackTarget") }.getOrNull()
        }

        backTargetIntent = intent.getParcelableExtra(getString(R.string.BACK_TARGET_INTENT))

        trackPageView()

        // The network check happens only once, at creation. Without a network, the error dialog's
        // button and its cancel both end the room.
        if (YMKNetworkAPI.isNetworkAvailable()) {
            // Order of the chain: network manager init, then the buffer copy on IO, then the
            // permission prompts on the main thread, then startHelper, with each step starting
            // only after the previous one emits.
            FutureConverter.toSingle(NetworkTaskManagerProvider.getNetworkTaskManager().getInitFuture(), CallingThread.MAIN)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .compose(RxHangUpSingle.hangUp(ConditionalGuards.of(this)))
                .flatMap { _: String ->
                    // Copy source image to a backup buffer
                    ViewEngine.getInstance().getImageBuffer(sourceImageId)?.let {
                        // Allocates a buffer with the source's width, height and bytes per pixel,
                        // then copies the source pixels into it. The helper therefore works on its
                        // own copy of the image.
                        imageBuffer = ImageBufferWrapper().apply {
                            allocate(it.width, it.height, it.bytesPerPixel)
                            CImageBuffer.copy(it.imageBuffer, imageBuffer)
                        }
                    }

                    Single.just<Boolean>(true)
                }
                .doFinally { busySession.close() }
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { _: Boolean ->
                    Single.create<Boolean> { emitter ->
                        checkGdprThenRun {
                            ensurePhotoPermission {
                                emitter.onSuccess(true)
                            }
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { _: Boolean -> this.startHelper() }
                .subscribe(
                    { imagePath: String -> onInitSuccess(imagePath) },
                    { e: Throwable -> onInitFailure(e) }
                )
                .apply {
                    addDisposable(this)
                }
        } else {
            var title = getString(R.string.network_not_available)
            showErrorDialog(this, title,
                { dialog: DialogInterface, _: Int -> dismissDialogAndFinish(dialog) },
                { dialog: DialogInterface -> dismissDialogAndFinish(dialog) })
        }
    }

    /**
     * Resets the makeup and beauty modes, and refreshes the editor's image and toolbar for photo
     * editor entries. The Flutter engine is released only after super.onDestroy.
     */
    override fun onDestroy() {
        StatusManager.getInstance()
            .setMakeupModeAndNotify(MakeupMode.UNDEFINED, false)
        StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED)

        if (entrySource == AIHelper.EntrySource.photo_edit) {
            Globals.getInstance().getEditViewActivity<EditViewActivity>()?.refreshImageState()
            Globals.getInstance().getEditViewActivity<EditViewActivity>()?.resetToolbarState()
        }
        aiHelper?.onDestroy()
        super.onDestroy()
        releaseFlutterEngine()
    }

    /**
     * A null path is ignored. Photo editor and beauty agent entries send the result path pair to
     * EditViewActivity, and beauty agent entries also pass naviBackTarget and the back intent.
     * Other entries preload the image through startEditView.
     */
    override fun onImagePicked(imagePath: String?) {
        Log.info(TAG, "applyAndBackToPhotoEdit, imgPath: $imagePath")
        if (imagePath == null) return

        if (entrySource == AIHelper.EntrySource.photo_edit || isBeautyAgentEntry) {
            val pair = AIHelper.createResultPath(featureType, imagePath)
            val intent = Intent().setClass(this@FaceSwapActivity, EditViewActivity::class.java)
                .putExtra("RESULT_IMAGE_PATH", pair)
            if (isBeautyAgentEntry) {
                intent.putExtra("naviBackTarget", naviBackTarget)
                backTargetIntent?.let {
                    intent.putExtra(getString(R.string.BACK_TARGET_INTENT), it)
                }
            }
            this@FaceSwapActivity.startActivity(intent)
            finish()
        } else {
            startEditView(imagePath)
        }
    }

    companion object {
        private const val FRAG_FACE_SWAP_FRAGMENT = "FACE_SWAP_FRAGMENT"
        private const val TAG = "FaceSwapActivity"

        /**
         * The counter lives in the companion object, so all instances share it. The first activity
         * gets the route "faceSwapMain0" and the next one "faceSwapMain1", keeping cached engines
         * apart.
         */
        private var sequence = 0

        /**
         * Generate a new sequentially increasing sequence.
         */
        private fun nextSequence(): Int {
            // Post-increment returns the current value and then advances the counter.
            return sequence++
        }
    }
}
