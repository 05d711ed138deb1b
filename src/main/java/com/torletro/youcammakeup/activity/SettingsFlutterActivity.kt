/*
 * Hosts a Flutter settings screen on a cached engine stored under the id "settings". onCreate
 * prepares the engine and its Pigeon handlers, then attaches a FlutterFragment that looks up that
 * same cached engine. SettingsHostApi handles calls from Dart and also receives native events:
 * picked images, network changes, sign-in, and refreshes on resume and pause. A
 * WebViewBroadcastReceiver is created once and registered only between onResume and onPause.
 * onDestroy removes the fragment, clears every Pigeon handler, releases the engine and nulls the
 * references.
 */
package com.torletro.youcammakeup.activity

import android.net.Uri
import android.os.Bundle
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.WebViewBroadcastReceiver
import com.torletro.youcammakeup.flutter.PigeonEventUtils
import com.torletro.youcammakeup.flutter.PigeonSettings
import com.torletro.youcammakeup.flutter.PigeonTraceUtils
import com.torletro.youcammakeup.flutter.SettingsHostApi
import com.torletro.youcammakeup.flutter.SettingsPlatformViewFactory
import com.torletro.youcammakeup.utility.FlutterEventApi
import com.torletro.youcammakeup.utility.FlutterTraceUtilsApiImpl
import com.torletro.youcammakeup.utility.FlutterUtils
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.NetworkUtils
import featureflags.FeatureFlags
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngine
import androidx.activity.result.contract.ActivityResultContracts

class SettingsFlutterActivity : BaseFragmentActivity() {

    companion object {
        /**
         * Used by the network listener; it returns null after releaseFlutter, so late events are
         * dropped.
         */
        internal fun getHostApi(activity: SettingsFlutterActivity): SettingsHostApi? = activity.hostApi

        fun onImagePicked(activity: SettingsFlutterActivity, uri: Uri?) {
            activity.hostApi?.onAvatarImagePicked(uri)
        }
    }

    private var webViewReceiver: WebViewBroadcastReceiver? = null
    private var flutterEngine: FlutterEngine? = null
    private var flutterFragment: FlutterFragment? = null
    private var hostApi: SettingsHostApi? = null
    private var flutterApi: PigeonSettings.SettingsApi? = null

    /**
     * Registered while the activity is being constructed, as the result API needs; a cancelled
     * pick gives a null uri, which is passed on unchanged.
     */
    private val imagePickerLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri -> onImagePicked(this, uri) }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.no_animation, R.anim.slide_out_right_fast)
    }

    override fun handleBackPress() {
        // While a fragment exists, back goes only to Flutter; the default handling runs only when
        // there is no fragment.
        flutterFragment?.let { it.onBackPressed() } ?: super.handleBackPress()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null) // Saved instance state is not passed on
        setContentView(R.layout.activity_settings_flutter)
        overridePendingTransition(R.anim.bc_slide_in_right, R.anim.no_animation)
        // The engine must be in the cache before attachFlutterFragment, because
        // withCachedEngine("settings") finds the engine by that id.
        setupFlutterEngine()
        attachFlutterFragment()
    }

    override fun onDestroy() {
        FlutterUtils.detachView(this)
        // The fragment is removed synchronously, even after state is saved, so it is gone before
        // its engine is released below.
        val fragment = supportFragmentManager.findFragmentByTag("SETTINGS_FLUTTER_FRAGMENT")
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
        }
        releaseFlutter()
        super.onDestroy()
    }

    override fun onPause() {
        hostApi?.clearCacheState()
        // Any exception from unregistering is dropped so that super.onPause still runs.
        try {
            val receiver = webViewReceiver
            if (receiver != null) {
                NetworkUtils.unregisterNetworkReceiver(this, receiver)
            }
        } catch (e: Exception) {
            // ignore error
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        hostApi?.updateCreditSummaryState()
        val receiver = webViewReceiver
        if (receiver != null) {
            NetworkUtils.registerNetworkReceiver(this, receiver)
        }
    }

    /** A YCE account is signed in: the account and credit items of the settings are shown again. */
    fun onAccountSignedIn() {
        hostApi?.refreshSettingsItems()
    }

    /**
     * Handlers are set to null on the Dart executor before the cached engine is released. Each
     * step tolerates null fields, so this also works when nothing has been set up, as in
     * setupFlutterEngine.
     */
    private fun releaseFlutter() {
        hostApi?.release()
        flutterEngine?.let {
            PigeonSettings.SettingsCallbackApi.setUp(it.getDartExecutor(), null)
            PigeonEventUtils.EventUtilsSetup.setUp(it.getDartExecutor(), null)
            PigeonTraceUtils.TraceUtilsApi.setUp(it.getDartExecutor(), null)
        }
        FlutterUtils.releaseEngine(
            "settings"
        )
        flutterEngine = null
        flutterFragment = null
        hostApi = null
        flutterApi = null
    }

    private fun attachFlutterFragment() {
        // A fragment already in the manager under the tag is reused; a new one is built and added
        // only when none is found.
        flutterFragment = supportFragmentManager.findFragmentByTag("SETTINGS_FLUTTER_FRAGMENT") as? FlutterFragment
        if (flutterFragment == null) {
            flutterFragment = FlutterFragment.withCachedEngine("settings")
                .renderMode(
                    RenderMode.surface
                )
                .build()
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.flutterContainer,
                    flutterFragment!!,
                    "SETTINGS_FLUTTER_FRAGMENT"
                )
                .commit()
        }
    }

    private fun setupFlutterEngine() {
        // With the flag on, any existing engine is released first, so getOrCreateEngine builds a
        // fresh one; with it off, a cached engine may be reused.
        if (FeatureFlags.getInstance().isEnabled("settings")) {
            releaseFlutter()
        }

        val engine = FlutterUtils.getOrCreateEngine(
            this,
            "settings",
            "settingsMain"
        )
        flutterApi = PigeonSettings.SettingsApi(engine.getDartExecutor())
        // The host API becomes the Dart-facing handler for SettingsCallbackApi and is stored on
        // the activity for the native callbacks.
        val hostApi = SettingsHostApi(this, flutterApi!!).apply {
            PigeonSettings.SettingsCallbackApi.setUp(engine.getDartExecutor(), this)
            this@SettingsFlutterActivity.hostApi = this
        }
        // Event Utils callback
        PigeonEventUtils.EventUtilsSetup.setUp(engine.getDartExecutor(), FlutterEventApi())
        // Trace Utils callback
        PigeonTraceUtils.TraceUtilsApi.setUp(engine.getDartExecutor(), FlutterTraceUtilsApiImpl())
        // Register platform view factory
        engine.getPlatformViewsController().getRegistry()
            .registerViewFactory("ymk/settings/native_view", SettingsPlatformViewFactory(this, hostApi))
        flutterEngine = engine

        // The receiver is only created here; it is registered in onResume.
        registerWebViewReceiver()
    }

    /** Handles connection changes while Settings is open. */
    private fun registerWebViewReceiver() {
        webViewReceiver = WebViewBroadcastReceiver()
        webViewReceiver!!.setListener(object : WebViewBroadcastReceiver.ConnectionListener {
            override fun onDisconnected() {
                val hostApi = getHostApi(this@SettingsFlutterActivity)
                hostApi?.onNetworkStateChanged(false)
            }

            override fun onConnected() {
                val hostApi = getHostApi(this@SettingsFlutterActivity)
                hostApi?.onNetworkStateChanged(true)
            }
        })
    }

    fun openImagePicker() {
        imagePickerLauncher.launch("image/*")
    }
}
