/*
 * Hosts the Flutter AI scene screen for a source image and routes its results back into native
 * screens. onCreate reads the intent extras and waits for the network task manager to start. It
 * then copies the source image buffer on an IO thread and runs the GDPR and photo-permission
 * checks. After that it builds an AiSceneHelper and starts a cached Flutter engine whose Pigeon
 * handlers point at that helper. initFlutterEngine must run before anything touches
 * creditViewModel, because the view model's factory needs flutterFeatureRoomApi. AiSceneHelper
 * calls back through onSceneReady and onFileSaved, and onDestroy unregisters every handler and
 * destroys the cached engine.
 */
package com.torletro.youcammakeup.activity.aiActivities

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent.LobbyTab
import com.torletro.youcammakeup.flutter.PigeonAIImageToVideo
import com.torletro.youcammakeup.flutter.PigeonAIScene
import com.torletro.youcammakeup.flutter.PigeonEventUtils
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom.FlutterFeatureRoomApi
import com.torletro.youcammakeup.flutter.PigeonIapWebPage
import com.torletro.youcammakeup.flutter.PigeonMisc
import com.torletro.youcammakeup.flutter.PigeonTraceUtils
import com.torletro.youcammakeup.jniproxy.CImageBuffer
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.AIImageToVideoHelper
import com.torletro.youcammakeup.utility.AiSceneHelper
import com.torletro.youcammakeup.utility.CloudSettingUtils
import com.torletro.youcammakeup.utility.FlutterEventApi
import com.torletro.youcammakeup.utility.FlutterTraceUtilsApiImpl
import com.torletro.youcammakeup.utility.FlutterUtils
import com.torletro.youcammakeup.utility.HistoryPageHelper
import com.torletro.youcammakeup.utility.IapWebPageHandler
import com.torletro.youcammakeup.utility.MiscApiImpl
import com.torletro.youcammakeup.utility.deeplab.ModelHelper
import com.torletro.youcammakeup.viewmodel.CreditSystemViewModel
import com.torletro.youcammakeup.widgetpool.dialogs.ModelDownloadDialog
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.renvivel.credit.BuyCreditToast
import com.renvivel.credit.CreditTutorialDialog
import com.renvivel.event.SignInPageEvent
import com.renvivel.signup.BottomSheetSignUpFragment
import com.renvivel.utils.YceDialogHelper
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.YceUserInfo
import com.pf.common.concurrent.CallingThread
import com.pf.common.rx.hangup.RxHangUpSingle
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.common.utility.NetworkUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKFeatures.EventFeature
import app.preferences.AppSettings
import app.multilayer.IntentLauncher
import model.loader.BodyTunerModelLoader
import request.signing.YcePreferences
import futures.FutureConverter
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Implements AiSceneHelper.Listener so the helper can hand finished scene images and saved files
 * back to this activity.
 */
class AiSceneActivity : AiFeatureRoomActivity(), AiSceneHelper.Listener {

    companion object {
        private const val TAG = "AiSceneActivity"

        // Each instance gets its own cached engine id
        private var sceneIndex = 0
    }

    private var flutterEngine: FlutterEngine? = null
    private var aiSceneHelper: AiSceneHelper? = null
    private var flutterFragment: FlutterFragment? = null

    /**
     * Key into ViewEngine for the image to edit; stays 0 when the intent carries no
     * SOURCE_IMAGE_ID.
     */
    private var sourceImageId: Long = 0L
    /**
     * Set in onCreate from an unchecked cast, so a missing ENTRY_SOURCE extra throws there;
     * onDestroy reads it to decide whether to refresh EditViewActivity.
     */
    lateinit var entrySource: AIHelper.EntrySource
    private      var deeplinkUrl: String?                 = null
    /**
     * Private copy of the source buffer made in onCreate; stays null when ViewEngine has no buffer
     * for sourceImageId, and is passed to AiSceneHelper as is.
     */
    private      var imageBuffer: ImageBufferWrapper?     = null
    /**
     * Credit toast currently on screen; while non-null, new dialog data shows no second toast
     * until the 2-second timer clears it.
     */
    private var creditRequest: BuyCreditToast? = null

    /**
     * Read only by getLobbyTabName, which reports an empty name while this is null.
     */
    private var lobbyTab: LobbyTab? = null

    /**
     * True while a back press has been handed to the Flutter fragment; onFinish clears it.
     */
    private var waitingForFlutterExit = false

    private val routeName = "aiSceneMain"
    private val featureTypeName = "TYPE_AI_SCENE"

    /**
     * Built from routeName plus the post-incremented counter, so the first instance uses
     * "aiSceneMain0" and the next "aiSceneMain1". The counter lives in the companion for the whole
     * process, so a new instance never reuses the id of an engine another instance may still hold
     * in the cache.
     */
    private val engineCacheId: String = routeName + sceneIndex++

    private lateinit var flutterFeatureRoomApi: FlutterFeatureRoomApi

    /**
     * The factory passes the lateinit flutterFeatureRoomApi into the view model, so the first
     * access to creditViewModel must come after initFlutterEngine assigns it, or Kotlin throws
     * UninitializedPropertyAccessException. Any class other than CreditSystemViewModel is
     * rejected.
     */
    private val creditViewModel by viewModels<CreditSystemViewModel>(
        factoryProducer = {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    if (!modelClass.isAssignableFrom(CreditSystemViewModel::class.java)) {
                        throw IllegalArgumentException("Unknown ViewModel class")
                    }
                    @Suppress("UNCHECKED_CAST")
                    return CreditSystemViewModel(flutterFeatureRoomApi) as T
                }
            }
        }
    )

    /**
     * The empty fromCallable only moves the decode and the ViewEngine registration onto an IO
     * thread. The launch then happens on the main thread. A null or empty fromSource selects
     * photo_edit as the entry source, and any other value selects crosspromote_ai_selfie.
     */
    override fun onFileSaved(filePath: String?, fromSource: String?) {
        addDisposable(
            Single.fromCallable { }
                .subscribeOn(Schedulers.io())
                .flatMap {
                    // A decode that throws falls back to a 1x1 bitmap; decodeFile returning null
                    // on an unreadable file is not caught here and reaches the wrapper as null.
                    val bitmap = try {
                        BitmapFactory.decodeFile(filePath)
                    } catch (e: Throwable) {
                        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                    }
                    val imageBuffer = ImageBufferWrapper(bitmap)
                    // Registers the decoded image under the same id that is passed to
                    // startImageToVideoFromSource below, which is how the launched screen finds
                    // it.
                    ViewEngine.getInstance().putImageBuffer(-5L, imageBuffer)
                    Single.just(true)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    IntentLauncher.startImageToVideoFromSource(
                        this,
                        if (fromSource.isNullOrEmpty()) AIHelper.EntrySource.photo_edit else AIHelper.EntrySource.crosspromote_ai_selfie,
                        -5L,
                        null,
                        LobbyTab.direct_launch
                    )
                }, Consumer {
                    Log.errorWithThrowable(
                        TAG,
                        "go to Image to Video fail.",
                        it
                    )
                })
        )
    }

    /**
     * A null path is ignored and the activity stays open. Otherwise the path is wrapped with the
     * TYPE_AI_SCENE feature name and sent with the scene setting to EditViewActivity, and this
     * activity finishes.
     */
    override fun onSceneReady(imagePath: String?, aiSceneSetting: AbstractMakeupState.AiSceneSetting) {
        Log.info(TAG, "applyAndBackToPhotoEdit, imgPath: $imagePath")
        if (imagePath == null) return
        val result = AIHelper.AiResultBuilder.create(featureTypeName, imagePath)
        val intent = Intent()
            .setClass(this, EditViewActivity::class.java)
            .putExtra("RESULT_IMAGE_PATH", result)
            .putExtra("AI_SCENE_SETTING", aiSceneSetting)
        startActivity(intent)
        finish()
    }

    /**
     * With a fragment attached, Flutter decides what back means, and the flag records that an exit
     * is pending. Without one, for example when no cached engine existed at attach time, the
     * activity finishes directly.
     */
    override fun handleBackPress() {
        if (flutterFragment != null) {
            waitingForFlutterExit = true
            flutterFragment!!.onBackPressed()
        } else {
            waitingForFlutterExit = false
            onFinish()
        }
    }

    override fun onFinish() {
        finishIfRootTask()
        waitingForFlutterExit = false
    }

    /**
     * The busy indicator is opened before super.onCreate so it covers the whole start-up. Passing
     * null to super.onCreate means no saved fragment state is restored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val showBusy = showBusyIndicator()
        super.onCreate(null)

        sourceImageId = intent.getLongExtra("SOURCE_IMAGE_ID", 0L)
        // Throws ClassCastException or NullPointerException when the extra is absent or of another
        // type.
        entrySource = intent.getSerializableExtra("ENTRY_SOURCE") as AIHelper.EntrySource
        deeplinkUrl = intent.getStringExtra("deeplink")

        showAiStyleLobby()

        AppSettings.markAiSceneTileNew()

        // The init future is bridged to a Single on the main thread. The buffer copy runs on IO,
        // and the chain is wrapped with RxHangUpSingle using an activity condition.
        if (YMKNetworkAPI.isNetworkAvailable()) {
            addDisposable(
                FutureConverter.toSingle(
                    NetworkTaskManagerProvider.getNetworkTaskManager().getInitFuture(),
                    CallingThread.MAIN
                )
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(Schedulers.io())
                    .compose(
                        RxHangUpSingle.hangUp(
                            ConditionalGuards.activityCondition(
                                this
                            )
                        )
                    )
                    .flatMap {
                        // With no buffer for sourceImageId the copy is skipped and the chain
                        // continues with imageBuffer left null.
                        val vgImgBuffer = ViewEngine.getInstance()
                            .getImageBuffer(sourceImageId)
                            ?: return@flatMap Single.just(true)
                        // Allocates a buffer with the source's width, height and bytes per pixel,
                        // so the copy below fills a buffer of identical layout that this activity
                        // owns.
                        imageBuffer = ImageBufferWrapper()
                        imageBuffer!!.allocate(
                            vgImgBuffer.getWidth(),
                            vgImgBuffer.getHeight(),
                            vgImgBuffer.getBytesPerPixel()
                        )
                        CImageBuffer.copy(
                            vgImgBuffer.getImageBuffer(),
                            imageBuffer!!.getImageBuffer()
                        )
                        Single.just(true)
                    }
                    .doFinally { showBusy.close() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap { Single.create<Boolean> { emitter ->
                        checkGdprThenRun { ensurePhotoPermission { emitter.onSuccess(true) } }
                    } }.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            // The helper must exist before startFlutterInit, because
                            // initFlutterEngine registers aiSceneHelper and its imageToVideoHelper
                            // as Pigeon handlers; in the reverse order they would be registered as
                            // null.
                            Log.warn(TAG, "Initialization success")
                            createImageToVideoHelper()
                            startFlutterInit()
                        },
                        { error ->
                            Log.errorWithThrowable(TAG, "Initialization failed", error)
                            // Any failure in the init, copy or permission steps closes the
                            // activity.
                            onFinish()
                        }
                    )
            )
        } else {
            // Offline start: both the button and the cancel listener dismiss the dialog and
            // finish, and no Flutter engine is created.
            val errorMessage = getString(R.string.network_not_available)
            showErrorDialog(this, errorMessage, { dialog, _ ->
                dismissDialogAndExit(dialog)
            }
            ) { dialog -> dismissDialogAndExit(dialog) }
        }

        YMKPageViewFeatureRoomEvent.builder()
            .feature(EventFeature.AiStyle)
            .lobbyTab(LobbyTab.beautify)
            .send()
    }

    /**
     * Credit checks wait until the engine exists, because creditViewModel cannot be built before
     * flutterFeatureRoomApi is set.
     */
    override fun onResume() {
        super.onResume()
        if (NetworkUtils.isNetworkAvailable() && flutterEngine != null) {
            creditViewModel.checkCreditsAndPrompt(this) { channelData ->
                creditViewModel.showBindAccountDialog(supportFragmentManager, channelData)
            }
            creditViewModel.getUserToken(false)
        }
    }

    private fun showAiStyleLobby() {
        super.logPageView(
            EventFeature.AiStyle,
            LobbyTab.beautify
        )
    }

    private fun createImageToVideoHelper() {
        aiSceneHelper = AiSceneHelper(
            imageBuffer,
            entrySource,
            this,
            imageToVideoCallback,
            deeplinkUrl
        ).apply { bindActivity(this@AiSceneActivity); setListener(this@AiSceneActivity) }
    }

    /**
     * Reuses a fragment already registered under the tag. A new one is created only when the
     * engine id is in FlutterEngineCache; otherwise flutterFragment stays null and back presses
     * finish the activity directly.
     */
    private fun attachFlutterFragment() {
        if (isFinishing || isDestroyed) return

        flutterFragment =
            supportFragmentManager.findFragmentByTag("AI_SCENE_FRAGMENT") as FlutterFragment?

        if (null == flutterFragment && FlutterEngineCache.getInstance().contains(engineCacheId)) {
            flutterFragment = FlutterFragment
                .withCachedEngine(engineCacheId)
                .renderMode(RenderMode.surface)
                .build()

            supportFragmentManager.beginTransaction()
                .add(R.id.flutterContainer, flutterFragment!!, "AI_SCENE_FRAGMENT")
                .commit()
        }
    }

    /**
     * UI actions the image-to-video helper calls back into; created with the activity, so it
     * exists before createImageToVideoHelper passes it on.
     */
    private val imageToVideoCallback = object : AIImageToVideoHelper.UiActions {
        override fun onBack() {
            this@AiSceneActivity.onFinish()
        }

        // Shows the tutorial dialog only when none is registered or the registered one is not
        // added. The callback fires at once, not after the dialog closes.
        override fun showBuyCreditDialog(callback: (Void?) -> Unit) {
            val dialog =
                supportFragmentManager.findFragmentByTag(CreditTutorialDialog::class.java.simpleName)

            if (dialog == null) {
                CreditTutorialDialog.newInstance()
                    .show(supportFragmentManager, CreditTutorialDialog::class.java.simpleName)
            } else if (!dialog.isAdded) {
                (dialog as? CreditTutorialDialog)?.show(supportFragmentManager, dialog.tag)
            }
            callback(null)
        }

        // A successful sign-in or an already signed-in result reports YcePreferences.isSignIn()
        // and refreshes the token. Only a sign-up also updates the free sign-in credit. A failure
        // is logged and leaves the callback uncalled, and a cancel reports false.
        override fun showSignUpDialog(callback: (Boolean) -> Unit) {
            val dialog = BottomSheetSignUpFragment.createInstance(
                BottomSheetSignUpFragment.Type.PROMOTE_SIGN_IN,
                signInFreeCredit(),
                SignInPageEvent.Source.image_to_video
            )

            dialog.setListener(object : BottomSheetSignUpFragment.SignUpListener {
                override fun onSignInResult(
                    yceUserInfo: YceUserInfo?,
                    yceFailure: ApiFailure?,
                    isSignUpOperation: Boolean
                ) {
                    if (yceFailure != null) {
                        yceFailure.logFailure("AiSceneActivity")
                    } else {
                        callback(YcePreferences.isSignIn())
                        creditViewModel.getUserToken()
                        if (isSignUpOperation) {
                            creditViewModel.updateSignInFreeCredit()
                        }
                    }
                }

                override fun onSignedIn(yceUserInfo: YceUserInfo?, isSignUpOperation: Boolean) {
                    callback(YcePreferences.isSignIn())
                    creditViewModel.getUserToken()
                    if (isSignUpOperation) {
                        creditViewModel.updateSignInFreeCredit()
                    }
                }
            })
            dialog.setCancelCallback { notifyCancelled(callback) }
            dialog.show(supportFragmentManager, dialog.tag)
        }

        override fun ensureModelReady(successCallback: () -> Unit) {
            this@AiSceneActivity.ensureModelDownloaded(successCallback)
        }

        // Always opens the IMAGE_TO_VIDEO history tab; the feature argument is not used.
        override fun openHistoryPage(feature: String?) {
            IntentLauncher.startHistoryPage(
                this@AiSceneActivity,
                HistoryPageHelper.HistoryPageTab.IMAGE_TO_VIDEO,
                null,
                HistoryPageHelper.HistoryEntrySource.FEATURE_ROOM
            )
        }

        override fun goCreditsIapWebPage(feature: String, guid: String?, dic: Map<String, Any>?) {
            this@AiSceneActivity.onGoCreditsIapPage(feature, guid, dic)
        }

        // The feature, guid and dic arguments are ignored. The allow callback resets the helper's
        // preprocess state and then unregisters itself, so it runs at most once per store launch.
        override fun goIapWebPage(feature: String, guid: String?, dic: Map<String, Any>?) {
            setOnAllowCallback { resetPreprocessState()}
            launchSubscribeStore("preprocessing_image_to_video")
        }

        override fun performShareAction(actionType: String, entityId: String) {
        }

        override fun getImageToVideoLaunchInternalInfoJson(): String? {
            return null
        }

        override fun getLobbyTabName(): String {
            return lobbyTab?.toString() ?: ""
        }

        private fun notifyCancelled(callback: (Boolean) -> Unit) {
            callback(false)
        }

        private fun resetPreprocessState() {
            aiSceneHelper?.imageToVideoHelper?.resetPreprocessState()
            setOnAllowCallback(null)
        }

        private fun signInFreeCredit(): Int {
            // Falls back to 0 credits when the cloud config or its field is absent.
            return CloudSettingUtils.getSignInFreeCreditConfig()?.sign_in_free_credit ?: 0
        }
    }

    /**
     * The engine is cached under engineCacheId, and every Pigeon API is bound to its dart executor
     * before anything else uses the engine.
     */
    private fun initFlutterEngine() {
        flutterEngine = FlutterUtils.createEngine(
            this,
            engineCacheId,
            routeName
        ).also {
            PigeonAIScene.AISceneEventCallbackApi.setUp(it.dartExecutor, aiSceneHelper)
            PigeonAIImageToVideo.ImageToVideoHostApi.setUp(
                it.dartExecutor,
                aiSceneHelper?.imageToVideoHelper
            )
            bindFlutterWithHelper(it.dartExecutor)
            PigeonIapWebPage.IapWebPageCallbackApi.setUp(it.dartExecutor, IapWebPageHandler())
            PigeonEventUtils.EventUtilsSetup.setUp(it.dartExecutor, FlutterEventApi())
            PigeonMisc.MiscCallbackApi.setUp(it.dartExecutor, MiscApiImpl())
            PigeonTraceUtils.TraceUtilsApi.setUp(it.dartExecutor, FlutterTraceUtilsApiImpl())
        }

        // Assigned only after the engine exists; from here on creditViewModel can be created,
        // which is why observeCreditSystemViewModel and getUserToken come after this line.
        flutterFeatureRoomApi = FlutterFeatureRoomApi(flutterEngine!!.dartExecutor)
        aiSceneHelper?.imageToVideoHelper?.setFlutterFeatureRoomApi(flutterFeatureRoomApi)
        observeCreditSystemViewModel()
        attachFlutterFragment()
        creditViewModel.getUserToken(false)
    }

    /**
     * Returns true and runs the callback synchronously when all body tuner model files exist.
     * Otherwise it returns false and starts a download; the callback runs only on success, and a
     * failure shows the network error and exits.
     */
    private fun ensureModelDownloaded(successCallback: () -> Unit): Boolean {
        if (BodyTunerModelLoader.hasAllModelFiles()) {
            successCallback.invoke()
            return true
        }
        ModelHelper.downloadBodyTuner(
            supportFragmentManager,
            baseContext,
            object : ModelDownloadDialog.DownloadListener {
                override fun onDownloadResult(isSuccess: Boolean) {
                    if (isSuccess) {
                        successCallback.invoke()
                    } else {
                        val errorMessage = this@AiSceneActivity.getString(R.string.network_not_available)
                        this@AiSceneActivity.showErrorDialog(
                            this@AiSceneActivity, errorMessage,
                            { dialog, _ -> this@AiSceneActivity.dismissDialogAndExit(dialog) }
                        ) { dialog -> this@AiSceneActivity.dismissDialogAndExit(dialog) }
                    }
                }
            },
            { false },
            Runnable {}
        )
        return false
    }

    /**
     * Handlers are set to null before the engine is destroyed, so Dart messages can no longer
     * reach the helper or this activity. flutterEngine is cleared afterwards, which stops the
     * onResume credit checks.
     */
    private fun releaseFlutterEngine() {
        flutterEngine?.let {
            PigeonAIScene.AISceneEventCallbackApi.setUp(it.dartExecutor, null)
            PigeonAIImageToVideo.ImageToVideoHostApi.setUp(it.dartExecutor, null)
            bindFlutterChannel(it.dartExecutor)
            PigeonIapWebPage.IapWebPageCallbackApi.setUp(it.dartExecutor, null)
            PigeonEventUtils.EventUtilsSetup.setUp(it.dartExecutor, null)
            PigeonMisc.MiscCallbackApi.setUp(it.dartExecutor, null)
            PigeonTraceUtils.TraceUtilsApi.setUp(it.dartExecutor, null)
        }
        FlutterUtils.destroyEngine(engineCacheId)
        flutterEngine = null
    }

    /**
     * Makeup and beauty modes are reset to UNDEFINED. When the user came from photo edit, the
     * registered EditViewActivity refreshes its image and toolbar. The helper is torn down before
     * super.onDestroy, and the engine is released last.
     */
    override fun onDestroy() {
        StatusManager.getInstance().setMakeupModeAndNotify(MakeupMode.UNDEFINED, false)
        StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED)
        if (entrySource == AIHelper.EntrySource.photo_edit) {
            val activity = Globals.getInstance().getEditViewActivity<EditViewActivity>()
            activity?.refreshImageState()
            val parentActivity = Globals.getInstance().getEditViewActivity<EditViewActivity>()
            parentActivity?.resetToolbarState()
        }
        aiSceneHelper?.onDestroy()
        super.onDestroy()
        releaseFlutterEngine()
    }

    private fun observeCreditSystemViewModel() {
        // The loading state maps directly to showing or dismissing a single loading popup.
        creditViewModel.getLoadingState().observe(this) { if (it) YceDialogHelper.showLoadingPopup(this, null) else YceDialogHelper.dismissLoadingPopup() }
        creditViewModel.getDialogData().observe(this) { dialogData ->
            if (dialogData != null && creditRequest == null) {
                creditRequest = BuyCreditToast(this, dialogData.addedCredits, dialogData.email)
                creditRequest?.show()
                // Shows each toast for 2000 ms, then clears both the toast and the dialog data so
                // the next credit event can show a new one. The coroutine runs in lifecycleScope,
                // so it is cancelled if the activity is destroyed first.
                lifecycleScope.launch {
                    delay(2000)
                    creditRequest?.dismiss()
                    creditRequest =null
                    creditViewModel.clearDialogData()
                }
            }
        }
        observeCredits(creditViewModel)
    }

    fun startFlutterInit() {
        // Engine creation is deferred to FlutterUtils.runWhenReady rather than done inline in the
        // subscribe callback.
        FlutterUtils.runWhenReady(this) { initFlutterEngine() }
    }

    /**
     * Shared handler for the error dialogs: dismisses the dialog, then finishes the activity
     * through onFinish.
     */
    fun dismissDialogAndExit(dialog: DialogInterface) {
        dialog.dismiss()
        onFinish()
    }
}
