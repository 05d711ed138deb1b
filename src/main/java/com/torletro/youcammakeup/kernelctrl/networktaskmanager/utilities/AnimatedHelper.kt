package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities

import app.feature.EffectFragment
import app.multilayer.AnimationFragment
import app.multilayer.DatabaseHelper
import com.torletro.youcammakeup.database.ymk.types.CollageLayoutType
import com.torletro.youcammakeup.database.ymk.types.CollageType
import com.torletro.youcammakeup.database.ymk.types.OrderType
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct
import com.torletro.youperfect.database.more.types.CategoryType
import com.pf.common.network.DownloadHandles
import com.pf.common.network.DownloadTask
import com.pf.common.network.FileDownloader
import com.pf.common.network.NetworkTaskManager
import filter.OrderFilter
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import quavirio.QuaviRioDao
import java.io.File
import java.net.URI

/**
 * The animation room's shared state and helpers: the download folder and download handles of
 * animated templates, the premium ids in use (primary: the effect, secondary: the stickers) and
 * the editor's query of the animated templates on the device.
 */
object AnimatedHelper {
    private var primaryId = ""
    private var secondaryId = ""
    private var animationQuery: Single<Boolean>? = null

    /** The app's download folder with a trailing separator. */
    @JvmStatic
    fun getBaseDirectory(): String = DownloadFolderHelper.getDownloadFolder() + File.separator

    @JvmStatic
    fun getPrimaryId(): String = primaryId

    @JvmStatic
    fun getSecondaryId(): String = secondaryId

    /** Forgets the premium ids when the animation room closes. */
    @JvmStatic
    fun reset() {
        primaryId = ""
        secondaryId = ""
    }

    /**
     * A download of url into folder/fileName under the given key (DownloadHandles.findHandle finds
     * it while it runs).
     */
    @JvmStatic
    fun createDownloadHandle(
        url: String, fileName: String, folder: String?, key: DownloadTask.TaskKey, fileSize: Int,
        priority: NetworkTaskManager.TaskPriority
    ): FileDownloader {
        val file = File(folder, fileName)
        file.parentFile?.mkdirs()
        return DownloadHandles.DownloadHandleBuilder()
            .setUri(URI.create(url))
            .setFile(file)
            .setKey(key)
            .setPriority(priority)
            .setConcurrency(fileSize)
            .build(NetworkTaskManagerProvider.getNetworkTaskManager())
    }

    /**
     * After a sticker is put on the photo: the premium stickers on it become the secondary id, and a
     * premium sticker added by a user who has not purchased opens the purchase preview.
     */
    @JvmStatic
    fun handleStickerAdded(
        stickerItems: List<EffectFragment.StickerItem>, premiumGuids: Set<String>,
        rootFragment: AnimationFragment, addedGuid: String
    ) {
        secondaryId = premiumGuids.joinToString(",")
        if (!premiumGuids.contains(addedGuid) || IAPInfo.getInstance().hasPurchased()) return
        val info = IAPStruct.PayloadPreviewInfo()
        info.guid = addedGuid
        info.thumbnail = stickerItems.firstOrNull { it.guid == addedGuid }?.localPath
        info.type = "Animation"
        info.sourceType = "photoedit_animation_sticker"
        info.backAction = "hide"
        info.limit_times = CloudExportHelper.animationStatus
        rootFragment.previewPayload(info)
    }

    /**
     * Looks up the animated stickers stored on the device (the sticker picker's query); true when
     * there is any. The result is kept until resetAnimationQuery().
     */
    @JvmStatic
    @Synchronized
    fun queryAnimations(): Single<Boolean> {
        return animationQuery ?: Single.fromCallable {
            val db = DatabaseHelper.getDatabase()!!
            QuaviRioDao.countTemplates(
                db, OrderFilter(OrderType.Download, CategoryType.ANIMATEDCONTENT, CollageType.NONE, CollageLayoutType.STICKER)
            ) > 0
        }.subscribeOn(Schedulers.io()).cache().also { animationQuery = it }
    }

    @JvmStatic
    @Synchronized
    fun resetAnimationQuery() {
        animationQuery = null
    }
}
