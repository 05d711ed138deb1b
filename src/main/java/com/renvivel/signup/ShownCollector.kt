/*
 * Collector that reports a sign-in page show event on the email channel each time a value arrives,
 * using the source held by the host activity.
 */
package com.renvivel.signup

import com.renvivel.event.SignInPageEvent
import com.renvivel.utils.EventCallbackHolder
import kotlinx.coroutines.flow.FlowCollector

private class ShownCollector(private val fragment: SignUpEmailFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        handleShown(value)
    }

    private suspend fun handleShown(shown: Boolean): Unit? {
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // SignUpEmailActivity.
        val activity = fragment.requireActivity() as SignUpEmailActivity
        // No event is reported when the activity has no source, and the emitted Boolean is not
        // consulted.
        activity.source?.let { source ->
            EventCallbackHolder.eventCallback?.reportSignInPage(SignInPageEvent.Operation.show, source, SignInPageEvent.Channel.email)
        }
        return Unit
    }
}
