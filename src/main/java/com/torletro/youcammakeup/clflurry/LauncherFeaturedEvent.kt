/*
 * Creates a YMK_Launcher_Featured event by merging the given entries over the base map and
 * finalizing it; when the argument is null, no parameters are set.
 */
package com.torletro.youcammakeup.clflurry

class LauncherFeaturedEvent : FlurryBaseEvent("YMK_Launcher_Featured", "1") {

    companion object {
        fun create(parameters: HashMap<String, String>?): LauncherFeaturedEvent {
            return LauncherFeaturedEvent().also { event ->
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
