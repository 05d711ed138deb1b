/*
 * Creates a YMK_Editor_Pick event from base parameters plus the given entries; a null map leaves
 * the event with nothing built or finalized.
 */
package com.torletro.youcammakeup.clflurry

class EditorPickEvent : FlurryBaseEvent("YMK_Editor_Pick", "3") {

    companion object {
        fun create(parameters: HashMap<String, String>?): EditorPickEvent {
            return EditorPickEvent().also { event ->
                parameters?.also {
                    event.newBaseMap().also { params ->
                        params += it
                        event.finalizeParams(params)
                    }
                }
            }
        }
    }
}
