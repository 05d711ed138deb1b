/*
 * Downloads, verifies and unpacks a fixed list of skin-care AI model files into a folder under the
 * download root. A call to prepareModels works out which model files are missing, requests their
 * resource metadata through Factory.ItemsTask, downloads each item to a zip cache file, checks its
 * MD5, unzips it into a folder named after the model file and deletes the zip. Concurrent callers
 * share one cached Completable held in an atomic reference. doFinally clears that reference and
 * the downloading flag, so a later call can start a fresh run.
 */
package com.torletro.youcammakeup.skincare

import android.text.TextUtils
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkDefaults
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.torletro.youperfect.utility.CommonUtils
import com.google.common.hash.Hashing
import com.google.common.io.Files
import com.pf.common.downloader.UnzipHelper
import com.pf.common.network.DownloadHandles
import com.pf.common.network.DownloadKey
import com.pf.common.network.KeyValue
import com.pf.common.network.DownloadTask
import com.pf.common.network.FileDownloader
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.FileUtils
import com.pf.common.utility.Log
import java.io.File
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import app.network.response.ResourceListResponse
import io.reactivex.schedulers.Schedulers

class SkinCareAiFileDownloader {
    /**
     * Set true when a preparation is subscribed and set false again in doFinally.
     */
    private val isDownloadingFlag = AtomicBoolean(false)
    /**
     * Caches a positive existence check; nothing here clears it, so once true later calls skip the
     * disk check.
     */
    private val modelsReady = AtomicBoolean(false)
    /**
     * Downloaders of the current run, cleared when each preparation starts; copy-on-write lets
     * averageProgress iterate while items are added.
     */
    private val activeDownloads = CopyOnWriteArrayList<FileDownloader>()
    /**
     * Holds the preparation that is running or waiting to run, or null when there is none.
     */
    private val currentPreparation = AtomicReference<Completable>()

    val isDownloading: Boolean
        get() = isDownloadingFlag.get()

    fun areAllModelsDownloaded(): Boolean {
        if (modelsReady.get()) return true
        // Each file sits inside a folder with its own name, so for "a.bin" the checked path is
        // downloadDir + "a.bin/a.bin".
        val allExist = models.all { model ->
            File(buildFilePath(model.fileName)).exists()
        }
        if (allExist) modelsReady.set(true)
        return allExist
    }

    fun prepareModels(): Completable {
        if (areAllModelsDownloaded()) {
            return Completable.complete()
        }

        // defer delays the missing-file scan and the request until subscription; cache() runs the
        // chain once and replays its completion or error to every later subscriber.
        val preparation = Single.defer {
            prepareMissingDownloads()
        }.flatMapCompletable { response ->
            downloadResponseItems(response)
        }.doFinally {
            resetDownloadState()
        }.cache()

        // Share one running preparation between concurrent callers
        while (true) {
            currentPreparation.get()?.let { return it }
            if (currentPreparation.compareAndSet(null, preparation)) {
                return preparation
            }
        }
    }

    /**
     * Keys are featureName values, so if only the texture model is present the result is
     * {"texture" to its file path}.
     */
    fun getExistingModelPaths(): Map<String, String> {
        return models.associate { model ->
            model.featureName to buildFilePath(model.fileName)
        }.filterValues { path ->
            File(path).exists()
        }
    }

    fun cleanUpDownloadFilesAsync() {
        CommonUtils.buildObservableAlt { deleteUnknownFiles() }
    }

    private fun prepareMissingDownloads(): SingleSource<ResourceListResponse> {
        // Runs at subscription, so the missing set is recomputed at that moment rather than when
        // prepareModels was called.
        activeDownloads.clear()

        val missing = models.filter { model ->
            !File(buildFilePath(model.fileName)).exists()
        }

        val names = missing.map { it.msrDownloadItemName }
        isDownloadingFlag.set(true)

        return Factory.ItemsTask(names)
            .build()
            .map(Factory.ItemsTask.responseMapper())
    }

    private fun downloadResponseItems(response: ResourceListResponse): CompletableSource {
        // Items download concurrently; the result completes once all items complete and fails on
        // the first error.
        return Observable.fromIterable(response.items)
            .flatMapCompletable { item -> startItemDownload(item) }
    }

    private fun startItemDownload(item: ResourceListResponse.ResourceItem): CompletableSource {
        return startDownload(item)
    }

    private fun startDownload(downloadItem: ResourceListResponse.ResourceItem): Completable {
        // first throws NoSuchElementException if a response item's name matches no model entry.
        val model = models.first { it.msrDownloadItemName == downloadItem.name }
        val fileName = model.fileName
        val downloadUrl = downloadItem.url
        val taskKey = DownloadKey.StringKey.of(fileName)

        val downloaderTask = createDownloadTask(downloadUrl, fileName, taskKey, downloadItem.fileSize)
        // Registered before the download is subscribed, so averageProgress counts it from the
        // start.
        activeDownloads.add(downloaderTask)

        // Hashing and unzipping run on the io scheduler rather than on the downloader's callback
        // thread.
        return downloaderTask.observeDefault()
            .observeOn(Schedulers.io())
            .flatMapCompletable { completeReport ->
                verifyAndUnzip(downloadItem, fileName, completeReport)
            }.doOnComplete {
                logDownloadFinished(downloadItem)
            }.doOnError { throwable ->
                logDownloadFailed(downloadItem, throwable)
            }
    }

    private fun verifyAndUnzip(
        downloadItem: ResourceListResponse.ResourceItem,
        fileName: String,
        completeReport: KeyValue.FileValue
    ): CompletableSource {
        // An exception thrown here surfaces as an error of the download Completable, because the
        // flatMapCompletable mapper throws.
        return try {
            checkMd5Match(downloadItem.md5, completeReport.file)
            val saveDirectory = File(buildFolderPath(fileName))
            // The target folder is the one buildFilePath looks in, so the archive must contain a
            // file with the model's file name.
            UnzipHelper.unzipFile(completeReport.file, saveDirectory)
            Completable.complete()
        } catch (throwable: Throwable) {
            throw ExceptionUtils.unchecked(throwable)
        } finally {
            // The zip is deleted on success and on failure, so a failed item is downloaded again
            // on the next run.
            completeReport.file.delete()
        }
    }

    private fun logDownloadFinished(downloadItem: ResourceListResponse.ResourceItem) {
        Log.debug(TAG, "${downloadItem.name} download finished")
    }

    private fun logDownloadFailed(downloadItem: ResourceListResponse.ResourceItem, throwable: Throwable) {
        Log.errorWithThrowable(TAG, "${downloadItem.name} download failed", throwable)
    }

    private fun deleteUnknownFiles() {
        val storeDirFile = File(downloadDir)
        if (!storeDirFile.exists()) return

        val validFilename = models.map { it.fileName }

        // Only entries named exactly like a model file survive, meaning the per-model folders;
        // leftover zip files and any other entries are deleted, and a null listing deletes
        // nothing.
        storeDirFile.listFiles()?.forEach { file ->
            if (!validFilename.contains(file.name)) {
                FileUtils.deleteRecursively(file)
            }
        }
    }

    private fun resetDownloadState() {
        isDownloadingFlag.set(false)
        currentPreparation.set(null)
    }

    /**
     * Plain mean of each downloader's progress: two downloaders at 0.2 and 0.6 give 0.4, and none
     * gives 0.0.
     */
    private fun averageProgress(): Double {
        var count = 0
        var total = 0.0
        activeDownloads.forEach { downloader ->
            count++
            total += downloader.progress
        }
        return if (count > 0) (total / count) else 0.0
    }

    class SkinCareModelInfo(
        val msrDownloadItemName: String,
        val fileName: String,
        val featureName: String
    )

    companion object {
        private const val TAG = "SkinCareAiFileDownloader"

        @JvmField
        val instance = SkinCareAiFileDownloader()

        /**
         * Each entry links the resource name sent to the server, the local file and folder name,
         * and the key that getExistingModelPaths returns.
         */
        private val models = listOf(
            SkinCareModelInfo("ymk_skin_care_ai_model_skin_age_net_20190503", "skin_age_net_20190503.bin", "SKIN_AGE_MODEL_KEY"),
            SkinCareModelInfo("ymk_skin_care_ai_model_skin_dark_circle_v2_net_20210115", "skin_dark_circle_v2_net_20210115.bin", "dark_circle_v2"),
            SkinCareModelInfo("ymk_skin_care_ai_model_skin_eye_bag_net_20240821.bin", "skin_eye_bag_net_20240821.bin", "eye_bag"),
            SkinCareModelInfo("ymk_skin_care_ai_model_skin_moisture_net_20200603", "skin_moisture_net_20200603.bin", "moisture"),
            SkinCareModelInfo("ymk_skin_care_ai_model_skin_oiliness_net_20200616", "skin_oiliness_net_20200616.bin", "oiliness"),
            SkinCareModelInfo("ymk_skin_care_ai_model_skin_radiance_net_20210504", "skin_radiance_net_20210504.bin", "radiance"),
            SkinCareModelInfo("ymk_skin_care_ai_model_skin_texture_net_20200122", "skin_texture_net_20200122.bin", "texture")
        )

        /**
         * The trailing slash lets buildFolderPath append a file name directly.
         */
        private val downloadDir = DownloadFolderHelper.getRootFolderPath() + "/ai_skin_care_download_files/"

        private fun buildFilePath(fileName: String): String {
            return "${buildFolderPath(fileName)}/$fileName"
        }

        private fun buildFolderPath(fileName: String): String {
            return "$downloadDir$fileName"
        }

        /**
         * Creates the zip at downloadDir/<fileName>.zip along with its parent folders; a failure
         * to create it is only logged, and the File is returned either way.
         */
        private fun createCacheFile(fileName: String): File {
            val cacheFile = File(downloadDir, "$fileName.zip")
            cacheFile.parentFile?.mkdirs()
            try {
                if (cacheFile.createNewFile()) {
                    Log.debug(TAG, "Cache file created: ${cacheFile.absolutePath}")
                } else {
                    Log.error(TAG, "Failed to create cache file: ${cacheFile.absolutePath}")
                }
            } catch (throwable: Throwable) {
                Log.errorWithThrowable(TAG, "Failed to create cache file: ${cacheFile.absolutePath}", throwable)
            }
            return cacheFile
        }

        /**
         * Guava's HashCode.toString gives lowercase hex, and any read failure is rethrown
         * unchecked after logging.
         */
        private fun computeMd5(file: File): String {
            return try {
                Files.asByteSource(file)
                    .hash(Hashing.md5())
                    .toString()
            } catch (throwable: Throwable) {
                Log.errorWithThrowable(TAG, "Get file MD5 String failed", throwable)
                throw ExceptionUtils.unchecked(throwable)
            }
        }

        private fun checkMd5Match(metaMd5: String, file: File) {
            try {
                val realMd5 = computeMd5(file)
                Log.debug(TAG, "Metadata MD5: $metaMd5, file MD5: $realMd5")
                // An empty metadata MD5 skips the check; the comparison is case-sensitive, so the
                // metadata MD5 must be lowercase hex to pass.
                if (!TextUtils.isEmpty(metaMd5) && !TextUtils.equals(metaMd5, realMd5)) {
                    throw RuntimeException("MD5 check failed")
                }
            } catch (throwable: Throwable) {
                throw ExceptionUtils.unchecked(throwable)
            }
        }

        private fun createDownloadTask(
            downloadUrl: URI,
            fileName: String,
            downloadKey: DownloadTask.TaskKey,
            fileSize: Int
        ): FileDownloader {
            // Builds a handle that downloads downloadUrl into the zip cache file under downloadKey
            // and runs it on the shared network task manager.
            return DownloadHandles.DownloadHandleBuilder()
                .setUri(downloadUrl)
                .setFile(createCacheFile(fileName))
                .setKey(downloadKey)
                .enableCache()
                .setConcurrency(fileSize)
                .setTimeout(NetworkDefaults.getRetryLimit())
                .build(NetworkTaskManagerProvider.getNetworkTaskManager())
        }
    }
}
