package app.launcher3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the photo library's own database, one per process (QueryConstants.getDbHelper). The
 * library reads the media store, and no table is kept in this database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "library.db";
    private static final int VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
