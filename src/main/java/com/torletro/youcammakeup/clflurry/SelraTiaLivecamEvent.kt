/*
 * Builds the YMK_SelraTia_Livecam event: the Builder stores a detection time and a shade-match
 * flag, and send writes them with a fixed face_detected operation into its map, which the event
 * copies over the base parameters.
 */
package com.torletro.youcammakeup.clflurry

class SelraTiaLivecamEvent(builder: Builder) : FlurryBaseEvent("YMK_SelraTia_Livecam", "2") {

    init {
        newBaseMap().also { params ->
            params += builder.params
            finalizeParams(params)
        }
    }

    class Builder {

        val params: MutableMap<String, String> = HashMap()
        private var detectedTime: Long = 0
        private var matchedShade = false

        fun setDetectedTime(detectedTime: Long): Builder {
            this.detectedTime = detectedTime
            return this
        }

        fun setMatchedShade(matchedShade: Boolean): Builder {
            this.matchedShade = matchedShade
            return this
        }

        fun send() {
            params["operation"] = "face_detected"
            // If setDetectedTime is never called, detectedTime stays 0 and is sent as 0.
            params["detected_time"] = detectedTime.toString()
            params["matched_shade"] = yesNo(matchedShade)

            SelraTiaLivecamEvent(this).send()
        }
    }
}
