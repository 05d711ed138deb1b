/*
 * Caches one stroke's raw data and mask bitmap as two files in an app-private directory, so they
 * can be saved and restored later. saveStroke and loadStroke each zip two single-value Rx tasks
 * that run on the IO scheduler, and block the caller until both finish. Loading fills the
 * strokeData and mask fields, which the getters return, and deletes each file once it is read. The
 * mask file holds only pixel bytes, so loadStroke must be given the width and height.
 */
package com.torletro.youperfect.pfphotoedit

import android.annotation.SuppressLint
import android.graphics.Bitmap
import app.context.AppGlobals
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class StrokeHistoryCache {
    companion object {
        private fun createCacheDir(): File {
            return File(AppGlobals.getContext().filesDir, "MultiLayerBrushHistoryCache")
        }

        /**
         * Both writers return true or throw, so this yields true whenever the zip completes.
         */
        private fun allSaved(a: Boolean, b: Boolean): Boolean {
            return a && b
        }

        private fun allLoaded(a: Boolean, b: Boolean): Boolean {
            return a && b
        }
    }

    private var strokeData: ByteArray? = null
    private var mask: Bitmap? = null

    /**
     * Renames the property's JVM getter so it does not clash with the explicit getCacheDir()
     * function below.
     */
    @get:JvmName("lazyCacheDir")
    private val cacheDir: File by lazy { createCacheDir() }

    private fun writeStrokeData(data: ByteArray): Boolean {
        // each time cache to write, we always reset cache file
        val file = File(cacheDir, "cacheStrokeDataFile")
        file.delete()
        file.writeBytes(data)
        return true
    }

    private fun writeStrokeMask(mask: Bitmap): Boolean {
        // each time cache to write, we always reset cache file
        val file = File(cacheDir, "cacheStrokeMaskFile")
        file.delete()
        // The buffer is sized at height times rowBytes, which counts any row padding, so
        // copyPixelsToBuffer has room for every pixel.
        val byte = ByteBuffer.allocate(mask.height * mask.rowBytes)
        mask.copyPixelsToBuffer(byte)
        // The copy leaves the position at the end, and the channel writes from the position, so
        // the buffer is rewound to zero first.
        byte.rewind()
        FileOutputStream(file).use { out ->
            out.channel.use { fc ->
                while (byte.hasRemaining()) {
                    fc.write(byte)
                }
            }
        }
        return true
    }

    private fun readStrokeData(inputFile: File): Boolean {
        strokeData = inputFile.readBytes()
        // Deleting after the read means a saved cache can be loaded only once, and hasCache is
        // false after a load.
        inputFile.delete()
        return true
    }

    private fun readStrokeMask(width: Int, height: Int, inputFie: File): Boolean {
        FileInputStream(inputFie).use { inputStream ->
            inputStream.channel.use { fc ->
                val mmb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size())
                mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
                    copyPixelsFromBuffer(mmb)
                }
            }
        }
        inputFie.delete()
        return true
    }

    /**
     * async save
     */
    private fun saveDataAsync(strokeData: ByteArray) = Single.just(strokeData)
            .observeOn(Schedulers.io())
            .map {
                writeStrokeData(it)
            }

    private fun saveMaskAsync(strokeMask: Bitmap) = Single.just(strokeMask)
            .observeOn(Schedulers.io())
            .map {
                writeStrokeMask(strokeMask)
            }

    /**
     * Blocks the calling thread until both IO writes end, and an error from either is rethrown by
     * blockingGet.
     */
    @SuppressLint("CheckResult")
    fun saveStroke(strokeData: ByteArray, strokeMask: Bitmap) {
        // wait till both cache saved
        Single.zip(saveDataAsync(strokeData),
                saveMaskAsync(strokeMask),
                ::allSaved)
                .blockingGet()
    }

    /**
     * delete cache
     */
    fun deleteCacheFiles() {
        File(cacheDir, "cacheStrokeDataFile").delete()
        File(cacheDir, "cacheStrokeMaskFile").delete()
    }

    /**
     * getter
     */
    fun getCacheDir() = cacheDir
    fun getStrokeData() = strokeData
    fun getMask() = mask

    fun hasCache(): Boolean {
        return File(cacheDir, "cacheStrokeDataFile").exists() &&
                File(cacheDir, "cacheStrokeMaskFile").exists()
    }


    /**
     * async load
     */
    private fun loadStrokeDataAsync() = Single.just(File(cacheDir, "cacheStrokeDataFile"))
            .observeOn(Schedulers.io())
            .map {
                readStrokeData(it)
            }

    private fun loadStrokeMaskAsync(width: Int, height: Int) = Single.just(File(cacheDir, "cacheStrokeMaskFile"))
            .observeOn(Schedulers.io())
            .map {
                readStrokeMask(width, height, it)
            }

    /**
     * Blocks the same way as saveStroke, and afterwards getStrokeData and getMask return the
     * loaded values.
     */
    @SuppressLint("CheckResult")
    fun loadStroke(width: Int, height: Int) {
        // wait till both cache loaded
        Single.zip(loadStrokeDataAsync(),
                loadStrokeMaskAsync(width, height),
                ::allLoaded)
                .blockingGet()
    }
}
