package com.torletro.youcammakeup;

import android.database.sqlite.SQLiteDatabase;

import app.multilayer.DatabaseHelper;

import io.reactivex.Scheduler;

/**
 * The app's template database and the thread its work runs on, as {@link DatabaseHelper} opens
 * them: every name here gives the same connection (the DAOs take it as their first argument).
 */
public final class AppContext {

    /** The database thread. */
    public static final Scheduler BACKGROUND_SCHEDULER = DatabaseHelper.SCHEDULER;
    public static final Scheduler IoScheduler = DatabaseHelper.SCHEDULER;

    private AppContext() {
    }

    public static SQLiteDatabase getDatabase() {
        return DatabaseHelper.getDatabase();
    }

    public static SQLiteDatabase getReadableDatabase() {
        return DatabaseHelper.getReadableDatabase();
    }

    public static SQLiteDatabase getWritableDatabase() {
        return DatabaseHelper.getWritableDatabase();
    }

    public static SQLiteDatabase getContext() {
        return getDatabase();
    }

    public static SQLiteDatabase get() {
        return getDatabase();
    }

    public static SQLiteDatabase getAppContext() {
        return getDatabase();
    }
}
