/*
 * Makes sure a fixed set of TensorFlow Lite model files is on disk, and downloads and unpacks a
 * zip bundle when they are missing. prepareModels returns at once if every file is present or if a
 * download handle already exists for the bundle key. Otherwise it asks a resource-list task for
 * the bundle's URL, size and MD5, requires at least one item back, and passes those values to
 * downloadModelBundle. That method downloads the zip into a cache folder, extracts it into the
 * model directory, checks the zip's MD5, and reports true only when every expected file then
 * exists.
 */
package com.torletro.youcammakeup.kernelctrl

import android.annotation.SuppressLint
import android.text.TextUtils
import com.torletro.youcammakeup.core.VenusLibraryPath
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkDefaults
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.google.common.hash.Hashing
import com.google.common.io.Files
import com.pf.common.downloader.UnzipHelper
import com.pf.common.network.DownloadHandles
import com.pf.common.network.DownloadKey
import com.pf.common.network.DownloadTask
import com.pf.common.network.FileDownloader
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.FileUtils
import com.pf.common.utility.Log
import io.reactivex.Single
import app.network.response.ResourceListResponse
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.URI

private const val TAG = "FaceShapeAISoLoadHelper"

private const val fileDir = "ymk_face_attribute_ai_models_01"
private const val fileExtension = ".zip"

/**
 * areAllModelFilesPresent checks these names directly inside the model directory. Adding a name
 * here makes the models count as not installed until a bundle containing that file is extracted.
 */
val modelFileNames = listOf(
    "[QUANT]cheekbone_1210_1_output_graph[tf112].tflite",
    "[QUANT]eyelid_20220718[tf112].tflite",
    "[QUANT]output_graph_tf112.tflite",
    "1568105590.tflite",
    "1568623014.tflite",
    "eyebrow_st_net_v1-20191121-1574330695.tflite",
    "hairtone_200413_classfication_cross1_addBlack_new.tflite",
    "model_float16_quant.tflite"
)

@SuppressLint("CheckResult")
fun prepareModels(): Single<Boolean> {
    // The enabled flag is fixed at true, so this returns true with no network work whenever all
    // listed files exist.
    if (isDownloadEnabled() && isModelInstalled()) {
        return Single.just(true)
    }

    // An existing handle means this bundle is already downloading, so the caller gets false at
    // once instead of waiting and must ask again later.
    if (isDownloadDisabled() || hasPendingDownload()) {
        return Single.just(false)
    }

    // The request names one item, the bundle name, and the response is read back under that same
    // name for URL, size and MD5.
    val itemsTask = Factory.ItemsTask(listOf(getModelBundleName()))
    return itemsTask.execute()
        .map(Factory.ItemsTask.responseMapper())
        .map(::validateDownloadResponse)
        .flatMap { response ->
            downloadModelBundle(
                response.getUrl(getModelBundleName()),
                response.getFileSize(getModelBundleName()),
                response.getMd5(getModelBundleName())
            )
        }
        .subscribeOn(Schedulers.io())
}

/**
 * Throwing here turns the Single into an error before downloadModelBundle could run with missing
 * values.
 */
private fun validateDownloadResponse(result: ResourceListResponse): ResourceListResponse {
    if (CollectionUtils.isCollectionEmpty(result.items)) {
        throw IllegalArgumentException("download items are empty")
    }
    return result
}

private fun isDownloadDisabled(): Boolean {
    return false
}

private fun isDownloadEnabled(): Boolean {
    return true
}

private fun isModelInstalled(): Boolean {
    return areAllModelFilesPresent()
}

private fun hasPendingDownload(): Boolean {
    return DownloadHandles.findHandle(makeDownloadKey(getModelBundleName())) != null
}

private fun areAllModelFilesPresent(): Boolean {
    val modelDir = getModelDirectory()

    if (!modelDir.exists() || !modelDir.isDirectory) {
        return false
    }

    // all() is true only when every name resolves to an existing file in the directory.
    return modelFileNames.all { modelFileName ->
        File(modelDir, modelFileName).exists()
    }
}

fun getModelDirectory(): File {
    val modelDirPath = DownloadFolderHelper.modelDirectory("01")

    return File(modelDirPath)
}

private fun getModelBundleName(): String = fileDir

private fun downloadModelBundle(
    downloadUrl: String,
    fileSize: Int,
    md5: String,
): Single<Boolean> {
    // These checks run again because time passes while the resource list is fetched, and another
    // caller may have finished the install or started a download meanwhile.
    if (isModelInstalled()) {
        return Single.just(true)
    }
    if (hasPendingDownload()) {
        return Single.just(false)
    }

    Log.debug(TAG, "start download model bundle: $downloadUrl")

    // The zip is stored under the model root in a folder named after the bundle, apart from the
    // directory it is extracted into.
    return createDownloadRequest(
        downloadUrl = downloadUrl,
        fileNameWithExtension = fileDir + fileExtension,
        cacheFolder = getModelFolderPath(fileDir),
        downloadKey = makeDownloadKey(fileDir),
        fileSize = fileSize
    )
        .observeDefault()
        .map { completeReport ->
            val targetFolder = getModelDirectory()
            if (!targetFolder.exists()) {
                targetFolder.mkdirs()
            }

            // Extraction happens before the MD5 check. A mismatch deletes the whole target folder,
            // including any model files already there, and the result is false.
            val unzipResult = UnzipHelper.unzipToDir(targetFolder, completeReport.file)
            Log.debug(TAG, "Unzip result=$unzipResult → ${targetFolder.absolutePath}")

            try {
                verifyMd5(md5, completeReport.file)
            } catch (e: Throwable) {
                Log.errorWithThrowable(TAG, "Model MD5 checking failed", e)
                FileUtils.deleteRecursively(targetFolder)
                return@map false
            }

            // A null unzip result gives false even if all the model files happen to exist.
            unzipResult != null && areAllModelFilesPresent()
        }
        .subscribeOn(Schedulers.io())
}

private fun verifyMd5(expectedMd5: String, file: File) {
    try {
        val md5 = computeFileMd5(file)
        Log.debug(TAG, "Metadata MD5: $expectedMd5, file MD5: $md5")

        // The check passes when metadata gives no expected hash; otherwise the digest must match
        // exactly, and TextUtils.equals is case-sensitive against Guava's lowercase hex string.
        if (TextUtils.isEmpty(expectedMd5) or TextUtils.equals(expectedMd5, md5)) {
            return
        }

        throw RuntimeException("MD5 check failed")
    } catch (e: Throwable) {
        // Every failure, including the mismatch itself, leaves as a wrapped exception, which the
        // caller in downloadModelBundle catches.
        throw ExceptionUtils.wrap(e)
    }
}

private fun getModelFolderPath(fileDir: String): String {
    val rootFolder = DownloadFolderHelper.modelRootDirectory()
    return rootFolder + File.separator + fileDir
}

private fun createDownloadRequest(
    downloadUrl: String,
    fileNameWithExtension: String,
    cacheFolder: String,
    downloadKey: DownloadTask.TaskKey,
    fileSize: Int
): FileDownloader {
    // URI.create throws on a malformed URL; because this runs inside flatMap, that throw becomes
    // an error of the returned Single.
    val url = URI.create(downloadUrl)
    val downloadedFile = createCacheFile(fileNameWithExtension, cacheFolder)

    return DownloadHandles.DownloadHandleBuilder()
        .setUri(url)
        .setFile(downloadedFile)
        .setKey(downloadKey)
        .enableCache()
        .setConcurrency(fileSize)
        .setTimeout(NetworkDefaults.getRetryLimit())
        .build(NetworkTaskManagerProvider.getNetworkTaskManager())
}

private fun createCacheFile(fileName: String, cacheFolder: String): File {
    val outputFile = File(cacheFolder, fileName)
    // The parent folders and an empty file are created before the download handle receives the
    // file; createNewFile leaves an existing file in place.
    outputFile.parentFile?.mkdirs()

    outputFile.createNewFile()

    return outputFile
}

/**
 * The same id always gives the same key, so findHandle in hasPendingDownload sees handles built in
 * createDownloadRequest.
 */
private fun makeDownloadKey(id: String): DownloadTask.TaskKey {
    val key = DownloadKey.StringKey.of(id)

    return key
}

fun getFaceShapeLibFile(): File {
    // Only the path is built here; nothing checks that the library exists.
    return File(VenusLibraryPath.getNativeLibDir() + File.separator + "libfaceshape.so")
}

private fun computeFileMd5(file: File): String {
    return try {
        // Reads the whole file through Guava's ByteSource; read errors are logged and then thrown
        // again, wrapped.
        val source = Files.asByteSource(file)
        (source.hash(Hashing.md5())).toString()
    } catch (e: Throwable) {
        Log.errorWithThrowable(TAG, "Get file MD5 String failed", e)
        throw ExceptionUtils.wrap(e)
    }
}
