package com.torletro.youcammakeup.clflurry

/**
 * Sends an event whose name is taken from the "event_name" entry of the map;
 * the remaining entries become its params.
 */
class CustomEvent private constructor(builder: CustomEventBuilder) : FlurryBaseEvent(builder.eventMap["event_name"]) {
    class CustomEventBuilder internal constructor(val eventMap: MutableMap<String, String>) {
        fun send() {
            CustomEvent(this).send()
        }
    }

    companion object {}

    init {
        // The name entry is removed from the caller's own map, so that map changes and the name is
        // not sent again as a param.
        builder.eventMap.remove("event_name")
        addParams(builder.eventMap)
    }
}
