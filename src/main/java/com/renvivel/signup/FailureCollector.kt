/*
 * Flow collector that handles API failures for the email sign-up fragment. A no-network failure is
 * always logged; a no-network dialog is shown only when the device has no network, and otherwise
 * the failure goes to Crashlytics. Every other failure is logged and sent to Crashlytics, and
 * invalid-authentication failures are also written to the ad logger.
 */
package com.renvivel.signup

import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.ApiNoNetworkError
import com.renvivel.yce.model.InvalidAuthentication
import com.pf.common.utility.CrashlyticsLog
import com.pf.common.utility.NetworkUtils
import kotlinx.coroutines.flow.FlowCollector
import app.ui.AdLogger

internal class FailureCollector(private val fragment: SignUpEmailFragment): FlowCollector<ApiFailure> {
    override suspend fun emit(value: ApiFailure) {
        handleFailure(value)
    }

    /**
     * Returns null when the failure is skipped and Unit when it is handled; emit discards the
     * value.
     */
    private suspend fun handleFailure(failure: ApiFailure): Unit? {
        // only handle failures while the fragment is visible and resumed
        if (fragment.isVisible.not() || fragment.isResumed.not()) return null

        return when (failure) {
            is ApiNoNetworkError -> {
                // Connectivity is checked again at handling time: true means the error arrived
                // while a network was available, so it is reported to Crashlytics instead of
                // showing a dialog.
                when (NetworkUtils.isNetworkAvailable()) {
                    true -> {
                        failure.logFailure(fragment.tag)
                        CrashlyticsLog.INSTANCE.logException(failure)
                    }
                    false -> {
                        failure.logFailure(fragment.tag)
                        fragment.showNoNetworkDialog()
                    }
                }
            }
            else -> {
                when (failure) {
                    is InvalidAuthentication -> {
                        AdLogger.log(failure.toString())
                    }
                }
                failure.logFailure(fragment.tag)
                CrashlyticsLog.INSTANCE.logException(failure)
            }
        }
    }
}
