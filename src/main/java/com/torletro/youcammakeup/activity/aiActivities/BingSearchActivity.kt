/*
 * Hosts a Flutter image-search screen and hands the chosen image path back to whoever opened it.
 * onCreate checks connectivity, waits on the network task manager's init future, then builds the
 * BingSearchHelper and starts a dedicated FlutterEngine cached under "bingSearchMain". Pigeon
 * handlers are wired onto that engine's DartExecutor, and a FlutterFragment is bound to the cached
 * engine. A pick reported through startSearch goes to returnResult, which notifies the static
 * callback, sets RESULT_OK and finishes. onDestroy unregisters the handlers and destroys the
 * engine.
 */
package com.torletro.youcammakeup.activity.aiActivities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.flutter.PigeonBingSearch
import com.torletro.youcammakeup.flutter.PigeonEventUtils
import com.torletro.youcammakeup.flutter.PigeonMisc
import com.torletro.youcammakeup.flutter.PigeonTraceUtils
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.utility.BingSearchHelper
import com.torletro.youcammakeup.utility.FlutterEventApi
import com.torletro.youcammakeup.utility.FlutterTraceUtilsApiImpl
import com.torletro.youcammakeup.utility.FlutterUtils
import com.torletro.youcammakeup.utility.MiscApiImpl
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.concurrent.CallingThread
import com.pf.common.rx.hangup.RxHangUpSingle
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import futures.FutureConverter
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngine
import w.dialogs.AlertDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.FlutterInjector

class BingSearchActivity : BaseFragmentActivity() {

    /**
     * The engine this activity created; releaseFlutterEngine destroys only this reference and then
     * nulls it.
     */
    private var flutterEngine: FlutterEngine? = null
    //region Member properties
    private var searchHelper: BingSearchHelper? = null
    private var flutterFragment: FlutterFragment? = null
    private var backPressPending: Boolean = false
    //endregion

    private val searchListener = object : BingSearchHelper.UiAction {
        // Uses the base back handling directly, so the cancel is not forwarded back into the
        // Flutter fragment.
        override fun cancelSearch() {
            defaultBackPress()
        }

        override fun startSearch(
            imagePath: String?,
            param: PigeonBingSearch.SearchResult?,
            isUserPhoto: Boolean,
            contentUrl: String,
            fileId: String?,
            result: PigeonBingSearch.VoidResult
        ) {
            // finish() only requests the close, and the engine is released later in onDestroy, so
            // the onSuccess reply below can still reach Dart.
            returnResult(imagePath)
            result.onSuccess()
        }
    }

    override fun finish() {
        // The callback is static, so it is cleared here to stop the companion from holding a
        // listener after this screen closes.
        resultCallback = null
        super.finish()
    }

    abstract class ResultCallback {
        abstract fun onResult(imagePath: String?)
    }

    override fun handleBackPress() {
        // With a fragment attached, back goes to Flutter so the Dart side can react first; without
        // one, resetFlutterState runs the base handling.
        flutterFragment?.apply {
            backPressPending = true
            this.onBackPressed()
        } ?: run {
            backPressPending = false
            resetFlutterState()
        }
    }

    //region Lifecycle Methods
    override fun onCreate(savedInstanceState: Bundle?) {

        // Closed either on the offline early return or in doFinally of the init chain.
        val progress = showBusyIndicator()

        // Passing null means previously saved fragments are not restored; attachFlutterFragment
        // creates or finds the fragment itself.
        super.onCreate(null)
        setContentView(R.layout.activity_flutter_special_room)
        if (!YMKNetworkAPI.isNetworkAvailable()) {
            val message = getString(R.string.network_not_available)
            // Pressing OK dismisses the dialog, which fires the dismiss listener, so both paths
            // end in dismissErrorDialog and leave the screen.
            showErrorDialog(this, message, { dialog, _ ->
                dialog.dismiss()
            }, { dialog ->
                dismissErrorDialog(dialog)
            })
            progress.close()
            return
        }

        val fe = NetworkTaskManagerProvider.getNetworkTaskManager().getInitFuture()
        val f = FutureConverter.toSingle(fe, CallingThread.MAIN)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxHangUpSingle.hangUp(ConditionalGuards.of(this)))
            .observeOn(Schedulers.io())
            .flatMap { _: String ->
                Single.just(true)
            }
            .doFinally {
                progress.close()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ networkChecked ->
                createSearchHelper()
                initEngineAfterCheck()
            }, { error ->
                Log.debugWithThrowable("AiEnhanceActivity", "onCreate", error)
                resetFlutterState()
            })
        // Ties the subscription to the activity's disposables.
        addDisposable(f)
    }

    override fun onDestroy() {
        searchHelper?.release()
        super.onDestroy()
        // The engine is destroyed after the helper is released and after the base teardown.
        releaseFlutterEngine()
    }
    //endregion

    //region Flutter engine management
    private fun initFlutterEngine() {
        // releaseFlutterEngine frees only this activity's own engine.
        if (FlutterEngineCache.getInstance().contains("bingSearchMain")) {
            releaseFlutterEngine()
        }
        val engine = FlutterEngine(this)
        // Runs the Dart entrypoint of the same name as the cache key.
        engine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint(FlutterInjector.instance().flutterLoader().findAppBundlePath(), "bingSearchMain"))
        // put replaces any entry under this key, so withCachedEngine in attachFlutterFragment
        // resolves to this engine; it must happen before attaching.
        FlutterEngineCache.getInstance().put("bingSearchMain", engine)
        // bind flutter callbacks/events
        PigeonBingSearch.BingSearchEventCallbackApi.setUp(engine.getDartExecutor(), searchHelper)
        PigeonEventUtils.EventUtilsSetup.setUp(engine.getDartExecutor(), FlutterEventApi())
        PigeonMisc.MiscCallbackApi.setUp(engine.getDartExecutor(), MiscApiImpl())
        PigeonTraceUtils.TraceUtilsApi.setUp(engine.getDartExecutor(), FlutterTraceUtilsApiImpl())
        flutterEngine = engine
        attachFlutterFragment()
    }

    /**
     * Sets up the Flutter engine through FlutterUtils.
     */
    private fun initEngineAfterCheck() {
        // Engine creation is deferred into this callback because findAppBundlePath relies on the
        // Flutter loader being set up.
        FlutterUtils.ensureInitialized(this) {
            initFlutterEngine()
        }
    }

    private fun createSearchHelper() {
        searchHelper = BingSearchHelper(this, searchListener)
    }

    /**
     * attach if not occupied
     */
    private fun attachFlutterFragment() {
        // Initialisation finishes asynchronously, so the activity may already be closing here; no
        // fragment is added then.
        if (!isFinishing && !isDestroyed) {
            // Reuses a fragment already registered under the tag instead of adding a second one.
            flutterFragment = supportFragmentManager.findFragmentByTag("BING_SEARCH_FRAGMENT") as FlutterFragment?
            if (flutterFragment == null) {
                flutterFragment = FlutterFragment.withCachedEngine("bingSearchMain")
                    .renderMode(RenderMode.surface)
                    .build()
                supportFragmentManager
                    .beginTransaction()
                    .add(
                        R.id.flutterContainer,
                        flutterFragment!!,
                        "BING_SEARCH_FRAGMENT"
                    )
                    .commitAllowingStateLoss()
            }
        }
    }

    private fun showErrorDialog(activity: Activity, errorMessage: CharSequence, onOkClickListener: DialogInterface.OnClickListener, dismissListener: DialogInterface.OnDismissListener) {
        AlertDialog.ThemedBuilder(activity).setMessage(errorMessage).setPositiveButton(R.string.dialog_Ok, onOkClickListener).setOnDismissListener(dismissListener).show()
    }

    fun dismissErrorDialog(dialog: DialogInterface) {
        dialog.dismiss()
        // Falls through to the base back handling, so dismissing the offline dialog closes the
        // screen.
        resetFlutterState()
    }

    private fun returnResult(imagePath: String?) {
        // return selected image result
        resultCallback?.onResult(imagePath)
        val resultIntent = Intent().putExtra("RESULT_IMAGE_PATH", imagePath)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /** The base screen's own back handling, without the forward to the Flutter fragment. */
    private fun defaultBackPress() = super.handleBackPress()

    fun resetFlutterState() {
        // Also used on the init error path and when no fragment is attached.
        defaultBackPress()
        backPressPending = false
    }

    private fun releaseFlutterEngine() {
        flutterEngine?.apply {
            // Handlers are unregistered before this.destroy() so no call reaches them after release.
            PigeonBingSearch.BingSearchEventCallbackApi.setUp(this.getDartExecutor(), null)
            PigeonEventUtils.EventUtilsSetup.setUp(this.getDartExecutor(), null)
            PigeonMisc.MiscCallbackApi.setUp(this.getDartExecutor(), null)
            PigeonTraceUtils.TraceUtilsApi.setUp(this.getDartExecutor(), null)
            this.destroy()
            // Removes the cache entry only if it still maps to this engine, so a newer engine
            // stored under the same key by another instance stays in place.
            if (FlutterEngineCache.getInstance().get("bingSearchMain") === this) {
                FlutterEngineCache.getInstance().remove("bingSearchMain")
            }
            Log.debugCallSite("Flutter engine released.")
        }
        flutterEngine = null
    }
    //endregion

    companion object {

        /**
         * Static, so it outlives any one instance; set it before launching this screen, since
         * finish clears it.
         */
        private var resultCallback: ResultCallback? = null

        fun setResultCallback(callback: ResultCallback?) {
            resultCallback = callback
        }
    }
}
