/*
 * Shows a subscription promotion that, when started with no URL, waits for the network task
 * manager to initialize and then hands off to either an interstitial activity or the in-app store,
 * finishing itself either way. onCreate reads the source flags from the intent, removes two of
 * them, records the start time and triggers that URL check. While isCheckingUrl is set, purchase
 * and error results from the store are handled here instead of by the base web view activity. When
 * the base class asks for its offline dialog, a one-shot timer hides the page and, 2000 ms later
 * if web content is still not ready, marks the interstitial as shown. Once it is marked, or once
 * the back guard time has passed, back presses leave through exitToNextScreen, which routes by the
 * source flags.
 */
package com.torletro.youcammakeup.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.core.view.ViewCompat
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.clflurry.YMKSubscriptionInterstitialEvent
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.utility.StoreAppUtils
import com.torletro.youcammakeup.utility.ToastUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPUtils
import com.torletro.youcammakeup.utility.interstitial.Usage
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.renvivel.model.Model
import com.pf.common.utility.Log
import app.galtara.NoticeActivityHelper
import app.preferences.PromoteSubscriptionPreferences
import futures.FutureUtils
import futures.TaskCallback
import interstitial.InterstitialHelper

class PromoteSubscribeActivity : IAPWebViewActivity() {
    /**
     * Set in onCreate; the back-key guard in onKeyUp measures GUARD_TIME from this value.
     */
    private var startTimeMillis = 0L
    /**
     * Zero means the fallback timer has not started; startInterstitialTimer sets it once, and
     * tryShowInterstitial does nothing while it is still zero.
     */
    private var interstitialShownAtMillis = 0L
    private var isFromSplash: Boolean = false
    private var isFromPhotoPicker: Boolean = false
    private var isForwardToEditView: Boolean = false

    /**
     * Set only by checkAndLoadUrl for an empty URL; while false, onWebStoreResult passes every
     * result to the base class.
     */
    private var isCheckingUrl: Boolean = false
    /**
     * Once true, both back paths exit through exitToNextScreen and later timer callbacks return
     * early.
     */
    private var isInterstitialShown: Boolean = false
    /**
     * Kept as a single instance so it can be removed from webview_root before reposting and again
     * in onDestroy.
     */
    private val interstitialCheckTask = Runnable { tryShowInterstitial() }

    private fun adjustTopBarLayout() {
        findViewById<View>(R.id.webview_root)?.let { ViewCompat.requestApplyInsets(it) }
        // Derives the top padding and height from the current top inset and the default top bar
        // dimension.
        val fallbackLayout = PromoteSubscribeFallbackLayout.fromInsets(
            topInsetPx = topInset,
            defaultTopBarHeightPx = resources.getDimensionPixelSize(R.dimen.BcTopBarPanelHeight)
        )
        findViewById<View?>(R.id.fragment_topbar_panel)?.let { topBarPanel ->
            val layoutParams = topBarPanel.layoutParams ?: return@let
            topBarPanel.setPadding(
                topBarPanel.paddingLeft,
                fallbackLayout.topPaddingPx,
                topBarPanel.paddingRight,
                topBarPanel.paddingBottom
            )
            layoutParams.height = fallbackLayout.heightPx
            topBarPanel.layoutParams = layoutParams
            topBarPanel.requestLayout()
        }
        // Order matters: the top bar is raised last so it ends up above nonVideoLayout.
        findViewById<View?>(R.id.nonVideoLayout)?.bringToFront()
        findViewById<View?>(R.id.fragment_topbar_panel)?.bringToFront()
    }

    private fun startInterstitialTimer() {
        // A second offline callback neither resets the timestamp nor reposts the check.
        if (interstitialShownAtMillis != 0L) return
        interstitialShownAtMillis = System.currentTimeMillis()
        adjustTopBarLayout()
        setToolbarVisible(false)
        showLoadingDialog()
        setContentVisible(false)
        findViewById<View>(R.id.webview_root)?.apply {
            // Removing first keeps at most one pending check on the view.
            removeCallbacks(interstitialCheckTask)
            postDelayed(interstitialCheckTask, WEB_CONTENT_READY_FALLBACK_DELAY_MS)
        }
    }

    /**
     * The photo picker always maps to the same tag whatever the trial state; only launcher entries
     * split, e.g. an exhausted trial gives interstitial_iap_cancel_sub_launcher.
     */
    private fun resolveInterstitialTag(): String = when {
        IAPUtils.isTrialExhausted() -> when {
            isFromPhotoPicker -> "interstitial_iap_photopicker"
            else -> "interstitial_iap_cancel_sub_launcher"
        }
        else -> when {
            isFromPhotoPicker -> "interstitial_iap_photopicker"
            else -> "interstitial_iap_launcher"
        }
    }

    private fun exitToNextScreen() {
        if (isFromPhotoPicker) {
            startActivity(
                Intent(
                    this,
                    if (isForwardToEditView) EditViewActivityForIntent::class.java else EditViewActivity::class.java
                ).apply {
                    // Forwards the current activity extras; IS_FROM_PHOTO_PICKER and
                    // IS_FORWARD_TO_EDIT_VIEW_FOR_INTENT were already removed from them in
                    // onCreate.
                    putExtras(intent)
                }
            )
        } else if (isFromSplash) {
            startActivity(
                Intent(this, LauncherActivity::class.java).apply {
                    putExtra("show_promote_subscription_interstitial", true)
                }
            )
        } else if (Globals.isLastActivity(this)) {
            startActivity(Intent(this, LauncherActivity::class.java))
        }
        // Runs on every branch, so the activity never stays open after this call.
        finish()
    }

    private fun logInterstitialEvent(operation: String) {
        YMKSubscriptionInterstitialEvent(
            operation,
            "",
            when {
                isFromPhotoPicker -> YMKSubscriptionInterstitialEvent.Source.PHOTO_PICKER
                else -> YMKSubscriptionInterstitialEvent.Source.LAUNCHER
            }
        ).send()
    }

    private fun clearPromoteExtras() {
        // IS_FROM_SPLASH stays in the intent; only these two keys are removed, after onCreate has
        // copied them into fields.
        intent.removeExtra(IS_FROM_PHOTO_PICKER)
        intent.removeExtra(IS_FORWARD_TO_EDIT_VIEW_FOR_INTENT)
    }

    private fun tryShowInterstitial() {
        // If the page became ready before the delay, the fallback is skipped for good, because the
        // start guard keeps the check from being posted again.
        if (isFinishing || isInterstitialShown || interstitialShownAtMillis == 0L || isWebContentReady) return
        // Also compares wall-clock time with the stored stamp; if fewer than 2000 ms have elapsed,
        // the method returns and nothing posts the check again.
        if (!FallbackDelayChecker.isFallbackDelayElapsed(
                currentTimeMs = System.currentTimeMillis(),
                fallbackRequestedAtMs = interstitialShownAtMillis,
                fallbackDisplayDelayMs = WEB_CONTENT_READY_FALLBACK_DELAY_MS
            )
        ) return
        // Set before the UI changes so back handling switches to the exit path even if a call
        // below fails.
        isInterstitialShown = true
        setToolbarVisible(false)
        closeLoadingDialog()
        setContentVisible(false)
    }

    override fun onWebStoreResult(result: String?, deepLinkType: String?, jsonResponse: Model?) {
        // Outside the no-URL check flow, the base class handles every result.
        if (!isCheckingUrl) return super.onWebStoreResult(result, deepLinkType, jsonResponse)
        when (deepLinkType) {
            "iap_error" -> {
                NoticeActivityHelper.hideWaitingCursor(Globals.ActivityType.WebViewer)
                // An error result that arrives with a purchase already owned is reported as a
                // restore, and the page exits.
                if (IAPInfo.getInstance().hasPurchased()) {
                    ToastUtils.showToastResIdDefaultGravity(R.string.restored_successfully)
                    exitPage()
                } else {
                    Log.debug(TAG, result)
                    ToastUtils.showToastResIdDefaultGravity(R.string.more_error)
                    // A failed purchase keeps the user on this page and logs the event with the
                    // operation show.
                    logInterstitialEvent("show")
                }
            }

            "iap_purchase" -> {
                NoticeActivityHelper.hideWaitingCursor(Globals.ActivityType.WebViewer)
                if (IAPInfo.getInstance().hasPurchased()) exitPage()
                else logInterstitialEvent("show")
            }

            else -> super.onWebStoreResult(result, deepLinkType, jsonResponse)
        }
    }

    override fun checkAndLoadUrl(url: String?) {
        // Only a null, empty or about:blank URL takes this path; onCreate always passes null.
        if (url.isNullOrEmpty() || url == "about:blank") {
            isCheckingUrl = true
            urlCheckTask = FutureUtils.addCallback(
                NetworkTaskManagerProvider.getNetworkTaskManager().getInitFuture(),
                object : TaskCallback<String>() {
                    override fun onSuccess(result: String?) {
                        proceed()
                    }

                    override fun onFailure(t: Throwable) {
                        Log.errorWithThrowable(TAG, "checkUrl.onFailure", t)
                        // A failed init future is logged but then routes exactly as success does.
                        proceed()
                    }

                    private fun proceed() = when {
                        // An unexhausted trial with interstitials enabled goes to
                        // PromoteInterstitialActivity; every other combination goes to the store
                        // with a tag from resolveInterstitialTag.
                        !IAPUtils.isTrialExhausted() && InterstitialHelper.isInterstitialEnabled -> {
                            startActivity(
                                Intent(applicationContext, PromoteInterstitialActivity::class.java).apply {
                                    putExtras(intent)
                                    // Passes the enum ordinal, so the receiver has to map it back
                                    // using the same enum order.
                                    putExtra("INTERSTITIAL_USAGE", Usage.SHOW_INTERSTITIAL_PAGE.ordinal)
                                }
                            )
                            finish()
                        }

                        else -> {
                            IapStoreActivity.startWithParams(this@PromoteSubscribeActivity, resolveInterstitialTag())
                            finish()
                        }
                    }
                }
            )
        } else {
            super.checkAndLoadUrl(url)
        }
    }

    /**
     * Hooks queried by the base class: active only while not paused, web view optional, loading
     * never reported complete, and web-ready tracking does nothing.
     */
    override fun isActive() = !isPaused

    override fun isWebViewOptional() = true

    override fun isLoadingComplete() = false

    override fun trackWebReady() {
    }

    override fun showOfflineDialog() {
        // The offline dialog is replaced by the fallback timer.
        startInterstitialTimer()
    }

    override fun exitPage() {
        exitToNextScreen()
    }

    override fun canDismissOnBack() = false

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For the first GUARD_TIME after onCreate, back is ignored unless the interstitial has
            // been shown.
            if (isInterstitialShown || StoreAppUtils.isRequestExpired(startTimeMillis, GUARD_TIME)) {
                exitToNextScreen()
            }
            // Returns true even when nothing happens, so the base onKeyUp never receives the back
            // key.
            true
        } else super.onKeyUp(keyCode, event)
    }

    /**
     * Before the interstitial is shown, back handling is left to the base class.
     */
    override fun handleBackPressed() = when {
        isInterstitialShown -> {
            exitToNextScreen()
            true
        }

        else -> super.handleBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.apply {
            isFromSplash = getBooleanExtra(IS_FROM_SPLASH, false)
            isFromPhotoPicker = getBooleanExtra(IS_FROM_PHOTO_PICKER, false)
            isForwardToEditView = getBooleanExtra(IS_FORWARD_TO_EDIT_VIEW_FOR_INTENT, false)
        }
        // Must come after the reads above, since it removes two of the keys being read.
        clearPromoteExtras()
        startTimeMillis = System.currentTimeMillis()
        // A null URL always enters the network-init check path.
        checkAndLoadUrl(null)
    }

    override fun onDestroy() {
        // Drops any pending fallback check so it cannot run after destruction.
        findViewById<View>(R.id.webview_root)?.removeCallbacks(interstitialCheckTask)
        super.onDestroy()
    }

    override fun onPause() {
        Globals.getInstance().setPausedViewName("promoteSubscribe")
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        Globals.getInstance().setPausedViewName(null)
        // Photo picker entries turn that page off; other entries record the time of this showing.
        when {
            isFromPhotoPicker -> PromoteSubscriptionPreferences.disablePhotoPickerSubscriptionPage()
            else -> PromoteSubscriptionPreferences.updatePreviousPromoteSubscribeTime()
        }
    }

    companion object {
        private const val TAG = "PromoteSubscribeActivity"
        private const val IS_FROM_SPLASH = "is_from_splash"
        private const val IS_FROM_PHOTO_PICKER = "IS_FROM_PHOTO_PICKER"
        private const val IS_FORWARD_TO_EDIT_VIEW_FOR_INTENT = "IS_FORWARD_TO_EDIT_VIEW_FOR_INTENT"
        /**
         * Both delays are 2000 ms: one for the web content fallback, one for the back guard.
         */
        private const val WEB_CONTENT_READY_FALLBACK_DELAY_MS = 2000L
        private const val GUARD_TIME = 2000L
    }
}
