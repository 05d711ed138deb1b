/*
 * Shows a Flutter-rendered trial subscription offer during onboarding and connects it to Play
 * billing. onCreate reads routing flags from the intent and picks a trial SKU. It then either
 * redirects to the store page or, in a coroutine, builds a TrialOffer from cloud credit settings
 * and a queried price before starting a cached Flutter engine and fragment. Dart calls
 * flutterHandler to read that offer and report taps, and purchase and restore run through an
 * IAPUtils instance that is shared with onActivityResult and onDestroy. Purchase outcomes are sent
 * back to Dart, and navigation waits for that acknowledgement.
 */
package com.torletro.youcammakeup.activity.aiActivities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import com.android.vending.billing.util.Inventory
import com.android.vending.billing.util.Purchase
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.activity.IapStoreActivity
import com.torletro.youcammakeup.activity.LauncherActivity
import com.torletro.youcammakeup.activity.PromoteSubscribeActivity
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom.ApiReply
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom.OpeningTutorialIapCallbackApi
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom.OpeningTutorialIapHostApi
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom.TrialOffer
import com.torletro.youcammakeup.utility.CloudSettingUtils
import com.torletro.youcammakeup.utility.SubscriberExpireHelper
import com.torletro.youcammakeup.utility.banner.BannerUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPUtils
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.torletro.youcammakeup.utility.iap.IapMonitor
import com.torletro.youcammakeup.utility.interstitial.Usage
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log
import app.resources2.InventoryListener
import app.resources2.PurchaseListener
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import interstitial.InterstitialHelper
import androidx.core.view.WindowCompat
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngine
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import java.util.concurrent.CancellationException

class OpeningTutorialIapActivity : BaseFragmentActivity() {

    private val iapPresenter by lazy { SubscriberExpireHelper.createUiAction(this) }
    private var flutterFragment: FlutterFragment? = null
    private var flutterEngine: FlutterEngine? = null
    private var iapUtils: IAPUtils? = null

    private var isNewUser = false
    private var isFromSplash = false
    /**
     * When either skip flag is set, navigateNext goes to the launcher even for a new user coming
     * from splash.
     */
    private var skipPromoteForNewUser = false
    private var skipPromoteForChurnUser = false

    /**
     * Completed exactly once, either by initParams or by the fallback in onCreate, and always
     * before the Flutter engine is started, so Dart can read it synchronously through getParams.
     */
    private val initParamsDeferred = CompletableDeferred<TrialOffer>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The saved bundle is not passed on, so the fragment manager starts empty and
        // showFlutterFragment adds a fresh FlutterFragment.
        super.onCreate(null)

        isNewUser              = intent.getBooleanExtra("isNewUser", false)
        isFromSplash           = intent.getBooleanExtra("isFromSplash", false)
        skipPromoteForNewUser  = intent.getBooleanExtra("skipPromoteForNewUser", false)
        skipPromoteForChurnUser= intent.getBooleanExtra("skipPromoteForChurnUser", false)

        val skuId = getTrialSkuId()
        val trialDays = IAPUtils.getTrialDaysById(skuId)
        // When isExpired reports that the trial is no longer available, the activity goes straight
        // to the store page and none of the Flutter setup runs.
        if (isExpired(trialDays)) {
            IapStoreActivity.startWithParams(this, "tutorial_new")
            finish()
            return
        }

        // Content is laid out behind the system bars, and the transparent status bar lets the
        // Flutter UI show underneath it.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        setContentView(R.layout.activity_flutter_special_room)

        // The root view drops its own padding and hands the unconsumed insets to each child, so
        // the children receive them unchanged.
        window.decorView.findViewById<ViewGroup>(android.R.id.content)?.let { rootView ->
            ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
                v.setPadding(0, 0, 0, 0)
                (v as ViewGroup).let { group ->
                    for (i in 0 until group.childCount) {
                        ViewCompat.dispatchApplyWindowInsets(group.getChildAt(i), insets)
                    }
                }
                insets
            }
            ViewCompat.requestApplyInsets(rootView)
        }
        // activityView's padding is also forced to zero, so insets never shrink the Flutter
        // container.
        findViewById<ViewGroup>(R.id.activityView)?.let { v ->
            ViewCompat.setOnApplyWindowInsetsListener(v) { view, insets ->
                view.setPadding(0, 0, 0, 0)
                insets
            }
        }

        lifecycleScope.launch {
            try {
                initParams(skuId, trialDays)
            } catch (e: Exception) {
                // kotlinx's CancellationException is this same JVM class, so rethrowing it lets
                // lifecycleScope cancellation propagate instead of being logged as a failure.
                if (e is CancellationException) throw e
                Log.errorWithThrowable(TAG, "initParams failed, using defaults", e)
                // initParams might already have completed the deferred before failing later, so
                // the fallback only fills it when it is still empty.
                if (!initParamsDeferred.isCompleted) {
                    initParamsDeferred.complete(
                        TrialOffer.TrialOfferBuilder()
                            .setSkuId("")
                            .setTrialDays(0L)
                            .setYearlyPrice("")
                            .setDiscountPercent(0L)
                            .setCreditsDuringTrial(0L)
                            .build()
                    )
                }
            }
            // Runs after the deferred is completed on either path, so getParams never sees an
            // incomplete value.
            initFlutterEngine()
        }
    }

    suspend fun initParams(skuId: String, trialDays: Int) {
        val creditConfig = CloudSettingUtils.getSubscriberCreditConfig()
        // A missing or non-numeric discount becomes 0.
        val discountPercent = creditConfig?.credit_sub_discount?.toIntOrNull() ?: 0
        // Prefer the trial credit amount, fall back to the renewal amount
        val creditsDuringTrial = creditConfig?.getTrialCreditAmount()?.toIntOrNull()
            ?: creditConfig?.credit_renew_amount?.toIntOrNull() ?: 0
        // Suspends until the billing query answers or fails; for example, an empty skuId yields ""
        // without contacting billing.
        val yearlyPrice = fetchYearlyPrice(skuId)

        Log.debug(TAG, "initParams: sku=$skuId trialDays=$trialDays discount=$discountPercent credits=$creditsDuringTrial price=$yearlyPrice")
        // Set all values at once
        val trialOffer = TrialOffer.TrialOfferBuilder()
            .setSkuId(skuId)
            .setTrialDays(trialDays.toLong())
            .setYearlyPrice(yearlyPrice)
            .setDiscountPercent(discountPercent.toLong())
            .setCreditsDuringTrial(creditsDuringTrial.toLong())
            .build()

        initParamsDeferred.complete(trialOffer)
    }

    private suspend fun fetchYearlyPrice(skuId: String): String {
        if (skuId.isEmpty()) return ""
        return suspendCancellableCoroutine { cont ->
            val utils = IAPUtils()
            // Billing is disposed on every exit path, including coroutine cancellation, so the
            // temporary IAPUtils never outlives this query.
            cont.invokeOnCancellation { utils.disposeBilling() }
            utils.queryInventory(arrayListOf(skuId), IapMonitor.Category.IAP_SUBS, object : InventoryListener {
                override fun onInventory(inv: Inventory) {
                    utils.disposeBilling()
                    val price = inv.getSkuDetails(skuId)?.price ?: ""
                    // The isActive check avoids resuming a continuation that was already
                    // cancelled.
                    if (cont.isActive) cont.resume(price)
                }
                override fun onFailure(errorCode: Int) {
                    utils.disposeBilling()
                    Log.warn(TAG, "fetchYearlyPrice error: $errorCode")
                    if (cont.isActive) cont.resume("")
                }
            })
        }
    }

    private val flutterHandler = object : OpeningTutorialIapCallbackApi {
        // getCompleted throws if the deferred is still empty; it is safe here because this handler
        // is only registered after the deferred completes.
        override fun getParams(): TrialOffer = initParamsDeferred.getCompleted()

        override fun onCtaTapped(skuId: String) {
            val utils = IAPUtils()
            // Storing the instance lets onActivityResult forward the billing result to it and lets
            // onDestroy dispose it if the flow is abandoned.
            iapUtils = utils
            utils.launchPurchase(this@OpeningTutorialIapActivity, skuId, true,
                object : PurchaseListener {
                    override fun onPurchase(purchase: Purchase) {
                        IAPWebStoreHelper.onPurchaseCompleted(purchase.sku, purchase.orderId, purchase.token)
                        iapUtils?.disposeBilling()
                        iapUtils = null
                        // The launcher is started only after Dart acknowledges the result, or
                        // after its error callback runs.
                        notifyPurchaseResult(true) {
                            startActivity(Intent(this@OpeningTutorialIapActivity, LauncherActivity::class.java))
                            finish()
                        }
                    }
                    override fun onFailure(errorCode: Int) {
                        IAPUtils.showBillingError(errorCode)
                        iapUtils?.disposeBilling()
                        iapUtils = null
                        // On failure the user stays on this page; the acknowledgement callback
                        // does nothing.
                        notifyPurchaseResult(false) { }
                    }
                })
        }

        override fun onRestorePurchaseTapped() {
            // An in-progress IAPUtils is reused rather than replaced, so an instance still waiting
            // on onActivityResult is not lost.
            if (iapUtils == null) iapUtils = IAPUtils()
            // restorePurchases runs as the callback given to initIapUtils.
            IAPUtils.initIapUtils({ restorePurchases() }, iapUtils)
        }

        override fun onShowAllPlansTapped() {
            IapStoreActivity.startWithParams(this@OpeningTutorialIapActivity, "tutorial_new")
        }

        override fun onTermsOfUseTapped() {
            iapPresenter.openTermsOfUse()
        }

        override fun onPrivacyPolicyTapped() {
            iapPresenter.openPrivacyPolicy()
        }

        override fun onBackTapped() {
            navigateNext()
        }

        private fun restorePurchases() {
            // Success is decided by the purchase state that IAPInfo holds, not by a fresh query
            // made here.
            if (IAPInfo.getInstance().hasPurchased()) {
                IAPWebStoreHelper.onPurchasesRestored()
                IAPUtils.showToastThenRun(null, R.string.restored_successfully)
            } else {
                // When no purchase is found, billing error code 6 is shown.
                IAPUtils.showBillingError(6)
            }
            iapUtils?.disposeBilling()
            iapUtils = null
        }
    }

    private fun initFlutterEngine() {
        // An engine cached under the same id, for example from an earlier instance of this
        // activity, is detached from its handlers, destroyed and uncached, so each launch starts a
        // new Dart isolate.
        if (FlutterEngineCache.getInstance().contains(ENGINE_ID)) {
            flutterEngine = FlutterEngineCache.getInstance().get(ENGINE_ID)
            releaseFlutterEngine()
        }

        val engine = FlutterEngine(this)
        // ENGINE_ID is also the name of the Dart entrypoint function run from the app bundle.
        engine.getDartExecutor().executeDartEntrypoint(
            DartExecutor.DartEntrypoint(
                FlutterInjector.instance().flutterLoader().findAppBundlePath(), ENGINE_ID
            )
        )
        // The engine is put into the cache before the fragment is created, because the fragment is
        // built with withCachedEngine(ENGINE_ID) and has to find a cached engine under that id.
        FlutterEngineCache.getInstance().put(ENGINE_ID, engine)
        flutterEngine = engine
        // flutterHandler is registered before the fragment is shown, so Dart calls made at startup
        // already have a receiver.
        OpeningTutorialIapCallbackApi.setUp(engine.getDartExecutor().getBinaryMessenger(), flutterHandler)
        showFlutterFragment()
    }

    private fun showFlutterFragment() {
        // This runs from a coroutine after asynchronous work, so the activity may already be
        // closing by then.
        if (isFinishing || isDestroyed) return
        // Looking the fragment up by tag prevents a second FlutterFragment from being added to the
        // same container.
        flutterFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as FlutterFragment?
        if (flutterFragment == null) {
            flutterFragment = FlutterFragment
                .withCachedEngine(ENGINE_ID)
                .renderMode(RenderMode.surface)
                .build()
            supportFragmentManager.beginTransaction()
                .add(R.id.flutterContainer, flutterFragment!!, FRAGMENT_TAG)
                .commitAllowingStateLoss()
        }
    }

    private fun releaseFlutterEngine() {
        flutterEngine?.let {
            // Clearing the handlers before destroy() ensures no further Flutter calls reach this
            // activity after it is torn down.
            OpeningTutorialIapCallbackApi.setUp(it.getDartExecutor().getBinaryMessenger(), null)
            it.destroy()
            FlutterEngineCache.getInstance().remove(ENGINE_ID)
        }
        // The field is cleared even when no engine existed, so notifyPurchaseResult treats the
        // engine as gone afterwards.
        flutterEngine = null
    }

    private fun navigateNext() {
        // Show the promote page to new users coming from splash.
        // Skip check: !skipPromoteForNewUser && !skipPromoteForChurnUser
        if (isNewUser && isFromSplash && BannerUtils.isPromoteSubscribeEnabled() &&
            !skipPromoteForNewUser && !skipPromoteForChurnUser) {
            val intent = Intent(this, PromoteSubscribeActivity::class.java)
                .putExtra("is_from_splash", true)
            InterstitialHelper.startPromoteSubscribeActivity(this, intent, Usage.SHOW_INTERSTITIAL_PAGE)
        } else {
            startActivity(Intent(this, LauncherActivity::class.java))
        }
        // Both branches finish this activity, so back and close never return to the offer page.
        finish()
    }

    private fun notifyPurchaseResult(success: Boolean, onAck: () -> Unit) {
        // Without an engine there is nobody to notify, so the continuation runs at once.
        val engine = flutterEngine ?: run { onAck(); return }
        // onAck runs on both reply paths, so a Flutter-side error cannot block navigation.
        OpeningTutorialIapHostApi(engine.getDartExecutor().getBinaryMessenger()).sendPurchaseResult(success, object : ApiReply {
            override fun onSuccess() { onAck() }
            override fun onError(error: Throwable) {
                Log.errorWithThrowable(TAG, "notifyPurchaseResult($success) Flutter ack error", error)
                onAck()
            }
        })
    }

    private fun getTrialSkuId(): String {
        val item = IAPUtils.getDefaultSubscriptionItem()
        // Prefers the first purchase id that allows a trial, otherwise the last one. For example,
        // ids [monthly without trial, yearly with trial] give yearly, and no ids at all give "".
        return item?.purchaseIds?.find { it.canTrial }?.id
            ?: item?.purchaseIds?.lastOrNull()?.id
            ?: ""
    }

    override fun handleBackPress() { navigateNext() }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A billing result is consumed by the active IAPUtils first and only reaches super when
        // that instance does not handle it.
        if (iapUtils?.handleActivityResult(requestCode, resultCode, data) == true) return
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This covers the case where the activity closes mid-purchase.
        releaseFlutterEngine()
        iapUtils?.disposeBilling()
        iapUtils = null
    }

    companion object {
        private const val TAG = "OpeningTutorialIapActivity"
        /**
         * This string is used both as the FlutterEngineCache key and as the Dart entrypoint name.
         */
        internal const val ENGINE_ID = "openingTutorialIapMain"
        private const val FRAGMENT_TAG = "OPENING_TUTORIAL_IAP_FRAGMENT"

        /**
         * Launches [OpeningTutorialIapActivity], passing the flags as intent extras.
         */
        @JvmOverloads
        @JvmStatic
        fun launch(
            activity: Activity,
            isNewUser: Boolean,
            isFromSplash: Boolean,
            skipPromoteForNewUser: Boolean = false,
            skipPromoteForChurnUser: Boolean = false,
        ) {
            activity.startActivity(
                Intent(activity, OpeningTutorialIapActivity::class.java)
                    .putExtra("isNewUser", isNewUser)
                    .putExtra("isFromSplash", isFromSplash)
                    .putExtra("skipPromoteForNewUser", skipPromoteForNewUser)
                    .putExtra("skipPromoteForChurnUser", skipPromoteForChurnUser)
            )
            // The new activity slides in from the right, with no exit animation for the caller.
            activity.overridePendingTransition(R.anim.bc_slide_in_right, 0)
        }
    }
}
