/*
 * Reads and writes rows of the MakeupCollection table through static, Java-callable functions that
 * take an already open SQLiteDatabase from the caller. Writes resolve the table name through
 * TableNames.getTableName, while getById queries the literal name "MakeupCollection". Rows go in
 * and come out as CollectionInfo, whose toContentValues supplies the columns for insert and
 * update. Most functions log and swallow any Throwable and return false or null, but insert
 * rethrows as a RuntimeException, so callers must handle both styles.
 */
package makeup.collection.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.torletro.youcammakeup.database.ymk.Contract
import com.pf.common.io.IO
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.Log
import database.QueryConstants
import app.multilayer.TableNames
import app.launcher3.CursorUtils

class MakeupCollectionInfoDao {
    companion object {
        private const val TAG = "MakeupCollectionInfoDao"

        @JvmStatic
        fun deleteByIds(db: SQLiteDatabase, ids: List<String>): Boolean {
            return try {
                // Builds the IN list with CursorUtils.toSqlInList and runs it through execSQL, so
                // the function returns true whenever no exception occurs, even if no row matched.
                db.execSQL("DELETE FROM ${TableNames.getTableName(db, "MakeupCollection")} WHERE CollectionGUID IN (${CursorUtils.toSqlInList(ids)})")
                true
            } catch (e: Throwable) {
                Log.errorWithThrowable(TAG, "delete by ids", e)
                false
            }
        }

        @JvmStatic
        fun deleteAll(db: SQLiteDatabase?): Boolean {
            return try {
                // db is asserted non-null inside the try, so a null db is logged and reported as
                // false rather than crashing the caller.
                db!!.delete(TableNames.getTableName(db, "MakeupCollection"), null, null)
                true
            } catch (e: Throwable) {
                Log.errorWithThrowable(TAG, e.message, e)
                false
            }
        }

        /** getById under the name PanelDataCenter calls it by. */
        @JvmStatic
        fun get(db: SQLiteDatabase, id: String): CollectionInfo? = getById(db, id)

        @JvmStatic
        fun getById(db: SQLiteDatabase, id: String): CollectionInfo? {
            var cursor: Cursor? = null
            try {
                cursor = db.query(
                    "MakeupCollection",
                    Contract.MakeupCollectionColumns.columnNames(),
                    "CollectionGUID=?",
                    arrayOf(id),
                    null,
                    null,
                    null,
                    QueryConstants.LIMIT_1
                )
                // The query is capped by QueryConstants.LIMIT_1 and only the first row is mapped;
                // is_read comes back as true for any stored value above zero.
                return if (CursorUtils.moveToFirst(cursor)) {
                    CollectionInfo(
                        cursor.getString(cursor.getColumnIndex("CollectionGUID")),
                        cursor.getString(cursor.getColumnIndex("CollectionMeta")),
                        cursor.getInt(cursor.getColumnIndex("is_read")) > 0,
                        cursor.getString(cursor.getColumnIndex("CollectionSummaryMeta"))
                    )
                } else {
                    null
                }
            } catch (e: Throwable) {
                Log.errorWithThrowable(TAG, "getById id: $id", e)
            } finally {
                IO.closeQuietly(cursor)
            }
            // Reached only when the query or a column read threw; the finally block has already
            // closed the cursor.
            return null
        }

        @JvmStatic
        fun insert(db: SQLiteDatabase, info: CollectionInfo): CollectionInfo? {
            val values = info.toContentValues()
            try {
                Log.verbose(TAG, "db.insert to MakeupCollection: $values")
                val id = db.insert(TableNames.getTableName(db, "MakeupCollection"), null, values)
                // SQLiteDatabase.insert returns -1 on failure, so a negative row id maps to null,
                // while success hands back the same info object that was passed in.
                return if (id < 0) {
                    Log.error(TAG, "db.insert failed. id: $id")
                    null
                } else {
                    info
                }
            } catch (t: Throwable) {
                Log.error(TAG, "db.insert exception: ${t.message}")
                throw ExceptionUtils.toRuntimeException(t)
            }
        }

        @JvmStatic
        fun update(db: SQLiteDatabase, info: CollectionInfo): Boolean {
            return try {
                Log.debug(TAG, "begin update makeup collection: ${info.collectionGUID}")
                val values = info.toContentValues()
                val whereArgs: Array<String> = arrayOf(info.collectionGUID)
                val updatedCount: Int =
                    db.update(TableNames.getTableName(db, "MakeupCollection"), values, "CollectionGUID=?", whereArgs)
                Log.debug(TAG, "begin update makeup collection: ${info.collectionGUID} success: ${updatedCount > 0}")
                // True only if at least one row with this CollectionGUID changed; updating a
                // collection that is not stored yields false and inserts nothing.
                updatedCount > 0
            } catch (t: Throwable) {
                Log.errorWithThrowable(TAG, "update makeup collection error", t)
                false
            }
        }
    }
}
