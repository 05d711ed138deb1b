package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities

import android.webkit.MimeTypeMap
import androidx.annotation.WorkerThread
import app.network.response.AdResponse
import com.torletro.youcammakeup.utility.StoreAppUtils
import com.pf.common.android.PackageUtils
import com.pf.common.network.DownloadHandles
import com.pf.common.network.KeyValue
import com.pf.common.network.NetworkTaskManager
import com.pf.common.utility.ModelPathDecoders as DatabasePreferences
import com.pf.common.utility.DatabaseSharedPreferences
import com.pf.common.utility.FileUtils
import com.pf.common.utility.Log
import com.pf.common.utility.StringUtils
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.schedulers.Schedulers
import com.torletro.youcammakeup.utility.networkcache.JsonConverter
import org.reactivestreams.Publisher
import java.io.File
import java.net.URI
import java.util.concurrent.TimeUnit

class FeatureNoticeRepository(id: String) {

    /**
     * Preference file is PREF_FILENAME plus the id, so each id keeps its own show times, indexes,
     * cached result and file paths. Created on first access.
     */
    val preferences: DatabasePreferences by lazy { createPreferences(id) }

    /**
     * One instance per mode, reused across loads: buildNoticeObject writes into it rather than
     * creating a new one.
     */
    val photoNotice: FeatureNoticeObject by lazy { createPhotoNotice() }
    val liveNotice: FeatureNoticeObject by lazy { createLiveNotice() }

    /**
     * Save the last show time for the given [FeatureNoticeMode] to preference.
     */
    fun saveShowTime(timeStamp: Long, mode: FeatureNoticeMode): Completable {
        // The value is written on the io scheduler; the map result (whether it changed) is dropped
        // by ignoreElement.
        return Single.just(timeStamp)
                .observeOn(Schedulers.io())
                .map { time ->
                    when (mode) {
                        // Every mode except PHOTO shares the live keys.
                        FeatureNoticeMode.PHOTO -> preferences.putLongIfChanged(KEY_LAST_SHOW_TIME_FOR_PHOTO, time)
                        else -> preferences.putLongIfChanged(KEY_LAST_SHOW_TIME_FOR_LIVE, time)
                    }
                }
                .ignoreElement()
    }

    /**
     * Save the post index for the given [FeatureNoticeMode] to preference.
     */
    fun savePostIndex(newIndex: Int, mode: FeatureNoticeMode): Completable {
        return Single.just(newIndex)
                .observeOn(Schedulers.io())
                .map { index ->
                    when (mode) {
                        // Every mode except PHOTO shares the live keys.
                        FeatureNoticeMode.PHOTO -> preferences.putIntIfChanged(KEY_POST_INDEX_FOR_PHOTO, index)
                        else -> preferences.putIntIfChanged(KEY_POST_INDEX_FOR_LIVE, index)
                    }
                }
                .ignoreElement()
    }

    fun setupFeatureNotice(
            postList: List<AdResponse.AdPost>,
            postIndex: Int,
            mode: String,
            featureNoticeObject: FeatureNoticeObject
    ): Single<FeatureNoticeObject> {
        Log.debug(TAG, "setupFeatureNoticeObject(): postIndex = $postIndex, mode = $mode")
        // The filter uses mode.key strings matched against each post's appearsIn list.
        val post = Observable.fromIterable(postList)
                .filter { filterPost(mode, it) }
                .toList()
                .flatMap { filteredList ->
                    // Build up the [FeatureNoticeObject] by the post index.
                    buildNoticeObject(postIndex, featureNoticeObject, this, filteredList)
                }
        return post
    }

    /**
     * Load to build up [FeatureNoticeObject] which is for the given [FeatureNoticeMode] by reading cached [AdResponse.AdGroup].
     */
    fun loadFeatureNotice(mode: FeatureNoticeMode): Single<FeatureNoticeObject> {
        return readCacheAsync()
                .observeOn(Schedulers.io())
                // Setup the posts to build up the [FeatureNoticeObject] to be served as a feature notice.
                .flatMap { result -> setupPost(mode, this, result) }
    }

    fun cacheAndDownload(result: AdResponse.AdGroup): Completable {
        // Caching and the start of downloads run on the io scheduler.
        return Single.fromCallable { cacheAndGetPosts(result, this) }
                .subscribeOn(Schedulers.io())
                // Proceed banner download with the extracted post list.
                .flatMapPublisher { postList -> downloadBannerMediaFile(this, postList) }
                .ignoreElements()
                .doOnComplete { markFileCompleted() }
    }

    @WorkerThread
    fun markFileCompleted() {
        preferences.putBooleanIfChanged(KEY_IS_FILE_COMPLETED, true)
    }

    @WorkerThread
    fun isFileCompleted(): Boolean = preferences.getBoolean(KEY_IS_FILE_COMPLETED, false)

    /**
     * Get the [AdResponse.AdDialog.lastModified] that was saved with the cached result.
     */
    @get:WorkerThread
    val overallLastModified: Long
        get() = preferences.getLong(KEY_OVERALL_LAST_MODIFIED, TIME_STAMP_INIT)

    /**
     * Clear the preference and reset the download folder.
     */
    @WorkerThread
    fun resetDownloadFolder() {
        // Called again after the folder step so any entries written in between are cleared too.
        preferences.clearAll()

        val downloadFolder = File(DownloadFolderHelper.getFeatureNoticeDownloadFileFolderPath())
        // Deletion only runs when the folder does not already exist; an existing folder and its
        // files are left in place.
        if (!downloadFolder.exists()) {
            FileUtils.deleteRecursively(downloadFolder)
        }
        preferences.clearAll()
    }

    /**
     * Download the media file of the given URL and save it in the feature notice download folder under the given file name.
     */
    fun downloadFile(fileUrl: String, cacheFileName: String): Single<KeyValue.FileValue> {
        val downloadFile = DownloadFolderHelper.getFeatureNoticeDownloadFileFolderPath()
        val folder = File(downloadFile)
        // mkdir creates only the last level; a missing parent folder makes it return false and the
        // download then fails.
        if (!folder.exists()) {
            folder.mkdir()
        }

        // The folder path is joined to the file name directly, so it must end with a separator.
        val file = File(downloadFile + cacheFileName)
        // A new NetworkTaskManager is built for every file.
        val newTaskSingle: Single<KeyValue.FileValue> = DownloadHandles.DownloadHandleBuilder()
                .setUri(URI.create(fileUrl))
                .setFile(file)
                .setPriority(NetworkTaskManager.TaskPriority.NORMAL)
                .build(NetworkTaskManager())
                .observeDefault()

        return newTaskSingle
    }

    fun readCacheAsync(): Single<AdResponse.AdGroup> {
        return Single.fromCallable { readCachedResult(this) }
                .subscribeOn(Schedulers.io())
    }

    companion object {

        private const val TAG = "FeatureNoticeStructure"

        private const val PREF_FILENAME = "FeatureNoticeStructureDataPreference"
        private const val KEY_LAST_SHOW_TIME_FOR_PHOTO = "lastShowTimeForPhoto"
        private const val KEY_LAST_SHOW_TIME_FOR_LIVE = "lastShowTimeForLive"
        private const val KEY_POST_INDEX_FOR_PHOTO = "postIndexForPhoto"
        private const val KEY_POST_INDEX_FOR_LIVE = "postIndexForLive"
        private const val KEY_OVERALL_LAST_MODIFIED = "overall_lastModified"
        private const val KEY_CACHE_RESULT = "cacheResult"
        private const val KEY_IS_FILE_COMPLETED = "isFileCompleted"
        private const val IMAGE = "IMAGE"
        private const val VIDEO = "VIDEO"
        /**
         * Marks "never saved" for show times and lastModified.
         */
        private const val TIME_STAMP_INIT = -1L

        /*
        Check if the post is the one which needs to be included into [FeatureNoticeObject] list.
         */
        private fun filterPost(mode: String, post: AdResponse.AdPost): Boolean {
            // Outside Google Play builds premium posts are dropped as well; otherwise only
            // appearsIn decides.
            return if (PackageUtils.isNotGooglePlay()) {
                post.appearsIn.contains(mode) && !post.isPremium
            } else post.appearsIn.contains(mode)
        }

        /**
         * @return [Single] of [FeatureNoticeObject] which is composed by the given [AdResponse.AdPost] in the [List].
         * The given [List] of [AdResponse.AdPost] needs to be ready for serving as a box of a [FeatureNoticeObject] list which are filtered to compose a suitable list.
         */
        private fun buildNoticeObject(index: Int, notice: FeatureNoticeObject, repo: FeatureNoticeRepository, postList: List<AdResponse.AdPost>): SingleSource<FeatureNoticeObject> {
            // An index past the filtered list (all posts filtered out, or index saved against a
            // longer list) yields an empty object instead of an IndexOutOfBoundsException.
            if (index >= postList.size) return Single.just(FeatureNoticeObject())

            var noticeObject = notice
            with(noticeObject) {
                postIndex = index

                val post = postList[postIndex]
                title = post.topTitle
                imageUrl = post.topSubTitle
                linkUrl = post.dialogTitleHtml
                actionText = post.dialogSubTitleHtml
                description = post.btnText
                isEnabled = post.isWithCloseBtn
                adUnitId = post.adUnitItemID
                subtitle = post.actionURL
                // Paths are read under adUnitId plus IMAGE or VIDEO, the same keys
                // downloadBannerMediaFile writes; a missing entry gives an empty string.
                downloadedImagePath = repo.preferences.getString(adUnitId + IMAGE, "").toString()
                downloadedVideoPath = repo.preferences.getString(adUnitId + VIDEO, "").toString()
            }

            Log.debug(TAG, "setupFeatureNoticeObject(): downloadedImagePath = ${noticeObject.downloadedImagePath}, downloadedVideoPath = ${noticeObject.downloadedVideoPath}")
            // True when at least one stored path is non-empty.
            noticeObject.needsDownload = !StringUtils.isEmpty(noticeObject.downloadedImagePath) || !StringUtils.isEmpty(noticeObject.downloadedVideoPath)

            return Single.just(noticeObject)
        }

        /**
         * Setup the [FeatureNoticeObject] which are used as a feature notice to the caller by the given [mode] if it meets the needs.
         * A feature notice is served again only when [AdResponse.AdDialog.showOncePerDay] days have passed since it was last shown.
         */
        private fun setupPost(mode: FeatureNoticeMode, repo: FeatureNoticeRepository, result: AdResponse.AdGroup): SingleSource<FeatureNoticeObject> {
            Log.debug(TAG, "setupPost(): result.adUnitItems = $result.adUnitItems")
            if (result.adUnitItems.isEmpty()) return Single.just(FeatureNoticeObject())

            // Only the first ad unit is read, and it is cast to AdDialog; a different first item
            // throws ClassCastException inside the Single.
            val dialog = result.adUnitItems[0] as AdResponse.AdDialog
            val posts = dialog.posts
            var postIndex = when (mode) {
                FeatureNoticeMode.PHOTO -> repo.preferences.getInt(KEY_POST_INDEX_FOR_PHOTO, 0)
                else -> repo.preferences.getInt(KEY_POST_INDEX_FOR_LIVE, 0)
            }
            var noticeObject = when (mode) {
                FeatureNoticeMode.PHOTO -> repo.photoNotice
                else -> repo.liveNotice
            }

            val that = Single.just(FeatureNoticeObject())
            val showOnceDaySequence = dialog.showOncePerDay
            val lastShowTime = when (mode) {
                FeatureNoticeMode.PHOTO -> repo.preferences.getLong(KEY_LAST_SHOW_TIME_FOR_PHOTO, TIME_STAMP_INIT)
                else -> repo.preferences.getLong(KEY_LAST_SHOW_TIME_FOR_LIVE, TIME_STAMP_INIT)
            }
            val currentTime = System.currentTimeMillis()
            Log.debug(TAG, "setupPost(): lastShowTime = $lastShowTime")
            Log.debug(TAG, "setupPost(): showOnceDaySequence = $showOnceDaySequence")

            // A mode that was never shown has no last show time, so the day interval is skipped
            // and the post at the stored index is served at once.
            if (lastShowTime == TIME_STAMP_INIT) return repo.setupFeatureNotice(posts, postIndex, mode.key, noticeObject)

            // A last show time later than the current clock (clock moved back) never serves.
            // Example: showOnceDaySequence 3 gives an interval of 259200000 ms.
            if (currentTime > lastShowTime &&
                    StoreAppUtils.isRequestExpired(lastShowTime, TimeUnit.DAYS.toMillis(showOnceDaySequence.toLong()))) {
                return repo.setupFeatureNotice(posts, postIndex, mode.key, noticeObject)
            }

            // Too soon since the last show: an empty FeatureNoticeObject is emitted, not an error.
            return that
        }

        /**
         * Cache the result and reset the downloads if it is newer, and then return its [AdResponse.AdPost] list.
         */
        private fun cacheAndGetPosts(result: AdResponse.AdGroup, repo: FeatureNoticeRepository): List<AdResponse.AdPost> {
            // Throws on an empty adUnitItems list or a first item that is not an AdDialog; the
            // error goes to the Completable from cacheAndDownload.
            val dialog = result.adUnitItems[0] as AdResponse.AdDialog
            val posts = dialog.posts
            val lastSavedOverallMs = repo.preferences.getLong(KEY_OVERALL_LAST_MODIFIED, TIME_STAMP_INIT)
            // Runs on first cache or when the server lastModified is strictly newer; an equal
            // value keeps the old cache and downloaded paths.
            if (TIME_STAMP_INIT == lastSavedOverallMs || dialog.lastModified > lastSavedOverallMs) {
                // Clears all preferences, including show times, post indexes and file paths,
                // before the new lastModified and JSON are stored, so those writes must come after
                // it.
                repo.resetDownloadFolder()
                repo.preferences.putLongIfChanged(KEY_OVERALL_LAST_MODIFIED, dialog.lastModified)
                repo.preferences.putStringIfChanged(KEY_CACHE_RESULT, JsonConverter.GsonHelper.toJson(result))
            }
            return posts
        }

        /**
         * Download banner file and then just write down the file path as preference key/value pair for further use.
         */
        private fun downloadBannerMediaFile(repo: FeatureNoticeRepository, postList: List<AdResponse.AdPost>): Publisher<Boolean> {
            val downloadTaskSingleList = ArrayList<Single<Boolean>>()
            for (post in postList) {
                val adUnitId = post.adUnitItemID
                // Looked up under the bare adUnitId, while successful downloads are stored under
                // adUnitId plus IMAGE or VIDEO.
                val existedFilePath = repo.preferences.getString(adUnitId, "").toString()
                Log.debug(TAG, "requestFeatureNotices(): existedFilePath = $existedFilePath")
                if (!StringUtils.isEmpty(existedFilePath) && File(existedFilePath).exists()) continue

                val postImages = post.bannerImageList
                for (adMediaParts in postImages) {
                    val part = adMediaParts
                    // A media part with a non-empty image is fetched as an image; only otherwise
                    // is its video URL used.
                    var isImage = part.image.length > 0

                    val fileUrl = if (isImage) part.image else part.video
                    val extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl)
                    // File name is the adUnitId plus the URL extension, so each post writes one
                    // file per media type, and several parts of the same type target the same
                    // name.
                    val downloadTaskSingle = repo.downloadFile(fileUrl, adUnitId + "." + extension)
                            .map { report ->
                                Log.debug(TAG, "downloadBannerMediaFile(): Download success, adUnitId = $adUnitId")
                                val keySuffix = if (isImage) IMAGE else VIDEO
                                repo.preferences.putStringIfChanged(adUnitId + keySuffix, report.value.absolutePath)
                                true
                            }
                    downloadTaskSingleList.add(downloadTaskSingle)
                }
            }

            Log.debug(TAG, "downloadBannerMediaFile(): downloadTaskSingleList.size = ${downloadTaskSingleList.size}")
            // Downloads run one after another in list order; the first failure ends the stream, so
            // markFileCompleted does not run and later files are skipped.
            return Single.concat(downloadTaskSingleList)
        }

        private fun readCachedResult(repo: FeatureNoticeRepository): AdResponse.AdGroup {
            val cachePolicy = repo.preferences.getString(KEY_CACHE_RESULT, "")
            // No cached JSON yields an empty AdGroup, which setupPost turns into an empty notice.
            if (StringUtils.isEmpty(cachePolicy)) return AdResponse.AdGroup()

            return JsonConverter.GsonHelper.fromJson(cachePolicy, AdResponse.AdGroup::class.java)
        }

        private fun createPreferences(id: String): DatabasePreferences {
            val preferences = DatabaseSharedPreferences.getInstance(PREF_FILENAME + id)
            return DatabasePreferences(preferences)
        }

        private fun createPhotoNotice(): FeatureNoticeObject {
            return FeatureNoticeObject()
        }

        private fun createLiveNotice(): FeatureNoticeObject {
            return FeatureNoticeObject()
        }
    }

    /**
     * Holds the data of one post to be shown as a feature notice, together with the paths of its downloaded media files.
     */
    class FeatureNoticeObject {
        var postIndex: Int = 0
        var isEnabled: Boolean = false
        var needsDownload: Boolean = false

        //It is the topTitle of the post
        var title: String = ""

        //It is the topSubTitle of the post
        var imageUrl: String = ""

        //It is the dialogTitleHtml of the post
        var linkUrl: String = ""

        //It is the dialogSubTitleHtml of the post
        var actionText: String = ""

        //It is the btnText of the post
        var description: String = ""

        //It is the adUnitItemID of the post
        var adUnitId: String = ""

        //It is the actionURL of the post
        var subtitle: String = ""

        //The downloaded image file path of [adUnitId]
        var downloadedImagePath: String = ""

        //The downloaded video file path of [adUnitId]
        var downloadedVideoPath: String = ""
    }
}
