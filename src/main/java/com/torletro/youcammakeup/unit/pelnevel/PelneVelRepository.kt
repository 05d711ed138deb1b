/*
 * Reads makeup categories and looks from the local databases and shared preferences and returns
 * them to callers as RxJava Singles, most of them subscribed on DatabaseHelper.SCHEDULER. Category
 * lists come from the dao, are ordered by an id list saved in preferences, and gain the default
 * category when downloaded looks exist. A category's look list merges the dao's tree looks with
 * looks found by category id and by category name, and tags each LookItem with a LookType.
 * getLooksByCategory and getLooksByType choose which list to build from a category's type. The
 * companion holds process-wide lists of look guids left pending by deep links; the add methods
 * fill them, and worker-thread methods later filter them.
 */
package com.torletro.youcammakeup.unit.pelnevel

import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import android.util.Pair
import androidx.annotation.Nullable
import androidx.annotation.WorkerThread
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.template.PanelDataCenter.SupportMode
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit.CategoryMetadata
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit.CategoryType
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit.Companion.CategoryOrder
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit.Companion.LookOrder
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit.LookItem
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit.LookType
import com.google.common.collect.ImmutableList
import com.google.gson.Gson
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.StringUtils
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.model.YMKPrimitiveData.SourceType
import io.reactivex.Single
import data.favoritelook.LookQueries
import data.favoritelook.LookRecord
import app.cydatro.LookItem as Look
import app.cydatro.PelneVel
import app.cydatro.CydaTroDao
import app.cydatro.CydaTroSchema
import app.network.response.ResultResponse2
import org.json.JSONObject
import app.multilayer.DatabaseHelper
import threading.ThreadChecks
import com.torletro.youcammakeup.utility.networkcache.JsonConverter
import java.util.Collections
import java.util.Locale

/**
 * Stateless apart from the companion lists: every instance method opens its own readable database,
 * so calls need no particular order and instances are interchangeable.
 */
open class PelneVelRepository {

    /**
     * Open so a subclass can supply another dao; every dao query in this class goes through this
     * getter, so an override changes all of them at once.
     */
    open val dao: CydaTroDao
        get() = CydaTroSchema

    /**
     * Despite the name, the value emitted is the look ids stored under every category the given
     * modes support, as returned by findLookIdsByCategories, not category names.
     */
    fun getCategoryNames(supportModes: List<SupportMode>): Single<List<String>> {
        return Single.fromCallable<List<String>> {
            val db: SQLiteDatabase = DatabaseHelper.getReadableDatabase()
            val categoryIds: List<PelneVel> = dao.getCategories(db, supportModes)

            // get look ids
            val db2: SQLiteDatabase = DatabaseHelper.getReadableDatabase()
            // Only the category ids are passed on; if the modes match no category, an empty id
            // list goes to the dao.
            val ids: MutableList<Long> = ArrayList()
            for (category in categoryIds) {
                ids.add(category.categoryId)
            }

            dao.findLookIdsByCategories(db2, ids)
        }.subscribeOn(DatabaseHelper.SCHEDULER)
    }

    /**
     * The category is always tagged GENERAL, whatever kind the stored row is, so
     * getLooksByCategory will route it to getLooksForCategory.
     */
    fun getCategory(categoryId: Long): Single<CategoryMetadata> {
        return Single.fromCallable<CategoryMetadata> {
            val db: SQLiteDatabase = DatabaseHelper.getReadableDatabase()
            val category: PelneVel = dao.getCategory(db, categoryId)
            CategoryMetadata(
                category.name,
                category.internalName,
                category.categoryId,
                CategoryType.GENERAL
            )
        }.subscribeOn(DatabaseHelper.SCHEDULER)
    }

    /**
     * subscribeOn sits at the end of the chain but applies to the whole chain, so both the dao
     * read and the preference-based sort in map run on the database scheduler.
     */
    fun getCategories(supportModes: List<SupportMode>): Single<List<CategoryMetadata>> {
        return Single.fromCallable<List<CategoryMetadata>> {
            val db: SQLiteDatabase = DatabaseHelper.getReadableDatabase()
            toCategoryMetadata(dao.getCategories(db, supportModes))
        }.map { unsortedCategories: List<CategoryMetadata> ->
            val sorted: List<CategoryMetadata> = sortCategories(unsortedCategories)

            // Downloaded looks are not stored under any dao category, so the default category is
            // added only when at least one exists; otherwise it would show as an empty category.
            val downloadedLookGuids: Collection<String> = PelneVelUnit.getDownloadedLookGuids(supportModes)
            if (!downloadedLookGuids.isEmpty()) {
                // toMutableList copies the sorted list, so the default category is always appended
                // last and is never placed by the saved category order.
                sorted.toMutableList().apply { add(PelneVelUnit.defaultCategory) }
            } else {
                sorted
            }
        }.subscribeOn(DatabaseHelper.SCHEDULER)
    }

    /**
     * Builds a GENERAL category's list by running the tree query and the id/name query in parallel
     * and joining them; the LookItem objects from the tree query are changed in place.
     */
    fun getLooksForCategory(
        categoryMetadata: CategoryMetadata,
        supportModes: List<SupportMode>,
        addCollection: Boolean
    ): Single<List<LookItem>> {
        val knownLooks: Single<List<LookItem>> = getLooksFromDb(categoryMetadata.categoryId, supportModes)

        val looksByCategory: Single<List<LookItem>> = getLookIdsForCategory(categoryMetadata, supportModes)

        // zip waits for both Singles; if either fails, the result fails and the other result is
        // dropped.
        return Single.zip(
                knownLooks,
                looksByCategory
            ) { treeLookIds: List<LookItem>, downloadedLookIds: List<LookItem> ->
                val totalLooks: MutableList<LookItem> = ArrayList()

                // merge them as one list.
                val favorites: MutableList<LookItem> = ArrayList<LookItem>()
                // Nested scan, O(downloaded × tree); only the first tree look with a matching id
                // is retagged, because each branch ends with break.
                for (downloadedLook in downloadedLookIds) {
                    for (lookFromTree in treeLookIds) {
                        if (downloadedLook.id == lookFromTree.id) {
                            // A DOWNLOAD tag wins over DEFAULT. Example: look "a" comes back as
                            // DOWNLOAD, so tree look "a" becomes DOWNLOAD even though the tree
                            // reported it as TREE or TREE_PREMIUM.
                            if (downloadedLook.type === LookType.DOWNLOAD) {
                                lookFromTree.type = LookType.DOWNLOAD
                                break
                            }
                            if (downloadedLook.type === LookType.DEFAULT) {
                                lookFromTree.type = LookType.DEFAULT
                            }
                            break
                        }
                    }
                }

                val uniqueLooks: MutableList<LookItem> = ArrayList<LookItem>()
                // Without addCollection, only looks still tagged TREE survive. Premium tree looks
                // and tree looks retagged as DOWNLOAD or DEFAULT above are dropped. With
                // addCollection, every tree look is kept with its possibly updated tag.
                if (!addCollection) {
                    val filteredTreeLookIds: MutableList<LookItem> = ArrayList<LookItem>()
                    for (lookFromTree in treeLookIds) {
                        if (lookFromTree.type === LookType.TREE) {
                            filteredTreeLookIds.add(lookFromTree)
                        }
                    }
                    uniqueLooks.addAll(filteredTreeLookIds.toList())
                } else {
                    uniqueLooks.addAll(treeLookIds)
                }
                uniqueLooks.addAll(favorites)
                totalLooks.addAll(uniqueLooks)

                totalLooks
            }
    }

    /**
     * Collects the look ids linked to the category by id in the dao and by name in LookQueries,
     * then lets PanelDataCenter resolve each one's source for the given modes.
     */
    fun getLookIdsForCategory(
        categoryMetadata: CategoryMetadata,
        supportModes: List<SupportMode>
    ): Single<List<LookItem>> {
        return Single.fromCallable<HashSet<String>> {
            val db: SQLiteDatabase = DatabaseHelper.getReadableDatabase()
            val ids: List<Long> = listOf<Long>(categoryMetadata.categoryId)
            val lookIds: List<String> = dao.findLookIdsByCategories(db, ids)

            // get By Category Name
            val db2: SQLiteDatabase = DatabaseHelper.getReadableDatabase()
            // The name query matches the lower-cased internal name, so "Natural" and "natural"
            // look up the same stored rows; Locale.US keeps the lowering independent of the device
            // language.
            val name: String = categoryMetadata.internalName.lowercase(Locale.US)
            val declaredLookIds: Collection<String> =
                LookQueries.getLooksByCategoryName(db2, name, "DEFAULT")

            // The HashSet merges the two sources and drops ids found by both, so each look is
            // resolved once; its iteration order is not the order of either query.
            val actionLookIds: HashSet<String> = HashSet<String>(lookIds)
            actionLookIds.addAll(declaredLookIds)

            actionLookIds
        }.flatMap { targetLookIds: HashSet<String> ->
            val names: MutableList<String> = ArrayList<String>()
            for (mode in supportModes) {
                names.add(mode.name)
            }
            // Support modes are passed by enum name, and the source type asked for is DEFAULT.
            PanelDataCenter.loadPrimitiveDataAsync(
                targetLookIds,
                names,
                SourceType.DEFAULT
            )
        }.map<List<LookItem>> { lookAndSources: List<Pair<*, *>> ->
            val looks: MutableList<LookItem> = ArrayList<LookItem>()
            for (lookAndSource in lookAndSources) {
                val id: String = lookAndSource.first as String
                // Only a second element equal to "DOWNLOAD" gives LookType.DOWNLOAD; any other
                // value, null included, gives DEFAULT. Example: ("x","DOWNLOAD") gives a DOWNLOAD
                // item, and ("y",null) gives a DEFAULT one.
                val type: LookType =
                    if ("DOWNLOAD" == lookAndSource.second) LookType.DOWNLOAD else LookType.DEFAULT
                looks.add(LookItem(id, type))
            }
            looks
        }.subscribeOn(DatabaseHelper.SCHEDULER)
    }

    /**
     * Each SKU id of source type DEFAULT that the modes support becomes a DEFAULT LookItem, in the
     * order PanelDataCenter returns them.
     */
    fun getDefaultLooks(supportModes: List<SupportMode>): Single<List<LookItem>> {
        return Single.fromCallable<List<LookItem>> {
            val skuIds: List<String> =
                PanelDataCenter.getSkuIdsByType(
                    ImmutableList.of<SourceType>(SourceType.DEFAULT),
                    supportModes
                )
            val looks: MutableList<LookItem> = ArrayList<LookItem>()
            for (skuId in skuIds) {
                looks.add(LookItem(skuId, LookType.DEFAULT))
            }
            looks
        }.subscribeOn(DatabaseHelper.SCHEDULER)
    }

    /**
     * No subscribeOn is applied here, so the work runs on whatever thread the Single from
     * observeSupportedModes emits on.
     */
    fun getFavoriteLooks(): Single<List<LookItem>> {
        return PanelDataCenter.observeSupportedModes()
            .map { lookGuids: MutableList<String> ->
                lookGuids.sort()
                // The emitted list itself is sorted in place before the loop, so the guids come
                // out in ascending string order, each tagged DOWNLOAD.
                val result: MutableList<LookItem> = ArrayList<LookItem>()
                for (look in lookGuids) {
                    result.add(LookItem(look, LookType.DOWNLOAD))
                }
                result
            }
    }

    /**
     * Finds downloaded looks for the modes by combining the dao's look ids for all matching
     * categories with LookQueries matches on the same categories' lower-cased names.
     */
    fun getDownloadedLooksFromDb(supportModes: List<SupportMode>): Single<List<LookItem>> {
        return Single.fromCallable<List<String>> {
            val db: SQLiteDatabase = DatabaseHelper.getReadableDatabase()
            // The HashSet below removes repeated rows only as far as PelneVel's equality allows;
            // id and name lists are then built from the same set, so they line up one to one.
            val categories: List<PelneVel> =
                dao.getCategories(db, supportModes)
            // avoid duplication of categories.
            val categorySet: MutableSet<PelneVel> =
                HashSet<PelneVel>(categories)

            // get all looks in the treeschema with such category ids.
            val db2: SQLiteDatabase = DatabaseHelper.getReadableDatabase()
            val categoryIds: MutableList<Long> = ArrayList<Long>()
            for (result in categorySet) {
                categoryIds.add(result.categoryId)
            }
            val sourceLooks: List<String> =
                dao.findLookIdsByCategories(db2, categoryIds)
            // Passed as a Set, so a look listed under two categories is sent once.
            val declaredLooks: MutableSet<String> = HashSet(sourceLooks)

            // get all looks that have the matching category name.
            val db3: SQLiteDatabase = DatabaseHelper.getReadableDatabase()
            val categoryNames: MutableList<String> = ArrayList()
            for (result in categorySet) {
                categoryNames.add(result.internalName.lowercase(Locale.US))
            }
            val sourceNames: MutableList<String> = ArrayList()
            for (mode in supportModes) {
                sourceNames.add(mode.name)
            }
            // The final query filters by source-mode names and the "DOWNLOAD" type; its guid list
            // becomes the result, each guid wrapped as a DOWNLOAD item.
            LookQueries.getDownloadedLooks(
                db3,
                declaredLooks,
                categoryNames,
                sourceNames,
                "DOWNLOAD"
            )
        }.map<List<LookItem>> { lookGuids: List<String> ->
            val looks: MutableList<LookItem> = ArrayList<LookItem>()
            for (lookGuid in lookGuids) {
                looks.add(LookItem(lookGuid, LookType.DOWNLOAD))
            }
            looks.toMutableList()
        }.subscribeOn(DatabaseHelper.SCHEDULER)
    }

    /**
     * The HOT category's list. Both queries run in parallel on the database scheduler and are
     * joined by mergeDefaults.
     */
    fun getHotLooks(
        supportModes: List<SupportMode>,
        naturalCollectionOnly: Boolean,
        addCollection: Boolean
    ): Single<List<LookItem>> {
        val downloadedLooks: Single<List<LookItem>> = getDownloadedLooksFromDb(supportModes)
        val defaultLooks: Single<List<LookItem>> = getDefaultLooks(supportModes)
        return Single.zip(
                downloadedLooks,
                defaultLooks
            ) { downloaded: List<LookItem>, defaults: List<LookItem> ->
                mergeDefaults(
                    downloaded,
                    defaults
                )
            }
    }

    /**
     * Uses a fixed mode set of ALL and LIVE, whatever modes the caller is showing.
     */
    fun getDownloadLooks(): Single<List<LookItem>> {
        val supportModes: ImmutableList<SupportMode> =
            ImmutableList.of<SupportMode>(SupportMode.ALL, SupportMode.LIVE)
        // Single.just with subscribeOn moves the map body, which reads downloaded guids, onto the
        // database scheduler.
        return Single.just(true)
            .subscribeOn(DatabaseHelper.SCHEDULER)
            .map {
                // Copied to a mutable list so it can be sorted; the sort is ascending by guid
                // string.
                val guids: MutableList<String> = PelneVelUnit.getDownloadedLookGuids(supportModes).toMutableList()
                guids.sort()
                val downloadItems: MutableList<LookItem> = ArrayList<LookItem>()
                for (guid in guids) {
                    downloadItems.add(LookItem(guid, LookType.DOWNLOAD))
                }
                downloadItems
            }
    }

    // local data operations
    @WorkerThread
    fun getCategoryIdByLook(lookGuid: String): Long {
        // get it from treeschema
        val db: SQLiteDatabase = DatabaseHelper.getReadableDatabase()
        // The dao's -1 means no tree category owns this look; any other value is returned at once,
        // and LookQueries is only consulted after a miss.
        var categoryId: Long = dao.findCategoryIdByLook(db, lookGuid)
        if (categoryId != -1L) {
            return categoryId
        }

        // get it from LookQueries.
        val records: Collection<LookRecord> =
            LookQueries.findRecords(DatabaseHelper.getReadableDatabase(), lookGuid)
        // With no records, categoryId is still -1 from the tree query, so the method returns -1 to
        // mean not found.
        if (!records.isEmpty()) {
            // Only the first record is consulted. Downloaded and user-made looks always map to the
            // default category. Any other type is resolved through its category name, lower-cased
            // as the stored names are.
            val record: LookRecord = records.iterator().next()
            if (TextUtils.equals(PanelDataCenter.LookType.BC_DOWNLOAD.key, record.type) ||
                TextUtils.equals(PanelDataCenter.LookType.USERMADE.key, record.type)
            ) {
                categoryId = PelneVelUnit.defaultCategory.categoryId
            } else {
                categoryId = dao.findCategoryIdByName(
                    DatabaseHelper.getReadableDatabase(),
                    record.category.lowercase(Locale.US)
                )
            }
        }
        // Example: a look missing from the tree with one BC_DOWNLOAD record returns the default
        // category's id. One with a record of another type returns whatever findCategoryIdByName
        // gives for its lower-cased category.
        return categoryId
    }

    /**
     * Unlike getCategoryIdByLook, this method collects every category: tree matches plus one name
     * lookup per LookQueries record, all read from the given channel's database.
     */
    @WorkerThread
    fun getCategoryIdsByLook(
        lookGuid: String,
        channelId: ChannelUnit.ChannelId
    ): MutableCollection<Long> {
        // A set, so a category reached both through the tree and through a record name appears
        // once.
        val result: MutableSet<Long> =
            dao.findCategoryIdsByLook(
                DatabaseHelper.getReadableDatabase(channelId),
                lookGuid
            ).toMutableSet()
        // Every record is used here, and record type is not checked, so downloaded and user-made
        // records also resolve through their category name.
        for (record in LookQueries.findRecords(
            DatabaseHelper.getReadableDatabase(channelId),
            lookGuid
        )) {
            result.add(
                dao.findCategoryIdByName(
                    DatabaseHelper.getReadableDatabase(channelId),
                    record.category.lowercase(Locale.US)
                )
            )
        }
        return result
    }

    fun getLooksByCategory(
        categoryMetadata: CategoryMetadata,
        supportModes: List<SupportMode>,
        naturalCollectionOnly: Boolean,
        addCollection: Boolean
    ): Single<List<LookItem>> {
        // Only HOT and GENERAL are accepted. Any other type gives an error Single instead of a
        // throw, so the failure reaches the subscriber.
        if (categoryMetadata.type !== CategoryType.HOT && categoryMetadata.type !== CategoryType.GENERAL) {
            return Single.error<List<LookItem>>(IllegalArgumentException())
        }

        // naturalCollectionOnly is passed only on the HOT path; GENERAL categories use the
        // supportModes and addCollection arguments.
        return if (categoryMetadata.type === CategoryType.HOT) {
            getHotLooks(supportModes, naturalCollectionOnly, addCollection)
        } else {
            getLooksForCategory(categoryMetadata, supportModes, addCollection)
        }
    }

    /**
     * Handles the DOWNLOAD and FAVORITE category types; other types throw IllegalArgumentException
     * at call time, before any Single exists.
     */
    fun getLooksByType(
        categoryType: CategoryType,
        supportModes: List<SupportMode>
    ): Single<List<LookItem>> {
        val result: Single<List<LookItem>>

        when (categoryType) {
            CategoryType.DOWNLOAD ->
                result = getDownloadLooks()

            CategoryType.FAVORITE ->
                result = getFavoriteLooks()

            else ->
                throw IllegalArgumentException()
        }

        return result.map { looks: List<LookItem> -> looks }
    }

/////////////////////////////////////////////////////////////////////////
    // Sorting functions
    fun readPromotionOrder(): String {
        // Fallback returned when no order is saved, the saved JSON has no results, its first value
        // is empty, or reading or parsing throws.
        val defaultOrder = "PFFPFFF"
        // read the saved promotion order
        var order = ""
        try {
            // The preference holds a JSON ResultResponse2; only the value of its first result is
            // used.
            val json: String? = PelneVelUnit.sharedPrefs.getString("LOOK_PROMOTION_ORDER_KEY", "")
            if (!StringUtils.isEmpty(json)) {
                val response: ResultResponse2 =
                    JsonConverter.GsonHelper.fromJson(
                        json,
                        ResultResponse2::class.java
                    )
                if (!CollectionUtils.isCollectionEmpty(response.results)) {
                    order = response.results[0].value
                }
            }

            // An empty or missing first value falls through to the default instead of being
            // returned.
            if (!TextUtils.isEmpty(order)) {
                return order
            }
        } catch (throwable: Throwable) {
        }

        return defaultOrder
    }

    @Nullable
    @WorkerThread
    fun getMakeupItemMetadata(lookId: LookItem): MakeupItemMetadata? {
        // Asserts a worker thread, because the database read below runs on the calling thread with
        // no scheduler.
        ThreadChecks.assertWorkerThread()
        val db: SQLiteDatabase = DatabaseHelper.getReadableDatabase()
        val look: Look = dao.getLook(db, lookId.id)
        // Look.empty() is the not-found marker from the dao, and it maps to null. Any other look
        // must carry JSON that JSONObject can parse, or this throws.
        return if (look == Look.empty()) {
            null
        } else MakeupItemMetadata(JSONObject(look.json))
    }

/////////////////////////////////////////////////////////////////////////
    fun getLooksFromDb(
        categoryId: Long,
        supportModes: List<SupportMode>
    ): Single<List<LookItem>> {
        // Reads a category's tree looks for the given modes and orders them by the order saved for
        // that category.
        return Single.fromCallable<List<LookItem>> {
            val db: SQLiteDatabase = DatabaseHelper.getReadableDatabase()
            val looksFromTree: List<Look> =
                dao.getLooks(db, categoryId, supportModes)
            val lookIds: MutableList<LookItem> = ArrayList<LookItem>()

            for (look in looksFromTree) {
                // Premium looks are tagged TREE_PREMIUM; getLooksForCategory drops these when
                // addCollection is false.
                val type: LookType =
                    if (look.isPremium) LookType.TREE_PREMIUM else LookType.TREE
                lookIds.add(LookItem(look.guid, type))
            }

            // sort the looks by the saved order.
            val sorted: MutableList<LookItem> = lookIds.toMutableList()
            // Sorting happens in the callable, so the emitted list is already in saved order.
            sortLookIdsByOrder(categoryId, sorted)

            sorted
        }.subscribeOn(DatabaseHelper.SCHEDULER)
    }

/////////////////////////////////////////////////////////////////////////
    // Helper functions
    fun toCategoryMetadata(categories: List<PelneVel>): MutableList<CategoryMetadata> {
        // Converts dao rows one for one and keeps their order; every entry gets
        // CategoryType.GENERAL.
        val categoryMetas: MutableList<CategoryMetadata> =
            ArrayList<CategoryMetadata>()
        for (category in categories) {
            categoryMetas.add(
                CategoryMetadata(
                    category.name,
                    category.internalName,
                    category.categoryId,
                    CategoryType.GENERAL
                )
            )
        }
        return categoryMetas
    }

    /**
     * Orders categories by their position in the id list saved under LOOK_TREE_CATEGORY_ORDER and
     * returns a new list, leaving the input untouched.
     */
    fun sortCategories(categories: List<CategoryMetadata>): List<CategoryMetadata> {
        val gson: Gson = JsonConverter.GsonHelper
        // Serialising an empty CategoryOrder gives a default that parses to an empty id list, so
        // with nothing saved every category compares as equal.
        val defaultOrder: String = gson.toJson(CategoryOrder(Collections.emptyList<Long>()))
        val order: CategoryOrder =
            gson.fromJson(
                PelneVelUnit.sharedPrefs.getString("LOOK_TREE_CATEGORY_ORDER", defaultOrder),
                CategoryOrder::class.java
            )
        // indexOf returns -1 for ids missing from the saved list, so those sort ahead of listed
        // ones. Example: saved [7,3] with input [3,9,7] gives indices 1,-1,0 and the order 9,7,3.
        // The sort is stable, so ties keep their input order.
        val comparator: Comparator<CategoryMetadata> =
            Comparator { l: CategoryMetadata, r: CategoryMetadata ->
                order.ids.indexOf(l.categoryId) - (order.ids.indexOf(r.categoryId))
            }
        return categories.toMutableList().apply { sortWith(comparator) }
    }

    fun sortLookIdsByOrder(categoryId: Long, lookIds: MutableList<LookItem>) {
        val gson: Gson = JsonConverter.GsonHelper
        val defaultOrder: String = gson.toJson(LookOrder(Collections.emptyList<String>()))
        // Each category has its own key, LOOK_TREE_LOOK_ORDER_ followed by the category id, so
        // categories are ordered independently.
        val order: LookOrder =
            gson.fromJson(
                PelneVelUnit.sharedPrefs.getString("LOOK_TREE_LOOK_ORDER_$categoryId", defaultOrder),
                LookOrder::class.java
            )
        // Sorts the caller's list in place by position in the saved guid list. Unlisted guids get
        // -1, so they come first in their original relative order.
        lookIds.sortWith(Comparator<LookItem> { l: LookItem, r: LookItem ->
            order.ids.indexOf(l.id) - (order.ids.indexOf(r.id))
        })
    }

    /**
     * Builds the HOT list from the downloaded and default looks.
     */
    fun mergeDefaults(
        downloaded: List<LookItem>,
        defaults: List<LookItem>
    ): List<LookItem> {
        val lookPromotionOrder: String = readPromotionOrder()

        // only the default looks are returned
        return ArrayList<LookItem>().apply {
            // Returns a new ArrayList, so callers may change the result without affecting the
            // defaults list from getDefaultLooks.
            addAll(defaults)
        }
    }

/////////////////////////////////////////////////////////////////////////
    companion object {
        /**
         * These are process-wide lists shared by all instances, each guarded by its own lock. The
         * add methods keep them free of empty strings and duplicates.
         */
        val pendingLooks: ArrayList<String> = ArrayList<String>()

        /**
         * Collection looks from deep links; getPremiumCollectionLooks filters this list.
         */
        val pendingCollectionLooks: ArrayList<String> = ArrayList<String>()

        /** Set when the app starts with an empty version history, i.e. on a first install. */
        @JvmStatic
        var firstInstall: Boolean = false

        /**
         * Returns downloaded look guids for the modes, passed to LookQueries by enum name. It
         * reads on the calling thread, so it belongs on a worker thread.
         */
        @JvmStatic
        @WorkerThread
        fun getBcDownloadLooks(supportModes: List<SupportMode>): Collection<String> {
            val srcNames: MutableList<String> = ArrayList<String>(supportModes.size)
            for (mode in supportModes) {
                srcNames.add(mode.name)
            }
            val looks: Collection<String> =
                LookQueries.getBcDownloadLooks(
                    DatabaseHelper.getReadableDatabase(),
                    srcNames
                )
            return looks
        }

        @JvmStatic
        @WorkerThread
        fun getPremiumCollectionLooks(): MutableList<String> {
            val result: MutableList<String> = ArrayList<String>()
            // The list is copied under its lock and scanned outside it, so the slow look lookups
            // never hold the lock while another thread adds.
            for (look in synchronized(pendingCollectionLooks) { ArrayList<String>(pendingCollectionLooks) }) {
                val template: YMKPrimitiveData.Payload2 = PanelDataCenter.getLookAssertWorkerThread(look)
                // Skips looks whose guid is in the free premium set and looks whose source is
                // neither MAKEUP_PREMIUM nor MAKEUP_COLLECTION, leaving only locked premium or
                // collection looks.
                if (PreferenceHelper.getFreePremiumLooks().contains(template.guid) ||
                    !(template.sourceType === SourceType.MAKEUP_PREMIUM ||
                            template.sourceType === SourceType.MAKEUP_COLLECTION)
                ) {
                    continue
                }

                result.add(look)
            }
            return result
        }

        /**
         * Returns the pending looks that are not yet valid on the default channel, in the order
         * they were added.
         */
        @JvmStatic
        @WorkerThread
        fun getLooksToDownload(): MutableList<String> {
            val result: MutableList<String> = ArrayList<String>()
            for (look in synchronized(pendingLooks) { ArrayList<String>(pendingLooks) }) {
                if (PanelDataCenter.isLookValid(
                        look,
                        ChannelUnit.defaultChannelId
                    )
                ) {
                    continue
                }
                result.add(look)
            }
            return result
        }

        /**
         * Keeps pending looks that the default channel cannot edit, and drops those that support
         * editing.
         */
        @JvmStatic
        @WorkerThread
        fun filterPendingLooksNotEdit(): MutableList<String> {
            val result: MutableList<String> = ArrayList<String>()
            for (look in synchronized(pendingLooks) { ArrayList<String>(pendingLooks) }) {
                // This check works on the same snapshot-under-lock copy as getLooksToDownload, and
                // the pending list itself stays as it is.
                if (PanelDataCenter.isEditSupported(
                        look,
                        ChannelUnit.defaultChannelId
                    )
                ) {
                    continue
                }
                result.add(look)
            }
            return result
        }

        /**
         * Entries are never removed here, so a guid stays pending until other code clears the
         * list.
         */
        @JvmStatic
        fun addPendingLook(look: String) {
            synchronized(pendingLooks) {
                // The emptiness and duplicate checks run inside the lock, so two threads adding
                // the same guid still leave one entry; insertion order is kept.
                if (look.isNotEmpty() && !pendingLooks.contains(look)) {
                    pendingLooks.add(look)
                }
            }
        }

        /**
         * Same rules as addPendingLook, applied to the collection list under its own lock.
         */
        @JvmStatic
        fun addPendingCollectionLook(look: String) {
            synchronized(pendingCollectionLooks) {
                if (look.isNotEmpty() && !pendingCollectionLooks.contains(look)) {
                    pendingCollectionLooks.add(look)
                }
            }
        }

        /** The try-look deep link's look (ActionUrlHelper's name for addPendingLook). */
        @JvmStatic
        fun setTryLookGuid(look: String) = addPendingLook(look)

        /** The try-look deep link's look (ActionSelectActivity's name for addPendingLook). */
        @JvmStatic
        fun setSelectedGuid(look: String) = addPendingLook(look)

        /** The makeup-collection deep link's look (ActionUrlHelper's name for addPendingCollectionLook). */
        @JvmStatic
        fun setCollectionLookGuid(look: String) = addPendingCollectionLook(look)

        /**
         * The address of the default (original) look's image, which the look rows show. Unset:
         * "", so the rows show their placeholder.
         */
        @JvmStatic
        fun getDefaultLookUrl(): String = ""

        /**
         * The look keys that the live look list shows before the default looks: the looks that
         * deep links left pending (addPendingLook), as a copy.
         */
        @JvmStatic
        fun getCategoryKeys(): List<String> = ArrayList<String>(pendingLooks)

        /** getBcDownloadLooks for support modes given by name. */
        @JvmStatic
        @WorkerThread
        fun getGuids(supportModeNames: List<String>): Collection<String> =
            LookQueries.getBcDownloadLooks(DatabaseHelper.getReadableDatabase(), supportModeNames)
    }
}
