/*
 * Saves and loads bitmaps as PNG files in named subfolders of the app cache directory. Each image
 * can have a companion "<name>.iml" file that holds a set of integers, one per line. saveBitmap
 * first widens ALPHA_8 bitmaps to ARGB_8888 and writes unpremultiplied pixels, while toAlpha8 and
 * toAlpha8IfNeeded convert in the other direction. clearCache deletes one image and its companion,
 * or every file in the subfolder when no name is given.
 */
package com.torletro.youcammakeup.utility

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextUtils
import com.torletro.youcammakeup.Globals
import com.torletro.youperfect.utility.CommonUtils
import com.pf.common.io.IO
import com.pf.common.utility.Log
import java.io.File
import java.io.FileOutputStream

object CacheImageStore {
    /** The store under the name Java callers use (CacheImageStore.instance). */
    @JvmField
    val instance = this

    /**
     * Builds the path as cacheDir + separator + subDir and creates any missing directories, so
     * every lookup below can write without checking first.
     */
    private fun getCacheFolder(subDir: String): File {
        val dir = File(Globals.getInstance().cacheDir.toString() + File.separator + subDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * Creates the subfolder as a side effect, even when the caller only wants a path.
     */
    fun getCacheFile(folderName: String, fileName: String?): File {
        return File(getCacheFolder(folderName).absolutePath, fileName)
    }

    /**
     * A null name returns null without touching the disk, and BitmapFactory.decodeFile also
     * returns null for a missing or undecodable file.
     */
    fun loadBitmap(folderName: String, fileName: String?): Bitmap? {
        if (fileName == null) {
            return null
        }
        val filePath = getCacheFolder(folderName).absolutePath + "/" + fileName
        return BitmapFactory.decodeFile(filePath)
    }

    /**
     * Exceptions are logged and swallowed, so the caller gets no sign of a failed save, and the
     * stream is closed in finally. For example, an implicationSet of {3, 7} writes "3\n7" to
     * "<fileName>.iml", while null writes no companion file.
     */
    fun saveBitmap(bitmap: Bitmap, folderName: String, fileName: String, @androidx.annotation.Nullable implicationSet: Set<Int>?) {
        val savedPremult = bitmap.isPremultiplied
        var fOut: FileOutputStream? = null
        val outBmp = CacheImageStore.toArgb8888(bitmap)
        try {
            fOut = FileOutputStream(getCacheFile(folderName, fileName))
            // Writing unpremultiplied pixels stores the raw colour values. The flag is restored
            // afterward because outBmp may be the caller's own bitmap.
            outBmp.setPremultiplied(false)
            val result = outBmp.compress(Bitmap.CompressFormat.PNG, 100, fOut)
            fOut.flush()
            Log.e("Cache: result is ", result)
            outBmp.setPremultiplied(savedPremult)
            if (implicationSet != null) {
                val implFile = getCacheFile(folderName, fileName + ".iml")
                val implPayload = TextUtils.join("\n", implicationSet)
                implFile.writeText(implPayload)
            }
        } catch (e: Exception) {
            Log.e(e)
        } finally {
            IO.closeQuietly(fOut)
        }
    }

    /**
     * Only ALPHA_8 is copied, into a new immutable ARGB_8888 bitmap. Any other config returns the
     * same instance.
     */
    fun toArgb8888(maskBitmap: Bitmap): Bitmap {
        return if (maskBitmap.getConfig() == Bitmap.Config.ALPHA_8) {
            maskBitmap.copy(Bitmap.Config.ARGB_8888, false)
        } else maskBitmap
    }

    /**
     * Draws the whole source onto a new ALPHA_8 bitmap of the same size, so only the alpha channel
     * survives. It always allocates, even when the input is already ALPHA_8.
     */
    fun toAlpha8(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
        val canvas = Canvas(outputBitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        canvas.drawBitmap(bitmap, Rect(0, 0, width, height), Rect(0, 0, width, height), paint)
        return outputBitmap
    }

    fun toAlpha8IfNeeded(bitmap: Bitmap): Bitmap {
        return if (bitmap.getConfig() != Bitmap.Config.ALPHA_8) toAlpha8(bitmap) else bitmap
    }

    /**
     * Takes the folder first, while clearCache takes the file name first.
     */
    fun clearCacheAsync(folderName: String, fileName: String?) {
        CommonUtils.buildObservableAlt { clearCache(fileName, folderName) }
    }

    fun clearCache(fileName: String?, subdir: String) {
        // A null or empty name deletes every entry directly inside the subfolder. listFiles
        // returns null on an I/O error, which is skipped.
        if (TextUtils.isEmpty(fileName)) {
            val files = getCacheFolder(subdir).listFiles()
            if (files != null) {
                for (file in files) {
                    file.delete()
                }
            }
        } else {
            // remove image
            val imageFile = CacheImageStore.getCacheFile(subdir, fileName)
            if (imageFile.exists()) {
                imageFile.delete()
            }
            // remove implication
            val implFile = File(imageFile.toString() + ".iml")
            if (implFile.exists()) {
                implFile.delete()
            }
        }
    }
}
