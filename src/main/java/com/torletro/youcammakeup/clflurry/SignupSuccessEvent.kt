/*
 * Builds the YMK_Signup_Success event: the Builder takes a required operation and optional source
 * and channel, and init writes their toString values plus ver 1 into a fresh map passed to
 * finalizeParams.
 */
package com.torletro.youcammakeup.clflurry

import com.renvivel.event.SignInPageEvent

class SignupSuccessEvent(input: Builder) : FlurryBaseEvent("YMK_Signup_Success") {
    init {
        val extraParams: MutableMap<String, String> = HashMap()
        extraParams["operation"] = input.operation.toString()
        // Unset source or channel keys are left out; passing null to setChannel removes a channel
        // set earlier.
        input.source?.let {
            extraParams["source"] = it.toString()
        }
        input.channel?.let {
            extraParams["channel"] = it.toString()
        }
        extraParams["ver"] = "1"
        finalizeParams(extraParams)
    }

    class Builder(
            val operation: SignInPageEvent.Operation
    ) {
        var source: SignInPageEvent.Source? = null
            private set
        var channel: SignInPageEvent.Channel? = null
            private set

        fun setSource(source: SignInPageEvent.Source): Builder {
            this.source = source
            return this
        }

        fun setChannel(channel: SignInPageEvent.Channel?): Builder {
            this.channel = channel
            return this
        }

        fun send() {
            val event = SignupSuccessEvent(this)
            event.send()
        }
    }
}
