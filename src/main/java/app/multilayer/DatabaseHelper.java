package app.multilayer;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.google.common.util.concurrent.ListenableFuture;
import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Entry point to the app's template database. The default database is the in-memory union of the
 * built-in and live files (DatabaseOpenHelper.UnionDbHelper); a channel other than the primary
 * ones (default, makeup collection) reads its own channel file joined with the built-in file
 * (DatabaseOpenHelper.ChannelUnionHelper). Both are opened for writing, since their tables are
 * temp views over attached files, so the readable and the writable names return the same
 * connection. Database work is queued on one thread, shared by the executor and the database schedulers.
 */
public final class DatabaseHelper {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "YMKDatabase");
        thread.setDaemon(true);
        return thread;
    });

    public static final Scheduler SCHEDULER = Schedulers.from(executor);
    public static final Scheduler scheduler = SCHEDULER;
    public static final Scheduler DB_SCHEDULER = SCHEDULER;
    public static final Scheduler ioScheduler = SCHEDULER;
    // Row loads that wait on database work (a list cell's colours) run beside the database thread, not on it.
    public static final Scheduler BACKGROUND_SCHEDULER = Schedulers.io();

    private DatabaseHelper() {
    }

    /** Starts opening the default database in the background (the splash waits on it). */
    public static ListenableFuture<SQLiteDatabase> initData() {
        return DatabaseOpenHelper.UnionDbHelper.INSTANCE.initData();
    }

    public static SQLiteDatabase getDatabase() {
        return DatabaseOpenHelper.UnionDbHelper.INSTANCE.getWritableDatabase();
    }

    public static SQLiteDatabase getDatabase(@Nullable ChannelUnit.ChannelId channelId) {
        if (channelId == null || ChannelUnit.isPrimaryChannel(channelId)) {
            return getDatabase();
        }
        return DatabaseOpenHelper.ChannelUnionHelper.getInstance(channelId.getKey()).getWritableDatabase();
    }

    public static SQLiteDatabase getReadableDatabase() {
        return getDatabase();
    }

    public static SQLiteDatabase getWritableDatabase() {
        return getDatabase();
    }

    public static SQLiteDatabase getReadableDatabase(@Nullable ChannelUnit.ChannelId channelId) {
        return getDatabase(channelId);
    }

    public static SQLiteDatabase getWritableDatabase(@Nullable ChannelUnit.ChannelId channelId) {
        return getDatabase(channelId);
    }

    public static SQLiteDatabase requireDatabase(@Nullable ChannelUnit.ChannelId channelId) {
        return getDatabase(channelId);
    }

    public static SQLiteDatabase open(@Nullable ChannelUnit.ChannelId channelId) {
        return getDatabase(channelId);
    }

    public static SQLiteDatabase getConnection(@Nullable ChannelUnit.ChannelId channelId) {
        return getDatabase(channelId);
    }

    /**
     * The name under which a table is written to: on the union it is the live file's table, on a
     * channel union the channel file's table; the views of the same name are read-only.
     */
    public static String getTableName(SQLiteDatabase db, String tableName) {
        return DatabaseOpenHelper.getQualifiedTableName(db, tableName);
    }

    /**
     * Drops the downloaded content: the open channel union is closed, the union is closed and its
     * live file deleted, so the next open builds it anew (the live file with its tables).
     */
    public static void reset() {
        synchronized (DatabaseOpenHelper.ChannelUnionHelper.instanceLock) {
            if (DatabaseOpenHelper.ChannelUnionHelper.instance != null) {
                DatabaseOpenHelper.ChannelUnionHelper.instance.close();
                DatabaseOpenHelper.ChannelUnionHelper.instance = null;
            }
        }
        DatabaseOpenHelper.UnionDbHelper union = DatabaseOpenHelper.UnionDbHelper.INSTANCE;
        union.close();
        union.clearData();
        synchronized (union.lock) {
            union.initTask = null;
        }
        // The live helper opens again too, so its file is made anew with its tables before the union attaches it.
        synchronized (union.liveHelper.lock) {
            union.liveHelper.initTask = null;
        }
    }

    /** Copies the built-in and live files to the app's external files folder (test settings). */
    public static void exportDatabase() {
        DatabaseOpenHelper.UnionDbHelper.INSTANCE.export();
    }
}
