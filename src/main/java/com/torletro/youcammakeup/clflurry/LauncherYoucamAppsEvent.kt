/*
 * Creates a YMK_Launcher_Youcam_Apps event, merging the given entries over newBaseMap before
 * finalizing; passing null returns an event with no parameters finalized.
 */
package com.torletro.youcammakeup.clflurry

class LauncherYoucamAppsEvent : FlurryBaseEvent("YMK_Launcher_Youcam_Apps", "1") {

    companion object {
        fun create(parameters: HashMap<String, String>?): LauncherYoucamAppsEvent {
            return LauncherYoucamAppsEvent().also { event ->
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
