/*
 * Hosts a Flutter screen inside an Android activity and walks it through startup, consent and
 * hand-off to native editors. onCreate shows a busy indicator and waits for the network task
 * manager to initialise, then init builds a MagicAvatarHelper from intent extras and
 * asynchronously creates a Flutter engine whose Pigeon channels route to native handlers. Once the
 * engine is ready, continueInit either adds the FlutterFragment at once or first runs the GDPR
 * dialog, the consent dialog and the storage permission request. Images coming back through the
 * AvatarCallback are stored in ViewEngine under fixed ids and passed to the image-to-video or edit
 * screens. onDestroy unregisters the channels and releases the engine by the subclass-supplied
 * cache key.
 */
package com.torletro.youcammakeup.activity.aiActivities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import androidx.core.view.WindowInsetsCompat
import app.imageutil.ClioLoader
import app.permissions.PermissionRequest
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.LauncherActivity
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.flutter.PigeonAIAvatar
import com.torletro.youcammakeup.flutter.PigeonEventUtils
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.flutter.PigeonIapWebPage
import com.torletro.youcammakeup.flutter.PigeonTraceUtils
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.unit.BusySession
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.BipaDialogCallback
import com.torletro.youcammakeup.utility.BipaDialogPresenter
import com.torletro.youcammakeup.utility.DownloadUseUtils
import com.torletro.youcammakeup.utility.FeatureRoomRenewBannerHandler
import com.torletro.youcammakeup.utility.FlutterEventApi
import com.torletro.youcammakeup.utility.FlutterTraceUtilsApiImpl
import com.torletro.youcammakeup.utility.FlutterUtils
import com.torletro.youcammakeup.utility.GdprActionCallback
import com.torletro.youcammakeup.utility.IapWebPageHandler
import com.torletro.youcammakeup.utility.LooksFeatureFlags
import com.torletro.youcammakeup.utility.LowMemoryRestriction
import com.torletro.youcammakeup.utility.MagicAvatarHelper
import com.torletro.youcammakeup.utility.MagicAvatarHelper.AiAvatarEntrySource
import com.torletro.youcammakeup.utility.MagicAvatarHelper.AiEntryName
import com.torletro.youcammakeup.utility.MagicAvatarHelper.AvatarPageTypeNumber
import com.torletro.youcammakeup.utility.MagicAvatarHelper.EntryPage
import com.torletro.youcammakeup.utility.PermissionHint
import com.pf.common.concurrent.CallingThread
import com.pf.common.rx.hangup.RxHangUpSingle
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import futures.FutureConverter
import app.ui.AdLogger
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngine
import app.lanmelor.BipaConsentManager
import java.util.UUID
import app.multilayer.IntentLauncher
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import androidx.core.graphics.Insets as InsetsInfo
import app.databinding.MagicAvatarBaseBinding
import io.flutter.embedding.engine.FlutterEngineCache
import io.reactivex.functions.Consumer
import w.utility.GDPRUtils
import io.reactivex.schedulers.Schedulers
import app.makeup.edit.EditSessionHolder
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

abstract class AiBaseActivity : BaseFragmentActivity(), MagicAvatarHelper.AvatarCallback {

    /**
     * Set in onCreate and cleared in onDestroy, so reading binding outside that window throws.
     */
    private var _binding: MagicAvatarBaseBinding? = null
    val binding: MagicAvatarBaseBinding get() = _binding!!
    /**
     * Built only on first use, which is when showAgreement runs.
     */
    val viewModel by lazy { BipaConsentManager() }
    /**
     * When true, continueInit skips the GDPR, consent and permission steps and adds the Flutter
     * fragment straight away.
     */
    protected var agreedToPrivacy = false
    /**
     * True between onResume and onPause; finish reads it to decide whether to start the launcher.
     */
    protected var resumed = false
    private var flutterFragment: FlutterFragment? = null
    /**
     * Assigned only after initFlutterEngine succeeds, and used by releaseFlutterEngine to know
     * whether channel handlers need unregistering.
     */
    private var flutterEngine: FlutterEngine? = null
    /**
     * Registered as the AIAvatarHostApi handler, so it must be created before the engine is
     * initialised; init keeps that order.
     */
    private var avatarHelper: MagicAvatarHelper? = null
    abstract fun getEntryName(): AiEntryName
    /**
     * Used as the FlutterEngineCache key for creating, attaching and releasing the engine, so it
     * must return the same value for the whole activity lifetime.
     */
    abstract fun getEngineName(): String

    fun getLauncherClass(): Class<out Activity> {
        return LauncherActivity::class.java
    }

    /**
     * Runs the continuation at once when every storage permission is held; otherwise the
     * permission hint flow receives it.
     */
    private fun runAfterPermission(runnable: Runnable) {
        val permissions: MutableList<String> = ArrayList()
        permissions.addAll(PermissionRequest.getStoragePermissions())
        if (!PermissionRequest.hasAllPermissions(this, permissions)) {
            requestPhotoPermission(runnable)
        } else {
            runnable.run()
        }
    }

    fun requestPhotoPermission(runnable: Runnable) {
        PermissionHint().checkPermissions(this, lifecycle, PermissionHint.Type.PHOTO_PICKER, PermissionRequest.getStoragePermissions(), listOf(), null, runnable)
    }

    override fun goToLauncher(): Boolean {
        startActivity(Intent(applicationContext, getLauncherClass()))
        return true
    }

    override fun onBack() {
        handleBackPressed()
    }

    /**
     * ENTRY_SOURCE must be present, because casting a missing extra to the non-null type throws.
     * For launcher_tile the || short-circuits and goToLauncher is skipped. Otherwise goToLauncher
     * starts the launcher, and with the version shown here it returns true. In both cases the
     * activity finishes and true is returned.
     */
    override fun handleBackPressed(): Boolean {
        val entrySource = intent.getSerializableExtra("ENTRY_SOURCE") as AiAvatarEntrySource
        val canGoToLauncher = entrySource == AiAvatarEntrySource.launcher_tile || goToLauncher()
        if (canGoToLauncher)
            finish()
        return canGoToLauncher
    }

    /**
     * A root activity that is still in the foreground starts the launcher before finishing, so the
     * task does not simply end.
     */
    override fun finish() {
        if (isTaskRoot && resumed) {
            goToLauncher()
        }
        super.finish()
    }

    /**
     * Decoding and buffer storage run on the io scheduler and the navigation runs on the main
     * thread. A failure is only logged, and the image-to-video screen is then not opened.
     */
    override fun onFilePathLoaded(filePath: String?) {
        addDisposable(Single.fromCallable<Unit> { }
                .subscribeOn(Schedulers.io())
                .flatMap { loadImageAndSend(filePath, it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ openHistoryFeatureRoom() }) { error ->
                    Log.errorWithThrowable(TAG, "go to Image to Video fail.", error)
                })
    }

    /**
     * If decodeFile throws, a 1×1 ARGB bitmap is stored instead. The id -5 must match the one
     * openHistoryFeatureRoom passes on.
     */
    private fun loadImageAndSend(filePath: String?, unit: Unit): SingleSource<Boolean> {
        val bitmap = runCatching {
            BitmapFactory.decodeFile(filePath)
        }.getOrElse { Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) }
        val imgAIAvatar = ImageBufferWrapper(bitmap)
        ViewEngine.getInstance().putImageBuffer(-5L, imgAIAvatar)
        return Single.just(true)
    }

    private fun openHistoryFeatureRoom() {
        // Reads the image from the same -5 buffer id that loadImageAndSend filled.
        IntentLauncher.startImageToVideoFromSource(
            this@AiBaseActivity,
            AIHelper.EntrySource.history,
            -5L, null,
            YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch
        )
    }

    fun prepareFlutterEngine(
        engineName: String,
        entryName: AiEntryName,
        onEngineReady: () -> Unit
    ) {
        // A cached engine under the same key is released first, so every call builds a fresh
        // engine with freshly registered channels.
        if (FlutterEngineCache.getInstance().contains(engineName)) {
            releaseFlutterEngine(engineName)
        }
        FlutterUtils.initAsync(this) {
            initFlutterEngine(this, engineName, entryName, onEngineReady)
        }
    }

    fun initAvatarHelper() {
        // ENTRY_PAGE is optional: a missing value or one of the wrong type becomes null instead of
        // throwing.
        val aliPageId: EntryPage? = runCatching {
            intent.getSerializableExtra("ENTRY_PAGE") as EntryPage
        }.getOrNull()
        // Defaults to avatar when enterPage is absent. ENTRY_SOURCE on the next line is required,
        // and deeplink falls back to an empty string.
        val avatarPageType: AvatarPageTypeNumber = (intent.getSerializableExtra("enterPage") as AvatarPageTypeNumber?) ?: AvatarPageTypeNumber.avatar
        val avatarEntrySource = intent.getSerializableExtra("ENTRY_SOURCE") as AiAvatarEntrySource
        val deeplink = intent.getStringExtra("deeplink") ?: ""

        avatarHelper = MagicAvatarHelper(this, getEntryName(), aliPageId, avatarPageType, deeplink, avatarEntrySource, this)
    }

    fun init() {
        initAvatarHelper()
        // initAvatarHelper must run first, because initFlutterEngine registers avatarHelper as a
        // channel handler.
        prepareFlutterEngine(getEngineName(), getEntryName()) { continueInit(this@AiBaseActivity) }
    }

    override fun onImageBytesReady(imageBytes: ByteArray) {
        try {
            // Any image previously held under id -20 is released before a new one is stored under
            // that id.
            ViewEngine.getInstance().releaseImage(-20L, false)

            val img = ImageBufferWrapper(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size))
            ViewEngine.getInstance().putImageBuffer(-20L, img)
            StatusManager.getSharedInstance().setImageIdWithOwner(-20L, UUID.randomUUID())
            // Builds the editor state for the -20 image with its real width and height before
            // applyTabState receives it.
            val imageStateInfo = ImageStateInfo.builder()
                .setEditStateHolder(EditSessionHolder())
                .setImageId(-20L)
                .setWidth(img.width)
                .setHeight(img.height)
                .setFaceIndex(-2)
                .build()
            BeautifierManager.getInstance().onImageIdChanged(-20L)

            // The restriction flag chooses how back behaves in the editor. For example, when
            // restricted, BACK_TARGET_FINISH is false, EXTRA_FINISH_ALL_ACTIVITIES is true and
            // face detection is turned on. When not restricted, all three are inverted.
            val isMemoryRestrictOn = LowMemoryRestriction.isFlutterFeatureRestricted()

            StatusManager.getSharedInstance().applyTabState(imageStateInfo, img, null)

            val intent = IntentLauncher.buildEditViewIntent(this)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(
                Globals.getAppContext().getString(R.string.BACK_TARGET_FINISH),
                !isMemoryRestrictOn
            )
            intent.putExtra(
                "EXTRA_FINISH_ALL_ACTIVITIES",
                isMemoryRestrictOn
            )
            StatusManager.getSharedInstance().setFaceDetectionEnabled(isMemoryRestrictOn)
            // The template guid is "default_original_looks" only when the looks feature flag is
            // off, and empty otherwise.
            DownloadUseUtils.setUsingTemplate(false)
            intent.putExtra(
                "EXTRA_KEY_DOWNLOADED_TEMPLATE", DownloadUseUtils.UseTemplate.Builder()
                    .setGuid(if (!LooksFeatureFlags.isEnabled()) "default_original_looks" else "")
                    .makeupMode(MakeupMode.UNDEFINED)
                    .beautyMode(BeautyMode.UNDEFINED)
                    .build()
            )
            startActivity(intent)
        } catch (e: Throwable) {
            // Any failure in decoding, registering or launching ends here and only shows the
            // more_error string.
            AdLogger.showResource(R.string.more_error)
        }
    }
    override fun onApplyWindowInsets(
        v: View,
        systemBarInsets: InsetsInfo,
        originalInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // Returns the insets untouched, so this activity applies no system-bar padding of its own.
        return originalInsets
    }


    /**
     * While the Flutter fragment is attached, back presses go to it so the Dart side can handle
     * them; otherwise onBack runs handleBackPressed.
     */
    override fun handleBackPress() {
        val fragment = flutterFragment
        if (fragment != null) {
            fragment.onBackPressed()
        } else {
            onBack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The session is closed in initAfterLoad after init has run.
        val view = showBusyIndicator()
        // Passing null means saved fragment state is not restored, so addFlutterFragment always
        // starts without a restored fragment from an earlier instance.
        super.onCreate(null)
        _binding = MagicAvatarBaseBinding.inflate(layoutInflater)
        setContentView(_binding!!.root)

        // doFinally runs init whether the init future succeeds or fails. The emitted value and any
        // error are discarded.
        addDisposable(
            FutureConverter.toSingle(NetworkTaskManagerProvider.getNetworkTaskManager().getInitFuture(), CallingThread.MAIN)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxHangUpSingle.hangUp(ConditionalGuards.activityCondition(this)))
                .doFinally { initAfterLoad(this, view) }
                .subscribe(Consumer { eTag: String -> ignoreString(eTag) }, Consumer { err: Throwable -> ignoreError(err) })
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // API 30 = Android 11
            window.decorView.windowInsetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases by the same key used to create the engine, and unregisters this activity's
        // channel handlers.
        releaseFlutterEngine(getEngineName())
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    /**
     * Reuses a fragment already attached under FRAGMENT_TAG. Otherwise it builds one that looks
     * its engine up in FlutterEngineCache by getEngineName(), so an engine must already be
     * registered under that key.
     */
    private fun addFlutterFragment() {
        if (isFinishing || isDestroyed)
            return
        flutterFragment =
            supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as FlutterFragment?
        if (flutterFragment == null) {
            flutterFragment =
                FlutterFragment.withCachedEngine(getEngineName()).renderMode(RenderMode.surface)
                    .build()
            val ftx = supportFragmentManager.beginTransaction()
            // commitAllowingStateLoss lets the add go through even after the activity's state has
            // been saved, which would otherwise throw.
            ftx.add(R.id.flutterContainer, flutterFragment!!, FRAGMENT_TAG)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Unless the test config hides the GDPR dialog, agreeing leads to showAgreement and
     * disagreeing shows a hint. Either path that continues goes through the consent dialog before
     * the callback runs.
     */
    private fun checkGdprThen(callback: Runnable) {
        val listener = GdprActionCallback.createWithCallbacks(this,
            { agreeGDPR(callback) },
            { showGdprDisagreeHint()}
        )
        if (!TestConfigHelper.getInstance().isHideGdprDialog) {
            GDPRUtils.show(
                this,
                listener
            ) {
                agreeGDPR(callback)
            }
        } else {
            showAgreement(callback)
        }
    }

    /**
     * The callback runs only through AgreeCallback, on dismiss or agree.
     */
    fun showAgreement(callback: Runnable) {
        viewModel.showIfNeeded(this, BipaDialogPresenter(this, AgreeCallback(callback, this)), false)
    }

    /**
     * Dismiss and agree both continue startup; cancel goes through handleBackPressed, which
     * finishes the activity.
     */
    class AgreeCallback(val callback: Runnable, val activity: AiBaseActivity) : BipaDialogCallback {
        override fun onDismiss() {
            callback.run()
        }

        override fun onCancel() {
            activity.handleBackPressed()
        }

        override fun onAgree() {
            callback.run()
        }
    }


    /**
     * Creates the engine, wires five Pigeon channels to its Dart executor and then stores it. If
     * any step throws, the error is logged, the activity finishes and onEngine never runs.
     */
    private fun initFlutterEngine(
        activity: Activity,
        flutterEngineCacheKey: String,
        entryName: AiEntryName,
        onEngine: () -> Unit
    ) {
        try {
            val engine = FlutterUtils.createEngine(activity, flutterEngineCacheKey, entryName.toString())
            PigeonAIAvatar.AIAvatarHostApi.setUp(engine.getDartExecutor(), avatarHelper)
            PigeonFlutterFeatureRoom.FlutterFeatureRoomCallbackApi.setUp(engine.getDartExecutor(), FeatureRoomRenewBannerHandler(activity))
            PigeonIapWebPage.IapWebPageCallbackApi.setUp(engine.getDartExecutor(), IapWebPageHandler())
            PigeonEventUtils.EventUtilsSetup.setUp(engine.getDartExecutor(), FlutterEventApi())
            PigeonTraceUtils.TraceUtilsApi.setUp(engine.getDartExecutor(), FlutterTraceUtilsApiImpl())
            flutterEngine = engine
            onEngine.invoke()
        } catch (e: Throwable) {
            Log.wtfWithThrowable(TAG, "Failed to async init Flutter engine", e)
            activity.finish()
        }
    }

    /**
     * Handlers are cleared only when this instance holds an engine, but the cached engine for the
     * key is released and the field reset either way.
     */
    fun releaseFlutterEngine(engineName: String) {
        if (flutterEngine != null) {
            PigeonAIAvatar.AIAvatarHostApi.setUp(flutterEngine!!.getDartExecutor(), null)
            PigeonFlutterFeatureRoom.FlutterFeatureRoomCallbackApi.setUp(flutterEngine!!.getDartExecutor(), null)
            PigeonIapWebPage.IapWebPageCallbackApi.setUp(flutterEngine!!.getDartExecutor(), null)
            PigeonEventUtils.EventUtilsSetup.setUp(flutterEngine!!.getDartExecutor(), null)
            PigeonTraceUtils.TraceUtilsApi.setUp(flutterEngine!!.getDartExecutor(), null)
        }
        FlutterUtils.releaseEngine(engineName)
        flutterEngine = null
    }


    private fun showGdprDisagreeHint() {
        AdLogger.showResource(R.string.bc_gdpr_disagree_hint)
    }

    private fun agreeGDPR(runnable: Runnable) {
        showAgreement(runnable)
    }


    companion object {
        const val TAG = "AiBaseActivity"
        const val FRAGMENT_TAG = "MAGIC_AVATAR_FRAGMENT"

        private fun ignoreString(ignored: String) {}
        private fun ignoreError(ignored: Throwable?) {}

        /**
         * Every step of this chain re-checks isFinishing and isDestroyed, because each can resume
         * after a dialog or asynchronous callback outlives the activity.
         */
        private fun continueInit(activity: AiBaseActivity) {
            if (activity.isFinishing || activity.isDestroyed) {
                return
            }

            if (activity.agreedToPrivacy) {
                activity.addFlutterFragment()
            } else {
                activity.checkGdprThen { checkPermissionAndInit(activity) }
                // Starts right after the GDPR flow is shown, without waiting for its outcome.
                ClioLoader.load()
            }
        }
        private fun checkPermissionAndInit(activity: AiBaseActivity) {
            if (activity.isFinishing || activity.isDestroyed) {
                return
            }
            // The fragment is added only after the storage permissions are resolved through
            // runAfterPermission.
            activity.runAfterPermission { showFragmentIfAlive(activity) }
        }
        private fun showFragmentIfAlive(activity: AiBaseActivity) {
            if (!activity.isFinishing && !activity.isDestroyed) {
                activity.addFlutterFragment()
            }
        }

        /**
         * Runs init first and then closes the busy session opened in onCreate.
         */
        private fun initAfterLoad(activity: AiBaseActivity, e: BusySession) {
            activity.init()
            e.close()
        }

        /**
         * Kept in the companion, so all instances and subclasses share one counter starting at 0.
         * Calls return 0, 1, 2 and so on.
         */
        var sequence = 0

        // Returns the current value and advances the counter.
        fun nextSequence(): Int {
            return sequence++
        }
    }

}
