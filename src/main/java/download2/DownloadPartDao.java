/*
 * Maps DownloadPart objects to rows of the downloadPart table and back, using whichever
 * SQLiteOpenHelper setDbHelper supplied. Every insert, query or delete fetches a database from
 * that helper, so setDbHelper must run before the first of them, or the null field throws. Inserts
 * run in their own transaction and log failures. A failing query is logged and returns the rows
 * read before the failure.
 */
package download2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;

public final class DownloadPartDao {

    public static DownloadPartDao instance;

    public DownloadPartDao() {
    }

    public static final Object lock = new Object();

    public static DownloadPartDao getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new DownloadPartDao();
            }
        }
        return instance;
    }

    @NonNull
    public static ContentValues toContentValues(@NonNull final DownloadPart action) {
        ContentValues cv = new ContentValues();
        cv.put("downloadUrl", action.getDownloadUrl());
        cv.put("downloadTarget", action.getDownloadTarget());
        cv.put("startByte", action.getStartByte());
        cv.put("partLength", action.getPartLength());
        cv.put("copiedBytes", action.getCopiedBytes());
        return cv;
    }

    @NonNull
    public static DownloadPart fromCursor(@NonNull Cursor cursor) {
        // Columns are looked up by name, so their order in the cursor does not matter; all three
        // byte counts are read as int.
        int startByte = cursor.getInt(cursor.getColumnIndex("startByte"));
        int partLength = cursor.getInt(cursor.getColumnIndex("partLength"));
        int copiedBytes = cursor.getInt(cursor.getColumnIndex("copiedBytes"));
        String downloadUrl = cursor.getString(cursor.getColumnIndex("downloadUrl"));
        String downloadTarget = cursor.getString(cursor.getColumnIndex("downloadTarget"));
        return new DownloadPart(startByte, partLength, copiedBytes, downloadUrl, downloadTarget);
    }

    @Nullable
    public volatile SQLiteOpenHelper dbHelper;

    public void setDbHelper(@NonNull final SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void insert(@NonNull final DownloadPart action) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.insert("downloadPart", null, toContentValues(action));
            // Without this mark endTransaction rolls the insert back, which is what happens when
            // insert throws first.
            db.setTransactionSuccessful();
        } catch (final Exception e) {
            Log.warn("DownloadPartDao", "insert failed! " + e);
        } finally {
            db.endTransaction();
        }
    }

    @NonNull
    public List<DownloadPart> query(@Nullable final String selection,
                                    @Nullable final String... selectionArgs) {
        final List<DownloadPart> actions = new ArrayList<>();
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (final Cursor cursor = db
                    .query("downloadPart", null, selection, selectionArgs, null, null, null)) {
            if (cursor != null) {
                // moveToFirst returns false on an empty result, so the list comes back empty.
                if (cursor.moveToFirst()) {
                    do {
                        actions.add(fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (final Exception e) {
            Log.warn("DownloadPartDao", "queryAction failed! " + e);
        }
        return actions;
    }

    public int deleteWhere(@Nullable final String whereClause,
                           @Nullable final String... whereArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns the number of deleted rows; a null whereClause deletes every row.
        return db.delete("downloadPart", whereClause, whereArgs);
    }
}
