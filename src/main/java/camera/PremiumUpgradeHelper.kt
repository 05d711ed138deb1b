/*
 * Fetches the promotion-upgrade offer for the user's current subscription, prices it from store
 * inventory, and saves the result as a PremiumUpgradeInfo together with a last-update timestamp.
 * fetchUpgradeInfo queues the caller's callback, then runs at most one load at a time: the network
 * response becomes a list of payloads in buildUpgradeList, and handleUpgradePayloads queries
 * billing for those SKUs. Every exit path of a load ends in finish, which clears the loading flag
 * and drains the queued callbacks. When no fetch is needed, flushCallbacks runs them at once.
 */
package camera

import android.annotation.SuppressLint
import android.util.Log
import app.resources2.InventoryListener
import com.android.vending.billing.util.Inventory
import com.torletro.youcammakeup.data.PremiumUpgradeInfo
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetPromotionUpgradeResponse
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.Payload
import com.torletro.youcammakeup.utility.StoreAppUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper
import com.torletro.youcammakeup.utility.iap.IAPUtils
import com.torletro.youcammakeup.utility.iap.IapMonitor
import com.torletro.youcammakeup.utility.networkcache.Factory
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * Class for prepare Premium Upgrade information.
 */
object PremiumUpgradeHelper {
    private val callbacks: MutableList<() -> Unit> = mutableListOf()
    private val lock = Any()
    private var loading = false

    /**
     * Looks up the twelve-month SKU paired with the given subscription; a null or blank SKU yields
     * null, so no upgrade entry is added.
     */
    private fun createAnnualPayload(monthlyPayload: Payload): Payload? {
        val subId = IAPPrefHelper.getTwelveMonthSkuFor(monthlyPayload.subscriptionId)
        return subId?.takeIf { it.isNotBlank() }?.let {
            Payload().apply {
                this.subscriptionId = it
                duration = 12
            }
        }
    }

    /**
     * Returns an empty list when the current plan is already twelve months, after saving only that
     * duration. Otherwise it returns [current plan] or [current plan, upgrade], where the upgrade
     * comes from the server or is derived by createAnnualPayload.
     */
    private fun buildUpgradeList(upgradeResponse: GetPromotionUpgradeResponse): ArrayList<Payload> {
        Log.d("PremiumUpgradeHelper", "Promote Information: Query success.")
        val plist = ArrayList<Payload>()
        val payload: Payload? = upgradeResponse.result
        payload?.let {
            if (it.duration == 12) {
                // twelve-month plan: only the duration is recorded
                val newInfo = PremiumUpgradeInfo()
                newInfo.beforeDuration = 12
                IAPPrefHelper.setPremiumUpgradeInfo(newInfo)
            } else {
                plist.add(it)
                val upgradePayload: Payload? = it.upgradePayload ?: createAnnualPayload(it)
                upgradePayload?.let { plist.add(it) }
            }
        }
        return plist
    }

    private fun handleUpgradePayloads(payloadList: List<Payload>) {
        // An empty list still stamps the update time, so the check is not repeated within a day.
        if (payloadList.isEmpty()) {
            IAPPrefHelper.setLastUpdateUpgradePremiumInfo(System.currentTimeMillis())
            finish()
            return
        }

        val iapUtils = IAPUtils()
        val skuList = payloadList.map { it.subscriptionId }
        iapUtils.queryInventory(ArrayList(skuList), IapMonitor.Category.IAP_SUBS, object : InventoryListener {
            // The timestamp is left unchanged here, so the next fetchUpgradeInfo tries again.
            override fun onFailure(errorCode: Int) {
                iapUtils.disposeBilling()
                finish()
            }

            override fun onInventory(inv: Inventory) {
                var discount = 0
                val newInfo = PremiumUpgradeInfo()
                for (curSku in payloadList) {
                    val skuDetails = inv.getSkuDetails(curSku?.subscriptionId)
                    // If any SKU is missing from the inventory, nothing is saved, but the time is
                    // stamped.
                    if (skuDetails == null) {
                        IAPPrefHelper.setLastUpdateUpgradePremiumInfo(System.currentTimeMillis())
                        iapUtils.disposeBilling()
                        finish()
                        return
                    }

                    // Index 0 is the current plan and index 1 the upgrade. The before price is the
                    // first character of the store price string plus the price scaled to a year
                    // with integer division, e.g. 4990000 micros and duration 1 give 4.99 × 12,
                    // about 59.88, written without exponent notation.
                    if (curSku == payloadList[0]) {
                        newInfo.beforePid = skuDetails.sku
                        newInfo.beforePriceValue = skuDetails.priceAmountMicros.toDouble() / 1000000
                        newInfo.beforePrice = skuDetails.price[0] +
                                (newInfo.beforePriceValue!! * (12 / curSku.duration)).toString().toBigDecimal().toPlainString()
                    } else if (curSku == payloadList[1]) {
                        newInfo.afterPid = skuDetails.sku
                        newInfo.afterPriceValue = skuDetails.priceAmountMicros.toDouble() / 1000000
                        newInfo.afterPrice = skuDetails.price
                    }
                }

                val beforePriceValue = newInfo.beforePriceValue
                val afterPriceValue = newInfo.afterPriceValue

                var showPageSelected: Payload.ResultPage? = null
                if (payloadList.size >= 2 && beforePriceValue != null && afterPriceValue != null) {
                    // Compares monthly cost after against before. For example, 35.99 over 12
                    // against 4.99 over 1 gives a ratio of about 0.601, which rounds to 60, so the
                    // discount is 40.
                    discount = (100 - ((afterPriceValue / payloadList[1].duration) /
                            (beforePriceValue / payloadList[0].duration) * 100).roundToInt())
                    // round the discount to the nearest multiple of 5
                    if (discount % 5 != 0) {
                        // A remainder of 2 or less rounds down and 3 or 4 rounds up, so 37 becomes
                        // 35 and 38 becomes 40.
                        discount = if (discount % 5 <= 2) discount - discount % 5 else discount + (5 - discount % 5)
                    }
                    newInfo.discount = discount
                    newInfo.beforeDuration = payloadList[0].duration

                    // The first payload with a result page sets the display rules; without one,
                    // both values fall back to 0.
                    for (curSku in payloadList) {
                        if (curSku != null && curSku.resultPage != null) {
                            showPageSelected = curSku.resultPage
                            break
                        }
                    }
                    newInfo.beforeShowAfterDays = if (showPageSelected != null) showPageSelected.showAfterDays else 0
                    newInfo.beforeShowTimes = if (showPageSelected != null) showPageSelected.showTimes else 0

                    IAPPrefHelper.setPremiumUpgradeInfo(newInfo)
                    IAPPrefHelper.setLastUpdateUpgradePremiumInfo(System.currentTimeMillis())
                } else {
                    IAPPrefHelper.setLastUpdateUpgradePremiumInfo(System.currentTimeMillis())
                }
                iapUtils.disposeBilling()
                finish()
            }
        })
    }

    private fun onPrepareError(th: Throwable) {
        com.pf.common.utility.Log.e("Prepare Premium Upgrade Info Error:", th)
        finish()
    }

    /**
     * Each callback runs in isolation; a throwing callback is logged and the rest still run.
     */
    private fun runCallbacks(callbacks: List<() -> Unit>) {
        for (c in callbacks) {
            runCatching { c() }.onFailure { e: Throwable ->
                Log.e("PremiumUpgradeHelper", "dispatch callback failed", e)
            }
        }
    }

    private fun addCallback(cb: (() -> Unit)?) {
        if (cb == null) return
        synchronized(lock) { callbacks.add(cb) }
    }

    /**
     * Takes a snapshot of the callbacks and clears the list under the lock, then runs them outside
     * it. Because loading is already false, a callback may start a new fetch, and anything it
     * queues goes into the fresh list.
     */
    private fun finish() {
        com.pf.common.utility.Log.debug("PremiumUpgradeHelper", "Finish")
        val cbs: List<() -> Unit>
        synchronized(lock) {
            loading = false
            cbs = callbacks.toList()
            callbacks.clear()
        }
        runCallbacks(cbs)
    }

    /**
     * Drains the queue the same way as finish but leaves the loading flag as it is.
     */
    private fun flushCallbacks() {
        val cbs: List<() -> Unit>
        synchronized(lock) {
            cbs = callbacks.toList()
            callbacks.clear()
        }
        runCallbacks(cbs)
    }

    /**
     * Starts a fetch with no completion callback.
     */
    fun requestUpgradeInfo() {
        fetchUpgradeInfo(null)
    }

    /**
     * Forgets when the upgrade offer was last fetched (as the cache clear does), so the next
     * fetchUpgradeInfo queries it again for the plan just bought.
     */
    fun resetState() {
        IAPPrefHelper.setLastUpdateUpgradePremiumInfo(0L)
    }

    @SuppressLint("CheckResult")
    fun fetchUpgradeInfo(onComplete: (() -> Unit)?) {
        // The callback is queued before any check, so whichever path ends this call, or the load
        // already running, invokes it.
        addCallback(onComplete)

        val isStoreRatingEligible: Boolean = StoreAppUtils.isStoreRatingEligible()
        val hasPurchased: Boolean = IAPInfo.getInstance().hasPurchased()
        val shouldUpdate: Boolean = StoreAppUtils.isRequestExpired(
            IAPPrefHelper.getLastUpdateUpgradePremiumInfo(),
            TimeUnit.DAYS.toMillis(1L)
        )
        val premiumUpgradeInfo: PremiumUpgradeInfo? = IAPPrefHelper.getPremiumUpgradeInfo()
        val desiredPurchaseSubscribedId: String? = IAPPrefHelper.getPurchaseSubscribedId()

        // A fetch happens only for an eligible user who has purchased, when the stored info is
        // older than the one-day window or absent.
        if (isStoreRatingEligible && hasPurchased && (shouldUpdate || premiumUpgradeInfo == null)) {
            // While another load is running, this call returns and its callback waits for that
            // load's finish.
            if (!tryAcquireLock()) return

            Factory.getPromotionUpgrade(desiredPurchaseSubscribedId, ChannelUnit.ymkcnChannel)
                .map(::buildUpgradeList)
                .subscribeOn(Schedulers.io())
                .subscribe(::handleUpgradePayloads, ::onPrepareError)
        } else {
            // Nothing to fetch, so the callbacks run on the calling thread right away.
            flushCallbacks()
        }
    }

    /**
     * Test-and-set under the shared lock, so only one caller sees false turn to true.
     */
    private fun tryAcquireLock(): Boolean {
        synchronized(lock) {
            if (loading) return false
            loading = true
            return true
        }
    }
}
