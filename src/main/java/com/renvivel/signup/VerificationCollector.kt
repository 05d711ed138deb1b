/*
 * Collector that moves the email sign-up flow to the verification step whenever a pair arrives;
 * null values are ignored.
 */
package com.renvivel.signup

import kotlinx.coroutines.flow.FlowCollector

internal class VerificationCollector(private val fragment: SignUpEmailFragment): FlowCollector<Pair<String, String>?> {

    override suspend fun emit(value: Pair<String, String>?) {
        handleVerification(value)
    }

    /**
     * The pair's first is passed as the email and its second as enUniqueId to showVerification;
     * the cast requires the host to be SignUpEmailActivity.
     */
    private suspend fun handleVerification(email: Pair<String, String>?): Unit? = when (email) {
        null -> null
        else -> {
            (fragment.requireActivity() as SignUpEmailActivity).showVerification(email.first, email.second)
        }
    }

}
