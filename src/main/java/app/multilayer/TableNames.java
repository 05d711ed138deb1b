package app.multilayer;

import android.database.sqlite.SQLiteDatabase;

import io.reactivex.Scheduler;

/**
 * The DAOs' names for the template database's table names, connection and thread; all are
 * DatabaseHelper's.
 */
public final class TableNames {
    public static final Scheduler scheduler = DatabaseHelper.SCHEDULER;
    public static final Scheduler backgroundScheduler = DatabaseHelper.SCHEDULER;

    private TableNames() {
    }

    /** The name a table is written to on this connection (see DatabaseHelper.getTableName). */
    public static String resolve(SQLiteDatabase db, String tableName) {
        return DatabaseHelper.getTableName(db, tableName);
    }

    public static String getTableName(SQLiteDatabase db, String tableName) {
        return resolve(db, tableName);
    }

    public static SQLiteDatabase getDatabase() {
        return DatabaseHelper.getDatabase();
    }
}
