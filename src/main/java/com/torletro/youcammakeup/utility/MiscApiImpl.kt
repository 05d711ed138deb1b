package com.torletro.youcammakeup.utility

import camera.StopWordsLoader
import com.torletro.youcammakeup.flutter.PigeonMisc

class MiscApiImpl: PigeonMisc.MiscApi {
    override fun getPlatformTag(): String {
        return StopWordsLoader.getStopWords()
    }

    override fun getDebugMode(): Boolean? {
        return isDebugMode()
    }

    /**
     * Always false here, so getDebugMode never returns null.
     */
    fun isDebugMode(): Boolean {
        return false
    }
}
