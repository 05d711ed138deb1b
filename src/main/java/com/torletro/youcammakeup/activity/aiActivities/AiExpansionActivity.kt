/*
 * Hosts the AI expansion feature, whose UI runs in a Flutter engine cached under a per-instance
 * route name. If the network is available, onCreate waits for the network task manager to start,
 * copies the source image's original buffer on an IO thread, and runs the GDPR and
 * photo-permission checks on the main thread. It then builds the AIExpansionHelper and waits for
 * its source-path Single, then warms up and registers the engine and attaches the FlutterFragment.
 * Back presses go to the fragment. A selected image is sent to EditViewActivity, and finish and
 * onDestroy release the images, the helper and the engine.
 */
package com.torletro.youcammakeup.activity.aiActivities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.flutter.PigeonAIExpansion
import com.torletro.youcammakeup.flutter.PigeonEventUtils
import com.torletro.youcammakeup.flutter.PigeonIapWebPage
import com.torletro.youcammakeup.flutter.PigeonMisc
import com.torletro.youcammakeup.flutter.PigeonTraceUtils
import com.torletro.youcammakeup.jniproxy.CImageBuffer
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.AIExpansionHelper
import com.torletro.youcammakeup.utility.FlutterEventApi
import com.torletro.youcammakeup.utility.IapWebPageHandler
import com.torletro.youcammakeup.utility.MiscApiImpl
import com.torletro.youcammakeup.utility.FlutterTraceUtilsApiImpl
import com.torletro.youcammakeup.utility.FlutterUtils
import com.pf.common.concurrent.CallingThread
import com.pf.common.rx.hangup.RxHangUpSingle
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKFeatures
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import futures.FutureConverter
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngine
import app.lanmelor.BipaConsentManager
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.flutter.embedding.engine.FlutterEngineCache
import io.reactivex.schedulers.Schedulers

class AiExpansionActivity : AiFeatureRoomActivity(), AIExpansionHelper.UiActions {

    /**
     * Set in onCreate. It decides which ViewEngine images finish releases and whether onDestroy
     * refreshes the edit screen.
     */
    private lateinit var entrySource: AIHelper.EntrySource

    /**
     * Taken from the "deeplink" intent extra and passed unchanged to the helper.
     */
    private var deeplink : String? = null

    private val disposables by lazy { BipaConsentManager() }

    /**
     * Stays null until buildExpansionSingle runs, which is why onDestroy uses a safe call.
     */
    private var aiHelper: AIExpansionHelper? = null

    /**
     * ViewEngine id of the image to expand. It is 0 when the intent has no SOURCE_IMAGE_ID extra.
     */
    private var sourceImageId: Long = 0

    /**
     * Private copy of the source pixels. It stays null when ViewEngine has no original buffer for
     * sourceImageId.
     */
    private var imageBuffer: ImageBufferWrapper? = null

    /**
     * True only while a back press has been handed to the Flutter fragment. onCancel clears it.
     */
    private var dismissRequested = false

    private var flutterEngine: FlutterEngine? = null

    private var flutterFragment: FlutterFragment? = null

    /**
     * Unique per instance, for example "aiExpansionMain0" and then "aiExpansionMain1". As the
     * FlutterEngineCache key, it keeps two instances from finding or destroying each other's
     * engine.
     */
    private val routeName: String = "aiExpansionMain" + takeNextId()

    companion object{
        // Shared by all instances and only ever incremented.
        private var nextId = 0

        // Returns the current value and then advances it, so the first id handed out is 0.
        private fun takeNextId(): Int {
            val id = nextId
            nextId = id + 1
            return id
        }
    }

    private fun onDismissCleanup() {
    }

    private fun initializeFlutterEngine() {
        // setUpFlutterEngine is passed as the callback to the warm-up call.
        FlutterUtils.warmUpEngine(this) { setUpFlutterEngine() }
    }

    private fun buildExpansionSingle(): Single<String> {
        // imageBuffer must already be allocated. Otherwise the !! throws, and inside the Rx chain
        // that error reaches the subscribe error handler, which cancels.
        val helper = AIExpansionHelper(
            imageBuffer!!,
            entrySource,
            this,
            deeplink
        )
        // Stored before the engine exists because setUpFlutterEngine registers this helper as the
        // ExpansionApi handler.
        aiHelper = helper
        helper.setUiActions(this)
        return helper.getSourcePathSingle()
    }

    private fun showFlutterFragment() {
        // Reached from an asynchronous callback, so the activity may already be finishing.
        if (isFinishing || isDestroyed) {
            return
        }
        // Reuses a fragment already attached under the tag, so a second one is never added.
        flutterFragment = supportFragmentManager.findFragmentByTag("AI_EXPANSION_FRAGMENT") as FlutterFragment?
        if (flutterFragment != null) {
            return
        }

        // Nothing is shown unless the engine was cached under routeName.
        if (FlutterEngineCache.getInstance().contains(routeName)) {
            flutterFragment = FlutterFragment.withCachedEngine(routeName)
                .renderMode(RenderMode.surface)
                .build()
            // commitAllowingStateLoss lets the transaction run even after the activity state has
            // been saved.
            supportFragmentManager
                .beginTransaction()
                .add(R.id.flutterContainer, flutterFragment!!, "AI_EXPANSION_FRAGMENT")
                .commitAllowingStateLoss()
        }
    }

    /**
     * All host handlers are registered on the engine's Dart executor before showFlutterFragment
     * attaches the UI.
     */
    private fun setUpFlutterEngine() {
        flutterEngine = FlutterUtils.createCachedEngine(this, routeName, "aiExpansionMain")
        PigeonAIExpansion.ExpansionApi.setUp(flutterEngine!!.dartExecutor, aiHelper)
        bindFlutterWithHelper(flutterEngine!!.dartExecutor)
        PigeonIapWebPage.IapWebPageCallbackApi.setUp(flutterEngine!!.dartExecutor, IapWebPageHandler())
        PigeonEventUtils.EventUtilsSetup.setUp(flutterEngine!!.dartExecutor, FlutterEventApi())
        PigeonMisc.MiscCallbackApi.setUp(flutterEngine!!.dartExecutor, MiscApiImpl())
        PigeonTraceUtils.TraceUtilsApi.setUp(flutterEngine!!.dartExecutor, FlutterTraceUtilsApiImpl())
        showFlutterFragment()
    }

    /**
     * Passing null to each setUp unregisters that handler. The engine is then destroyed by its
     * cache key, and clearing the field makes a second call do nothing.
     */
    private fun releaseFlutterEngine() {
        if (flutterEngine != null) {
            PigeonAIExpansion.ExpansionApi.setUp(flutterEngine!!.dartExecutor, null)
            bindFlutterChannel(flutterEngine!!.dartExecutor)
            PigeonIapWebPage.IapWebPageCallbackApi.setUp(flutterEngine!!.dartExecutor, null)
            PigeonEventUtils.EventUtilsSetup.setUp(flutterEngine!!.dartExecutor, null)
            PigeonMisc.MiscCallbackApi.setUp(flutterEngine!!.dartExecutor, null)
            PigeonTraceUtils.TraceUtilsApi.setUp(flutterEngine!!.dartExecutor, null)
            FlutterUtils.destroyCachedEngine(routeName)
        }
        flutterEngine = null
    }

    /**
     * Photo-edit entries release the fixed ViewEngine ids -5 and -13 with false. Other entries
     * release sourceImageId with true.
     */
    override fun finish() {
        if (entrySource != AIHelper.EntrySource.photo_edit) {
            if (dismissRequested) {
                onDismissCleanup()
            }
        }
        if (entrySource == AIHelper.EntrySource.photo_edit) {
            ViewEngine.getInstance().releaseImage(-5, false)
            ViewEngine.getInstance().releaseImage(-13, false)
        } else {
            ViewEngine.getInstance().releaseImage(sourceImageId, true)
        }
        super.finish()
    }

    /**
     * With a fragment attached, Flutter handles the back press and dismissRequested is set.
     * Without one, the activity cancels directly.
     */
    public override fun handleBackPress() {
        if (flutterFragment != null) {
            dismissRequested = true
            flutterFragment!!.onBackPressed()
        } else {
            dismissRequested = false
            onCancel()
        }
    }

    override fun onCancel() {
        finishIfRootTask()
        dismissRequested = false
    }

    /**
     * The busy indicator session is closed by doFinally once the buffer-copy stage succeeds, fails
     * or is disposed, which comes before the GDPR and permission prompts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val session = showBusyIndicator()
        // Passing null discards any saved state, so the screen always starts fresh and no fragment
        // is restored.
        super.onCreate(null)
        setContentView(R.layout.activity_flutter_special_room)

        sourceImageId = getIntent().getLongExtra("SOURCE_IMAGE_ID", 0)
        val serializable = getIntent().getSerializableExtra("ENTRY_SOURCE")
        // The entry source may arrive as the enum or its name (an unknown name reads as deeplink);
        // anything else falls back to photo_edit.
        entrySource = when (serializable) {
            is AIHelper.EntrySource -> serializable
            is String -> AIHelper.EntrySource.fromName(serializable)
            else -> AIHelper.EntrySource.photo_edit
        }
        deeplink = getIntent().getStringExtra("deeplink")
        YMKPageViewFeatureRoomEvent.builder()
            .feature(YMKFeatures.EventFeature.Expansion)
            .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.edit)
            .send()
        PreferenceHelper.setEditPageAiExpansionNewIconShown(true)
        // Offline, no work starts and only the error dialog below is shown.
        if (YMKNetworkAPI.isNetworkAvailable()) {
            // observeOn(Schedulers.io()) moves the buffer lookup and pixel copy off the main
            // thread.
            FutureConverter.toSingle(NetworkTaskManagerProvider.getNetworkTaskManager().getInitFuture(), CallingThread.MAIN)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .compose(RxHangUpSingle.hangUp(ConditionalGuards.activityCondition(this)))
                .flatMap {
                    // The init future's string result is not used.
                    result: String ->
                    val bufferWrapper = ViewEngine.getInstance().getOriginalBuffer(sourceImageId)
                    if (bufferWrapper == null) {
                        // No source image to copy; continue without a buffer
                        return@flatMap Single.just(true)
                    }
                    // The copy has the same width, height and bytes per pixel as the original, so
                    // CImageBuffer.copy fills it exactly.
                    imageBuffer = ImageBufferWrapper()
                    imageBuffer!!.allocate(
                        bufferWrapper.getWidth(),
                        bufferWrapper.getHeight(),
                        bufferWrapper.getBytesPerPixel()
                    )
                    CImageBuffer
                        .copy(
                            bufferWrapper.getImageBuffer(),
                            imageBuffer!!.getImageBuffer()
                        )
                    return@flatMap Single.just(true)
                }
                .doFinally { session.close() }
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    // The emitter signals only if both the GDPR callback and the permission
                    // callback run. Otherwise no later stage runs and the chain stays pending.
                    it: Boolean ->
                    Single.create { w: SingleEmitter<Boolean> ->
                        checkGdprThenRun {
                            ensurePhotoPermission {
                                w.onSuccess(true)
                            }
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    // Runs on the main thread and waits for the helper's source path before the
                    // engine is started.
                    it: Boolean ->
                    buildExpansionSingle()
                }
                .subscribe(
                    {
                        Log.w("AIExpansionActivity", "Initialization success")
                        initializeFlutterEngine()
                    },
                    {
                        // A failure at any stage, whether the init future, the copy or the helper,
                        // ends in onCancel.
                        Log.errorWithThrowable("AIExpansionActivity", "Initialization failed", it)
                        onCancel()
                    }
                ).let { addDisposable(it) }
            // Returning here skips the offline dialog.
            return
        }
        // The dialog's button and its cancel listener both dismiss it and cancel the activity.
        showErrorDialog(this,
            getString(R.string.network_not_available),
            { di: DialogInterface, i: Int -> dismissAndCancel(di) },
            { dialog: DialogInterface -> dismissAndCancel(dialog) })
    }

    fun dismissAndCancel(dialog: DialogInterface) {
        dialog.dismiss()
        onCancel()
    }

    /**
     * The makeup and beauty modes are reset to UNDEFINED on every exit. The engine is released
     * after super.onDestroy, which tears down the fragment first.
     */
    override fun onDestroy() {
        StatusManager.getSharedInstance().setMakeupModeAndNotify(MakeupMode.UNDEFINED, false)
        StatusManager.getSharedInstance().setBeautyMode(BeautyMode.UNDEFINED)
        if (entrySource == AIHelper.EntrySource.photo_edit) {
            Globals.getInstance().getEditViewActivity<EditViewActivity>()?.refreshImageState()
            Globals.getInstance().getEditViewActivity<EditViewActivity>()?.resetToolbarState()
        }
        aiHelper?.onDestroy()
        super.onDestroy()
        releaseFlutterEngine()
    }

    /**
     * Builds a TYPE_AI_EXPANSION result from the chosen path and returns it to EditViewActivity.
     * CLEAR_TOP with SINGLE_TOP brings an existing instance forward, which gets the intent through
     * onNewIntent.
     */
    override fun onImageSelected(imagePath: String) {
        Log.info("AIExpansionActivity", "applyAndBackToPhotoEdit, imgPath: $imagePath")
        val result =
            AIHelper.AiResultBuilder.buildResult("TYPE_AI_EXPANSION", imagePath)
        val intent = Intent()
            .setClass(this, EditViewActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .putExtra("RESULT_IMAGE_PATH", result)
        // The navigation target is forwarded only when it is present and not empty.
        val naviBackTarget = getIntent()?.getStringExtra("naviBackTarget")
        if (!naviBackTarget.isNullOrEmpty()) {
            intent.putExtra("naviBackTarget", naviBackTarget)
        }
        val backIntentKey = getString(R.string.BACK_TARGET_INTENT)
        // A back-target intent supplied by the caller is passed through under the same key.
        val backIntent: Intent? = getIntent()?.getParcelableExtra(backIntentKey)
        if (backIntent != null) {
            intent.putExtra(backIntentKey, backIntent)
        }
        startActivity(intent)
        finish()
    }
}
