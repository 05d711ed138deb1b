/*
 * Creates a YMK_Launcher_Look event; the map parameter is non-nullable, so base parameters plus
 * its entries are always built and finalized.
 */
package com.torletro.youcammakeup.clflurry

class LauncherLookEvent: FlurryBaseEvent("YMK_Launcher_Look", "1") {

    companion object {
        fun create(parameters: HashMap<String, String> ): LauncherLookEvent {
            return LauncherLookEvent().also { event ->
                event.newBaseMap().also { params ->
                    params += parameters
                    event.finalizeParams(params)
                }
            }
        }
    }
}
