/*
 * Reconciles the purchases found in the device's billing inventory with a remote account service:
 * each credit or subscription purchase is bound to the user's account and then consumed or
 * recorded locally. checkPlayStoreOrders queries the inventory, filters the purchases, and
 * launches one coroutine per purchase. Based on stored preferences, that coroutine chains
 * authBind, bindOrder, shareAccount and getUserInfo. Each of these hands a result object to the
 * repository, and the result object reports back through the caller's (Boolean, ApiFailure?)
 * callback. Shared state is the list of pending product ids, filled by addUnbindOrderPid before a
 * check, and the consumable info map, filled by cacheConsumableInfos and read when a bind
 * succeeds.
 */
package com.torletro.youcammakeup.utility

import android.content.Context
import app.resources2.InventoryListener
import com.android.vending.billing.util.Inventory
import com.android.vending.billing.util.Purchase
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPUtils
import com.torletro.youcammakeup.utility.iap.IapMonitor
import com.renvivel.credit.EternalPrefs
import com.renvivel.model.network.iap.credit.IAPCredit
import com.renvivel.utils.ResultCallback
import com.renvivel.utils.YceAlertDialogType
import com.renvivel.utils.YceApiRepositoryUtils
import com.renvivel.utils.YceDialogHelper
import com.renvivel.yce.AuthUserType
import com.renvivel.yce.PurchaseType
import com.renvivel.yce.model.AlreadyBindError
import com.renvivel.yce.model.ApiCommonError
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.ApiNetworkError
import com.renvivel.yce.model.AuthResult
import com.renvivel.yce.model.ShareResult
import com.renvivel.yce.model.UnassociatedReceiptError
import com.renvivel.yce.model.YceUserInfo
import com.pf.common.utility.Log
import request.signing.YcePreferences
import java.util.ArrayList
import java.util.Collections
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object YmkCreditUtils {

    private const val TAG = "YmkCreditUtils"

    /**
     * Product ids marked as pending binding. In the subscription branch a successful removal
     * selects the direct bind-and-share path; in the in-app branch it suppresses the
     * unfinished-order dialog. The synchronized wrapper makes each single add, contains or remove
     * call atomic on its own.
     */
    private val unbindOrderPidList = Collections.synchronizedList(mutableListOf<String>())
    /**
     * Keyed by pid, so a later cacheConsumableInfos entry with the same pid replaces the earlier
     * one. AuthBindCallback.onSuccess looks entries up by purchase.sku.
     */
    private val consumableInfoMap: MutableMap<String, IAPCredit.ConsumableInfo> = mutableMapOf()

    /**
     * Duplicates are kept, so adding the same pid twice lets two later removeUnbindOrderPid calls
     * return true.
     */
    fun addUnbindOrderPid(pid: String) {
        unbindOrderPidList.add(pid)
    }

    /**
     * Returns true only when the pid was present, and then removes a single occurrence of it.
     */
    fun removeUnbindOrderPid(pid: String): Boolean {
        if (unbindOrderPidList.contains(pid)) {
            unbindOrderPidList.remove(pid)
            return true
        }
        return false
    }

    fun hasUnbindOrderPids(): Boolean {
        return unbindOrderPidList.isNotEmpty()
    }

    /**
     * The main callback gets the results of the receipt-bind paths. retrieveSubscriptionCallbacks
     * gets the results of the order-id recovery path and, when supplied, of the already-matching
     * subscription. showBindAccountPage is forwarded only for non-subscription purchases. Results
     * can arrive once per qualifying purchase, in any order, and nothing is invoked when the
     * inventory holds no qualifying purchase.
     */
    fun checkPlayStoreOrders(
        context: Context,
        scope: CoroutineScope,
        callback: (Boolean, ApiFailure?) -> Unit,
        retrieveSubscriptionCallbacks: ((Boolean, ApiFailure?) -> Unit)? = null,
        showBindAccountPage: ((packNum: Int) -> Unit)? = null,
    ) {
        // apply makes this IAPUtils instance available as this@apply, so binding, consumption and
        // IAP init all use the same object that ran the query.
        IAPUtils().apply {
            refreshPurchaseList(ArrayList(), false, object : InventoryListener {
                override fun onFailure(errorCode: Int) {
                    Log.info(TAG, errorCode.toString())
                    // A failed query is reported only to callback, never to
                    // retrieveSubscriptionCallbacks.
                    callback.invoke(false, ApiCommonError("Failed to query purchase list, errorCode: $errorCode"))
                }

                override fun onInventory(inv: Inventory?) {
                    // A null inventory logs "null" and skips the loop entirely, so neither
                    // callback fires.
                    Log.info(TAG, inv?.allPurchases?.size.toString())
                    // Qualifying purchases must not carry the "fake_token" token, must have
                    // purchase state 0, and must have a sku containing "credit" or "subscribe";
                    // for example, a sku "pack_credit_10" in state 0 qualifies.
                    inv?.allPurchases?.forEach { purchase: Purchase ->
                        if (purchase.token != "fake_token" && purchase.purchaseState == 0 &&
                            (purchase.sku.contains("credit") || purchase.sku.contains("subscribe"))
                        ) {
                            // Each purchase gets its own coroutine in the caller's scope, so
                            // several binds can run concurrently.
                            scope.launch {
                                // Any item type other than the subscription value falls through to
                                // the credit branch.
                                val isSubs = purchase.itemType == PurchaseType.subs.value
                                if (isSubs) {
                                    // The subscription branches are checked in this order: pending
                                    // pid, then missing eternal id, then stored order id differing
                                    // from this purchase, then nothing to do.
                                    if (removeUnbindOrderPid(purchase.sku)) {
                                        authBind(
                                            this@apply,
                                            purchase,
                                            { isSuccess: Boolean, apiFailure: ApiFailure? ->
                                                if (isSuccess) {
                                                    scope.launch {
                                                        // Sharing is attempted only for a signed-in user who
                                                        // is not already sharing; otherwise success is
                                                        // reported directly.
                                                        if (YcePreferences.isSignIn() && !YcePreferences.isSharingAccount()) {
                                                            shareAccount(callback)
                                                        } else {
                                                            callback.invoke(true, null)
                                                        }
                                                    }
                                                } else {
                                                    callback.invoke(false, apiFailure)
                                                }
                                            }
                                        )
                                    } else if (EternalPrefs.getEternalAccountInfo()?.eternalId == null) {
                                        Log.info(TAG, "Eternal id is null, retrieve by order id")
                                        // The unfinished-binding dialog is shown before the
                                        // order-id lookup starts, not after it finishes.
                                        YceDialogHelper.showAlertDialog(context, YceAlertDialogType.UnfinishedOrderBinding, {})
                                        bindOrder(
                                            purchase.orderId,
                                            this@apply,
                                            { isSuccess: Boolean, apiFailure: ApiFailure? ->
                                                if (isSuccess) {
                                                    // store subscription ID
                                                    YcePreferences.setSubscribeOrderId(purchase.orderId)
                                                    // apiFailure is null here because OrderAuthCallback
                                                    // reports success with a null failure.
                                                    retrieveSubscriptionCallbacks?.invoke(true, apiFailure)
                                                } else {
                                                    // Only UnassociatedReceiptError triggers the
                                                    // fallback of binding by the purchase receipt; every
                                                    // other failure is passed straight to
                                                    // retrieveSubscriptionCallbacks.
                                                    if (apiFailure is UnassociatedReceiptError) {
                                                        // Try to use google receipt to bind to eternal account
                                                        scope.launch {
                                                            authBind(this@apply, purchase, { success: Boolean, failure: ApiFailure? ->
                                                                if (success) {
                                                                    // store subscription ID
                                                                    YcePreferences.setSubscribeOrderId(purchase.orderId)
                                                                }
                                                                retrieveSubscriptionCallbacks?.invoke(success, failure)
                                                            })
                                                        }
                                                    } else {
                                                        retrieveSubscriptionCallbacks?.invoke(false, apiFailure)
                                                    }
                                                }
                                            }
                                        )
                                    } else if (YcePreferences.getSubscribeOrderId() != purchase.orderId) {
                                        Log.info(TAG, "Subscription order id mismatch")
                                        if (EternalPrefs.getEternalAccountInfo()?.eternalId != null) {
                                            // Account info is refreshed before rebinding, so
                                            // authBind runs against current account data; a
                                            // refresh failure goes only to callback.
                                            YceApiRepositoryUtils.refreshEternalAccountInfo(
                                                {
                                                    // refresh success
                                                    authBind(this@apply, purchase, callback)
                                                },
                                                { apiFailure: ApiFailure ->
                                                    // refresh failed
                                                    callback.invoke(false, apiFailure)
                                                }
                                            )
                                        } else {
                                            // Unlike the pending-pid path, this path shares
                                            // whenever the user is signed in, without checking the
                                            // sharing flag, and then reloads user info.
                                            authBind(this@apply, purchase, { isSuccess: Boolean, apiFailure: ApiFailure? ->
                                                if (isSuccess) {
                                                    scope.launch {
                                                        if (YcePreferences.isSignIn()) {
                                                            shareAccount { ss: Boolean, aa: ApiFailure? ->
                                                                if (ss) {
                                                                    scope.launch {
                                                                        getUserInfo(callback)
                                                                    }
                                                                } else {
                                                                    callback.invoke(false, aa)
                                                                }
                                                            }
                                                        } else {
                                                            scope.launch {
                                                                getUserInfo(callback)
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    callback.invoke(false, apiFailure)
                                                }
                                            })
                                        }
                                    } else {
                                        // invoke on a non-null function returns Unit, so the elvis
                                        // fallback to callback runs only when
                                        // retrieveSubscriptionCallbacks is null.
                                        retrieveSubscriptionCallbacks?.invoke(true, null) ?: run {
                                            callback.invoke(true, null)
                                        }
                                    }
                                } else {
                                    // The pid is removed in every case; the dialog appears only
                                    // when the pid was not pending.
                                    if (!removeUnbindOrderPid(purchase.sku)) {
                                        YceDialogHelper.showAlertDialog(context, YceAlertDialogType.UnfinishedOrderBinding, {})
                                    }
                                    // This mirrors the subscription mismatch path but forwards
                                    // showBindAccountPage, so a successful credit bind can open
                                    // that page.
                                    if (EternalPrefs.getEternalAccountInfo()?.eternalId != null) {
                                        YceApiRepositoryUtils.refreshEternalAccountInfo(
                                            {
                                                // refresh success
                                                authBind(this@apply, purchase, callback, showBindAccountPage)
                                            },
                                            { apiFailure: ApiFailure ->
                                                // refresh failed
                                                callback.invoke(false, apiFailure)
                                            }
                                        )
                                    } else {
                                        authBind(this@apply, purchase, { isSuccess: Boolean, apiFailure: ApiFailure? ->
                                            if (isSuccess) {
                                                scope.launch {
                                                    if (YcePreferences.isSignIn()) {
                                                        shareAccount { ss: Boolean, aa: ApiFailure? ->
                                                            if (ss) {
                                                                scope.launch {
                                                                    getUserInfo(callback)
                                                                }
                                                            } else {
                                                                callback.invoke(false, aa)
                                                            }
                                                        }
                                                    } else {
                                                        scope.launch {
                                                            getUserInfo(callback)
                                                        }
                                                    }
                                                }
                                            } else {
                                                callback.invoke(false, apiFailure)
                                            }
                                        }, showBindAccountPage)
                                    }
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Chooses the auth type and order id, records the start in a fresh IapMonitor, and calls the
     * repository with an AuthBindCallback. Any exception raised before or during that call becomes
     * ApiNetworkError when the repository classifies it as a network error, and ApiCommonError
     * otherwise.
     */
    private suspend fun authBind(
        iapUtils: IAPUtils,
        purchase: Purchase,
        callback: (Boolean, ApiFailure?) -> Unit,
        showBindAccountPage: ((packNum: Int) -> Unit)? = null,
    ) {
        try {
            val monitor = IapMonitor()
            val isSubs = purchase.itemType == PurchaseType.subs.value
            // A redeem is a credit sku with an empty order id. It gets a generated id such as
            // "PF_REDEEM_" followed by an uppercased random UUID, and a new one is generated on
            // every call.
            val isRedeem = purchase.sku.contains("credit") && purchase.orderId.isEmpty()
            val orderId = if (isRedeem) {
                "PF_REDEEM_${UUID.randomUUID()}".uppercase()
            } else {
                purchase.orderId
            }
            // Subscription is checked first, so a subscription with a credit sku and an empty
            // order id is sent as aOrder yet still uses the generated redeem id.
            val authType = if (isSubs) {
                monitor.recordSubscriptionStart(orderId)
                AuthUserType.aOrder
            } else if (isRedeem) {
                monitor.recordOrderStart(orderId)
                AuthUserType.aRedeem
            } else {
                monitor.recordOrderStart(orderId)
                AuthUserType.aReceipt
            }
            YceApiRepositoryUtils.authBind(authType, purchase, orderId, AuthBindCallback(purchase, iapUtils, isSubs, orderId, callback, showBindAccountPage, monitor))
        } catch (e: Exception) {
            callback.invoke(false, if (YceApiRepositoryUtils.isNetworkError(e)) ApiNetworkError(e.message.toString()) else ApiCommonError(e.message.toString()))
        }
    }

    /**
     * Without a stored eternal access token, this fails at once and makes no network request.
     */
    private suspend fun getUserInfo(callback: (Boolean, ApiFailure?) -> Unit) {
        EternalPrefs.getEternalAccountInfo()?.accessToken?.let {
            YceApiRepositoryUtils.getUserInfo(it, false, UserInfoCallback(callback))
        } ?: run {
            callback.invoke(false, ApiCommonError("eternal access token is null"))
        }
    }

    /**
     * The IAP init block runs only when IAPInfo reports no purchase. retrieveEternalInfo is called
     * after that block in both cases, and its result goes through OrderAuthCallback.
     */
    private suspend fun bindOrder(orderId: String, iapUtils: IAPUtils, callback: (Boolean, ApiFailure?) -> Unit) {
        with(IAPInfo.getInstance()) {
            if (!hasPurchased()) {
                IAPUtils.initIapUtils({
                    if (IAPInfo.getInstance().hasPurchased()) {
                        IAPUtils.showRestoreResult(null)
                    } else {
                        IAPUtils.showPurchaseErrorToast(6)
                    }
                }, iapUtils)
            }
        }
        YceApiRepositoryUtils.retrieveEternalInfo(orderId, OrderAuthCallback(callback))
    }

    /**
     * Uses the signed-in user's access token, not the eternal one. A missing token fails without a
     * request, and exceptions are classified the same way as in authBind.
     */
    private suspend fun shareAccount(callback: (Boolean, ApiFailure?) -> Unit) {
        try {
            YcePreferences.getUserAuth()?.accessToken?.let {
                YceApiRepositoryUtils.shareAccount(it, ShareAccountCallback(callback))
            } ?: run {
                callback.invoke(false, ApiCommonError("yce access token is null"))
            }
        } catch (e: Exception) {
            callback.invoke(false, if (YceApiRepositoryUtils.isNetworkError(e)) ApiNetworkError(e.message.toString()) else ApiCommonError(e.message.toString()))
        }
    }

    fun cacheConsumableInfos(items: List<IAPCredit.ConsumableInfo>) {
        items.forEach {
            consumableInfoMap[it.pid] = it
        }
    }

    /**
     * The AuthResult payload is ignored; only success or failure is forwarded, and nothing happens
     * when the callback is null.
     */
    private class OrderAuthCallback(val callback: ((Boolean, ApiFailure?) -> Unit)?) : ResultCallback<AuthResult> {
        override fun onSuccess(data: AuthResult) {
            callback?.invoke(true, null)
        }

        override fun onFailure(apiFailure: ApiFailure) {
            callback?.invoke(false, apiFailure)
        }
    }

    /**
     * Carries everything needed to finish the purchase locally once the server answers, including
     * the order id actually sent, which may be a generated redeem id.
     */
    private class AuthBindCallback(
        private val purchase: Purchase,
        private val iapUtils: IAPUtils,
        private val isSubs: Boolean,
        private val orderId: String,
        private val callback: (Boolean, ApiFailure?) -> Unit,
        private val showBindAccountPage: ((packNum: Int) -> Unit)? = null,
        private val monitor: IapMonitor,
    ) : ResultCallback<AuthResult> {
        override fun onSuccess(data: AuthResult) {
            // In-app purchases are consumed and counted as a credit purchase. Other types store
            // the subscription order id that checkPlayStoreOrders later compares with the
            // purchase's order id.
            if (purchase.itemType == PurchaseType.inapp.value) {
                iapUtils.consumePurchase(purchase)
                PreferenceHelper.incrementBuyCreditsTimes()
            } else {
                // save subscription ID
                YcePreferences.setSubscribeOrderId(purchase.orderId)
            }
            // Monitoring, push token update and callback all happen before the bind page check, so
            // the caller learns of success before the page opens.
            recordResult(isSubs, orderId, true)
            updateApnsTokenIfNeeded()
            callback.invoke(true, null)

            // The page opens only if cached info exists for this sku and its packNumber is
            // positive; with packNumber 0 or no cached entry, nothing is shown.
            consumableInfoMap[purchase.sku]?.run {
                if (packNumber > 0) {
                    showBindAccountPage?.invoke(packNumber)
                }
            }
        }

        override fun onFailure(apiFailure: ApiFailure) {
            // An already-bound purchase counts as success: it is consumed or its id stored, but
            // the credit counter is not incremented and the bind page is not shown.
            if (apiFailure is AlreadyBindError) {
                // consume again
                if (purchase.itemType == PurchaseType.inapp.value) {
                    iapUtils.consumePurchase(purchase)
                } else {
                    // save subscription ID
                    YcePreferences.setSubscribeOrderId(purchase.orderId)
                }
                recordResult(isSubs, orderId, true)
                updateApnsTokenIfNeeded()
                callback.invoke(true, null)
            } else {
                recordResult(isSubs, orderId, false, apiFailure)
                callback.invoke(false, apiFailure)
            }
        }

        /**
         * Success and failure results are recorded under the same order id that was used when the
         * start was recorded.
         */
        private fun recordResult(isSubs: Boolean, orderId: String, isSuccess: Boolean, failure: ApiFailure? = null) {
            if (isSubs) {
                monitor.recordSubscriptionResult(orderId, isSuccess, failure)
            } else {
                monitor.recordOrderResult(orderId, isSuccess, failure)
            }
        }

        /**
         * The push token is sent only when non-empty, on a new IO scope that is independent of the
         * caller's scope; the outcome is only logged.
         */
        private fun updateApnsTokenIfNeeded() {
            val apnsToken = Value.getPushToken()
            if (apnsToken.isNotEmpty()) {
                CoroutineScope(Dispatchers.IO).launch {
                    YceApiRepositoryUtils.updateApnsToken(apnsToken, ApnsTokenCallback())
                }
            }
        }

        class ApnsTokenCallback : ResultCallback<String> {
            override fun onSuccess(data: String) {
                Log.info(TAG, "updateApnsToken success")
            }

            override fun onFailure(apiFailure: ApiFailure) {
                Log.error(TAG, "updateApnsToken failed: $apiFailure")
            }
        }
    }

    /**
     * The user info is saved as JSON before success is reported, so callers can read it from
     * EternalPrefs right away.
     */
    private class UserInfoCallback(val callback: (Boolean, ApiFailure?) -> Unit) : ResultCallback<YceUserInfo> {
        override fun onSuccess(data: YceUserInfo) {
            EternalPrefs.saveEternalUserInfo(data.toJson())
            callback.invoke(true, null)
        }

        override fun onFailure(apiFailure: ApiFailure) {
            callback.invoke(false, apiFailure)
        }
    }

    /**
     * When a user auth is stored, this sets the sharing flag and swaps in the returned access and
     * refresh tokens while keeping the other fields. Success is reported even when no auth is
     * stored.
     */
    private class ShareAccountCallback(val callback: (Boolean, ApiFailure?) -> Unit) : ResultCallback<ShareResult> {
        override fun onSuccess(data: ShareResult) {
            YcePreferences.getUserAuth()?.let {
                YcePreferences.setSharingAccount(true)
                YcePreferences.setUserAuth(it.copy(
                    accessToken = data.accessToken,
                    refreshToken = data.refreshToken,
                ))
            }
            callback.invoke(true, null)
        }

        override fun onFailure(apiFailure: ApiFailure) {
            callback.invoke(false, apiFailure)
        }
    }
}
