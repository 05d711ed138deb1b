package metadata;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.metadata.AlignmentData;
import app.multilayer.TableNames;

import com.pf.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the pages of beauty films in the FilmMetadataCache table: one row per category id (Cid)
 * and position in its list (Findex), with the film's JSON (JsonString).
 */
public final class BeautyFilmMetadataDAO {
    private static final String TAG = "BeautyFilmMetadataDAO";
    private static final String TABLE = "FilmMetadataCache";
    private static final String COLUMN_CATEGORY = "Cid";
    private static final String COLUMN_INDEX = "Findex";
    private static final String COLUMN_JSON = "JsonString";

    private BeautyFilmMetadataDAO() {
    }

    /** The film stored at the position of the category's list; null when none is or it no longer parses. */
    @Nullable
    @WorkerThread
    public static AlignmentData getFilm(SQLiteDatabase db, long index, long categoryId) {
        try (Cursor cursor = db.query(TABLE, new String[]{COLUMN_JSON}, COLUMN_CATEGORY + "=? AND " + COLUMN_INDEX + "=?",
                new String[]{String.valueOf(categoryId), String.valueOf(index)}, null, null, "_id DESC", "1")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            try {
                return new AlignmentData(new JSONObject(cursor.getString(0)));
            } catch (JSONException e) {
                Log.warnWithThrowable(TAG, "stored film does not parse", e);
                return null;
            }
        }
    }

    /** Stores the film at the position of the category's list, replacing what was stored there. */
    @WorkerThread
    public static boolean insertFilm(SQLiteDatabase db, long index, long categoryId, AlignmentData film) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CATEGORY, categoryId);
        values.put(COLUMN_INDEX, index);
        values.put(COLUMN_JSON, film.toJson().toString());
        db.beginTransaction();
        try {
            db.delete(TableNames.getTableName(db, TABLE), COLUMN_CATEGORY + "=? AND " + COLUMN_INDEX + "=?",
                    new String[]{String.valueOf(categoryId), String.valueOf(index)});
            boolean inserted = db.insert(TableNames.getTableName(db, TABLE), null, values) != -1L;
            db.setTransactionSuccessful();
            return inserted;
        } finally {
            db.endTransaction();
        }
    }

    /** Drops every stored film of the category. */
    @WorkerThread
    public static void deleteByCategoryId(SQLiteDatabase db, long categoryId) {
        db.delete(TableNames.getTableName(db, TABLE), COLUMN_CATEGORY + "=?", new String[]{String.valueOf(categoryId)});
    }
}
