package app.launcher3

import android.app.Activity
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.torletro.youcammakeup.utility.ToastUtils
import io.reactivex.Completable
import java.io.File
import java.util.concurrent.Callable

/**
 * Small SQLite helpers shared by the DAOs: cursor checks, transactions and SQL lists of quoted
 * values. Values that go into SQL text are quoted with DatabaseUtils, so a quote inside a guid
 * can't end the literal.
 */
object CursorUtils {
    /** True when the cursor exists and holds a row; the cursor then stands on its first row. */
    @JvmStatic
    fun moveToFirst(cursor: Cursor?): Boolean = cursor != null && cursor.moveToFirst()

    @JvmStatic
    fun hasData(cursor: Cursor?): Boolean = moveToFirst(cursor)

    @JvmStatic
    fun hasRows(cursor: Cursor?): Boolean = moveToFirst(cursor)

    @JvmStatic
    fun hasFirstRow(cursor: Cursor?): Boolean = moveToFirst(cursor)

    /** 'a','b','c' for the values (empty text for none), to put between the brackets of IN. */
    @JvmStatic
    fun joinQuoted(values: Iterable<*>): String {
        val sb = StringBuilder()
        for (value in values) {
            if (sb.isNotEmpty()) {
                sb.append(',')
            }
            DatabaseUtils.appendEscapedSQLString(sb, value.toString())
        }
        return sb.toString()
    }

    @JvmStatic
    fun toSqlList(values: Collection<*>): String = joinQuoted(values)

    @JvmStatic
    fun toSqlInList(values: Collection<*>): String = joinQuoted(values)

    @JvmStatic
    fun joinForInClause(values: Collection<*>): String = joinQuoted(values)

    /** " IN ('a','b')" for the values, to follow a column name. */
    @JvmStatic
    fun inClause(values: Iterable<*>): String = " IN (" + joinQuoted(values) + ")"

    @JvmStatic
    fun toInClause(values: Iterable<*>): String = inClause(values)

    /** Runs the work in one transaction: all of its writes stand, or none if it throws. */
    @JvmStatic
    fun runInTransaction(db: SQLiteDatabase, work: Runnable) {
        runInTransaction(db) { work.run() }
    }

    /** Calls the work in one transaction and returns its result; a thrown exception rolls back. */
    @JvmStatic
    fun <T> runInTransaction(db: SQLiteDatabase, work: Callable<T>): T = runInTransaction(db) { work.call() }

    /** Kotlin callers' form, which hands back the block's value (Unit for none). */
    @JvmSynthetic
    fun <T> runInTransaction(db: SQLiteDatabase, work: () -> T): T {
        db.beginTransaction()
        try {
            val result = work()
            db.setTransactionSuccessful()
            return result
        } finally {
            db.endTransaction()
        }
    }

    @JvmStatic
    fun <T> inTransaction(db: SQLiteDatabase, work: Callable<T>): T = runInTransaction(db, work)

    @JvmStatic
    fun <T> callInTransaction(db: SQLiteDatabase, work: Callable<T>): T = runInTransaction(db, work)

    /** The transaction runs when the returned Completable is subscribed to. */
    @JvmStatic
    fun runInTransactionAsync(db: SQLiteDatabase, work: Runnable): Completable =
            Completable.fromAction { runInTransaction(db, work) }

    /** Runs the follow-up of a database's creation (views just made) in one transaction. */
    @JvmStatic
    fun runAfterCreate(db: SQLiteDatabase, work: Runnable) {
        runInTransaction(db, work)
    }

    @JvmStatic
    fun getTableNames(db: SQLiteDatabase): List<String> {
        val names = ArrayList<String>()
        db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", arrayOf("table")).use { cursor ->
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0))
            }
        }
        return names
    }

    @JvmStatic
    fun getRowCount(db: SQLiteDatabase, tableName: String): Long = DatabaseUtils.queryNumEntries(db, tableName)

    /**
     * The photo on the cursor's first row (columns named as PhotoRecord.COLUMNS), or null when
     * there is none or it has no file. The cursor is closed.
     */
    @JvmStatic
    fun toPhotoRecord(cursor: Cursor?): PhotoRecord? = cursor?.use {
        val data = it.getColumnIndexOrThrow(PhotoRecord.COLUMNS[1])
        if (!it.moveToFirst() || it.isNull(data)) {
            null
        } else {
            PhotoRecord(
                    it.getLong(it.getColumnIndexOrThrow(PhotoRecord.COLUMNS[0])),
                    it.getString(data),
                    it.getInt(it.getColumnIndexOrThrow(PhotoRecord.COLUMNS[2])),
                    it.getInt(it.getColumnIndexOrThrow(PhotoRecord.COLUMNS[3])),
                    PhotoRecord.toOrientation(it.getInt(it.getColumnIndexOrThrow(PhotoRecord.COLUMNS[4]))))
        }
    }

    /** The media store photo of a media id, or null when the store holds none. */
    @JvmStatic
    fun getPhotoRecord(mediaId: Long): PhotoRecord? =
            toPhotoRecord(PhotoRecord.query(PhotoRecord.COLUMNS[0] + "=?", mediaId.toString()))

    /**
     * True when the media store holds the photo of a library image id and its file is there;
     * otherwise the user is told the file is not found and false comes back.
     */
    @JvmStatic
    fun isPhotoAvailable(activity: Activity, imageId: Long): Boolean {
        val record = getPhotoRecord(imageId)
        if (record != null && File(record.path).isFile) {
            return true
        }
        ToastUtils.showToastMessageDefaultGravity(activity.getString(R.string.Message_Dialog_File_Not_Found))
        return false
    }

    @JvmStatic
    fun checkCanProceed(activity: Activity, mediaId: Long): Boolean = isPhotoAvailable(activity, mediaId)
}
