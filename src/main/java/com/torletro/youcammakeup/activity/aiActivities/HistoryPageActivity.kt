/*
 * Hosts the AI history page as a Flutter screen inside a FlutterFragment, and turns its Dart
 * calls, received through a set of feature helpers, into native navigation. On creation it checks
 * the network and waits for the network task manager's init future. It then runs a GDPR and
 * consent flow. Only after consent does it build the helpers, create a cached Flutter engine under
 * a per-instance id, bind each Pigeon channel to its helper and attach the fragment. Images handed
 * to other pages go into ViewEngine first: -20 for the edit view, -5 for image to video. On
 * destroy the channels are unbound and the engine is destroyed.
 */
package com.torletro.youcammakeup.activity.aiActivities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle

import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope

import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.activity.LauncherActivity
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.flutter.PigeonAIAvatar
import com.torletro.youcammakeup.flutter.PigeonAIClothing
import com.torletro.youcammakeup.flutter.PigeonAIHairstyle
import com.torletro.youcammakeup.flutter.PigeonAIHistoryPage
import com.torletro.youcammakeup.flutter.PigeonAIImageToVideo
import com.torletro.youcammakeup.flutter.PigeonAIReplace
import com.torletro.youcammakeup.flutter.PigeonAITextToImage
import com.torletro.youcammakeup.flutter.PigeonBeautyAgent
import com.torletro.youcammakeup.flutter.PigeonEventUtils
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.flutter.AiNotificationCallbackApi
import com.torletro.youcammakeup.flutter.PigeonIapWebPage
import com.torletro.youcammakeup.flutter.PigeonMisc
import com.torletro.youcammakeup.flutter.PigeonTraceUtils
import com.torletro.youcammakeup.flutter.PigeonVideoEnhance
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.utility.AIBeautyAgentHelper
import com.torletro.youcammakeup.utility.AIClothingHelper
import com.torletro.youcammakeup.utility.AIHairStyleHelper
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.AIImageToVideoHelper
import com.torletro.youcammakeup.utility.AIReplaceHistoryHelper
import com.torletro.youcammakeup.utility.AITextToImageHelper
import com.torletro.youcammakeup.utility.AIVideoEnhanceHelper
import com.torletro.youcammakeup.utility.ActionUrlHelper
import com.torletro.youcammakeup.utility.BipaDialogPresenter as ConsentCallback
import com.torletro.youcammakeup.utility.BipaDialogCallback as ConsentListener
import com.torletro.youcammakeup.utility.DownloadUseUtils
import com.torletro.youcammakeup.utility.FlutterEventApi as EventUtilsApiImpl
import com.torletro.youcammakeup.utility.FlutterUtils as FlutterEngineManager
import com.torletro.youcammakeup.utility.FlutterFeatureUtility
import com.torletro.youcammakeup.utility.GdprActionCallback
import com.torletro.youcammakeup.utility.HistoryPageHelper
import com.torletro.youcammakeup.utility.HistoryPageHelper.HistoryEntrySource
import com.torletro.youcammakeup.utility.HistoryPageHelper.HistoryPageTab
import com.torletro.youcammakeup.utility.IapWebPageHandler as IapWebPageApiImpl
import com.torletro.youcammakeup.utility.LauncherUtility
import com.torletro.youcammakeup.utility.LooksFeatureFlags
import com.torletro.youcammakeup.utility.LowMemoryRestriction
import com.torletro.youcammakeup.utility.MagicAvatarHelper
import com.torletro.youcammakeup.utility.MiscApiImpl
import com.torletro.youcammakeup.utility.ToastUtils as ToastUtility
import com.torletro.youcammakeup.utility.FlutterTraceUtilsApiImpl as TraceUtilsApiImpl
import com.torletro.youcammakeup.utility.ainotification.AINotificationResultUtility
import com.torletro.youcammakeup.utility.deeplab.ModelHelper
import com.torletro.youcammakeup.widgetpool.dialogs.ModelDownloadDialog
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.PfFileProvider
import com.pf.common.concurrent.CallingThread
import com.pf.common.rx.hangup.RxHangUpSingle
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode

import com.pf.common.AppContext
import app.lanmelor.BipaConsentManager
import app.makeup.edit.EditSessionHolder
import app.multilayer.IntentLauncher
import futures.FutureSingles as TaskSingle
import com.torletro.youcammakeup.utility.ToastUtils as ToastMessage

import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngine

import java.io.File
import java.util.UUID

import io.reactivex.Single

import w.dialogs.AlertDialog
import w.utility.GDPRUtils
import io.flutter.embedding.engine.FlutterEngineCache
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Lifecycle order: onCreate starts the init chain, handleEngineInitSuccess builds the helpers and
 * then the engine, and onDestroy releases helpers and tears Flutter down after super.onDestroy.
 * The helper fields stay null until consent succeeds, so every use of them goes through a safe
 * call.
 */
class HistoryPageActivity :
    BaseFragmentActivity() {
    /**
     * Created only when showAgreementDialog first runs. That happens after the GDPR step, or
     * straight away when the test config hides the GDPR dialog.
     */
    private val holder by lazy { createFlutterHolder() }

    /**
     * Dart route the engine starts on; it also prefixes the engine cache key.
     */
    private val flutterRoute = "aiHistoryPageMain"
    /**
     * Unique per activity instance in the process. The first instance uses aiHistoryPageMain0 and
     * the next aiHistoryPageMain1, so two history pages never share one cached engine and
     * tearDownFlutter destroys only its own.
     */
    private val flutterEngineId = "${flutterRoute}${HistoryPageActivity.nextId()}"

    /**
     * Found by tag or created in showFlutterFragment; it stays null until the engine is in the
     * cache.
     */
    private var flutterFragment: FlutterFragment? = null
    /**
     * Set at the end of registerFlutterHandlers and read by tearDownFlutter to unbind the
     * channels. It stays null when init never succeeded.
     */
    private var flutterEngine: FlutterEngine? = null
    /**
     * Each helper field here is built in initHelpers after consent and handed to its matching
     * Pigeon channel in registerFlutterHandlers.
     */
    private var historyPageHelper: HistoryPageHelper? = null
    private var magicAvatarHelper: MagicAvatarHelper? = null
    private var imageToVideoHelper: AIImageToVideoHelper? = null
    private var textToImageHelper: AITextToImageHelper? = null
    private var aiReplaceHelper: AIReplaceHistoryHelper? = null
    private var hairStyleHelper: AIHairStyleHelper? = null
    private var clothingHelper: AIClothingHelper? = null
    private var videoEnhanceHelper: AIVideoEnhanceHelper? = null
    private var beautyAgentHelper: AIBeautyAgentHelper? = null

    companion object {

        /**
         * Process-wide counter, advanced once per instance when flutterEngineId is initialized.
         */
        private var currentId = 0

        private fun nextId(): Int = currentId++

    }

    /**
     * These getters read the launching intent on every access; initHelpers copies their values
     * into locals once.
     */
    private val deeplink: String?
        get() = intent.getStringExtra("deeplink")

    /**
     * A missing extra gives null, but an extra of another serializable type fails the cast and
     * throws.
     */
    private val entrySource: HistoryEntrySource?
        get() = intent.getSerializableExtra("EXTRA_ENTRY_SOURCE") as HistoryEntrySource?

    private val initTab: HistoryPageTab?
        get() = intent.getSerializableExtra("EXTRA_INIT_TAB") as HistoryPageTab?

    private val historyPageListener = object : HistoryPageHelper.Listener {
        // Called from Flutter when a task is retried. canRetry and the model name are passed
        // through to the action URL that navigateToRetry builds.
        override fun onRetry(aiImageType: String, taskId: String, canRetry: Boolean, modelName: String?) {
            navigateToRetry(
                isRetryAction = true,
                aiImageType = aiImageType,
                taskId = taskId,
                canRetry = canRetry,
                modelName = modelName
            )
        }

        override fun onBack() {
            // Navigate back
            finish()
        }

        override fun onOpenFeature(
            feature: String,
            initTab: HistoryPageTab?,
            deeplink: String?
        ) {
            // Open the page of the selected feature
            val historyPageTab: Any? = try {
                // An unknown feature string throws here. The catch value is then not a
                // HistoryPageTab, so no tab comparison below matches, no branch of the when
                // launches anything, and only finish runs.
                HistoryPageTab.fromFeature(feature)
            } catch (e: Throwable) {
                Log.debug("HistoryPageHelper", "createMoreAction get unknown feature: $feature")
            }
            val source = entrySource
            // Handles the same tab the page was opened on, with no deeplink, outside the excluded
            // tabs. Here nothing is launched unless the feature-room case below applies, and the
            // finish at the end closes this page. Example: opened from the launcher on AVATAR,
            // tapping AVATAR only finishes.
            if (initTab == historyPageTab &&
                deeplink == null &&
                feature != HistoryPageTab.IMAGE_TO_VIDEO.toString() &&
                historyPageTab != HistoryPageTab.TEXT_TO_IMAGE &&
                historyPageTab != HistoryPageTab.IMAGE_TO_IMAGE &&
                historyPageTab != HistoryPageTab.AI_REPLACE &&
                historyPageTab != HistoryPageTab.BEAUTY_AGENT) {
                // From the feature room, clothing and hairstyle pages are relaunched fresh. Other
                // activities and the edit view are closed first, then the page starts with id -5L.
                // Example: opened from FEATURE_ROOM on HAIRSTYLE, tapping HAIRSTYLE ends the edit
                // view and starts the hairstyle page.
                if (source == HistoryEntrySource.FEATURE_ROOM &&
                    (historyPageTab == HistoryPageTab.CLOTHING || historyPageTab == HistoryPageTab.HAIRSTYLE)) {
                    Globals.getInstance().finishOtherActivities()
                    // The result is typed nullable, hence the safe call; with no edit view open
                    // nothing is finished.
                    val editViewActivity: EditViewActivity? = Globals.getInstance().getEditViewActivity<EditViewActivity>()
                    editViewActivity?.finish()
                    if (historyPageTab == HistoryPageTab.CLOTHING) {
                        IntentLauncher.startAiClothing(
                            this@HistoryPageActivity,
                            AIHelper.EntrySource.history,
                            -5L,
                            null,
                        )

                    } else if (historyPageTab == HistoryPageTab.HAIRSTYLE) {
                        IntentLauncher.startAiHairStyleDefault(
                            this@HistoryPageActivity,
                            AIHelper.EntrySource.history,
                            -5L,
                        )
                    }
                }
            } else {
                // Every other case clears the other activities before launching; only a
                // feature-room entry also closes the edit view.
                Globals.getInstance().finishOtherActivities()
                if (source == HistoryEntrySource.FEATURE_ROOM) {
                    val editViewActivity: EditViewActivity? = Globals.getInstance().getEditViewActivity<EditViewActivity>()
                    editViewActivity?.finish()
                }
                // historyPageTab is typed Any?, so this when is a statement with no else branch; a
                // value that matches no branch launches nothing.
                when (historyPageTab) {
                    HistoryPageTab.AVATAR -> IntentLauncher.startMagicAvatarActivity(
                        this@HistoryPageActivity,
                        MagicAvatarHelper.AiAvatarEntrySource.history,
                        null,
                        null,
                        MagicAvatarHelper.AvatarPageTypeNumber.avatar,
                    )
                    HistoryPageTab.FASHION -> IntentLauncher.startAiFashion(
                            this@HistoryPageActivity,
                            MagicAvatarHelper.AiAvatarEntrySource.history,
                            null,
                            null
                    )
                    HistoryPageTab.HEADSHOT -> IntentLauncher.startAiHeadshot(
                            this@HistoryPageActivity,
                            MagicAvatarHelper.AiAvatarEntrySource.history,
                            null,
                            null
                    )
                    HistoryPageTab.PORTRAIT -> IntentLauncher.startMagicAvatarActivity(
                        this@HistoryPageActivity,
                        MagicAvatarHelper.AiAvatarEntrySource.history,
                        null,
                        null,
                        MagicAvatarHelper.AvatarPageTypeNumber.portrait,
                    )
                    HistoryPageTab.IMAGE_TO_VIDEO -> IntentLauncher.startImageToVideoFromSource(
                        this@HistoryPageActivity,
                        AIHelper.EntrySource.history,
                        null,
                        null,
                        YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch)
                    // Text to image and image to image open the same page; the tab query
                    // parameter, t2i or i2i, picks which one shows.
                    HistoryPageTab.TEXT_TO_IMAGE -> IntentLauncher.startTextToImageDefault(
                        this@HistoryPageActivity,
                        AIHelper.EntrySource.history,
                        null,
                        "ymk://action/pickphoto/textToImage?tab=t2i",
                        YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch)
                    HistoryPageTab.IMAGE_TO_IMAGE -> IntentLauncher.startTextToImageDefault(
                            this@HistoryPageActivity,
                            AIHelper.EntrySource.history,
                            null,
                            "ymk://action/pickphoto/textToImage?tab=i2i",
                            YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch)
                    HistoryPageTab.VIDEO_ENHANCE -> IntentLauncher.startVideoEnhanceDefault(
                        this@HistoryPageActivity,
                        AIHelper.EntrySource.history,
                        null,
                        null,
                        YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch)
                    HistoryPageTab.CLOTHING -> IntentLauncher.startAiClothing(
                        this@HistoryPageActivity,
                        AIHelper.EntrySource.history,
                        -5L,
                        null,
                        )
                    HistoryPageTab.HAIRSTYLE -> IntentLauncher.startAiHairStyleDefault(
                            this@HistoryPageActivity,
                            AIHelper.EntrySource.history,
                            -5L,
                        )
                    HistoryPageTab.BEAUTY_AGENT -> IntentLauncher.startBeautyAgentWithoutParams(
                        this@HistoryPageActivity,
                        AIHelper.EntrySource.history,
                        null,
                        "ymk://action/beautyAgent?fromSource=history",
                        YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch)
                    // AI replace is opened through its deep link rather than an IntentLauncher
                    // call.
                    HistoryPageTab.AI_REPLACE ->
                        LauncherUtility.launchDeepLink(
                            this@HistoryPageActivity,
                            "ymk://action/pickphoto/aiReplace?ENTRY_SOURCE=history")
                }
            }
            // Runs on every path, including when nothing was launched; the finish override handles
            // the case where this is the last activity.
            finish()
        }

        override fun onHome() {
            // The launcher starts first, then the other activities are finished, and this page
            // closes last.
            IntentLauncher.startLauncher(this@HistoryPageActivity)
            Globals.getInstance().finishOtherActivities()
            finish()
        }

        // Loads the chosen history image into the shared edit session and opens the edit view on
        // it. The image is decoded from path and stored in ViewEngine under -20. It is registered
        // with StatusManager under a fresh UUID and applied as tab state before the intent is
        // built, so that state is in place when the edit view starts.
        override fun onEdit(path: String, feature: String, dic: Map<String, Any>?) {
            // Handle edit action
            Log.info("HistoryPageActivity", "onEdit, imgPath: $path")
            Log.info("HistoryPageActivity", "onEdit, feature: $feature")
            Log.info("HistoryPageActivity", "onEdit, dic: $dic")
            try {
                val viewEngine = ViewEngine.getInstance()
                val fileId = -20L
                // Any earlier image held under -20 is removed first, so putImageBuffer does not collide
                // with a stale buffer.
                viewEngine.releaseImage(fileId)
                // decodeFile returns null rather than throwing for an unreadable path. What
                // follows then depends on how ImageBufferWrapper handles null, and any throw lands
                // in the catch below.
                val imageBitmap = BitmapFactory.decodeFile(path)
                val imageBuffer = ImageBufferWrapper(imageBitmap)
                ViewEngine.getInstance().putImageBuffer(fileId, imageBuffer)
                // A new random UUID is paired with -20 on every call, so repeated edits never
                // reuse an earlier guid.
                val originalPhotoGuid = UUID.randomUUID()
                StatusManager.getInstance().setImageId(fileId, originalPhotoGuid)
                val info = ImageStateInfo.builder()
                    .setEditStateHolder(EditSessionHolder())
                    .setImageId(fileId)
                    .setWidth(imageBuffer.width)
                    .setHeight(imageBuffer.height)
                    .setFaceIndex(-2)
                    .build()
                // The beautifier is told of the new id before applyTabState applies the state
                // built above.
                BeautifierManager.getInstance().onImageIdChanged(fileId)
                // One value drives three settings. On a low-memory device
                // EXTRA_FINISH_ALL_ACTIVITIES is true, BACK_TARGET_FINISH is false and face
                // detection is enabled; otherwise each is the opposite.
                val activityFinished = LowMemoryRestriction.isLowMemoryDevice()
                StatusManager.getInstance().applyTabState(
                    info,
                    imageBuffer,
                    null
                )
                // CLEAR_TOP brings an edit view that is already in this task to the top, closing
                // the activities above it, rather than stacking a second one.
                val intent = IntentLauncher.buildEditViewIntent(this@HistoryPageActivity)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // The extra key comes from a string resource rather than a literal, so the
                // receiver must read it through the same resource.
                intent.putExtra(
                    Globals.getInstance()
                        .getString(R.string.BACK_TARGET_FINISH),
                    !activityFinished
                )
                intent.putExtra(
                    "EXTRA_FINISH_ALL_ACTIVITIES",
                    activityFinished
                )
                intent.putExtra("RELOAD_SESSION_IMAGE", true)
                StatusManager.getInstance().setFaceDetectionEnabled(activityFinished)
                // Clears the download-in-use flag before the template extra is attached.
                DownloadUseUtils.setDownloadUsing(false)
                // The template carries undefined makeup and beauty modes; its guid depends on
                // LooksFeatureFlags.
                intent.putExtra(
                    "EXTRA_KEY_DOWNLOADED_TEMPLATE",
                    DownloadUseUtils.UseTemplate.Builder()
                        .setGuid(
                            if (LooksFeatureFlags.isEnabled())
                                ""
                            else
                                "default_original_looks"
                        )
                        .setMakeupMode(MakeupMode.UNDEFINED)
                        .setBeautyMode(BeautyMode.UNDEFINED)
                        .build()
                )
                startActivity(intent)
                finish()
            } catch (e: Throwable) {
                Log.error("HistoryPageActivity", "Failed to navigate to EditViewActivity", e)
                ToastUtility.show(R.string.more_error)
                // finish this activity
                finish()
            }
        }

        // Same navigation as onRetry, but it takes the history-page form of the URL. That form
        // always sets isRetry=true and carries neither canRetry nor a model.
        override fun onRetryFromHistory(aiImageType: String, taskId: String) {
            navigateToRetry(
                isRetryAction = false,
                aiImageType = aiImageType,
                taskId = taskId
            )
        }

        // The Dart-provided JSON goes through unchanged as launch params, with entry source
        // resultpage rather than history. finish runs before the launch, after
        // finishOtherActivities, so the finish override checks the activity stack at that point.
        override fun onOpenImageToVideo(internalInfoJson: String) {
            Globals.getInstance().finishOtherActivities()
            finish()
            IntentLauncher.startImageToVideoWithLaunchParams(
                this@HistoryPageActivity,
                AIHelper.EntrySource.resultpage,
                null,
                null,
                internalInfoJson,
                YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch)
        }

        // The path is wrapped in a content URI under the app's FileProvider authority.
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths.
        override fun onShare(platform: String, filePath: String) {
            FlutterFeatureUtility.shareToPlatform(
                this@HistoryPageActivity,
                lifecycleScope,
                    platform,
                FileProvider.getUriForFile(
                    AppContext.getContext(),
                    PfFileProvider.getAuthority(),
                    File(filePath)
                )
            )
        }
    }

    /**
     * Creates the engine under flutterEngineId and binds each Pigeon host API to its helper. It
     * must run after initHelpers, because it reads the helper fields at this moment and a
     * still-null field would be bound as no handler. The engine is stored before
     * showFlutterFragment, and the fragment is attached only after every handler is in place, so
     * Dart calls made at startup find them.
     */
    private fun registerFlutterHandlers() = FlutterEngineManager
        .createEngine(this, flutterEngineId, flutterRoute)
        .let { engine ->
            PigeonAIHistoryPage.HostApi.setUp(
                engine.dartExecutor,
                historyPageHelper
            )
            PigeonAIImageToVideo.ImageToVideoHostApi.setUp(
                engine.dartExecutor,
                imageToVideoHelper
            )
            PigeonAITextToImage.TextToImageCallbackApi.setUp(engine.dartExecutor, textToImageHelper)
            PigeonAIReplace.AIReplaceApi.setUp(engine.dartExecutor, aiReplaceHelper)
            PigeonAIAvatar.AIAvatarHostApi.setUp(engine.dartExecutor, magicAvatarHelper)
            PigeonAIHairstyle.AIHairstyleHostApi.setUp(engine.dartExecutor, hairStyleHelper)
            PigeonAIClothing.AiClothingApi.setUp(engine.dartExecutor, clothingHelper)
            PigeonVideoEnhance.VideoEnhanceEventCallbackApi.setUp(engine.dartExecutor, videoEnhanceHelper)
            PigeonBeautyAgent.BeautyAgentApi.setUp(engine.dartExecutor, beautyAgentHelper)
            // These four channels get fresh handler objects for each engine instead of helpers
            // from initHelpers.
            PigeonIapWebPage.IapWebPageCallbackApi.setUp(engine.dartExecutor, IapWebPageApiImpl())
            PigeonEventUtils.EventUtilsSetup.setUp(engine.dartExecutor, EventUtilsApiImpl())
            PigeonMisc.MiscCallbackApi.setUp(engine.dartExecutor, MiscApiImpl())
            PigeonTraceUtils.TraceUtilsApi.setUp(engine.dartExecutor, TraceUtilsApiImpl())
            // AINotificationResultUtility is passed as an object rather than constructed.
            AiNotificationCallbackApi.setUp(engine.dartExecutor, AINotificationResultUtility)
            // aiReplaceHelper is the only helper given a Dart-side API object, which lets it call
            // into Flutter on this engine.
            aiReplaceHelper?.setFlutterFeatureRoomApi(PigeonFlutterFeatureRoom.FlutterFeatureRoomApi(engine.dartExecutor))
            flutterEngine = engine
            showFlutterFragment()
        }

    private fun showFlutterFragment() {
        // The engine callback can arrive after the user has left the page; attaching a fragment
        // then is skipped.
        if (isFinishing || isDestroyed) return
        // Reusing a fragment already held under the tag keeps a second one from being added to the
        // same container.
        flutterFragment = supportFragmentManager.findFragmentByTag("HISTORY_PAGE_FRAGMENT") as FlutterFragment?
        // Show the FlutterFragment only when the cached engine exists
        if (flutterFragment == null && FlutterEngineCache.getInstance().contains(flutterEngineId)) {
            flutterFragment = FlutterFragment.withCachedEngine(flutterEngineId)
                .renderMode(RenderMode.surface)
                .build()
            // commitAllowingStateLoss does not throw if state was already saved, at the cost that
            // this add can be lost on restore.
            supportFragmentManager.beginTransaction()
                .add(R.id.flutterContainer, flutterFragment!!, "HISTORY_PAGE_FRAGMENT")
                .commitAllowingStateLoss()
        }
    }

    /**
     * Used for the no-network and model-download failures. Callers pass dismissAndClose to both
     * listeners, so any way out of the dialog closes the page.
     */
    private fun showErrorDialog(
        activity: Activity, errorMessage: CharSequence,
        onOkClickListener: DialogInterface.OnClickListener?,
        dismissListener: DialogInterface.OnDismissListener?
    ) {
        AlertDialog.Builder(activity)
            .setMessage(errorMessage)
            .setPositiveButton(R.string.dialog_Ok, onOkClickListener)
            .setOnDismissListener(dismissListener)
            .show()
    }


    /**
     * Both GDPR agree routes, and the path taken when the test config hides the GDPR dialog, lead
     * to showAgreementDialog. So agreeCallback runs only after the consent dialog agrees or is
     * skipped. Disagreeing shows a hint toast and never calls agreeCallback.
     */
    private fun ensureGdprConsent(agreeCallback: Runnable) {
        val gdprListener = GdprActionCallback.createWithCallbacks(
            this@HistoryPageActivity,
            { onGdprAgreed(agreeCallback) },
            { onGdprDisagreed() })

        if (!TestConfigHelper.getInstance().isHideGdprDialog()) {
            GDPRUtils.show(this@HistoryPageActivity, gdprListener) { onGdprAgreedAlt(agreeCallback) }
        } else {
            showAgreementDialog(agreeCallback)
        }
    }

    /**
     * Decodes the file and stores it under id -5, the id passed to startImageToVideo. A decode
     * failure is caught and replaced by a 1x1 bitmap, so navigation still proceeds.
     */
    private fun createBitmapSingle(it: String?) = { _: Unit ->
        try {
            // decodeFile returns null rather than throwing for an unreadable path. The fallback
            // below therefore covers that case only if ImageBufferWrapper rejects null.
            ImageBufferWrapper(
                BitmapFactory.decodeFile(
                    it
                )
            )
        } catch (e: Throwable) {
            // Bitmap.createBitmap rejects a width or height of 0, so the smallest valid size is
            // used.
            ImageBufferWrapper(
                Bitmap.createBitmap(
                    1, 1, Bitmap.Config.ARGB_8888
                )
            )
        }.let {
            ViewEngine.getInstance()
                .putImageBuffer(
                    -5L,
                    it
                )
            // Subscribers ignore the Boolean; the Single only signals that the buffer is stored
            // under -5L.
            Single.just(true)
        }
    }

    /**
     * Handles MagicAvatarHelper calls that open a result in the edit view or in image to video.
     */
    private fun getEditActivityListener() = object : MagicAvatarHelper.Listener {
        override fun onClose() {
        }

        // Same session setup and intent as onEdit, but built from bytes and without finishing this
        // page, so the history page stays under the edit view. A failure only shows a toast.
        override fun onEditPhoto(imageBytes: ByteArray) {
            try {
                val viewEngine = ViewEngine.getInstance()
                val fileId = -20L
                viewEngine.releaseImage(fileId)
                val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                val imageBuffer = ImageBufferWrapper(bitmap)
                ViewEngine.getInstance().putImageBuffer(fileId, imageBuffer)
                val originalPhotoGuid = UUID.randomUUID()
                StatusManager.getInstance().setImageId(fileId, originalPhotoGuid)
                val info = ImageStateInfo.builder()
                    .setEditStateHolder(EditSessionHolder())
                    .setImageId(fileId)
                    .setWidth(imageBuffer.width)
                    .setHeight(imageBuffer.height)
                    .setFaceIndex(-2)
                    .build()
                BeautifierManager.getInstance().onImageIdChanged(fileId)
                val activityFinished = LowMemoryRestriction.isLowMemoryDevice()
                StatusManager.getInstance().applyTabState(
                    info,
                    imageBuffer,
                    null
                )
                val intent = IntentLauncher.buildEditViewIntent(this@HistoryPageActivity)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra(
                    Globals.getInstance()
                        .getString(R.string.BACK_TARGET_FINISH),
                    !activityFinished
                )
                intent.putExtra(
                    "EXTRA_FINISH_ALL_ACTIVITIES",
                    activityFinished
                )
                intent.putExtra(
                    "RELOAD_SESSION_IMAGE", true
                )
                StatusManager.getInstance().setFaceDetectionEnabled(activityFinished)
                DownloadUseUtils.setDownloadUsing(false)
                intent.putExtra(
                    "EXTRA_KEY_DOWNLOADED_TEMPLATE",
                    DownloadUseUtils.UseTemplate.Builder()
                        .setGuid(
                            if (LooksFeatureFlags.isEnabled())
                                ""
                            else
                                "default_original_looks"
                        )
                        .setMakeupMode(MakeupMode.UNDEFINED)
                        .setBeautyMode(BeautyMode.UNDEFINED)
                        .build()
                )
                startActivity(intent)
            } catch (e: Throwable) {
                ToastMessage.show(R.string.more_error)
            }
        }

        // fromCallable with subscribeOn moves the decode in createBitmapSingle onto an io thread.
        // The launch runs back on the main thread, only after the buffer is stored under -5L.
        override fun onImageToVideo(filePath: String?) {
            addDisposable(
                Single.fromCallable { Unit }
                    .subscribeOn(Schedulers.io())
                    .flatMap { createBitmapSingle(filePath)(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        IntentLauncher.startImageToVideoFromSource(
                            this@HistoryPageActivity,
                            AIHelper.EntrySource.history,
                            -5L,
                            null,
                            YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch)
                    }, {
                        Log.error(
                            "HistoryPageActivity",
                            "go to Image to Video fail.",
                            it
                        )
                    })
            )
        }
    }

    /**
     * Shared by imageToVideoHelper, hairStyleHelper and clothingHelper, and each call builds a new
     * object. Only sign-up, model readiness and sharing do work; the other members are no-ops or
     * return empty values.
     */
    private fun getImageToVideoListener() = object : AIImageToVideoHelper.UiActions {
        override fun getLobbyTabName(): String = ""
        override fun onBack() {
        }

        override fun showBuyCreditDialog(callback: (Void?) -> Unit) {
        }

        // This page opens no sign-up: the caller resumes as not signed up.
        override fun showSignUpDialog(callback: (Boolean) -> Unit) {
            callback(false)
        }

        // This page loads no model, so it is ready at once.
        override fun ensureModelReady(successCallback: () -> Unit) {
            successCallback()
        }

        override fun getImageToVideoLaunchInternalInfoJson(): String? {
            return null
        }

        // Shares by entity id through FlutterFeatureUtility, tied to this activity's
        // lifecycleScope.
        override fun performShareAction(actionType: String, entityId: String) {
            FlutterFeatureUtility
                .shareVideoById(
                    this@HistoryPageActivity,
                    lifecycleScope,
                    actionType,
                    entityId
                )
        }

        override fun openHistoryPage(
            feature: String?
        ) {
            // Do nothing.
        }

        override fun goCreditsIapWebPage(
            feature: String,
            guid: String?,
            dic: Map<String, Any>?
        ) {
            // Do nothing for now.
        }

        override fun goIapWebPage(
            feature: String,
            guid: String?,
            dic: Map<String, Any>?
        ) {
            // Do nothing for now.
        }
    }

    /**
     * Listener for textToImageHelper; saving goes back into that same helper.
     */
    private fun getTextToImageListener() = object : AITextToImageHelper.UiActions {
        // textToImageHelper is read when saveImage runs, not when this object is built, which
        // happens before initHelpers assigns the field. Success and error are forwarded to the
        // Pigeon result.
        override fun saveImage(src: String, result: PigeonAITextToImage.VoidCallback) {
            textToImageHelper?.saveImage(src, { result.onSuccess() }, { result.onError(it) })
        }

        override fun getLobbyTab(): String = ""

        override fun clearState() {
        }

        override fun runWhenReady(callback: (Void?) -> Unit) {
        }

        // This page holds no flag: the caller resumes with false.
        override fun fetchFlag(callback: (Boolean) -> Unit) {
            callback(false)
        }

        // This page loads no model, so it is ready at once.
        override fun runOnSuccess(successCallback: () -> Unit) {
            successCallback()
        }

        override fun fetchString(callback: (String?) -> Unit) {
        }

        override fun markFeatureUsed(
            feature: String?
        ) {
            // Do nothing.
        }

        override fun logFeatureEvent(
            feature: String,
            guid: String?,
            dic: Map<String, Any>?
        ) {
            // Do nothing for now.
        }

        override fun logFeatureEnd(
            feature: String,
            guid: String?,
            dic: Map<String, Any>?
        ) {
            // Do nothing for now.
        }

        // A null or empty fromSource falls back to photo_edit here, whereas the clothing and
        // hairstyle paths fall back to history.
        override fun onImageImported(filePath: String?, fromSource: String?) {
            addDisposable(
                Single.fromCallable { Unit }
                    .subscribeOn(Schedulers.io())
                    .flatMap { createBitmapSingle(filePath)(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        IntentLauncher.startImageToVideoFromSource(
                            this@HistoryPageActivity,
                            if (fromSource.isNullOrEmpty()) AIHelper.EntrySource.photo_edit else AIHelper.EntrySource.fromValue(fromSource),
                            -5L,
                            null,
                            YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch)

                    }, {
                        Log.error(
                            "HistoryPageActivity",
                            "go to Image to Video fail.",
                            it
                        )
                    })
            )
        }

        override fun openImageEditor(imgPath: String, params: Map<String, Any>?) {

        }
    }

    /**
     * Listener for clothingHelper; only image to video and opening a single photo from a pack do
     * work.
     */
    private fun getAIClothingListener() = object : AIClothingHelper.UiActionListener {

        override fun onBack() {
        }

        // Same io-thread decode into -5L and main-thread launch as the image-to-video listener
        // above; only the entry source differs.
        override fun openImageToVideoFeatureRoom(filePath: String?, fromSource: String?) {
            addDisposable(
                Single.fromCallable { Unit }
                    .subscribeOn(Schedulers.io())
                    .flatMap { createBitmapSingle(filePath)(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        IntentLauncher.startImageToVideoFromSource(
                            this@HistoryPageActivity,
                            if (fromSource.isNullOrEmpty()) AIHelper.EntrySource.history else AIHelper.EntrySource.fromValue(fromSource),
                            -5L,
                            null,
                            YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch)

                    }, {
                        Log.error(
                            "HistoryPageActivity",
                            "go to Image to Video fail.",
                            it
                        )
                    })
            )
        }

        override fun onSave(imgPath: String, params: Map<String, Any>?) {
            // Do nothing for now.
        }

        override fun openHistoryPage(
            feature: String?
        ) {
            // Do nothing.
        }

        override fun goCreditsIapWebPage(
            feature: String,
            guid: String?,
            dic: MutableMap<String, Any>?
        ) {
            // Do nothing for now.
        }

        // Same edit-session setup and intent as onEdit, built from bytes. Success and failure both
        // close this page.
        override fun onClickSinglePhotoInPack(imageBytes: ByteArray) {
            Log.info("HistoryPageActivity", "onClickSinglePhotoInPack, imageBytes len: ${imageBytes.size}")
            try {
                val viewEngine = ViewEngine.getInstance()
                val fileId = -20L
                viewEngine.releaseImage(fileId)
                val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                val imageBuffer = ImageBufferWrapper(bitmap)
                ViewEngine.getInstance().putImageBuffer(fileId, imageBuffer)
                val originalPhotoGuid = UUID.randomUUID()
                StatusManager.getInstance().setImageId(fileId, originalPhotoGuid)
                val info = ImageStateInfo.builder()
                    .setEditStateHolder(EditSessionHolder())
                    .setImageId(fileId)
                    .setWidth(imageBuffer.width)
                    .setHeight(imageBuffer.height)
                    .setFaceIndex(-2)
                    .build()
                BeautifierManager.getInstance().onImageIdChanged(fileId)
                val activityFinished = LowMemoryRestriction.isLowMemoryDevice()
                StatusManager.getInstance().applyTabState(
                    info,
                    imageBuffer,
                    null
                )
                val intent = IntentLauncher.buildEditViewIntent(this@HistoryPageActivity)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra(
                    Globals.getInstance()
                        .getString(R.string.BACK_TARGET_FINISH),
                    !activityFinished
                )
                intent.putExtra(
                    "EXTRA_FINISH_ALL_ACTIVITIES",
                    activityFinished
                )
                StatusManager.getInstance().setFaceDetectionEnabled(activityFinished)
                DownloadUseUtils.setDownloadUsing(false)
                intent.putExtra(
                    "EXTRA_KEY_DOWNLOADED_TEMPLATE",
                    DownloadUseUtils.UseTemplate.Builder()
                        .setGuid(
                            if (LooksFeatureFlags.isEnabled())
                                ""
                            else
                                "default_original_looks"
                        )
                        .setMakeupMode(MakeupMode.UNDEFINED)
                        .setBeautyMode(BeautyMode.UNDEFINED)
                        .build()
                )
                startActivity(intent)
                finish()
            } catch (e: Throwable) {
                Log.error("HistoryPageActivity", "Failed to navigate to EditViewActivity", e)
                ToastUtility.show(R.string.more_error)
                finish()
            }
        }
    }

    /**
     * Listener for videoEnhanceHelper; only onStartVideoEnhance navigates, and the other members
     * are no-ops.
     */
    private fun getAIVideoEnhanceListener() = object : AIVideoEnhanceHelper.UiActions {
        override fun getLobbyTab(): String = ""
        override fun dismiss() {
        }

        override fun registerVoidCallback(callback: (Void?) -> Unit) {
        }

        override fun openFeatureUi(
            feature: String?
        ) {
            // Do nothing.
        }

        override fun sendFeatureUi(
            feature: String,
            guid: String?,
            dic: MutableMap<String, Any>?
        ) {
            // Do nothing for now.
        }

        override fun reportFeatureUi(
            feature: String,
            guid: String?,
            dic: MutableMap<String, Any>?
        ) {
            // Do nothing for now.
        }

        // Clears the other activities and closes this page, then starts the video enhance page
        // with no preset inputs.
        override fun onStartVideoEnhance() {
            Globals.getInstance().finishOtherActivities()
            finish()
            IntentLauncher.startVideoEnhance(
                this@HistoryPageActivity,
                AIHelper.EntrySource.history,
                null,
                null,
                null,
                YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch)
        }
    }

    /**
     * Listener for beautyAgentHelper; its one working member makes sure a model is present before
     * the helper goes on.
     */
    private fun getAIBeautyAgentListener() = object : AIBeautyAgentHelper.Listener {
        override fun getSourceName(): String = ""
        override fun onClose() {
        }

        // successCallback runs only when the download reports success. On failure a network error
        // dialog appears, and its OK and dismiss both close this page.
        override fun requestModelDownload(modelType: ModelDownloadDialog.ModelType, successCallback: () -> Unit) {
            ModelHelper.downloadIfNeeded(
                modelType,
                supportFragmentManager,
                baseContext,
                object : ModelDownloadDialog.Callback {
                    override fun onResult(isSuccess: Boolean) {
                        if (isSuccess) {
                            successCallback()
                        } else {
                            showErrorDialog(
                                this@HistoryPageActivity,
                                getString(R.string.network_not_available),
                                { dialog, _ ->
                                    dismissAndClose(dialog)
                                },
                                {
                                    dismissAndClose(it)
                                }
                            )
                        }
                    }
                },
                {}
            )
        }

        override fun onTaskCompleted(
            feature: String,
            guid: String,
            dic: Map<String, Any>
        ) {
            // Do nothing for now.
        }

        override fun onTaskCreated(
            feature: String,
            guid: String,
            dic: Map<String, Any>
        ) {
            // Do nothing for now.
        }
    }

    /**
     * The emitted Boolean is ignored; reaching here means consent was given. The helpers must
     * exist before setupFlutterEngine binds them to the channels.
     */
    private fun handleEngineInitSuccess(it: Boolean) {
        Log.w("HistoryPageActivity", "Initialization success")
        initHelpers()
        setupFlutterEngine()
    }

    /**
     * Builds every helper once per successful init. The intent values are read into locals once,
     * and a missing entry source becomes LAUNCHER for the history helper.
     */
    private fun initHelpers() {
        val initTab = initTab
        val deeplink = deeplink
        val entrySource = entrySource
        historyPageHelper = HistoryPageHelper(
            historyPageListener,
            entrySource ?: HistoryEntrySource.LAUNCHER,
            initTab,
            deeplink
        )
        magicAvatarHelper = MagicAvatarHelper(
            this,
            MagicAvatarHelper.AiEntryName.aiFeatureRoom,
            MagicAvatarHelper.EntryPage.history,
            MagicAvatarHelper.AvatarPageTypeNumber.avatar,
            "",
            MagicAvatarHelper.AiAvatarEntrySource.history,
            getEditActivityListener()
        )
        imageToVideoHelper = AIImageToVideoHelper(
            this,
            getImageToVideoListener(),
            null,
            AIHelper.EntrySource.history,
            null)

        textToImageHelper = AITextToImageHelper(
            this,
            getTextToImageListener(),
            null,
            AIHelper.EntrySource.history,
            null)
        aiReplaceHelper = AIReplaceHistoryHelper(
            this,
            AIHelper.EntrySource.history,
            deeplink
        )
        // Hairstyle and clothing take photo_edit only when entered from FEATURE_ROOM; any other
        // source, including null, gives history.
        hairStyleHelper = AIHairStyleHelper(
            null,
            this,
            if (entrySource  != HistoryEntrySource.FEATURE_ROOM) {
                AIHelper.EntrySource.history
            } else {
                AIHelper.EntrySource.photo_edit
            },
            -1,
            -1L,
            null,
            getImageToVideoListener()
        ).also { helper ->
            helper.setHairStyleListener(object : AIHairStyleHelper.Listener {
                override fun onApplyHairStyle(
                    imgPath: String,
                    enableWatermark: Boolean,
                    aiHairStyleSetting: AbstractMakeupState.AiHairStyleSetting,
                    isMoreColorsOption: Boolean
                ) {
                    // Do nothing for now.
                }

                override fun onMoreColors(isMoreColorsOption: Boolean) {
                    // Do nothing for now.
                }

                // Unlike createBitmapSingle, a decode failure here is thrown. The user sees an
                // error toast and navigation is skipped, instead of a 1x1 image being passed on.
                override fun onImageToVideo(filePath: String?, fromSource: String?) {
                    addDisposable(
                        Single.fromCallable {
                            ImageBufferWrapper(
                                BitmapFactory.decodeFile(
                                    filePath
                                )
                                    ?: throw IllegalStateException("Failed to decode bitmap from $filePath")
                            )
                                .also { ViewEngine.getInstance().putImageBuffer(-5L, it) }
                            // The store into -5L happens on the io thread, before the main-thread
                            // launch that uses that id.
                            true
                        }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                IntentLauncher.startImageToVideoFromSource(
                                    this@HistoryPageActivity,
                                    if (fromSource.isNullOrEmpty()) AIHelper.EntrySource.history else AIHelper.EntrySource.fromValue(fromSource),
                                    -5L,
                                    null,
                                    YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch)
                            }, {
                                Log.error(
                                    "HistoryPageActivity",
                                    "go to Image to Video fail.",
                                    it
                                )
                                ToastUtility.show(R.string.more_error)
                            })
                    )
                }

                override fun onFeatureEvent(feature: String) {}

                override fun onTaskCompleted(feature: String, guid: String, dic: Map<String, Any>){}
            })
        }
        clothingHelper = AIClothingHelper(
            null,
            if (entrySource  != HistoryEntrySource.FEATURE_ROOM) AIHelper.EntrySource.history else AIHelper.EntrySource.photo_edit,
            this,
            null,
            null,
            getAIClothingListener(),
            getImageToVideoListener())
        videoEnhanceHelper = AIVideoEnhanceHelper(
            this,
            getAIVideoEnhanceListener(),
            null,
            AIHelper.EntrySource.history,
            null)
        beautyAgentHelper = AIBeautyAgentHelper(
            this,
            getAIBeautyAgentListener(),
            null,
            -1L,
            null,
            AIHelper.EntrySource.history,
            deeplink)
    }

    /**
     * Registration runs inside FlutterEngineManager's initialization callback rather than
     * directly.
     */
    private fun setupFlutterEngine() {
        FlutterEngineManager.ensureInitialized(this) {
            registerFlutterHandlers()
        }
    }

    /**
     * Passing null to each setUp removes that channel's handler, so no Dart call reaches a helper
     * after destroy. destroyEngine runs with flutterEngineId whether or not the engine was ever
     * created.
     */
    private fun tearDownFlutter() {
        flutterEngine?.let { engine ->
            PigeonAIHistoryPage.HostApi.setUp(
                engine.dartExecutor,
                null
            )
            PigeonAIAvatar.AIAvatarHostApi.setUp(
                engine.dartExecutor,
                null
            )
            PigeonAIImageToVideo.ImageToVideoHostApi.setUp(
                engine.dartExecutor,
                null
            )
            PigeonAITextToImage.TextToImageCallbackApi.setUp(engine.dartExecutor, null)
            PigeonAIReplace.AIReplaceApi.setUp(engine.dartExecutor, null)
            PigeonAIHairstyle.AIHairstyleHostApi.setUp(engine.dartExecutor, null)
            PigeonAIClothing.AiClothingApi.setUp(engine.dartExecutor, null)
            PigeonVideoEnhance.VideoEnhanceEventCallbackApi.setUp(engine.dartExecutor, null)
            PigeonBeautyAgent.BeautyAgentApi.setUp(engine.dartExecutor, null)
            PigeonIapWebPage.IapWebPageCallbackApi.setUp(engine.dartExecutor, null)
            PigeonEventUtils.EventUtilsSetup.setUp(engine.dartExecutor, null)
            PigeonMisc.MiscCallbackApi.setUp(engine.dartExecutor, null)
            PigeonTraceUtils.TraceUtilsApi.setUp(engine.dartExecutor, null)
            AiNotificationCallbackApi.setUp(engine.dartExecutor, null)
        }
        FlutterEngineManager.destroyEngine(flutterEngineId)
        flutterEngine = null
    }

    private fun navigateToRetry(
        isRetryAction: Boolean,
        aiImageType: String,
        taskId: String,
        canRetry: Boolean? = null,
        modelName: String? = null
    ) {
        // With modelName m the suffix is &model=m. It is appended to the three retry URLs but not
        // to the history-page URL.
        val modelParams = if (modelName != null) "&model=$modelName" else ""
        // Only textToImage maps to t2i; aiGroupPhoto, aiAging and every other type get i2i.
        val tab = when (aiImageType) {
            "textToImage" -> "t2i"
            else -> "i2i" // Default to image-to-image
        }
        // Other activities, the StatusManager image id, session and status, and the edit view are
        // all cleared before the link opens. So no earlier image id or session is still set when
        // the retry page starts.
        Globals.getInstance().finishOtherActivities()
        StatusManager.getInstance().setCurrentImageId(-1)
        StatusManager.getInstance().setImageId(-1, null)
        StatusManager.getInstance().setSessionState(null)
        StatusManager.getInstance().resetStatus()
        val editViewActivity: EditViewActivity? = Globals.getInstance().getEditViewActivity<EditViewActivity>()
        editViewActivity?.finish()
        // Navigate to appropriate retry screen
        val actionUrl = if (isRetryAction) {
            // aiGroupPhoto and aiAging have their own actions and pass the tab as retrySource;
            // every other type goes to textToImage with tab and aiImageType.
            when (aiImageType){
                "aiGroupPhoto" -> "ymk://action/aiGroupPhoto?fromSource=history&isRetry=$canRetry&retrySource=$tab&taskId=$taskId&skipRestore=true$modelParams"
                "aiAging" -> "ymk://action/ai_aging?fromSource=history&isRetry=$canRetry&taskId=$taskId&skipRestore=true$modelParams&retrySource=$tab"
                else -> "ymk://action/textToImage?fromSource=history&isRetry=$canRetry&tab=$tab&aiImageType=$aiImageType&taskId=$taskId&skipRestore=true$modelParams"
            }
        } else {
            "ymk://action/textToImage?fromSource=history&isRetry=true&fromHistoryPage=true&tab=$tab&aiImageType=$aiImageType&taskId=$taskId&skipRestore=true"
        }

        ActionUrlHelper.startActivityByActionUrl(
            actionUrl,
            this,
            Intent(),
            false
        )

    }

    /**
     * When Globals reports this as the last activity, LauncherActivity is started before the page
     * closes. Every finish call in this class goes through this check.
     */
    override fun finish() {
        if (Globals.isLastActivity(this)) {
            val intent = Intent()
            intent.setClass(applicationContext, LauncherActivity::class.java)
            startActivity(intent)
        }
        super.finish()
    }

    /**
     * An error from the init future, the hang-up guard or the consent chain ends here and closes
     * the page.
     */
    private fun handleEngineInitFailure(e: Throwable) {
        Log.error("HistoryPageActivity", "Initialization failed", e)
        finish()
    }

    /**
     * Used by both error dialogs; it dismisses the dialog, then finishes this page.
     */
    fun dismissAndClose(dialog: DialogInterface) {
        dialog.dismiss()
        finish()
    }

    private fun onErrorOk(dialog: DialogInterface, which: Int) {
        dismissAndClose(dialog)
    }

    private fun onErrorDismiss(dialog: DialogInterface) {
        dismissAndClose(dialog)
    }

    /**
     * Both GDPR agree routes go on into the consent dialog in the same way.
     */
    private fun onGdprAgreed(callback: Runnable) {
        showAgreementDialog(callback)
    }

    private fun onGdprAgreedAlt(callback: Runnable) {
        showAgreementDialog(callback)
    }

    /**
     * Only a hint is shown; no helpers are built and no engine is started.
     */
    private fun onGdprDisagreed() {
        ToastMessage.show(
            R.string.bc_gdpr_disagree_hint
        )
    }

    private fun createFlutterHolder() = BipaConsentManager()

    /**
     * Agreeing and skipping are handled the same way; declining closes the page.
     */
    private fun showAgreementDialog(success: Runnable) {
        holder.showIfNeeded(
            this,
                ConsentCallback(
            this,
            object : ConsentListener {
                override fun onAgreed() {
                    success.run()
                }

                override fun onDeclined() {
                    finish()
                }

                override fun onSkipped() {
                    success.run()
                }
            }),
            false
        )
    }

    /**
     * The busy indicator appears before super.onCreate and is closed in doFinally once the init
     * future completes, before the consent dialogs show. Passing null to super.onCreate means no
     * saved fragment state is restored, so showFlutterFragment always starts with an empty
     * container.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val busyIndicator = showBusyIndicator()
        super.onCreate(null)
        setContentView(R.layout.activity_flutter_special_room)
        val isNetworkAvailable = YMKNetworkAPI.isNetworkAvailable()
        // Without a network the init chain never starts; the error dialog's OK and dismiss both
        // close the page.
        if (isNetworkAvailable) {
            // The order matters. The init future becomes a Single on the main thread, the hang-up
            // guard is applied and the indicator is closed. createInitSingle then runs on the main
            // thread because it shows dialogs, and handleEngineInitSuccess runs there too, where
            // fragments can be committed.
            addDisposable(
                TaskSingle.toSingle(NetworkTaskManagerProvider.getNetworkTaskManager().getInitFuture(), CallingThread.MAIN)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(Schedulers.io())
                    .compose(RxHangUpSingle.hangUp(ConditionalGuards.activityCondition(this)))
                    .doFinally { busyIndicator.close() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap { createInitSingle(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        handleEngineInitSuccess(
                            it
                        )
                    }, {
                        handleEngineInitFailure(
                            it
                        )
                    })
            )
        } else {
            showErrorDialog(
                this@HistoryPageActivity,
                getString(R.string.network_not_available),
                { dialog, which -> onErrorOk(dialog, which) },
                { dialog -> onErrorDismiss(dialog) })
        }
    }

    /**
     * Resets the shared makeup and beauty modes and releases only beautyAgentHelper and
     * aiReplaceHelper. After super.onDestroy it unbinds the channels and destroys the engine.
     */
    override fun onDestroy() {
        StatusManager.getInstance().setMakeupMode(MakeupMode.UNDEFINED, false)
        StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED)
        beautyAgentHelper?.release()
        beautyAgentHelper = null
        aiReplaceHelper?.release()
        aiReplaceHelper = null
        super.onDestroy()
        tearDownFlutter()
    }

    /**
     * Completes with true only once the consent flow calls back. If the user declines, finish
     * runs and the Single never emits, so initHelpers and the engine are never started.
     */
    private fun createInitSingle(it: String): Single<Boolean> {
        // Single.create starts the consent flow on subscription, which happens on the main thread
        // chosen by the preceding observeOn; the String from the init future is not used.
        return Single.create { emitter ->
            ensureGdprConsent {
                emitter.onSuccess(true)
            }
        }
    }
}
