/*
 * Hosts the AI clothing feature room. It loads the source image buffer, builds an AIClothingHelper
 * around it, then starts a cached Flutter engine, wires the Pigeon host APIs to the helper and
 * utility handlers, and shows a FlutterFragment. onCreate fixes the order: check the network, wait
 * for the network task manager's init future, fetch the buffer on an IO thread, then call
 * initClothingHelper, whose callback runs initFlutterOnMain. flutterFeatureRoomApi is assigned
 * only in initFlutterEngine, and creditViewModel's factory reads it, so the view model must not be
 * touched before the engine is set up. onSave hands results to EditViewActivity, onDestroy
 * unregisters the channels and releases the engine, and finish releases the shared image buffers.
 */
package com.torletro.youcammakeup.activity.aiActivities

import request.signing.YcePreferences
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import androidx.activity.viewModels
import androidx.annotation.MainThread
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.EventHelper
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.flutter.AiNotificationCallbackApi
import com.torletro.youcammakeup.flutter.PigeonAIClothing
import com.torletro.youcammakeup.flutter.PigeonAIImageToVideo
import com.torletro.youcammakeup.flutter.PigeonEventUtils
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.flutter.PigeonIapWebPage
import com.torletro.youcammakeup.flutter.PigeonTraceUtils
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.unit.BusySession
import com.torletro.youcammakeup.utility.AIClothingHelper
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.AIHelper.EntrySource
import com.torletro.youcammakeup.utility.AIImageToVideoHelper
import com.torletro.youcammakeup.utility.CloudSettingsHelper
import com.torletro.youcammakeup.utility.FlutterEventApi as EventUtilsHandler
import com.torletro.youcammakeup.utility.FlutterUtils as FlutterEngineManager
import com.torletro.youcammakeup.utility.HistoryPageHelper
import com.torletro.youcammakeup.utility.IapWebPageHandler
import com.torletro.youcammakeup.utility.FlutterTraceUtilsApiImpl as TraceUtilsHandler
import com.torletro.youcammakeup.utility.ainotification.AINotificationResultUtility
import com.torletro.youcammakeup.utility.deeplab.ModelHelper
import com.torletro.youcammakeup.viewmodel.CreditSystemViewModel
import com.torletro.youcammakeup.widgetpool.dialogs.ModelDownloadDialog
import com.renvivel.credit.BuyCreditToast
import com.renvivel.credit.CreditTutorialDialog
import com.renvivel.event.SignInPageEvent
import com.renvivel.signup.BottomSheetSignUpFragment
import com.renvivel.utils.YceDialogHelper as LoadingDialogUtils
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.YceUserInfo
import com.pf.common.concurrent.CallingThread
import com.pf.common.rx.hangup.RxHangUpSingle
import com.pf.common.utility.HangUpUtils
import com.pf.common.utility.Log
import com.pf.common.utility.NetworkUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import app.preferences.AppSettings
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngine
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.multilayer.IntentLauncher
import model.loader.BodyTunerModelLoader
import futures.FutureSingles
import io.reactivex.Single
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Passed to AIClothingHelper as its UiActionListener (the `this` arguments in initClothingHelper),
 * so the helper reaches back into the activity through the overrides below.
 */
open class AiClothingActivity : AiFeatureRoomActivity(), AIClothingHelper.UiActionListener {
    /**
     * Read from the SOURCE_IMAGE_ID extra and defaults to 0. If ViewEngine holds no buffer under
     * this id, the load in onCreate fails and the activity closes.
     */
    private var sourceImageId: Long = 0
    /**
     * The ENTRY_SOURCE extra is required: a missing or wrong-typed value throws in onCreate.
     * onDestroy reads it to decide whether to refresh EditViewActivity.
     */
    lateinit var entrySource: EntrySource
    /**
     * Non-null only between initFlutterEngine and releaseFlutterEngine; onResume treats non-null
     * as "engine setup finished".
     */
    var flutterEngine: FlutterEngine? = null
    /**
     * Stays null until the source buffer is loaded, so later calls go through safe calls.
     */
    private var clothingHelper: AIClothingHelper? = null
    /**
     * Set by addFlutterFragment; handleBackPress forwards back presses to it when it is non-null.
     */
    private var flutterFragment: FlutterFragment? = null
    /**
     * Created lazily on first access with a factory that passes flutterFeatureRoomApi. Because
     * that property is lateinit, the first access must come after initFlutterEngine assigns it.
     * Any other ViewModel class throws IllegalArgumentException.
     */
    val creditViewModel: CreditSystemViewModel by viewModels {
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
    /**
     * Each instance takes a fresh number from the companion counter. For example, the first
     * instance gets "aiClothingMain0" and the next "aiClothingMain1", so two instances never ask
     * for the same cached engine id.
     */
    open val engineId: String = "aiClothingMain${nextId()}"
    /**
     * Built in initFlutterEngine from the engine's dartExecutor and shared with both the helper
     * and the credit view model.
     */
    lateinit var flutterFeatureRoomApi: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi

    /**
     * Holds the toast currently on screen; while it is non-null, further dialog data shows no new
     * toast.
     */
    private var freeCreditHelper: BuyCreditToast? = null
    /**
     * Assigned on an IO thread inside the onCreate chain and read later on the main thread by
     * initClothingHelper.
     */
    lateinit var mSourceImageBuffer: ImageBufferWrapper
    private var lobbyTab: YMKPageViewFeatureRoomEvent.LobbyTab? = null
    /**
     * True while a back press has been handed to the Flutter fragment; onBack clears it.
     */
    private var pendingFinish = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Closed in doFinally, whether the buffer lookup succeeds or fails.
        val busySession: BusySession = showBusyIndicator()

        sourceImageId = getIntent().getLongExtra("SOURCE_IMAGE_ID", 0)
        entrySource = getIntent().getSerializableExtra("ENTRY_SOURCE")!! as EntrySource

        // Passing null instead of savedInstanceState means the base class and its fragment manager
        // restore no saved state, so after recreation addFlutterFragment adds the Flutter fragment
        // anew.
        super.onCreate(null)
        AppSettings.markAiClothingTileNew()
        PreferenceHelper.setEditPageAiClothingNewIconShown(true)

        // check network connection
        if (!YMKNetworkAPI.isNetworkAvailable()) {
            val msg = getString(R.string.network_not_available)
            showErrorDialog(this, msg, /* Positive Action */ { dialog, _ ->
                dismissDialogAndClose(dialog)
            }, /* Cancellable Action */ { dialogInterface ->
                dismissDialogAndClose(dialogInterface)
            })
        } else {
            // The init future is turned into a Single and the chain is tied to the activity's
            // lifetime by hangUp. It then moves to an IO thread for the buffer lookup and returns
            // to the main thread for helper and Flutter setup. Any error is logged and closes the
            // activity via onBack.
            FutureSingles.toSingle(NetworkTaskManagerProvider.getNetworkTaskManager().getInitFuture(), CallingThread.MAIN)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxHangUpSingle.hangUp(HangUpUtils.fromActivity(this)))
                .observeOn(Schedulers.io())
                .flatMap {
                    // take the source image buffer kept by ViewEngine
                    ViewEngine.getInstance().getImageBuffer(sourceImageId)?.let { buffer ->
                        mSourceImageBuffer = buffer
                    }
                        ?: throw IllegalStateException("sourceBuffer == null")
                    Single.just(true)
                }.doFinally {
                    busySession.close()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // initFlutterOnMain is passed to the helper's constructor as its afterInit
                    // Runnable, so Flutter setup depends on the helper running it.
                    initClothingHelper {
                        initFlutterOnMain()
                    }
                }, { e ->
                    Log.error("AiClothingActivity", "onCreate", e)
                    onBack()
                }).run {
                    addDisposable(this)
                }
        }

        // hide the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11 and above
            window.decorView.windowInsetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            // Support older than Android 11
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
    }

    /**
     * Resets the shared makeup and beauty modes to UNDEFINED. When launched from photo edit, it
     * refreshes the edit view's image and toolbar. The helper and engine are released after
     * super.onDestroy.
     */
    override fun onDestroy() {
        StatusManager.getSharedInstance().setMakeupModeAndNotify(MakeupMode.UNDEFINED, false)
        StatusManager.getSharedInstance().setBeautyMode(BeautyMode.UNDEFINED)

        if (entrySource == EntrySource.photo_edit) {
            val editViewActivity = Globals.getInstance().getEditViewActivity<EditViewActivity>()
            editViewActivity?.refreshImageState()
            editViewActivity?.resetToolbarState()
        }
        super.onDestroy()

        releaseClothingHelper()
        releaseFlutterEngine()
    }

    override fun onResume() {
        super.onResume()
        // Credit checks run only when the network is up and the engine is set; this guard also
        // keeps creditViewModel from being created before flutterFeatureRoomApi exists.
        val nw = NetworkUtils.isNetworkAvailable()
        if (nw && flutterEngine != null) {
            creditViewModel.checkCreditsAndPrompt(this) { credit ->
                creditViewModel.showBindAccountDialog(supportFragmentManager, credit)
            }
            creditViewModel.getUserToken(false)
        }
    }

    /**
     * Shared close path for the error dialogs' button and cancel actions.
     */
    fun dismissDialogAndClose(dialog: DialogInterface) {
        dialog.dismiss()
        onBack()
    }

    /**
     * finishIfRootTask here always finishes, so every onBack closes the activity and then clears
     * pendingFinish.
     */
    override fun onBack() {
        finishIfRootTask()
        pendingFinish = false
    }

    /**
     * Finishes unconditionally, whatever the task root is, and always reports true.
     */
    override fun finishIfRootTask(): Boolean {
        finish()
        return true
    }

    /**
     * Opens the history page on the CLOTHING tab whatever feature is passed, unlike the
     * image-to-video callback's version below, which can pick IMAGE_TO_VIDEO.
     */
    override fun openHistoryPage(feature: String?) {
        IntentLauncher.startHistoryPage(
            this,
            HistoryPageHelper.HistoryPageTab.CLOTHING,
            null,
            HistoryPageHelper.HistoryEntrySource.FEATURE_ROOM
        )
    }

    override fun onGoCreditsIapPage(feature: String, guid: String?, dic: Map<String, Any?>?) {
        super.onGoCreditsIapPage(feature, guid, dic)
    }

    // The helper's name for the credits store page.
    override fun goCreditsIapWebPage(feature: String, guid: String?, dic: MutableMap<String, Any>?) {
        onGoCreditsIapPage(feature, guid, dic)
    }

    override fun onClickSinglePhotoInPack(imageBytes: ByteArray) {
    }

    /**
     * Decodes the file on an IO thread into buffer -5, then on the main thread launches
     * image-to-video reading that same buffer, with the direct_launch tab. A null or empty
     * fromSource gives photo_edit; any other value, for example "clothing", gives
     * crosspromote_ai_cloth. A failure is only logged and nothing opens.
     */
    override fun openImageToVideoFeatureRoom(filePath: String?, fromSource: String?) {
        Single.fromCallable { }.subscribeOn(Schedulers.io())
            .flatMap {
                decodeSourceImage(filePath)
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val targetSource = if (fromSource.isNullOrEmpty()) {
                    EntrySource.photo_edit
                } else {
                    EntrySource.crosspromote_ai_cloth
                }
                IntentLauncher.startImageToVideoFromSource(
                    this,
                    targetSource,
                    -5L,
                    null,
                    YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch
                )
            }, {
                Log.warn("AiClothingActivity", "go to Image to Video fail.", it)
            }).run {
                addDisposable(this)
            }
    }

    /**
     * BitmapFactory.decodeFile returns null for an unreadable path rather than throwing. The catch
     * only covers thrown errors such as running out of memory, which fall back to a 1×1 ARGB_8888
     * bitmap so a buffer is still stored.
     */
    private fun decodeSourceImage(filePath: String?): Single<Boolean> {
        val bitmap = try {
            BitmapFactory.decodeFile(filePath)
        } catch (th: Throwable) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }
        // the decoded image is handed over to image-to-video through buffer -5
        ViewEngine.getInstance().putImageBuffer(-5L, ImageBufferWrapper(bitmap))

        return Single.just(true)
    }

    /**
     * Actions the helper's image-to-video flow calls back into while running inside this activity.
     */
    val imageToVideoCallback = object : AIImageToVideoHelper.UiActions {

        override fun getImageToVideoLaunchInternalInfoJson(): String? = null

        // Gives the lobby tab's string form, or an empty string when none is set.
        override fun getLobbyTabName(): String = lobbyTab?.toString() ?: ""

        // Stores guid as event extra info and registers allow and deny handlers before opening the
        // subscribe store under "preprocessing_image_to_video". Each handler clears the extra info
        // and unregisters its own callback.
        override fun goIapWebPage(
            feature: String,
            guid: String?,
            dic: Map<String, Any>?
        ) {
            EventHelper.setExtraInfo(guid)
            setOnAllowCallback { handleImageToVideoPreprocessing() }
            setOnDenyCallback { handleImageToVideoDeny() }
            launchSubscribeStore("preprocessing_image_to_video")
        }

        override fun performShareAction(actionType: String, entityId: String) = Unit

        // On allow, it tells the helper's image-to-video part that preprocessing may proceed.
        private fun handleImageToVideoPreprocessing() {
            clothingHelper?.imageToVideoHelper?.onPreprocessingAllowed()
            EventHelper.setExtraInfo(null)
            setOnAllowCallback(null)
        }

        private fun handleImageToVideoDeny() {
            EventHelper.setExtraInfo(null)
            setOnDenyCallback(null)
        }

        override fun ensureModelReady(onReady: () -> Unit) {
            // The Boolean from runIfModelReady is dropped; onReady runs either now or after a
            // successful download.
            runIfModelReady(onReady)
        }

        // Shows the sign-up sheet with the configured free-credit amount. Both success paths
        // report the current sign-in state from YcePreferences, refresh the user token and, after
        // a sign-up, update the free credit. On failure it only logs and does not call onResult;
        // cancelling reports false.
        override fun showSignUpDialog(onResult: (Boolean) -> Unit) {
            BottomSheetSignUpFragment.createInstance(
                BottomSheetSignUpFragment.Type.PROMOTE_SIGN_IN,
                getSignInFreeCredit(),
                SignInPageEvent.Source.image_to_video
            ).apply {
                setListener(object : BottomSheetSignUpFragment.SignUpListener {
                    override fun onSignInResult(
                        userInfo: YceUserInfo?,
                        failure: ApiFailure?,
                        isSignUp: Boolean
                    ) {
                        if (failure != null) {
                            failure.logFailure("AiClothingActivity")
                        } else {
                            onResult(YcePreferences.isSignIn())
                            creditViewModel.getUserToken()
                            if (isSignUp) creditViewModel.updateSignInFreeCredit()
                        }
                    }

                    override fun onSignedIn(userInfo: YceUserInfo?, isSignUp: Boolean) {
                        onResult(YcePreferences.isSignIn())
                        creditViewModel.getUserToken()
                        if (isSignUp) creditViewModel.updateSignInFreeCredit()
                    }
                })
                setCancelCallback { onResult(false) }
                show(supportFragmentManager, tag)
            }
        }

        private fun getSignInFreeCredit(): Int {
            // A missing cloud config counts as 0 free credits.
            return CloudSettingsHelper.getSignInFreeCreditConfig()?.sign_in_free_credit ?: 0
        }

        // Reuses the tutorial dialog by its class-name tag. If none exists, it shows a new one; if
        // one is already added, it does nothing; if one exists but is not added, it shows that one
        // again. onResult is called at once and does not wait for the dialog to close.
        override fun showBuyCreditDialog(onResult: (Void?) -> Unit) {
            val fragment = supportFragmentManager
                .findFragmentByTag(CreditTutorialDialog::class.java.simpleName)
            when {
                fragment == null -> CreditTutorialDialog.newInstance()
                    .show(
                        supportFragmentManager,
                        CreditTutorialDialog::class.java.simpleName
                    )

                fragment.isAdded -> Unit
                else -> (fragment as? CreditTutorialDialog)?.show(supportFragmentManager, fragment.tag)
            }
            onResult(null)
        }

        override fun onBack() = this@AiClothingActivity.onBack()

        // Compares feature with IMAGE_TO_VIDEO's string form; a match opens that tab, and anything
        // else, null included, opens CLOTHING.
        override fun openHistoryPage(feature: String?) {
            IntentLauncher.startHistoryPage(
                this@AiClothingActivity,
                if (feature == HistoryPageHelper.HistoryPageTab.IMAGE_TO_VIDEO.toString()) {
                    HistoryPageHelper.HistoryPageTab.IMAGE_TO_VIDEO
                } else {
                    HistoryPageHelper.HistoryPageTab.CLOTHING
                },
                null,
                HistoryPageHelper.HistoryEntrySource.FEATURE_ROOM
            )
        }

        override fun goCreditsIapWebPage(
            feature: String,
            guid: String?,
            dic: Map<String, Any>?
        ) {
            // Uses the activity's store-page path, the same as the outer goCreditsIapWebPage.
            onGoCreditsIapPage(feature, guid, dic)
        }
    }

    override fun finish() {
        // Buffers -5 (image to video) and -13 are released on every exit path, including
        // after a save.
        ViewEngine.getInstance().releaseImage(-5L, false)
        ViewEngine.getInstance().releaseImage(-13L, false)
        super.finish()
    }

    /**
     * With all body tuner model files present, it runs onReady at once and returns true. Otherwise
     * it starts a download whose callback runs onReady only on success, and returns false right
     * away.
     */
    private fun runIfModelReady(onReady: () -> Unit): Boolean {
        if (BodyTunerModelLoader.hasAllModelFiles()) {
            onReady()
            return true
        }
        val listener = ModelDownloadCallback(onReady)
        ModelHelper.downloadBodyTuner(
            supportFragmentManager, baseContext, listener,
            { false },
            { }
        )
        return false
    }

    /**
     * Driven by the view model's loading state: true shows the loading popup and false dismisses
     * it.
     */
    private fun handleCreditPrompt(shouldShow: Boolean) {
        if (shouldShow) {
            LoadingDialogUtils.showLoadingPopup(this, null)
        } else {
            LoadingDialogUtils.dismissLoadingPopup()
        }
    }

    /**
     * Runs the deferred action after a successful download. A failed download shows the network
     * error dialog, which closes the activity on either button or on cancel.
     */
    private inner class ModelDownloadCallback(
        private val callback: () -> Unit
    ) : ModelDownloadDialog.DownloadListener {
        override fun onDownloadResult(isSuccess: Boolean) {
            if (isSuccess) {
                callback()
            } else {
                val msg = getString(R.string.network_not_available)
                showErrorDialog(this@AiClothingActivity, msg, { dialog, _ ->
                    dismissDialogAndClose(dialog)
                }, { dialog ->
                    dismissDialogAndClose(dialog)
                })
            }
        }
    }

    /**
     * Reads the optional "deeplink" extra and passes the activity as listener in two argument
     * positions. mSourceImageBuffer must already be assigned, or the lateinit read throws.
     */
    open fun initClothingHelper(afterInit: Runnable) {
        val deeplink = intent.getStringExtra("deeplink")
        clothingHelper = AIClothingHelper(
            mSourceImageBuffer,
            entrySource, this, afterInit, deeplink, this, imageToVideoCallback
        )
    }

    @MainThread
    open fun initFlutterOnMain() {
        // initFlutterEngine runs only when FlutterEngineManager calls back through runWhenReady.
        FlutterEngineManager.runWhenReady(this) { initFlutterEngine() }
    }

    /**
     * Registers every host API on the engine's dartExecutor before publishing the engine, the
     * feature room API and the fragment. The helper must already exist, because its instances are
     * what get registered; releaseFlutterEngine undoes these registrations with null handlers.
     */
    private fun initFlutterEngine() {
        Log.debug("AiClothingHelper", "initFlutterEngine")
        val flutterEngine = FlutterEngineManager.getOrCreateEngine(
            this,
            engineId,
            "aiClothingMain"
        )
        // Connect the Dart side with the Android side
        PigeonAIClothing.AiClothingApi.setUp(flutterEngine.dartExecutor, clothingHelper)

        PigeonAIImageToVideo.ImageToVideoHostApi.setUp(
            flutterEngine.dartExecutor,
            clothingHelper?.imageToVideoHelper
        )
        bindFlutterWithHelper(flutterEngine.dartExecutor)

        PigeonIapWebPage.IapWebPageCallbackApi.setUp(
            flutterEngine.dartExecutor,
            IapWebPageHandler()
        )
        PigeonEventUtils.EventUtilsSetup.setUp(
            flutterEngine.dartExecutor,
            EventUtilsHandler()
        )
        PigeonTraceUtils.TraceUtilsApi.setUp(
            flutterEngine.dartExecutor,
            TraceUtilsHandler()
        )
        AiNotificationCallbackApi.setUp(
            flutterEngine.dartExecutor,
            AINotificationResultUtility
        )

        // Stored only after all APIs are registered, so onResume's non-null check means the
        // handlers are in place.
        this.flutterEngine = flutterEngine
        flutterFeatureRoomApi = PigeonFlutterFeatureRoom.FlutterFeatureRoomApi(flutterEngine.dartExecutor!!)
        clothingHelper?.setFlutterFeatureRoomApi(flutterFeatureRoomApi)

        // This is the first use of creditViewModel on this path, and it comes after
        // flutterFeatureRoomApi is assigned, which the view model factory needs.
        observeCreditSystemViewModel()
        clothingHelper?.setDartExecutor(this.flutterEngine?.dartExecutor)

        // The fragment attaches to the engine cached under engineId, so the engine must be created
        // before this call.
        addFlutterFragment()
        creditViewModel.getUserToken(false)
    }

    fun addFlutterFragment() {
        // Stops here for a finishing or destroyed activity, so no fragment transaction is
        // committed for an activity that is going away.
        if (isFinishing || isDestroyed) return

        val tag = "CLOTHING_FRAGMENT"
        // An existing fragment with this tag is kept and reused instead of adding a second one.
        flutterFragment = supportFragmentManager.findFragmentByTag(tag) as FlutterFragment?
        if (flutterFragment != null) return

        // withCachedEngine makes the fragment use the engine cached under engineId instead of
        // creating its own; surface rendering is used.
        val fragment = FlutterFragment.withCachedEngine(engineId)
            .renderMode(RenderMode.surface)
            .build<FlutterFragment>()
        flutterFragment = fragment
        supportFragmentManager.beginTransaction()
            .add(R.id.flutterContainer, fragment, tag)
            .commit()
    }

    /**
     * Safe calls make this a no-op when the helper was never created, for example after a failed
     * buffer load.
     */
    open fun releaseClothingHelper() {
        clothingHelper?.onDestroy()
    }

    /**
     * Clears each handler registered in initFlutterEngine on the same executor, then releases the
     * engine by id. The release by id runs even when no engine was ever created.
     */
    open fun releaseFlutterEngine() {
        Log.debug("AiClothingHelper", "releaseFlutterEngine")
        flutterEngine?.let { engine ->
            PigeonAIClothing.AiClothingApi.setUp(engine.dartExecutor, null)

            PigeonAIImageToVideo.ImageToVideoHostApi.setUp(engine.dartExecutor, null)
            bindFlutterChannel(engine.dartExecutor)

            PigeonIapWebPage.IapWebPageCallbackApi.setUp(engine.dartExecutor, null)
            PigeonEventUtils.EventUtilsSetup.setUp(engine.dartExecutor, null)
            PigeonTraceUtils.TraceUtilsApi.setUp(engine.dartExecutor, null)
            AiNotificationCallbackApi.setUp(engine.dartExecutor, null)
        }
        FlutterEngineManager.releaseEngine(engineId)
        flutterEngine = null
    }

    /**
     * With a Flutter fragment present, the back press goes to the Flutter page and pendingFinish
     * marks that a close may follow. Without one, for example before setup, the activity closes at
     * once.
     */
    override fun handleBackPress() {
        val fragment = flutterFragment
        if (fragment != null) {
            pendingFinish = true
            fragment.onBackPressed()
        } else {
            pendingFinish = false
            onBack()
        }
    }

    /**
     * Returns the result to EditViewActivity: a result pair tagged TYPE_AI_CLOTHING with imgPath,
     * plus an AiClothingSetting built from params. It forwards BACK_TARGET_INTENT and a non-empty
     * naviBackTarget from the launching intent, then finishes, which also releases buffers -5 and
     * -13.
     */
    override fun onSave(imgPath: String, params: Map<String, Any>?) {
        Log.debug("AiClothingActivity", "applyAndBackToPhotoEdit, imgPath: $imgPath")
        Log.debug("AiClothingActivity", "applyAndBackToPhotoEdit, params: $params")
        val resultBundle = AIHelper.ResultUtils.createResultPair("TYPE_AI_CLOTHING", imgPath)
        val aiClothingSetting =
            AbstractMakeupState.AiClothingSetting(params)
        val targetIntent =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent?.getParcelableExtra(
                    getString(R.string.BACK_TARGET_INTENT),
                    Intent::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                intent?.getParcelableExtra<Intent>(getString(R.string.BACK_TARGET_INTENT))
            }
        val naviBackTarget = intent?.getStringExtra("naviBackTarget")
        // This local intent shadows the activity's intent, so both launching-intent reads above
        // must stay before it.
        val intent = Intent()
            .setClass(this, EditViewActivity::class.java)
            .putExtra("RESULT_IMAGE_PATH", resultBundle)
            .putExtra("AI_CLOTHING_SETTING", aiClothingSetting)
        targetIntent?.let {
            intent.putExtra(getString(R.string.BACK_TARGET_INTENT), targetIntent)
        }
        if (!naviBackTarget.isNullOrEmpty()) {
            intent.putExtra(
                "naviBackTarget", naviBackTarget
            )
        }
        startActivity(intent)
        finish()
    }

    /**
     * Observes with the activity as lifecycle owner. The loading state toggles the popup, and
     * dialog data shows a BuyCreditToast for 2000 ms, then dismisses it, clears the field and asks
     * the view model to clear the data. The coroutine runs in lifecycleScope, so it is cancelled
     * with the activity.
     */
    fun observeCreditSystemViewModel() {
        creditViewModel.getLoadingState().observe(this) { isShowCreditPrompt ->
            handleCreditPrompt(isShowCreditPrompt)
        }

        creditViewModel.getDialogData().observe(this) { data ->
            if (data != null && freeCreditHelper == null) {
                freeCreditHelper =
                    BuyCreditToast(this, data.addedCredits, data.email)
                freeCreditHelper?.show()
                lifecycleScope.launch {
                    delay(2000)
                    freeCreditHelper?.dismiss()
                    freeCreditHelper = null
                    creditViewModel.clearDialogData()
                }
            }
        }

        observeCredits(creditViewModel)
    }

    companion object {
        /**
         * Shared by every instance in the process and starts at 0, so engine ids keep growing for
         * the process's lifetime.
         */
        private var sequenceId: Int = 0

        fun nextId(): Int = sequenceId++   // 後置 ++ 先回傳舊值，再 +1
    }
}
