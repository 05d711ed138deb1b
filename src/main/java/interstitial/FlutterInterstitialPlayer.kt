/*
 * Shows the interstitial for one usage in a FlutterFragment built on the helper's cached engine.
 * onRelease waits on the main thread for the preloaded can-show answer. On true it adds or reuses
 * the fragment in containerId, binds the callbacks and asks Dart to set up the page for the ad
 * unit. On false or error it removes the fragment, marks itself finished, releases its usage
 * through the helper and finishes the activity. The other session methods mostly forward to the
 * fragment, and destroy releases the usage only after onStart has set isFinished.
 */
package interstitial

import android.content.Intent
import android.view.View
import androidx.annotation.MainThread
import androidx.fragment.app.FragmentActivity
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.flutter.PigeonInterstitial
import com.torletro.youcammakeup.utility.banner.BannerUtils
import com.torletro.youcammakeup.utility.interstitial.Usage
import com.pf.common.debug.NotAnError
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.TransparencyMode
import io.flutter.embedding.engine.FlutterEngineCache
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import threading.ThreadChecks

internal class FlutterInterstitialPlayer constructor(
        flutterInterstitialCtrl: FlutterInterstitialHelper,
        canShowSingle: Single<Boolean>,
        usage: Usage,
        stateCallback: BannerShowCallback,
        eventCallback: InterstitialCallback,
        containerId: Int,
        activity: FragmentActivity,
        support: BaseFragmentActivity.Support,
        bannerAdUnitType: BannerUtils.BannerAdUnitType
): InterstitialSession {
    override fun onStop() {
        flutterFragment?.onStop()
    }

    override fun onResume() {
    }

    override fun pause() {
    }

    override fun onRelease() {
        val canShowLambda = getCanShowSingle()
        Log.debug(TAG, "begin check can show interstitial")
        // The subscription joins support's disposables, and results are observed on the main
        // thread because fragment transactions and the helper's usage set need it.
        support.addDisposable(canShowLambda.observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { canShow: Boolean? ->
            val isActivityAlive = ConditionalGuards.isActivityAlive(activity)
            Log.debug(TAG, "receive check can show interstitial, canShow=$canShow, activity still alive=$isActivityAlive")
            if(canShow == true && isActivityAlive) {
                Log.debug(TAG, "begin show interstitial")
                // A fragment already added under the tag is reused, so the container never gets a
                // second one.
                flutterFragment = activity.supportFragmentManager.findFragmentByTag(FLUTTER_FRAGMENT_TAG) as FlutterFragment?
                if (flutterFragment == null) {
                    flutterFragment = createFlutterFragment()
                    // If creation fails nothing is added, yet the callbacks are still bound and
                    // the container is shown.
                    if (flutterFragment != null) {
                        activity.supportFragmentManager.beginTransaction()
                            .add(containerId, flutterFragment!!, FLUTTER_FRAGMENT_TAG)
                            .commit()
                    }
                }
                bindCallbacks(eventCallback, stateCallback)
                activity.findViewById<View>(containerId).visibility = View.VISIBLE
            } else {
                Log.debug(TAG, "canShow is false or activity is finished")
                removeFlutterFragment()
                // onStart must come first: it sets isFinished, and without it destroy would not
                // release the usage.
                onStart()
                destroy()
                activity.finish()
            }
        }, Consumer { err ->
            Log.errorWithThrowable(TAG, "check can show interstitial failed", err)
            removeFlutterFragment()
            onStart()
            destroy()
            activity.finish()
        }))
    }

    override fun onCreate() {
        // Forwards a back press to the fragment, if one exists.
        flutterFragment?.onBackPressed()
    }
    @MainThread
    private fun createFlutterFragment(): FlutterFragment? {
        Log.debug(TAG, "check and create FlutterFragment from FlutterEngine")
        val engineCache = FlutterEngineCache.getInstance()
        val hasEngine = engineCache.contains("IAP_INTERSTITIAL_ENGINE")
        // Without the cached engine it calls recoverEngine, which also registers this usage when
        // it builds a new engine; if recovery fails it returns null.
        if (!hasEngine) {
            Log.errorWithThrowable(TAG, "Try to create flutter engine without cached engine!! Try to recover", NotAnError())
            val recoverResult = helper.recoverEngine(usage)
            if (!recoverResult) {
                Log.error(TAG, "Recover engine failed!")
                return null
            }
        }
        // Builds a fragment bound to the cached engine with a transparent surface.
        return FlutterFragment.withCachedEngine("IAP_INTERSTITIAL_ENGINE")
            .transparencyMode(TransparencyMode.transparent)
            .build()
    }

    fun removeFlutterFragment() {
        flutterFragment?.let { flutterFragment ->
            activity.supportFragmentManager.beginTransaction().remove(flutterFragment).commitAllowingStateLoss()
        }
    }

    fun bindCallbacks(eventCallback: InterstitialCallback, stateCallback: BannerShowCallback) {
        ThreadChecks.assertMainThread()
        // Without an engine, nothing is bound or set up.
        if (helper.hasEngine()) {
            // The state handler holds its callback only weakly, so the caller must keep the
            // callback referenced.
            helper.getEventHandler()?.setCallback(eventCallback)
            helper.getStateHandler()?.setCallback(stateCallback)
            val request = PigeonInterstitial.InterstitialRequest()
            request.name = adUnitType.adUnitId
            // ShowListener does nothing with the reply.
            helper.getInterstitialApi()!!.setupInterstitialPage(request, ShowListener())
        }
    }

    override fun onNewIntent(intent: Intent) {
        flutterFragment?.onNewIntent(intent)
    }

    override fun destroy() {
        // Before onStart this does nothing, so the usage keeps holding the engine.
        if (isFinished) {
            helper.onUsageFinished(usage)
        }
    }

    override fun onStart() {
        Log.debugWithThrowable(TAG, "set flutter player state to finish", NotAnError())
        isFinished = true
    }

    override fun onDetach() {
        try {
            // Any error from the fragment's detach is swallowed.
            flutterFragment?.onDetach()
        } catch (_: Throwable) {
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        flutterFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onTrimMemory(level: Int) {
        flutterFragment?.onTrimMemory(level)
    }

    private val helper: FlutterInterstitialHelper = flutterInterstitialCtrl
    private val canShowSingle: Single<Boolean> = canShowSingle
    private val usage: Usage = usage
    private val stateCallback: BannerShowCallback = stateCallback
    private val eventCallback: InterstitialCallback = eventCallback
    private val containerId: Int = containerId
    private val activity: FragmentActivity = activity
    private val support: BaseFragmentActivity.Support = support
    private val adUnitType: BannerUtils.BannerAdUnitType = bannerAdUnitType

    /**
     * Set by onStart; it decides whether destroy releases the usage.
     */
    private var isFinished: Boolean = false
    /**
     * Set in onRelease when the show proceeds; while it is null, the forwarded lifecycle calls do
     * nothing.
     */
    private var flutterFragment: FlutterFragment? = null

    class ShowListener : PigeonInterstitial.VoidResult {
        override fun error(error: Throwable) {

        }

        override fun success() {

        }
    }

    companion object {
        private const val TAG = "FlutterPlayer"

        private const val FLUTTER_FRAGMENT_TAG = "FLUTTER_FRAGMENT"
    }

    fun getCanShowSingle(): Single<Boolean> {
        return canShowSingle
    }
}
