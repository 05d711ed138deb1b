/*
 * Stores shared-look records in a SQLite table through BaseDao, with readEntity and
 * toContentValues mapping each field to a column. Writes go through insertOrReplaceByGuid, which
 * must run on a worker thread. It looks up the guid with existsByGuid, deletes any match with
 * deleteByGuid, then inserts a fresh row. The table name is resolved through DatabaseHelper on
 * every call. Query and insert failures are logged and reported as false rather than thrown.
 */
package app.look.share

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.annotation.WorkerThread
import com.torletro.youcammakeup.database.ymk.BaseDao
import com.torletro.youcammakeup.database.ymk.Contract
import com.pf.common.io.IO
import com.pf.common.utility.Log
import app.multilayer.DatabaseHelper
import threading.ThreadChecks
import validation.Preconditions2

class SharedUserCreatedLookInfoTable : BaseDao<SharedUserCreatedLookInfo>(
    "SharedUserCreatedLookInfo",
    "SharedUserCreatedLookInfo",
    Contract.SharedLookInfoColumns.columns) {

    /**
     * Returns true only when exactly one row matched. Zero rows, or several rows sharing the guid,
     * both log a warning and return false, though every matched row is still deleted.
     */
    fun deleteByGuid(db: SQLiteDatabase, lookGuid: String) : Boolean {
        val id = lookGuid
        db.delete(DatabaseHelper.getTableName(db, "SharedUserCreatedLookInfo"), "LookGuid = ?", arrayOf<String>(id)).let { rowsAffected ->
            if (rowsAffected != 1) {
                Log.warn("SharedUserCreatedLookInfo", "[delete]  delete id: $id, rowsAffected != 1, rowsAffected: $rowsAffected")
                return false
            }
        }
        return true
    }

    /**
     * Any exception from the query is logged and swallowed, so a failed lookup reads as false. The
     * cursor is closed in every case.
     */
    fun existsByGuid(db: SQLiteDatabase, lookGuid: String): Boolean {
        var exists = false
        var cursor: Cursor? = null

        try {
            cursor = db.query(DatabaseHelper.getTableName(db, "SharedUserCreatedLookInfo"), arrayOf<String>("LookGuid"),
                "LookGuid=?",
                arrayOf<String>(lookGuid),
                null,
                null,
                null,
                null)
            if (cursor != null && cursor.moveToFirst()) {
                exists = true
            }
        } catch (e: Throwable) {
            Log.errorWithThrowable("SharedUserCreatedLookInfo", e.message, e)
        } finally {
            IO.closeQuietly(cursor)
        }
        return exists
    }

    /** Replaces the row of the same look guid; BaseDao's final insertOrReplace replaces by the table's unique key. */
    @WorkerThread
    fun insertOrReplaceByGuid(db: SQLiteDatabase, infoSharedUserCreated: SharedUserCreatedLookInfo) : Boolean {
        ThreadChecks.assertWorkerThread()
        Preconditions2.checkNotNull(db)
        Preconditions2.checkNotNull(infoSharedUserCreated)

        // Without a guid there is no key to match, so nothing is written and false is returned.
        if (infoSharedUserCreated.lookGuid == null) {
            return false
        }

        // The delete result is ignored, and the insert goes ahead whether zero, one or several old
        // rows were removed.
        if (existsByGuid(db, infoSharedUserCreated.lookGuid)) {
            deleteByGuid(db, infoSharedUserCreated.lookGuid)
        }

        val values: ContentValues = toContentValues(infoSharedUserCreated)

        try {
            val id: Long = db.insert(DatabaseHelper.getTableName(db, "SharedUserCreatedLookInfo"), null, values)
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, so both the result
            // and the catch are needed.
            if ( id < 0L) {
                Log.error("SharedUserCreatedLookInfo", "db.insert id: $id")
                return false
            }
        } catch (e: Exception) {
            Log.error("SharedUserCreatedLookInfo", "db.insert exception: " + e.message)
            return false
        }

        return true
    }

    /**
     * Maps the ThumbnailUrl column to lookThumbnailUrl, and the other four columns to properties
     * of the same name, matching the keys written by toContentValues.
     */
    override fun readEntity(cursor: Cursor): SharedUserCreatedLookInfo {
        val lookGuid =  getStringByColumn(cursor, "LookGuid")
        val lookUrl =  getStringByColumn(cursor, "LookUrl")
        val thumbnailUrl =  getStringByColumn(cursor, "ThumbnailUrl")
        val authorUserId = getLongByColumn(cursor, "AuthorUserId")
        val postId = getLongByColumn(cursor, "PostId")

        return SharedUserCreatedLookInfo(lookGuid, lookUrl, thumbnailUrl, authorUserId, postId)
    }

    override fun toContentValues(data: SharedUserCreatedLookInfo): ContentValues = ContentValues().apply {
        put("LookGuid", data.lookGuid)
        put("LookUrl", data.lookUrl)
        put("ThumbnailUrl", data.lookThumbnailUrl)
        put("AuthorUserId", data.authorUserId)
        put("PostId", data.postId)
    }

    companion object {
        /**
         * A single shared instance is exposed to Java callers as a static field.
         */
        @JvmField
        val instance = SharedUserCreatedLookInfoTable()
    }
}
