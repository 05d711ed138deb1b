/*
 * Builds the YMK_Signin_Page event from a required operation and optional source and channel, each
 * sent as its toString, in a map that starts empty rather than from newBaseMap, with ver written
 * as 1 directly.
 */
package com.torletro.youcammakeup.clflurry

import com.renvivel.event.SignInPageEvent

class SigninPageEvent(input: Builder) : FlurryBaseEvent("YMK_Signin_Page") {
    init {
        val extraParams: MutableMap<String, String> = HashMap()
        extraParams["operation"] = input.operation.toString()
        // Source and channel are included only when set; setChannel accepts null to clear the
        // channel, but setSource does not.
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
            val event = SigninPageEvent(this)
            event.send()
        }
    }
}
