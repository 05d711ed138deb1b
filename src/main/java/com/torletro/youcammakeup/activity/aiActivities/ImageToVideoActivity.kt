/*
 * Runs the image-to-video feature screen, whose UI is drawn by a Flutter engine that this activity
 * creates and tears down for each instance. onCreate chains several steps: it waits for the
 * network task manager to initialise and copies the source image into a buffer the activity owns.
 * It then waits for the shown and ready callbacks, builds AIImageToVideoHelper, and finally
 * creates the engine, registers the Pigeon handlers and attaches a FlutterFragment on that cached
 * engine. helperCallbacks is the bridge the helper uses to reach back into the activity for model
 * download, sign-in, credit dialogs, the store, sharing and history. A global layout listener
 * measures keyboard height and pushes changes to Flutter on a method channel, and onDestroy undoes
 * the listener, the handlers and the engine.
 */
package com.torletro.youcammakeup.activity.aiActivities

import com.torletro.youcammakeup.activity.EditViewActivity
import request.signing.YcePreferences
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.LauncherActivity
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.flutter.AiNotificationCallbackApi
import com.torletro.youcammakeup.flutter.PigeonAIImageToVideo
import com.torletro.youcammakeup.flutter.PigeonEventUtils
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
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
import com.torletro.youcammakeup.unit.PanelView as CustomBusySession
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.AIImageToVideoHelper
import com.torletro.youcammakeup.utility.CloudSettingUtils
import com.torletro.youcammakeup.utility.FlutterEventApi
import com.torletro.youcammakeup.utility.FlutterFeatureUtility
import com.torletro.youcammakeup.utility.FlutterTraceUtilsApiImpl
import com.torletro.youcammakeup.utility.FlutterUtils
import com.torletro.youcammakeup.utility.HistoryPageHelper
import com.torletro.youcammakeup.utility.IapWebPageHandler
import com.torletro.youcammakeup.utility.MiscApiImpl
import com.torletro.youcammakeup.utility.ToastUtils
import com.torletro.youcammakeup.utility.ainotification.AINotificationResultUtility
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
import app.multilayer.IntentLauncher
import app.multilayer.MediaStoreHelper
import io.flutter.plugin.common.MethodChannel
import app.dialog.Readiness
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngine
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import model.loader.BodyTunerModelLoader
import io.reactivex.Single
import org.json.JSONException
import org.json.JSONObject
import futures.FutureConverter
import app.preferences.AppSettings
import androidx.core.view.WindowCompat
import io.flutter.embedding.engine.FlutterEngineCache
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ImageToVideoActivity : AiFeatureRoomActivity() {
    /**
     * The factory reads the lateinit flutterFeatureRoomApi when the view model is first built, so
     * the first access to creditViewModel must come after initFlutterEngine has assigned it.
     * observeCreditViewModel and onResume keep to that order.
     */
    private val creditViewModel: CreditSystemViewModel by viewModels {
        CreditViewModelFactory(this)
    }

    /**
     * Handed to AIImageToVideoHelper in createHelperSingle as its UiActions, so every call here
     * comes from the helper, usually on behalf of the Flutter side.
     */
    private val helperCallbacks = object : AIImageToVideoHelper.UiActions {
        // Read from the cloud setting on every use, and falls back to 0 when the config or its
        // field is null.
        private val signInFreeCredit: Int
            get() = CloudSettingUtils.getSignInFreeCreditConfig()?.sign_in_free_credit ?: 0

        override fun ensureModelReady(successCallback: () -> Unit) {
            checkModelAndRun(successCallback)
        }

        override fun goIapWebPage(feature: String, guid: String?, dic: Map<String, Any>?) {
            // The feature, guid and dic arguments are not used. The allow callback registered here
            // cancels the helper's processing and then clears itself through cancelHelperTask.
            setOnAllowCallback { cancelHelperTask(this@ImageToVideoActivity) }
            launchSubscribeStore("preprocessing_image_to_video")
        }

        override fun goCreditsIapWebPage(feature: String, guid: String?, dic: Map<String, Any>?) {
            onGoCreditsIapPage(feature, guid, dic)
        }

        override fun performShareAction(actionType: String, entityId: String) {
            FlutterFeatureUtility.shareVideoById(this@ImageToVideoActivity, lifecycleScope, actionType, entityId)
        }

        override fun onBack() {
            // Finishes the page, first starting the launcher if this is the last activity, and
            // then clears the pending back flag.
            finishIfRootTask()
            exitRequested = false
        }

        // Reuses a tutorial dialog already registered under its class-name tag, showing a new one
        // only if none exists and re-showing a found one only if it is not added. The callback
        // fires at once with null, not when the dialog closes.
        override fun showBuyCreditDialog(callback: (Void?) -> Unit) {
            val tag = CreditTutorialDialog::class.java.simpleName
            val fragment = supportFragmentManager.findFragmentByTag(tag)
            if (fragment == null) {
                CreditTutorialDialog.newInstance().show(
                    supportFragmentManager,
                    CreditTutorialDialog::class.java.simpleName
                )
            } else if (!fragment.isAdded) {
                (fragment as? CreditTutorialDialog)?.show(supportFragmentManager, fragment.tag)
            }
            callback(null)
        }

        // The callback gets the current sign-in state after a successful result, and false on
        // cancel. On an API failure the failure is only logged and the callback is never called.
        // The free-credit update runs only when the result is a new sign-up.
        override fun showSignUpDialog(callback: (Boolean) -> Unit) {
            val bottomSheetSignUpDialog =
                BottomSheetSignUpFragment.createInstance(
                    BottomSheetSignUpFragment.Type.PROMOTE_SIGN_IN,
                    signInFreeCredit,
                    SignInPageEvent.Source.image_to_video
                )
            bottomSheetSignUpDialog.setListener(object : BottomSheetSignUpFragment.SignUpListener {
                override fun onSignInResult(userInfo: YceUserInfo?, apiFailure: ApiFailure?, isSignUp: Boolean) {
                    if (apiFailure != null) {
                        apiFailure.logFailure(TAG)
                    } else {
                        callback(YcePreferences.isSignIn())
                        creditViewModel.getUserToken()
                        if (isSignUp) {
                            creditViewModel.updateSignInFreeCredit()
                        }
                    }
                }

                override fun onSignedIn(userInfo: YceUserInfo?, isSignUp: Boolean) {
                    callback(YcePreferences.isSignIn())
                    creditViewModel.getUserToken()
                    if (isSignUp) {
                        creditViewModel.updateSignInFreeCredit()
                    }
                }
            })
            bottomSheetSignUpDialog.setCancelCallback { callback(false) }
            bottomSheetSignUpDialog.show(supportFragmentManager, bottomSheetSignUpDialog.tag)
        }

        override fun openHistoryPage(feature: String?) {
            IntentLauncher.startHistoryPage(
                this@ImageToVideoActivity,
                HistoryPageHelper.HistoryPageTab.IMAGE_TO_VIDEO,
                null,
                HistoryPageHelper.HistoryEntrySource.FEATURE_ROOM
            )
        }

        // Returns the raw LAUNCH_PARAMS JSON string from the intent, or null when that extra is
        // missing.
        override fun getImageToVideoLaunchInternalInfoJson(): String? {
            return intent.getStringExtra(LAUNCH_PARAMS)
        }

        override fun getLobbyTabName(): String {
            // Returns an empty string when no lobby_tab extra was supplied.
            return lobbyTab?.toString() ?: ""
        }
    }

    /**
     * Each instance gets its own cache id by appending the process-wide counter. For example, the
     * first page opened uses "imageToVideoMain0" and the next uses "imageToVideoMain1", while
     * baseEngineId stays the shared base passed to createEngine.
     */
    private val engineId = "imageToVideoMain" + nextSessionId()
    private val baseEngineId = "imageToVideoMain"
    private var lobbyTab: YMKPageViewFeatureRoomEvent.LobbyTab? = null
    private var flutterFragment: FlutterFragment? = null
    private var flutterEngine: FlutterEngine? = null
    private lateinit var entrySource: AIHelper.EntrySource
    private var sourceImageId: Long = 0
    private var imageBuffer: ImageBufferWrapper? = null
    private lateinit var flutterFeatureRoomApi: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi
    private var imageToVideoHelper: AIImageToVideoHelper? = null
    private var keyboardLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var keyboardChannel: MethodChannel? = null
    /**
     * Stays -1 until the first layout pass measures the keyboard, and initFlutterEngine sends it
     * clamped to 0.
     */
    private var keyboardHeight = -1
    private var creditPromptController: BuyCreditToast? = null
    private var deeplink: String? = null
    /**
     * Set to true only while a back press is being handed to the Flutter fragment. onBack, the
     * busy-session observer and the direct-finish branch of handleBackPress reset it.
     */
    private var exitRequested = false

    /**
     * On success it runs the waiting action. On failure it shows a network error whose button and
     * cancel both dismiss the dialog and finish the page.
     */
    inner class ModelDownloadCallback(
        private val successCallback: () -> Unit,
        private val activity: ImageToVideoActivity
    ) : ModelDownloadDialog.DownloadListener {
        override fun onDownloadResult(isSuccess: Boolean) {
            if (isSuccess) {
                successCallback()
            } else {
                activity.showErrorDialog(
                    activity,
                    activity.getString(R.string.network_not_available),
                    { dialog, _ ->
                        activity.dismissAndClose(dialog)
                    },
                    { dialog ->
                        activity.dismissAndClose(dialog)
                    }
                )
            }
        }
    }

    /**
     * If the body-tuner model is already present, the action runs synchronously and the method
     * returns true. Otherwise it starts the download and returns false, and the action runs later
     * from ModelDownloadCallback only on success. ensureModelReady ignores the return value.
     */
    private fun checkModelAndRun(successCallback: () -> Unit): Boolean {
        if (BodyTunerModelLoader.isModelDownloaded()) {
            successCallback()
            return true
        }

        ModelHelper.downloadBodyTuner(
            supportFragmentManager,
            baseContext,
            ModelDownloadCallback(successCallback, this),
            { false },
            {}
        )
        return false
    }

    private class CreditViewModelFactory(private val activity: ImageToVideoActivity) :
        ViewModelProvider.Factory {
        /**
         * Reading activity.flutterFeatureRoomApi before it is assigned throws
         * UninitializedPropertyAccessException. Any other requested class gets an
         * IllegalArgumentException.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(CreditSystemViewModel::class.java)) {
                val api = activity.flutterFeatureRoomApi
                @Suppress("UNCHECKED_CAST")
                return CreditSystemViewModel(api) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

    /**
     * imageToVideoHelper must already exist, because it is registered as the host API handler
     * here. That holds because this only runs from initFlutterWhenReady after createHelperSingle
     * has succeeded.
     */
    private fun initFlutterEngine() {
        // Create engine via FlutterUtils
        val engine = FlutterUtils.createEngine(this, engineId, baseEngineId)

        // Set up pigeon handlers for the engine
        PigeonAIImageToVideo.ImageToVideoHostApi.setUp(engine.dartExecutor, imageToVideoHelper)
        bindFlutterWithHelper(engine.dartExecutor)
        PigeonIapWebPage.IapWebPageCallbackApi.setUp(engine.dartExecutor, IapWebPageHandler())
        PigeonEventUtils.EventUtilsSetup.setUp(engine.dartExecutor, FlutterEventApi())
        PigeonMisc.MiscCallbackApi.setUp(engine.dartExecutor, MiscApiImpl())
        PigeonTraceUtils.TraceUtilsApi.setUp(engine.dartExecutor, FlutterTraceUtilsApiImpl())
        AiNotificationCallbackApi.setUp(engine.dartExecutor, AINotificationResultUtility)

        keyboardChannel =
            MethodChannel(engine.dartExecutor.getBinaryMessenger(), "plugins.image_to_video/keyboard")
        // Sends the last known keyboard height as soon as the channel exists, so Flutter starts
        // with a value even if no layout change follows; the initial -1 is sent as 0.
        keyboardChannel?.invokeMethod("keyboardHeightChanged", keyboardHeight.coerceAtLeast(0).toDouble())

        flutterEngine = engine
        // Must be assigned before observeCreditViewModel, whose first creditViewModel access
        // builds the view model through the factory that reads this field.
        flutterFeatureRoomApi = PigeonFlutterFeatureRoom.FlutterFeatureRoomApi(engine.dartExecutor)
        imageToVideoHelper?.setFeatureRoomApi(flutterFeatureRoomApi)
        observeCreditViewModel()
        // Attach FlutterFragment after engine is published
        attachFlutterFragment()
        
    }

    /**
     * Takes a snapshot of imageBuffer, which is null when no source image was found. The helper is
     * stored before initialize runs so that initFlutterEngine can find it later.
     */
    private fun createHelperSingle(): Single<String> {
        val localImageBuffer = imageBuffer
        val helper = AIImageToVideoHelper(
            activity = this,
            uiActions = helperCallbacks,
            imageBuffer = localImageBuffer,
            entrySource = entrySource,
            deeplink = deeplink
        )
        imageToVideoHelper = helper
        return helper.initialize()
    }

    /**
     * A fragment is created only when none exists under the tag and the engine is cached under
     * this instance's engineId. Otherwise flutterFragment may stay null, and then a back press
     * finishes the page directly.
     */
    private fun attachFlutterFragment() {
        // First check if fragment is already attached
        flutterFragment = supportFragmentManager.findFragmentByTag("IMAGE_TO_VIDEO_FRAGMENT") as FlutterFragment?

        // Only when the engine is cached under engineId
        if (flutterFragment == null && FlutterEngineCache.getInstance().contains(engineId)) {
            // Fragment is not attached, create a new one
            flutterFragment =
                FlutterFragment
                    .withCachedEngine(engineId)
                    .renderMode(RenderMode.surface)
                    .build()

            // Add fragment to container and commit transaction
            supportFragmentManager
                .beginTransaction()
                .add(R.id.flutterContainer, flutterFragment!!, "IMAGE_TO_VIDEO_FRAGMENT")
                .commit()
        }
    }

    /**
     * The loading popup follows the view model's loading state. The non-null
     * creditPromptController check stops a second toast from appearing while one is showing.
     */
    private fun observeCreditViewModel() {
        creditViewModel.getLoadingState().observe(this) { isLoading ->
            if (isLoading) {
                YceDialogHelper.showLoadingPopup(this, null)
            } else {
                YceDialogHelper.dismissLoadingPopup()
            }
        }
        creditViewModel.getDialogData().observe(this) { data ->
            if (data != null && creditPromptController == null) {
                creditPromptController = BuyCreditToast(this, data.addedCredits, data.email).also {
                    it.show()
                }
                // After 2000 ms it dismisses the toast, clears the controller and clears the
                // dialog data so the next credit grant can show again. The delay runs in
                // lifecycleScope, so it stops with the activity.
                lifecycleScope.launch {
                    delay(2000)
                    creditPromptController?.dismiss()
                    creditPromptController = null
                    creditViewModel.clearDialogData()
                }
            }
        }
        observeCredits(creditViewModel)
    }

    override fun finishIfRootTask(): Boolean {
        // Starts the launcher first when Globals.isLastActivity says so, then finishes this
        // page.
        if (Globals.isLastActivity(this)) {
            val intent = Intent()
            intent.setClass(applicationContext, LauncherActivity::class.java)
            startActivity(intent)
        }
        finish()
        // Always reports the back press as handled.
        return true
    }

    /**
     * Lets the Flutter fragment handle back navigation when it is attached.
     */
    override fun handleBackPress() {
        val fragment = flutterFragment
        if (fragment != null) {
            // Marks that an exit was asked for while Flutter decides what the back press does, and
            // the helper's onBack clears the mark.
            exitRequested = true
            fragment.onBackPressed()
        } else {
            exitRequested = false
            finishIfRootTask()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The session shows after a 500 ms delay and accepts input. Whenever it queries isReady,
        // the observer closes it, finishes the page and answers false.
        val busySession = showBusyIndicator(500L, 0) as CustomBusySession
        busySession.setInteractive(true)
        busySession.setObserver(object : Readiness {
            override fun isReady(): Boolean {
                busySession.close()
                finishIfRootTask()
                exitRequested = false
                return false
            }
        })
        // Passing null drops any saved state, so no fragment is restored from an earlier instance
        // and attachFlutterFragment always starts from scratch.
        super.onCreate(null)
        WindowCompat.setDecorFitsSystemWindows(window, true)
        // Pan the window for the keyboard and keep the keyboard hidden at start.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        window.decorView.requestApplyInsets()
        val root = findViewById<View>(R.id.activityView)
        val visibleFrame = Rect()
        // Report keyboard height changes to Flutter.
        keyboardLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            root.getWindowVisibleDisplayFrame(visibleFrame)
            val screenHeight = root.rootView.height
            // For example, a 2400 px root with a visible frame of top 0 and height 1500 gives 900,
            // which is above the 15% threshold of 360 and is reported. A visible frame of top 80
            // and height 2300 gives 100 - 80 = 20, which falls below the threshold and is reported
            // as 0.
            val keypadHeight =
                ((screenHeight - visibleFrame.height()).coerceAtLeast(0) - visibleFrame.top).coerceAtLeast(0)
            val newHeight = if (keypadHeight > (screenHeight * 0.15f).toInt()) keypadHeight else 0
            // Sends only on change. Before the engine exists keyboardChannel is null, so the value
            // is just stored and sent later by initFlutterEngine.
            if (newHeight != keyboardHeight) {
                keyboardHeight = newHeight
                keyboardChannel?.invokeMethod("keyboardHeightChanged", keyboardHeight.toDouble())
            }
        }
        root.viewTreeObserver.addOnGlobalLayoutListener(keyboardLayoutListener)
        // A missing SOURCE_IMAGE_ID becomes 0. ENTRY_SOURCE is required: the !! throws if the
        // extra is absent, and onDestroy later reads entrySource.
        sourceImageId = intent.getLongExtra(SOURCE_IMAGE_ID, 0)
        entrySource = intent.getSerializableExtra(ENTRY_SOURCE)!! as AIHelper.EntrySource
        deeplink = intent.getStringExtra("deeplink")
        PreferenceHelper.setEditPageImageToVideoNewIconShown(true)
        AppSettings.markImageToVideoTileNew()
        // Extract LobbyTab enum if available
        lobbyTab = intent.getSerializableExtra("lobby_tab") as YMKPageViewFeatureRoomEvent.LobbyTab?
        if (YMKNetworkAPI.isNetworkAvailable()) {
            // Init failures are logged, shown as a toast and turned into an empty task id, so the
            // chain still goes on to load the image. The source image is loaded on the io thread.
            // The busy indicator closes once that step has emitted or failed, then the chain waits
            // for the shown and ready callbacks, and the helper is built on the main thread.
            FutureConverter.toSingle(NetworkTaskManagerProvider.getNetworkTaskManager().getInitFuture(), CallingThread.MAIN)
                .onErrorReturn { error ->
                    Log.error(TAG, "Network initialization error, continuing with basic functionality", error)
                    ToastUtils.show(R.string.network_not_available)
                    ""
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .compose(RxHangUpSingle.hangUp(ConditionalGuards.of(this)))
                .flatMap { loadSourceImage(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { busySession.close() }
                .flatMap { resumeAfterPermission(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { createHelperSingle() }
                .subscribe(
                    { Log.w(TAG, "Initialization success"); initFlutterWhenReady() },
                    {
                        // Any error after the init step ends here, with a dialog whose button and
                        // cancel both close the page.
                        Log.error(TAG, "Initialization failed", it)
                        showErrorDialog(
                            this,
                            getString(R.string.an_error_occurred),
                            { dialog, _ ->
                                dismissAndClose(dialog)
                            },
                            { dialog ->
                                dismissAndClose(dialog)
                            }
                        )
                    })
                .let(::addDisposable)
        } else {
            // Without a network the whole setup is skipped and the page only offers to close.
            val msg = getString(R.string.network_not_available)
            showErrorDialog(
                this,
                msg,
                { dialog, _ ->
                    dismissAndClose(dialog)
                },
                { dialog ->
                    dismissAndClose(dialog)
                }
            )
        }
    }

    /**
     * Emits once the activity is shown and its ready actions have run.
     */
    private fun resumeAfterPermission(@Suppress("UNUSED_PARAMETER") permitted: Boolean): Single<Boolean> =
        Single.create { emitter ->
            runWhenShown { runAfterReadyAction { emitter.onSuccess(true) } }
        }

    /**
     * Tries three sources in order: the ViewEngine buffer for sourceImageId, a decode of the
     * MediaStore file for that id, and then the first LAUNCH_PARAMS image path. The taskId is
     * ignored.
     */
    private fun loadSourceImage(@Suppress("UNUSED_PARAMETER") taskId: String): Single<Boolean> {
        var sourceBuffer = ViewEngine.getInstance().getImageBuffer(sourceImageId)
        var tempImageBuffer: ImageBufferWrapper? = null
        if (sourceBuffer == null) {
            MediaStoreHelper.getInstance().getImageInfo(sourceImageId)?.let { info ->
                val bitmap = BitmapFactory.decodeFile(info.path)
                if (bitmap != null) {
                    val wrapper = ImageBufferWrapper(bitmap)
                    tempImageBuffer = wrapper
                    sourceBuffer = wrapper
                }
            }
        }
        if (sourceBuffer == null) {
            val launchImagePath = getLaunchImagePath()
            if (!launchImagePath.isNullOrEmpty()) {
                BitmapFactory.decodeFile(launchImagePath)?.let { bitmap ->
                    val wrapper = ImageBufferWrapper(bitmap)
                    tempImageBuffer = wrapper
                    sourceBuffer = wrapper
                }
            }
        }
        // When no source yields an image, imageBuffer stays null and the step still emits true, so
        // the helper is built without a buffer.
        val buffer = sourceBuffer ?: return Single.just(true)
        // The pixels are copied into a fresh buffer the activity owns, so later changes to the
        // ViewEngine buffer do not reach the helper.
        imageBuffer = ImageBufferWrapper()
        imageBuffer!!.allocate(buffer.width, buffer.height, buffer.bytesPerPixel)
        CImageBuffer.copy(buffer.imageBuffer, imageBuffer!!.imageBuffer)
        // Only buffers decoded here are released; a ViewEngine buffer is left untouched.
        tempImageBuffer?.release()
        return Single.just(true)
    }

    /**
     * The steps run in this order: remove the keyboard listener, reset the makeup and beauty
     * modes, refresh the edit page when entered from photo_edit, and release the helper. The
     * engine is released only after super.onDestroy has torn down the fragment.
     */
    override fun onDestroy() {
        val root = findViewById<View>(R.id.activityView)
        keyboardLayoutListener?.let { listener ->
            if (root != null && root.viewTreeObserver.isAlive) {
                root.viewTreeObserver.removeOnGlobalLayoutListener(listener)
            }
            keyboardLayoutListener = null
        }

        StatusManager.getInstance().setMakeupMode(MakeupMode.UNDEFINED, false)
        StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED)
        // Sync the exit to EditViewActivity
        if (entrySource == AIHelper.EntrySource.photo_edit) {
            Globals.getInstance().getEditViewActivity<EditViewActivity>()?.resetToolbarState()
            Globals.getInstance().getEditViewActivity<EditViewActivity>()?.refreshImageState()
        }
        imageToVideoHelper?.release()
        super.onDestroy()
        releaseFlutterEngine()
    }

    /**
     * Passing null to each setUp unregisters the handlers that initFlutterEngine installed.
     * FlutterUtils.release(engineId) runs even when engine setup never finished and flutterEngine
     * is still null.
     */
    private fun releaseFlutterEngine() {
        flutterEngine?.let { eng ->
            // Clean up pigeon handlers
            PigeonAIImageToVideo.ImageToVideoHostApi.setUp(eng.dartExecutor, null)
            bindFlutterChannel(eng.dartExecutor)
            PigeonIapWebPage.IapWebPageCallbackApi.setUp(eng.dartExecutor, null)
            PigeonEventUtils.EventUtilsSetup.setUp(eng.dartExecutor, null)
            PigeonMisc.MiscCallbackApi.setUp(eng.dartExecutor, null)
            PigeonTraceUtils.TraceUtilsApi.setUp(eng.dartExecutor, null)
            AiNotificationCallbackApi.setUp(eng.dartExecutor, null)
        }
        keyboardChannel = null
        // Release engine through FlutterUtils
        FlutterUtils.release(engineId)
        flutterEngine = null
    }

    override fun onResume() {
        super.onResume()
        // The credit check runs only with a network and after the engine exists. That skips the
        // first resume, which comes before setup finishes, and also avoids building
        // creditViewModel before flutterFeatureRoomApi is set.
        if (NetworkUtils.isNetworkAvailable()) {
            if (flutterEngine != null) {
                // Check credits when activity resumes
                creditViewModel.checkCreditsAndPrompt(this) { credits ->
                    creditViewModel.showBindAccountDialog(supportFragmentManager, credits)
                }
                // Force refresh credits to ensure we have the latest data
                creditViewModel.getUserToken(showLoadingDialog = false)
            }
        }
    }

    /**
     * Called only from the success branch of onCreate's chain, with engine setup deferred to the
     * FlutterUtils.createOrGet callback.
     */
    fun initFlutterWhenReady() {
        FlutterUtils.createOrGet(this) { initFlutterEngine() }
    }

    // First image path from the LAUNCH_PARAMS JSON, if any
    fun getLaunchImagePath(): String? {
        // For example, {"imagePaths":["/a.jpg","/b.jpg"]} yields "/a.jpg". A missing array, an
        // empty array or an empty first entry yields null, and malformed JSON is logged and yields
        // null.
        val launchParams = intent.getStringExtra(LAUNCH_PARAMS)
        return if (!launchParams.isNullOrEmpty()) {
            try {
                val jsonObject = JSONObject(launchParams)
                val paths = jsonObject.optJSONArray("imagePaths")
                paths?.optString(0)?.takeIf { it.isNotEmpty() }
            } catch (e: JSONException) {
                Log.error(TAG, "launchParamsSourceImagePath failed", e)
                null
            }
        } else {
            null
        }
    }

    /**
     * Shared close action for every error dialog in this class: dismiss the dialog, then finish
     * the page.
     */
    fun dismissAndClose(dialog: DialogInterface) {
        dialog.dismiss()
        finishIfRootTask()
    }

    companion object {
        private const val TAG = "ImageToVideoActivity"
        private const val LAUNCH_PARAMS = "LAUNCH_PARAMS"
        private const val SOURCE_IMAGE_ID = "SOURCE_IMAGE_ID"
        private const val ENTRY_SOURCE = "ENTRY_SOURCE"

        /**
         * Lives in the companion object, so it is shared by all instances in the process. It is
         * read before it is incremented, so the first id is 0.
         */
        private var sessionCounter = 0

        // Generate unique session IDs
        private fun nextSessionId(): Int {
            return sessionCounter++
        }

        private fun cancelHelperTask(activity: ImageToVideoActivity) {
            // Runs from the allow callback set in goIapWebPage and then clears that callback, so
            // one registration cancels the processing at most once.
            activity.imageToVideoHelper?.cancelProcessing()
            activity.setOnAllowCallback(null)
        }
    }
}
