/*
 * Picks a restoration mode for a bitmap from three scores that a shared CLIOFX instance computes
 * with the detector model.
 */
package app.restoration

import android.graphics.Bitmap
import com.torletro.youcammakeup.utility.deeplab.ModelHelper
import com.renvivel.cliofxsdk.CLIOFX
import java.io.File
import plugin.Plugin

class StyleClassifier : Plugin {
    companion object {
        private val clioFx = CLIOFX()

        // Picks the restoration mode whose model score is highest.
        fun classify(srcBmp: Bitmap): String {
            val file = File(ModelHelper.getDetectorModelPath())
            val fs = clioFx.detectColorization(file.absolutePath, srcBmp)
            // Only a strict maximum wins: scores 0.4, 0.4 and 0.2 match neither branch and return
            // deOldify.
            return when {
                fs[0] > fs[1] && fs[0] > fs[2] -> "colorize"
                fs[1] > fs[0] && fs[1] > fs[2] -> "restore"
                else -> "deOldify"
            }
        }
    }
}
