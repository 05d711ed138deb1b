/*
 * Settings reply that ignores success and logs any failure with its throwable under the
 * SettingsHostApi tag.
 */
package com.torletro.youcammakeup.flutter

import com.pf.common.utility.Log

class SettingsStateListener : PigeonSettings.Reply {
    override fun success() {}

    override fun error(error: Throwable) {
        Log.errorWithThrowable("SettingsHostApi", "settings api callback failed", error)
    }
}
