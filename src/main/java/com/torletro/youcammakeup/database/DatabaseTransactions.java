package com.torletro.youcammakeup.database;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import app.launcher3.CursorUtils;
import com.torletro.youcammakeup.clflurry.YMKDbTransaction;

/**
 * Runs work on the app's database in one transaction, and reports a failed transaction with what
 * it was for.
 */
public final class DatabaseTransactions {

    private DatabaseTransactions() {
    }

    /** All of the work's writes stand, or none if it throws; the error goes on to the caller unreported. */
    public static void runInTransaction(@NonNull SQLiteDatabase db, @NonNull Runnable work) {
        CursorUtils.runInTransaction(db, work);
    }

    /** All of the work's writes stand, or none if it throws; the error goes on to the caller. */
    public static void runInTransaction(@NonNull SQLiteDatabase db, @NonNull Runnable work,
                                        @NonNull YMKDbTransaction.Source source) {
        try {
            CursorUtils.runInTransaction(db, work);
        } catch (RuntimeException e) {
            new YMKDbTransaction(source, e).send();
            throw e;
        }
    }
}
