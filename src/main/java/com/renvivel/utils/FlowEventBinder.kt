/*
 * Forwards two Google result flows to the sign-in-page analytics callback. Each flow is collected
 * in its own coroutine in the owner's lifecycleScope until that scope is cancelled. Only true
 * values are reported, as success_login on the Google channel with the given source. A null
 * eventCallback reports nothing, and each extra call adds duplicate collectors.
 */
package com.renvivel.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.renvivel.event.SignInPageEvent
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

object FlowEventBinder {

    fun bindGoogleSignInEvents(
        lifecycleOwner: LifecycleOwner,
        googleSignInSuccess: SharedFlow<Boolean>,
        googleSignUpSuccess: SharedFlow<Boolean>,
        source: SignInPageEvent.Source,
    ) {
        // --- Google Sign In ---
        lifecycleOwner.lifecycleScope.launch {
            googleSignInSuccess.collect { isSuccess ->
                if (isSuccess) {
                    EventCallbackHolder.eventCallback?.reportSignInPage(
                        SignInPageEvent.Operation.success_login,
                        source,
                        SignInPageEvent.Channel.google,
                    )
                }
            }
        }

        // --- Google Sign Up ---
        lifecycleOwner.lifecycleScope.launch {
            googleSignUpSuccess.collect { isSuccess ->
                if (isSuccess) {
                    EventCallbackHolder.eventCallback?.reportSignInPage(
                        SignInPageEvent.Operation.success_login,
                        source,
                        SignInPageEvent.Channel.google,
                    )
                }
            }
        }
    }
}
