package com.torletro.youcammakeup.activity

import android.os.Bundle
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.flutter.LauncherAiPanelHostApi
import com.torletro.youcammakeup.flutter.PigeonLauncherAIPanel
import com.torletro.youcammakeup.utility.FlutterUtils
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngine

/**
 * The launcher's AI tools panel (the AI tools tile and the navigation bar's AI tab start it): the
 * Flutter page on its own cached engine, with LauncherAiPanelHostApi answering the panel's config
 * and tile taps.
 */
class LauncherAIPanelActivity : BaseFragmentActivity() {
    private var flutterEngine: FlutterEngine? = null
    private var flutterFragment: FlutterFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fragments are not restored: the Flutter fragment needs the engine set up below.
        super.onCreate(null)
        setContentView(R.layout.activity_launcher_ai_panel)
        val engine = FlutterUtils.getOrCreateEngine(this, ENGINE_ID, ENTRYPOINT)
        PigeonLauncherAIPanel.PigeonLauncherAIPanelSetup.setUp(engine.getDartExecutor(), LauncherAiPanelHostApi(this))
        flutterEngine = engine
        flutterFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as? FlutterFragment
        if (flutterFragment == null) {
            flutterFragment = FlutterFragment.withCachedEngine(ENGINE_ID)
                .renderMode(RenderMode.surface)
                .build()
            supportFragmentManager.beginTransaction()
                .add(R.id.flutterContainer, flutterFragment!!, FRAGMENT_TAG)
                .commit()
        }
    }

    override fun handleBackPress() {
        flutterFragment?.let { it.onBackPressed() } ?: super.handleBackPress()
    }

    override fun onDestroy() {
        // The handler is unbound before the engine goes, so the cached engine never calls a
        // destroyed activity.
        flutterEngine?.let { PigeonLauncherAIPanel.PigeonLauncherAIPanelSetup.setUp(it.getDartExecutor(), null) }
        FlutterUtils.releaseEngine(ENGINE_ID)
        flutterEngine = null
        flutterFragment = null
        super.onDestroy()
    }

    companion object {
        private const val ENGINE_ID = "launcherAIPanel"
        private const val ENTRYPOINT = "launcherAIPanelMain"
        private const val FRAGMENT_TAG = "LAUNCHER_AI_PANEL_FRAGMENT"
    }
}
