package com.torletro.youcammakeup.utility

import android.app.Activity
import android.graphics.Bitmap
import com.pf.common.AppContext
import com.pf.common.utility.ImageUtils2
import com.pf.common.utility.Log
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.unit.event.EventUnit
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.AiBaAnalysisResponse
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds what the AI beauty-advisor screens hand on to each other: the photo the camera took (for
 * the scan page), the server's analysis of it (for the result page), and the photo files written
 * on the way. BitmapSaver is the name the camera and the result page call it by.
 */
object ScanResultCache {
    private const val TAG = "ScanResultCache"
    private const val FOLDER = "ai_ba"

    private val EMPTY_RESULT = AiBaAnalysisResponse()

    @Volatile
    private var cachedBitmap: Bitmap? = null

    @Volatile
    private var scanResponse: AiBaAnalysisResponse = EMPTY_RESULT

    @JvmStatic
    fun getCachedBitmap(): Bitmap? = cachedBitmap

    @JvmStatic
    fun saveScanResponse(response: AiBaAnalysisResponse) {
        scanResponse = response
    }

    /** Drops the photo and the analysis; the written files stay. */
    @JvmStatic
    fun clear() {
        cachedBitmap = null
        scanResponse = EMPTY_RESULT
    }

    /** Writes the bitmap as a JPEG file in the app's cache folder; the file's path, or "" when it can't be written. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap): String {
        val folder = File(AppContext.getContext().cacheDir, FOLDER)
        if (!folder.isDirectory && !folder.mkdirs()) {
            Log.e(TAG, "can't create $folder")
            return ""
        }
        val file = File(folder, "ai_ba_" + System.currentTimeMillis() + ".jpg")
        return try {
            FileOutputStream(file).use { out ->
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                    throw IOException("compress failed")
                }
            }
            file.absolutePath
        } catch (e: IOException) {
            Log.e(TAG, "save bitmap failed", e)
            file.deleteRecursively()
            ""
        }
    }

    object BitmapSaver {
        @JvmStatic
        fun cacheBitmap(bitmap: Bitmap) {
            cachedBitmap = bitmap
        }

        @JvmStatic
        fun saveBitmap(bitmap: Bitmap): String = ScanResultCache.saveBitmap(bitmap)

        /**
         * The AI beauty-advisor edit screen's save: the session's current photo (the made-up one the
         * screen shows) is written as a JPEG at path and registered with the media store, off the main
         * thread; the photo, or an error when the session holds none.
         */
        @JvmStatic
        fun save(activity: Activity, path: String): Single<Bitmap> = Single.fromCallable {
            val bitmap = EventUnit.getCurrentSessionBitmap() ?: throw IllegalStateException("no photo to save")
            ImageUtils2.saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, path)
            Exporter.insertMediaUri(path, "image/jpeg")
            bitmap
        }.subscribeOn(Schedulers.io())

        /** The last analysis, or getEmptyResult() when there is none. */
        @JvmStatic
        fun getResult(): AiBaAnalysisResponse = scanResponse

        @JvmStatic
        fun getEmptyResult(): AiBaAnalysisResponse = EMPTY_RESULT

        /** The try-look list's looks: the id each requested look was stored under once its template was parsed. */
        private val downloadedLookIds = ConcurrentHashMap<String, String>()

        @Volatile
        private var appliedLookId = ""

        @JvmStatic
        fun putDownloadedLookId(lookId: String, downloadedLookId: String) {
            downloadedLookIds[lookId] = downloadedLookId
        }

        /** The id the look was stored under, "" while it has not been downloaded. */
        @JvmStatic
        fun getDownloadedLookId(lookId: String): String = downloadedLookIds[lookId] ?: ""

        /** Records the requested look as the one last applied on the camera. */
        @JvmStatic
        fun markApplied(lookId: String) {
            appliedLookId = lookId
        }
    }
}
