/*
 * Handles the photo repair and color detection models. Presence requires all four model files
 * named by ModelHelper. When any file is missing, it looks up the archive's URL and size from the
 * resource list, downloads the zip to a per-folder download path, and unzips it into
 * ModelHelper.repairDir. A download handle keyed by the photo repair folder name marks a running
 * download and also supplies the progress value. The downloading flag is changed only through
 * setDownloading and read through isDownloading.
 */
package model.loader

import app.network.response.ResourceListResponse
import com.torletro.youcammakeup.utility.ZipUtils
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkDefaults
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.torletro.youcammakeup.utility.deeplab.ModelHelper
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.torletro.youperfect.utility.CommonUtils
import com.pf.common.network.DownloadHandles
import com.pf.common.network.DownloadTask
import com.pf.common.network.FileDownloader
import com.pf.common.network.KeyValue
import com.pf.common.utility.FileUtils
import com.pf.common.utility.Log
import java.io.File
import java.io.IOException
import java.net.URI
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.schedulers.Schedulers

object PhotoRepairModelLoader {

    private var downloading = false

    fun fetchModelFromResponse(response: ResourceListResponse): SingleSource<Boolean> {
        return ensureModelDownloaded(
            response.getUrl("ymk_photo_repair_and_color_detect_android"),
            response.getFileSize("ymk_photo_repair_and_color_detect_android")
        )
    }

    /**
     * Success here means only that the unzip returned a result; unlike hasAllModelFiles, it does
     * not check that the four model files appeared.
     */
    fun installDownloadedSo(completeReport: KeyValue.FileValue): Boolean {
        val targetDir = File(ModelHelper.repairDir)
        // The mkdirs result is only logged; the unzip is attempted either way.
        if (!targetDir.exists()) {
            Log
                .info("PhotoRepairSoLoadHelper", targetDir.mkdirs()
                    .toString() + "; mkdirs: " + targetDir)
        }
        val target = ZipUtils.unzipFile(targetDir, completeReport.file)
        Log
            .verbose("PhotoRepairSoLoadHelper", "SO " + targetDir + " ; " + completeReport
                .file.absolutePath)

        return target != null
    }

    val isDownloading: Boolean
        get() = downloading

    fun setDownloading(value: Boolean) {
        downloading = value
    }

    /**
     * All four files must exist. If any one is missing, downloadModelIfNeeded fetches the whole
     * archive again.
     */
    @JvmStatic
    fun hasAllModelFiles(): Boolean =
        File(ModelHelper.getDefocusModelPath()).exists()
                && File(ModelHelper.getNoiseModelPath()).exists()
                && File(ModelHelper.getScratchModelPath()).exists()
                && File(ModelHelper.getDetectorModelPath()).exists()

    // The model loaders' common name (ContentAwareFill, SkinCareModelManager): the model is on the device.
    fun isModelReady() = hasAllModelFiles()

    /**
     * Deletes and recreates the cache file through createCacheFile before building the handle
     * under the given key.
     */
    fun startModelDownload(
        downloadUrl: String,
        fileNameWithExtension: String,
        cacheFolder: String,
        downloadKey: DownloadTask.TaskKey,
        fileSize: Int
    ): FileDownloader {
        return DownloadHandles.DownloadHandleBuilder()
            .setUri(URI.create(downloadUrl))
            .setFile(createCacheFile(fileNameWithExtension, cacheFolder))
            .setKey(downloadKey)
            .enableCache()
            .setConcurrency(fileSize)
            .setTimeout(NetworkDefaults.getRetryLimit())
            .build(NetworkTaskManagerProvider.getNetworkTaskManager())
    }


    /**
     * Downloads the photo repair model unless it is already present or downloading.
     *
     * @return A Single that emits true if the model is downloaded and moved to the correct path
     * or false if no model is downloaded
     */
    fun downloadModelIfNeeded(): Single<Boolean> {
        // Returns false both when the files are present and when a download handle exists; the doc
        // above describes the download path's result.
        if (hasAllModelFiles()|| isModelDownloaded()) {
            return Single.just(false)
        }
        return Factory.ItemsTask(
            listOf(
                "ymk_photo_repair_and_color_detect_android"

            )
        )
            .build()
            .map(Factory.ItemsTask.responseMapper())
            .flatMap(
                { fetchModelFromResponse(it) }
            )
            .subscribeOn(Schedulers.io())

    }


    /**
     * Emits true when all files exist, false while a handle is registered, and otherwise whether
     * the downloaded zip unzipped.
     */
    fun ensureModelDownloaded(downloadUrl: String, fileSize: Int): Single<Boolean> {
        if (hasAllModelFiles()) {
            // The model is already downloaded.
            return Single.just(true)
        } else if (isModelDownloaded()) {
            // the model is downloading.
            return Single.just(false)
        }

        Log.verbose("PhotoRepairSoLoadHelper","start download model: $downloadUrl")
        // The ModelHelper folder name supplies the zip name, the download subfolder and the task
        // key. The key therefore matches the one getDownloadProgress and isModelDownloaded look
        // up.
        val fileName = ModelHelper.getPhotoRepairFolderName()+".zip"
        val destDir = findDownloaderFilePath(ModelHelper.getPhotoRepairFolderName())
        val key = CommonUtils.getDownloadKey(ModelHelper.getPhotoRepairFolderName())

        return startModelDownload(downloadUrl, fileName, destDir, key, fileSize)
            .observeDefault()
            .map { installDownloadedSo(it) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Gives root/download/PhotoRepairModelFile/<fileName>; createCacheFile then places the zip
     * inside this directory.
     */
    fun findDownloaderFilePath(fileName: String): String {
        return DownloadFolderHelper.getRootFolder() +
                File.separator +
                "download" +
                File.separator +
                "PhotoRepairModelFile" +
                File.separator +
                fileName
    }

    /**
     * Creates missing parents, deletes whatever already sits at the path, then creates an empty
     * file. Failures are only logged and the File is returned regardless.
     */
    fun createCacheFile(name: String, cacheFolder: String): File {
        val file: File = File(cacheFolder, name)
        val parentFile = file.parentFile
        parentFile?.mkdirs()
        try {
            if (file.exists()) {
                FileUtils.deleteRecursively(file)
            }
            if (file.createNewFile()) {
                Log.info("PhotoRepairSoLoadHelper", "Cache file created: " + file.absolutePath)
            } else {
                Log.error( "PhotoRepairSoLoadHelper","Failed to create cache file: " + file.absolutePath)
            }
        } catch (e: IOException) {
            Log.error("PhotoRepairSoLoadHelper", "Failed to create cache file: " + file.absolutePath)
        }
        return file
    }

    /**
     * Returns the progress of the download task, as a value between 0 and 1.0.
     * It returns -1.0 if it is no longer downloading.
     */
    fun getDownloadProgress(): Double {

        // Uses the same key as isModelDownloaded, so progress exists only while that handle is
        // registered.
        val handle = DownloadHandles.findHandle(
            CommonUtils.getDownloadKey(ModelHelper.getPhotoRepairFolderName())
        )

        // Scaled to a percentage for the log: a handle progress of 0.42 becomes 42.0 here and 0.42
        // again on return. The 100.0 fallback reaches only the log, because a null handle returns
        // -1.0 below.
        val progress = handle?.progress?.times(100f)?.toDouble() ?: 100.0

        Log.verbose(
            "PhotoRepairSoLoadHelper",
            "p1: $progress, model download : ${handle == null}"
        )
        return if (handle == null) { -1.0 } else (progress / 100f).toDouble()
    }

    /**
     * Returns true if the model is actively downloading.
     */
    fun isModelDownloaded(): Boolean {
        val handle = DownloadHandles.findHandle(
            CommonUtils.getDownloadKey(ModelHelper.getPhotoRepairFolderName())

        )
        return handle != null
    }

}
