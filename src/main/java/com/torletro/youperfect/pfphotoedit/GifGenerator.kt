package com.torletro.youperfect.pfphotoedit

import android.graphics.Bitmap
import animation.Encoder
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.masteraccess.Exporter
import com.pf.common.utility.Log
import com.pf.common.utility.FileUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class GifGenerator : Encoder {
    private var outputStream: FileOutputStream? = null
    private var encoder: GifEncoder? = null
    private var width: Int = 0
    private var height: Int = 0
    private val gifFile: File by lazy {
        File(Globals.getAppContext().cacheDir, "temp.gif")
    }
    /**
     * Lazy, so the Encoder's outputPath and the export in stop use the same path.
     */
    override val outputPath: String by lazy {
        Exporter.newOutputPath()
    }

    override fun start() {
        encoder?.start(outputStream, width, height)
    }

    override fun addFrame(bitmap: Bitmap, delay: Long) {
        try {
            // A failed frame is logged and skipped, so the remaining frames are still written.
            encoder?.addFrame(outputStream, bitmap, delay.toInt())
        } catch (e: Exception) {
            Log.infoCode("Write frame error: ", e)
        }
    }

    override fun cancel() {
    }

    override fun finish() {
    }

    @Throws(IOException::class)
    override fun stop(isCancel: Boolean) {
        closeStream()
        if (!isCancel) {
            try {
                // Export errors are logged and then rethrown to the caller.
                Exporter.exportFile(gifFile.absolutePath, outputPath, "image/*")
            } catch (ex: Exception) {
                Log.error("Gif export", ex.message)
                throw ex
            }
        }
    }

    @Throws(IOException::class)
    private fun closeStream() {
        // use closes the stream once encoder.finish returns; with no stream open, nothing is
        // written or closed.
        outputStream?.use { stream ->
            encoder?.finish(stream)
            Log.infoCode("Gif finish write")
        }
    }

    // AnimationExporter sets up every encoder through setFrameSize, as it does Mp4FrameEncoder.
    fun setFrameSize(width: Int, height: Int) = openEncoder(width, height)

    fun openEncoder(width: Int, height: Int) {
        this.width = width
        this.height = height
        // Each instance writes the same file name, so output left by an earlier run is removed
        // first.
        if (gifFile.exists()) {
            FileUtils.deleteRecursively(gifFile)
        }
        outputStream = FileOutputStream(gifFile)
        encoder = GifEncoder()
    }

}
