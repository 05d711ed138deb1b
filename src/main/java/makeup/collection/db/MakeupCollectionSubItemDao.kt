/*
 * Manages the MakeupCollectionSubItem table, whose rows are keyed by a CollectionGUID plus a GUID,
 * through static Java-callable functions. Deletes and inserts resolve the table name through
 * TableNames.getTableName, while the three queries use the literal name. Query results become
 * CollectionSubItem objects through the private toList, which reads columns by name. Failures are
 * logged and turned into false, an empty list or CollectionSubItem.EMPTY, except in insert, which
 * rethrows as a RuntimeException.
 */
package makeup.collection.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.torletro.youcammakeup.database.ymk.Contract
import com.pf.common.io.IO
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.Log
import app.multilayer.TableNames
import app.launcher3.CursorUtils
import java.util.Collections

class MakeupCollectionSubItemDao {
    companion object {
        private const val TAG = "MakeupCollectionInfoDao"

        @JvmStatic
        fun deleteAll(db: SQLiteDatabase?): Boolean {
            return try {
                // A null db throws inside the try and is reported as false; on success every row
                // in the table is removed.
                db!!.delete(TableNames.getTableName(db, "MakeupCollectionSubItem"), null, null)
                true
            } catch (e: Throwable) {
                Log.errorWithThrowable(TAG, e.message, e)
                false
            }
        }

        @JvmStatic
        fun deleteByCollectionIds(db: SQLiteDatabase, ids: List<String>): Boolean {
            return try {
                // Removes every sub-item whose CollectionGUID is in ids; true means the statement
                // ran, not that any row matched.
                db.execSQL("DELETE FROM ${TableNames.getTableName(db, "MakeupCollectionSubItem")} WHERE CollectionGUID IN (${CursorUtils.toSqlInList(ids)})")
                true
            } catch (e: Throwable) {
                Log.errorWithThrowable(TAG, "delete by collection ids", e)
                false
            }
        }

        /** deleteByCollectionIds under the names PanelDataCenter calls it by. */
        @JvmStatic
        fun deleteByCollection(db: SQLiteDatabase, ids: List<String>): Boolean = deleteByCollectionIds(db, ids)

        @JvmStatic
        fun deleteByCollectionGuids(db: SQLiteDatabase, ids: List<String>): Boolean = deleteByCollectionIds(db, ids)

        @JvmStatic
        fun deleteByCollectionAndGuid(db: SQLiteDatabase, collectionGuid: String, lookGuid: String): Boolean {
            var ret = false
            try {
                val rowDeleted = db.delete(
                    TableNames.getTableName(db, "MakeupCollectionSubItem"),
                    "CollectionGUID=? AND GUID=?",
                    arrayOf(collectionGuid, lookGuid)
                )
                // Matching on both CollectionGUID and GUID targets one entry within one
                // collection; the result is true only when at least one row went away.
                ret = rowDeleted > 0
            } catch (t: Throwable) {
                Log.errorWithThrowable(TAG, "delete by collection id and guid", t)
            }

            return ret
        }

        @JvmStatic
        fun getAllSkuIds(db: SQLiteDatabase): List<String> {
            var cursor: Cursor? = null
            try {
                // The SkuGUID!='' filter drops rows without a SKU, and duplicates are kept, so a
                // SKU stored in two collections appears twice in the result.
                cursor = db.query(
                    "MakeupCollectionSubItem",
                    arrayOf("SkuGUID"),
                    "SkuGUID!=''",
                    null,
                    null,
                    null, null, null
                )
                // An empty result returns before the loop, since the do-while would otherwise read
                // a row that does not exist.
                if (!CursorUtils.moveToFirst(cursor)) {
                    return Collections.emptyList()
                }
                val outlist: MutableList<String> = ArrayList()
                do {
                    val skuId =
                        cursor.getString(cursor.getColumnIndex("SkuGUID"))
                    outlist.add(skuId)
                } while (cursor.moveToNext())

                return outlist
            } catch (t: Throwable) {
                Log.errorWithThrowable(TAG, "getAllSkuIds", t)
            } finally {
                IO.closeQuietly(cursor)
            }
            // Reached only after an exception, so to the caller an error looks the same as having
            // no SKU rows.
            return Collections.emptyList()
        }


        @JvmStatic
        fun getByCollectionGuid(db: SQLiteDatabase, collectionGuid: String): List<CollectionSubItem> {
            var outList: List<CollectionSubItem> = Collections.emptyList()
            var cursor: Cursor? = null
            try {
                cursor = db.query(
                    "MakeupCollectionSubItem",
                    Contract.MakeupCollectionSubItemColumns.columnNames(),
                    "CollectionGUID=?",
                    arrayOf(collectionGuid),
                    null, null, null, null
                )
                // The list is fully built before the finally block closes the cursor.
                outList = toList(cursor)

            } catch (t: Throwable) {
                Log.errorWithThrowable(TAG, "getByCollectionGuid", t)
            } finally {
                IO.closeQuietly(cursor)
            }
            return outList
        }

        @JvmStatic
        fun getByCollectionAndGuid(db: SQLiteDatabase, collectionGuid: String, lookGuid: String): CollectionSubItem {
            var out: CollectionSubItem = CollectionSubItem.EMPTY
            var cursor: Cursor? = null
            try {
                cursor = db.query(
                    "MakeupCollectionSubItem",
                    Contract.MakeupCollectionSubItemColumns.columnNames(),
                    "CollectionGUID=? AND GUID=?",
                    arrayOf(collectionGuid, lookGuid),
                    null, null, null, null
                )
                // When no row matches, toList returns an empty list and [0] throws
                // IndexOutOfBoundsException, which is caught and logged, leaving EMPTY as the
                // result; with several matches the first one is taken.
                out = toList(cursor)[0]

            } catch (t: Throwable) {
                Log.errorWithThrowable(TAG, "getByCollectionGuid", t)
            } finally {
                IO.closeQuietly(cursor)
            }
            return out
        }


        @JvmStatic
        fun insert(db: SQLiteDatabase, info: CollectionSubItem): CollectionSubItem? {
            val values = info.toContentValues()
            try {
                Log.verbose(TAG, "db.insert to MakeupCollectionSubItem: $values")
                val id = db.insert(TableNames.getTableName(db, "MakeupCollectionSubItem"), null, values)
                // A negative row id means the insert failed and yields null; success returns the
                // caller's own object, not a re-read row.
                return if (id < 0) {
                    Log.error(TAG, "db.insert failed. id: $id")
                    null
                } else {
                    info
                }
            } catch (t: Throwable) {
                Log.error(TAG, "db.insert exception: ${t.message}")
                // Wrapped and rethrown rather than swallowed, unlike the delete and query
                // functions in this class.
                throw ExceptionUtils.toRuntimeException(t)
            }
        }


        @JvmStatic
        private fun toList(cursor: Cursor): List<CollectionSubItem> {
            val list: MutableList<CollectionSubItem> = ArrayList()
            if (!CursorUtils.moveToFirst(cursor)) {
                return list
            }
            do {
                // The values must stay in the constructor's parameter order because they are
                // passed by position, not by name.
                val info = CollectionSubItem(
                    cursor.getString(cursor.getColumnIndex("CollectionGUID")),
                    cursor.getString(cursor.getColumnIndex("ApiType")),
                    cursor.getString(cursor.getColumnIndex("Type")),
                    cursor.getString(cursor.getColumnIndex("GUID")),
                    cursor.getString(cursor.getColumnIndex("SkuGUID")),
                    cursor.getString(cursor.getColumnIndex("SkuItemGUID")),
                    cursor.getString(cursor.getColumnIndex("CollectionSubItemMeta"))
                )
                list.add(info)
            } while (cursor.moveToNext())
            return list
        }
    }
}
