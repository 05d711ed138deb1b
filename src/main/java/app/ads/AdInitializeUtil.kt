/*
 * Runs MobileAds initialization once, on an IO thread, and queues listeners until it finishes. The
 * first initializeAds call sets initRequested and calls startMobileAdsInit. Later calls made while
 * mobileAdsInitializing is set are added to callbacks. Calls made after that run onComplete at
 * once. When the Completable ends, onInitializeComplete runs notifyCallbacks and only then clears
 * mobileAdsInitializing.
 */
package app.ads

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import com.google.android.gms.ads.MobileAds
import com.pf.common.utility.Log
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

object AdInitializeUtil {

    interface AppStateListener {
        fun onComplete()
    }

    private const val LOG_TAG = "AdInitializeUtil"

    /**
     * Set by the first initializeAds call and never reset, so that method starts initialization at
     * most once.
     */
    val initRequested = AtomicBoolean(false)
    val mobileAdsInitializing = AtomicBoolean(false)
    /**
     * Being a set, a listener registered twice is notified only once.
     */
    val callbacks: HashSet<AppStateListener> = HashSet()

    @JvmStatic
    @Synchronized
    fun initializeAds(context: Context, callback: AppStateListener) {
        // True only for the first caller, which then starts initialization.
        val requested = initRequested.compareAndSet(false, true)
        if (requested) {
            Log.debug(LOG_TAG, "[doMobileAdInitialize] Call doInitialize")
            addCallback(callback)
            startMobileAdsInit(context)
        } else {
            // 初期化中の場合は完了時に通知されるよう Callback を登録する
            if (mobileAdsInitializing.get()) {
                Log.debug(LOG_TAG, "[doMobileAdInitialize] Wait for initialize complete")
                addCallback(callback)
            } else {
                // 初期化は既に完了しているので、そのまま実行する
                Log.debug(LOG_TAG, "[doMobileAdInitialize] Initialize complete, run directly")
                callback.onComplete()
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun removeCallback(callback: AppStateListener) {
        callbacks.remove(callback)
    }

    @Synchronized
    fun addCallback(callback: AppStateListener) {
        callbacks.add(callback)
    }

    /**
     * Initialize mobile ads asynchronously and then notify callbacks.
     *
     * @param context Context of AD
     */
    @SuppressLint("CheckResult")
    fun startMobileAdsInit(context: Context) {
        // Blocks a second concurrent run; onInitializeComplete resets it to false.
        val requireInit = mobileAdsInitializing.compareAndSet(false, true)
        if (requireInit) {
            Log.debug(LOG_TAG, "[doInitialize] call MobileAds.initialize")
            // onErrorComplete turns a throw from initializeMobileAds into normal completion, so
            // listeners are still notified.
            Completable.fromAction { initializeMobileAds(context) }
                .onErrorComplete()
                .subscribeOn(Schedulers.io())
                .subscribe {
                    onInitializeComplete()
                }
        } else {
            Log.debug(LOG_TAG, "[doInitialize] Wait for MobileAds.initialize")
        }
    }

    fun initializeMobileAds(context: Context) {
        Log.debug(LOG_TAG, "[doInitialize] MobileAds.initialize start")
        try {
            val info = context.applicationContext.applicationInfo
            val currentProcName = info.processName
            val mainProcName = info.packageName
            // Non-main processes get their own WebView data directory suffix; any Throwable here
            // is swallowed so MobileAds.initialize still runs.
            if (currentProcName != null && currentProcName != mainProcName) {
                WebView.setDataDirectorySuffix(currentProcName)
            }
        } catch (e: Throwable) {
        }

        MobileAds.initialize(context.applicationContext)
        MobileAds.setAppMuted(true)

        Log.debug(LOG_TAG, "[doInitialize] MobileAds.initialize end")
    }

    // Static like initializeAds, so both take the same lock (a static method locks on the class).
    @JvmStatic
    @Synchronized
    fun onInitializeComplete() {
        Log.debug(LOG_TAG, "[doInitialize] MobileAds.initialize complete")

        // 初期化完了を通知
        notifyCallbacks()
        mobileAdsInitializing.set(false)
    }

    /**
     * 登録された Callback を一括実行してクリアする。
     */
    @Synchronized
    fun notifyCallbacks() {
        // Loops over a snapshot, so a listener that calls addCallback or removeCallback from
        // onComplete does not change the set being iterated. The clear then drops all entries,
        // including any added that way.
        callbacks.toTypedArray().forEach { it.onComplete() }
        callbacks.clear()
    }
}
