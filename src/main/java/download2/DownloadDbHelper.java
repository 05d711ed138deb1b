/*
 * Creates and versions the SQLite database that stores one row per downloaded byte range: its
 * start offset, length, bytes copied so far, destination and source URL. Any schema version
 * change, upgrade or downgrade, drops the table and recreates it empty, so all saved progress is
 * lost.
 */
package download2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public final class DownloadDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "multiPartDownloader.db";

    private static final int DATABASE_VERSION = 1;

    public DownloadDbHelper(@Nullable final Context context) {
        // A null cursor factory makes queries return the default SQLiteCursor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table downloadPart("
                + "_id integer primary key autoincrement,"
                + "startByte integer,"
                + "partLength integer,"
                + "copiedBytes integer,"
                + "downloadTarget text, "
                + "downloadUrl text" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS downloadPart");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS downloadPart");
        onCreate(db);
    }
}
