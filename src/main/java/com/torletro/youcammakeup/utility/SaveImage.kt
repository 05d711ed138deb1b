/*
 * Writes a Bitmap to a file as PNG, creating missing parent folders first.
 */
package com.torletro.youcammakeup.utility

import android.graphics.Bitmap
import com.pf.common.utility.Log
import java.io.File
import java.io.FileOutputStream

suspend fun saveImage(path: String, image: Bitmap): Any {
    Log.debug("SessionRestoreUtil", "SaveImage: $path")
    // Returns compress's Boolean on success; any Throwable is logged and swallowed, and the catch
    // value is returned instead.
    return try {
        val out = File(path).run {
            parentFile?.mkdirs()
            FileOutputStream(this)
        }

        out.use {
            image.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    } catch (e: Throwable) {
        Log.debugWithThrowable("SessionRestoreUtil", "saveImage fail: ", e)
    }
}
