/*
 * Keeps a stored list of unseen generated packs, each stamped with the time it was added, and
 * turns packs whose waiting period has passed into notifications. The add and remove calls parse
 * JSON into packs, then merge or filter the stored snapshot inside a coroutine, save it, drop the
 * cached notification list and reply success. getNextNotification first prunes avatar packs whose
 * receipt is no longer among the stored order ids, rebuilds the cache when it is empty and hands
 * back its first entry. removeReadyPacks deletes packs whose delay has passed. The coroutines and
 * removeReadyPacks share one single-thread dispatcher, so their load-modify-save steps run one at
 * a time.
 */
package com.torletro.youcammakeup.utility.ainotification

import androidx.annotation.VisibleForTesting
import app.preferences.AppSettings
import com.torletro.youcammakeup.flutter.AiNotificationCallbackApi
import com.torletro.youcammakeup.flutter.VoidReply
import com.torletro.youcammakeup.utility.MagicAvatarHelper
import com.google.gson.GsonBuilder
import com.pf.common.utility.Log
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AINotificationResultUtility : AiNotificationCallbackApi {
    private const val TAG = "AINotificationResultUtility"
    /**
     * One thread means the coroutines launched here and removeReadyPacks never interleave their
     * read-modify-write of the stored snapshot and the cache. The SupervisorJob keeps one failed
     * coroutine from cancelling the scope.
     */
    private val singleThreadDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val scope = CoroutineScope(SupervisorJob() + singleThreadDispatcher)
    /**
     * A pack becomes ready once this long has passed since its timestamp; credit pack types wait
     * the longer value below.
     */
    private val normalDelayMillis = TimeUnit.MINUTES.toMillis(10)
    private val extendedDelayMillis = TimeUnit.MINUTES.toMillis(30)

    // cached ready notifications, cleared whenever the stored packs change
    private var pendingNotifications: List<StatusResultInform>? = null

    /**
     * Parsing runs on the caller's thread, so malformed JSON throws here before anything is
     * launched and result is never answered. The timestamp is taken at call time, not when the
     * coroutine runs. New packs are appended without checking for receipt ids that are already
     * stored.
     */
    override fun addUnseenPack(aiTypeToUnseenPacks: String, result: VoidReply) {
        Log.debug(TAG, "start addUnseenPack: $aiTypeToUnseenPacks")
        val newPacks: List<AiAvatarPackData> =
            AiAvatarPackData.buildPacks(
                GsonBuilder().create().fromJson(
                    aiTypeToUnseenPacks,
                    GenAIPackDataJsonModel::class.java
                )
            )
        Log.debug(TAG, "newPacks: $newPacks")
        val now = System.currentTimeMillis()
        val stampedNewPacks = newPacks.map {
            it.copy(timestamp = now)
        }
        scope.launch {
            val data = mutableListOf<AiAvatarPackData>()
            loadPackSnapshot()?.list?.let(data::addAll)
            data.addAll(stampedNewPacks)
            val model = GenAIPackOrderJsonModel(data)
            savePackSnapshot(model)
            // Clearing after the save makes the next getNextNotification rebuild from the updated
            // list instead of a stale cache.
            clearPendingNotifications()
            Log.debug(TAG, "Finish addUnseenPack: $aiTypeToUnseenPacks")
            result.onSuccess()
        }
    }

    override fun removeUnseenPack(aiTypeToUnseenPacks: String, result: VoidReply) {
        Log.debug(TAG, "start removeUnseenPack: $aiTypeToUnseenPacks")
        val packsToRemove: List<AiAvatarPackData> =
            AiAvatarPackData.buildPacks(
                GsonBuilder().create().fromJson(
                    aiTypeToUnseenPacks,
                    GenAIPackDataJsonModel::class.java
                )
            )
        // Only the keys are used, so every stored pack with a matching receiptId is removed
        // whatever its other fields. Duplicate ids in the input collapse harmlessly.
        val removedPackReceiptIds =
            packsToRemove.associateBy(keySelector = { it.receiptId }, valueTransform = { it })
        scope.launch {
            // With nothing stored, an empty list is saved.
            val data: List<AiAvatarPackData> =
                loadPackSnapshot()?.list?.filter { !removedPackReceiptIds.containsKey(it.receiptId) }
                    ?: listOf()
            val model = GenAIPackOrderJsonModel(data)
            savePackSnapshot(model)
            clearPendingNotifications()
            result.onSuccess()
            Log.debug(TAG, "Finish removeUnseenPack: $aiTypeToUnseenPacks")
        }
    }

    /**
     * Worked example: a normal pack stamped at 0 is skipped at 9 minutes (540000 < 600000) and
     * ready at 10 minutes (600000 is not less). Stored order is preserved.
     */
    private fun getReadyNotifications(): List<StatusResultInform> {
        val packSnapshot = loadPackSnapshot()?.list ?: return arrayListOf()
        val now = System.currentTimeMillis()

        return packSnapshot.mapNotNull { pack ->
            // ignore packs without timestamp
            if (pack.timestamp <= 0) return@mapNotNull null

            val delay = getDelayMillis(pack)
            if (now - pack.timestamp < delay) {
                return@mapNotNull null
            }

            Log.debug(
                TAG,
                "buildNotificationList: pack ready type=${pack.type} elapsed=${now - pack.timestamp}ms threshold=${delay}ms"
            )

            StatusResultInform(pack.type, pack.getDeeplink(), pack.getTypeKey())
        }
    }

    @VisibleForTesting
    fun getDelayMillis(pack: AiAvatarPackData): Long {
        return if (pack.isCreditPackType) extendedDelayMillis else normalDelayMillis
    }

    /**
     * Non-avatar packs are always kept. Avatar packs stay only while their receiptId is among the
     * order ids in the stored avatar data. The snapshot is rewritten only when something was
     * dropped.
     */
    private fun removeUnavailablePacks() {
        val helper = MagicAvatarHelper
        val data = helper.loadAvatarData()
        val availableOrderIds = helper.getOrderIds(data)
        val packSnapshot = loadPackSnapshot()
        val packsList = packSnapshot?.list
        val filteredList = packsList?.filter {
            !it.isAvatar || availableOrderIds.contains(it.receiptId)
        }
        if (packsList != null && filteredList != null && packsList.size > filteredList.size) {
            val updatedModel = GenAIPackOrderJsonModel(filteredList)
            savePackSnapshot(updatedModel)
            clearPendingNotifications()
        }
    }

    /***
     * Passes the first ready notification to [callback], or null when none is ready.
     */
    fun getNextNotification(callback: (StatusResultInform?) -> Unit) = scope.launch {
        removeUnavailablePacks()
        // rebuild the cached list only when it is missing or empty
        if (pendingNotifications.isNullOrEmpty()) {
            pendingNotifications = getReadyNotifications()
        }
        callback(pendingNotifications?.firstOrNull())
    }

    fun savePackSnapshot(value: GenAIPackOrderJsonModel?) {
        AppSettings.putUnseenAigcPacks(GsonBuilder().create().toJson(value))
    }

    /**
     * Returns null when nothing is stored. Loading has a side effect: entries with a non-positive
     * timestamp are stamped with the current time and written back, so their delay counts from
     * this first load.
     */
    fun loadPackSnapshot(): GenAIPackOrderJsonModel? {
        val rawData = AppSettings.getUnseenAigcPacks()
        val gson = GsonBuilder().create()
        val rawOrder =
            gson
                .fromJson(rawData, GenAIPackOrderJsonModel::class.java) ?: return null
        val rawList = rawOrder.list ?: return rawOrder
        val legacyCount = rawList.count { it.timestamp <= 0 }
        if (legacyCount > 0) {
            val now = System.currentTimeMillis()
            Log.info(TAG, "migrating legacy items without timestamp, count: $legacyCount")
            val migrated = rawList.map { pack ->
                if (pack.timestamp <= 0) {
                    pack.copy(timestamp = now)
                } else {
                    pack
                }
            }
            val migratedOrder = GenAIPackOrderJsonModel(migrated)
            AppSettings.putUnseenAigcPacks(gson.toJson(migratedOrder))
            return migratedOrder
        }
        return rawOrder
    }

    /**
     * Call this after every save so the cache never outlives the data it was built from.
     */
    fun clearPendingNotifications() {
        pendingNotifications = null
    }

    /**
     * Removes the packs whose delay has already passed.
     */
    suspend fun removeReadyPacks() {
        // Example: a credit pack stamped 20 minutes ago stays (1200000 < 1800000), while a normal
        // pack of the same age is dropped.
        withContext(singleThreadDispatcher) {
            val order = loadPackSnapshot() ?: return@withContext
            val rawList = order.list ?: return@withContext
            val now = System.currentTimeMillis()

            val reservePacks = rawList.filterTo(ArrayList()) { pack ->
                // keep items without timestamp
                if (pack.timestamp <= 0) {
                    return@filterTo true
                }
                now - pack.timestamp < getDelayMillis(pack)
            }
            if (reservePacks.size < rawList.size) {
                savePackSnapshot(GenAIPackOrderJsonModel(reservePacks))
                clearPendingNotifications()
            }
        }
    }

    /**
     * The last field carries the pack's type key.
     */
    data class StatusResultInform(val type: String, val deeplink: String?, val aigcFeature: String)
}
