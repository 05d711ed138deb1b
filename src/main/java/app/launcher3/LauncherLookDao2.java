/*
 * Implements LauncherLookDao with Room for the launcher_look table: it inserts or replaces a batch
 * of looks, deletes every row, and observes up to ten rows as LiveData. Both writes run through
 * CoroutinesRoom.execute with the caller's Continuation, each in its own transaction, so a failure
 * rolls back the whole batch or the whole delete. The insertion adapter and the delete statement
 * are built once in the constructor and reused by later calls. Reads find columns by name and turn
 * the stored 0/1 integers back into the two mode flags.
 */
package app.launcher3;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.launcher4.DatabaseLauncherLook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class LauncherLookDao2 implements LauncherLookDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<DatabaseLauncherLook> __insertionAdapterOfDatabaseLauncherLook;
    public final SharedSQLiteStatement __preparedStmtOfClearLauncherLooks;

    public LauncherLookDao2(@NonNull final RoomDatabase __db2) {
        super();
        this.__db = __db2;
        this.__insertionAdapterOfDatabaseLauncherLook = new EntityInsertionAdapter<DatabaseLauncherLook>(__db2) {
            @NonNull
            @Override
            public String createQuery() {
                // OR REPLACE lets a row that clashes on a unique key overwrite the stored one
                // rather than fail. nullif(?, 0) turns an id of 0 into NULL, so id 7 is written as
                // 7 but id 0 as NULL.
                return "INSERT OR REPLACE INTO `launcher_look` (`type`,`guid`,`name`,`description`,`thumbnailURL`,`editMode`,`liveMode`,`id`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement statement,
                             @NonNull final DatabaseLauncherLook databaseLauncherLook) {
                // Indexes are 1-based and must follow the column order of the query, with id last
                // at 8.
                statement.bindString(1, databaseLauncherLook.getType());
                statement.bindString(2, databaseLauncherLook.getGuid());
                statement.bindString(3, databaseLauncherLook.getName());
                statement.bindString(4, databaseLauncherLook.getDescription());
                statement.bindString(5, databaseLauncherLook.getThumbnailURL());
                // Booleans are stored as true 1 and false 0, and observeLauncherLooks reads any
                // non-zero value back as true.
                final int n = databaseLauncherLook.getEditMode() ? 1 : 0;
                statement.bindLong(6, (long) n);
                final int n2 = databaseLauncherLook.getLiveMode() ? 1 : 0;
                statement.bindLong(7, (long) n2);
                statement.bindLong(8, databaseLauncherLook.getId());
            }
        };
        // Holds the delete query so that clearLauncherLooks calls share one compiled statement
        // through acquire and release.
        this.__preparedStmtOfClearLauncherLooks = new SharedSQLiteStatement(__db2) {
            @NonNull
            @Override
            public String createQuery() {
                return "DELETE FROM launcher_look";
            }
        };
    }

    @NonNull
    public static List<Class<?>> getDependencies() {
        return Collections.emptyList();
    }

    @Override
    public Object clearLauncherLooks(final Continuation<? super Unit> continuation) {
        // true asks Room to run the callable inside a transaction; the result comes back through
        // the continuation.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @NonNull
            @Override
            public Unit call() {
                final SupportSQLiteStatement statement = LauncherLookDao2.this.__preparedStmtOfClearLauncherLooks
                        .acquire();
                try {
                    LauncherLookDao2.this.__db.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        // If executeUpdateDelete throws, this call is skipped and endTransaction
                        // rolls the delete back.
                        LauncherLookDao2.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        LauncherLookDao2.this.__db.endTransaction();
                    }
                } finally {
                    // Released in the outer finally so the shared statement is returned even when
                    // the transaction fails.
                    LauncherLookDao2.this.__preparedStmtOfClearLauncherLooks.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object insertLauncherLooks(final List<DatabaseLauncherLook> list,
                                      final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db,
                true, new Callable<Unit>() {
            @NonNull
            @Override
            public Unit call() {
                LauncherLookDao2.this.__db.beginTransaction();
                try {
                    // The whole list goes in one transaction, so an exception part way through
                    // leaves none of the batch stored.
                    LauncherLookDao2.this.__insertionAdapterOfDatabaseLauncherLook.insert(list);
                    LauncherLookDao2.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    LauncherLookDao2.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public LiveData<List<DatabaseLauncherLook>> observeLauncherLooks() {
        // No ORDER BY, so SQLite decides which ten rows come back; the query has no arguments,
        // hence 0.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from launcher_look limit 10", 0);
        // The LiveData runs call again each time a write invalidates launcher_look; false means
        // the read itself runs outside a transaction.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"launcher_look"}, false, new Callable<List<DatabaseLauncherLook>>() {
            @Override
            public void finalize() {
                // The query is released only when this callable is garbage-collected, since the
                // LiveData may run it again at any time.
                query.release();
            }

            @Nullable
            @Override
            public List<DatabaseLauncherLook> call() {
                final Cursor cursor = DBUtil.query(LauncherLookDao2.this.__db, query, false, null);
                try {
                    // Throws if a column is missing, so a table without one of these names fails
                    // here and no wrong column is read.
                    final int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    final int guidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "guid");
                    final int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    final int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
                    final int thumbnailUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbnailURL");
                    final int editModeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "editMode");
                    final int liveModeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "liveMode");
                    final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    final List<DatabaseLauncherLook> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final String type = cursor.getString(typeIndex);
                        final String guid = cursor.getString(guidIndex);
                        final String name = cursor.getString(nameIndex);
                        final String description = cursor.getString(descriptionIndex);
                        final String thumbnailUrl = cursor.getString(thumbnailUrlIndex);
                        // Starts true and turns false only for a stored 0, the same test that
                        // editMode uses.
                        boolean liveMode = true;
                        final boolean editMode = cursor.getInt(editModeIndex) != 0;
                        if (cursor.getInt(liveModeIndex) == 0) {
                            liveMode = false;
                        }
                        list.add(new DatabaseLauncherLook(type, guid, name, description, thumbnailUrl, editMode, liveMode, cursor.getLong(idIndex)));
                    }
                    return list;
                } finally {
                    // Closed in finally so the cursor is freed even when a column lookup or a row
                    // read throws.
                    cursor.close();
                }
            }
        });
    }
}
