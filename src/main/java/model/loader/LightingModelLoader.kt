/*
 * Manages the on-device lighting classification model. It checks whether the .tflite file exists
 * under the model directory. If it does not, it asks the resource list service for the item's URL
 * and size, downloads a zip through the shared network task manager, and unzips it into the model
 * directory. A download handle registered under the item's key counts as a download in progress.
 * Both public entry points return early without network work when the model file exists or such a
 * handle is found, and otherwise run on the io scheduler.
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

object LightingModelLoader {

    /**
     * Reads the lighting item's URL and size from the resource list and passes them to
     * ensureModelDownloaded, so the readiness checks run again on the response path.
     */
    private fun fetchModelFromResponse(response: ResourceListResponse): SingleSource<Boolean> {
        return ensureModelDownloaded(
            response.getUrl("lighting_cls_v7.2.1r8_1024"),
            response.getFileSize("lighting_cls_v7.2.1r8_1024")
        )
    }

    /**
     * Unzips the finished download into the model directory. It reports success only when the
     * unzip returns a result and the .tflite file then exists, so an archive lacking that file
     * counts as a failure.
     */
    private fun installDownloadedSo(completeReport: KeyValue.FileValue): Boolean {
        val targetDir = File(modelDirPath)
        // The directory is created before unzipping, and the mkdirs result is only logged, not
        // acted on.
        if (!targetDir.exists()) {
            Log.info(
                "AiLightingSoLoadHelper",
                targetDir.mkdirs().toString() + "; mkdirs: " + targetDir
            )
        }
        val target = ZipUtils.unzipFile(targetDir, completeReport.file)
        return (target != null) && isModelReady()
    }

    fun getModelDir(): String {
        return modelDirPath
    }


    /**
     * Computed on every read from ModelHelper.downloadDir; the trailing separator lets
     * getModelFilePath append a bare file name.
     */
    val modelDirPath:String
        get()= ModelHelper.downloadDir + "lighting_cls_v7.2.1r8_1024" + File.separator


    @JvmStatic
    fun isModelReady() =
        (File(getModelFilePath()).exists())

    /**
     * The cache file is created before the handle is built, and any old file at that path is
     * deleted first, so each call starts from an empty file.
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


    fun downloadModelIfNeeded(): Single<Boolean> {
        // Returns false both when the model is already present and when a download is underway;
        // only the download path yields the install result.
        if (isModelReady()|| isModelDownloaded()) {
            return Single.just(false)
        }
        return Factory.ItemsTask(
            listOf(
                "lighting_cls_v7.2.1r8_1024",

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
     * Emits true when the model file already exists, false when a download handle is registered,
     * and otherwise the result of downloading and installing the zip.
     */
    fun ensureModelDownloaded(downloadUrl: String, fileSize: Int): Single<Boolean> {
        if (isModelReady()) {
            return Single.just(true)
        } else if (isModelDownloaded()) {
            return Single.just(false)
        }

        Log.verbose("AiLightingSoLoadHelper", "start download model: $downloadUrl")
        val destDir= findDownloaderFilePath( )
        // Built from the same item name that isModelDownloaded uses, which is what lets a running
        // download be detected on later calls.
        val key = CommonUtils.getDownloadKey("lighting_cls_v7.2.1r8_1024")

        return startModelDownload(
            downloadUrl,
            "lighting_cls_v7.2.1r8_1024.zip",
            destDir,
            key,
            fileSize
        )
            .observeDefault()
            .map { installDownloadedSo(it) }
            .subscribeOn(Schedulers.io())
    }

    fun findDownloaderFilePath(): String {
        return DownloadFolderHelper.getRootFolder() +
                File.separator +
                "download" +
                File.separator +
                "lighting_cls_v7.2.1r8_1024"
    }

    /**
     * Creates missing parent folders, deletes any existing file or folder at the path, then
     * creates an empty file. Failures are only logged and the File is returned either way.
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
                Log.info("AiLightingSoLoadHelper", "Cache file created: " + file.absolutePath)
            } else {
                Log.error("AiLightingSoLoadHelper", "Failed to create cache file: " + file.absolutePath)
            }
        } catch (e: IOException) {
            Log.error("AiLightingSoLoadHelper", "Failed to create cache file: " + file.absolutePath)
        }
        return file
    }

    fun getModelFilePath(): String {
        return modelDirPath + "lighting_cls_v7.2.1r8_1024.tflite"
    }


    /**
     * Reports whether a download handle is registered under the item's key, not whether anything
     * is on disk.
     */
    fun isModelDownloaded(): Boolean {
        val downloadKey = CommonUtils.getDownloadKey("lighting_cls_v7.2.1r8_1024")
        val handle = DownloadHandles.findHandle(downloadKey)
        return handle != null
    }

}
