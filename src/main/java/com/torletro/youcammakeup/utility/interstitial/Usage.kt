package com.torletro.youcammakeup.utility.interstitial

/**
 * Why an interstitial engine is held: a server sync, a preload for one screen, or the page being
 * shown. Screens pass a usage to each other by its ordinal.
 */
enum class Usage {
    SYNC_SERVER,
    PRELOAD_INTERSTITIAL_SPLASH,
    PRELOAD_INTERSTITIAL_LAUNCHER,
    PRELOAD_INTERSTITIAL_OPENING_TUTORIAL,
    SHOW_INTERSTITIAL_PAGE
}
