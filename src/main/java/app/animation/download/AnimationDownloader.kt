/*
 * Resolves a template's metadata by GUID, downloads its zip and unpacks it into a folder named
 * after the GUID under the template folder. downloadWithVersion is the entry point: it looks the
 * GUID up in the local database, and only on a miss asks the server through fetchTemplateMetadata.
 * Both paths pass through the same gate, which requires a Play Store build or a free-to-try
 * template, and both end in downloadAnimation. The zip is deleted after a successful unzip. An
 * optional callback runs only on the server path. A blocked template yields false rather than an
 * error.
 */
package app.animation.download

import android.database.sqlite.SQLiteDatabase
import app.imageutil.QueryConstants
import com.torletro.youcammakeup.utility.networkcache.JsonConverter
import app.multilayer.DatabaseHelper
import app.network.response.CollageTemplateListResponse
import com.torletro.youcammakeup.utility.ZipUtils
import quavirio.QuaviRioMetadata
import quavirio.QuaviRioMetadataDao
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.AnimatedHelper
import com.torletro.youperfect.utility.CommonUtils
import com.torletro.youperfect.widgetpool.panel.addphotopanel.AnimationMultiLayer
import com.pf.common.network.KeyValue
import com.pf.common.network.NetworkTaskManager
import com.pf.common.utility.Log
import io.reactivex.Single
import org.json.JSONObject
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Downloads animated templates by GUID and unpacks them into the template folder.
 */
class AnimationDownloader {
    @JvmField
    val logTag = "AnimationDownloadUtil"
    /**
     * Opened on the first getDatabase call; if the helper returns null, the !! throws at that
     * call.
     */
    private val database: Lazy<SQLiteDatabase> = lazy {
        val database = DatabaseHelper.getDatabase()!!
        database
    }

    fun getDatabase(): SQLiteDatabase = database.value

    private fun fetchTemplateMetadata(guid: String, supportVersion: String): Single<Boolean> {
        return AnimatedHelper.queryTemplates(ArrayList(listOf(guid)), supportVersion, null, NetworkTaskManager.TaskPriority.HIGH)
            .observeOn(Schedulers.io())
            .flatMap { response: CollageTemplateListResponse ->
                val template = response.templates?.firstOrNull { guid == it.guid }
                // A null templates list or no matching GUID ends the chain with an error, not with
                // false.
                if (template != null) {
                    // For example, usage_type "FREE" or "free" marks the template as free to try.
                    template.freeTry = "free".equals(template.usage_type!!, ignoreCase = true)
                    return@flatMap Single.just(template)
                } else {
                    return@flatMap Single.error(Exception("Can't find TemplateMetaData from server"))
                }
            }
            .flatMap { template: CollageTemplateListResponse.CollageTemplate ->
                if ((CommonUtils.isPlayStoreBuild() || template.freeTry) && !AnimatedHelper.shouldSkipDownload(template)) {
                    // Round-trips the server template through Gson JSON so downloadAnimation
                    // receives the same metadata type as the database path.
                    val metadata = QuaviRioMetadata(JSONObject(JsonConverter.GsonHelper.toJson(template)))
                    // The callback runs only after a successful unzip, and it is given the
                    // unpacked GUID folder.
                    return@flatMap downloadAnimation(metadata, Runnable {
                        AnimatedHelper.onTemplateDownloaded(
                            File(AnimationMultiLayer.getQuaviRioFolder() + template.guid),
                            template,
                            false
                        )
                    })
                }
                return@flatMap Single.just(false)
            }
    }

    fun downloadWithVersion(guid: String, supportVersion: String): Single<Boolean> =
        Single.just(0).flatMap {
            val metadata = QuaviRioMetadataDao.queryMetadata(getDatabase(), -1, guid)
            if (metadata == null) {
                return@flatMap fetchTemplateMetadata(guid, supportVersion)
            } else if (CommonUtils.isPlayStoreBuild() || metadata.isFreeTry) {
                // A local hit passes no callback, so onTemplateDownloaded is not called on this
                // path.
                return@flatMap downloadAnimation(metadata, null)
            } else {
                return@flatMap Single.just(false)
            }
        }.subscribeOn(Schedulers.io())

    private fun downloadAnimation(metadata: QuaviRioMetadata, action: Runnable?): Single<Boolean> {
        try {
            val templateFolder = AnimationMultiLayer.getQuaviRioFolder()
            // File(...).name keeps only the last path segment of guid + ".zip". The folder string
            // is concatenated directly, so for guid "abc" the zip is the folder string followed by
            // "abc.zip".
            val toDownload = File(templateFolder + File(metadata.guid + ".zip").name)
            val downloadSingle = AnimatedHelper.createDownload(
                metadata.downloadUri.toString(),
                toDownload.name,
                toDownload.parent,
                CommonUtils.getDownloadKey("animation_" + metadata.guid),
                metadata.downloadFileSize,
                NetworkTaskManager.TaskPriority.NORMAL
            )
            return downloadSingle.toSingle().map { fileValue: KeyValue.FileValue ->
                val destFile = File(AnimationMultiLayer.getQuaviRioFolder() + metadata.guid)
                try {
                    ZipUtils.unzip(destFile, fileValue.file)
                    if (fileValue.file.exists()) {
                        // Reached only if unzip did not throw, so a failed unzip leaves the zip in
                        // place.
                        QueryConstants.deleteFile(fileValue.file)
                    }
                    action?.run()
                    true
                } catch (e: Exception) {
                    Log.errorWithThrowable(logTag, "create download error!", e)
                    false
                }
            }
        } catch (e: Exception) {
            Log.errorWithThrowable(logTag, "*create download error!", e)
            return Single.error(e)
        }
    }
}
