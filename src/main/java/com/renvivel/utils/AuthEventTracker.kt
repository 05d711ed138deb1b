/*
 * Declares the reporting hooks for sign-in page and sign-up validation-failure events, each given
 * an operation and an optional channel.
 */
package com.renvivel.utils

import com.renvivel.event.SignInPageEvent
import com.renvivel.event.SignUpValidationFailPanelEvent

interface AuthEventTracker {

    fun reportSignInPage(
        operation: SignInPageEvent.Operation,
        source: SignInPageEvent.Source,
        channel: SignInPageEvent.Channel?
    )

    fun reportSignUpValidationFail(
        operation: SignUpValidationFailPanelEvent.Operation,
        channel: SignUpValidationFailPanelEvent.Channel?
    )

    /**
     * Unlike reportSignInPage, the channel here defaults to null, so callers may leave it out.
     */
    fun signInPageEvent(
        operation: SignInPageEvent.Operation,
        source: SignInPageEvent.Source,
        channel: SignInPageEvent.Channel? = null,
    )
}
