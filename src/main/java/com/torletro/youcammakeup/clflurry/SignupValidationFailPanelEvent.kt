/*
 * Builds the YMK_Signup_Validation_Fail_Panel event from a required operation and an optional
 * channel, writing their toString values and ver 1 into a fresh map that finalizeParams receives,
 * without using newBaseMap.
 */
package com.torletro.youcammakeup.clflurry

import com.renvivel.event.SignUpValidationFailPanelEvent

class SignupValidationFailPanelEvent(input: Builder) : FlurryBaseEvent("YMK_Signup_Validation_Fail_Panel") {
    init {
        val extraParams: MutableMap<String, String> = HashMap()
        extraParams["operation"] = input.operation.toString()
        // Channel is sent only when non-null; setChannel(null) clears it.
        input.channel?.let {
            extraParams["channel"] = it.toString()
        }
        extraParams["ver"] = "1"
        finalizeParams(extraParams)
    }

    class Builder(
            val operation: SignUpValidationFailPanelEvent.Operation
    ) {

        var channel: SignUpValidationFailPanelEvent.Channel? = null
            private set

        fun setChannel(channel: SignUpValidationFailPanelEvent.Channel?): Builder {
            this.channel = channel
            return this
        }

        fun send() {
            val event = SignupValidationFailPanelEvent(this)
            event.send()
        }
    }
}
