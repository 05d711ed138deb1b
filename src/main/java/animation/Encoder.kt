/*
 * Common contract that both the GIF and MP4 encoders fulfil for the exporter.
 */
package animation

import android.graphics.Bitmap

import java.io.IOException

interface Encoder {
    val outputPath: String

    fun start()

    fun finish()

    @Throws(IOException::class)
    fun stop(isCancel: Boolean)

    fun cancel()

    fun addFrame(bitmap: Bitmap, delay: Long)
}
