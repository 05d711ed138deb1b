package com.torletro.youcammakeup.utility.iap

import android.annotation.SuppressLint
import com.pf.common.utility.Log
import com.pf.common.rx.ErrorHandler
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

object CheckPurchaseTask {
    @Volatile
    var task = Completable.complete()
        private set

    @Volatile
    var webStoreHelper = IAPWebStoreHelper.StoreHelper()
        private set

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
        task.subscribe({logCompletion() }, ErrorHandler.INSTANCE)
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
