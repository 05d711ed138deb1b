/*
 * Manages the app's SQLite files: a built-in database copied from assets, a live database and
 * per-channel databases. Two in-memory union helpers attach the built-in file plus either the live
 * or one channel file, and expose each contract table as a temporary view over both. Each helper
 * opens through initData, which caches one future per helper. The overridden getReadableDatabase
 * and getWritableDatabase add one recovery pass: close, call the subclass onError, then retry
 * once. The unions' constructData waits on their sub-helpers' initData before attaching, so the
 * sub-databases are always opened first. Lifecycle callbacks set flags that addDbStatus folds into
 * a status string.
 */
package com.torletro.youcammakeup.database.ymk;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.debug.Tracer;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.AppLogger;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.debug.NotAnError;
import com.pf.common.io.IO;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.TagLog;
import com.pf.ymk.template.TemplateConsts;

import com.pf.common.AppContext;
import futures.FluentFutures;
import futures.FutureUtils;
import app.activity.AssetCopier;
import app.activity.DebugFlags;
import pattern.palette.db.PatternPaletteInfo;
import pattern.palette.db.PatternPaletteInfoDao;
import app.preferences.AppSettings;
import app.launcher3.CursorUtils;
import threading.ThreadChecks;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public abstract class DatabaseOpenHelper extends SQLiteOpenHelper {
    /**
     * Log tag shared by every nested helper, so all of their trace and log lines carry this one
     * tag.
     */
    private static final String TAG = "database.ymk.DatabaseOpenHelper";

    public static final TagLog LOG = new TagLog(TAG);

    /**
     * Read once when the class is first loaded; each new helper copies it into
     * forceUpgradeFailure, so changing the test config later only affects helpers built after a
     * restart.
     */
    public static final boolean TEST_UPGRADE_FAILED = TestConfigHelper.getInstance().isTestUpgradeFailed();

    /**
     * Set by onCreate and clearData. onOpen reads it: a failure while building the data of a
     * freshly created database is only logged, while the same failure on an existing one becomes a
     * DataConstructException.
     */
    public boolean isNewCreate;
    /**
     * While true, both database getters throw a DBUpgradeException before touching the file.
     * clearData resets it, so the recovery pass retries with it off.
     */
    public boolean forceUpgradeFailure;
    public boolean isCreateSuccess;
    public boolean isOpenSuccess;
    /**
     * Never reset, so each helper instance gets one delete-and-retry in its lifetime; any later
     * open failure is rethrown directly.
     */
    public boolean hasRetried;
    /**
     * Records joined by "===", each a JSON object; see addDbStatus for how a record is derived
     * from the previous one.
     */
    public String dbStatus;
    /**
     * Guards initTask so concurrent initData calls create at most one task per helper.
     */
    public final Object lock = new Object();
    public ListenableFutureTask<SQLiteDatabase> initTask;

    public static boolean isBuiltInOutdated() {
        // The expected value is parsed from a constant string; it is written back by
        // importBuiltInFile after a successful copy, and reset to 0 by BuiltInDbHelper.clearData
        // and by corruption handling.
        int builtInVersion = TemplateConsts.parseInt("61300");
        // Any mismatch counts as outdated, not just an older value, so a reset to 0 always forces
        // the next import.
        return AppSettings.getBuiltInContentVersion() != builtInVersion;
    }

    /** needsBuiltInImport under the splash screen's name: the database's built-in content awaits its upgrade. */
    public static boolean hasPendingUpgrade() {
        return needsBuiltInImport();
    }

    public static boolean needsBuiltInImport() {
        // True when the stored version mismatches, or when TemplateUtils asks for a reimport.
        // BuiltInDbHelper.initData uses this to decide whether to copy the asset again.
        return isBuiltInOutdated() || TemplateUtils.shouldReimportBuiltIn();
    }

    public DatabaseOpenHelper(Context context, String name, @Nullable DatabaseErrorHandler errorHandler) {
        // 65574 is the packed version (major 1, minor 38), see packVersion
        super(context, name, null, 65574, errorHandler);
        forceUpgradeFailure = TEST_UPGRADE_FAILED;
        // Starts true so a helper whose database already exists, where onCreate never runs,
        // reports success in addDbStatus.
        isCreateSuccess = true;
        Log.info(TAG, "TEST_UPGRADE_FAILED = " + TEST_UPGRADE_FAILED);
    }

    // Packs major and minor version into one int
    public static int packVersion(int major, int minor) {
        // The major version goes in the upper 16 bits and the minor in the lower. For example,
        // packVersion(1, 38) is 65536 | 38, which is 65574. A minor of 65536 or more would spill
        // into the major bits.
        return major << 16 | minor;
    }

    // Avoid creating multiple instances while initializing (e.g. building DB).
    public ListenableFuture<SQLiteDatabase> initData() {
        AppLogger.trace(TAG, "initData");
        // The task runs synchronously inside the lock on the calling thread, so a second caller
        // blocks until the first open finishes. After that it gets the same completed future,
        // including a failed one, because initTask is never cleared.
        synchronized (lock) {
            if (initTask == null) {
                initTask = ListenableFutureTask.create(new Callable<SQLiteDatabase>() {
                    @Override
                    public SQLiteDatabase call() {
                        // Goes through this class's getWritableDatabase, so the one-time recovery
                        // and retry applies. addDbStatus then records the flags left by onCreate
                        // and onOpen.
                        SQLiteDatabase db = getWritableDatabase();
                        addDbStatus();
                        return db;
                    }
                });
                initTask.run();
            }
            return initTask;
        }
    }

    public abstract String getTag();

    public void clearData() {
        AppLogger.trace(TAG, "clearData");
        forceUpgradeFailure = false;
        isNewCreate = true;
        deleteDatabase();
        AppLogger.trace(TAG, "clearData end");
    }

    /**
     * getAttachedDbs returns (alias, path) pairs. Only the aliases are compared, so both "BuiltIn"
     * and "Live" must be attached to this connection.
     */
    public static boolean isUnionAttached(SQLiteDatabase db) {
        final Collection<String> dbalias = new ArrayList<>();
        for (Pair<String, String> pair : db.getAttachedDbs()) {
            dbalias.add(pair.first);
        }
        return dbalias.contains("BuiltIn") && dbalias.contains("Live");
    }

    // Prefixes the table name with the schema of the attached live or channel database
    public static String getQualifiedTableName(SQLiteDatabase db, String tableName) {
        // Writes go to the attached file's schema, because the unqualified name resolves to the
        // TEMP union view. For example, table "T" becomes 'Live'.T on the union connection, or
        // 'Channel_42'.T when channel "42" is attached. Otherwise the bare name is returned.
        if (isUnionAttached(db)) {
            return "'Live'." + tableName;
        }
        // Returns "" unless this connection has the current channel-union instance's files
        // attached. The empty case falls back to the unqualified table name.
        String channelTag = ChannelUnionHelper.resolveActiveChannel(db);
        return !TextUtils.isEmpty(channelTag) ? "'" + channelTag + "'." + tableName : tableName;
    }

    public static void deleteAllChannelDbs() {
        String[] dbs = Globals.getAppContext().databaseList();
        // databaseList can be null or empty when no databases exist yet. Each file is deleted in
        // its own try, so one failure does not stop the rest.
        if (dbs != null && dbs.length > 0) {
            for (String db : dbs) {
                try {
                    // A substring match on the channel file prefix produced by
                    // ChannelDbHelper.buildChannelFileName. It matches that prefix for every
                    // channel id.
                    if (db.contains("youcammakeup-channel_")) {
                        deleteDatabaseFiles(Globals.getAppContext().getDatabasePath(db));
                    }
                } catch (Throwable e) {
                    Log.errorWithThrowable(TAG, "deleteAllChannelDb " + db + " failed", e);
                }
            }
        }
    }

    public static void deleteChannelDb(String channelId) {
        try {
            // Maps the id to the same file name that ChannelDbHelper opens, so this removes
            // exactly that channel's file set.
            String channelDbFileName = ChannelDbHelper.getChannelFileName(channelId);
            File databaseFile = Globals.getAppContext().getDatabasePath(channelDbFileName);
            if (databaseFile.exists()) {
                deleteDatabaseFiles(databaseFile);
            }
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "deleteChannelDb " + channelId + " failed", e);
        }
    }

    public static boolean deleteDatabaseFiles(@NonNull File file) {
        AppLogger.trace(TAG, "deleteDatabase");
        // Despite the annotation, a null argument is rejected at runtime with
        // IllegalArgumentException rather than a NullPointerException later.
        if (file == null) {
            throw new IllegalArgumentException("file must not be null");
        }

        boolean deleted = false;
        // Uses the non-short-circuit |=, so every sidecar delete is attempted even after an
        // earlier one succeeds. The result is true if at least one file was removed.
        deleted |= file.delete();
        deleted |= new File(file.getPath() + "-journal").delete();
        deleted |= new File(file.getPath() + "-shm").delete();
        deleted |= new File(file.getPath() + "-wal").delete();

        File dir = file.getParentFile();
        if (dir != null) {
            // Also removes super-journal files, named as the database file name followed by "-mj"
            // and a suffix. The parent directory is scanned for that prefix.
            final String prefix = file.getName() + "-mj";
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(@NonNull File candidate) {
                    return candidate.getName().startsWith(prefix);
                }
            });
            // listFiles returns null if the directory cannot be read; in that case the scan is
            // skipped.
            if (files != null) {
                for (File masterJournal : files) {
                    deleted |= masterJournal.delete();
                }
            }
        }
        AppLogger.trace(TAG, "deleteDatabase end");

        return deleted;
    }

    public void deleteDatabase() {
        AppLogger.trace(TAG, "deleteDatabase");
        // Resolves the helper's own file; see getDatabaseFile. The file set is removed even if
        // this helper still holds the database open.
        File db = getDatabaseFile();
        Log.info(TAG, "Delete " + getTag() + " database file!");
        deleteDatabaseFiles(db);
        AppLogger.trace(TAG, "deleteDatabase end");
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Locks on the helper itself, so opens, retries and the onError recovery are serialized
        // per helper instance.
        synchronized (this) {
            // Only a diagnostic in debuggable builds; the open still proceeds on the main thread.
            if (AppContext.isDebuggable() && Looper.myLooper() == Looper.getMainLooper()) {
                Log.errorWithThrowable(TAG, "Access database on main thread!!", new NotAnError());
            }
            try {
                if (forceUpgradeFailure) {
                    // Simulates an upgrade failure, so the recovery pass below runs in tests.
                    throw new DBUpgradeException(new Throwable("test upgrade failed!"));
                }
                return super.getReadableDatabase();
            } catch (Throwable e) {
                AppLogger.traceWithThrowable(TAG, "getReadableDatabase error", e);
                // The connection is closed before recovery, so onError can delete the file and the
                // retry reopens from scratch.
                close();
                // With debug flags on, recovery still runs (onError), but the original error is
                // rethrown with no retry. This differs from getWritableDatabase, which has no such
                // branch.
                if (DebugFlags.isEnabled()) {
                    onError();
                    throw e;
                }
                if (hasRetried) {
                    Log.wtfWithThrowable(TAG, "Database " + getTag() + " still failed to open or create even have a retry.", e);
                    throw e;
                }
                // Set before onError and the retry, so even if the retry fails, later calls skip
                // straight to rethrowing.
                hasRetried = true;
                Log.errorWithThrowable(TAG, "getReadableDatabase 1st time error", e);
                // The current way to recover is to clear data.
                onError();
                try {
                    return super.getReadableDatabase();
                } catch (Throwable e2) {
                    close();
                    Log.errorWithThrowable(TAG, "getReadableDatabase 2nd time error", e2);
                    // A second failure is wrapped with ExceptionUtils.wrap, unlike the
                    // first-attempt path, which rethrows the original throwable.
                    throw ExceptionUtils.wrap(e2);
                }
            }
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        synchronized (this) {
            if (AppContext.isDebuggable() && Looper.myLooper() == Looper.getMainLooper()) {
                Log.errorWithThrowable(TAG, "Access database on main thread!!", new NotAnError());
            }
            try {
                // Same trace as the readable path. For a FileDbHelper: the first attempt throws,
                // onError calls clearData (setting the flag false and deleting the files), and the
                // retry then creates a new file through onCreate.
                if (forceUpgradeFailure) {
                    throw new DBUpgradeException(new Throwable("test upgrade failed!"));
                }
                return super.getWritableDatabase();
            } catch (Throwable e) {
                AppLogger.traceWithThrowable(TAG, "getWritableDatabase error", e);
                close();
                if (hasRetried) {
                    Log.wtfWithThrowable(TAG, "Database " + getTag() + "still failed to open or create even have a retry.", e);
                    throw e;
                }
                hasRetried = true;
                Log.errorWithThrowable(TAG, "getWritableDatabase 1st time error", e);
                // The current way to recover is to clear data.
                onError();
                try {
                    return super.getWritableDatabase();
                } catch (Throwable e2) {
                    close();
                    Log.errorWithThrowable(TAG, "getWritableDatabase 2nd time error", e2);
                    throw ExceptionUtils.wrap(e2);
                }
            }
        }
    }

    /**
     * Called before the single retry. It must leave the database so that the next platform open
     * can succeed.
     */
    public abstract void onError();

    /**
     * Runs inside onCreate's transaction. An exception rolls back every statement and leaves
     * isCreateSuccess false.
     */
    public abstract void createSchema(SQLiteDatabase db);

    /**
     * Runs on every open, not just the first. See onOpen for how its failures are classified.
     */
    public abstract void constructData(SQLiteDatabase db);

    @Override
    public void onCreate(SQLiteDatabase db) {
        AppLogger.trace(TAG, "onCreate");
        isNewCreate = true;
        // Cleared first and set again only at the end, so a throw from createSchema leaves it
        // false for addDbStatus.
        isCreateSuccess = false;

        Tracer.TraceScope scopeDbCreate = Tracer.begin(TAG, " - DatabaseOpenHelper - onCreate - " + getDatabaseName());

        Tracer.TraceScope beginTrans = Tracer.begin(TAG, " - DatabaseOpenHelper db.beginTransaction");
        db.beginTransaction();
        beginTrans.close();
        try {
            Log.info(TAG, "database " + getTag() + " creating schema");
            Tracer.TraceScope createSchema = Tracer.begin(TAG, " - DatabaseOpenHelper createSchema");
            createSchema(db);
            createSchema.close();
            Tracer.TraceScope setTrans = Tracer.begin(TAG, " - DatabaseOpenHelper db.setTransactionSuccessful");
            // Only reached if createSchema returned. Otherwise endTransaction in the finally block
            // rolls back the partial schema before the exception propagates.
            db.setTransactionSuccessful();
            setTrans.close();
        } finally {
            Log.info(TAG, "end transaction");
            Tracer.TraceScope endTrans = Tracer.begin(TAG, " - DatabaseOpenHelper db.endTransaction");
            db.endTransaction();
            endTrans.close();
        }
        scopeDbCreate.close();

        isCreateSuccess = true;
        AppLogger.trace(TAG, "onCreate end");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        AppLogger.trace(TAG, "onOpen");
        Tracer.TraceScope scopeDb = Tracer.begin(TAG, " - DatabaseOpenHelper - onOpen - " + getDatabaseName());
        Log.info(TAG, "Open database: " + getTag());
        Tracer.TraceScope scopeSuperOnOpen = Tracer.begin(TAG, " - onOpen - super.onOpen");
        // The platform onOpen runs before constructData, so subclass data building sees a fully
        // opened connection.
        super.onOpen(db);
        scopeSuperOnOpen.close();
        try {
            Tracer.TraceScope scopeConstructData = Tracer.begin(TAG, " - onOpen - constructData");
            constructData(db);
            scopeConstructData.close();
            // Stays false on any failure path; addDbStatus reports it.
            isOpenSuccess = true;
        } catch (DataConstructException e) {
            Log.errorWithThrowable(TAG, "constructData failed", e);
            // Already classified, so it is rethrown as is instead of being wrapped again.
            throw e;
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, "", t);
            // For an existing database, any failure becomes a DataConstructException. Creating one
            // posts its toast (see DBException), and it unwinds to the getter's recovery pass.
            if (!isNewCreate) {
                throw new DataConstructException(t);
            }
            // For a database created during this open, the error is only logged unless debug flags
            // are on, and the open still succeeds.
            if (DebugFlags.isEnabled()) {
                throw t;
            }
        }
        scopeDb.close();
        AppLogger.trace(TAG, "onOpen end");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLogger.trace(TAG, "onUpgrade");
        Log.warn(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        db.beginTransaction();
        Log.info(TAG, "updating schema begin transaction");
        try {
            // Applies every step whose version lies in (oldVersion, newVersion], in the order
            // getUpgradeSteps returns them. For example, oldVersion 65573 with newVersion 65574
            // applies only steps tagged 65574.
            for (DatabaseUpgradeHelper.UpgradeStep upgradeTableSql : DatabaseUpgradeHelper.getUpgradeSteps()) {
                int version = upgradeTableSql.getVersion();
                if (oldVersion < version && version <= newVersion) {
                    upgradeTableSql.apply(db);
                }
            }
            // All steps share one transaction, so a failing step rolls back every earlier step in
            // this upgrade.
            db.setTransactionSuccessful();
        } catch (Throwable throwable) {
            // Wrapping makes the failure a DBUpgradeException, which posts its toast callback and
            // is then caught by the getter's recovery pass.
            throw new DBUpgradeException(throwable);
        } finally {
            Log.info(TAG, "updating schema end transaction");
            db.endTransaction();
        }
        Log.info(TAG, "Upgrading done.");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLogger.trace(TAG, "onDowngrade");
        Log.warn(TAG,
                "Downgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Removes the file set rather than migrating down; no schema work is done here.
        deleteDatabase();
    }

    public void logStatus() {
        logDbStatus();
        // The table pass calls getReadableDatabase, so logging status can itself open or create
        // the database.
        logTableStatus2();
    }

    public void addDbStatus() {
        AppLogger.trace(TAG, "addDBStatus");
        String tag = getTag();
        try {
            JSONObject currentStatus;
            // An empty or null dbStatus yields no previous records. Otherwise the last "==="
            // separated record is the base for the new one.
            String[] existentStatus = TextUtils.isEmpty(dbStatus) ? new String[0] : dbStatus.split("===");
            if (existentStatus.length > 0) {
                currentStatus = new JSONObject(existentStatus[existentStatus.length - 1]);
            } else {
                currentStatus = new JSONObject();
            }
            int count = 0;
            // Stored as a string, so it is parsed back here. A missing key gives "" and the count
            // starts from 0.
            if (!TextUtils.isEmpty(currentStatus.optString("count"))) {
                count = Integer.parseInt(currentStatus.optString("count"));
            }
            count++;
            // Worked trace: with dbStatus null the result is {"count":"1",...}. A second call
            // parses that, bumps it to "2" and appends "===" plus the new object, so earlier
            // records are kept.
            currentStatus.put("count", "" + count);
            currentStatus.put("isNewCreate", "" + isNewCreate);
            currentStatus.put("isCreateSuccess", "" + isCreateSuccess);
            currentStatus.put("isOpenSuccess", "" + isOpenSuccess);

            if (!TextUtils.isEmpty(dbStatus)) {
                dbStatus += "===" + currentStatus;
            } else {
                dbStatus = currentStatus.toString();
            }
        } catch (Throwable e) {
            AppLogger.traceWithThrowable(TAG, "addDBStatus", e);
            LOG.logFailure(tag, "");
            Log.errorWithThrowable(TAG, "addDBStatus()", e);
        }
    }

    public final void logDbStatus() {
        AppLogger.trace(TAG, "logDBStatus: " + dbStatus);
        Log.debug(TAG, getTag() + " Database status: " + dbStatus);
    }

    public final void logTableStatus2() {
        AppLogger.trace(TAG, "logTableStatus");
        try {
            String status = "";
            SQLiteDatabase db = getReadableDatabase();
            for (String tableName : CursorUtils.getTableNames(db)) {
                // Builds a line like "A count(*): 3, B count(*): 0". The separator is added only
                // after the first entry.
                String tableInfo = tableName + " count(*): " + CursorUtils.getRowCount(db, tableName);
                status = status + (TextUtils.isEmpty(status) ? "" : ", ") + tableInfo;
            }
            Log.debug(TAG, getTag() + " Table status: " + status);
        } catch (Throwable e) {
            AppLogger.traceWithThrowable(TAG, "logTableStatus", e);
            Log.errorWithThrowable(TAG, "logTableStatus()", e);
        }
    }

    public void export() {
        AppLogger.trace(TAG, "export");
        exportTo(AppContext.getContext().getExternalFilesDir(null));
    }

    public void exportTo(File dstDir) {
        AppLogger.trace(TAG, "exportTo");
        SQLiteDatabase db = getWritableDatabase();
        // VACUUM rebuilds the file before the copy. It needs a writable connection, so export can
        // trigger the whole open and recovery path.
        db.execSQL("VACUUM");

        FileInputStream in = null;
        FileOutputStream out = null;

        // Copy db
        try {
            File dbPath = Globals.getAppContext().getDatabasePath(getDatabaseName());
            // A missing source file is skipped silently. Stream errors are only logged, and both
            // streams are closed in the finally block.
            if (dbPath.exists()) {
                File dstFile = new File(dstDir, dbPath.getName());
                in = new FileInputStream(dbPath);
                out = new FileOutputStream(dstFile);

                IO.copy(in, out);
            }
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "Can't export databases", e);
        } finally {
            IO.closeQuietly(in, out);
        }
    }

    public File getDatabaseFile() {
        // The platform's database directory plus getDatabaseName(). Used both to test whether the
        // file exists and to delete it.
        return Globals.getAppContext().getDatabasePath(getDatabaseName());
    }

    public static final class LiveDbHelper extends FileDbHelper {
        public LiveDbHelper(Context context) {
            // The last argument makes the first onOpen throw DBNotIntegrityException when the test
            // configuration targets the live database.
            super(context, "youcammakeup-live.sqlite", null, TestConfigHelper.getInstance().getTestDbIntegrity() == TestConfigHelper.DBIntegrity.LIVE);
        }

        @Override
        public String getTag() {
            return "Live";
        }
    }

    public static final class BuiltInDbHelper extends DatabaseOpenHelper {
        public boolean integrityCheckPending;

        public BuiltInDbHelper(Context context) {
            super(context, "youcammakeup.sqlite", new DatabaseErrorHandler() {
                // On corruption the default platform handler deletes the database file; the
                // version reset and reimport then restore it from assets.
                private final DatabaseErrorHandler defaultHandler = new DefaultDatabaseErrorHandler();
                @Override
                public void onCorruption(SQLiteDatabase db) {
                    AppLogger.trace(TAG, "BuiltIn#onCorruption() start");
                    defaultHandler.onCorruption(db);
                    // Reset to 0 so needsBuiltInImport reports true if the copy that follows
                    // fails.
                    AppSettings.putBuiltInContentVersion(0);
                    reimportBuiltIn();
                    AppLogger.trace(TAG, "BuiltIn#onCorruption() end");
                }
            });
            // When the test configuration targets the built-in database, the first onOpen fails
            // its integrity check once.
            integrityCheckPending = TestConfigHelper.getInstance().getTestDbIntegrity() == TestConfigHelper.DBIntegrity.BUILT_IN;
        }

        public static void reimportBuiltIn() {
            importBuiltInFile();
        }

        /**
         * The schema and rows come from the asset copy, so no SQL is run on create.
         */
        @Override
        public void createSchema(SQLiteDatabase db) {}

        @Override
        public void constructData(SQLiteDatabase db) {}

        /**
         * Lets the static initBaseData reach the base initData, which this class overrides.
         */
        private ListenableFuture<SQLiteDatabase> superInitData() {
            return super.initData();
        }

        @Override
        public ListenableFuture<SQLiteDatabase> initData() {
            AppLogger.trace(TAG, "initData");
            // The import runs synchronously on the caller's thread on every initData call; only
            // the later open is cached. A failure inside it ends up in the task's future, so the
            // transform below never opens the database.
            ListenableFutureTask<Void> importBuiltInTask = ListenableFutureTask.create(new Callable<Void>() {
                @Override
                public Void call() {
                    AppLogger.trace(TAG, "call");
                    // If the file exists and is current, it is re-copied only when TemplateUtils
                    // asks for a clear. A missing or outdated file is always re-copied.
                    if (getDatabaseFile().exists() && !needsBuiltInImport()) {
                        if (TemplateUtils.shouldClearBuiltIn()) {
                            clearData();
                            reimportBuiltIn();
                        }
                    } else {
                        reimportBuiltIn();
                    }
                    return null;
                }
            });
            importBuiltInTask.run();
            return FluentFutures.from(importBuiltInTask)
                    .transformAsync(new AsyncFunction<Void, SQLiteDatabase>() {
                        @Override
                        public ListenableFuture<SQLiteDatabase> apply(Void input) {
                            AppLogger.trace(TAG, "apply");
                            // Opens the freshly copied or existing file through the base initData,
                            // which caches the open.
                            return initBaseData(BuiltInDbHelper.this);
                        }
                    });
        }

        public static ListenableFuture initBaseData(BuiltInDbHelper dbh) {
            return dbh.superInitData();
        }

        @Override
        public String getTag() {
            return "BuiltIn";
        }

        @Override
        public void onError() {
            AppLogger.trace(TAG, "onError");
            // Order matters: clearData deletes the file and resets the version, then the asset
            // copy restores a fresh file before the caller's single retry.
            clearData();
            importBuiltInFile();
        }

        @Override
        public void clearData() {
            AppLogger.trace(TAG, "clearData");
            super.clearData();
            // The base clearData only deletes files. Resetting the version here makes
            // needsBuiltInImport true until a copy succeeds.
            AppSettings.putBuiltInContentVersion(0);
        }

        public static void importBuiltInFile() {
            AppLogger.trace(TAG, "importBuiltinDatabaseFile");
            File builtinFile = Globals.getAppContext().getDatabasePath("youcammakeup.sqlite");
            // Old sidecar files are removed first, so a stale journal or WAL is not applied to the
            // new copy.
            DatabaseOpenHelper.deleteDatabaseFiles(builtinFile);
            builtinFile.getParentFile().mkdirs();

            Log.info(TAG, "importBuiltinDatabaseFile Target: " + builtinFile.getPath());
            InputStream in = null;
            FileOutputStream out = null;
            try {
                // Copy built-in db
                in = AssetCopier.open(Globals.getAppContext(), "makeup/" + "youcammakeup.sqlite");
                out = new FileOutputStream(builtinFile);
                FileUtils.copyStream(in, out);
                // Written only after the stream copy completes. On a failure the stored version is
                // left as it was, and the error is rethrown unchecked.
                AppSettings.putBuiltInContentVersion(TemplateConsts.parseInt("61300"));
            } catch (Throwable t) {
                throw ExceptionUtils.wrap(t);
            } finally {
                IO.closeQuietly(in, out);
            }
            Log.info(TAG, "copy default database successfully!");
            AppLogger.trace(TAG, "importBuiltinDatabaseFile end");
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            AppLogger.trace(TAG, "onOpen");
            super.onOpen(db);
            // The flag is cleared before throwing, so only the first open fails. The recovery pass
            // then re-imports and the retry succeeds.
            if (integrityCheckPending) {
                integrityCheckPending = false;
                // This exception can only be trigger from test code
                // Only apply from Testing Fw to verify this failure case
                throw new DBNotIntegrityException();
            }
            // Runs SQLite's integrity check on every open. A failure unwinds to the getter, whose
            // onError re-copies the asset.
            if (!db.isDatabaseIntegrityOk()) {
                throw new DBNotIntegrityException();
            }
            AppLogger.trace(TAG, "onOpen end");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any stored version below the helper's version ends up here. The exception is caught
            // by the getter's recovery pass, which clears and re-copies the file before its one
            // retry.
            throw new IllegalStateException("Built-in DB is out-of-date.");
        }
    }

    public static final class ChannelDbHelper extends FileDbHelper {
        public final String channelName;

        public ChannelDbHelper(@NonNull Context context, @NonNull String channelName) {
            super(context, buildChannelFileName(channelName), null, false);
            // The file name was already built from channelName in the super call. This check still
            // rejects a null name, just after the fact.
            this.channelName = Objects.requireNonNull(channelName);
        }

        public static String getChannelFileName(String channelId) {
            return buildChannelFileName(channelId);
        }

        public static String buildChannelFileName(String channelId) {
            // For example, channel id "42" gives the channel file prefix followed by "42.sqlite".
            // deleteAllChannelDbs matches that prefix.
            return "youcammakeup-channel_" + channelId + ".sqlite";
        }

        public static String buildChannelTag(String channelId) {
            // Used as the ATTACH alias and schema name. For example, "42" becomes "Channel_42",
            // which getActiveChannelTag returns and getQualifiedTableName quotes.
            return "Channel_" + channelId;
        }

        @Override
        public String getTag() {
            return buildChannelTag(channelName);
        }
    }

    public static class DBUpgradeException extends DBException {

        public DBUpgradeException(Throwable throwable) {
            super("Database table upgrade failed!", throwable);
        }

        @Override
        public void run() {
            // Toasts only when the test config asks for upgrade failures; otherwise the posted
            // callback does nothing.
            if (TestConfigHelper.getInstance().isTestUpgradeFailed()) {
                ToastUtils.showToastMessageDefaultGravity("Database table upgrade failed!");
            }
        }
    }

    public static class DataConstructException extends DBException {
        private final String message;

        public DataConstructException(Throwable throwable) {
            super("Database data construct failed!", throwable);

            // Picks the toast text when the exception is created. The integrity case gets its own
            // message.
            if (throwable instanceof DBNotIntegrityException) {
                message = "Database data construct failed! Database isn't integrity!";
            } else {
                message = "Database data construct failed!";
            }
        }

        @Override
        public void run() {
            // Runs later on the main thread. By then the message field has been assigned, even
            // though the super constructor posted this object before that assignment.
            ToastUtils.showToastMessageDefaultGravity(message);
        }
    }

    public static class DBNotIntegrityException extends DBException {

        public DBNotIntegrityException() {
            super("Database isn't integrity!");
        }

        /**
         * Posted like every DBException, but it shows nothing. Callers wrap it in
         * DataConstructException to get a toast.
         */
        @Override
        public void run() {
        }
    }

    public abstract static class DBException extends SQLiteException implements Runnable {
        public DBException(String msg) {
            super(msg);
            // Every instance schedules its run() on the main looper when it is created, whether it
            // is later thrown, caught or discarded.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(this);
        }

        public DBException(String msg, Throwable throwable) {
            super(msg, throwable);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(this);
        }
    }

    public static class UnionDbHelper extends DatabaseOpenHelper {
        public final BuiltInDbHelper builtInHelper;
        public final LiveDbHelper liveHelper;
        /**
         * Decided in initData's legacy migration; once true, updateAfterViewCreated refreshes
         * palette data in the live database.
         */
        public boolean migrationNeeded; // True if legacy data has to be moved into the live database
        public static final UnionDbHelper INSTANCE;
        static {
            Tracer.TraceScope scopeDbCreate = Tracer.begin(TAG, " - construct Union INSTANCE");
            // Built when the class is first used; the constructor opens nothing, and only initData
            // starts work.
            INSTANCE = new UnionDbHelper(Globals.getAppContext());
            scopeDbCreate.close();
        }

        public UnionDbHelper(Context context) {
            // A null name gives an in-memory database, so the attachments and TEMP views are
            // rebuilt by constructData on each open.
            super(context, null, null);
            builtInHelper = new BuiltInDbHelper(context);
            liveHelper = new LiveDbHelper(context);
            forceUpgradeFailure = false;
            // Marked new, so onOpen only logs non-classified constructData errors instead of
            // throwing, unless debug flags are on.
            isNewCreate = true;
        }

        public DatabaseOpenHelper getChannelHelper() {
            return liveHelper;
        }

        @Override
        public void createSchema(SQLiteDatabase db) {}

        @Override
        public void constructData(SQLiteDatabase db) {
            AppLogger.trace(TAG, "Union constructData");
            try {
                // Waits for both file databases to be imported or created and opened. An integrity
                // failure there is re-wrapped so onOpen rethrows it and its toast is posted.
                ensureSubDbsInit();
            } catch (DBNotIntegrityException e) {
                throw new DataConstructException(e);
            }
            attachDatabase(db, "youcammakeup.sqlite", "BuiltIn");
            attachDatabase(db, "youcammakeup-live.sqlite", "Live");
            // One TEMP view per contract table. It shadows the unqualified name, which is why
            // getQualifiedTableName prefixes 'Live' for writes.
            for (Contract.DatabaseTable table : Contract.DatabaseTable.values()) {
                createView(db, table.tableName);
            }
            // The post-view step receives this same connection, whose views are already in place.
            CursorUtils.runAfterCreate(db, new Runnable() {
                @Override
                public void run() {
                    AppLogger.trace(TAG, "Union updateAfterViewCreated");
                    updateAfterViewCreated(db);
                }
            });
        }

        private static void attachDatabase(SQLiteDatabase db, String fileName, String asName) {
            AppLogger.trace(TAG, "Union attachDatabase");
            // The path is resolved from the platform database directory and quoted into the
            // statement; the alias becomes the schema name used in queries.
            db.execSQL("ATTACH DATABASE '" + Globals.getAppContext().getDatabasePath(fileName) + "' AS '" + asName + "'");
        }

        private static void createView(SQLiteDatabase db, String tableName) {
            AppLogger.trace(TAG, "Union createView " + tableName);
            db.execSQL("CREATE TEMP VIEW '" + tableName + "' AS "
                    + buildSelectQuery("Live", tableName) + " UNION ALL "
                    + buildSelectQuery("BuiltIn", tableName));
        }

        private static String buildSelectQuery(String schema, String tableName) {
            // For example, ("Live", "T") gives SELECT * FROM 'Live'.'T'.
            return "SELECT * FROM '" + schema + "'.'" + tableName + "'";
        }

        public void updateAfterViewCreated(SQLiteDatabase db) {
            AppLogger.trace(TAG, "Union updateAfterViewCreated");
            TemplateUtils.prepareTemplates(db);
            // Built-in templates are updated under the same conditions that made initData re-copy
            // or clear the built-in file.
            if (TemplateUtils.shouldClearBuiltIn() || TemplateUtils.shouldReimportBuiltIn()) {
                TemplateUtils.updateBuiltInTemplates(db);
            }

            // update LiveDB for existing installations
            if (migrationNeeded) {
                refreshLiveData(db);
            }
            // Only on a newly created live database are downloaded items restored from the makeup
            // download folder.
            if (liveHelper.isNewCreate) {
                PanelDataCenter.restoreFromDirectory(db, DownloadFolderHelper.getDownloadFolder() + "/makeup");
            }
            AppLogger.trace(TAG, "Union updateAfterViewCreated end");
        }

        @Override
        public void export() {
            AppLogger.trace(TAG, "Union export");
            builtInHelper.export();
            liveHelper.export();
        }

        @Override
        public void logStatus() {
            AppLogger.trace(TAG, "Union logStatus");
            builtInHelper.logStatus();
            liveHelper.logStatus();
            // Sub-helpers first, then this helper's own status and its view and attachment table
            // counts.
            super.logStatus();
        }

        @Override
        public ListenableFuture<SQLiteDatabase> initData() {
            AppLogger.trace(TAG, "Union initData");
            // Unlike the base initData, the task runs on AsyncTask's pool, so this returns at
            // once. Callers block only when they wait on the future.
            synchronized (lock) {
                if (initTask == null) {
                    initTask = ListenableFutureTask.create(new Callable<SQLiteDatabase>() {
                        @Override
                        public SQLiteDatabase call() {
                            Tracer.TraceScope scopeDbCreate = Tracer.begin(TAG, " - Database - DatabaseOpenHelper.Union.INSTANCE.initData");
                            // Must run before getWritableDatabase. Opening the union calls the
                            // live helper's initData, which creates the live file and would make
                            // migrationNeeded false.
                            migrateLegacyData();
                            SQLiteDatabase db = getWritableDatabase();
                            scopeDbCreate.close();
                            addDbStatus();
                            return db;
                        }

                        public File getDbFile(String dbName) {
                            return Globals.getAppContext().getDatabasePath(dbName);
                        }

                        public void migrateLegacyData() {
                            File file = getDbFile("youmakeup.sqlite");
                            // Migrate only when the legacy file exists and no live file exists
                            // yet; otherwise the live file is left untouched.
                            migrationNeeded = file.exists() &&
                                    !liveHelper.getDatabaseFile().exists();

                            if (!migrationNeeded) {
                                return;
                            }

                            // Sidecar files are renamed before the main file, whose suffix "" is
                            // last. A missing source counts as success; see renameDbFile.
                            List<String> list = Arrays.asList("-journal", "-wal", "-shm", "");
                            try {
                                for (String suffix : list) {
                                    boolean ok = renameDbFile("youmakeup.sqlite" + suffix,
                                            liveHelper.getDatabaseName() + suffix);
                                    if (!ok) {
                                        throw new IOException();
                                    }
                                }
                                Log.debug(TAG, "migrateLiveData() OK");
                            } catch (Throwable ex) {
                                Log.wtfWithThrowable(TAG, "migrateLiveData() fail", ex);
                                // On any failure both the legacy and the live file sets are
                                // deleted, so the live helper later creates an empty database.
                                for (String suffix : list) {
                                    File dbFile = getDbFile("youmakeup.sqlite" + suffix);
                                    File liveDbFile = getDbFile(liveHelper.getDatabaseName() + suffix);
                                    if (!dbFile.delete()) {
                                        Log.warn(TAG, "delete dbFile failed, path=" + dbFile.getPath());
                                    }
                                    if (!liveDbFile.delete()) {
                                        Log.warn(TAG, "delete liveDbFile failed, path=" + liveDbFile.getPath());
                                    }
                                }
                            }
                        }

                        public boolean renameDbFile(String src, String dst) {
                            File srcFile = getDbFile(src);
                            // True when the source is absent or the rename succeeds. A false
                            // result aborts the migration loop with an IOException.
                            return !srcFile.exists() || srcFile.renameTo(getDbFile(dst));
                        }
                    });

                    // Start the task
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(initTask);
                }
                return initTask;
            }
        }

        public static void refreshLiveData(SQLiteDatabase db) {
            AppLogger.trace(TAG, "Union refreshLiveData");
            // Reads every palette first, because deleteAllDefault then removes default rows; only
            // kept entries are inserted again.
            List<PatternPaletteInfo> list = PatternPaletteInfoDao.getAllPatternPalettes(db);
            PanelDataCenter.deleteAllDefault(db);
            for (PatternPaletteInfo info : list) {
                // Re-inserted only when its tag maps to a look and that look is available; all
                // others stay deleted.
                if (PanelDataCenter.hasLookTag(info.getTag())) {
                    if (PanelDataCenter.isLookAvailable(info.getGuid())) {
                        PatternPaletteInfoDao.insertPatternPalette(db, info);
                    }
                }
            }
            AppLogger.trace(TAG, "Union refreshLiveData end");
        }

        @Override
        public void onError() {}

        @Override
        public void clearData() {
            AppLogger.trace(TAG, "Union clearData");
            // Only the live file is cleared. The built-in file is managed by its own helper, and
            // the union views are rebuilt on the next open.
            liveHelper.clearData();
        }

        @Override
        synchronized public void close() {
            AppLogger.trace(TAG, "Union close");
            builtInHelper.close();
            liveHelper.close();
            super.close();
        }

        public void ensureSubDbsInit() {
            AppLogger.trace(TAG, "Union ensureInit");
            // Built-in first, then live. These calls block the union's opening thread until each
            // sub-helper finishes its open.
            FutureUtils.awaitResult(builtInHelper.initData());
            FutureUtils.awaitResult(liveHelper.initData());
        }

        @Override
        public String getTag() {
            return "Union";
        }
    }

    public static class ChannelUnionHelper extends DatabaseOpenHelper {
        public final BuiltInDbHelper builtInHelper;
        public final ChannelDbHelper channelHelper;
        public final String channelId;
        /**
         * At most one channel union exists. getInstance swaps it under instanceLock when the
         * channel changes.
         */
        public static ChannelUnionHelper instance;
        public static final Object instanceLock = new Object();

        public ChannelUnionHelper(Context context, @NonNull String channelId) {
            super(context, null, null);
            builtInHelper = new BuiltInDbHelper(context);
            channelHelper = new ChannelDbHelper(context, channelId);
            this.channelId = channelId;
            forceUpgradeFailure = false;
            isNewCreate = true;
        }

        public static ChannelUnionHelper getInstance(@NonNull String channelId) {
            synchronized (instanceLock) {
                // The same channel returns the existing instance. A different one closes the old
                // helper before creating and initializing the new one.
                if (isInstanceFor(channelId)) {
                    return instance;
                }

                if (instance != null) {
                    instance.close();
                }
                instance = new ChannelUnionHelper(AppContext.getContext(), channelId);
                // Starts the asynchronous open right away, so callers get the instance back before
                // its database is ready.
                instance.initData();
                return instance;
            }
        }

        public static boolean isChannelUnionAttached(SQLiteDatabase db) {
            // Checks this connection against the current instance's channel alias, so a connection
            // from an older instance returns false.
            return instance != null ? isAttachedWith(db, instance.channelHelper.getTag()) : false;
        }

        public static boolean isAttachedWith(SQLiteDatabase db, String channelTag) {
            final Collection<String> dbalias = new ArrayList<>();
            for (Pair<String, String> pair : db.getAttachedDbs()) {
                dbalias.add(pair.first);
            }
            // Both the "BuiltIn" alias and the channel alias must be attached.
            if (dbalias.contains("BuiltIn")) {
                if (dbalias.contains(channelTag)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Given activeDB of "ChannelDB" && "BuiltIn", return displayTag of "ChannelDB".
         * <p>If activeDB isn't "ChannelDB" && "BuiltIn", return an empty string.</p>
         * @param db an active SQLiteDatabase
         * @return an empty string, or displayTag of "ChannelDB".
         */
        public static String getActiveChannelTag(SQLiteDatabase db) {
            String displayTag = "";
            synchronized (instanceLock) {
                if (isChannelUnionAttached(db)) {
                    // Returns the attach alias "Channel_" plus the id, not this helper's own tag
                    // "ChannelUnion" plus the id.
                    displayTag = instance.channelHelper.getTag();
                }
            }
            return displayTag;
        }

        @Override
        public ListenableFuture<SQLiteDatabase> initData() {
            AppLogger.trace(TAG, getTag() + " initData");
            synchronized (lock) {
                if (initTask == null) {
                    // Same caching as the union helper, but the work is in initChannelData, run on
                    // AsyncTask's pool.
                    initTask = ListenableFutureTask.create(() -> initChannelData());
                    // Start the task
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(initTask);
                }
                return initTask;
            }
        }

        // Run on worker thread
        public final SQLiteDatabase initChannelData() {
            Tracer.TraceScope scopeDbCreate = Tracer.begin(TAG, " - Database - DatabaseOpenHelper.ChannelUnion.initData");
            // Goes through the base getter's recovery; its onOpen runs constructData, which waits
            // on both sub-helpers.
            SQLiteDatabase db = getWritableDatabase();
            scopeDbCreate.close();
            addDbStatus();
            return db;
        }

        @Override
        public void onError() {
        }

        @Override
        public void clearData() {
            AppLogger.trace(TAG, getTag() + " clearData");
            // Only the channel file is deleted; the built-in file is left to its own helper.
            channelHelper.clearData();
        }

        @Override
        synchronized public void close() {
            AppLogger.trace(TAG, getTag() + " close");
            // Closes this instance's own built-in helper, separate from the one held by the live
            // union.
            builtInHelper.close();
            channelHelper.close();
            super.close();
        }

        @Override
        public void createSchema(SQLiteDatabase db) {
        }

        @Override
        public void constructData(SQLiteDatabase db) {
            AppLogger.trace(TAG, getTag() + " constructData");
            try {
                // Integrity failures from either sub-database are re-wrapped so onOpen rethrows
                // them.
                ensureChannelInit();
            } catch (DBNotIntegrityException e) {
                throw new DataConstructException(e);
            }

            // The aliases are the helpers' tags, "BuiltIn" and "Channel_" plus the id, which
            // isAttachedWith later checks for.
            attachDatabase(db, builtInHelper.getDatabaseName(), builtInHelper.getTag());
            attachDatabase(db, channelHelper.getDatabaseName(), channelHelper.getTag());

            for (Contract.DatabaseTable table : Contract.DatabaseTable.values()) {
                createChannelView(db, table.tableName);
            }
        }

        public final void createChannelView(SQLiteDatabase db, String tableName) {
            AppLogger.trace(TAG, getTag() + " " + tableName + " createView");
            // The channel's rows come before the built-in rows in the UNION ALL, and duplicates
            // are kept.
            db.execSQL("CREATE TEMP VIEW '" + tableName + "' AS "
                    + buildSelectQuery(channelHelper.getTag(), tableName) + " UNION ALL "
                    + buildSelectQuery(builtInHelper.getTag(), tableName));
        }

        public static String buildSelectQuery(String schema, String tableName) {
            return "SELECT * FROM '" + schema + "'.'" + tableName + "'";
        }

        @Override
        public String getTag() {
            return "ChannelUnion" + channelId;
        }

        public static boolean isInstanceFor(@NonNull String channelId) {
            // TextUtils.equals treats two nulls as equal; a null instance never matches.
            return instance != null && TextUtils.equals(instance.channelId, channelId);
        }

        public static String resolveActiveChannel(SQLiteDatabase db) {
            // Returns "" or the channel attach alias; getQualifiedTableName uses this as its
            // fallback schema.
            return ChannelUnionHelper.getActiveChannelTag(db);
        }

        public void ensureChannelInit() {
            AppLogger.trace(TAG, getTag() + " ensureInit");
            // Built-in first, then the channel file, each blocking this opening thread until done.
            FutureUtils.awaitResult(builtInHelper.initData());
            FutureUtils.awaitResult(channelHelper.initData());
        }

        public static void attachDatabase(SQLiteDatabase db, String fileName, String asName) {
            AppLogger.trace(TAG, asName + " attachDatabase");
            // Same statement as the union's private version: a platform path quoted into ATTACH
            // under the given alias.
            db.execSQL("ATTACH DATABASE '" + Globals.getAppContext().getDatabasePath(fileName) + "' AS '" + asName + "'");
        }
    }

    public abstract static class FileDbHelper extends DatabaseOpenHelper {
        /**
         * A one-shot test switch: the first onOpen clears it and throws DBNotIntegrityException.
         */
        public boolean forceIntegrityFailure;

        public FileDbHelper(Context context, String dbName, @Nullable DatabaseErrorHandler errorHandler, boolean forceIntegrityFailure) {
            super(context, dbName, errorHandler);
            this.forceIntegrityFailure = forceIntegrityFailure;
        }

        @Override public void onError() {
            AppLogger.trace(TAG, getTag() + " onError");
            // Deletes the file set, so the getter's single retry recreates it through onCreate and
            // createSchema.
            clearData();
        }

        @Override
        public void createSchema(SQLiteDatabase db) {
            AppLogger.trace(TAG, getTag() + " createSchema");
            for (Contract.DatabaseTable table : Contract.DatabaseTable.values()) {
                // For each table, its CREATE statement runs and then its index statements, all
                // inside onCreate's transaction.
                db.execSQL(table.createTableCommand);
                for (String sql : table.createIndexCommand) {
                    db.execSQL(sql);
                }
            }
            AppLogger.trace(TAG, getTag() + " createSchema end");
        }

        @Override
        public void constructData(SQLiteDatabase db) {}

        @Override
        public void onOpen(SQLiteDatabase db) {
            AppLogger.trace(TAG, getTag() + " onOpen");
            // The base onOpen runs constructData, which is empty here, before the integrity checks
            // below.
            super.onOpen(db);

            if (forceIntegrityFailure) {
                forceIntegrityFailure = false;

                // This exception can only be trigger from test code
                // Only apply from Testing Fw to verify this failure case
                throw new DBNotIntegrityException();
            }

            // A failed integrity check unwinds to the getter, which deletes the files and retries
            // once.
            if (!db.isDatabaseIntegrityOk()) {
                throw new DBNotIntegrityException();
            }
            AppLogger.trace(TAG, getTag() + " onOpen end");
        }
    }
}
