package com.torletro.youcammakeup.ui.launcher

/**
 * Launcher events sent through Minerix, each under its event name.
 */
enum class LauncherMinerixEvent(val eventName: String) {
    NONE("YMK_Launcher"),
    LAUNCHER_LOOK_SEE_ALL_CLICK("YMK_Launcher_Look"),
    EDITOR_PICK_SEE_ALL_CLICK("YMK_Editor_Pick")
}
