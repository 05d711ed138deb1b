/*
 * Static debug hooks: both type getters always return null, file and directory are copied from
 * VideoSourceCamera, and isDebugEnabled reports a private flag that starts false.
 */
package com.torletro.youcammakeup.debug

import videosource.VideoSourceCamera
import java.io.File

class DebugUtils {
    companion object {
        @JvmStatic
        val typeA: DebugTypeA?
            get() = null

        @JvmStatic
        val test: DebugTypeC?
            get() = null

        @JvmStatic
        val file = VideoSourceCamera.videoFile

        @JvmStatic
        val directory: File = VideoSourceCamera.testDir

        @Volatile private var debugEnabled = false
        @JvmStatic
        val isDebugEnabled: Boolean
            get() = debugEnabled
    }

    class DebugTypeA
    class DebugTypeC
}
