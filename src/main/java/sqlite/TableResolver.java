package sqlite;

import android.database.sqlite.SQLiteDatabase;

import app.multilayer.DatabaseHelper;

/** The name a table is written to on a template database connection (see DatabaseHelper). */
public final class TableResolver {
    private TableResolver() {
    }

    public static String resolveTableName(SQLiteDatabase db, String tableName) {
        return DatabaseHelper.getTableName(db, tableName);
    }
}
