/*
 * Holds one stroke's points together with its stroke data, which is kept either as
 * deflate-compressed bytes in memory or as a cache file named by the stroke id. compress stores
 * the data once, saveToCache moves it to disk, restoreSavedData brings it back, decompressInto
 * inflates it into a caller's buffer, and clearSavedData drops both copies. The methods that touch
 * both savedData and savedDataFile are synchronized, so a background save cannot interleave with a
 * restore or clear of the same stroke.
 */
package com.torletro.youperfect.pfphotoedit

import com.torletro.youcammakeup.jniproxy.StrokeHelper
import com.google.common.base.Stopwatch
import com.pf.common.io.IO
import com.pf.common.utility.Log
import io.reactivex.functions.BiConsumer
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.Deflater
import java.util.zip.Inflater

open class Stroke(
    val brush: BrushParams,
    val mode: Int
) : ArrayList<StrokePoint>() {
    companion object {
        /**
         * Shared by every Stroke, so ids start at 0 and grow by one per instance; the id also
         * names the cache file.
         */
        @JvmField
        val nextId = AtomicLong()
    }

    private var savedData: ByteArray? = null
    private var savedDataFile: File? = null

    val isModeNegativeOne: Boolean
        get() = mode == -1

    val isModeNegativeTwo: Boolean
        get() = mode == -2

    val isModeThreeOrTwelve: Boolean
        get() = mode == 3 || mode == 12

    val isModeFifteen: Boolean
        get() = mode == 15

    /**
     * Called with each point's coordinates after the point is added; finish sets it back to null.
     */
    var onPointAddedListener: BiConsumer<Short, Short>? = null
    val id: Long = nextId.getAndIncrement()

    override fun toString(): String {
        // Tags the id with where the data is: for id 7, 7@ means in memory, 7_ means on disk, and
        // a plain 7 means neither.
        val label: String = if (savedData != null) {
            "$id@"
        } else {
            savedDataFile?.let {
                if (it.exists()) {
                    "${id}_"
                } else {
                    "$id"
                }
            } ?: "$id"
        }
        return label
    }

    fun addPoint(x: Short, y: Short): StrokePoint {
        val point = StrokePoint(x, y, brush)
        this.add(point)
        onPointAddedListener?.accept(x, y)
        return point
    }

    /** Closes the stroke when the next one starts: no more points come, so its point listener is let go. */
    fun finish() {
        onPointAddedListener = null
    }

    fun compress(strokeData: ByteArray) {
        val watch = Stopwatch.createStarted()
        // Only the first call compresses; later calls keep the existing bytes but still normalize
        // the buffer.
        if (savedData == null) {
            val deflater = Deflater()
            deflater.setLevel(Deflater.BEST_SPEED)
            deflater.setInput(strokeData)
            deflater.finish()
            var baos: ByteArrayOutputStream? = null
            try {
                // Initial capacity equals the input size; each pass drains up to 1024 compressed
                // bytes until the deflater reports finished.
                baos = ByteArrayOutputStream(strokeData.size)
                val buf = ByteArray(1024)
                while (!deflater.finished()) {
                    baos.write(buf, 0, deflater.deflate(buf))
                }
                val compressed = baos.toByteArray()
                savedData = compressed
                // The last figure is the compressed size as a percentage of the input, so 4 MB
                // compressed to 1 MB logs 25%.
                Log.infoCode(
                    "[Compress][${watch.elapsed(TimeUnit.MILLISECONDS)}ms] ${strokeData.size / 1024f / 1024f}MB -> ${compressed.size / 1024f / 1024f}MB; ${compressed.size.toFloat() / strokeData.size * 100}%"
                )
            } catch (e: Throwable) {
                // savedData is set only after success, so on failure it stays null and a later
                // compress call tries again.
                Log.errorWithThrowable("Stroke", e.toString(), e)
            } finally {
                IO.closeQuietly(baos)
                deflater.end()
            }
        }
        // Runs after compression, so the saved bytes hold the buffer as it was before normalize.
        StrokeHelper.normalize(strokeData)
        Log.infoCode("[Normalize][${watch.elapsed(TimeUnit.MILLISECONDS)}ms]")
    }

    fun decompressInto(strokeData: ByteArray) {
        // Falls back to the cache file; with neither a memory copy nor a file, the buffer is left
        // unchanged.
        val data = savedData ?: restoreSavedData() ?: return
        val inflater = Inflater()
        inflater.setInput(data)
        try {
            // Inflates at most strokeData.size bytes; errors are logged, not thrown.
            inflater.inflate(strokeData)
        } catch (e: Throwable) {
            Log.errorWithThrowable("Stroke", e.toString(), e)
        } finally {
            inflater.end()
        }
    }

    @Synchronized
    fun restoreSavedData(): ByteArray? {
        Log.infoCode("[$id] $savedData; $savedDataFile")
        if (savedData != null) return savedData
        val watch = Stopwatch.createStarted()
        Log.infoCode("[$id] Begin")
        // Reading and then deleting leaves the data in memory only; with no file, savedData stays
        // null and null is returned.
        savedData = savedDataFile?.readBytes()
        savedDataFile?.delete()
        savedDataFile = null
        Log.infoCode("[$id] End; ${watch.elapsed(TimeUnit.MILLISECONDS)}")
        return savedData
    }

    @Synchronized
    fun saveToCache(cacheFolder: File) {
        Log.infoCode("[$id] $savedData")
        // Does nothing when the data is already on disk or was never compressed.
        savedData?.let {
            val watch = Stopwatch.createStarted()
            Log.infoCode("[$id] Begin")

            val file = File(cacheFolder, id.toString())
            // Written before savedData is cleared, so a failed write throws and leaves the memory
            // copy in place.
            file.writeBytes(it)
            savedDataFile = file
            @Suppress("AssignedValueIsNeverRead")
            savedData = null
            Log.infoCode("[$id] End; ${watch.elapsed(TimeUnit.MILLISECONDS)}; $savedDataFile")
        }
    }

    @Synchronized
    fun clearSavedData() {
        val watch = Stopwatch.createStarted()
        Log.infoCode("[$id] Begin")

        @Suppress("AssignedValueIsNeverRead")
        savedData = null
        // The file is deleted too, so the stroke has no data left afterward.
        savedDataFile?.delete()
        savedDataFile = null

        Log.infoCode("[$id] End; ${watch.elapsed(TimeUnit.MILLISECONDS)}")
    }
}
