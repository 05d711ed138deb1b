package com.torletro.youcammakeup.activity.aiActivities

import android.os.Bundle
import app.multilayer.IntentLauncher
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.renvivel.credit.CreditTutorialDialog
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.flutter.PigeonVideoEnhance
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.AIVideoEnhanceHelper
import com.torletro.youcammakeup.utility.FlutterUtils
import com.torletro.youcammakeup.utility.HistoryPageHelper
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngine

/**
 * The AI video enhance room (IntentLauncher.startVideoEnhance): the Flutter page of AIVideoEnhanceHelper, over the photo
 * stored under SOURCE_IMAGE_ID when the caller gives one (the history page gives none), hosted as the other AI rooms host
 * theirs (a cached engine per room, the feature room's channels bound before the fragment is added).
 */
class AiVideoEnhanceActivity : AiFeatureRoomActivity(), AIVideoEnhanceHelper.UiActions {
    private val engineId = "aiVideoEnhanceMain" + AiWardrobeActivity.nextEngineIndex()
    private var helper: AIVideoEnhanceHelper? = null
    private var flutterEngine: FlutterEngine? = null
    private var flutterFragment: FlutterFragment? = null
    private var lobbyTab: YMKPageViewFeatureRoomEvent.LobbyTab? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        val entrySource = intent.getSerializableExtra("ENTRY_SOURCE") as AIHelper.EntrySource
        lobbyTab = intent.getSerializableExtra("lobby_tab") as YMKPageViewFeatureRoomEvent.LobbyTab?
        // Saved state is dropped, as in the other rooms: the Flutter fragment needs the helper's engine.
        super.onCreate(null)
        val sourceBuffer = if (intent.hasExtra("SOURCE_IMAGE_ID")) {
            ViewEngine.getInstance().getImageBuffer(intent.getLongExtra("SOURCE_IMAGE_ID", 0L))
        } else {
            null
        }
        helper = AIVideoEnhanceHelper(this, this, sourceBuffer, entrySource, intent.getStringExtra("deeplink"))
        FlutterUtils.runWhenReady(this) { initFlutterEngine() }
    }

    private fun initFlutterEngine() {
        if (isFinishing || isDestroyed) return
        // No entrypoint is told for this room: the engine runs the host's default one.
        val engine = FlutterUtils.getOrCreateEngine(this, engineId, "main")
        PigeonVideoEnhance.VideoEnhanceEventCallbackApi.setUp(engine.dartExecutor, helper)
        bindFlutterWithHelper(engine.dartExecutor)
        helper?.featureRoomApi = PigeonFlutterFeatureRoom.FlutterFeatureRoomApi(engine.dartExecutor)
        flutterEngine = engine
        val fragment = FlutterFragment.withCachedEngine(engineId)
            .renderMode(RenderMode.surface)
            .build<FlutterFragment>()
        supportFragmentManager.beginTransaction()
            .add(R.id.flutterContainer, fragment, FRAGMENT_TAG)
            .commit()
        flutterFragment = fragment
    }

    override fun getLobbyTab(): String = lobbyTab?.toString() ?: ""

    override fun dismiss() {
        finish()
    }

    /** The helper's credits store page. */
    override fun sendFeatureUi(feature: String, guid: String?, dic: MutableMap<String, Any>?) {
        onGoCreditsIapPage(feature, guid, dic)
    }

    /** The helper's history page: the video enhance tab. */
    override fun openFeatureUi(feature: String?) {
        IntentLauncher.startHistoryPage(
            this,
            HistoryPageHelper.HistoryPageTab.VIDEO_ENHANCE,
            null,
            HistoryPageHelper.HistoryEntrySource.FEATURE_ROOM
        )
    }

    /** The helper's subscribe store page. */
    override fun reportFeatureUi(feature: String, guid: String?, dic: MutableMap<String, Any>?) {
        launchSubscribeStore(feature)
    }

    /** The helper's credit tutorial page: shown once (as the image-to-video rooms do), then answered. */
    override fun registerVoidCallback(callback: (Void?) -> Unit) {
        val tag = CreditTutorialDialog::class.java.simpleName
        val dialog = supportFragmentManager.findFragmentByTag(tag)
        if (dialog == null) {
            CreditTutorialDialog.newInstance().show(supportFragmentManager, tag)
        } else if (!dialog.isAdded) {
            (dialog as? CreditTutorialDialog)?.show(supportFragmentManager, dialog.tag)
        }
        callback(null)
    }

    override fun handleBackPress() {
        val fragment = flutterFragment
        if (fragment != null) {
            // Flutter handles back itself and closes the room through dismiss.
            fragment.onBackPressed()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        flutterEngine?.let {
            PigeonVideoEnhance.VideoEnhanceEventCallbackApi.setUp(it.dartExecutor, null)
            bindFlutterChannel(it.dartExecutor)
        }
        FlutterUtils.releaseEngine(engineId)
        flutterEngine = null
        helper?.release()
        helper = null
    }

    companion object {
        private const val FRAGMENT_TAG = "AI_VIDEO_ENHANCE_FRAGMENT"
    }
}
