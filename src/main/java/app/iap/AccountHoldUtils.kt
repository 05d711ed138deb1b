/*
 * Decides whether to ask the server for subscription account-hold status, saves the answer in
 * IAPPrefHelper preferences, and notifies every registered AccountHoldCallback. checkAccountHold
 * is the entry point. An atomic flag stops a second request from starting while one is pending.
 * Callbacks sit in an insertion-ordered set that is locked on itself. A skipped check, a failed
 * request, and status 200 or 300 all end by notifying callbacks; a null status or any other code
 * does not.
 */
package app.iap

import com.torletro.youcammakeup.utility.iap.IAPPrefHelper
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.pf.common.utility.Log
import io.reactivex.schedulers.Schedulers
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicBoolean

object AccountHoldUtils {
    private const val TAG = "AccountHoldUtils"

    interface AccountHoldCallback {
        fun onAccountHoldChecked()
    }

    private var checkInProgress = AtomicBoolean()
    private val callbacks = LinkedHashSet<AccountHoldCallback>()

    fun checkAccountHold() {
        // A request is made only when none is in flight, nothing is subscribed, hold info is
        // stored, the dialog hasn't been shown and a request is due.
        if (!checkInProgress.get() && !IAPPrefHelper.hasPurchaseSubscribed()
                && IAPPrefHelper.getAccountHoldInfo() != null
                && !IAPPrefHelper.isAccountHoldDialogDisplayed()
                && IAPPrefHelper.isAccountHoldRequestDue()
        ) {
            checkInProgress.set(true)

            Factory.getAccountHoldStatus().subscribeOn(Schedulers.io())
                .subscribe({ accountHoldStatus ->
                    if (accountHoldStatus != null) {
                        // The request time is saved only for a non-null reply, never for errors.
                        IAPPrefHelper.setAccountHoldLastRequestTime(System.currentTimeMillis())
                        Log.debug(
                            TAG,
                            "AccountHoldStatus.status is " + accountHoldStatus.status
                        )
                        // 200 marks the dialog for display; 300 clears both the stored hold info
                        // and the dialog flag.
                        if (200 == accountHoldStatus.status) {
                            IAPPrefHelper.setDisplayAccountHoldDialog(true)
                            notifyCallbacks()
                        } else if (300 == accountHoldStatus.status) {
                            IAPPrefHelper.setAccountHoldInfo(null)
                            IAPPrefHelper.setDisplayAccountHoldDialog(false)
                            notifyCallbacks()
                        }
                    } else {
                        Log.debug(TAG, "AccountHoldStatus is null")
                    }
                    checkInProgress.set(false)
                }) { error ->
                    Log.debug(TAG, "AccountHoldStatus request failed: $error")
                    checkInProgress.set(false)
                    notifyCallbacks()
                }
        } else {
            Log.debug(TAG, "Don't need to check account hold")
            notifyCallbacks()
        }
    }

    fun notifyCallbacks() {
        // Callbacks run under the set's lock on the calling thread, which for request results is
        // the io scheduler thread.
        synchronized(callbacks) {
            for (callback in callbacks) {
                callback.onAccountHoldChecked()
            }
        }
    }

    fun addCallback(callback: AccountHoldCallback) {
        synchronized(callbacks) { callbacks.add(callback) }
    }

    fun removeCallback(callback: AccountHoldCallback) {
        synchronized(callbacks) { callbacks.remove(callback) }
    }
}
