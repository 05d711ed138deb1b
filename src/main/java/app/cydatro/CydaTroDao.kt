/*
 * Reads and writes a category table, a look table and a mapping table that links category ids to
 * look ids; the table names come from the constructor. Reads go through QueryBuilder, which runs a
 * query, turns each row into an object with a RowMapper, and answers any failure with an empty
 * list, so callers fall back to an empty object or -1. Writes go through insertOrReplace, which
 * throws on failure, and the multi-row writes run inside CursorUtils.runInTransaction. Deletion
 * has two steps: the mark methods set isDeleted to 1, and purgeDeleted later removes those
 * category and look rows. Mode filters come from buildSupportModeSelection, and nearly every
 * public method first calls ThreadChecks.assertWorkerThread.
 */
package app.cydatro

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.annotation.WorkerThread
import app.launcher3.CursorUtils
import app.multilayer.TableNames
import com.torletro.youcammakeup.database.ymk.Contract
import com.torletro.youcammakeup.template.PanelDataCenter
import com.google.common.collect.Lists
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.Log
import threading.ThreadChecks
import java.util.Collections

/**
 * DAO for the Look tree database tables
 */
open class CydaTroDao(val categoryTableName: String,
                       val lookTableName: String,
                       val mappingTableName: String) {

    companion object {
        /**
         * Empties all three tables; names pass through TableNames.getTableName before the delete,
         * and clearAll runs this inside runInTransaction.
         */
        private fun deleteAllRows(db: SQLiteDatabase, dao: CydaTroDao) {
            db.delete(TableNames.getTableName(db, dao.categoryTableName), null, null)
            db.delete(TableNames.getTableName(db, dao.lookTableName), null, null)
            db.delete(TableNames.getTableName(db, dao.mappingTableName), null, null)
        }

        /**
         * Writes one mapping row per look id, each holding categoryId and lookId. insertOrReplace
         * throws on a failed row, which ends the loop, so true is returned only when every row was
         * written; an empty list writes nothing and still returns true.
         */
        private fun insertLookIdsForCategory(lookIds: List<String>, categoryId: Long,
                                             dao: CydaTroDao, db: SQLiteDatabase): Boolean {
            for (lookId in lookIds) {
                val contentValues = ContentValues()
                contentValues.put("categoryId", categoryId)
                contentValues.put("lookId", lookId)
                dao.insertOrReplace(db, dao.mappingTableName, contentValues)
            }
            return true
        }

        /**
         * Writes the category row first, then one row per look, each built by its own
         * toContentValues; a failed row throws and stops the rest.
         */
        private fun insertCydaTro(dao: CydaTroDao, db: SQLiteDatabase, cydaTroCategory: PelneVel): Boolean {
            dao.insertOrReplace(db, dao.categoryTableName, cydaTroCategory.toContentValues())
            for (look in cydaTroCategory.looks) {
                dao.insertOrReplace(db, dao.lookTableName, look.toContentValues())
            }
            return true
        }
    }

    /**
     * A mapper reads only the row the cursor is on and never moves the cursor; mapCursor does the
     * moving.
     */
    interface RowMapper<out T> {
        fun map(cursor: Cursor): T
    }

    /**
     * liveMode and editMode are stored as integers, so 1 maps to true and any other value to
     * false. getColumnIndex returns -1 for a column left out of the projection, and the failure
     * that follows is caught by query, which then returns an empty list.
     */
    class CategoryRowMapper : RowMapper<PelneVel> {
        override fun map(cursor: Cursor): PelneVel {
            return PelneVel.Builder()
                    .setCategoryId(cursor.getLong(cursor.getColumnIndex("categoryId")))
                    .setInternalName(cursor.getString(cursor.getColumnIndex("internalName")))
                    .setName(cursor.getString(cursor.getColumnIndex("name")))
                    .setLastModified(cursor.getLong(cursor.getColumnIndex("lastModified")))
                    .setLiveMode(cursor.getInt(cursor.getColumnIndex("liveMode")) == 1)
                    .setEditMode(cursor.getInt(cursor.getColumnIndex("editMode")) == 1)
                    .build()
        }
    }

    /**
     * Reads the same columns with the same 1-means-true rule as CategoryRowMapper.
     */
    class CategoryCursorMapper : RowMapper<PelneVel> {
        override fun map(cursor: Cursor): PelneVel {
            return PelneVel.Builder()
                    .setCategoryId(cursor.getLong(cursor.getColumnIndex("categoryId")))
                    .setInternalName(cursor.getString(cursor.getColumnIndex("internalName")))
                    .setName(cursor.getString(cursor.getColumnIndex("name")))
                    .setLastModified(cursor.getLong(cursor.getColumnIndex("lastModified")))
                    .setLiveMode(cursor.getInt(cursor.getColumnIndex("liveMode")) == 1)
                    .setEditMode(cursor.getInt(cursor.getColumnIndex("editMode")) == 1)
                    .build()
        }
    }

    /**
     * Reads only categoryId, matching the single-column projection of findCategoryIdByName.
     */
    class CategoryIdMapper : RowMapper<Long> {
        override fun map(cursor: Cursor): Long {
            return cursor.getLong(cursor.getColumnIndex("categoryId"))
        }
    }

    class PelneVelIdMapper : RowMapper<Long> {
        override fun map(cursor: Cursor): Long {
            return cursor.getLong(cursor.getColumnIndex("categoryId"))
        }
    }

    class CategoryIdsMapper : RowMapper<Long> {
        override fun map(cursor: Cursor): Long {
            return cursor.getLong(cursor.getColumnIndex("categoryId"))
        }
    }

    class LookIdMapper : RowMapper<String> {
        override fun map(cursor: Cursor): String {
            return cursor.getString(cursor.getColumnIndex("lookId"))
        }
    }

    /**
     * Needs the full look projection, including isPremium, which becomes the premium flag when it
     * equals 1.
     */
    class LookRowMapper : RowMapper<LookItem> {
        override fun map(cursor: Cursor): LookItem {
            return LookItem.Builder()
                    .setCategoryId(cursor.getLong(cursor.getColumnIndex("categoryId")))
                    .setGuid(cursor.getString(cursor.getColumnIndex("guid")))
                    .setLastModified(cursor.getLong(cursor.getColumnIndex("lastModified")))
                    .setLiveMode(cursor.getInt(cursor.getColumnIndex("liveMode")) == 1)
                    .setEditMode(cursor.getInt(cursor.getColumnIndex("editMode")) == 1)
                    .setPremium(cursor.getInt(cursor.getColumnIndex("isPremium")) == 1)
                    .setJson(cursor.getString(cursor.getColumnIndex("json")))
                    .build()
        }
    }

    class LookSummaryRowMapper : RowMapper<LookItem> {
        override fun map(cursor: Cursor): LookItem {
            return LookItem.Builder()
                    .setCategoryId(cursor.getLong(cursor.getColumnIndex("categoryId")))
                    .setGuid(cursor.getString(cursor.getColumnIndex("guid")))
                    .setLastModified(cursor.getLong(cursor.getColumnIndex("lastModified")))
                    .setLiveMode(cursor.getInt(cursor.getColumnIndex("liveMode")) == 1)
                    .setEditMode(cursor.getInt(cursor.getColumnIndex("editMode")) == 1)
                    .setJson(cursor.getString(cursor.getColumnIndex("json")))
                    .setPremium(cursor.getInt(cursor.getColumnIndex("isPremium")) == 1)
                    .build()
        }
    }

    class LookDetailRowMapper : RowMapper<LookItem> {
        override fun map(cursor: Cursor): LookItem {
            return LookItem.Builder()
                    .setCategoryId(cursor.getLong(cursor.getColumnIndex("categoryId")))
                    .setGuid(cursor.getString(cursor.getColumnIndex("guid")))
                    .setLastModified(cursor.getLong(cursor.getColumnIndex("lastModified")))
                    .setLiveMode(cursor.getInt(cursor.getColumnIndex("liveMode")) == 1)
                    .setEditMode(cursor.getInt(cursor.getColumnIndex("editMode")) == 1)
                    .setJson(cursor.getString(cursor.getColumnIndex("json")))
                    .setPremium(cursor.getInt(cursor.getColumnIndex("isPremium")) == 1)
                    .build()
        }
    }

    /**
     * Holds every argument of SQLiteDatabase.query; where and whereArgs change the builder in
     * place and return it so calls can be chained before query.
     */
    class QueryBuilder<T : Any> constructor(val db: SQLiteDatabase,
                                            val tableName: String,
                                            val columns: Array<String>,
                                            val itemCreator: RowMapper<T>,
                                            var selection: String? = null,
                                            var selectionArgs: Array<String>? = null,
                                            var groupBy: String? = null,
                                            var having: String? = null,
                                            var orderBy: String? = null,
                                            var limit: String? = null) {

        /**
         * The loop maps the current row before calling moveToNext, so it expects the cursor to
         * already sit on the first row once hasRows is true. With three rows: map, move, map,
         * move, map, then moveToNext is false and the list holds three items.
         */
        fun mapCursor(cursor: Cursor): List<T> {
            return if (CursorUtils.hasRows(cursor)) {
                val vs: MutableList<T> = Lists.newArrayList()
                while (true) {
                    vs.add(itemCreator.map(cursor))
                    if (!cursor.moveToNext()) {
                        break
                    }
                }
                vs
            } else {
                Collections.emptyList()
            }
        }

        /**
         * Failures in opening the cursor and in mapping rows are caught separately, but both give
         * an empty list, so callers cannot tell an error from no matching rows.
         */
        fun query(): List<T> {
            val cursor = try {
                db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit)
            } catch (e: Throwable) {
                Log.errorWithThrowable("CydaTroDao", "[query] error", e)
                return Collections.emptyList()
            }
            return try {
                // use closes the cursor even when a mapper throws partway through.
                cursor.use { mapCursor(it!!) }
            } catch (t: Throwable) {
                Log.errorWithThrowable("CydaTroDao", "[query] error", t)
                Collections.emptyList()
            }
        }

        /**
         * The argument is the whole SQL statement; the builder's table, columns, selection and
         * arguments are ignored and nothing is bound.
         */
        fun rawQuery(selection: String): List<T> {
            val cursor = try {
                db.rawQuery(selection, null)
            } catch (e: Throwable) {
                Log.errorWithThrowable("CydaTroDao", "[rawQuery] error", e)
                return Collections.emptyList()
            }
            return try {
                cursor.use { mapCursor(it!!) }
            } catch (t: Throwable) {
                Log.errorWithThrowable("CydaTroDao", "[rawQuery] error", t)
                Collections.emptyList()
            }
        }

        fun where(where: String?): QueryBuilder<T> {
            selection = where
            return this
        }

        fun whereArgs(args: Array<String>?): QueryBuilder<T> {
            selectionArgs = args
            return this
        }
    }

    /**
     * The three deletes share one runInTransaction block so the tables are emptied together.
     */
    fun clearAll(db: SQLiteDatabase) {
        ThreadChecks.assertWorkerThread()
        CursorUtils.runInTransaction(db) {
            deleteAllRows(db, this@CydaTroDao)
        }
    }

    @WorkerThread
    fun clearMappings(db: SQLiteDatabase) {
        ThreadChecks.assertWorkerThread()
        // Removes every mapping row for every category; category and look rows stay.
        db.delete(TableNames.getTableName(db, mappingTableName), null, null)
    }

    /**
     * A null selection from buildSupportModeSelection means no filter, so every category row is
     * returned.
     */
    @WorkerThread
    fun getCategories(db: SQLiteDatabase, supportModes: List<PanelDataCenter.SupportMode>): List<PelneVel> {
        ThreadChecks.assertWorkerThread()
        return QueryBuilder(db, categoryTableName, Contract.CydaTroCategoryColumns.columns, CategoryRowMapper())
                .where(buildSupportModeSelection(supportModes))
                .query()
    }

    /**
     * The id is bound as a string argument; when no row matches or the query fails,
     * PelneVel.empty() is returned in place of null.
     */
    @WorkerThread
    fun getCategory(db: SQLiteDatabase, categoryId: Long): PelneVel {
        ThreadChecks.assertWorkerThread()
        return QueryBuilder(db, categoryTableName, Contract.CydaTroCategoryColumns.columns, CategoryCursorMapper())
                .where("categoryId=?")
                .whereArgs(arrayOf(categoryId.toString()))
                .query()
                .firstOrNull()
                ?: PelneVel.empty()
    }

    /**
     * COLLATE NOCASE makes the name match ignore case, so "Daily" and "daily" find the same row.
     * -1 means no match or a failed query; with several matches the first row returned wins.
     */
    @WorkerThread
    fun findCategoryIdByName(db: SQLiteDatabase, internalName: String): Long {
        ThreadChecks.assertWorkerThread()
        return QueryBuilder(db, categoryTableName, arrayOf("categoryId"), CategoryIdMapper())
                .where("internalName COLLATE NOCASE =?")
                .whereArgs(arrayOf(internalName))
                .query()
                .firstOrNull()
                ?: -1
    }

    /**
     * A look can map to several categories; only the first mapping row returned is used, and -1
     * means none.
     */
    @WorkerThread
    fun findCategoryIdByLook(db: SQLiteDatabase, lookGuid: String): Long {
        ThreadChecks.assertWorkerThread()
        return QueryBuilder(db, mappingTableName, arrayOf("categoryId"), PelneVelIdMapper())
                .where("lookId=?")
                .whereArgs(arrayOf(lookGuid))
                .query()
                .firstOrNull()
                ?: -1
    }

    // Like findCategoryIdByLook, but returns every category id mapped to the look.
    @WorkerThread
    fun findCategoryIdsByLook(db: SQLiteDatabase, lookGuid: String): List<Long> {
        ThreadChecks.assertWorkerThread()
        return QueryBuilder(db, mappingTableName, arrayOf("categoryId"), CategoryIdsMapper())
                .where("lookId=?")
                .whereArgs(arrayOf(lookGuid))
                .query()
    }

    /**
     * DISTINCT returns a look only once even when it is mapped to several of the given categories.
     * The numeric ids are turned into strings and joined by CursorUtils.toSqlList into the IN
     * list, so [3, 7] becomes toSqlList(["3", "7"]).
     */
    @WorkerThread
    fun findLookIdsByCategories(db: SQLiteDatabase, categoryIds: List<Long>): List<String> {
        ThreadChecks.assertWorkerThread()
        return QueryBuilder(db, mappingTableName, arrayOf("lookId"), LookIdMapper())
                .rawQuery("SELECT DISTINCT lookId" +
                        " FROM $mappingTableName" +
                        " WHERE categoryId IN (${CursorUtils.toSqlList(categoryIds.map { it.toString() })})")
    }

    /**
     * Matches on guid and returns LookItem.empty() when nothing matches or the query fails.
     */
    @WorkerThread
    fun getLook(db: SQLiteDatabase, lookGuid: String): LookItem {
        ThreadChecks.assertWorkerThread()
        return QueryBuilder(db, lookTableName, Contract.CydaTroLookColumns.columns, LookRowMapper())
                .where("guid=?")
                .whereArgs(arrayOf(lookGuid))
                .query()
                .firstOrNull()
                ?: LookItem.empty()
    }

    @WorkerThread
    fun getLooks(db: SQLiteDatabase, categoryId: Long,
                 supportModes: List<PanelDataCenter.SupportMode>): List<LookItem> {
        return queryLooks(db, categoryId, supportModes, null)
    }

    /**
     * Example: categoryId 5 with supportModes [EDIT] gives "categoryId=5 AND editMode=1 AND
     * liveMode=0". categoryId is a Long, so inlining it puts only digits and a sign into the SQL.
     * A null limit sends no LIMIT clause.
     */
    fun queryLooks(db: SQLiteDatabase, categoryId: Long,
                   supportModes: List<PanelDataCenter.SupportMode>, limit: Int?): List<LookItem> {
        ThreadChecks.assertWorkerThread()
        val where = buildSupportModeSelection(supportModes)?.let {
            "categoryId=$categoryId AND $it"
        } ?: "categoryId=$categoryId"
        return QueryBuilder(db, lookTableName, Contract.CydaTroLookColumns.columns, LookSummaryRowMapper(),
                limit = limit?.toString())
                .where(where)
                .query()
    }

    @WorkerThread
    fun getLooksByGuids(db: SQLiteDatabase, categoryId: Long, guids: List<String>,
                        supportModes: List<PanelDataCenter.SupportMode>): List<LookItem> {
        ThreadChecks.assertWorkerThread()
        // Example: categoryId 5 with supportModes [EDIT, LIVE, ALL] has no mode filter and gives
        // "categoryId=5 AND guid" followed by whatever CursorUtils.inClause builds from guids.
        val modeWhere = buildSupportModeSelection(supportModes)
        return QueryBuilder(db, lookTableName, Contract.CydaTroLookColumns.columns, LookDetailRowMapper())
                .where("categoryId=$categoryId AND " +
                        "${modeWhere?.let { "$it AND " } ?: ""}guid${CursorUtils.inClause(guids)}")
                .query()
    }

    /**
     * Mapping rows are written by insertOrReplace, so a failing row throws inside the transaction
     * block; the return value is whatever runInTransaction reports for a block that yields true.
     */
    @WorkerThread
    fun replaceCategoryLooks(db: SQLiteDatabase, categoryId: Long, lookGuids: List<String>): Boolean {
        ThreadChecks.assertWorkerThread()
        return CursorUtils.runInTransaction(db) {
            insertLookIdsForCategory(lookGuids, categoryId, this@CydaTroDao, db)
        }
    }

    /**
     * The category and all its looks are written in one runInTransaction block.
     */
    @WorkerThread
    fun replaceCydaTroCategory(db: SQLiteDatabase, cydaTroCategory: PelneVel): Boolean {
        ThreadChecks.assertWorkerThread()
        return CursorUtils.runInTransaction(db) {
            insertCydaTro(this@CydaTroDao, db, cydaTroCategory)
        }
    }

    /**
     * SQLiteDatabase.replace reports failure by returning -1, so that value is turned into an
     * exception here. It is logged and rethrown unchecked, so write failures reach the caller,
     * unlike the reads, which return empty results.
     */
    fun insertOrReplace(db: SQLiteDatabase, tableName: String, contentValues: ContentValues): Boolean {
        return try {
            if (db.replace(TableNames.getTableName(db, tableName), null, contentValues) < 0) {
                throw IllegalStateException("replace id < 0")
            }
            true
        } catch (t: Throwable) {
            Log.errorWithThrowable("CydaTroDao", "[insertOrReplace] error", t)
            throw ExceptionUtils.unchecked(t)
        }
    }

    /**
     * With EDIT, LIVE and ALL all present there is no filter. Without ALL, both flags must match
     * exactly: [LIVE] gives "editMode=0 AND liveMode=1", and an empty list gives "editMode=0 AND
     * liveMode=0". With ALL, [ALL, EDIT] gives "editMode=1", [ALL, LIVE] gives "liveMode=1", and
     * ALL alone gives null.
     */
    fun buildSupportModeSelection(supportModes: List<PanelDataCenter.SupportMode>): String? {
        val editMode = supportModes.contains(PanelDataCenter.SupportMode.EDIT)
        val liveMode = supportModes.contains(PanelDataCenter.SupportMode.LIVE)
        val all = supportModes.contains(PanelDataCenter.SupportMode.ALL)
        if (editMode && liveMode && all) {
            return null
        }
        var result: String? = null
        // Both clauses are always written when ALL is absent, so a mode left out of the list
        // requires that flag to be 0.
        if (!all) {
            result = if (editMode) {
                "editMode=1"
            } else {
                "editMode=0"
            }
            result += " AND "
            if (liveMode) {
                result += "liveMode=1"
            } else {
                result += "liveMode=0"
            }
        } else if (editMode) {
            result = "editMode=1"
        } else if (liveMode) {
            result = "liveMode=1"
        }
        return result
    }

    /**
     * Sets isDeleted on the rows in place; they stay in the table until purgeDeletedCategories
     * runs. On failure it logs and returns false instead of throwing.
     */
    @WorkerThread
    fun markCategoriesDeleted(db: SQLiteDatabase, categoryIds: Collection<Long>): Boolean {
        ThreadChecks.assertWorkerThread()
        return try {
            db.execSQL("UPDATE ${TableNames.getTableName(db, categoryTableName)}" +
                    " SET isDeleted = 1" +
                    " WHERE categoryId IN (${CursorUtils.toSqlList(categoryIds.map { it.toString() })})")
            true
        } catch (t: Throwable) {
            Log.errorWithThrowable("CydaTroDao", "[markCategoryDeleted] failed", t)
            false
        }
    }

    /**
     * The categoryId condition limits the change to that category, so rows for the same guids
     * under other categories are left alone.
     */
    @WorkerThread
    fun markLooksDeleted(db: SQLiteDatabase, lookIds: Collection<String?>, categoryId: Long): Boolean {
        ThreadChecks.assertWorkerThread()
        return try {
            db.execSQL("UPDATE ${TableNames.getTableName(db, lookTableName)}" +
                    " SET isDeleted = 1" +
                    " WHERE guid IN (${CursorUtils.toSqlList(lookIds)})" +
                    " AND categoryId = $categoryId")
            true
        } catch (t: Throwable) {
            Log.errorWithThrowable("CydaTroDao", "[markLookDeleted] failed", t)
            false
        }
    }

    /**
     * Categories are purged before looks, each with its own delete and no shared transaction;
     * mapping rows are not touched.
     */
    @WorkerThread
    fun purgeDeleted(db: SQLiteDatabase) {
        ThreadChecks.assertWorkerThread()
        purgeDeletedCategories(db)
        purgeDeletedLooks(db)
    }

    /**
     * Removes only rows whose isDeleted equals 1, the value the mark methods set.
     */
    fun purgeDeletedCategories(db: SQLiteDatabase) {
        ThreadChecks.assertWorkerThread()
        db.delete(TableNames.getTableName(db, categoryTableName),
                "isDeleted = ?",
                arrayOf("1"))
    }

    fun purgeDeletedLooks(db: SQLiteDatabase) {
        ThreadChecks.assertWorkerThread()
        db.delete(TableNames.getTableName(db, lookTableName),
                "isDeleted = ?",
                arrayOf("1"))
    }
}
