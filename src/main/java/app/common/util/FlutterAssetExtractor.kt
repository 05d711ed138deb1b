/*
 * Copies an asset whose path starts with "flutter_assets/" from the APK into the app cache
 * directory under the same relative path and returns the copy's absolute path; any other path is
 * returned unchanged. A copy already in the cache is reused as is.
 */
package app.common.util

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object FlutterAssetExtractor {
    @Throws(IOException::class)
    fun copyAssetToCache(context: Context, flutterAssetFilePath: String): String {
        if (!flutterAssetFilePath.startsWith(
                "flutter_assets/"
            )
        ) return flutterAssetFilePath
        val aFd = context.getAssets().openFd(flutterAssetFilePath)
        val inputStream = aFd.createInputStream()
        val outFile = File(context.cacheDir, flutterAssetFilePath)
        if (outFile.exists()) {
            inputStream.close()
            return outFile.absolutePath
        }
        if (outFile.getParentFile() != null) {
            outFile.getParentFile().mkdirs()
        }
        // Writing to a ".tmp" sibling and then renaming keeps a partial copy off the final path,
        // which the exists check above would otherwise accept later.
        val tmpFile = File(outFile.path + ".tmp")
        try {
            FileOutputStream(tmpFile).use { outputStream ->
                inputStream.copyTo(outputStream)
            }
        } catch (e: IOException) {
            tmpFile.delete()
            throw e
        } finally {
            inputStream.close()
        }
        if (!tmpFile.renameTo(outFile)) {
            tmpFile.delete()
            throw IOException("Could not move cached asset into place: " + outFile.path)
        }
        return outFile.absolutePath
    }
}
