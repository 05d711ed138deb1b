package com.torletro.youcammakeup.utility

import camera.StopWordsLoader
import com.torletro.youcammakeup.flutter.PigeonMisc

class MiscApiImpl: PigeonMisc.MiscCallbackApi {
    override fun getJsonStringOfForbiddenWords(): String {
        return StopWordsLoader.getStopWords()
    }

    override fun getIsSkipCheckingAppForbiddenWords(): Boolean {
        return isDebugMode()
    }

    /**
     * Always false here, so the forbidden-words check is never skipped.
     */
    fun isDebugMode(): Boolean {
        return false
    }
}
