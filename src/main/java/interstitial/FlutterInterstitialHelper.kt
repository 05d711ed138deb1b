/*
 * Owns one Flutter engine, cached in FlutterEngineCache under IAP_INTERSTITIAL_ENGINE, that runs
 * the interstitialMain Dart entrypoint and answers sync, can-show and page-setup requests through
 * the PigeonInterstitial API. Callers register a Usage before they use the engine and release it
 * through onUsageFinished. Once no usage remains, a destroy task is posted with a delay, and any
 * new usage or engine init cancels it. startPromoteSubscribeActivity registers a usage, starts a
 * can-show query and keeps its pending answer per usage, which createPlayer later hands to a
 * FlutterInterstitialPlayer. Methods that change the usage set assert the main thread, so Dart
 * replies post their release back to it.
 */
package interstitial

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.context.PfCommon
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.flutter.PigeonInterstitial
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.AdRequestFactory
import com.torletro.youcammakeup.utility.LocaleUtils
import com.torletro.youcammakeup.utility.StatusBarHelper
import com.torletro.youcammakeup.utility.banner.BannerUtils
import com.torletro.youcammakeup.utility.interstitial.Usage
import com.pf.common.debug.NotAnError
import com.pf.common.utility.Log
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.reactivex.Single
import io.reactivex.subjects.ReplaySubject
import io.reactivex.subjects.Subject
import threading.ThreadChecks

internal class FlutterInterstitialHelper : InterstitialController {
    /**
     * Null until initEngine creates the engine and again after destroyEngineIfUnused; hasEngine
     * treats null as no engine.
     */
    private var interstitialApi: PigeonInterstitial.InterstitialApi? = null
    /**
     * Receives Dart's event callbacks; players set their InterstitialCallback on it.
     */
    private var eventHandler: FlutterInterstitialHandler? = null
    /**
     * Receives Dart's show callbacks; players set their BannerShowCallback on it.
     */
    private var stateHandler: FlutterInterstitialStateHandler? = null
    /**
     * A set, so a usage added twice is released by a single onUsageFinished.
     */
    private val usages: MutableCollection<Usage> = LinkedHashSet()
    /**
     * Pending can-show answer per usage: preloadCanShow fills it, createPlayer reads it, and it is
     * dropped when the usage finishes.
     */
    private val canShowByUsage: MutableMap<Usage, Single<Boolean>> = LinkedHashMap()
    /**
     * One shared Runnable instance, so removeFromMainThread can cancel exactly the task that
     * scheduleDestroy posted.
     */
    private val destroyTask = Runnable {
        destroyEngineIfUnused()
    }

    /**
     * Holds this default until syncFromServer overwrites it with the synced ad unit.
     */
    override var bannerAdUnitType: BannerUtils.BannerAdUnitType = BannerUtils.BannerAdUnitType.LAUNCHER_PROMOTE_SUBSCRIPTION

    override fun syncFromServer(bannerAdUnitType: BannerUtils.BannerAdUnitType) {
        // A sync in flight holds SYNC_SERVER, so a second call before it finishes is dropped.
        if (usages.contains(Usage.SYNC_SERVER)) return
        Log.debug(TAG, "sync flutter interstitial from server")

        val context = PfCommon.getContext()
        // With no engine, no request is sent and no usage is registered.
        if (!initEngine(context)) return
        // Registering SYNC_SERVER before sending keeps the engine from being destroyed while Dart
        // answers.
        addUsage(Usage.SYNC_SERVER)
        prepareAdUnit(bannerAdUnitType)
        // The message's fields by their wire order: ad unit ids, screen ratio, user agent, headers, country, language.
        val syncRequest = PigeonInterstitial.InterstitialSyncRequest()
        val adUnitIdMap = mutableListOf<String>().apply { add(bannerAdUnitType.adUnitId) }

        syncRequest.pageIds = adUnitIdMap
        syncRequest.timestamp = StatusBarHelper.screenRatio()
        Log.debug("ScreenRatio", "ScreenRatio = ${syncRequest.timestamp}")

        val requestProvider = AdRequestFactory.create(bannerAdUnitType, "", "")
        syncRequest.clientId = requestProvider.get().userAgent()
        // The map is attached before it is filled; each header pair becomes one entry, and a later
        // duplicate key overwrites the earlier one.
        val headers = LinkedHashMap<Any, Any>()
        syncRequest.extras = headers
        for (pair in requestProvider.get().headers()) {
            headers[pair.first] = pair.second
        }

        Log.verbose(TAG, "app request url=${requestProvider.get().url()}")
        Log.verbose(TAG, "app request country=${LocaleUtils.getPreferredCountry()}, language=${Value.getDeviceLanguage()}")

        syncRequest.locale = LocaleUtils.getPreferredCountry()
        syncRequest.appVersion = Value.getDeviceLanguage()
        interstitialApi?.syncInterstitialFromServer(syncRequest, object : PigeonInterstitial.Result<PigeonInterstitial.InterstitialSyncResult> {
            override fun error(error: Throwable) {
                Log.errorWithThrowable(TAG, "syncInterstitialFromServer error", error)
                // onUsageFinished asserts the main thread, so the release is posted there.
                PfCommon.postToMainThread {
                    onUsageFinished(Usage.SYNC_SERVER)
                }
            }

            override fun success(result: PigeonInterstitial.InterstitialSyncResult) {
                // A failed sync is only logged, with pageUrl and pageHtml carrying the error
                // message and stack; SYNC_SERVER is released either way.
                if (result.success != true) {
                    Log.verbose(TAG, "sync server failed, please check error msg=${result.pageUrl} \n" +
                            " error call stack=${result.pageHtml}")
                }
                PfCommon.postToMainThread {
                    onUsageFinished(Usage.SYNC_SERVER)
                }
            }
        })
    }

    override fun prepare(usage: Usage) {
        // The engine is created only when the cache lacks it; an init failure leaves the usage
        // unregistered.
        if (!FlutterEngineCache.getInstance().contains("IAP_INTERSTITIAL_ENGINE")) {
            val context = PfCommon.getContext()
            if (!initEngine(context)) return
        }
        addUsage(usage)
    }

    override fun startPromoteSubscribeActivity(context: Context, intent: Intent, usage: Usage) {
        Log.debug(TAG, "startPromoteSubscribeActivity")
        // prepare must run first, because preloadCanShow answers false at once when hasEngine
        // fails.
        prepare(usage)
        preloadCanShow(usage)
        // The usage travels as its ordinal under INTERSTITIAL_USAGE.
        intent.putExtra("INTERSTITIAL_USAGE", usage.ordinal)
        context.startActivity(intent)
    }

    override fun createPlayer(
            usage: Usage,
            stateCallback: BannerShowCallback,
            eventCallback: InterstitialCallback,
            containerId: Int,
            activity: FragmentActivity,
            support: BaseFragmentActivity.Support
    ): InterstitialSession {
        val canShowSingle = canShowByUsage[usage]
        Log.debug(TAG, "createInterstitialPlayer Can show usage=$usage, single=$canShowSingle")
        // With no pending answer, for example because the usage already finished or was never
        // preloaded, the player gets false and closes without showing.
        val interstitialSingle = canShowSingle ?: Single.just(false)

        val adUnitType = playerBannerAdUnitType
        return FlutterInterstitialPlayer(this, interstitialSingle, usage, stateCallback,
                eventCallback, containerId, activity, support, adUnitType)
    }

    override fun onUsageFinished(usage: Usage) {
        // Drops the usage and its cached answer, then reschedules the destroy; the engine is torn
        // down only if no usage remains.
        ThreadChecks.assertMainThread()
        Log.debug(TAG, "releasePreload by usage: $usage")
        usages.remove(usage)
        canShowByUsage.remove(usage)
        Log.debug(TAG, "releasePreload remain users: $usages")
        scheduleDestroy()
    }

    /** The ad unit synced from the server is the one later players show. */
    private fun prepareAdUnit(bannerAdUnitType: BannerUtils.BannerAdUnitType) {
        this.bannerAdUnitType = bannerAdUnitType
    }

    private fun scheduleDestroy() {
        ThreadChecks.assertMainThread()
        // Cancelling first leaves at most one destroy task queued and restarts the delay.
        cancelScheduledDestroy()
        if (usages.isNotEmpty()) {
            Log.debug(TAG, "skip destroy scheduling, engine is still in use: $usages")
            return
        }
        Log.debug(TAG, "schedule flutter engine destroy in ${DESTROY_DELAY_MS}ms")
        // After 3000 ms destroyEngineIfUnused runs; a usage or init inside that window cancels it,
        // so a warm engine is reused.
        PfCommon.postToMainThreadDelayed(destroyTask, DESTROY_DELAY_MS)
    }

    private fun cancelScheduledDestroy() {
        PfCommon.removeFromMainThread(destroyTask)
    }

    private fun addUsage(usage: Usage) {
        ThreadChecks.assertMainThread()
        // A new usage cancels any pending destroy, so the engine it is about to use survives.
        cancelScheduledDestroy()
        Log.debug(TAG, "add usage $usage")
        usages.add(usage)
    }

    private fun preloadCanShow(usage: Usage) {
        // A replay size of 1 keeps the answer for a subscriber that arrives after Dart replies,
        // such as the player subscribing later in onRelease.
        val subject = ReplaySubject.createWithSize<Boolean>(1)
        // With no engine the answer is false at once, so the Single still completes.
        if (!hasEngine()) {
            subject.onNext(false)
            subject.onComplete()
        } else {
            val request = PigeonInterstitial.InterstitialRequest()
            val adUnitType = playerBannerAdUnitType
            // The type's one ad unit id is asked about.
            request.name = adUnitType.adUnitId
            request.location = LocaleUtils.getPreferredCountry()
            request.mode = Value.getDeviceLanguage()
            interstitialApi!!.canShowInterstitial(request, CanShowListener(subject))
        }
        // singleOrError emits the one value once onComplete arrives; a second call for the same
        // usage replaces the earlier pending answer.
        canShowByUsage[usage] = subject.singleOrError()
    }

    /**
     * Turns Dart's reply into the subject's single value; an error counts as false, so players
     * finish instead of waiting.
     */
    class CanShowListener(private val subject: Subject<Boolean>) : PigeonInterstitial.Result<PigeonInterstitial.CanShowResult> {
        override fun error(error: Throwable) {
            Log.errorWithThrowable(TAG, "canShowInterstitial error", error)
            subject.onNext(false)
            subject.onComplete()
        }

        override fun success(result: PigeonInterstitial.CanShowResult) {
            // A null canShow throws here and the subject never completes.
            subject.onNext(result.canShow!!)
            subject.onComplete()
        }
    }

    fun getEventHandler(): FlutterInterstitialHandler? {
        return eventHandler
    }

    fun getStateHandler(): FlutterInterstitialStateHandler? {
        return stateHandler
    }

    fun getInterstitialApi(): PigeonInterstitial.InterstitialApi? {
        return interstitialApi
    }

    /**
     * True only when the API object exists and the cache holds the engine; after
     * destroyEngineIfUnused neither holds.
     */
    fun hasEngine(): Boolean {
        val engineType = FlutterEngineCache.getInstance().contains("IAP_INTERSTITIAL_ENGINE")
        return if (interstitialApi == null || !engineType) {
            Log.error(TAG, "hasn't init interstitial flutter, please check call sequence")
            false
        } else {
            true
        }
    }

    /**
     * If an engine already exists it returns true without registering the usage; if it builds a
     * fresh engine it registers the usage, which keeps that engine alive.
     */
    fun recoverEngine(usage: Usage): Boolean {
        Log.debug(TAG, "recovering flutter engine for usage $usage")
        if (hasEngine()) {
            return true
        }
        val context = PfCommon.getContext()
        return initEngine(context).also { inited ->
            if (inited) {
                addUsage(usage)
            }
        }
    }

    private fun initEngine(context: Context): Boolean {
        Log.debug(TAG, "initFlutterInterstitial, check cached engine before create")
        return try {
            // Cancels a pending destroy, so an engine reused here is not torn down right after.
            cancelScheduledDestroy()
            val currentEngineType = FlutterEngineCache.getInstance().contains("IAP_INTERSTITIAL_ENGINE")
            // A cached engine is reused as it is, keeping the current API and handlers.
            if (!currentEngineType) {
                val flutterEngine = FlutterEngine(context)
                // The Dart side starts at its interstitialMain entrypoint in the app bundle before
                // anything talks to it.
                flutterEngine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint(
                        FlutterInjector.instance().flutterLoader().findAppBundlePath(),
                        "interstitialMain"))
                FlutterEngineCache.getInstance().put("IAP_INTERSTITIAL_ENGINE", flutterEngine)
                interstitialApi = PigeonInterstitial.InterstitialApi(flutterEngine.dartExecutor)
                eventHandler = FlutterInterstitialHandler()
                stateHandler = FlutterInterstitialStateHandler()
                // Makes the two handlers the receivers of Dart's event and state callbacks on this
                // engine's messenger.
                PigeonInterstitial.InterstitialEventCallback.setUp(flutterEngine.dartExecutor, eventHandler)
                PigeonInterstitial.InterstitialStateCallback.setUp(flutterEngine.dartExecutor, stateHandler)
            }
            true
        } catch (e: Throwable) {
            Log.wtfWithThrowable(TAG, "initFlutterInterstitial failed", e)
            false
        }
    }

    private fun destroyEngineIfUnused() {
        ThreadChecks.assertMainThread()
        val cachedEngine = FlutterEngineCache.getInstance().get("IAP_INTERSTITIAL_ENGINE")
        // Checked again when the task runs: a usage may have been added since it was posted, or
        // the engine may already be gone.
        if (cachedEngine == null || usages.isNotEmpty()) {
            Log.debug(TAG, "skip delayed destroy, engine=$cachedEngine users=$usages")
            return
        }
        Log.debugWithThrowable(TAG, "has cached engine and no one is using engine, destroy it", NotAnError())
        // Unregisters the callbacks first, so Dart messages no longer reach the handlers.
        PigeonInterstitial.InterstitialEventCallback.setUp(cachedEngine.dartExecutor, null)
        PigeonInterstitial.InterstitialStateCallback.setUp(cachedEngine.dartExecutor, null)
        // Cleared so hasEngine reports false and later callers rebuild everything through
        // initEngine.
        interstitialApi = null
        eventHandler = null
        stateHandler = null
        // A failed plugin removal is only logged; the engine is destroyed anyway.
        try {
            cachedEngine.plugins.removeAll()
        } catch (e: Throwable) {
            Log.errorWithThrowable(TAG, "Failed to remove plugins before destroy", e)
        }
        cachedEngine.destroy()
        // Removing the cache entry makes the next prepare or initEngine create a fresh engine.
        FlutterEngineCache.getInstance().remove("IAP_INTERSTITIAL_ENGINE")
    }

    companion object {
        private const val TAG = "FlutterInterstitial"
        private const val DESTROY_DELAY_MS = 3000L
    }

    init {
        Log.debug(TAG, "create FlutterInterstitialHelper")
    }
}
