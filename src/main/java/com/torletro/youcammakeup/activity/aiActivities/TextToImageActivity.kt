/*
 * Runs a Flutter-hosted AI generation screen and backs it with native services. onCreate waits for
 * the network task manager, copies the source image out of ViewEngine, and runs the GDPR and
 * photo-permission checks. It then builds an AITextToImageHelper and waits for its source path.
 * Only after that does initializeFlutter create an engine, register the Pigeon host APIs and
 * attach a FlutterFragment. helperCallback answers the helper's UI requests, and onDestroy
 * unregisters the same APIs before the engine is released.
 */
package com.torletro.youcammakeup.activity.aiActivities

import com.torletro.youcammakeup.activity.EditViewActivity
import request.signing.YcePreferences
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.LauncherActivity
import com.torletro.youcammakeup.clflurry.EventHelper
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.flutter.AiNotificationCallbackApi
import com.torletro.youcammakeup.flutter.PigeonAIImageToVideo
import com.torletro.youcammakeup.flutter.PigeonAITextToImage
import com.torletro.youcammakeup.flutter.PigeonEventUtils
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.flutter.PigeonIapWebPage
import com.torletro.youcammakeup.flutter.PigeonMisc
import com.torletro.youcammakeup.flutter.PigeonTraceUtils
import com.torletro.youcammakeup.jniproxy.CImageBuffer
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.unit.PanelView as CustomBusySession
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.AITextToImageHelper
import com.torletro.youcammakeup.utility.CloudSettingUtils
import com.torletro.youcammakeup.utility.DownloadUseUtils
import com.torletro.youcammakeup.utility.FlutterEventApi
import com.torletro.youcammakeup.utility.FlutterTraceUtilsApiImpl
import com.torletro.youcammakeup.utility.FlutterUtils
import com.torletro.youcammakeup.utility.HistoryPageHelper
import com.torletro.youcammakeup.utility.IapWebPageHandler
import com.torletro.youcammakeup.utility.LooksFeatureFlags
import com.torletro.youcammakeup.utility.LowMemoryRestriction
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
import app.dialog.Readiness
import rxfuture.toSingle as toConcurrentSingle
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.multilayer.IntentLauncher
import model.loader.BodyTunerModelLoader
import app.preferences.AppSettings
import app.makeup.edit.EditSessionHolder

/**
 * Open so subclasses can swap the engine name, fragment tag, preferences, helper creation and
 * helperCallback. flutterFeatureRoomApi must be assigned before creditViewModel is first read,
 * because the view model factory passes it to the constructor.
 */
open class TextToImageActivity : AiFeatureRoomActivity() {

    /**
     * Zero means no source image was passed, and the copy step in onCreate is then skipped.
     */
    private var sourceImageId: Long = 0
    /**
     * Set in onCreate with a non-null assertion, so a launch without ENTRY_SOURCE throws there.
     * onDestroy reads it afterwards.
     */
    lateinit var entrySource: AIHelper.EntrySource

    /**
     * Private copy of the ViewEngine buffer, made on the io thread in onCreate and handed to the
     * helper. It stays null when there is no id or ViewEngine returns no buffer.
     */
    private var sourceImageBuffer: ImageBufferWrapper? = null
    private var lobbyTab: YMKPageViewFeatureRoomEvent.LobbyTab? = null

    /**
     * Null until createHelperAndLoad runs. setupFlutterEngine passes it through safe calls, so a
     * null helper registers null handlers.
     */
    var textToImageHelper: AITextToImageHelper? = null
        private set
    /**
     * Holds the callback from fetchString while the system picker is open.
     */
    private var pendingImageCallback: ((String?) -> Unit)? = null

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the activity reaches STARTED.
     */
    private val imagePickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // If the picker is cancelled, returns no URI, or the path cannot be resolved, the
                // pending callback is simply never invoked.
                result.data?.data?.let {
                    getImagePathFromUri(it)?.let { path ->
                        pendingImageCallback?.invoke(path)
                    }
                }
            }
            // Cleared after every result, whatever the result code, so a stale callback cannot
            // fire on a later pick.
            pendingImageCallback = null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Busy indicator stays up until the source image has been copied.
        val panel = showBusyIndicator(500L, 0) as CustomBusySession
        // The panel accepts interaction, which lets its observer below close the screen while
        // loading is still in progress.
        panel.setInteractive(true)

        // When the panel's observer fires, it closes the panel and finishes the screen. It also
        // resets backPressHandled, and the lambda returns false.
        panel.setObserver(Readiness {
            panel.close()
            this@TextToImageActivity.finishIfRootTask()
            backPressHandled = false
            false
        })

        // Passing null means the superclass restores no saved state, such as fragments from a
        // previous instance, so attachFlutterFragment normally creates a new fragment.
        super.onCreate(null)

        sourceImageId = intent.getLongExtra("SOURCE_IMAGE_ID", 0)
        entrySource = intent.getSerializableExtra("ENTRY_SOURCE")!! as AIHelper.EntrySource
        deeplink = intent.getStringExtra("deeplink")
        // Runs on every creation, before any network work.
        initPreferences()

        lobbyTab = intent.getSerializableExtra("lobby_tab") as YMKPageViewFeatureRoomEvent.LobbyTab?

        if (YMKNetworkAPI.isNetworkAvailable()) {
            // onErrorReturn turns an init failure into an empty string, so the chain continues
            // with a toast rather than failing. The copy then runs on the io thread and the checks
            // on the main thread. Any error downstream reaches the error handler, which finishes
            // the screen. The disposable is tracked by addDisposable.
            addDisposable(
                NetworkTaskManagerProvider.getNetworkTaskManager().getInitFuture()
                    .toConcurrentSingle(CallingThread.MAIN)
                    .onErrorReturn {
                        Log.errorWithThrowable(TAG_TEXT_TO_IMAGE, "Network initialization error, continuing with basic functionality", it)
                        ToastUtils.showToastResId(R.string.network_not_available)
                        ""
                    }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(Schedulers.io())
                    .compose(
                        RxHangUpSingle.hangUp(
                            ConditionalGuards.activityCondition(this)
                        )
                    )
                    .flatMap {
                        // Allocates a buffer with the same width, height and bytes per pixel, then
                        // copies the pixels, so the helper works on its own buffer and not on the
                        // one ViewEngine holds.
                        if (sourceImageId != 0L) {
                            val sourceImage = ViewEngine.getInstance().getOriginalBuffer(sourceImageId)
                            if (sourceImage != null) {
                                sourceImageBuffer = ImageBufferWrapper().also { buffer ->
                                    buffer.allocate(sourceImage.width, sourceImage.height, sourceImage.bytesPerPixel)
                                    CImageBuffer.copy(sourceImage.imageBuffer, buffer.imageBuffer)
                                }
                            }
                        }
                        Single.just(true)
                    }
                    .doFinally {
                        // This can run off the main thread, so the panel is closed through
                        // runOnUiThread once the copy step finishes, fails or is disposed.
                        runOnUiThread { panel.close() }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap {
                        // Emits only when both the GDPR check and the permission check call their
                        // block. If either never does, initialization stops here without error and
                        // without finishing the screen.
                        Single.create<Boolean> { emitter ->
                            checkGdprThenRun {
                                ensurePhotoPermission {
                                    emitter.onSuccess(true)
                                }
                            }
                        }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap {
                        // Runs on the main thread; the emitted path is only used as a success
                        // signal here.
                        createHelperAndLoad()
                    }
                    .subscribe({
                        Log.verbose(TAG_TEXT_TO_IMAGE, "Initialization success")
                        // Flutter is set up only after the helper exists, so the handlers
                        // registered in setupFlutterEngine receive a non-null helper.
                        initializeFlutter()
                    }, {
                        Log.errorWithThrowable(TAG_TEXT_TO_IMAGE, "Initialization failed", it)
                        finishIfRootTask()
                    })
            )
        } else {
            // Both the button and cancelling the dialog close the screen through dismissAndExit.
            showErrorDialog(
                this,
                getString(R.string.network_not_available),
                { dialog, _ -> dismissAndExit(dialog) },
                { dialog -> dismissAndExit(dialog) }
            )
        }
    }

    fun initializeFlutter() {
        // setupFlutterEngine is the block handed to FlutterUtils.ensureInitialized.
        FlutterUtils.ensureInitialized(this) { setupFlutterEngine() }
    }

    fun dismissAndExit(dialog: DialogInterface) {
        dialog.dismiss()
        this@TextToImageActivity.finishIfRootTask()
    }

    /**
     * Stores the helper before returning its Single, so setupFlutterEngine and helperCallback can
     * reach it later.
     */
    open fun createHelperAndLoad(): Single<String> {
        val helper =
            AITextToImageHelper(this, helperCallback, sourceImageBuffer, entrySource, deeplink)
        textToImageHelper = helper
        return helper.getSourceImagePathSingle()
    }

    /**
     * Returns true in both branches. When this is the last activity, LauncherActivity is started
     * before finishing, so the user lands in the app and not outside it.
     */
    override fun finishIfRootTask(): Boolean {
        when {
            Globals.isLastActivity(this) -> {
                val intent = Intent()
                intent.setClass(applicationContext, LauncherActivity::class.java)
                startActivity(intent)
                finish()
                return true
            }

            else -> finish()
        }
        return true
    }

    override fun finish() {
        // Frees the image ids this screen may have filled. onImageImported stores imports under
        // -5L.
        ViewEngine.getInstance().releaseImage(-5L)
        ViewEngine.getInstance().releaseImage(-13L)
        super.finish()
    }

    /**
     * While the Flutter fragment exists, back presses go to the Dart side. Without it, the screen
     * closes at once.
     */
    override fun handleBackPress() {
        val fragment = flutterFragment
        if (fragment != null) {
            backPressHandled = true
            fragment.onBackPressed()
        } else {
            backPressHandled = false
            finishIfRootTask()
        }
    }

    /**
     * Read from the intent in onCreate and passed to the helper.
     */
    private var deeplink: String? = null

    /**
     * Created lazily on first access. Its factory reads the lateinit flutterFeatureRoomApi, so
     * touching it before setupFlutterEngine would throw UninitializedPropertyAccessException.
     */
    private val creditViewModel: CreditSystemViewModel by viewModels { createViewModelFactory() }
    /**
     * Non-null while a purchase toast is showing; during that time new dialog data is ignored.
     */
    private var creditHelper: BuyCreditToast? = null

    private lateinit var flutterFeatureRoomApi: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi

    /**
     * Set true when the Flutter fragment receives a back press, and false on the other exit paths.
     */
    private var backPressHandled: Boolean = false
    private var flutterEngine: FlutterEngine? = null
    private var flutterFragment: FlutterFragment? = null

    /**
     * Open hook that marks the text-to-image and image-to-video new-feature flags as seen on each
     * launch.
     */
    open fun initPreferences() {
        PreferenceHelper.setEditPageTextToImageNewIconShown(true)
        PreferenceHelper.setEditPageImageToImageNewIconShown(true)
        AppSettings.markTextToImageTileNew()
        AppSettings.markImageToVideoTileNew()
    }

    /**
     * Every handler is registered on the engine's executor before the fragment is attached, so
     * Dart calls made at startup find a host. flutterFeatureRoomApi is assigned before
     * observeCreditViewModel, which is the first code to touch the lazy creditViewModel.
     */
    private fun setupFlutterEngine() {
        val engine = FlutterUtils.createEngine(this, engineId, getEngineIdForFeature())

        PigeonAITextToImage.TextToImageCallbackApi.setUp(
            engine.dartExecutor,
            textToImageHelper
        )

        PigeonAIImageToVideo.ImageToVideoHostApi.setUp(
            engine.dartExecutor,
            textToImageHelper?.getImageToVideoHelper()
        )

        bindFlutterWithHelper(engine.dartExecutor)
        PigeonIapWebPage.IapWebPageCallbackApi.setUp(engine.dartExecutor, IapWebPageHandler())
        PigeonEventUtils.EventUtilsSetup.setUp(engine.dartExecutor, FlutterEventApi())
        PigeonMisc.MiscCallbackApi.setUp(engine.dartExecutor, MiscApiImpl())
        PigeonTraceUtils.TraceUtilsApi.setUp(engine.dartExecutor, FlutterTraceUtilsApiImpl())
        AiNotificationCallbackApi.setUp(engine.dartExecutor, AINotificationResultUtility)

        flutterEngine = engine
        flutterFeatureRoomApi = PigeonFlutterFeatureRoom.FlutterFeatureRoomApi(engine.dartExecutor)
        textToImageHelper?.setFlutterFeatureRoomApi(flutterFeatureRoomApi)

        observeCreditViewModel()
        attachFlutterFragment()
    }

    private fun attachFlutterFragment() {
        // The setup path is asynchronous, so the activity may already be closing by the time it
        // gets here.
        if (isFinishing || isDestroyed) return
        // Reuses a fragment already added under this tag. It only builds a new one when the engine
        // is cached under engineId; otherwise no fragment is attached.
        flutterFragment = supportFragmentManager.findFragmentByTag(getFragmentTag()) as FlutterFragment?
        if (flutterFragment == null && FlutterEngineCache.getInstance().contains(engineId)) {
            val fragment = FlutterFragment.withCachedEngine(engineId)
                .renderMode(RenderMode.surface)
                .build<FlutterFragment>()
            flutterFragment = fragment
            supportFragmentManager.beginTransaction()
                .add(R.id.flutterContainer, fragment, getFragmentTag())
                .commit()
        }
    }

    private fun observeCreditViewModel() {
        // Observers are bound to this activity's lifecycle, so they stop when it is destroyed.
        creditViewModel.getLoadingState().observe(this) { isLoading ->
            if (isLoading) {
                YceDialogHelper.showLoadingPopup(this, null)
            } else {
                YceDialogHelper.dismissLoadingPopup()
            }
        }

        // Example: dialog data arrives, a toast shows the added credits, and 2000 ms later it is
        // dismissed and the data cleared. Data arriving within those two seconds is skipped
        // because creditHelper is still set. lifecycleScope cancels the delay if the activity is
        // destroyed.
        creditViewModel.getDialogData().observe(this) { dialogData ->
            if (dialogData != null && creditHelper == null) {
                creditHelper = BuyCreditToast(
                    this,
                    dialogData.addedCredits,
                    dialogData.email
                )
                creditHelper?.show()

                lifecycleScope.launch {
                    delay(2000L)
                    creditHelper?.dismiss()
                    creditHelper = null
                    creditViewModel.clearDialogData()
                }
            }
        }

        observeCredits(creditViewModel)
    }

    /**
     * Open so subclasses can use their own engine names.
     */
    open fun getEngineBaseName(): String {
        return "textToImageMain"
    }

    // Computed once, so every instance keeps its own cached engine id.
    private val engineId: String by lazy {
        // nextId draws from a counter shared by all instances and subclasses. Example: the first
        // screen gets "textToImageMain0" and the next one gets "textToImageMain1".
        getEngineBaseName() + nextId()
    }

    /**
     * The feature id is the base name without the per-instance suffix.
     */
    private fun getEngineIdForFeature(): String {
        return getEngineBaseName()
    }

    open fun getFragmentTag(): String {
        return "TEXT_TO_IMAGE_FRAGMENT"
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, before the engine exists. The null check keeps
        // creditViewModel from being created before flutterFeatureRoomApi is assigned.
        if (NetworkUtils.isNetworkAvailable() && flutterEngine != null) {
            creditViewModel.checkCreditsAndPrompt(this) {
                creditViewModel.showBindAccountDialog(supportFragmentManager, it)
            }
            creditViewModel.getUserToken(false)
        }
    }

    /**
     * Reads the DATA column of the first row. It returns null when the query returns no cursor or
     * the cursor is empty. `use` closes the cursor on every path, and a missing column throws.
     */
    fun getImagePathFromUri(uri: Uri): String? {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                return cursor.getString(columnIndex)
            }
        }
        return null
    }

    override fun onDestroy() {
        // Resets the shared makeup and beauty modes, because StatusManager outlives this screen.
        StatusManager.getSharedInstance().setMakeupModeAndNotify(MakeupMode.UNDEFINED, false)
        StatusManager.getSharedInstance().setBeautyMode(BeautyMode.UNDEFINED)

        // Only when opened from photo editing is the edit screen's image and toolbar state
        // refreshed.
        if (entrySource == AIHelper.EntrySource.photo_edit) {
            Globals.getInstance().getEditViewActivity<EditViewActivity>()?.refreshImageState()
            Globals.getInstance().getEditViewActivity<EditViewActivity>()?.resetToolbarState()
        }

        // The helper is released first and the engine last, after super.onDestroy.
        textToImageHelper?.release()
        super.onDestroy()
        releaseFlutterEngine()
    }

    /**
     * Mirrors setupFlutterEngine by registering null handlers on each API.
     */
    private fun releaseFlutterEngine() {
        flutterEngine?.let {
            PigeonAITextToImage.TextToImageCallbackApi.setUp(it.dartExecutor, null)
            PigeonAIImageToVideo.ImageToVideoHostApi.setUp(it.dartExecutor, null)
            bindFlutterChannel(it.dartExecutor)
            PigeonIapWebPage.IapWebPageCallbackApi.setUp(it.dartExecutor, null)
            PigeonEventUtils.EventUtilsSetup.setUp(it.dartExecutor, null)
            PigeonMisc.MiscCallbackApi.setUp(it.dartExecutor, null)
            PigeonTraceUtils.TraceUtilsApi.setUp(it.dartExecutor, null)
            AiNotificationCallbackApi.setUp(it.dartExecutor, null)
        }

        // Called even when no engine was ever created, with the id computed on the spot if needed.
        FlutterUtils.releaseEngine(engineId)
        flutterEngine = null
    }

    /**
     * Returns true after running the callback synchronously when all model files are present.
     * Otherwise it returns false at once, runs the callback later only if the download succeeds,
     * and on failure shows a dialog that closes the screen.
     */
    private fun ensureModelDownloaded(successCallback: () -> Unit): Boolean {
        if (BodyTunerModelLoader.hasAllModelFiles()) {
            successCallback.invoke()
            return true
        }

        ModelHelper.downloadBodyTuner(
            this.supportFragmentManager,
            this.baseContext,
            object : ModelDownloadDialog.DownloadListener {
                override fun onDownloadResult(isSuccess: Boolean) {
                    if (isSuccess) {
                        successCallback.invoke()
                    } else {
                        showErrorDialog(
                            this@TextToImageActivity,
                            getString(R.string.network_not_available),
                            { dialog, _ -> dismissAndExit(dialog) },
                            { dialog -> dismissAndExit(dialog) }
                        )
                    }
                }
            },
            { false },
            { }
        )
        return false
    }

    /**
     * Built when the activity is constructed; its members read activity fields only when called.
     */
    open val helperCallback: AITextToImageHelper.UiActions = object : AITextToImageHelper.UiActions {
        override fun saveImage(src: String, result: PigeonAITextToImage.VoidCallback) {
            textToImageHelper?.saveImageToGallery(src, { result.onSuccess() }, { result.onError(it) })
        }

        override fun getLobbyTab(): String {
            // Returns an empty string when no lobby_tab extra was supplied.
            return lobbyTab?.toString() ?: ""
        }

        override fun clearState() {
            // The callback only closes this screen.
            finishIfRootTask()
            backPressHandled = false
        }

        // Shows the tutorial dialog when no fragment has that tag, or re-shows it if it exists but
        // is not added. The callback runs immediately and does not wait for the dialog.
        override fun runWhenReady(callback: (Void?) -> Unit) {
            val tag = CreditTutorialDialog::class.java.simpleName
            val dialog = supportFragmentManager.findFragmentByTag(tag)
            if (dialog == null) {
                val newDialog = CreditTutorialDialog.newInstance()
                newDialog.show(supportFragmentManager, tag)
            } else if (!dialog.isAdded) {
                (dialog as? CreditTutorialDialog)?.show(supportFragmentManager, dialog.tag)
            }
            callback.invoke(null)
        }

        private fun signInFreeCredit(): Int {
            val cloudSignInFreeConfig = CloudSettingUtils.getSignInFreeCreditConfig()
            // Falls back to 0 credits when there is no cloud config.
            return cloudSignInFreeConfig?.sign_in_free_credit ?: 0
        }

        // Passes the current sign-in state to the callback. Cancelling passes false. An API
        // failure is only logged, and the callback is not invoked.
        override fun fetchFlag(callback: (Boolean) -> Unit) {
            BottomSheetSignUpFragment.createInstance(
                BottomSheetSignUpFragment.Type.PROMOTE_SIGN_IN,
                signInFreeCredit(),
                SignInPageEvent.Source.image_to_video
            ).also { signUpFragment ->
                signUpFragment.setListener(object : BottomSheetSignUpFragment.SignUpListener {
                    override fun onSignInResult(
                        yceUserInfo: YceUserInfo?,
                        apiFailure: ApiFailure?,
                        isSignUp: Boolean
                    ) {
                        if (apiFailure != null) apiFailure.logFailure(TAG_TEXT_TO_IMAGE)
                        else {
                            callback(YcePreferences.isSignIn())
                            creditViewModel.getUserToken()

                            if (isSignUp) {
                                // Only a new sign-up updates the free-credit grant; plain sign-ins
                                // just refresh the token.
                                creditViewModel.updateSignInFreeCredit()
                            }
                        }
                    }

                    override fun onSignedIn(yceUserInfo: YceUserInfo?, isSignUp: Boolean) {
                        callback(YcePreferences.isSignIn())
                        creditViewModel.getUserToken()

                        if (isSignUp) {
                            creditViewModel.updateSignInFreeCredit()
                        }
                    }
                })

                signUpFragment.setCancelCallback {
                    callback(false)
                }
                signUpFragment.show(supportFragmentManager, signUpFragment.tag)
            }
        }

        override fun runOnSuccess(successCallback: () -> Unit) {
            // Ignores the Boolean from ensureModelDownloaded; successCallback runs now or after a
            // successful download.
            this@TextToImageActivity.ensureModelDownloaded(successCallback)
        }

        override fun fetchString(callback: (String?) -> Unit) {
            // Stored here and consumed by imagePickerLauncher's result handler.
            pendingImageCallback = callback
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            imagePickerLauncher.launch(intent)
        }

        override fun markFeatureUsed(feature: String?) {
            // Example: "imageToImage" opens the IMAGE_TO_IMAGE tab, while null or any unknown
            // value opens TEXT_TO_IMAGE.
            val target = when (feature) {
                "imageToVideo" -> HistoryPageHelper.HistoryPageTab.IMAGE_TO_VIDEO
                "imageToImage" -> HistoryPageHelper.HistoryPageTab.IMAGE_TO_IMAGE
                else -> HistoryPageHelper.HistoryPageTab.TEXT_TO_IMAGE
            }
            IntentLauncher.startHistoryPage(
                this@TextToImageActivity,
                target,
                null,
                HistoryPageHelper.HistoryEntrySource.FEATURE_ROOM
            )
        }

        override fun logFeatureEvent(feature: String, guid: String?, dic: Map<String, Any>?) {
            // Forwards the event to onGoCreditsIapPage without changes.
            this@TextToImageActivity.onGoCreditsIapPage(feature, guid, dic)
        }

        override fun logFeatureEnd(feature: String, guid: String?, dic: Map<String, Any>?) {
            // The guid stays as extra event info until the allow or deny callback clears it. Each
            // callback unregisters itself, so it fires at most once per store launch. Both are set
            // before launchSubscribeStore.
            EventHelper.setExtraInfo(guid)

            with(this@TextToImageActivity) {
                this.setOnAllowCallback {
                    textToImageHelper?.reportProStatus()
                    EventHelper.setExtraInfo(null)
                    setOnAllowCallback(null)
                }

                setOnDenyCallback {
                    EventHelper.setExtraInfo(null)
                    setOnDenyCallback(null)
                }
            }

            launchSubscribeStore(feature)
        }

        override fun openImageEditor(imgPath: String, params: Map<String, Any>?) {
            Log.info(TAG_TEXT_TO_IMAGE, "onSave, imgPath: $imgPath")
            Log.info(TAG_TEXT_TO_IMAGE, "onSave, params: $params")
            // Decodes and opens the file in the editor, which finishes this screen.
            navigateToImageEditor(imgPath)
        }

        override fun onImageImported(filePath: String?, fromSource: String?) {
            this@TextToImageActivity.addDisposable(
                Single.fromCallable {}
                    .subscribeOn(Schedulers.io())
                    .flatMap {
                        // If the decode throws, a 1x1 bitmap is the fallback. decodeFile can also
                        // return null without throwing.
                        val bitmap: Bitmap? = try {
                            BitmapFactory.decodeFile(filePath)
                        } catch (ignore: Throwable) {
                            // fallback
                            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                        }
                        val buffer = ImageBufferWrapper(bitmap)
                        // The decoded import is stored under image id -5L, which is the id passed
                        // to the image-to-video screen below and released in finish.
                        ViewEngine.getInstance().putImageBuffer(-5L, buffer)
                        Single.just(true)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            IntentLauncher.startImageToVideoFromSource(
                                this@TextToImageActivity,
                                if (!fromSource.isNullOrEmpty()) AIHelper.EntrySource.fromValue(fromSource)
                                else AIHelper.EntrySource.photo_edit,
                                -5L,
                                null,
                                YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch
                            )
                        },
                        { throwable ->
                            Log.errorWithThrowable(
                                TAG_TEXT_TO_IMAGE,
                                "go to Image to Video fail.",
                                throwable
                            )
                        }
                    )
            )
        }
    }

    /**
     * Only CreditSystemViewModel can be built; any other class throws IllegalArgumentException.
     */
    private fun createViewModelFactory(): ViewModelProvider.Factory {
        return object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                with(modelClass) {
                    return when {
                        isAssignableFrom(CreditSystemViewModel::class.java) -> CreditSystemViewModel(
                            flutterFeatureRoomApi
                        ) as T

                        else -> throw IllegalArgumentException("Unknown ViewModel class")
                    }
                }
            }
        }
    }

    private fun navigateToImageEditor(imgPath: String) {
        try {
            // Frees any earlier buffer under -20L before the new one is stored there.
            ViewEngine.getInstance().releaseImage(-20L)

            val safeImageBuffer = BitmapFactory.decodeFile(imgPath).let {
                ImageBufferWrapper(it)
            }
            ViewEngine.getInstance().putImageBuffer(-20L, safeImageBuffer)
            // The image id gets a fresh random owner UUID on each call.
            StatusManager.getSharedInstance().setImageIdWithOwner(
                -20L,
                UUID.randomUUID()
            )

            val statusInfo = ImageStateInfo
                .builder()
                .setEditStateHolder(EditSessionHolder())
                .setImageId(-20L)
                .setWidth(safeImageBuffer.width)
                .setHeight(safeImageBuffer.height)
                .setFaceIndex(-2)
                .build()

            BeautifierManager.getInstance().onImageIdChanged(-20L)
            // Example: when flutter features are restricted, BACK_TARGET_FINISH is false,
            // EXTRA_FINISH_ALL_ACTIVITIES is true and face detection is enabled. When they are not
            // restricted, all three are reversed.
            val isFlutterRestricted = LowMemoryRestriction.isFlutterFeatureRestricted()
            StatusManager.getSharedInstance().applyTabState(statusInfo, safeImageBuffer, null)
            val intent = IntentLauncher.buildEditViewIntent(this)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(
                Globals.getInstance().getString(R.string.BACK_TARGET_FINISH),
                !isFlutterRestricted
            )
            intent.putExtra(
                "EXTRA_FINISH_ALL_ACTIVITIES",
                isFlutterRestricted
            )

            StatusManager.getSharedInstance().setFaceDetectionEnabled(isFlutterRestricted)
            DownloadUseUtils.setDownloadUse(false)
            intent.putExtra(
                "EXTRA_KEY_DOWNLOADED_TEMPLATE",
                DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                    .setGuid(if (!LooksFeatureFlags.isEnabled()) "default_original_looks" else "")
                    .makeupMode(MakeupMode.UNDEFINED)
                    .beautyMode(BeautyMode.UNDEFINED)
                    .build()
            )
            startActivity(intent)
            finish()
        } catch (e: Throwable) {
            Log.errorWithThrowable(TAG_TEXT_TO_IMAGE, "Failed to navigate to EditViewActivity", e)
            ToastUtils.showToastResId(R.string.more_error)
            finish()
        }
    }

    companion object {
        private const val TAG_TEXT_TO_IMAGE = "TextToImageActivity"

        /**
         * Process-wide counter starting at 0, read only by engineId.
         */
        private var idCounter = 0
        fun nextId(): Int {
            return idCounter++
        }
    }
}
