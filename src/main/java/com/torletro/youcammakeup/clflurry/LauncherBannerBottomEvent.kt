/*
 * Creates a YMK_Launcher_Banner_Bottom event whose parameters are the base map plus the given
 * entries, with given keys replacing base ones; null input skips finalizing.
 */
package com.torletro.youcammakeup.clflurry

class LauncherBannerBottomEvent : FlurryBaseEvent("YMK_Launcher_Banner_Bottom", "3") {

    companion object {
        fun create(parameters: HashMap<String, String>?): LauncherBannerBottomEvent {
            return LauncherBannerBottomEvent().also { event ->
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
