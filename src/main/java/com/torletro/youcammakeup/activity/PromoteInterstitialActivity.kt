package com.torletro.youcammakeup.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.clflurry.SubscribePopupEvent
import com.torletro.youcammakeup.clflurry.YMKSubscriptionInterstitialEvent
import com.torletro.youcammakeup.clflurry.YMKSubscriptionPageEvent
import com.torletro.youcammakeup.utility.AbTestManager
import com.torletro.youcammakeup.utility.ActionUrlHelper
import com.torletro.youcammakeup.utility.PurchaseFlowHelper
import com.torletro.youcammakeup.utility.TimeUtils
import com.torletro.youcammakeup.utility.ToastUtils
import com.torletro.youcammakeup.utility.VersionUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPUtils
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.torletro.youcammakeup.utility.interstitial.Usage
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.renvivel.model.Model
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.Log
import com.pf.common.utility.ResourceUtils
import app.galtara.NoticeActivityHelper
import app.context.PfCommon
import banner.SuperHighBannerUtils
import interstitial.BannerShowCallback
import interstitial.InterstitialCallback
import interstitial.InterstitialHelper
import interstitial.InterstitialSession
import org.json.JSONObject

class PromoteInterstitialActivity : BaseFragmentActivity(), IAPWebStoreHelper.IapWebStoreCallback {
    /**
     * Handles the result of the purchase deep link started in startTrialPurchase. For both the
     * error and purchase types the waiting cursor is hidden. If the user now holds a purchase the
     * activity closes; otherwise the interstitial stays and a show event is logged again. Other
     * deep link types are ignored.
     */
    override fun onWebStoreResult(result: String?, deepLinkType: String?, jsonResponse: Model?) {
        if ("iap_error" == deepLinkType) {
            NoticeActivityHelper.hideWaitingCursor(Globals.ActivityType.WebViewer)
            // The purchase check comes before the error toast, so an error result can still end as
            // a successful restore, since the link is built with restore=true.
            if (IAPInfo.getInstance().hasPurchased()) {
                ToastUtils.showToastResIdDefaultGravity(R.string.restored_successfully)
                finish()
            } else {
                Log.debug("PromoteInterstitial", result)
                ToastUtils.showToastResIdDefaultGravity(R.string.more_error)
                logSubscriptionEvent("show")
            }
        } else if ("iap_purchase" == deepLinkType) {
            NoticeActivityHelper.hideWaitingCursor(Globals.ActivityType.WebViewer)
            if (IAPInfo.getInstance().hasPurchased()) {
                finish()
            } else {
                logSubscriptionEvent("show")
            }
        }
    }

    /**
     * Null until onCreate and null-checked at every use.
     */
    private var presenter: InterstitialSession? = null
    private var iapUtils: IAPUtils? = null
    private var webStoreHelper: PurchaseFlowHelper? = null
    /**
     * Creation time in milliseconds; onKeyUp checks it with TimeUtils.isRequestExpired and 2000 to
     * decide whether back may close the activity.
     */
    private var startTime: Long = 0
    private var fromPhotoPicker = false
    /**
     * Set once an action URL has been handed to ActionUrlHelper; the next onResume then finishes
     * this activity.
     */
    private var actionHandled = false
    /**
     * Set each time the session reports a shown banner; until then logSubscriptionEvent sends
     * nothing.
     */
    private var bannerId: String? = null
    /**
     * Tags the event with the entry point read from the IS_FROM_PHOTO_PICKER extra in onCreate.
     */
    private fun logSubscriptionEvent(operation: String) {
        if (bannerId != null) {
            val source = if (fromPhotoPicker) YMKSubscriptionInterstitialEvent.Source.PHOTO_PICKER else YMKSubscriptionInterstitialEvent.Source.LAUNCHER
            YMKSubscriptionInterstitialEvent(operation, bannerId!!, source).send()
        }
    }

    private fun startPresenter() {
        if (presenter != null) presenter!!.onRelease()
    }

    /**
     * When this is the last activity of the app, LauncherActivity is started before finishing, so
     * closing the interstitial still leaves a screen behind.
     */
    override fun finish() {
        if (Globals.isLastActivity(this)) {
            startActivity(Intent(PfCommon.getContext(), LauncherActivity::class.java))
        }
        super.finish()
        if (presenter != null) {
            presenter!!.onStart()
        }
    }

    override fun handleBackPress() {
        if (presenter != null) {
            presenter!!.onCreate()
        }
        super.handleBackPress()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The billing helper sees the result first; only results it does not claim reach the
        // superclass.
        if (iapUtils == null || !iapUtils!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) { // The saved state is not passed on to the superclass.
        // With null, the superclass starts fresh instead of restoring fragments from an earlier
        // instance.
        super.onCreate(null)
        setContentView(R.layout.promote_interstitial_activity)
        if (Globals.isLastActivity(this)) {
            window.decorView.setBackgroundColor(Color.WHITE)
        } else {
            SuperHighBannerUtils.ignoreNextBanner()
        }
        iapUtils = IAPUtils()
        webStoreHelper = PurchaseFlowHelper()
        fromPhotoPicker = intent.getBooleanExtra("IS_FROM_PHOTO_PICKER", false)
        // getUsage returns null when the INTERSTITIAL_USAGE extra is missing, and that null goes
        // straight to createPlayer; the preview is shown in layout_preview_container.
        presenter = InterstitialHelper.createPlayer(getUsage(), BannerCallback(this), AdCallback(this), R.id.layout_preview_container, this, support)
        startPresenter()
        // Taken after the session is set up, so the back-key delay in onKeyUp counts from this
        // point.
        startTime = System.currentTimeMillis()
    }

    override fun onDestroy() {
        // Session and billing are released after the superclass has run its own teardown.
        super.onDestroy()
        if (presenter != null) {
            presenter!!.destroy()
        }
        if (iapUtils != null) {
            iapUtils!!.disposeBilling()
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Back is always consumed here; it closes the activity only when isRequestExpired reports
        // true, so an early press does nothing at all.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TimeUtils.isRequestExpired(startTime, 2000)) {
                finish()
            }
            true
        } else super.onKeyUp(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (presenter != null) {
            presenter!!.onNewIntent(intent)
        }
    }

    override fun onPause() {
        if (presenter != null) {
            presenter!!.pause()
        }
        IAPWebStoreHelper.unregisterCallback(this)
        super.onPause()
    }

    override fun onPostResume() {
        super.onPostResume()
        if (presenter != null) {
            presenter!!.onDetach()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (presenter != null) {
            presenter!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        IAPWebStoreHelper.registerCallback(this)
        // Coming back from a screen opened by handleActionUrl closes the interstitial instead of
        // showing it again.
        if (actionHandled) {
            finish()
        }
        if (presenter != null) {
            presenter!!.onResume()
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        if (presenter != null) {
            presenter!!.onTrimMemory(level)
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (presenter != null) {
            presenter!!.onStop()
        }
    }

    /**
     * Sent as the SourceType query parameter of the purchase deep link.
     */
    fun getSourceType(): String {
        return if (fromPhotoPicker) "interstitial_purchase_photopicker" else "interstitial_purchase_launcher"
    }

    /**
     * Reads the enum ordinal stored under INTERSTITIAL_USAGE; for example 2 gives
     * Usage.entries[2]. A missing extra yields -1 and so null, while an ordinal at or past the
     * entry count throws IndexOutOfBoundsException.
     */
    fun getUsage(): Usage? {
        val interstitialViewerOrdinal = intent.getIntExtra("INTERSTITIAL_USAGE", -1)
        if (interstitialViewerOrdinal < 0) {
            Log.error("PromoteInterstitial", "failed to get interstitial viewer ordinal from intent, please check")
            return null
        }
        return Usage.entries[interstitialViewerOrdinal]
    }

    /**
     * Stores every shown banner id on the activity and logs a show event for it, so later clicks
     * are counted against that banner.
     */
    private class BannerCallback(activity: PromoteInterstitialActivity) : BannerShowCallback {
        private val activity: PromoteInterstitialActivity

        override fun onBannerShown(bannerId: String) {
            activity.bannerId = bannerId
            activity.logSubscriptionEvent("show")
        }

        init {
            this.activity = activity
        }
    }

    /**
     * Turns banner clicks into handleActionUrl and close taps into finish.
     */
    private class AdCallback(activity: PromoteInterstitialActivity) : InterstitialCallback {
        private val activity: PromoteInterstitialActivity
        override fun onBannerClick(adUnitItemID: String, actionUrl: Uri?) {
            activity.handleActionUrl(adUnitItemID, actionUrl)
        }

        override fun onCloseClick() {
            activity.finish()
        }

        init {
            this.activity = activity
        }
    }

    /**
     * Every click is logged and its ad unit id handed to both subscription events first. A null or
     * empty URL just closes. A URL whose scheme and host match the appscheme and action strings
     * and whose first path segment is subscription starts a trial purchase, unless
     * VersionUtils.shouldShowUpdate() is true; everything else goes to ActionUrlHelper.
     */
    private fun handleActionUrl(adUnitItemID: String, actionUrl: Uri?) {
        logSubscriptionEvent("click")
        SubscribePopupEvent.setAdUnitItemId(adUnitItemID)
        YMKSubscriptionPageEvent.setAdUnitItemId(adUnitItemID)
        if (actionUrl == null || actionUrl.toString().isEmpty()) {
            finish()
            return
        }
        if (ResourceUtils.getString(R.string.appscheme) == actionUrl.scheme && ResourceUtils.getString(R.string.action) == actionUrl.host) {
            val list = actionUrl.pathSegments
            // Only the first path segment is checked; with no segments the query is null and the
            // URL falls through to ActionUrlHelper.
            val query = if (CollectionUtils.isCollectionEmpty(list)) null else list[0]
            val googlePlay = VersionUtils.shouldShowUpdate()
            if ("subscription" == query && !googlePlay) {
                val productId = actionUrl.getQueryParameter("pid")
                // A subscription link without pid does nothing further and the activity stays
                // open, because the return below skips ActionUrlHelper.
                if (productId != null) {
                    // Default trial length. For trial_day=14 the purchase uses 14; for
                    // trial_day=abc toInt throws, the error is logged, and the finally block still
                    // starts the purchase with 7.
                    var trialDay = 7
                    try {
                        val trialDayParameter = actionUrl.getQueryParameter("trial_day")
                        if (trialDayParameter != null) {
                            trialDay = trialDayParameter.toInt()
                        }
                    } catch (e: Exception) {
                        Log.error("PromoteInterstitial", e.toString())
                    } finally {
                        startTrialPurchase(productId, trialDay)
                    }
                }
                return
            }
        }
        // actionHandled is set in finally, so even a failed deep link makes the next onResume
        // finish the activity.
        try {
            ActionUrlHelper.startActivityByActionUrl(actionUrl.toString(), this, Intent(), false)
        } catch (th: Throwable) {
            ActionUrlHelper.handleDeeplinkError(this, th, null)
        } finally {
            actionHandled = true
        }
    }

    private fun startTrialPurchase(pid: String, trialDay: Int) {
        // Returns at once when NoticeActivityHelper reports something showing; otherwise the
        // waiting cursor shown next stays up until onWebStoreResult hides it.
        if (NoticeActivityHelper.isShowing()) {
            return
        }
        NoticeActivityHelper.showWaitingCursor(Globals.ActivityType.WebViewer, R.id.dialogExContainer)
        // Product and trial length travel as one JSON string; for pid p1 and 7 days the target
        // parameter is {"pid":"p1","trialDay":7}.
        val target = JSONObject()
        target.putOpt("pid", pid)
        target.putOpt("trialDay", trialDay)
        val uri = Uri.Builder()
            .scheme("ymk")
            .authority("iap_purchase")
            .appendQueryParameter("target", target.toString())
            .appendQueryParameter("restore", "true")
            .appendQueryParameter("SourceType", getSourceType())
            .appendQueryParameter("Group", AbTestManager.buildAbTestParams())
            .build()
        IAPWebStoreHelper.handleDeepLink(this, uri.host, uri, iapUtils, webStoreHelper, null)
    }

    companion object
}
