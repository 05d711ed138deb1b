/*
 * Creates a YMK_Launcher_Retouch event: given entries are added over the base map and finalized,
 * and a null argument returns the event untouched.
 */
package com.torletro.youcammakeup.clflurry

class LauncherRetouchEvent : FlurryBaseEvent("YMK_Launcher_Retouch", "1") {

    companion object {
        fun create(parameters: HashMap<String, String>?): LauncherRetouchEvent {
            return LauncherRetouchEvent().also { event ->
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
