/*
 * Runs salient-object detection with an MNN model and manages that model's download.
 * getSelectedModelName picks a High, Mid or Low package from the DETECT_MODEL_SETTING preference,
 * falls back to detectModelTier, and caches the choice in selectedModelName until deleteModelFiles
 * clears it. prepareModelSingle first runs a one-time migration that wipes old files. It then
 * downloads and unpacks the selected package into the SOD data folder, unless sod_model.mnn
 * already exists or a task for that name is running. runSodDetection reads that same fixed file
 * path and passes usesLargeModel, which is derived from the cached selection.
 */
package model.loader

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import androidx.annotation.WorkerThread

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.utility.deeplab.AiDetectModel
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.torletro.youperfect.utility.CommonUtils
import com.renvivel.cliofxsdk.CLIOFX
import com.pf.common.android.DeviceUtils
import com.pf.common.network.DownloadHandles
import com.pf.common.network.KeyValue
import com.pf.common.network.NetworkTaskManager
import com.pf.common.utility.Log

import cpu.CpuInfo

import graphics.PaintHelper

import java.io.File

import io.reactivex.Single
import io.reactivex.SingleSource

import io.reactivex.internal.functions.Functions

import zip.ZipHelper
import io.reactivex.schedulers.Schedulers

object SodModelLoader {
    @Volatile
    private var loading = false
    /**
     * Ends with a separator, so getModelFilePath can append the file name directly.
     */
    private val modelDir = "${DownloadFolderHelper.getDataFolder()}${File.separator}SOD${File.separator}"
    private val sodEngine = CLIOFX()
    /**
     * Cache for getSelectedModelName; when it is null, the next call re-reads the preference and,
     * if that names no known size, runs detectModelTier.
     */
    private var selectedModelName: String? = null

    @JvmStatic
    fun runSodDetection(input: Bitmap, revertMask: Boolean): Bitmap {
        // Holds the start time, then the elapsed milliseconds, which are logged divided by 1000 as
        // seconds.
        var time = System.currentTimeMillis()
        Log.i("SOD detect start")
        // usesLargeModel reads getSelectedModelName, so it reflects the selected model, not
        // necessarily the file on disk.
        val mask = sodEngine.detectSalientObject(getModelFilePath(), input, usesLargeModel())
        time = System.currentTimeMillis() - time
        Log.i("SOD detect took ${time / 1000f}s")

        // With revertMask true, the engine's mask is returned untouched.
        return if (revertMask) {
            mask
        } else {
            // Draws the mask onto a white bitmap of the input's size
            val sodPaint = PaintHelper.createPaint().apply {
                color = Color.TRANSPARENT
                // SRC_OUT writes the source-out result into the white bitmap rather than blending
                // the mask over it.
                xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
            }
            // A null input config leaves inputMask null, and the raw mask is returned instead.
            val inputMask = (input.config?.let { Bitmap.createBitmap(input.width, input.height, it) }).apply {
                this?.eraseColor(Color.WHITE)
            }
            inputMask?.let { Canvas(it) }?.drawBitmap(mask, 0f, 0f, sodPaint)

            inputMask ?: mask
        }
    }

    @JvmStatic
    @SuppressLint("CheckResult")
    fun prepareSodModel() {
        // The flag is cleared in doFinally after success, error or disposal, so only one
        // preparation starts from here at a time.
        if (!loading) {
            loading = true
            val single = prepareModelSingle().doFinally { loading = false }
            val onSuccess = Functions.emptyConsumer<Boolean>()
            val onError = { throwable: Throwable -> logError(throwable) }
            single.subscribe(onSuccess, onError)
        }
    }

    private fun logError(e: Throwable) {
        Log.e(e)
    }

    /**
     * The seed value only starts the chain on the io scheduler; migration runs before the presence
     * check so that stale files are removed before the download decision is made.
     */
    fun prepareModelSingle(): Single<Boolean> {
        return Single.just(true)
            .map { migrateModelSettings(); true }
            .flatMap { downloadIfMissing(it) }
            .subscribeOn(Schedulers.io())
    }

    fun migrateModelSettings() {
        // Runs once: after the preference is marked, later calls skip the delete.
        if (!PreferenceHelper.isSodModelUpgraded()) {
            deleteModelFiles()
            PreferenceHelper.markSodModelUpgraded()
        }
    }

    /**
     * The parameter is unused. The item name is read through getSelectedModelName for the lookup,
     * the URL and the size, so all three agree while the cached selection stays unchanged.
     */
    private fun downloadIfMissing(it: Boolean): SingleSource<Boolean> {
        if (!isModelFilePresent() && !isModelDownloaded()) {
            return Factory.ItemsTask(listOf(getSelectedModelName()))
                .execute()
                .map(Factory.ItemsTask.toResponse())
                .flatMap { response -> downloadModel(response.getUrl(getSelectedModelName()), response.getFileSize(getSelectedModelName())) }
        }
        return Single.just(false)
    }

    fun downloadModel(downloadUrl: String, fileSize: Int): Single<Boolean> {
        // Both cases return false, so a caller cannot tell an installed model from one that is
        // still downloading.
        if (isModelFilePresent() || isModelDownloaded()) {
            return Single.just(false)
        }
        Log.e("start download model: ", downloadUrl)
        // Queues the download at LOW priority into <root>/download/SodModelFile/<name>/<name>.zip,
        // keyed by the model name.
        return CommonUtils.newDownloadTask(downloadUrl, getSelectedModelName() + ".zip", getModelDownloadDir(getSelectedModelName()), CommonUtils.getDownloadKey(getSelectedModelName()), fileSize, NetworkTaskManager.TaskPriority.LOW)
            .observeDefault()
            .map { installDownloadedFile(it) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Unpacks into the SOD data folder and returns true when ZipHelper.unzip returns a non-null
     * value.
     */
    private fun installDownloadedFile(completeReport: KeyValue.FileValue): Boolean {
        val modelDirRight = File(modelDir)
        if (!modelDirRight.exists()) {
            Log.debug("SODSoLoadHelper", modelDirRight.mkdirs().toString() + "; mkdirs: $modelDirRight")
        }
        val file = ZipHelper.unzip(modelDirRight, completeReport.file)
        Log.errorCallSite("SO ", modelDirRight, " ; ", completeReport.file.absolutePath)
        return file != null
    }

    fun getModelDownloadDir(fileName: String): String {
        return DownloadFolderHelper.getRootFolder() + File.separator + "download" + File.separator + "SodModelFile" + File.separator + fileName
    }

    // Picks the model size from the device's memory and hardware score
    fun detectModelTier(): String {
        // Stays 0 if the memory lookup returns null or throws, which leads to the low tier.
        var memoryClass = 0
        try {
            DeviceUtils.getTotalMemoryKb()?.let {
                memoryClass = it
            }
        } catch (e: Exception) {
            Log.e(e)
        }
        // Integer division of kilobytes by 1048576; for example, 8388608 KB gives 8 and 6000000 KB
        // gives 5.
        val memorySize = memoryClass / 1048576
        var ram = 0L
        try {
            // Any Throwable here is ignored, which leaves 0 and therefore the low tier.
            ram = CpuInfo().getCpuMaxFrequency()
        } catch (t: Throwable) {
        }
        val highModelId = "SOD_Model_MNN_20230309_High"
        val midModelId = "SOD_Model_MNN_20230309_Mid"
        val lowModelId = "SOD_Model_MNN_20230309_Low"
        // The first matching row wins: memory 8 with ram 3000 gives High, 6 with 2400 gives Mid,
        // and 8 with 1800 gives Low, because both thresholds must hold.
        return when {
            memorySize >= 7 && ram >= 2800 -> highModelId
            memorySize >= 5 && ram >= 2000 -> midModelId
            else -> lowModelId
        }
    }

    /**
     * The file name is the same for every tier, so this cannot tell which size is installed.
     */
    fun isModelFilePresent() = File(getModelFilePath()).exists()

    // The model loaders' common name (ContentAwareFill, SkinCareModelManager): the model is on the device.
    fun isModelReady() = isModelFilePresent()

    fun getModelFilePath() = "${modelDir}sod_model.mnn"

    fun findDownloadTask() = DownloadHandles.findHandle(CommonUtils.getDownloadKey(getSelectedModelName()))

    // True while a download task for the selected model exists
    fun isModelDownloaded() = findDownloadTask() != null

    /**
     * Any other id, including the Low id, maps to "256".
     */
    fun getInputSize(id: String): String {
        return when (id){
            "SOD_Model_MNN_20230309_High" -> "1024"
            "SOD_Model_MNN_20230309_Mid" -> "512"
            else -> "256"
        }
    }

    fun getSelectedModelName(): String {
        val model = PreferenceHelper.readStringChecked(
            "DETECT_MODEL_SETTING",
            AiDetectModel.Default.toString()
        )
        // Only the three SOD_* preference values pick a model; any other value, including the
        // default, keeps the cached choice.
        selectedModelName = when(model) {
            AiDetectModel.SOD_1024.toString() -> "SOD_Model_MNN_20230309_High"
            AiDetectModel.SOD_512.toString() -> "SOD_Model_MNN_20230309_Mid"
            AiDetectModel.SOD_256.toString() -> "SOD_Model_MNN_20230309_Low"
            else -> selectedModelName
        }
        // detectModelTier runs only when nothing is cached, so its result is reused until
        // deleteModelFiles resets the cache.
        selectedModelName = selectedModelName?: detectModelTier()
        return selectedModelName!!
    }

    fun isLoading() = loading

    fun setLoading(value: Boolean) {
        loading = value
    }

    // Fraction of the running download, or -1 when no download is running
    fun getDownloadProgress(): Double {
        // Worked example: a task progress of 0.25 gives 25.0 here and 0.25 as the returned value.
        val task = findDownloadTask()
        val progress = if (task != null) {
            (task.getProgress() * 100).toDouble()
        } else {
            100.0
        }
        Log.errorCallSite("p1:", progress, ", odel download :", task == null)
        return if (task == null) -1.0 else (progress / 100.0f)
    }

    @WorkerThread
    fun deleteModelFiles() {
        // Clearing the cache makes the next getSelectedModelName re-read the preference and re-run
        // tier detection.
        selectedModelName = null
        val modelDirRight = File(modelDir)
        when {
            modelDirRight.exists() && modelDirRight.isDirectory -> {
                val arr = modelDirRight.list()
                // Deletes the directory's direct entries; the directory itself stays.
                arr?.forEachIndexed { i, s -> File(modelDirRight, s).delete() }
            }
        }
    }

    /**
     * True for the High and Mid ids, false for Low.
     */
    fun usesLargeModel() = getSelectedModelName().let { it == "SOD_Model_MNN_20230309_High" || it == "SOD_Model_MNN_20230309_Mid" }
}
