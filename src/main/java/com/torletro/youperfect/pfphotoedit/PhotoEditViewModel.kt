/*
 * Mirrors FrameClock's running state and time into LiveData for the UI, starting at false and 0.0
 * so that observers get a value before the first emission.
 */
package com.torletro.youperfect.pfphotoedit

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pf.common.utility.Log
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers

class PhotoEditViewModel : ViewModel() {
    val enabledLiveData = MutableLiveData<Boolean>()
    val progressLiveData = MutableLiveData<Double>()
    private val disposables = CompositeDisposable()

    init {
        Log.infoCode("Init view model")
        enabledLiveData.value = false
        progressLiveData.value = 0.0

        // Values are delivered on the main thread, where LiveData.value may be set.
        FrameClock.runningChanges.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                enabledLiveData.value = it
            }, ::onEnabledError)
            .let(disposables::add)

        FrameClock.timeChanges.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                progressLiveData.value = it
            }, ::onProgressError)
            .let(disposables::add)
    }

    private fun onEnabledError(throwable: Throwable) {
        // Errors are ignored.
    }

    private fun onProgressError(throwable: Throwable) {
        // Errors are ignored.
    }

    /**
     * Clearing the disposables ends both FrameClock subscriptions when the view model is
     * destroyed.
     */
    override fun onCleared() {
        disposables.clear()
    }
}
