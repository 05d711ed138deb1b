/*
 * Runs the AI hairstyle feature room as a Flutter screen over a private copy of a source image.
 * onCreate copies the ViewEngine buffer for SOURCE_IMAGE_ID on an io thread, builds an
 * AIHairStyleHelper over that copy, and once the engine is prepared creates a Flutter engine under
 * a per-instance id, registers the Pigeon host APIs on it and attaches a FlutterFragment. Flutter
 * calls come back through the helper into the UiAction methods here, which route to
 * EditViewActivity, the camera, the picker or a stored back-target intent depending on
 * entrySource. creditViewModel reads flutterFeatureRoomApi when it is created, so it must not be
 * touched before setupFlutterEngine has run. onDestroy clears every registration and destroys the
 * engine by the same id.
 */
package com.torletro.youcammakeup.activity.aiActivities

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowInsets

import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.AiHairStylePickerActivity
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.activity.LauncherActivity
import com.torletro.youcammakeup.activity.LibraryPickerActivity
import com.torletro.youcammakeup.clflurry.EventHelper
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.flutter.AiNotificationCallbackApi
import com.torletro.youcammakeup.flutter.PigeonAIHairstyle
import com.torletro.youcammakeup.flutter.PigeonAIImageToVideo
import com.torletro.youcammakeup.flutter.PigeonEventUtils
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.flutter.PigeonIapWebPage
import com.torletro.youcammakeup.flutter.PigeonTraceUtils
import com.torletro.youcammakeup.jniproxy.CImageBuffer
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.utility.AIHairStyleHelper
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.AIImageToVideoHelper
import com.torletro.youcammakeup.utility.CloudSettingsHelper
import com.torletro.youcammakeup.utility.DownloadUseUtils
import com.torletro.youcammakeup.utility.FlutterEventApi as EventUtilsHandler
import com.torletro.youcammakeup.utility.FlutterUtils as FlutterEngineHelper
import com.torletro.youcammakeup.utility.HistoryPageHelper
import com.torletro.youcammakeup.utility.IapWebPageHandler
import com.torletro.youcammakeup.utility.LooksFeatureFlags
import com.torletro.youcammakeup.utility.FlutterTraceUtilsApiImpl as TraceUtilsHandler
import com.torletro.youcammakeup.utility.ainotification.AINotificationResultUtility
import com.torletro.youcammakeup.utility.deeplab.ModelHelper
import com.torletro.youcammakeup.viewmodel.CreditSystemViewModel
import com.torletro.youcammakeup.widgetpool.dialogs.ModelDownloadDialog
import com.renvivel.credit.BuyCreditToast
import com.renvivel.credit.CreditTutorialDialog
import com.renvivel.event.SignInPageEvent
import com.renvivel.signup.BottomSheetSignUpFragment
import com.renvivel.utils.ProgressHelper
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.YceUserInfo
import com.pf.common.utility.Log
import com.pf.common.utility.NetworkUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngine

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import request.signing.YcePreferences
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import model.HairModelState
import app.multilayer.IntentLauncher
import startup.StartupInitializer

class AiHairStyleActivity : AiFeatureRoomActivity(), AIHairStyleHelper.UiAction {

    companion object {
        /**
         * Shared by all instances in the process and bumped once per activity construction, so
         * each activity gets a new engine id suffix even if an older instance has not yet
         * destroyed its engine.
         */
        private var counter = 0
        private fun nextCounter(): Int = counter++
    }

    /**
     * Set only in setupFlutterEngine and cleared in onDestroy; onResume treats null as "room not
     * ready yet".
     */
    private var flutterEngine: FlutterEngine? = null
    /**
     * ViewEngine id of the image to copy; 0 when the launch intent has no SOURCE_IMAGE_ID extra.
     */
    private var sourceImageId: Long = 0
    /**
     * Read from the launch intent before super.onCreate; the !! throws if ENTRY_SOURCE is missing,
     * and every routing decision below branches on this value.
     */
    private lateinit var entrySource: AIHelper.EntrySource
    /**
     * Non-null while a credit toast is showing, so further dialog data arriving within its 2 s
     * window is ignored.
     */
    private var creditSession: BuyCreditToast? = null
    private var lobbyTab: YMKPageViewFeatureRoomEvent.LobbyTab? = null
    private var helper: AIHairStyleHelper? = null
    private var flutterFragment: FlutterFragment? = null
    /**
     * Private copy of the source image made in copyBufferFromEngine; this activity owns it and
     * releases it in onDestroy.
     */
    private var imageBuffer: ImageBufferWrapper? = null
    /**
     * Assigned in setupFlutterEngine; ViewModelFactory reads it, so accessing it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var flutterFeatureRoomApi: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi

    /**
     * Created lazily on first access through ViewModelFactory, which needs flutterFeatureRoomApi
     * to be set already.
     */
    val creditViewModel: CreditSystemViewModel by viewModels { ViewModelFactory(this) }

    /**
     * True while a back press has been handed to Flutter; finish reads it to decide whether to
     * reopen the picker, and the apply and leave paths reset it.
     */
    private var backPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Shown before the buffer copy and closed in doFinally, so it goes away whether the copy
        // succeeds, fails or throws.
        val dialog = showBusyIndicator()
        sourceImageId = intent.getLongExtra("SOURCE_IMAGE_ID", 0L)
        entrySource = intent.getSerializableExtra("ENTRY_SOURCE")!! as AIHelper.EntrySource
        // Passing null instead of savedInstanceState means no saved fragment state is restored, so
        // attachFlutterFragment builds a new fragment for the new engine.
        super.onCreate(null)
        StartupInitializer.initialize()
        // Finishes any EditViewActivity instance registered in Globals before the room opens.
        finishEditViewActivity()

        // The missing-network case only shows a dialog; setup below continues either way.
        if (!YMKNetworkAPI.isNetworkAvailable()) {
            val errorMessage: String = getString(R.string.network_not_available)
            showErrorDialog(this, errorMessage, { dialog, _ -> dialog.dismiss() }, { dialog -> dialog?.dismiss() })
        }

        // The copy runs on an io thread; on success createHelper must run before initFlutterEngine
        // because setupFlutterEngine hands the helper to the Pigeon channels. A false result or an
        // exception finishes the activity.
        val disposable = Single
            .fromCallable {
                if (!copyBufferFromEngine()) return@fromCallable false
                return@fromCallable true
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                dialog.close()
            }
            .subscribe(
                { isSuccess ->
                    if (isSuccess) {
                        createHelper()
                        initFlutterEngine()
                    } else {
                        finish()
                    }
                },
                { throwable ->
                    Log.e("AiHairStyleActivity", "onCreate", throwable)
                    finish()
                }
            )

        addDisposable(disposable)

        // On API 30 and later the status bar is hidden through the insets controller; older
        // versions only get the low-profile flag, which dims the bar instead of hiding it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.windowInsetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
    }

    override fun onDestroy() {
        // The private image copy is released first, before the base teardown runs.
        imageBuffer?.release()
        super.onDestroy()
        helper?.destroy()
        // Each Pigeon API is set up again on the engine's executor, mostly with a null handler, so
        // Dart calls stop reaching the helper and this activity.
        flutterEngine?.let {
            PigeonAIHairstyle.AIHairstyleHostApi.setUp(it.dartExecutor, null)
            PigeonAIImageToVideo.ImageToVideoHostApi.setUp(it.dartExecutor, null)
            bindFlutterChannel(it.dartExecutor)
            PigeonIapWebPage.IapWebPageCallbackApi.setUp(it.dartExecutor, null)
            PigeonEventUtils.EventUtilsSetup.setUp(it.dartExecutor, null)
            PigeonTraceUtils.TraceUtilsApi.setUp(it.dartExecutor, null)
            AiNotificationCallbackApi.setUp(it.dartExecutor, null)
        }
        // Uses the same engineId that setupFlutterEngine passed to createEngine.
        FlutterEngineHelper.destroyEngine(engineId)
        flutterEngine = null
    }

    override fun onResume() {
        super.onResume()
        if (NetworkUtils.isNetworkAvailable()) {
            // Returns until the engine is set up, since touching creditViewModel earlier would
            // create it before flutterFeatureRoomApi exists.
            flutterEngine ?: return
            creditViewModel.checkCreditsAndPrompt(this) { count ->
                creditViewModel.showBindAccountDialog(supportFragmentManager, count)
            }
            creditViewModel.getUserToken(false)
        }
    }

    override fun finish() {
        // Leaving by back press from another entry reopens the picker
        if (entrySource != AIHelper.EntrySource.camera &&
            entrySource != AIHelper.EntrySource.photo_edit &&
            backPending) {
            Globals.getInstance().getEditViewActivity<EditViewActivity>()?.finish()
            openPicker()
        }
        // Every finish releases the buffer that openImageToVideo stores under id -5.
        ViewEngine.getInstance().releaseImage(-5L)
        super.finish()
    }

    override fun handleBackPress() {
        // With a Flutter fragment attached, the back press goes to Flutter and backPending marks
        // it, so that if Flutter then leaves the room, finish knows it came from a back press.
        // Without a fragment the room is left directly.
        flutterFragment?.let {
            backPending = true
            it.onBackPressed()
        } ?: run {
            backPending = false
            onLeave()
        }
    }

    /**
     * The file is decoded on an io thread. A Throwable during decoding is replaced by a 1x1 bitmap
     * so the image-to-video screen still opens, and the bitmap is stored under id -5, the id
     * passed to openImageToVideo.
     */
    override fun openImageToVideo(filePath: String?, fromSource: String?) {
        val disposable = Single
            .fromCallable { }
            .subscribeOn(Schedulers.io())
            .flatMap {
                val bitmap = try {
                    BitmapFactory.decodeFile(filePath)
                } catch (e: Throwable) {
                    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                }
                ViewEngine.getInstance().setImageBuffer(-5L, ImageBufferWrapper(bitmap))
                Single.just(true)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { _ ->
                    IntentLauncher.startImageToVideoFromSource(
                        this,
                        if (!fromSource.isNullOrEmpty()) AIHelper.EntrySource.crosspromote_ai_hairstyle
                        else AIHelper.EntrySource.photo_edit,
                        -5L,
                        null,
                        YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch,
                    )
                },
                { throwable ->
                    Log.e("AiHairStyleActivity", "go to Image to Video fail.", throwable)
                })
        addDisposable(disposable)
    }

    override fun openHistory(feature: String?) {
        IntentLauncher.startHistoryPage(
            this,
            HistoryPageHelper.HistoryPageTab.HAIRSTYLE,
            null,
            HistoryPageHelper.HistoryEntrySource.FEATURE_ROOM,
        )
    }

    override fun onFeatureAction(feature: String, guid: String?, dic: Map<String, Any>?) {
        // Forwards to the base class credits IAP page with the same arguments.
        super.onGoCreditsIapPage(feature, guid, dic)
    }

    override fun onApply(imgPath: String, enableWatermark: Boolean, aiHairStyleSetting: AbstractMakeupState.AiHairStyleSetting, isMoreColorsOption: Boolean) {
        backPending = false
        // direct_to_room rebuilds an edit session from the result file; every other entry source
        // sends the result back to EditViewActivity as intent extras.
        when (entrySource) {
            AIHelper.EntrySource.direct_to_room -> {
                startDirectToRoomEdit(imgPath)
            }

            else -> {
                returnResultToPhotoEdit(imgPath, enableWatermark, aiHairStyleSetting, isMoreColorsOption)
            }
        }
    }

    override fun onLeave(isMoreColorsOption: Boolean) {
        // For a beautyAgent back target, outside the more-colors case, the stored back-target
        // intent is tried first; when there is none the normal paths below run.
        if (isBeautyAgentTarget() && !isMoreColorsOption && returnToEditViewIfAvailable()) {
            backPending = false
            return
        }
        backPending = false
        // The more-colors case opens EditViewActivity with an empty result path, no setting and no
        // watermark, but with the more-color flag set.
        if (isMoreColorsOption) {
            val resultIntent = createResultIntent("", null, false, true)
            startActivity(resultIntent)
            finish()
        } else {
            onBackAction()
        }
        backPending = false
    }

    override fun onBackAction(): Boolean {
        // photo_edit goes back through the helper; camera finishes any EditViewActivity and
        // reopens the camera; every other source finishes it and opens the picker. All paths then
        // finish this activity and return true.
        when (entrySource) {
            AIHelper.EntrySource.photo_edit -> {
                helper?.backToEditView()
            }
            else -> {
                Globals.getInstance().getEditViewActivity<EditViewActivity>()?.finish()
                when (entrySource) {
                    AIHelper.EntrySource.camera -> {
                        returnToCamera()
                    }
                    else -> {
                        openPicker()
                    }
                }
            }
        }

        finish()
        return true
    }

    fun returnToCamera() {
        IntentLauncher.startCameraFromIntent(this)
    }

    /**
     * Handed to AIHairStyleHelper for its image-to-video part; most calls delegate back into this
     * activity.
     */
    private val imageToVideoCallback = object : AIImageToVideoHelper.UiActions {
        override fun getImageToVideoLaunchInternalInfoJson(): String? = null

        // Empty string when lobbyTab is null.
        override fun getLobbyTabName(): String = lobbyTab?.toString().orEmpty()

        override fun onBack() {
            this@AiHairStyleActivity.onLeave()
        }

        override fun showBuyCreditDialog(callback: (Void?) -> Unit) {
            // The dialog is looked up by tag so that a second copy is not stacked; one that is
            // found but not added is shown again. The callback runs at once, not when the dialog
            // closes.
            val fragmentByTag = supportFragmentManager.findFragmentByTag(CreditTutorialDialog::class.java.simpleName)

            if (fragmentByTag == null) {
                CreditTutorialDialog.newInstance()
                    .show(supportFragmentManager, CreditTutorialDialog::class.java.simpleName)
            } else if (!fragmentByTag.isAdded) {
                (fragmentByTag as? CreditTutorialDialog)?.show(supportFragmentManager, fragmentByTag.tag)
            }
            callback(null)
        }

        override fun performShareAction(actionType: String, entityId: String) {}

        override fun showSignUpDialog(callback: (Boolean) -> Unit) {
            // The free-credit count comes from cloud settings and falls back to 0 when the config
            // or its field is null; cancelling the sheet reports false.
            BottomSheetSignUpFragment.createInstance(BottomSheetSignUpFragment.Type.PROMOTE_SIGN_IN,
                CloudSettingsHelper.getSignInFreeCreditConfig()?.sign_in_free_credit ?: 0, SignInPageEvent.Source.image_to_video
            ).apply {
                setListener(SignUpResultCallback(callback, this@AiHairStyleActivity))
                setCancelCallback {
                    callback(false)
                }
            }.also { it.show(supportFragmentManager, it.tag) }
        }

        override fun ensureModelReady(successCallback: () -> Unit) {
            ensureModelDownloaded(successCallback)
        }

        override fun openHistoryPage(feature: String?) {
            IntentLauncher.startHistoryPage(
                this@AiHairStyleActivity,
                if (feature == HistoryPageHelper.HistoryPageTab.IMAGE_TO_VIDEO.toString())
                    HistoryPageHelper.HistoryPageTab.IMAGE_TO_VIDEO
                else
                    HistoryPageHelper.HistoryPageTab.HAIRSTYLE,
                null,
                HistoryPageHelper.HistoryEntrySource.FEATURE_ROOM
            )
        }

        override fun goCreditsIapWebPage(feature: String, guid: String?, dic: Map<String, Any>?) {
            this@AiHairStyleActivity.onFeatureAction(feature, guid, dic)
        }

        override fun goIapWebPage(feature: String, guid: String?, dic: Map<String, Any>?) {
            // The template guid stays in EventHelper while the store is open. Both the allow and
            // the deny callback clear it and unregister themselves so each runs at most once;
            // allow also cancels the image-to-video helper's work.
            EventHelper.setTemplateGuid(guid)
            setOnAllowCallback {
                helper?.getImageToVideoHelper()?.cancel()
                EventHelper.setTemplateGuid(null)
                setOnAllowCallback(null)
            }
            setOnDenyCallback {
                EventHelper.setTemplateGuid(null)
                setOnDenyCallback(null)
            }
            launchSubscribeStore("preprocessing_image_to_video")
        }
    }

    private fun createHelper() {
        // Defaults when the extras are missing: one face and face index -1, widened to Long for
        // the helper.
        val faceCount = intent.getIntExtra("face_count", 1)
        val faceIndex = intent.getIntExtra("face_index", -1).toLong()
        val preSelectedGuid = intent.getStringExtra("deeplink")
        // imageBuffer is non-null here because createHelper only runs after copyBufferFromEngine
        // returned true.
        helper = AIHairStyleHelper(imageBuffer!!,
            this,
            entrySource,
            faceCount,
            faceIndex,
            preSelectedGuid,
            imageToVideoCallback)
            .apply { setUiAction(this@AiHairStyleActivity) }
    }

    private fun isBeautyAgentTarget(): Boolean {
        // A missing extra gives false, since equals on a null String? receiver returns false for a
        // non-null argument.
        return intent?.getStringExtra("naviBackTarget").equals("beautyAgent", ignoreCase = true)
    }

    /**
     * The busy indicator appears only after a 500 ms delay. The result bitmap is stored under id
     * -14 and StatusManager is pointed at it before EditViewActivity opens with a looks template. An
     * empty look guid is used when the original look should be skipped.
     */
    fun startDirectToRoomEdit(imgPath: String) {
        val dialog = showBusyIndicator(500L, 0)

        // The empty first Completable only moves the chain onto an io thread before the bitmap is
        // loaded.
        val disposable = Completable.fromAction {
        }.subscribeOn(Schedulers.io())
            .andThen(Completable.fromAction {
                val bitmap = AIHelper.loadBitmap(imgPath).first
                val imageBuffer = ImageBufferWrapper()
                imageBuffer.setBitmap(bitmap)
                ViewEngine.getInstance().setImageBuffer(-14L, imageBuffer)
                StatusManager.getInstance().setImageId(-14L, null)
            })
            .observeOn(AndroidSchedulers.mainThread())
            .andThen(Completable.fromAction {
                Intent().setClass(this@AiHairStyleActivity, EditViewActivity::class.java)
                    .putExtra(
                        "EXTRA_KEY_DOWNLOADED_TEMPLATE",
                        DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                            .setGuid(if (LooksFeatureFlags.isEnabled()) "" else "default_original_looks")
                            .makeupMode(MakeupMode.LOOKS)
                            .beautyMode(BeautyMode.UNDEFINED)
                            .build()
                    )
                    .apply {
                        dialog.close()
                        startActivity(this)
                    }
                finish()
            })
            .subscribe({
            }, { throwable ->
                Log.w("AiHairStyleActivity", "startEditView fail.", throwable)
            })
        addDisposable(disposable)
    }

    fun returnResultToPhotoEdit(imgPath: String, enableWatermark: Boolean, aiHairStyleSetting: AbstractMakeupState.AiHairStyleSetting, isMoreColorsOption: Boolean) {
        Log.d("AiHairStyleActivity", "applyAndBackToPhotoEdit, imgPath: $imgPath")
        val resultIntent = createResultIntent(imgPath, aiHairStyleSetting, enableWatermark, isMoreColorsOption)
        startActivity(resultIntent)
        finish()
    }

    fun finishEditViewActivity() {
        Globals.getInstance().getEditViewActivity<EditViewActivity>()?.finish()
    }

    fun createResultIntent(resultImagePath: String,
                           aiHairStyleSetting: AbstractMakeupState.AiHairStyleSetting?,
                           enableWatermark: Boolean,
                           isMoreColorsOption: Boolean): Intent {
        // The result path is wrapped as a pair tagged TYPE_AI_HAIRSTYLE.
        val retouchResultPath = AIHelper.createResultPair("TYPE_AI_HAIRSTYLE", resultImagePath)
        // Saves also the retouch image (before clicking the AI Hair Style tool image) to support editing again.
        val inputRetouchFile = helper?.getInputImagePath()?.takeUnless { it.isBlank() }
        val backTargetKey = getString(R.string.BACK_TARGET_INTENT)
        // The back-target extra is forwarded only when it is an Intent; any other value under that
        // key is dropped by the safe cast.
        val routerExtra = intent?.extras?.get(backTargetKey) as? Intent

        val naviBackTarget = intent?.getStringExtra("naviBackTarget")
        return Intent().setClass(this, EditViewActivity::class.java)
            .putExtra("RESULT_IMAGE_PATH", retouchResultPath)
            .putExtra("AI_HAIRSTYLE_SETTING", aiHairStyleSetting)
            .putExtra("ENABLE_WATERMARK", enableWatermark)
            .putExtra("AI_HAIRSTYLE_MORE_COLOR", isMoreColorsOption)
            .apply {
                inputRetouchFile?.let { retouchFile -> putExtra("RESULT_BEFORE_IMAGE_PATH", retouchFile) }
                routerExtra?.also {
                    putExtra(backTargetKey, it)
                }
                // naviBackTarget is forwarded only when it is non-null and non-empty.
                if (!TextUtils.isEmpty(naviBackTarget)) {
                    putExtra("naviBackTarget", naviBackTarget)
                }
            }
    }

    fun returnToEditViewIfAvailable(): Boolean {
        // Returns false when the launch intent holds no Intent under the back-target key, so the
        // caller goes on with its normal back path.
        val routerExtra = intent?.extras?.get(getString(R.string.BACK_TARGET_INTENT))
            ?.let { it as? Intent } ?: return false

        // A copy is edited so that the launch intent's stored extra stays unchanged.
        val returnIntent = Intent(routerExtra)
        // SOURCE_IMAGE_ID is dropped and is_back_from_edit is set to true on the intent going
        // back.
        returnIntent.removeExtra("SOURCE_IMAGE_ID")
        returnIntent.putExtra("is_back_from_edit", true)
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target, clearing the
        // activities above it instead of stacking a new one.
        returnIntent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
        )
        startActivity(returnIntent)
        Globals.getInstance().getEditViewActivity<EditViewActivity>()?.finish()
        finish()
        return true
    }

    private fun openPicker() {
        // putExtras copies every extra of this activity's intent, ENTRY_SOURCE included, after the
        // fresh state, so a launch extra named LibraryPickerActivity_STATE would replace it.
        val state = LibraryPickerActivity.State()
        getIntent().let { intent ->
            Intent(this, AiHairStylePickerActivity::class.java)
                .putExtra("LibraryPickerActivity_STATE", state)
                .putExtras(intent)
                .apply {
                    when (entrySource) {
                        AIHelper.EntrySource.photo_edit -> {
                            // Only for photo_edit does the picker get LauncherActivity as its
                            // back-target class.
                            putExtra(resources.getString(R.string.BACK_TARGET_CLASS), LauncherActivity::class.java)
                        }
                        else -> {}
                    }
                }
        }.also {
            startActivity(it)
        }
    }

    /**
     * Set once at construction; createEngine, withCachedEngine in attachFlutterFragment and
     * destroyEngine all use this same id.
     */
    private val engineId = "aiHairstyleMain${nextCounter()}"
    /**
     * The order matters: the helper is bound to the channels first, then flutterFeatureRoomApi is
     * assigned, and only then is creditViewModel first touched in observeCreditViewModel, since
     * its factory reads that field. The fragment is attached last, once the engine is fully wired.
     */
    private fun setupFlutterEngine() {
        val entrypoint = "aiHairstyleMain"
        val flutterEngine = FlutterEngineHelper.createEngine(this, engineId, entrypoint)
        PigeonAIHairstyle.AIHairstyleHostApi.setUp(flutterEngine.dartExecutor, helper)
        PigeonAIImageToVideo.ImageToVideoHostApi.setUp(flutterEngine.dartExecutor, helper?.getImageToVideoHelper())
        bindFlutterWithHelper(flutterEngine.dartExecutor)
        PigeonIapWebPage.IapWebPageCallbackApi.setUp(flutterEngine.dartExecutor, IapWebPageHandler())
        PigeonEventUtils.EventUtilsSetup.setUp(flutterEngine.dartExecutor, EventUtilsHandler())
        PigeonTraceUtils.TraceUtilsApi.setUp(flutterEngine.dartExecutor, TraceUtilsHandler())
        AiNotificationCallbackApi.setUp(flutterEngine.dartExecutor, AINotificationResultUtility)
        this.flutterEngine = flutterEngine
        flutterFeatureRoomApi = PigeonFlutterFeatureRoom.FlutterFeatureRoomApi(flutterEngine.dartExecutor)
        helper?.setFeatureRoomApi(flutterFeatureRoomApi)

        observeCreditViewModel()
        attachFlutterFragment()
        creditViewModel.getUserToken(false)
    }

    fun observeCreditViewModel() {
        // The loading state shows or hides the global progress indicator.
        creditViewModel.getLoadingState().observe(this, { isLoading ->
            if (isLoading) {
                ProgressHelper.show(this, null)
            } else {
                ProgressHelper.hide()
            }
        })
        creditViewModel.getDialogData().observe(this) {
            // A toast is shown only when none is active. After 2000 ms it is dismissed and
            // creditSession and the view model's dialog data are cleared; lifecycleScope cancels
            // this wait if the activity is destroyed first.
            if (it != null && creditSession == null) {
                creditSession = BuyCreditToast(
                    this,
                    it.addedCredits,
                    it.email
                )
                creditSession?.show()
                lifecycleScope.launch {
                    delay(2000)
                    creditSession?.dismiss()
                    creditSession = null
                    creditViewModel.clearDialogData()
                }
            }
        }
        // Base-class credit observation is set up last, after the view model exists.
        observeCredits(creditViewModel)
    }

    private fun attachFlutterFragment() {
        // No fragment transaction is committed on an activity that is already going away.
        if (isFinishing || isDestroyed) return
        // A fragment already added under the tag is reused instead of adding a second one.
        flutterFragment = supportFragmentManager.findFragmentByTag(FLUTTER_FRAGMENT_TAG) as FlutterFragment?
        if (flutterFragment != null) return
        // Bound to the engine cached under engineId, drawn with surface render mode and placed in
        // flutterContainer.
        flutterFragment = FlutterFragment.withCachedEngine(engineId).renderMode(RenderMode.surface)
            .build<FlutterFragment>()
            .also {
                supportFragmentManager.beginTransaction()
                    .add(R.id.flutterContainer, it, FLUTTER_FRAGMENT_TAG)
                    .commit()
            }
    }

    private fun initFlutterEngine() {
        FlutterEngineHelper.prepareEngine(this) {
            setupFlutterEngine()
        }
    }

    private fun copyBufferFromEngine(): Boolean {
        // False when ViewEngine has no buffer for sourceImageId, which makes onCreate finish.
        val wrapper = ViewEngine.getInstance().getImageBuffer(sourceImageId) ?: return false
        imageBuffer = ImageBufferWrapper()
        // The copy gets the same width, height and bytes per pixel before the raw pixel copy, so
        // both buffers match in size.
        imageBuffer!!.initialize(wrapper.getWidth(), wrapper.getHeight(), wrapper.getBytesPerPixel())
        CImageBuffer.copy(wrapper.getImageBuffer(), imageBuffer!!.getImageBuffer())
        setSourceImage(null)
        return true
    }

    private fun ensureModelDownloaded(successCallback: () -> Unit): Boolean {
        // A ready model runs the callback at once and returns true. Otherwise ModelHelper checks
        // or downloads it and the callback runs only on a successful download, with false returned
        // for now. ensureModelReady ignores the return value.
        return when {
            HairModelState.isReady() -> {
                successCallback()
                true
            }
            else -> {
                ModelHelper.checkModelAndRun(
                    supportFragmentManager,
                    baseContext,
                    ModelDownloadCallback(successCallback, this@AiHairStyleActivity),
                    ::returnFalse,
                    ::noOpUnit)
                false
            }
        }
    }

    /**
     * Takes over from ensureModelDownloaded after a download: success runs the stored callback,
     * and failure shows a network error whose button and cancel both route to onDialogDismissed.
     */
    private class ModelDownloadCallback(
        private val successCallback: () -> Unit,
        private val activity: AiHairStyleActivity
    ) : ModelDownloadDialog.DownloadListener {
        override fun onDownloadResult(isSuccess: Boolean) {
            when {
                isSuccess -> {
                    successCallback()
                }
                else -> {
                    activity.showErrorDialog(activity,
                        activity.getString(R.string.network_not_available),
                        { dialog, _ -> activity.onDialogDismissed(dialog!!) },
                        { dialog -> activity.onDialogDismissed(dialog!!) })
                }
            }
        }
    }

    /**
     * Dismisses the dialog, then leaves the room through onLeave.
     */
    fun onDialogDismissed(dialog: DialogInterface) {
        dialog.dismiss()
        onLeave()
    }

    /**
     * Builds only CreditSystemViewModel, passing it flutterFeatureRoomApi at creation time; any
     * other class throws IllegalArgumentException.
     */
    private class ViewModelFactory(
        private val activity: AiHairStyleActivity
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(CreditSystemViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return CreditSystemViewModel(activity.flutterFeatureRoomApi) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}

/**
 * Tag used to find and add the Flutter fragment, so a fragment already present is reused.
 */
private const val FLUTTER_FRAGMENT_TAG = "HAIR_STYLE_FRAGMENT"

/**
 * A sign-in failure is only logged and the callback is not called. On success the callback gets
 * the stored sign-in state from YcePreferences, the user token is refreshed, and a new sign-up
 * also updates the sign-in free credit.
 */
private class SignUpResultCallback(
    private val callback: (Boolean) -> Unit,
    private val activity: AiHairStyleActivity
) : BottomSheetSignUpFragment.SignUpListener {
    override fun onSignInResult(yceUserInfo: YceUserInfo?, signUpFailure: ApiFailure?, isSignUp: Boolean) {
        signUpFailure?.also {
            it.logFailure("AiHairStyleActivity")
        } ?: run {
            callback(YcePreferences.isSignIn())
            activity.creditViewModel.getUserToken()
            if (isSignUp) {
                activity.creditViewModel.updateSignInFreeCredit()
            }
        }
    }

    /**
     * Same path as a successful onSignInResult: report the stored sign-in state, refresh the
     * token, and update free credit for a sign-up.
     */
    override fun onSignedIn(yceUserInfo: YceUserInfo?, isSignUp: Boolean) {
        callback(YcePreferences.isSignIn())
        activity.creditViewModel.getUserToken()
        if (isSignUp) {
            activity.creditViewModel.updateSignInFreeCredit()
        }
    }
}

/**
 * Ignores its argument and always returns false.
 */
private fun returnFalse(@Suppress("UNUSED_PARAMETER") ignored: Boolean): Boolean = false

/**
 * Does nothing.
 */
private fun noOpUnit() {}
