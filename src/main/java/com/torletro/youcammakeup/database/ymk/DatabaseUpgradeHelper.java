package com.torletro.youcammakeup.database.ymk;

import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;
import java.util.List;

/**
 * The schema steps DatabaseOpenHelper.onUpgrade runs for the versions between the stored and the
 * current database version. No step of any version is named in this program (Contract holds only
 * the current tables), so the list is empty and an upgrade keeps the tables as they are.
 */
public final class DatabaseUpgradeHelper {

    public interface UpgradeStep {
        /** The database version that introduced the step. */
        int getVersion();

        void apply(SQLiteDatabase db);
    }

    private DatabaseUpgradeHelper() {
    }

    public static List<UpgradeStep> getUpgradeSteps() {
        return Collections.emptyList();
    }
}
