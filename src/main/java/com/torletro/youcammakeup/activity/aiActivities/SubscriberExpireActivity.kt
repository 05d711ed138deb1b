/*
 * Hosts a Flutter screen for lapsed subscribers and turns its continue choice into a billing
 * purchase or upgrade. onCreate first builds SubscriberExpireHelper from the launch Intent. Once
 * FlutterUtils reports ready, it starts a fresh engine, caches it under the subscriberExpireMain
 * id, registers the helper as the Dart-side callback handler and attaches a FlutterFragment
 * running on that cached engine. Purchase results go to Flutter through SubscriberExpireHostApi,
 * and the activity finishes once Flutter replies to a success. The caller's UiAction lives in a
 * companion field that launch sets and finish clears, so every relay to it must happen before
 * finish.
 */
package com.torletro.youcammakeup.activity.aiActivities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import app.resources2.PurchaseListener
import com.android.vending.billing.util.Purchase
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.clflurry.SubscribePopupEvent
import com.torletro.youcammakeup.clflurry.YMKSubscriptionPageEvent
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.utility.SubscriberExpireHelper
import com.torletro.youcammakeup.utility.FlutterUtils
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper
import com.torletro.youcammakeup.utility.iap.IAPUtils
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log
import app.iap.PurchaseFlags
import io.flutter.FlutterInjector
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor

/**
 * Native host for the Flutter subscriber-expire screen.
 *
 * Reads [PigeonFlutterFeatureRoom.SubscriptionPricing] from Intent extras,
 * hands it to SubscriberExpireHelper, and shows a FlutterFragment running on the
 * cached subscriberExpireMain engine.
 */
class SubscriberExpireActivity : BaseFragmentActivity() {

    /**
     * Set in setupFlutterEngine and nulled by releaseFlutterEngine; the purchase listener reads it
     * to decide whether Flutter can still be told the result.
     */
    private var flutterEngine: FlutterEngine? = null
    private var flutterFragment: FlutterFragment? = null
    /**
     * Built before Flutter starts so that setupFlutterEngine can register it as the Dart callback
     * handler; it also receives back presses.
     */
    private var expirePage: SubscriberExpireHelper? = null
    /**
     * Created anew on each continue tap and disposed after a purchase result or in onDestroy;
     * while it is non-null it gets the first look at activity results.
     */
    private var iapUtils: IAPUtils? = null

    /**
     * Empty when the launcher gave no source, and an empty source turns off all tracking in this
     * activity.
     */
    private val source: String by lazy { intent.getStringExtra(SubscriberExpireIntentMapper.EXTRA_SOURCE) ?: "" }
    private val promoteType: String by lazy { intent.getStringExtra(SubscriberExpireIntentMapper.EXTRA_PROMOTE_TYPE) ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        // Lets content draw behind the system bars; the inset listeners below then decide what
        // padding each view keeps.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        setContentView(R.layout.activity_flutter_special_room)

        // The content root drops its own padding and passes the same insets on to each child,
        // leaving inset handling to the children.
        window.decorView.findViewById<ViewGroup>(android.R.id.content)?.let { rootView ->
            ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets -> applyInsetsToChildren(v, insets) }
            ViewCompat.requestApplyInsets(rootView)
        }

        // activityView is held at zero padding whatever insets arrive.
        findViewById<ViewGroup>(R.id.activityView)?.let { activityView ->
            ViewCompat.setOnApplyWindowInsetsListener(activityView) { v, insets -> applyZeroPaddingInsets(v, insets) }
        }

        // Order matters here: the helper must exist before setupFlutterEngine registers it with
        // the Dart side.
        setupExpirePage()
        trackPageView()
        setupFlutterWhenReady()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing also unregisters the callback handler and removes the cached engine, so a
        // later launch starts from a new engine.
        releaseFlutterEngine()
        iapUtils?.disposeBilling()
        iapUtils = null
    }

    override fun handleBackPress() {
        // Back presses go to the helper instead of finishing the activity directly.
        expirePage?.onBackTapped()
    }

    override fun finish() {
        // Clears the shared companion callback on every exit, so any relay to it must run before
        // this call.
        uiAction = null
        super.finish()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Billing results consumed by IAPUtils stop here; other request codes go on to the base
        // class.
        if (iapUtils?.handleActivityResult(requestCode, resultCode, data) == true) return
        super.onActivityResult(requestCode, resultCode, data)
    }

    // --- SubscriberExpireHelper + PurchaseListener wiring ---

    private fun setupExpirePage() {
        val launchParams = getLaunchParams()

        expirePage = SubscriberExpireHelper(launchParams, object : SubscriberExpireHelper.UiAction {
            override fun openTermsOfUse() {
                uiAction?.openTermsOfUse()
            }

            override fun openPrivacyPolicy() {
                uiAction?.openPrivacyPolicy()
            }

            override fun onClose() {
                // Relayed before finish because finish clears uiAction.
                uiAction?.onClose()
                finish()
            }

            override fun onBack() {
                uiAction?.onBack()
            }

            override fun onContinue(skuId: String) {
                // An empty SKU cannot be bought, so the screen logs the case and closes without
                // starting billing.
                if (skuId.isEmpty()) {
                    Log.error("SubscriberExpireActivity", "onContinue: WinBack SKU is empty")
                    finish()
                    return
                }

                iapUtils = IAPUtils()
                val currentSkuId = IAPPrefHelper.getPurchaseSubscribedId()!!
                // Example: subscribed to SKU A and choosing SKU B gives UPGRADE; no current
                // subscription, or choosing A again, gives PURCHASE.
                val action = resolvePurchaseAction(
                    currentSkuId = currentSkuId,
                    targetSkuId = skuId,
                )

                Log.debug(
                    "SubscriberExpireActivity",
                    "onContinue: currentSkuId=$currentSkuId, targetSkuId=$skuId, action=$action"
                )

                val listener = PurchaseResultListener(this@SubscriberExpireActivity, skuId)
                when (action) {
                    SubscriberExpirePurchaseAction.UPGRADE -> {
                        // The upgrade call receives both the old and the new SKU id.
                        iapUtils?.launchSubscriptionPurchase(
                            this@SubscriberExpireActivity,
                            currentSkuId,
                            skuId,
                            true,
                            listener
                        )
                    }
                    SubscriberExpirePurchaseAction.PURCHASE -> {
                        iapUtils?.launchPurchase(
                            this@SubscriberExpireActivity,
                            skuId,
                            true,
                            listener
                        )
                    }
                }
            }
        })
    }

    /**
     * Handles the billing outcome: both branches dispose billing and record tracking before
     * telling Flutter, which shapes how the screen proceeds.
     */
    private inner class PurchaseResultListener(
        private val activity: SubscriberExpireActivity,
        private val targetSkuId: String
    ) : PurchaseListener {

        override fun onFailure(errorCode: Int) {
            IAPUtils.showBillingError(errorCode)
            iapUtils?.disposeBilling()
            // Clearing the field lets the next continue tap create a fresh IAPUtils.
            iapUtils = null
            activity.trackPurchaseResult("no")

            Log.debug("SubscriberExpireActivity", "onPurchaseResult: failed errorCode=$errorCode, notifying Flutter")
            val engine = flutterEngine
            // With the engine already released, nothing is notified and the activity stays open.
            if (engine != null) {
                // The reply callback for a failure only logs, so the screen remains available for
                // another attempt.
                PigeonFlutterFeatureRoom.SubscriberExpireHostApi(engine.dartExecutor.binaryMessenger).sendPurchaseResult(
                    false,
                    FailedPurchaseAckCallback()
                )
            }
        }

        override fun onPurchase(purchase: Purchase) {
            // Records the purchase and updates local subscription state before any UI callback
            // runs.
            IAPWebStoreHelper.recordPurchase(purchase.sku, purchase.orderId, purchase.token)
            PurchaseFlags.markPurchased()
            IAPPrefHelper.updatePremiumUpgradeBeforeDuration(purchase.sku)
            iapUtils?.disposeBilling()
            iapUtils = null
            activity.trackPurchaseResult("yes", purchase.sku)

            Log.debug("SubscriberExpireActivity", "onPurchaseResult: success, notifying Flutter")
            val engine = flutterEngine
            if (engine != null) {
                // Finishing waits for PurchaseAckCallback, which closes the screen whether Flutter
                // acknowledges the result or replies with an error.
                PigeonFlutterFeatureRoom.SubscriberExpireHostApi(engine.dartExecutor.binaryMessenger).sendPurchaseResult(
                    true,
                    PurchaseAckCallback(targetSkuId, activity)
                )
            } else {
                // Without an engine there is no reply to wait for, so continue and finish run
                // here, in the same order as in the reply callback.
                Log.warn("SubscriberExpireActivity", "onPurchaseResult: no flutter engine, finishing directly")
                uiAction?.onContinue(targetSkuId)
                activity.finish()
            }
        }
    }

    // --- Tracking, insets and Flutter wiring ---

    private fun trackPageView() {
        // No source means no pageview event.
        if (this.source.isEmpty()) return
        YMKSubscriptionPageEvent.setSource(this.source)
        YMKSubscriptionPageEvent.setPromoteType(promoteType)
        YMKSubscriptionPageEvent(YMKSubscriptionPageEvent.Operation.pageview, null).send()
    }

    private fun trackPurchaseResult(purchaseSuccess: String, skuId: String? = null) {
        // Uses the same source check as the pageview; skuId stays null for failures.
        if (this.source.isEmpty()) return
        SubscribePopupEvent.setSource(this.source)
        SubscribePopupEvent.SubscribeBuilder()
            .setPurchaseSuccess(purchaseSuccess)
            .setPurchaseId(skuId)
            .setPromoteType(promoteType)
            .send()
    }

    private fun getLaunchParams(): PigeonFlutterFeatureRoom.SubscriptionPricing {
        return SubscriberExpireIntentMapper.getParamsFromIntent(intent)
    }

    private fun applyInsetsToChildren(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        view.setPadding(0, 0, 0, 0)
        val container = view as ViewGroup
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            ViewCompat.dispatchApplyWindowInsets(child, insets)
        }
        return insets
    }

    private fun applyZeroPaddingInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        view.setPadding(0, 0, 0, 0)
        return insets
    }

    private fun setupFlutterWhenReady() {
        // addFlutterFragment checks isFinishing and isDestroyed again when this callback runs.
        FlutterUtils.runWhenReady(this) {
            setupFlutterEngine()
        }
    }

    private fun setupFlutterEngine() {
        // Drop an engine still cached from an earlier launch before starting a new one
        if (FlutterEngineCache.getInstance().contains("subscriberExpireMain")) {
            // Assigning the old engine to the field first lets releaseFlutterEngine unregister,
            // destroy and uncache it through the usual path.
            flutterEngine = FlutterEngineCache.getInstance().get("subscriberExpireMain")
            releaseFlutterEngine()
        }

        val engine = FlutterEngine(this)
        engine.dartExecutor.executeDartEntrypoint(
            DartExecutor.DartEntrypoint(
                FlutterInjector.instance().flutterLoader().findAppBundlePath(),
                "subscriberExpireMain",
            )
        )
        // Caching under this id must come before addFlutterFragment, because the fragment looks up
        // its engine by the same id.
        FlutterEngineCache.getInstance().put("subscriberExpireMain", engine)
        flutterEngine = engine

        // Routes Dart calls on this engine to the helper built in setupExpirePage.
        PigeonFlutterFeatureRoom.SubscriberExpireCallbackApi.setUp(
            engine.dartExecutor.binaryMessenger,
            expirePage,
        )

        addFlutterFragment()
    }

    private fun addFlutterFragment() {
        // Setup can run after the activity has started closing; the fragment is not attached then.
        if (isFinishing || isDestroyed) return

        // Reuses a fragment already attached under this tag instead of adding a second one.
        flutterFragment = supportFragmentManager.findFragmentByTag("SUBSCRIBER_EXPIRE_FRAGMENT") as FlutterFragment?
        if (flutterFragment == null) {
            val frag = FlutterFragment.withCachedEngine("subscriberExpireMain")
                .renderMode(RenderMode.surface)
                .build<FlutterFragment>()
            flutterFragment = frag
            // commitAllowingStateLoss avoids the exception that commit throws after state has been
            // saved, at the cost of the transaction possibly being lost.
            supportFragmentManager.beginTransaction()
                .add(R.id.flutterContainer, frag, "SUBSCRIBER_EXPIRE_FRAGMENT")
                .commitAllowingStateLoss()
        }
    }

    private fun releaseFlutterEngine() {
        // Unregisters the helper, destroys the engine and drops the cache entry; nulling the field
        // afterwards makes the purchase listener take its no-engine path.
        flutterEngine?.let { engine ->
            PigeonFlutterFeatureRoom.SubscriberExpireCallbackApi.setUp(
                engine.dartExecutor.binaryMessenger,
                null,
            )
            engine.destroy()
            FlutterEngineCache.getInstance().remove("subscriberExpireMain")
        }
        flutterEngine = null
    }

    companion object {
        /**
         * Process-wide, so it outlives any one activity instance; launch sets it and finish clears
         * it.
         */
        private var uiAction: SubscriberExpireHelper.UiAction? = null
        fun getUiAction() = uiAction
        fun setUiAction(uiAction: SubscriberExpireHelper.UiAction?) {
            this.uiAction = uiAction
        }

        @JvmOverloads
        @JvmStatic
        fun launch(
            activity: Activity,
            params: PigeonFlutterFeatureRoom.SubscriptionPricing,
            source: String = "",
            uiAction: SubscriberExpireHelper.UiAction? = null
        ) {
            // Set before the activity starts so that the callback is already in place when the new
            // screen relays to it.
            setUiAction(uiAction);
            activity.startActivity(SubscriberExpireIntentMapper.createIntent(activity, params, source))
        }
    }

    /**
     * Reply callback for a successful purchase: both success and error continue and close, so a
     * failed reply never leaves the user on the screen.
     */
    private class PurchaseAckCallback(
        private val skuId: String,
        private val activity: SubscriberExpireActivity
    ) : PigeonFlutterFeatureRoom.ApiReply {
        override fun onSuccess() {
            Log.debug("SubscriberExpireActivity", "onPurchaseResult success: Flutter ack, finishing")
            uiAction?.onContinue(skuId)
            activity.finish()
        }

        override fun onError(error: Throwable) {
            Log.errorWithThrowable("SubscriberExpireActivity", "onPurchaseResult success: Flutter ack error", error)
            uiAction?.onContinue(skuId)
            activity.finish()
        }
    }

    /**
     * The reply after a failed purchase only logs; it neither continues nor finishes.
     */
    private class FailedPurchaseAckCallback : PigeonFlutterFeatureRoom.ApiReply {
        override fun onSuccess() {
            Log.debug("SubscriberExpireActivity", "onPurchaseResult failed: Flutter ack")
        }

        override fun onError(error: Throwable) {
            Log.errorWithThrowable("SubscriberExpireActivity", "onPurchaseResult failed: Flutter ack error", error)
        }
    }
}
