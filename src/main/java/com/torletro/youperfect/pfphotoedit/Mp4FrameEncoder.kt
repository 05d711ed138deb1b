/*
 * Writes frames to an MP4 temp file in the app cache and, on a non-cancelled stop, exports it to
 * the video output path. The constructor flag `encodeByBitmap` picks one of two back ends for
 * every call: bitmaps pushed through `addFrame` into `Mp4BitmapEncoder`, or the GPU filter fed
 * outside this class. `frameSize` starts at 0 by 0 and is read by `prepareEncoder`, `start` and
 * `finish`, so `setFrameSize` has to run first. Every failure path reports to the one
 * `ErrorCallback` set by `setListener`.
 */
package com.torletro.youperfect.pfphotoedit

import android.graphics.Bitmap

import com.pf.common.utility.FileUtils
import app.imageutil.IntSize

import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youperfect.kernelctrl.gpuimage.PfGPUBufferToVideoEncodedFilter
import com.torletro.youperfect.video.GpuBufferToVideoEncoder
import com.pf.common.utility.Log

import animation.Encoder
import animation.ErrorCallback

import java.io.File

class Mp4FrameEncoder(private var encodeByBitmap: Boolean, private val videoRecordingTime: Long) : Encoder {
    private var listener: ErrorCallback? = null
    private var frameSize: IntSize = IntSize(0, 0)

    /**
     * Each instance uses the same file name, so `prepareEncoder` deletes any leftover file before
     * encoding.
     */
    private val tempFile: File by lazy { File(Globals.getInstance().cacheDir, "temp.mp4") }
    private val exportPath: String by lazy { Exporter.getVideoOutputPath() }

    val gpuEncoder: GpuBufferToVideoEncoder by lazy { GpuBufferToVideoEncoder() }
    val bitmapEncoder: Mp4BitmapEncoder by lazy { Mp4BitmapEncoder() }

    /**
     * Used by `start` in bitmap mode; stays at 12,000,000 unless `prepareEncoder` changes it.
     */
    private var bitrate = 12_000_000

    val recordingFilter2: PfGPUBufferToVideoEncodedFilter
        get() = gpuEncoder.videoEncodedFilter

    override fun start() {
        if (encodeByBitmap) {
            try {
                if (!bitmapEncoder.prepare(frameSize.widthValue, frameSize.heightValue, bitrate, tempFile))
                    listener?.onError(Exception("Bitmap encoder init failed."))
            } catch (e: Throwable) {
                listener?.onError(e)
            }
        } else {
            gpuEncoder.resume()
        }
    }

    /**
     * Stop the mp4 encoder and export the video unless cancelled.
     * @param isCancel `true` to skip the export.
     */
    override fun stop(isCancel: Boolean) {
        // The active encoder is shut down before the temp file is exported.
        if (encodeByBitmap)
            bitmapEncoder.finish()
        else
            gpuEncoder.reset()

        if (!isCancel) {
            try {
                Exporter.exportVideo(tempFile.absolutePath, exportPath, "video/mp4")
            } catch (e: Exception) {
                // The error is logged and rethrown, but the `finally` still flushes the GPU
                // encoder first.
                Log.error("Mp4 export", e.message)
                throw e
            } finally {
                gpuEncoder.flush()
            }
        } else {
            // This flush also runs in bitmap mode, which creates the lazy `gpuEncoder` even if it
            // was never used.
            gpuEncoder.flush()
        }
    }

    /**
     * Get the exported mp4 file's path.
     * @return The mp4's file path.
     */
    override val outputPath: String
        get() = exportPath

    /** Cancels the GPU encoder; does nothing when encoding by bitmap. */
    override fun cancel() {
        if (!encodeByBitmap)
            gpuEncoder.release()
    }

    override fun addFrame(bitmap: Bitmap, delay: Long) {
        if (encodeByBitmap) {
            try {
                bitmapEncoder.encodeFrame(bitmap)
            } catch (e: Throwable) {
                listener?.onError(e)
            }
        } else {
            // In GPU mode, bitmap frames are rejected: they are logged and dropped.
            Log.wtf("MP4 export ", " Incorrect state for encode frame" ,IllegalStateException())
        }
    }

    override fun finish() {
        if (!encodeByBitmap) {
            gpuEncoder.videoEncodedFilter.finishRecording(frameSize.widthValue, frameSize.heightValue)
        }
    }

    fun setFrameSize(width: Int, height: Int) {
        frameSize = IntSize(width, height)

        if (!encodeByBitmap) {
            // In GPU mode, setting the size also initializes the filter.
            gpuEncoder.videoEncodedFilter.initialize()
            gpuEncoder.finish()
        }
    }

    fun setListener(listener: ErrorCallback?) {
        this.listener = listener
    }

    /**
     * Prepare the mp4 encoder.
     * @param videoBitrate The bitrate of the video.
     */
    fun prepareEncoder(videoBitrate: Int) {
        bitrate = videoBitrate
        if (tempFile.exists()) {
            FileUtils.deleteRecursively(tempFile)
        }
        if (!encodeByBitmap) {
            gpuEncoder.configure(tempFile.absolutePath, frameSize.widthValue, frameSize.heightValue, videoBitrate, 10)
            // The callback reads `listener` when an error happens, so a listener set after this
            // call still receives these errors.
            gpuEncoder.setListener(object : PfGPUBufferToVideoEncodedFilter.ErrorListener {
                override fun onMuxerError(e: Exception) {
                    listener?.onError(e)
                }

                override fun onEncoderSetupError(e: Exception) {
                    listener?.onError(e)
                }

                override fun onFrameError(e: Exception) {
                    listener?.onError(e)
                }
            })
        }
    }
}
