/*
 * Reads, writes and clears the cached category list, one JSON row per list position; getAll turns
 * those rows back into CategoryMetadata objects in position order. None of the methods closes the
 * database it is handed.
 */
package metadata;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.WorkerThread;

import app.metadata.CategoryMetadata;
import app.multilayer.TableNames;

import com.pf.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stores the beauty category list in the CategoryMetadataCache table: one row per position in
 * the list (BCid) with the category's JSON (JsonString).
 */
public final class CategoryMetadataDAO {
    private static final String TAG = "CategoryMetadataDAO";
    private static final String TABLE = "CategoryMetadataCache";
    private static final String COLUMN_POSITION = "BCid";
    private static final String COLUMN_JSON = "JsonString";

    private CategoryMetadataDAO() {
    }

    /** The stored categories in list order; rows that no longer parse are skipped. */
    @WorkerThread
    public static Collection<CategoryMetadata> getAll(SQLiteDatabase db) {
        Collection<CategoryMetadata> categories = new ArrayList<>();
        // Sorting on BCid gives list order, so positions 0, 2 and 5 come back as three items in
        // that order with no empty slots for the gaps. The cursor closes when the block ends.
        try (Cursor cursor = db.query(TABLE, new String[]{COLUMN_JSON}, null, null, null, null, COLUMN_POSITION + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                try {
                    categories.add(new CategoryMetadata(new JSONObject(cursor.getString(0))));
                } catch (JSONException e) {
                    // A row whose JSON no longer parses is logged and skipped, so the result can
                    // hold fewer items than the table has rows.
                    Log.warnWithThrowable(TAG, "stored category does not parse", e);
                }
            }
        }
        return categories;
    }

    /**
     * Adds one row for the position and reports whether SQLite accepted it; insert answers -1 on
     * failure. A row already stored at that position is not removed here.
     */
    @WorkerThread
    public static boolean insert(SQLiteDatabase db, long position, CategoryMetadata category) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_POSITION, position);
        values.put(COLUMN_JSON, category.toJson().toString());
        return db.insert(TableNames.getTableName(db, TABLE), null, values) != -1L;
    }

    @WorkerThread
    public static void deleteAll(SQLiteDatabase db) {
        // A null where clause deletes every row of the table.
        db.delete(TableNames.getTableName(db, TABLE), null, null);
    }
}
