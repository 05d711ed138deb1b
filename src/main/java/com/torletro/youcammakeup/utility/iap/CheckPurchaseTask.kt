package com.torletro.youcammakeup.utility.iap

import android.annotation.SuppressLint
import com.pf.common.utility.Log
import com.pf.common.rx.ErrorHandler
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

object CheckPurchaseTask {
    @Volatile
    var task = Completable.complete()
        private set

    @Volatile
    var webStoreHelper = IAPWebStoreHelper.StoreHelper()
        private set

    /**
     * The item guids a purchase check found: win-back offers, and items held back while the
     * account is on hold (PanelDataCenter filters them out then). Empty until a check stores them;
     * checkPurchase stores none.
     */
    class Result(
        @JvmField val winbackGuids: Set<String> = emptySet(),
        @JvmField val accountHoldGuids: Set<String> = emptySet()
    )

    @Volatile
    var result = Result()
        private set

    /** The value, handed on once the running purchase check is done (PanelDataCenter's queries wait for it). */
    fun <T : Any> check(value: T): Single<T> = task.toSingleDefault(value)

    @SuppressLint("CheckResult")
    fun start(): Completable {
        Log.debug("CheckPurchaseTask", "run()")
        // Each call chains onto the previous task, so checks run one after another, never
        // overlapping.
        task = task
                .andThen(Completable.defer { checkPurchase() })
                .cache()
                .subscribeOn(Schedulers.io())
        // Subscribing here starts the work; errors go to the shared handler instead of being
        // thrown.
        task.subscribe({logCompletion() }, ErrorHandler.DEFAULT)
        return task
    }

    private fun checkPurchase(): Completable  {
        val isSubscribed = IAPInfo.getInstance().hasPurchased()
        val isOnHold = IAPPrefHelper.hasAccountHoldWithoutSubscription()
        Log.debug("CheckPurchaseTask", "isSubscribed: " + isSubscribed)
        Log.debug("CheckPurchaseTask", "isAccountHold: " + isOnHold)

        // The check only logs state and always completes.
        return Completable.complete();
    }

    private fun logCompletion() {
        Log.debug("CheckPurchaseTask", "run() complete")
    }
}
