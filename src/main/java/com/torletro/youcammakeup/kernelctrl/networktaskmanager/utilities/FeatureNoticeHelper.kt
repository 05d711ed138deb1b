/*
 * Keeps two on-disk FeatureNoticeRepository buffers and a pointer to the one that readers use, so
 * that a newer notice can be downloaded into the other buffer without disturbing the one in use. A
 * cached init step runs once per process. If the app version changed, it resets both buffers and
 * the preferences; it then points at the completed or newer buffer and resets the other one if it
 * is older. refreshNotices waits for init, gets the ad group from a one-day preference cache or
 * the network, and downloads it into the alternate buffer when it is newer. The save and load
 * methods also wait for init and then act on buffers[currentPointer].
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities

import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit
import com.torletro.youcammakeup.utility.StoreAppUtils
import com.torletro.youcammakeup.utility.VersionUtils
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.pf.common.utility.ModelPathDecoders as DatabasePreferences
import com.pf.common.utility.DatabaseSharedPreferences
import com.pf.common.utility.Log
import com.pf.common.utility.StringUtils
import com.torletro.youcammakeup.utility.networkcache.JsonConverter
import io.reactivex.Completable
import io.reactivex.Single
import app.network.response.AdResponse.AdGroup
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object FeatureNoticeHelper {
    private const val LOG_TAG = "FeatureNoticeHelper"
    private const val KEY_lastRequestTime = "lastRequestTime"
    private const val KEY_lastRequestAppVersion = "lastRequestAppVersion"
    private const val KEY_cacheResult = "cacheResult"

    /**
     * A synchronized list with exactly two entries; index 0 and index 1 are the two buffers that
     * flip alternates between.
     */
    private val bufferListLazy = lazy { createBuffers() }
    private val buffers by bufferListLazy

    private val preferencesLazy = lazy { createPreferences() }
    private val preferences by preferencesLazy

    /**
     * The indicator of current buffer list.
     *
     */
    @Volatile
    private var currentPointer = 0

    /**
     * Lazy, so the Completable is built on first use, and cache() makes its action run only once
     * per process.
     */
    private val initPointerLazy = lazy { createInitPointerCompletable() }

    private val initPointerCompletable by initPointerLazy

    private fun createInitPointerCompletable(): Completable =
        Completable.fromAction {
            val pref = preferences
            val lastRequestAppVersion = pref.getString(KEY_lastRequestAppVersion, "")
            val isSameVersion = Globals.getAppVersion() == lastRequestAppVersion

            if (!isSameVersion) {
                buffers[0].resetDownloadFolder()
                buffers[1].resetDownloadFolder()
                pref.clearAll()
            }

            Log.debug(LOG_TAG, "initPointerSingle(): bufferList[0].isFileCompleted() = ${buffers[0].isFileCompleted()}")
            Log.debug(LOG_TAG, "initPointerSingle(): bufferList[1].isFileCompleted() = ${buffers[1].isFileCompleted()}")

            // Choice of pointer: if both buffers are complete, buffer0 is picked only if it is
            // strictly newer (200 vs 100 gives 0, equal times give 1). If neither is complete, 0
            // is picked. If only one is complete, that one is picked.
            val buffer0 = buffers[0]
            val buffer1 = buffers[1]

            // To find which file is completed
            currentPointer =
                if (buffer0.isFileCompleted() && buffer1.isFileCompleted()) {
                    // If both files are completed, the newer one will be selected.
                    if (buffer0.overallLastModified > buffer1.overallLastModified)
                        0
                    else
                        1
                } else {
                    if (!buffer0.isFileCompleted() && !buffer1.isFileCompleted()) {
                        // If neither file is completed, start from 0st as default.
                        0
                    } else {
                        // Pointer to the completed one.
                        if (buffer0.isFileCompleted()) 0 else 1
                    }
                }

            // Reset the other buffer if it is older than the current one.
            if (buffers[currentPointer].overallLastModified > buffers[currentPointer flip 1].overallLastModified) {
                // Example: pointer 1 last modified at 200 and buffer0 at 100 resets buffer0; with
                // equal times neither buffer is reset.
                buffers[currentPointer flip 1].resetDownloadFolder()
            }
        }
            .subscribeOn(Schedulers.io())
            .cache()

    /**
     * Lets at most one download start while it is true; compareAndSet sets it before a download
     * and the error handler clears it.
     */
    private val requestRunningLazy = lazy { createRequestRunningFlag() }
    private val requestRunning by requestRunningLazy

    private fun createRequestRunningFlag() = AtomicBoolean()

    private fun createBuffers(): List<FeatureNoticeRepository> {
        val list = Collections.synchronizedList(ArrayList<FeatureNoticeRepository>())
        list.add(FeatureNoticeRepository("0"))
        list.add(FeatureNoticeRepository("1"))
        return list
    }

    /**
     * Requests the feature notice when it is due and, if it is newer than the current one,
     * downloads it into the alternate buffer.
     *
     * @return Completable which describes the status of the request.
     */
    @JvmStatic
    fun refreshNotices(): Completable {
        /*
         Use AtomicBoolean to make sure that there is only one request running at a time.
         Use AtomicInteger to indicate which feature notice file should it be written.
         Use List to indicate last modified time of two bufferFile respectively.
         */
        val lastModificationTimeList = Collections.synchronizedList(ArrayList<Long>())
        // Holds a copy of currentPointer taken after init, so this whole refresh works against one
        // buffer even if the pointer changes meanwhile.
        val pointer = AtomicInteger()
        return initPointerCompletable
            .andThen(
                Completable.fromAction {
                    pointer.set(currentPointer)
                    Log.debug(LOG_TAG, "initFeatureNotice(): currentPointer = $pointer")

                    // Added in index order, so lastModificationTimeList[n] is the time of
                    // buffers[n] as it was when the refresh started.
                    lastModificationTimeList += buffers[0].overallLastModified
                    lastModificationTimeList += buffers[1].overallLastModified
                    Log.debug(LOG_TAG, "initFeatureNotice(): lastModificationTimeList = $lastModificationTimeList")
                })
            .subscribeOn(Schedulers.io())
            .andThen(getRequestResult())
            .flatMapCompletable { result: AdGroup ->
                val currentPointerValue = pointer.get()
                // Skips when the group has no items or its first item is not newer than the
                // current buffer. Example: current 500 with item 500 is skipped, item 600 is
                // downloaded.
                if (result.adUnitItems.isEmpty() ||
                    result.adUnitItems[0].lastModified <= lastModificationTimeList[currentPointerValue]) {
                    Completable.complete()
                } else {
                    // Only the caller that flips the flag from false to true downloads; the others
                    // complete at once.
                    if (!requestRunning.compareAndSet(false, true)) {
                        Completable.complete()
                    } else {
                        // Writes into the other buffer, so the buffer that readers use stays
                        // untouched during the download.
                        buffers[currentPointerValue flip 1].cacheAndDownload(result)
                            .andThen(Completable.fromAction {
                                // The pointer switches right away only when the current buffer's
                                // time was -1 and the download completed. Otherwise the new buffer
                                // is picked at the next init, since init prefers the newer of two
                                // completed buffers.
                                if (lastModificationTimeList[currentPointerValue] == -1L) {
                                    if (buffers[currentPointerValue flip 1].isFileCompleted()) {
                                        switchCurrentBufferPointer()
                                    }
                                }
                            })
                            .doOnError { error ->
                                Log.errorWithThrowable(LOG_TAG, "error(): ", error)
                                requestRunning.set(false)
                            }
                    }
                }
            }
    }

    /**
     * (this + times) % 2: 0 flip 1 is 1, 1 flip 1 is 0, and flipping by 2 leaves the index
     * unchanged.
     */
    private infix fun Int.flip(times: Int) = (this + times) % 2

    private fun getRequestResult(): Single<AdGroup> {
        // The ad unit id depends on VersionUtils.shouldShowOpeningTutorial.
        val adUnitIds =
            if (VersionUtils.shouldShowOpeningTutorial()) listOf("upgrade_user_feature_notice") else listOf("new_user_feature_notice")
        Log.debug(LOG_TAG, "getRequestResult(): isUpgradeUser() = ${VersionUtils.shouldShowOpeningTutorial()}")

        return isRequestDueSingle()
            .flatMap { resolveResult(adUnitIds, it) }
    }

    /**
     * Goes to the network when the request is due or no JSON is cached; otherwise it decodes the
     * cached AdGroup.
     */
    private fun resolveResult(list: List<String>, isCacheExpired: Boolean) =
        if (isCacheExpired) {
            requestResult(list)
        } else {
            val cacheResult = preferences.getString(KEY_cacheResult, "")
            if (StringUtils.isEmpty(cacheResult)) {
                requestResult(list)
            } else {
                Single.just<AdGroup>(JsonConverter.gson.fromJson(cacheResult, AdGroup::class.java))
            }
        }

    private fun isRequestDueSingle() =
        Single.fromCallable { isRequestDue() }
            .subscribeOn(Schedulers.io())

    /**
     * Due when no request time is stored (-1), or when the clock is ahead of it and a day has
     * passed.
     */
    private fun isRequestDue(): Boolean {
        val pref = preferences
        val lastRequestTime = pref.getLong(KEY_lastRequestTime, -1)
        val currentTimeMillis = System.currentTimeMillis()
        return lastRequestTime == (-1).toLong() || (currentTimeMillis > lastRequestTime &&
            StoreAppUtils.isRequestExpired(lastRequestTime, TimeUnit.DAYS.toMillis(1)))
    }

    private fun requestResult(adUnitIds: List<String>) =
        Factory.getAdGroups(adUnitIds, null, null, ChannelUnit.currentChannel)
            .map { resultList: List<AdGroup> -> cacheResult(resultList) }

    /**
     * Time, app version and JSON are stored only when the first group has items. The first group
     * is returned in any case, so an empty list makes resultList[0] throw and the Single fails.
     */
    private fun cacheResult(resultList: List<AdGroup>): AdGroup {
        if (resultList.size > 0 && resultList[0].adUnitItems.isNotEmpty()) {
            val pref = preferences
            pref.putLongIfChanged(KEY_lastRequestTime, System.currentTimeMillis())
            pref.putStringIfChanged(KEY_lastRequestAppVersion, Globals.getAppVersion())
            pref.putStringIfChanged(KEY_cacheResult, JsonConverter.gson.toJson(resultList[0]))
        }
        return resultList[0]
    }

    private fun createPreferences(): DatabasePreferences {
        return DatabasePreferences(DatabaseSharedPreferences.getInstance("${LOG_TAG}_result_json"))
    }

    /**
     * The alterative file will be switch and named as current pointer
     *
     * @see currentPointer
     */
    private fun switchCurrentBufferPointer() {
        Log.debug(LOG_TAG, "switchCurrentBufferPointer()")
        // currentPointer is volatile, and the readers defer their lookup until subscription, so
        // they use the buffer switched to here.
        currentPointer = currentPointer flip 1
    }

    /**
     * These read currentPointer after init has run, so the buffer is picked from the initialized
     * pointer value.
     */
    @JvmStatic
    fun saveShowTime(time: Long, mode: FeatureNoticeMode): Completable =
        initPointerCompletable
            .andThen(Completable.defer { buffers[currentPointer].saveShowTime(time, mode) })

    /**
     * Completable.defer reads currentPointer only after init has completed, as in saveShowTime.
     */
    @JvmStatic
    fun savePostIndex(index: Int, mode: FeatureNoticeMode): Completable =
        initPointerCompletable
            .andThen(Completable.defer { buffers[currentPointer].savePostIndex(index, mode) })

    /**
     * Loads from the buffer that is current when init finishes, not when this method is called.
     */
    @JvmStatic
    fun loadNotice(mode: FeatureNoticeMode): Single<FeatureNoticeRepository.FeatureNoticeObject> =
        initPointerCompletable
            .andThen(Single.defer { buffers[currentPointer].loadFeatureNotice(mode) })
}
