/*
 * Runs the beauty agent screen, which hosts a Flutter UI on a cached engine. onCreate shows a busy
 * indicator and checks the entry source. It then runs an Rx chain that waits for network setup,
 * copies the source image buffer, runs the GDPR and photo-permission checks, and builds the
 * AIBeautyAgentHelper, whose result flow must succeed before the engine is set up.
 * initFlutterEngine registers Pigeon handlers under a per-instance engine id, passes the
 * feature-room API to the helper and the credit view model, and attaches the FlutterFragment.
 * Helper callbacks send IAP, model-download and dismiss requests back here. onDestroy unregisters
 * the handlers, destroys the engine and releases the copied image.
 */
package com.torletro.youcammakeup.activity.aiActivities

import com.torletro.youcammakeup.activity.EditViewActivity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.LauncherActivity
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.flutter.AiNotificationCallbackApi
import com.torletro.youcammakeup.flutter.PigeonBeautyAgent
import com.torletro.youcammakeup.flutter.PigeonEventUtils
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.flutter.PigeonIapWebPage
import com.torletro.youcammakeup.flutter.PigeonMetricsUtilsApi
import com.torletro.youcammakeup.flutter.PigeonMisc
import com.torletro.youcammakeup.flutter.PigeonTraceUtils
import com.torletro.youcammakeup.jniproxy.CImageBuffer
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.skincare.SkinCareAiFileDownloader
import com.torletro.youcammakeup.unit.PanelView as CustomBusySession
import com.torletro.youcammakeup.utility.AIBeautyAgentHelper
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.FlutterEventApi as EventUtilsApiImpl
import com.torletro.youcammakeup.utility.FlutterUtils
import com.torletro.youcammakeup.utility.IapWebPageHandler as IapWebPageApiImpl
import com.torletro.youcammakeup.utility.MetricsEventTracker as MetricsUtilsApiImpl
import com.torletro.youcammakeup.utility.MiscApiImpl
import com.torletro.youcammakeup.utility.ToastUtils
import com.torletro.youcammakeup.utility.FlutterTraceUtilsApiImpl as TraceUtilsApiImpl
import com.torletro.youcammakeup.utility.ainotification.AINotificationResultUtility
import com.torletro.youcammakeup.utility.beautyagent.BeautyAgentEngineRegistry
import com.torletro.youcammakeup.utility.deeplab.AiDetectModel
import com.torletro.youcammakeup.utility.deeplab.ModelHelper
import com.torletro.youcammakeup.viewmodel.CreditSystemViewModel
import com.torletro.youcammakeup.widgetpool.dialogs.ModelDownloadDialog
import com.torletro.youperfect.kernelctrl.ContentAwareFill
import com.renvivel.credit.BuyCreditToast
import com.renvivel.utils.YceDialogHelper as LoadingPopupHelper
import com.pf.common.concurrent.CallingThread
import com.pf.common.rx.hangup.RxHangUpSingle
import com.pf.common.utility.Log
import com.torletro.youcammakeup.kernelctrl.status.SessionState
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKFeatures
import app.preferences.AppSettings
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngine
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import io.reactivex.Single
import io.reactivex.SingleSource
import valsavel.ValsavelModelManager as FaceliftModelLoader
import model.loader.BodyTunerModelLoader
import model.loader.ModelLoader
import model.loader.PhotoRepairModelLoader
import model.loader.SodModelLoader
import futures.FutureConverter
import io.flutter.embedding.engine.FlutterEngineCache
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ConditionalGuards
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BeautyAgentActivity : AiFeatureRoomActivity() {
    /**
     * Set only in initFlutterEngine. It must be set before creditViewModel is first read, because
     * the view model factory passes it to the constructor; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var flutterFeatureRoomApi: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi
    /**
     * Read from the ENTRY_SOURCE extra in onCreate. onDestroy checks isInitialized because
     * onCreate can finish early without setting it.
     */
    private lateinit var entrySource: AIHelper.EntrySource
    private var flutterEngine: FlutterEngine? = null
    private var beautyAgentHelper: AIBeautyAgentHelper? = null
    private var lobbyTab: YMKPageViewFeatureRoomEvent.LobbyTab? = null
    private var deeplink: String? = null
    /**
     * 0 means no source image was passed. In that case cached preferences are cleared and the
     * buffer copy is skipped.
     */
    private var sourceImageId: Long = 0L
    private var creditDialog: BuyCreditToast? = null
    /**
     * Set by the IAP allow callback so the next onResume refreshes credit once, then resets it.
     */
    private var refreshOnResume = false
    private var flutterFragment: FlutterFragment? = null
    /**
     * This activity's own deep copy of the view engine buffer. onDestroy releases it after
     * super.onDestroy.
     */
    private var sourceImageWrapper: ImageBufferWrapper? = null
    /**
     * Set to true when the back press goes to the Flutter fragment. Cleared on each dismiss or
     * finish path shown here.
     */
    private var iapFlowPending = false

    /**
     * Get the stored source image path from SharedPreferences.
     * Returns null if the id is 0, or the path is not found or blank.
     */
    fun getSourceImagePath(imageId: Long): String? {
        if (imageId == 0L) return null
        // For example, image id 42 reads the key "beautyAgent_sourceImagePath_42". A stored blank
        // value comes back as null through ifBlank.
        val key = "beautyAgent_sourceImagePath_${imageId}"
        return PreferenceHelper.readStringChecked(key, "").ifBlank { null }
    }

    /**
     * Created lazily on first access. The factory builds only CreditSystemViewModel, passing
     * flutterFeatureRoomApi, and throws IllegalArgumentException for any other class.
     */
    private val creditViewModel: CreditSystemViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass.isAssignableFrom(CreditSystemViewModel::class.java)) {
                    return CreditSystemViewModel(flutterFeatureRoomApi) as T
                }
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }

    companion object {
        private const val TAG = "BeautyAgentActivity"
        private const val FRAGMENT_TAG = "BEAUTY_AGENT_FRAGMENT"
        /**
         * Shared by all instances in the process. It only ever increases.
         */
        private var instanceCount = 0

        /**
         * Post-increment hands out the current value, so the first instance gets 0 and the next
         * gets 1.
         */
        private fun nextInstanceIndex(): Int = instanceCount++
    }

    private val baseEngineId = "beautyAgentMain"
    /**
     * Computed once per instance at construction, for example "beautyAgentMain0", then
     * "beautyAgentMain1". Stacked instances therefore use separate entries in FlutterEngineCache.
     */
    private val engineId = "$baseEngineId${nextInstanceIndex()}"

    // Callback implementation for AIBeautyAgentHelper
    private val helperCallback = object : AIBeautyAgentHelper.AgentCallback {
        override fun getFeatureId(): String {
            // Returns an empty string when the intent carried no lobby_tab extra.
            return lobbyTab?.toString() ?: ""
        }

        override fun dismiss() {
            finishIfRootTask()
            iapFlowPending = false
        }

        override fun downloadModel(modelType: ModelDownloadDialog.ModelType, successCallback: () -> Unit) {
            this@BeautyAgentActivity.ensureModelReady(modelType, successCallback)
        }

        override fun onFeatureStarted(feature: String, guid: String, dic: MutableMap<String, Any>?) {
            // Maps the known copilot IAP feature names to fixed source tags, for example
            // "copilot_iap_limit" becomes "photoedit_beauty_agent_limit". Any other feature uses
            // dic["source"] when it is a String, otherwise "preprocessing_beauty_agent".
            val source = when (feature) {
                "copilot_iap_new_chat" -> "beauty_agent_new_chat"
                "copilot_iap_credit_button" -> "beauty_agent_credit_button"
                "copilot_iap_generate" -> "generate_beauty_agent"
                "copilot_iap_limit" -> "photoedit_beauty_agent_limit"
                "copilot_iap_limit_feature_button" -> "beauty_agent_iap_limit_feature_button"
                else -> {
                    // For other features, use the source passed in dic if present
                    dic?.get("source") as? String ?: "preprocessing_beauty_agent"
                }
            }
            // When dic is non-null, the caller's own map is changed and its "source" entry is
            // overwritten. Otherwise a new map is used.
            val sourceMap = dic ?: mutableMapOf()
            sourceMap["source"] = source
            this@BeautyAgentActivity.onGoCreditsIapPage(feature, guid, sourceMap)
        }

        override fun onFeatureEnded(feature: String, guid: String, dic: MutableMap<String, Any>?) {
            // The resolved name is what launchSubscribeStore receives below.
            val featureName = FeatureNameResolver.resolveFeatureName(feature, dic)

            // Registered before the store is launched, so it is in place when the purchase flow
            // reports back. The last statement clears the registration, so one registration runs
            // at most once.
            setOnAllowCallback {
                beautyAgentHelper?.updatePurchaseState()
                // Makes onResume do one more credit refresh after returning from the store.
                refreshOnResume = true

                // Force refresh of the subscription state, then refresh credit
                beautyAgentHelper?.refreshSubscriptionState(true) { subscriptionId ->
                    Log.info(TAG, "afterIapSuccessRunnable refreshed subscriptionId=$subscriptionId")
                    // Refresh credit with retry
                    beautyAgentHelper?.refreshUserCreditWithRetry("afterIapSuccessRunnable forceRefreshSubId")
                } ?: beautyAgentHelper?.refreshUserCreditWithRetry("afterIapSuccessRunnable")
                setOnAllowCallback(null)
            }

            // Opens the store for the resolved feature name. The allow callback above runs later,
            // after a purchase is allowed.
            this@BeautyAgentActivity.launchSubscribeStore(featureName)
        }
    }

    private fun logEntryEvent() {
        super.logPageView(YMKFeatures.EventFeature.BeautyAgent, YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
    }

    /**
     * Builds the helper from the current copied buffer, the stored image path (null when there is
     * no source id), the entry source and the deeplink. It returns the helper's resultFlow, which
     * becomes the last step of the init chain in onCreate.
     */
    private fun createBeautyAgentHelper(): SingleSource<String> {
        val imagePath = if (sourceImageId != 0L) {
            getSourceImagePath(sourceImageId)
        } else {
            null
        }

        beautyAgentHelper = AIBeautyAgentHelper(
            this,
            helperCallback,
            sourceImageWrapper,
            sourceImageId,
            imagePath,
            entrySource,
            deeplink
        )
        // Falls back to an error Single when resultFlow is null, which sends the chain to
        // onInitError.
        return beautyAgentHelper?.resultFlow ?: Single.error(IllegalStateException("Failed to create AIBeautyAgentHelper"))
    }

    fun initEngineWithCallback() {
        // initFlutterEngine runs only from the ensureInitialized callback, after Flutter setup is
        // done.
        FlutterUtils.instance.ensureInitialized(this) { initFlutterEngine() }
    }

    private fun attachFlutterFragment() {
        // Does nothing once the activity is finishing or destroyed, so no fragment transaction is
        // started on a dead host.
        if (!isFinishing && !isDestroyed) {
            // Reuses a fragment already added under FRAGMENT_TAG so a second one is not stacked. A
            // new one is built only when an engine is cached under engineId.
            flutterFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as FlutterFragment?
            if (flutterFragment == null && FlutterEngineCache.getInstance().contains(engineId)) {
                flutterFragment = FlutterFragment.withCachedEngine(engineId)
                    .renderMode(RenderMode.surface)
                    .build()
                supportFragmentManager.beginTransaction()
                    .add(R.id.flutterContainer, flutterFragment!!, FRAGMENT_TAG)
                    .commitAllowingStateLoss()
            }
        }
    }

    override fun handleBackPress() {
        val fragment = flutterFragment
        // When the fragment exists, the back press goes to Flutter, which handles its own
        // navigation. Without a fragment the screen just finishes.
        if (fragment != null) {
            iapFlowPending = true
            fragment.onBackPressed()
        } else {
            iapFlowPending = false
            finishIfRootTask()
        }
    }

    override fun finishIfRootTask(): Boolean {
        // When this is the last activity, LauncherActivity is started first so closing this screen
        // does not leave the task empty. The method always returns true.
        if (Globals.isLastActivity(this)) {
            startActivity(Intent().apply { setClass(applicationContext, LauncherActivity::class.java) })
        }
        finish()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Shown before super.onCreate and closed in the Rx chain's doFinally. The interactive
        // indicator's observer closes it, finishes the activity and returns false.
        val busySession = (showBusyIndicator(500L, 0) as CustomBusySession).apply {
            setInteractive(true)
            setObserver {
                close()
                finishIfRootTask()
                iapFlowPending = false
                false
            }
        }
        // Passing null instead of the saved bundle means the superclass restores no saved state,
        // such as fragments. attachFlutterFragment then adds the Flutter fragment again.
        super.onCreate(null)
        sourceImageId = intent.getLongExtra("SOURCE_IMAGE_ID", 0L)

        // With no source image, the last cached path and the stored applied effect are cleared so
        // a new session does not reuse stale data.
        if (sourceImageId == 0L) {
            // No source image provided: clear cached state
            clearLastSourceImage()
            AIBeautyAgentHelper.clearAppliedEffectFromPreferences()
        }
        // Runs after the clearing above, so an effect carried by this intent is stored again
        // rather than wiped.
        handleIntentEffect(intent)

        // Require entry source for correct configuration; fail-fast if missing
        val entrySrc = intent.getSerializableExtra("ENTRY_SOURCE")
        // Finishes before any setup when the extra is missing. entrySource then stays
        // uninitialized, which is why onDestroy checks isInitialized.
        if (entrySrc == null) {
            Log.error(TAG, "Missing required ENTRY_SOURCE extra")
            finish()
            return
        }
        entrySource = entrySrc as AIHelper.EntrySource
        deeplink = intent.getStringExtra("deeplink")

        logEntryEvent()
        PreferenceHelper.setEditPageBeautyAgentNewIconShown(true)
        AppSettings.markAiAgentTabNew()
        // The cast is nullable, so a missing lobby_tab extra gives null.
        lobbyTab = intent.getSerializableExtra("lobby_tab") as YMKPageViewFeatureRoomEvent.LobbyTab?
        YMKPageViewFeatureRoomEvent.newBuilder()
            .setFeature(YMKFeatures.EventFeature.BeautyAgent)
            .setLobbyTab(lobbyTab)
            .logEvent()

        // Check network status, if no network, show dialog and disable all functionality
        if (YMKNetworkAPI.isNetworkAvailable()) {
            // If the network task manager fails to initialize, the error becomes an empty string
            // after a toast, so setup continues. The image copy runs on the io scheduler.
            // doFinally closes the busy indicator once that step succeeds or fails. The GDPR and
            // permission check and the helper creation run on the main thread. Success starts the
            // Flutter engine, and any error finishes the screen. The disposable is tracked through
            // addDisposable.
            FutureConverter.toSingle(NetworkTaskManagerProvider.getNetworkTaskManager().getInitFuture(), CallingThread.MAIN)
                .onErrorReturn { error ->
                    Log.errorWithThrowable(TAG, "Network initialization error, continuing with basic functionality", error)
                    ToastUtils.showToastResId(R.string.network_not_available)
                    ""
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .compose(RxHangUpSingle.hangUp(ConditionalGuards.of(this)))
                .flatMap { prepareImageBuffer(it) }
                .doFinally { busySession.close() }
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { createNetworkCheckSingle(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { initHelperSingle(it) }
                .subscribe(
                    { onInitSuccess(it) },
                    { onInitError(it) }
                )
                .run(::addDisposable)
        } else {
            // Without a network, both a button click and dismissing the dialog finish the screen.
            showErrorDialog(
                this,
                getString(R.string.network_not_available),
                DialogInterface.OnClickListener { dialog, _ ->
                    dismissDialogAndFinish(dialog)
                },
                DialogInterface.OnDismissListener { dialog ->
                    dismissDialogAndFinish(dialog)
                }
            )
        }
    }

    /**
     * Always emits true. When the view engine has no buffer for sourceImageId, the chain continues
     * and sourceImageWrapper stays null.
     */
    private fun prepareImageBuffer(@Suppress("UNUSED_PARAMETER") unused: String): Single<Boolean> {
        // Clone source image buffer
        val originImageWrapper = ViewEngine.getInstance().getImageBuffer(sourceImageId)
            ?: return Single.just(true) // Continue without source image when no preprocessed image is provided

        // Allocates a buffer with the same width, height and bytes per pixel, then copies the
        // pixels. Later changes to the view engine's buffer do not reach the helper.
        sourceImageWrapper = ImageBufferWrapper()
        sourceImageWrapper!!.allocate(
            originImageWrapper.width,
            originImageWrapper.height,
            originImageWrapper.bytesPerPixel
        )
        CImageBuffer.copy(
            originImageWrapper.imageBuffer,
            sourceImageWrapper!!.imageBuffer
        )
        return Single.just(true)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun initHelperSingle(shouldAsk: Boolean): SingleSource<String> {
        // The boolean from the permission step is ignored; the helper is always created.
        return createBeautyAgentHelper()
    }

    private fun onInitSuccess(@Suppress("UNUSED_PARAMETER") result: String) {
        Log.verbose(TAG, "Initialization success")
        // The helper's result string is ignored; success only starts the Flutter setup.
        initEngineWithCallback()
    }

    private fun onInitError(e: Throwable) {
        Log.errorWithThrowable(
            TAG,
            "Initialization failed",
            e
        )
        // Any failure in the init chain, including a helper error, closes the screen.
        finishIfRootTask()
    }

    // Create a Single that completes after the GDPR check and photo permission flow
    private fun createNetworkCheckSingle(@Suppress("UNUSED_PARAMETER") preloaded: Boolean): SingleSource<Boolean> {
        // Emits true only after checkGdprThenRun and then ensurePhotoPermission invoke their
        // callbacks. Until then the chain waits at this step.
        return Single.create<Boolean> { emitter ->
            checkGdprThenRun {
                ensurePhotoPermission {
                    emitter.onSuccess(true)
                }
            }
        }
    }

    private fun showCreditDialog(credits: Int) {
        // Passes the credit count to the bind-account dialog on this activity's fragment manager.
        creditViewModel.showBindAccountDialog(supportFragmentManager, credits)
    }

    // Cache the applied effect from the intent, if present
    fun handleIntentEffect(intent: Intent?) {
        // Does nothing when the effect extra is absent or blank. The image path comes from the
        // intent's own SOURCE_IMAGE_ID, not from the sourceImageId field, and is null when that id
        // is 0.
        val effect = intent?.getStringExtra("beautyAgentAppliedEffect")
        if (!effect.isNullOrBlank()) {
            val imageId = intent?.getLongExtra("SOURCE_IMAGE_ID", 0L) ?: 0L
            val imagePath = if (imageId != 0L) {
                getSourceImagePath(imageId)
            } else {
                null
            }
            AIBeautyAgentHelper.storeAppliedEffectToPreferences(effect, imagePath)
        }
    }

    fun ensureModelReady(modelType: ModelDownloadDialog.ModelType, successCallback: () -> Unit) {
        // SOD and Clair share one check. When the DETECT_MODEL_SETTING preference equals Clair,
        // readiness comes from ModelLoader. Otherwise, including the Default fallback, it comes
        // from SodModelLoader. Because the when is an expression over the enum, a new ModelType
        // will not compile until it is handled here.
        val isReady = when (modelType) {
            ModelDownloadDialog.ModelType.SOD, ModelDownloadDialog.ModelType.Clair ->
                if (PreferenceHelper.readStringChecked("DETECT_MODEL_SETTING", AiDetectModel.Default.toString()) ==
                    AiDetectModel.Clair.toString()
                ) {
                    ModelLoader.isModelDownloaded()
                } else {
                    SodModelLoader.isModelReady()
                }
            ModelDownloadDialog.ModelType.BodyTuner -> BodyTunerModelLoader.isModelReady()
            ModelDownloadDialog.ModelType.PhotoRepair -> PhotoRepairModelLoader.isModelReady()
            ModelDownloadDialog.ModelType.AiRemoval -> ContentAwareFill.getInstance().isModelReady()
            ModelDownloadDialog.ModelType.AiSkinCare -> SkinCareAiFileDownloader.instance.areAllModelsDownloaded()
            ModelDownloadDialog.ModelType.VALSAVEL -> FaceliftModelLoader.isModelReady()
        }
        if (isReady) {
            // A ready model calls successCallback at once, with no dialog.
            successCallback()
            return
        }
        ModelHelper.showDownloadDialog(
            modelType,
            supportFragmentManager,
            baseContext,
            object : ModelDownloadDialog.DownloadListener {
                override fun onDownloadResult(isSuccess: Boolean) {
                    // A successful download calls the same callback. A failed one shows an error
                    // dialog that finishes the screen on click or dismiss.
                    if (isSuccess) {
                        successCallback()
                    } else {
                        val activity = this@BeautyAgentActivity
                        activity.showErrorDialog(
                            activity,
                            activity.getString(R.string.network_not_available),
                            DialogInterface.OnClickListener { dialog, _ ->
                                activity.dismissDialogAndFinish(dialog)
                            },
                            DialogInterface.OnDismissListener { dialog ->
                                activity.dismissDialogAndFinish(dialog)
                            }
                        )
                    }
                }
            }
        ) {}
    }

    private fun initFlutterEngine() {
        try {
            // Gets the engine cached under engineId or creates it. It is registered with
            // BeautyAgentEngineRegistry, and the helper plus the utility handlers are bound on its
            // dart executor. releaseFlutterEngine later removes them by passing null.
            val engine = FlutterUtils.instance.getOrCreateEngine(this, engineId, baseEngineId)
            BeautyAgentEngineRegistry.register(engine)
            PigeonBeautyAgent.BeautyAgentApi.setUp(engine.dartExecutor, beautyAgentHelper)
            PigeonIapWebPage.IapWebPageCallbackApi.setUp(engine.dartExecutor, IapWebPageApiImpl())
            PigeonEventUtils.EventUtilsSetup.setUp(engine.dartExecutor, EventUtilsApiImpl())
            PigeonMisc.MiscCallbackApi.setUp(engine.dartExecutor, MiscApiImpl())
            PigeonTraceUtils.TraceUtilsApi.setUp(engine.dartExecutor, TraceUtilsApiImpl())
            PigeonMetricsUtilsApi.MetricsUtilsCallbackApi.setUp(engine.dartExecutor, MetricsUtilsApiImpl())
            AiNotificationCallbackApi.setUp(engine.dartExecutor, AINotificationResultUtility)
            bindFlutterChannel(engine.dartExecutor)
            flutterEngine = engine
            val dartExecutor = engine.dartExecutor
            // When the executor is null, the screen logs and finishes before the feature-room API
            // is built.
            if (dartExecutor == null) {
                Log.error(TAG, "Failed to get Flutter dart executor")
                finishIfRootTask()
                return
            }
            val api = PigeonFlutterFeatureRoom.FlutterFeatureRoomApi(dartExecutor)
            // Must come before observeCreditViewModel, whose first read of creditViewModel runs
            // the factory that takes this API.
            flutterFeatureRoomApi = api
            beautyAgentHelper?.setFlutterFeatureRoomApi(api)
            observeCreditViewModel()
            attachFlutterFragment()
        } catch (e: Exception) {
            Log.errorWithThrowable(TAG, "Error initializing Flutter engine", e)
            ToastUtils.showToastResId(R.string.network_not_available)
            finishIfRootTask()
        }
    }

    private fun observeCreditViewModel() {
        // Loading state
        creditViewModel.getLoadingState().observe(this) { isLoading ->
            if (isLoading) {
                LoadingPopupHelper.showLoadingPopup(this, null)
            } else {
                LoadingPopupHelper.dismissLoadingPopup()
            }
        }

        // Buy credit alert data
        creditViewModel.getDialogData().observe(this) { state ->
            if (state != null && creditDialog == null) {
                val creditDialog1 = BuyCreditToast(this, state.addedCredits, state.email)
                creditDialog = creditDialog1
                creditDialog1.show()
                lifecycleScope.launch {
                    delay(2000)
                    creditDialog?.dismiss()
                    creditDialog = null
                    creditViewModel.clearDialogData()
                }
            }
        }

        observeCredits(creditViewModel)
    }

    // Clear last source image when no preprocessed image is provided
    fun clearLastSourceImage() {
        // Writes an empty string under the "_last" key. A failure is logged as a warning and not
        // rethrown.
        runCatching {
            PreferenceHelper.writeStringIfNotNull(
                "beautyAgent_sourceImagePath_last",
                ""
            )
        }.onFailure {
            Log.warnWithThrowable(TAG, "Failed to clear BeautyAgent last cached source image", it)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent ensures that recreate and later getIntent calls see the new extras. The effect
        // is cached before any restart.
        setIntent(intent)
        handleIntentEffect(intent)
        // Check if sourceImageId has changed
        val newSourceImageId = intent.getLongExtra("SOURCE_IMAGE_ID", 0L)
        // Restarts only for a non-zero id that differs from the current one. An id of 0 or the
        // same id keeps the running session. The recreated instance reads the intent again and
        // gets a new engineId.
        if (newSourceImageId != 0L && newSourceImageId != sourceImageId) {
            // Update the source image ID and recreate the activity with new data
            sourceImageId = newSourceImageId
            // Restart the entire initialization process
            recreate()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every activity result to the helper, which handles the capture results.
        beautyAgentHelper?.onCaptureResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // A one-shot refresh requested by the IAP allow callback.
        if (refreshOnResume) {
            refreshOnResume = false
            beautyAgentHelper?.refreshUserCreditWithRetry("onResume afterIap")
        }
        // Skip routine credit refresh when returning from SkinCare cam
        if (beautyAgentHelper?.consumePendingFlag() == true) {
            Log.info(TAG, "onResume: returning from SkinCare cam, skipping routine credit refresh")
            return
        }
        if (SessionState.hasState()) {
            // Runs the credit prompt only when a session state exists and the engine is set up.
            // The callback's result becomes the Int credit count passed to the bind-account
            // dialog.
            if (flutterEngine != null) {
                creditViewModel.checkCreditsAndPrompt(this) { result ->
                    showCreditDialog(result.toInt())
                }
                creditViewModel.getUserToken(false)
            }
        }
    }

    override fun onDestroy() {
        // Resets the shared makeup and beauty modes whatever the entry source.
        StatusManager.getSharedInstance().setMakeupModeAndNotify(MakeupMode.UNDEFINED, false)
        StatusManager.getSharedInstance().setBeautyMode(BeautyMode.UNDEFINED)
        // Only a screen opened from photo edit refreshes the edit activity's image and toolbar.
        if (::entrySource.isInitialized && entrySource == AIHelper.EntrySource.photo_edit) {
            Globals.getInstance().getEditViewActivity<EditViewActivity>()?.refreshImageState()
            Globals.getInstance().getEditViewActivity<EditViewActivity>()?.resetToolbarState()
        }
        beautyAgentHelper?.onDestroy()
        beautyAgentHelper = null
        creditDialog?.dismiss()
        creditDialog = null

        FlutterUtils.instance.detach(this)
        val flutterFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
        if (flutterFragment != null) {
            // Removes the fragment synchronously so it is gone before the engine it uses is
            // destroyed below.
            supportFragmentManager.beginTransaction().remove(flutterFragment).commitNowAllowingStateLoss()
        }
        releaseFlutterEngine()
        this.flutterFragment = null
        super.onDestroy()
        // The copied buffer is released last, after super.onDestroy.
        sourceImageWrapper?.release()
        sourceImageWrapper = null
    }

    // Release and cleanup already initialized Flutter engine resources.
    private fun releaseFlutterEngine() {
        // If the engine reference is not kept, try to retrieve it by id
        val engine = flutterEngine ?: FlutterEngineCache.getInstance().get(engineId)
        engine?.let {
            // Passing null to each setUp clears the handler bound in initFlutterEngine.
            PigeonBeautyAgent.BeautyAgentApi.setUp(it.dartExecutor, null)
            PigeonIapWebPage.IapWebPageCallbackApi.setUp(it.dartExecutor, null)
            PigeonEventUtils.EventUtilsSetup.setUp(it.dartExecutor, null)
            PigeonMisc.MiscCallbackApi.setUp(it.dartExecutor, null)
            PigeonTraceUtils.TraceUtilsApi.setUp(it.dartExecutor, null)
            PigeonMetricsUtilsApi.MetricsUtilsCallbackApi.setUp(it.dartExecutor, null)
            AiNotificationCallbackApi.setUp(it.dartExecutor, null)
            bindFlutterChannel(it.dartExecutor)
            BeautyAgentEngineRegistry.unregister(it)
        }

        // Called even when no engine was found, with the same id used to create it.
        FlutterUtils.instance.destroyEngine(engineId)
        flutterEngine = null
    }

    fun dismissDialogAndFinish(dialog: DialogInterface) {
        // Dismisses first, then leaves through finishIfRootTask so the launcher is started when
        // this is the last activity.
        dialog.dismiss()
        finishIfRootTask()
    }
}
