/*
 * Adapts an error callback so that it disposes the held subscription, whatever error or null
 * arrives.
 */
package com.torletro.youcammakeup.utility

import io.reactivex.disposables.Disposable

class CancelOnError(private val disposable: Disposable) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        disposable.dispose()
    }
}
