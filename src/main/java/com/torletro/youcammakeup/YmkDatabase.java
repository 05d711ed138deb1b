package com.torletro.youcammakeup;

import android.database.sqlite.SQLiteDatabase;

import app.multilayer.DatabaseHelper;

/**
 * The app's template database, as {@link DatabaseHelper} opens it.
 */
public final class YmkDatabase {

    private YmkDatabase() {
    }

    public static SQLiteDatabase getDatabase() {
        return DatabaseHelper.getDatabase();
    }

    public static SQLiteDatabase get() {
        return getDatabase();
    }
}
