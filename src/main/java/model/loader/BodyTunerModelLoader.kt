/*
 * Fetches, unpacks and tracks an on-device body tuner model set. prepareModel or
 * prepareModelSingle first skips all work when every model file exists or a download task under
 * the folder-name key is already registered. Otherwise an items request resolves the package's URL
 * and size, and downloadModel hands them to a DownloadHandles task whose finished zip is unpacked
 * into ModelHelper.modelDir. The volatile loading flag is shared by prepareModel and its
 * doFinally, so that entry point starts only one preparation at a time. The progress check and the
 * "downloading" check both look up the same task key.
 */
package model.loader

import android.annotation.SuppressLint

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkDefaults
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.torletro.youcammakeup.utility.deeplab.ModelHelper
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.torletro.youperfect.utility.CommonUtils
import com.pf.common.network.DownloadHandles
import com.pf.common.network.DownloadTask
import com.pf.common.network.KeyValue
import com.pf.common.utility.FileUtils
import com.pf.common.utility.Log

import java.io.File
import java.io.IOException
import java.net.URI

import io.reactivex.Single

import io.reactivex.internal.functions.Functions

import zip.ZipHelper
import io.reactivex.schedulers.Schedulers

object BodyTunerModelLoader {
    /**
     * Set before subscribing and cleared in doFinally, which runs on success, error or disposal,
     * so a failed download does not leave the loader marked as loading.
     */
    @Volatile
    private var loading = false

    fun isLoading() = loading

    fun setLoading(value: Boolean) {
        loading = value
    }

    // True while a download task for the model exists
    fun isModelDownloaded(): Boolean {
        return DownloadHandles.findHandle(CommonUtils.getDownloadKey(ModelHelper.getBodyTunerFolderName())) != null
    }

    @JvmStatic
    fun deleteModelAsync() {
        CommonUtils.buildObservableAlt { deleteModelFiles() }
    }

    /**
     * Deletes the direct children of the model directory and then the directory itself; the
     * results of File.delete are ignored.
     */
    private fun deleteModelFiles() {
        val modelDir = File(ModelHelper.modelDir)
        if (modelDir.exists()) {
            modelDir.listFiles()?.forEach { it.delete() }
            modelDir.delete()
        }
    }

    @JvmStatic
    @SuppressLint("CheckResult")
    fun prepareModel() {
        // A second call while a preparation is in flight does nothing.
        if (!loading) {
            loading = true
            prepareModelSingle()
                .doFinally { loading = false }
                .subscribe(Functions.emptyConsumer()) { throwable -> logError(throwable) }
        }
    }

    fun prepareModelSingle(): Single<Boolean> {
        // Returns false without a network request when the files already exist or another task is
        // downloading, so the result does not tell these two cases apart.
        if (hasAllModelFiles() || isModelDownloaded()) {
            return Single.just(false)
        }
        // The item name used for the lookup must match the names passed to getUrl and
        // getFileSize, or the response yields no URL for it.
        return Factory.ItemsTask(listOf("body_tuner_pose3_20260427"))
            .execute()
            .map(Factory.ItemsTask.toResponse())
            .flatMap { response -> downloadModel(response.getUrl("body_tuner_pose3_20260427"), response.getFileSize("body_tuner_pose3_20260427")) }
            .subscribeOn(Schedulers.io())
    }

    private fun logError(e: Throwable) {
        Log.e(e)
    }

    /**
     * True only when all five model files exist, so the next prepareModel downloads again if any
     * one of them is missing.
     */
    @JvmStatic
    fun hasAllModelFiles() = File(ModelHelper.getRtmdetModelPath()).exists()
            && File(ModelHelper.getDwposeModelPath()).exists()
            && File(ModelHelper.getLightingModelPath()).exists()
            && File(ModelHelper.getBodyTunerMnnPath()).exists()
            && File(ModelHelper.getBodyPoseModelPath()).exists()

    /**
     * Checks only the MNN file, so this can be true while hasAllModelFiles is false.
     */
    @JvmStatic
    fun hasBodyTunerModel() = File(ModelHelper.getBodyTunerMnnPath()).exists()

    // The model loaders' common name (ContentAwareFill, SkinCareModelManager): the model is on the device.
    fun isModelReady() = hasAllModelFiles()

    /**
     * Unlike prepareModelSingle, this yields true when the files are already installed and false
     * when a task is already running; otherwise it emits the result of unpacking the finished
     * download.
     */
    fun downloadModel(downloadUrl: String, fileSize: Int): Single<Boolean> {
        if (hasAllModelFiles()) {
            return Single.just(true)
        }
        if (isModelDownloaded()) {
            return Single.just(false)
        }
        Log.w("BodyTunerSoLoadHelper", "start download model: $downloadUrl")
        // For a folder name F the zip is saved as <root>/download/WaistModelFile/F/F.zip, and the
        // task is keyed by F, which is the same key that isModelDownloaded and getDownloadProgress
        // look up.
        val fileNameWithExtension = ModelHelper.getBodyTunerFolderName() + ".zip"
        val cacheFolder = getModelFilePath(ModelHelper.getBodyTunerFolderName())
        val downloadKey = CommonUtils.getDownloadKey(ModelHelper.getBodyTunerFolderName())
        return createDownloadTask(downloadUrl, fileNameWithExtension, cacheFolder, downloadKey, fileSize)
            .observeDefault()
            .map { installDownloadedFile(it) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Unpacks the downloaded zip into the model directory and returns true when ZipHelper.unzip
     * returns a non-null value. The result of mkdirs is only logged.
     */
    private fun installDownloadedFile(completeReport: KeyValue.FileValue): Boolean {
        val destinationDir = File(ModelHelper.modelDir)
        if (!destinationDir.exists()) {
            Log.debug("BodyTunerSoLoadHelper", destinationDir.mkdirs().toString() + "; mkdirs: $destinationDir")
        }
        val file = ZipHelper.unzip(destinationDir, completeReport.file)
        Log.w("BodyTunerSoLoadHelper", "SO $destinationDir ; ${completeReport.file.absolutePath}")
        return file != null
    }

    /**
     * Builds the path from the root download folder, then download/WaistModelFile/, then the given
     * name.
     */
    fun getModelFilePath(fileName: String): String {
        return DownloadFolderHelper.getRootFolder() + File.separator + "download" + File.separator + "WaistModelFile" + File.separator + fileName
    }

    fun createDownloadTask(
        downloadUrl: String,
        fileNameWithExtension: String,
        cacheFolder: String,
        downloadKey: DownloadTask.TaskKey,
        fileSize: Int
    ) = DownloadHandles.DownloadHandleBuilder()
        .setUri(URI.create(downloadUrl))
        .setFile(createCacheFile(fileNameWithExtension, cacheFolder))
        .setKey(downloadKey)
        .enableCache()
        .setConcurrency(fileSize)
        .setTimeout(NetworkDefaults.getRetryLimit())
        .build(NetworkTaskManagerProvider.getNetworkTaskManager())

    /**
     * Makes the parent directories, deletes any existing file or directory of that name and
     * creates an empty file. Creation failures, whether a false return or a thrown IOException,
     * are only logged, and the File is returned either way.
     */
    fun createCacheFile(name: String, cacheFolder: String?): File {
        val file = File(cacheFolder, name)
        file.parentFile?.mkdirs()
        try {
            if (file.exists()) {
                FileUtils.deleteRecursively(file)
            }

            if (file.createNewFile()) {
                Log.debug("BodyTunerSoLoadHelper", "Cache file created: " + file.absolutePath)
            } else {
                Log.error("BodyTunerSoLoadHelper", "Failed to create cache file: " + file.absolutePath)
            }
        } catch (e: IOException) {
            Log.error("BodyTunerSoLoadHelper", "Failed to create cache file: " + file.absolutePath)
        }
        return file
    }

    // Fraction of the running download, or -1 when no download is running
    fun getDownloadProgress(): Double {
        // Worked example: a task progress of 0.4 gives 40.0 here and 0.4 as the returned value.
        val task = DownloadHandles.findHandle(CommonUtils.getDownloadKey(ModelHelper.getBodyTunerFolderName()))
        val progress = if (task != null) {
            (task.getProgress() * 100).toDouble()
        } else {
            100.0
        }
        Log.w("BodyTunerSoLoadHelper", "p1: $progress, model download : ${task == null}")
        return if (task == null) -1.0 else (progress / 100.0f)
    }


}
