/*
 * Bridges a Flutter subscription page to native in-app purchase code. It opens links, logs events,
 * builds the store payload, and starts purchase or restore flows, answering the page through
 * Pigeon result callbacks. Store data is built in steps: an async SKU fetch plus cloud-controlled
 * functions fill storeData, a subscription inventory query follows, and a StoreInfo is posted on
 * the UI thread. Purchase and restore each keep a single pending callback; while one is in flight,
 * a repeated call gets an immediate answer from the current purchase state. The host activity must
 * forward handleActivityResult, onPurchaseResult, scheduleRefresh and onLeavePage so those
 * callbacks are settled and billing is released.
 */
package com.torletro.youcammakeup.utility.iap

import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.abtest.ABTestController
import android.content.Intent
import android.net.Uri
import androidx.annotation.VisibleForTesting
import app.resources2.InventoryListener
import com.android.vending.billing.util.Inventory
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.clflurry.FlurryBaseEvent
import com.torletro.youcammakeup.flutter.PigeonIapStore.IapStateInfo
import com.torletro.youcammakeup.flutter.PigeonIapStore.IapStoreCallbackApi
import com.torletro.youcammakeup.flutter.PigeonIapStore.IapStoreTemplate
import com.torletro.youcammakeup.flutter.PigeonIapStore.ProductInfo
import com.torletro.youcammakeup.flutter.PigeonIapStore.PurchaseInfo
import com.torletro.youcammakeup.flutter.PigeonIapStore.PurchaseResult
import com.torletro.youcammakeup.flutter.PigeonIapStore.ResultCallback
import com.torletro.youcammakeup.flutter.PigeonIapStore.StoreInfo
import com.torletro.youcammakeup.flutter.PigeonIapStore.SubscriptionStatus
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.utility.AbTestManager
import com.torletro.youcammakeup.utility.ConsumeCreditHelper
import com.torletro.youcammakeup.utility.PurchaseFlowHelper
import com.torletro.youcammakeup.utility.VersionUtils
import com.torletro.youcammakeup.utility.iap.IAPStruct.IapStateItem
import com.renvivel.model.Model
import com.pf.common.utility.Log
import com.pf.common.utility.TraceWrapper
import app.ui.DeviceCheck
import app.multilayer.IntentLauncher
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Completable

/**
 * Implementation of the IapStoreCallbackApi Pigeon interface.
 *
 * Receives calls from the Flutter side (user actions) and:
 * - executes the user action locally (open terms/privacy links, close the page, etc.)
 * - pushes purchase/restore results back to the Flutter side
 */
class IapStoreHostApiImpl(
    private val activity: BaseFragmentActivity,
    private val source: String,
    private val extraParams: Map<String, String>
) : IapStoreCallbackApi {

    /**
     * Shared by the purchase, upgrade and restore flows, the inventory query and activity-result
     * handling, and disposed in onLeavePage, so it lives as long as the page.
     */
    private val iapUtils = IAPUtils()
    private val webStoreHelper = PurchaseFlowHelper()

    // Pending result callbacks awaiting the web purchase / restore flow.
    private var pendingPurchaseResult: ResultCallback<PurchaseResult>? = null
    /**
     * Each field holds at most one callback. It is set when a flow starts and cleared before it is
     * answered, so onPurchaseResult or refreshPendingResults answers it only once.
     */
    private var pendingRestoreResult: ResultCallback<SubscriptionStatus>? = null

    /**
     * The trace starts when this object is constructed. It is stopped with "normal" by
     * notifyContentReady or with "leave_page" by onLeavePage. An empty source is recorded as
     * "others".
     */
    private val eventTracker = TraceWrapper("uxi_iap_subscribe_page").apply {
        putAttribute("event_source", source.ifEmpty { "others" })
    }

    override fun openTerms() = openUrl(AIHelper.getTosUrl())

    override fun openPrivacy() = openUrl(AIHelper.getPrivacyUrl())

    private fun openUrl(url: String?) {
        // A null or empty URL is ignored. Any failure to start the view intent, such as no app
        // handling it, is logged instead of being thrown back to the Flutter caller.
        if (url.isNullOrEmpty()) return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Throwable) {
            Log.errorWithThrowable(TAG, "openUrl failed: $url", e)
        }
    }

    override fun openCreditIapPage() {
        try {
            // When the URL builder returns null, nothing is opened. Exceptions from building or
            // launching are logged and swallowed.
            val uri = IAPWebStoreHelper.buildCreditStoreUrl("premium_button", IAPWebStoreHelper.CreditStoreOptions(true, null)) ?: return
            IntentLauncher.openStoreOrWebView(activity, uri)
        } catch (e: Throwable) {
            Log.errorWithThrowable(TAG, "openCreditIAPPage failed", e)
        }
    }

    override fun logEvent(key: String, params: Map<String, Any>) {
        // Adds the page source, current subscription state, AB test params and the constructor's
        // extra params to the event params from Flutter.
        logEvent(key, params, source, IAPInfo.getInstance().hasPurchased(), AbTestManager.buildAbTestParams(), extraParams)
    }

    override fun notifyContentReady() {
        eventTracker.recordTotalMetric("web_content_ready")
        eventTracker.stop("normal")
    }

    override fun close() {
        // Closing goes through the activity's back handling rather than finishing it directly.
        activity.onBackPressed()
    }

    @Throws(JSONException::class)
    override fun purchase(pid: String, result: ResultCallback<PurchaseResult>) {
        // A second purchase while one is pending is answered at once with success false and the
        // current subscription state. The first callback stays pending.
        if (pendingPurchaseResult != null) {
            result.onSuccess(buildPurchaseResult(false, IAPInfo.getInstance().hasPurchased()))
            return
        }
        // Stored before either branch runs, so the upgrade flow also relies on onPurchaseResult or
        // refreshPendingResults to answer it.
        pendingPurchaseResult = result
        val currentPid = IAPPrefHelper.getPurchaseSubscribedId() ?: ""
        // A monthly subscriber picking a yearly plan goes through the upgrade flow
        if (IAPInfo.getInstance().hasPurchased() && currentPid.isNotEmpty() && currentPid != pid &&
            getMonthsForPid(currentPid) == 1 && getMonthsForPid(pid) >= 12) {
            // Example: the current pid is listed under a "1 Month" package and the new pid under a
            // "12 Month" package, giving 1 and 12, so the upgrade path runs. A current pid found
            // in no package gives 0, so it never takes this path.
            Log.info(TAG, "purchase: upgrade $currentPid -> $pid")
            IAPWebStoreHelper.launchUpgradeFlow(activity, iapUtils, currentPid, pid)
            return
        }
        // putOpt skips null values, so a null trial-day result leaves the key out of the target
        // JSON.
        val purchaseId = JSONObject().apply {
            putOpt("pid", pid)
            putOpt("trialDay", IAPUtils.getTrialDaysById(pid))
        }.toString()
        val uri = Uri.Builder()
            .scheme("ymk")
            .authority("iap_purchase")
            .appendQueryParameter("target", purchaseId)
            .appendQueryParameter("restore", "true")
            .appendQueryParameter("SourceType", source)
            .build()
        IAPWebStoreHelper.launchInAppPurchaseFlow(activity, uri.host, uri, iapUtils, webStoreHelper, null)
    }

    override fun restore(result: ResultCallback<SubscriptionStatus>) {
        // Like purchase, a repeated restore is answered immediately with the current subscription
        // state, and the first callback keeps waiting.
        if (pendingRestoreResult != null) {
            result.onSuccess(SubscriptionStatus.Builder().setSubscribed(IAPInfo.getInstance().hasPurchased()).build())
            return
        }
        pendingRestoreResult = result
        val uri = Uri.Builder()
            .scheme("ymk")
            .authority("iap_restore")
            .build()
        IAPWebStoreHelper.launchInAppPurchaseFlow(activity, uri.host, uri, iapUtils, webStoreHelper, null)
    }

    // ================================================================
    // Store Data
    // ================================================================

    override fun getStoreData(result: ResultCallback<StoreInfo>) {
        // The try block only catches errors raised while setting up the chain. Async failures go
        // to storeDataFailed. Errors from the cloud-function fetch become an empty map, so only a
        // failed SKU fetch reaches the error path. Null values are dropped from the map before it
        // is used.
        try {
            // Get subscription info and support functions
            createSkuQuery()
                .andThen(ConsumeCreditHelper.fetchCloudControlledFunctions().onErrorReturnItem(emptyMap<String, Any>()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { cloudFunctions -> storeDataReceived(result, cloudFunctions.filterValues { it != null }.mapValues { it.value!! }) },
                    { e -> storeDataFailed(result, e) }
                )
        } catch (e: Throwable) {
            Log.errorWithThrowable(TAG, "getStoreData failed", e)
            postError(result, e)
        }
    }

    private fun storeDataReceived(result: ResultCallback<StoreInfo>, map: Map<String, Any>) {
        // An empty map is stored as null, which makes buildStoreData leave out the
        // support-function key.
        storeData = if (map.isEmpty()) null else map
        // Request product
        queryProducts(result)
    }

    private fun storeDataFailed(result: ResultCallback<StoreInfo>, e: Throwable) {
        Log.errorWithThrowable(TAG, "getStoreData prepare failed", e)
        postError(result, e)
    }

    private fun createSkuQuery(): Completable {
        // Fetches only when the cached subscription list is empty. Otherwise it completes
        // immediately and the cached items are used.
        if (IAPUtils.copySubscriptionItems().isEmpty()) {
            // Async fetch
            return iapUtils.fetchSubscriptionInfoAsync(true)
        }
        return Completable.complete()
    }

    /**
     * Written by storeDataReceived just before queryProducts runs and read by buildStoreData. Each
     * getStoreData call replaces it.
     */
    private var storeData: Map<String, Any>? = null

    private fun queryProducts(result: ResultCallback<StoreInfo>) {
        // Plan pids are collected with null or empty ids removed. If none remain, the callback
        // gets an error and no inventory query is made.
        val items = IAPUtils.copySubscriptionItems()
        logIapState(items)
        val plans = pickPlanItems(items)
        val purchaseIds = plans.flatMap { it.purchaseIds.orEmpty() }
            .mapNotNull { it.id?.takeIf { pid -> pid.isNotEmpty() } }
            .toList()
        if (purchaseIds.isEmpty()) {
            postError(result, IllegalStateException("No subscription plans available"))
            return
        }
        // The inventory passed to onInventory may be null; buildProductInfo then fills empty
        // prices. postPurchaseResult is generic and here posts the StoreInfo on the UI thread.
        iapUtils.queryInventory(ArrayList(purchaseIds), IapMonitor.Category.IAP_SUBS,
            object : InventoryListener {
                override fun onInventory(inv: Inventory?) {
                    val productInfo = buildProductInfo(plans, inv)
                    val stateInfo = toStateInfo(plans)
                    val ret = buildStoreData(productInfo, stateInfo)
                    postPurchaseResult(result, ret)
                }

                override fun onFailure(errorCode: Int) {
                    Log.error(TAG, "queryPurchaseByCategory error: $errorCode")
                    postError(result, IllegalStateException("Price query failed: $errorCode"))
                }
            })
    }

    private fun pickPlanItems(items: List<IapStateItem>): List<IapStateItem> {
        // In price group B, each term prefers the AB package and falls back to the standard one.
        // The result lists twelve-month first, then one-month, and drops whichever is missing.
        // Example: group B with no AB twelve-month package yields the standard twelve-month item
        // plus the AB one-month item.
        val isGroupB = "B" == AbTestManager.getCachedPriceGroup()
        val twelve = (if (isGroupB) findItemByPackage(items, IAPUtils.purchaseIdType.AB_TWELVE_MONTH.pidName) else null)
            ?: findItemByPackage(items, IAPUtils.purchaseIdType.TWELVE_MONTH.pidName)
        val one = (if (isGroupB) findItemByPackage(items, IAPUtils.purchaseIdType.AB_ONE_MONTH.pidName) else null)
            ?: findItemByPackage(items, IAPUtils.purchaseIdType.ONE_MONTH.pidName)
        return listOfNotNull(twelve, one)
    }

    private fun findItemByPackage(items: List<IapStateItem>, target: String): IapStateItem? {
        // Returns the first item whose package name matches exactly, or null.
        return items.find { it.packageName == target }
    }

    private fun toStateInfo(items: List<IapStateItem>): List<IapStateInfo> {
        return items.map { item ->
            val packageName = item.packageName?.orEmpty() ?: ""
            val stateInfoList = item.purchaseIds.orEmpty().map { info ->
                PurchaseInfo.Builder()
                    .setId(info.id.orEmpty())
                    .setCanTrial(info.canTrial)
                    .setPlanType(info.planType.orEmpty())
                    .build()
            }
            IapStateInfo.Builder().setPackageName(packageName).setPurchaseIds(stateInfoList).build()
        }
    }

    private fun buildProductInfo(plans: List<IapStateItem>, inv: Inventory?): List<ProductInfo> {
        val items = plans.flatMap { item ->
            val months = parseMonths(item.packageName)
            item.purchaseIds.orEmpty().mapNotNull { info ->
                info.id?.takeIf { it.isNotEmpty() }?.let { pid ->
                    val details = inv?.getSkuDetails(pid)
                    // Converts micros to units, e.g. 4990000 becomes 4.99. Missing details or an
                    // unparsable amount give 0.0.
                    val rawPrice = details?.priceAmountMicros
                        ?.toDoubleOrNull()
                        ?.div(1_000_000.0)
                        ?: 0.0
                    // Weeks are 52 for 12 or more months, otherwise months times 4, e.g. 1 month
                    // gives 4 and 6 months gives 24. Trial days count only when canTrial is set,
                    // and an unparsable value gives 0.
                    ProductInfo.Builder()
                        .setPid(pid)
                        .setMonths(months.toLong())
                        .setWeeks((if (months >= 12) 52 else months * 4).toLong())
                        .setTrialDays(if (info.canTrial) (info.freeTrialday?.toIntOrNull() ?: 0).toLong() else 0L)
                        .setPrice(details?.price ?: "")
                        .setRawPrice(rawPrice)
                        .setCurrencyCode(details?.priceCurrencyCode ?: "")
                        .build()
                }
            }
        }
        // distinctBy keeps the first occurrence. A pid listed in both plans therefore keeps the
        // twelve-month entry, since that plan comes first.
        val distinct = items.distinctBy { it.getPid() }
        Log.info(TAG, "buildProductInfo: ${distinct.size} priced plans -> ${distinct.joinToString(", ") { "${it.getPid()}=${it.getPrice()}" }}")
        return distinct
    }

    private fun parseMonths(packageName: String?): Int {
        // The case-sensitive match takes the digits before "Month": "12 Month" gives 12 and
        // "1Month" gives 1. A null name or no match gives 1.
        return packageName?.let { Regex("(\\d+)\\s*Month").find(it)?.groupValues?.getOrNull(1) }?.toIntOrNull() ?: 1
    }

    private fun getMonthsForPid(pid: String?): Int {
        // Looks the pid up in the current cached items. It returns 0 when no package lists the
        // pid, unlike parseMonths' default of 1.
        val items = IAPUtils.copySubscriptionItems()
        return items.find { item -> item.purchaseIds.orEmpty().any { it.id == pid } }
            ?.let { parseMonths(it.packageName) } ?: 0
    }

    private fun getTemplate(): IapStoreTemplate {
        // Always returns PREMIUM.
        return IapStoreTemplate.PREMIUM
    }

    private fun getSupportFunctions(matrix: Map<String, Any>): List<Map<String, Any?>> {
        // Transform data from our cloud config to the format required:
        // per category, the "def" country row, else the first row
        val functions = ArrayList<Map<String, Any?>>()
        // Each value is expected to be a list of row maps; any other value is skipped. For rows
        // [{country:"us"}, {country:"def"}] the "def" row is used, and with no "def" row the first
        // map is used. A category with no map rows is left out, and missing keys become null in
        // the output.
        for ((category, groups) in matrix) {
            val rows = groups as? List<*> ?: continue
            val row = (rows.firstOrNull { it is Map<*, *> && it["country"] == "def" }
                ?: rows.firstOrNull { it is Map<*, *> }) as? Map<*, *>
            if (row != null) {
                functions.add(
                    mapOf(
                        "category" to category,
                        "function" to row["function"],
                        "free" to row["free"],
                        "plus" to row["plus"],
                        "pro" to row["pro"]
                    )
                )
            }
        }
        return functions
    }

    private fun logIapState(items: List<IapStateItem>) {
        // Logging only, for diagnosing which packages and pids were offered; the result is not
        // affected.
        val totalIds = items.sumOf { it.purchaseIds?.size ?: 0 }
        Log.info(TAG, "IAP state: ${items.size} packages, $totalIds purchaseIds (abGroup=${AbTestManager.getCachedPriceGroup()})")
        for (item in items) {
            val pkg = item.packageName
            val ids = item.purchaseIds?.joinToString(", ") { info ->
                "${info.id}(${info.planType}, main=${info.main}, canTrial=${info.canTrial}, trialDay=${info.freeTrialday})"
            } ?: ""
            Log.info(TAG, "  package='$pkg' [${item.purchaseIds?.size ?: 0}]: $ids")
        }
    }

    private fun buildStoreData(productInfo: List<ProductInfo>, iapStateInfo: List<IapStateInfo>): StoreInfo {
        // Copies the app info into a mutable map before the cloud-controlled key is added.
        val appInfo = HashMap<Any, Any>(IAPWebStoreHelper.buildAppInfo(false))
        storeData?.let {
            appInfo["support_func_with_cloud_control"] = getSupportFunctions(it)
        }

        // True only for a purchaser whose plan resolves as not yearly. The == false comparison
        // means only an explicit false counts.
        val totalTag = IAPInfo.getInstance().hasPurchased() && IAPPrefHelper.resolveSubscribedPlanIsYearly() == false
        // Banner video is turned off on low-end devices, and forceProPlan is always false.
        val storeInfo = StoreInfo.Builder()
            .setBannerUseVideo(!ABTestController.isLowEndDevice())
            .setStoreTemplate(getTemplate())
            .setAppInfo(appInfo)
            .setProductInfo(productInfo)
            .setIapStateInfo(iapStateInfo)
            .setIsAppReviewing(VersionUtils.shouldShowUpdate())
            .setForceProPlan(false)
            .setHasUpgradeableSubscription(totalTag)
            .build()
        return storeInfo
    }

    // ================================================================
    // Purchase / Restore Result
    // ================================================================

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Must be called from the activity's onActivityResult so iapUtils can complete billing
        // flows. Returns whether the request was handled there.
        return iapUtils.handleActivityResult(requestCode, resultCode, data)
    }

    fun onPurchaseResult(result: String?, deepLinkType: String?, jsonResponse: Model?) {
        // Both values are read when the result arrives, so finish reflects the subscription state
        // after the flow.
        val finish = IAPInfo.getInstance().hasPurchased()
        val success = isPurchaseSuccess(jsonResponse)

        // The purchase callback is answered only for the iap_purchase or iap_error deep-link
        // types. Other types leave it pending for refreshPendingResults.
        pendingPurchaseResult?.let { callback ->
            if (deepLinkType == "iap_purchase" ||
                deepLinkType == "iap_error") {
                pendingPurchaseResult = null
                postPurchaseResult(callback, buildPurchaseResult(success, finish))
            }
        }

        // Handle restore
        pendingRestoreResult?.let { callback ->
            pendingRestoreResult = null
            // A pending restore is answered on any result, whatever the deep-link type, with the
            // subscription state read above.
            postRestoreResult(callback) { buildSubscribedResult(finish) }
        }
    }

    private fun isPurchaseSuccess(jsonResponse: Model?): Boolean {
        // Success requires a BCEventAppRequest carrying a purchase payload whose status equals the
        // success constant. Any other shape, or null, gives false.
        val root = jsonResponse as? IAPStruct.BCEventAppRequest
        val purchase = (root?.payload as? IAPStruct.PayloadIapPurchase)?.purchase
        return purchase?.status == IAPWebStoreHelper.PURCHASE_STATUS_SUCCESS
    }

    private fun buildPurchaseResult(success: Boolean, subscribed: Boolean): PurchaseResult {
        return PurchaseResult
            .Builder()
            .setSuccess(success)
            .setSubscribed(subscribed).build()
    }

    private fun buildSubscribedResult(subscribed: Boolean): SubscriptionStatus {
        return SubscriptionStatus
            .Builder()
            .setSubscribed(subscribed)
            .build()
    }

    /**
     * Always reports not subscribed. Used when pending callbacks time out without a purchase.
     */
    private fun buildUnsubscribedResult(): SubscriptionStatus {
        return SubscriptionStatus
            .Builder()
            .setSubscribed(false)
            .build()
    }

    private fun <T : Any> postPurchaseResult(result: ResultCallback<T>, value: T) {
        // Every answer to Flutter goes through runOnUiThread, so callbacks reach the page on the
        // main thread whatever thread produced the value.
        activity.runOnUiThread { result.onSuccess(value) }
    }

    private fun <T : Any> postRestoreResult(result: ResultCallback<T>, build: () -> T) {
        // The value is built only when the UI thread runs the block.
        activity.runOnUiThread { result.onSuccess(build()) }
    }

    private fun <T> postError(result: ResultCallback<T>, t: Throwable) {
        activity.runOnUiThread { result.onError(t) }
    }

    // ================================================================
    // Lifecycle
    // ================================================================

    /** Schedule a delayed refresh of pending purchase/restore results. */
    fun scheduleRefresh() {
        // Schedules only while something is pending, with a 500 ms delay posted on the decor view.
        // If the activity has no window, nothing is scheduled.
        if (pendingPurchaseResult != null || pendingRestoreResult != null) {
            activity.window?.decorView?.postDelayed({ refreshPendingResults() }, 500)
        }
    }

    /** Answers pending purchase/restore callbacks as not subscribed, unless a
     * purchase is already recorded. */
    private fun refreshPendingResults() {
        // When subscribed, the callbacks stay set. Until onPurchaseResult clears them, further
        // purchase or restore calls are answered immediately.
        val subscribed = IAPInfo.getInstance().hasPurchased()
        // Already have purchase, nothing to refresh
        if (subscribed) return

        pendingPurchaseResult?.let { callback ->
            pendingPurchaseResult = null
            // Reports a failed, unsubscribed purchase.
            postPurchaseResult(callback, buildPurchaseResult(false, false))
        }


        pendingRestoreResult?.let { callback ->
            pendingRestoreResult = null
            postRestoreResult(callback) { buildUnsubscribedResult() }
        }
    }

    /** Stops the page trace and releases billing resources. */
    fun onLeavePage() {
        // Pending callbacks are not cleared here; only the trace and the billing resources are
        // released.
        eventTracker.stop("leave_page")
        iapUtils.disposeBilling()
    }

    companion object {
        private const val TAG = "IapStoreHostApi"

        @VisibleForTesting
        @JvmStatic
        fun buildLogParams(operationParams: Map<String, Any>, source: String, isSubscribed: Boolean, group: String, extraParams: Map<String, String>): HashMap<String, String> {
            // Entries are written in a fixed order: extra params first, then operation params as
            // strings, then source, user_type and ver, so later writes win. Example: extras
            // {source:"x"} with source "home" give "home". The group is added only when non-empty.
            val map = HashMap<String, String>()
            extraParams.forEach { (key, value) -> map[key] = value }
            operationParams.forEach { (key, value) -> map.put(key, value.toString()) }
            map["source"] = source
            map["user_type"] = if (isSubscribed) "pro" else "free"
            map["ver"] = "67"
            if (group.isNotEmpty()) {
                map["group"] = group
            }
            return map
        }

        @VisibleForTesting
        @JvmStatic
        fun logEvent(key: String, operationParams: Map<String, Any>, source: String, isSubscribed: Boolean, group: String, extraParams: Map<String, String>) {
            try {
                val map = buildLogParams(operationParams, source, isSubscribed, group, extraParams)
                // The event is named by the key and carries the same version string as the ver
                // param. Any failure is logged and never reaches the caller.
                val event = FlurryBaseEvent(key, "67")
                event.finalizeParams(map)
                event.send()
            } catch (e: Throwable) {
                Log.errorWithThrowable(TAG, "logEvent failed", e)
            }
        }

        @JvmOverloads
        @JvmStatic
        fun logPageView(source: String, extraParams: Map<String, String>) {
            // Logs a page view under a fixed event key with operation=pageview.
            logEvent("YMK_Subscription_Page", mapOf("operation" to "pageview"), source, IAPInfo.getInstance().hasPurchased(), AbTestManager.buildAbTestParams(), extraParams)
        }
    }
}
