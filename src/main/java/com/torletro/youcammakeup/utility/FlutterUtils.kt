package com.torletro.youcammakeup.utility

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.pf.common.utility.Log
import io.flutter.FlutterInjector
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor

/**
 * Shared handling of the cached Flutter engines the AI rooms, settings and result pages run on.
 *
 * Each screen keeps its engine in [FlutterEngineCache] under its own id (so two instances of a
 * screen never share or release each other's engine) and starts it on a Dart entrypoint that all
 * instances share. The flow is always: wait until the loader is ready, get or create the engine,
 * bind the Pigeon handlers, add a FlutterFragment with `withCachedEngine(id)`; on destroy detach the
 * fragment, unbind the handlers and release the engine by id.
 *
 * Callers reach the helpers directly, through [instance] or through [Instance]; the same call
 * families go under several names (ready: runWhenReady / ensureInitialized / prepareEngine /
 * preloadEngine / warmUpEngine / initAsync / createOrGet; engine: getOrCreateEngine /
 * createEngine / obtainEngine / createCachedEngine; release: releaseEngine / destroyEngine /
 * release / destroyCachedEngine; view: detach / detachView).
 */
object FlutterUtils {

    private const val TAG = "FlutterUtils"

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    val instance: FlutterUtils
        get() = this

    @Suppress("PropertyName")
    @get:JvmName("getInstanceAlias")
    val Instance: FlutterUtils
        get() = this

    // ---- loader ready -------------------------------------------------------------------------

    /**
     * Runs [onReady] on the main thread once the Flutter loader can hand out the bundle path.
     * The loader is read (and so initialised) here; an activity that is finishing or destroyed by
     * then gets no callback, so no engine is built for a screen that is already gone.
     */
    @JvmStatic
    fun runWhenReady(context: Context, onReady: () -> Unit) {
        val runIfAlive = Runnable {
            if (context is Activity && (context.isFinishing || context.isDestroyed)) {
                Log.warn(TAG, "runWhenReady: " + context.javaClass.simpleName + " is gone, engine not created")
                return@Runnable
            }
            onReady()
        }
        try {
            FlutterInjector.instance().flutterLoader()
        } catch (e: RuntimeException) {
            Log.errorWithThrowable(TAG, "Flutter loader failed to start", e)
            return
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runIfAlive.run()
        } else {
            mainHandler.post(runIfAlive)
        }
    }

    @JvmStatic
    fun ensureInitialized(context: Context, onReady: () -> Unit) = runWhenReady(context, onReady)

    @JvmStatic
    fun prepareEngine(context: Context, onReady: () -> Unit) = runWhenReady(context, onReady)

    @JvmStatic
    fun preloadEngine(context: Context, onReady: () -> Unit) = runWhenReady(context, onReady)

    @JvmStatic
    fun warmUpEngine(context: Context, onReady: () -> Unit) = runWhenReady(context, onReady)

    @JvmStatic
    fun initAsync(context: Context, onReady: () -> Unit) = runWhenReady(context, onReady)

    @JvmStatic
    fun createOrGet(context: Context, onReady: () -> Unit) = runWhenReady(context, onReady)

    // ---- engines ------------------------------------------------------------------------------

    /**
     * Returns the engine cached under [engineId], or starts a new one on the Dart function
     * [entrypoint] and caches it under [engineId] before returning it, so a fragment built with
     * `withCachedEngine(engineId)` finds it.
     */
    @JvmStatic
    fun getOrCreateEngine(context: Context, engineId: String, entrypoint: String): FlutterEngine {
        val cache = FlutterEngineCache.getInstance()
        cache.get(engineId)?.let { return it }
        val engine = FlutterEngine(context)
        engine.dartExecutor.executeDartEntrypoint(
            DartExecutor.DartEntrypoint(
                FlutterInjector.instance().flutterLoader().findAppBundlePath(),
                entrypoint
            )
        )
        cache.put(engineId, engine)
        Log.debug(TAG, "engine created: $engineId ($entrypoint)")
        return engine
    }

    @JvmStatic
    fun createEngine(context: Context, engineId: String, entrypoint: String): FlutterEngine =
        getOrCreateEngine(context, engineId, entrypoint)

    @JvmStatic
    fun obtainEngine(context: Context, engineId: String, entrypoint: String): FlutterEngine =
        getOrCreateEngine(context, engineId, entrypoint)

    @JvmStatic
    fun createCachedEngine(context: Context, engineId: String, entrypoint: String): FlutterEngine =
        getOrCreateEngine(context, engineId, entrypoint)

    /** Destroys the engine cached under [engineId] (if any) and drops it from the cache. */
    @JvmStatic
    fun releaseEngine(engineId: String) {
        val cache = FlutterEngineCache.getInstance()
        val engine = cache.get(engineId) ?: return
        cache.remove(engineId)
        try {
            engine.destroy()
        } catch (e: RuntimeException) {
            Log.errorWithThrowable(TAG, "engine destroy failed: $engineId", e)
        }
        Log.debug(TAG, "engine released: $engineId")
    }

    @JvmStatic
    fun destroyEngine(engineId: String) = releaseEngine(engineId)

    @JvmStatic
    fun release(engineId: String) = releaseEngine(engineId)

    @JvmStatic
    fun destroyCachedEngine(engineId: String) = releaseEngine(engineId)

    // ---- views --------------------------------------------------------------------------------

    /**
     * Takes the Flutter views off [activity]: every FlutterFragment it hosts is removed at once, so
     * no fragment outlives the engine channels that the caller releases next.
     */
    @JvmStatic
    fun detach(activity: Activity) {
        if (activity !is FragmentActivity) return
        val manager = activity.supportFragmentManager
        if (manager.isDestroyed) return
        val fragments = manager.fragments.filterIsInstance<FlutterFragment>()
        if (fragments.isEmpty()) return
        val transaction = manager.beginTransaction()
        fragments.forEach { transaction.remove(it) }
        try {
            transaction.commitNowAllowingStateLoss()
        } catch (e: IllegalStateException) {
            Log.warn(TAG, "detach: fragments not removed, " + e.message)
        }
    }

    @JvmStatic
    fun detachView(activity: Activity) = detach(activity)
}
