/*
 * Provides a SharedPreferences-style key-value store kept in one SQLite table per database name,
 * where writes are visible at once and reach disk later. An Editor buffers changes under its own
 * monitor. commitChanges moves them into the shared pendingValues overlay under the write lock,
 * bumps sequence, and queues a CommitCallable on a single-thread executor that writes them in one
 * transaction. Readers check the cleared flag and the overlay first, then fall back to
 * KeyValueDbHelper, which stores each value as text plus a type tag. When the latest queued commit
 * finishes, the overlay is emptied and reads go back to the database rows.
 */
package com.pf.common.utility;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.context.PfCommon;
import com.google.common.util.concurrent.Futures;
import threading.NamedThreadFactory;
import threading.ThreadChecks;
import threading.ThreadPool;
import com.google.gson.reflect.TypeToken;
import validation.Preconditions2;

import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class DatabaseSharedPreferences implements EditablePreferences {

  /**
   * Holds one instance per database name, created on first lookup, so every caller naming the same
   * database shares one overlay, lock and helper; no size limit or expiry is configured, so
   * entries are never evicted.
   */
  public static final LoadingCache<String, DatabaseSharedPreferences> INSTANCE_CACHE =
      CacheBuilder.newBuilder()
          .build(
              new CacheLoader<String, DatabaseSharedPreferences>() {

                @Override
                public DatabaseSharedPreferences load(@NonNull String db) {
                  return new DatabaseSharedPreferences(db);
                }
              });

  /**
   * getUnchecked wraps any exception thrown while constructing a new instance in an unchecked
   * exception instead of a checked ExecutionException.
   */
  @NonNull
  public static DatabaseSharedPreferences getInstance(String name) {
    return INSTANCE_CACHE.getUnchecked(name);
  }

  /**
   * A single thread runs every CommitCallable, so database writes happen in the order commits were
   * queued; clearIfUnchanged depends on that order to know when the overlay matches the database.
   */
  public static final Executor EXECUTOR =
      ThreadPool.newSingleThreadExecutor(NamedThreadFactory.named("DatabaseSharedPreferences"));

  /**
   * Fair lock: getters hold the read lock across overlay and database reads, while commitChanges
   * and clearIfUnchanged hold the write lock to change pendingValues, sequence and cleared
   * together.
   */
  public final ReadWriteLock rwLock;
  public final Lock readLock;
  public final Lock writeLock;

  /**
   * Committed changes not yet known to be written, keyed by name, with NULL_MARKER meaning
   * removed; an entry here takes precedence over the database row.
   */
  @GuardedBy("rwLock") public final Map<String, Object> pendingValues;
  /**
   * Counts commits; each CommitCallable keeps the value current when it was created so it can tell
   * whether a later commit is still queued.
   */
  @GuardedBy("rwLock") public long sequence;
  /**
   * Set by a committed clear and reset only when the last queued commit finishes; while set,
   * readers ignore database rows entirely.
   */
  @GuardedBy("rwLock") public boolean cleared;

  public final KeyValueDbHelper dbHelper;

  /**
   * SQLiteOpenHelper opens the database file lazily on the first read or write, so construction
   * does no disk work.
   */
  public DatabaseSharedPreferences(@NonNull String db) {
    this.rwLock = new ReentrantReadWriteLock(true);
    this.readLock = this.rwLock.readLock();
    this.writeLock = this.rwLock.writeLock();
    this.pendingValues = new HashMap<>();
    this.dbHelper = new KeyValueDbHelper(PfCommon.getContext(), Preconditions2.checkNotEmpty(db));
  }

  /**
   * Marks a removed key in pendingChanges and pendingValues because ImmutableMap.copyOf in
   * commitChanges rejects null values; it is compared by identity only.
   */
  public static final Object NULL_MARKER = new Object();

  @Override
  @WorkerThread
  public final boolean contains(@NonNull String key) {
    ThreadChecks.assertWorkerThread();
    Preconditions2.checkNotEmpty(key);
    readLock.lock();
    try {
      // After a clear only the overlay counts; e.g. after clear() then putInt("a", 1) are
      // committed, contains("a") is true and contains("b") is false even while "b" is still on
      // disk.
      if (cleared) {
        return pendingValues.containsKey(key) && pendingValues.get(key) != NULL_MARKER;
      } else if (!pendingValues.containsKey(key)) {
        // No clear and no pending entry, so the database row decides.
        return dbHelper.containsKey(key);
      } else {
        return pendingValues.get(key) != NULL_MARKER;
      }
    } finally {
      readLock.unlock();
    }
  }

  @Override
  @NonNull
  @WorkerThread
  public final Map<String, ?> getAll() {
    ThreadChecks.assertWorkerThread();
    readLock.lock();
    try {
      final Map<String, Object> ret;
      // After a pending clear the database rows are ignored; NULL_MARKER values are dropped from
      // the copy.
      if (cleared) {
        ret = new HashMap<>(pendingValues);
        ret.values().removeAll(Collections.singleton(NULL_MARKER));
      } else {
        // Start from the decoded database rows, then layer pending puts on top and drop keys with
        // pending removals.
        ret = new HashMap<>(dbHelper.getAllValues());
        for (Map.Entry<String, Object> o : pendingValues.entrySet()) {
          final String key = o.getKey();
          final Object val = o.getValue();
          if (val == NULL_MARKER) {
            ret.remove(key);
          } else {
            ret.put(key, val);
          }
        }
      }
      // Always a new HashMap, so callers may change it without touching the store.
      return ret;
    } finally {
      readLock.unlock();
    }
  }

  // returning boolean
  @Override
  @WorkerThread
  public final boolean getBoolean(@NonNull String key, boolean defValue) {
    ThreadChecks.assertWorkerThread();
    Preconditions2.checkNotEmpty(key);
    readLock.lock();
    try {
      // Lookup order: a pending clear hides database rows, a pending entry wins with NULL_MARKER
      // giving the default, otherwise the stored row is read and throws DataTypeMismatchException
      // if it was saved under another type.
      if (cleared && !pendingValues.containsKey(key)) {
        return defValue;
      } else if (pendingValues.containsKey(key)) {
        Object value = pendingValues.get(key);
        // A pending value of another type fails here with ClassCastException, while the database
        // path reports the same mismatch as DataTypeMismatchException.
        return value == NULL_MARKER ? defValue : (Boolean) value;
      } else {
        return dbHelper.getBoolean(key, defValue);
      }
    } finally {
      readLock.unlock();
    }
  }

  // returning float
  @Override
  @WorkerThread
  public final float getFloat(@NonNull String key, float defValue) {
    ThreadChecks.assertWorkerThread();
    Preconditions2.checkNotEmpty(key);
    readLock.lock();
    try {
      if (cleared && !pendingValues.containsKey(key)) {
        return defValue;
      } else if (pendingValues.containsKey(key)) {
        Object value = pendingValues.get(key);
        // Same three-way lookup as getBoolean; a pending Integer or Double under this key would
        // fail the cast.
        return value == NULL_MARKER ? defValue : (Float) value;
      } else {
        return dbHelper.getFloat(key, defValue);
      }
    } finally {
      readLock.unlock();
    }
  }

  // returning int
  @Override
  @WorkerThread
  public final int getInt(@NonNull String key, int defValue) {
    ThreadChecks.assertWorkerThread();
    Preconditions2.checkNotEmpty(key);
    readLock.lock();
    try {
      if (cleared && !pendingValues.containsKey(key)) {
        return defValue;
      } else if (pendingValues.containsKey(key)) {
        Object value = pendingValues.get(key);
        // putInt and putLong box to different types, so a key written with putLong is a Long here
        // and this cast throws.
        return value == NULL_MARKER ? defValue : (Integer) value;
      } else {
        return dbHelper.getInt(key, defValue);
      }
    } finally {
      readLock.unlock();
    }
  }

  // returning long
  @Override
  @WorkerThread
  public final long getLong(@NonNull String key, long defValue) {
    ThreadChecks.assertWorkerThread();
    Preconditions2.checkNotEmpty(key);
    readLock.lock();
    try {
      if (cleared && !pendingValues.containsKey(key)) {
        return defValue;
      } else if (pendingValues.containsKey(key)) {
        Object value = pendingValues.get(key);
        // A pending Integer written by putInt under this key is not widened; the cast throws
        // ClassCastException.
        return value == NULL_MARKER ? defValue : (Long) value;
      } else {
        return dbHelper.getLong(key, defValue);
      }
    } finally {
      readLock.unlock();
    }
  }

  // returning String
  @Nullable
  @Override
  @WorkerThread
  public final String getString(@NonNull String key, @Nullable String defValue) {
    ThreadChecks.assertWorkerThread();
    Preconditions2.checkNotEmpty(key);
    readLock.lock();
    try {
      if (cleared && !pendingValues.containsKey(key)) {
        return defValue;
      } else if (pendingValues.containsKey(key)) {
        Object value = pendingValues.get(key);
        // A pending value is always a String or NULL_MARKER when written by putString, so null
        // here means the key was removed or set to null.
        return value == NULL_MARKER ? defValue : (String) value;
      } else {
        return dbHelper.getString(key, defValue);
      }
    } finally {
      readLock.unlock();
    }
  }

  // returning String Set
  @Nullable
  @Override
  @WorkerThread
  public final Set<String> getStringSet(@NonNull String key, @Nullable Set<String> defValues) {
    ThreadChecks.assertWorkerThread();
    Preconditions2.checkNotEmpty(key);
    readLock.lock();
    try {
      if (cleared && !pendingValues.containsKey(key)) {
        return defValues;
      } else if (pendingValues.containsKey(key)) {
        Object value = pendingValues.get(key);
        // Pending sets are immutable copies made by putStringSet, so callers cannot change the
        // returned set.
        return value == NULL_MARKER ? defValues : (Set<String>) value;
      } else {
        return dbHelper.getStringSet(key, defValues);
      }
    } finally {
      readLock.unlock();
    }
  }

  /**
   * Each call returns a new, independent Editor; its changes stay private until commit or apply.
   */
  @Override
  public final EditablePreferences.Editor edit() {
    return new Editor();
  }

  /**
   * Collects puts, removals and a clear flag under its own monitor; readers see none of it until
   * commitChanges publishes it.
   */
  public final class Editor implements EditablePreferences.Editor {
    public final Object lock;

    @GuardedBy("lock") public final Map<String, Object> pendingChanges;
    @GuardedBy("lock") public boolean pendingClear;

    public Editor() {
      this.lock = new Object();
      this.pendingChanges = new HashMap<>();
    }

    @WorkerThread
    @Override
    public boolean commit() {
      ThreadChecks.assertWorkerThread();
      // Blocks until the queued CommitCallable finishes and returns its success flag; an exception
      // thrown by the task resurfaces here unchecked.
      return Futures.getUnchecked(commitChanges());
    }

    @Override
    public void apply() {
      // Returns at once with the same in-memory effect as commit; the future is dropped, so a
      // failed write is only logged.
      commitChanges();
    }

    /**
     * Publishes to the overlay before queuing the write, so reads on any thread see the change
     * immediately.
     */
    private ListenableFuture<Boolean> commitChanges() {
      boolean clearFirst;
      Map<String, Object> values;
      long seq;
      // commitChanges is the only path that holds both locks, and it always takes writeLock before
      // the editor monitor.
      writeLock.lock();
      try {
        synchronized (lock) {
          clearFirst = pendingClear;
          // The overlay is emptied before this editor's puts are added, so they survive the clear;
          // e.g. clear() with putInt("a", 1) leaves only "a" visible.
          if (clearFirst) {
            pendingValues.clear();
            cleared = true;
            pendingClear = false;
          }
          // The background task gets an immutable snapshot, since pendingChanges is cleared and
          // reused right after.
          values = ImmutableMap.copyOf(pendingChanges);
          pendingValues.putAll(values);
          pendingChanges.clear();
        }
        // Incremented under the same write lock as the overlay change, so seq identifies exactly
        // the overlay state this commit produced.
        ++sequence;
        seq = sequence;
      } finally {
        writeLock.unlock();
      }
      // ListenableFutureTask lets commit() wait for the result while the executor runs it.
      ListenableFutureTask<Boolean> proxyFutureTask =
          ListenableFutureTask.create(new CommitCallable(clearFirst, values, seq));
      EXECUTOR.execute(proxyFutureTask);
      return proxyFutureTask;
    }

    @Override
    public EditablePreferences.Editor putString(@NonNull String key, @Nullable String value) {
      Preconditions2.checkNotEmpty(key);
      synchronized (lock) {
        // A null value is stored as NULL_MARKER, so putString(key, null) acts like remove(key).
        pendingChanges.put(key, value == null ? NULL_MARKER : value);
      }
      return this;
    }

    @Override
    public EditablePreferences.Editor putStringSet(@NonNull String key, @Nullable Set<String> values) {
      Preconditions2.checkNotEmpty(key);
      synchronized (lock) {
        // Copying means later changes to the caller's set do not alter the pending value;
        // ImmutableSet.copyOf also rejects null elements.
        pendingChanges.put(key, values == null ? NULL_MARKER : ImmutableSet.copyOf(values));
      }
      return this;
    }

    @Override
    public EditablePreferences.Editor putInt(@NonNull String key, int value) {
      Preconditions2.checkNotEmpty(key);
      synchronized (lock) {
        // The boxed runtime type, Integer here, is what applyEntry later dispatches on to pick the
        // type tag.
        pendingChanges.put(key, value);
      }
      return this;
    }

    @Override
    public EditablePreferences.Editor putLong(@NonNull String key, long value) {
      Preconditions2.checkNotEmpty(key);
      synchronized (lock) {
        pendingChanges.put(key, value);
      }
      return this;
    }

    @Override
    public EditablePreferences.Editor putFloat(@NonNull String key, float value) {
      Preconditions2.checkNotEmpty(key);
      synchronized (lock) {
        pendingChanges.put(key, value);
      }
      return this;
    }

    @Override
    public EditablePreferences.Editor putBoolean(@NonNull String key, boolean value) {
      Preconditions2.checkNotEmpty(key);
      synchronized (lock) {
        pendingChanges.put(key, value);
      }
      return this;
    }

    @Override
    public EditablePreferences.Editor remove(@NonNull String key) {
      Preconditions2.checkNotEmpty(key);
      synchronized (lock) {
        // Removal is recorded as a pending entry so it overrides both earlier puts and the
        // database row.
        pendingChanges.put(key, NULL_MARKER);
      }
      return this;
    }

    @Override
    public EditablePreferences.Editor clear() {
      synchronized (lock) {
        // Only sets a flag: at commit the clear is applied before this editor's puts, whatever
        // order clear and the puts were called in.
        pendingClear = true;
      }
      return this;
    }
  }

  /**
   * Holds one commit's snapshot and writes it to the database on the executor thread.
   */
  public final class CommitCallable implements Callable<Boolean> {

    public final boolean clearFirst;
    public final Map<String, Object> values;
    public final long sequence;

    public CommitCallable(boolean clearFirst, Map<String, Object> values, long sequence) {
      this.clearFirst = clearFirst;
      this.values = values;
      this.sequence = sequence;
    }

    @Override
    public Boolean call() {
      Boolean success = false;
      final KeyValueDbHelper dbHelper = DatabaseSharedPreferences.this.dbHelper;
      final SQLiteDatabase db = dbHelper.getWritableDatabase();
      // One outer transaction covers the clear and every entry; the helper's own transactions nest
      // inside it, so a failure rolls back the whole commit.
      db.beginTransaction();
      try {
        // When applyAll returns false the transaction is left unmarked and endTransaction rolls it
        // back.
        success = applyAll();
        if (success) {
          db.setTransactionSuccessful();
        }
      } catch (Throwable th) {
        Log.errorWithThrowable("DatabaseSharedPreferences", "CommitCallable#call()", th);
      } finally {
        db.endTransaction();
        // Runs after the transaction ends, on success and on failure alike.
        clearIfUnchanged();
      }
      return success;
    }

    /**
     * Empties the overlay only if no commit came after this one; e.g. with commits 5 and 6 queued,
     * task 5 sees sequence 6 and keeps the overlay until task 6 finishes.
     */
    public final void clearIfUnchanged() {
      writeLock.lock();
      try {
        if (sequence == DatabaseSharedPreferences.this.sequence) {
          pendingValues.clear();
          // Resetting cleared lets readers see database rows again, which now reflect the clear.
          cleared = false;
        }
      } finally {
        writeLock.unlock();
      }
    }

    // apply changes, returns true if success
    public final boolean applyAll() {
      // The clear runs before the entries, in the same order the overlay applied them.
      if (clearFirst && !dbHelper.clearAll()) {
        return false;
      }
      for (Map.Entry<String, Object> entry : values.entrySet()) {
        if (!applyEntry(dbHelper, entry)) {
          return false;
        }
      }
      return true;
    }

    // apply an individual change, returns true if success
    public final boolean applyEntry(KeyValueDbHelper dbHelper, Map.Entry<String, ?> entry) {
      String key = entry.getKey();
      Object value = entry.getValue();
      // Dispatches on the runtime types produced by the Editor put methods; a value of any other
      // type breaks that rule and raises AssertionError.
      if (value == NULL_MARKER) {
        return dbHelper.removeKey(key);
      } else if (value instanceof String) {
        return dbHelper.putString(key, (String) value);
      } else if (value instanceof Set<?>) {
        return dbHelper.putStringSet(key, (Set<String>) value);
      } else if (value instanceof Integer) {
        return dbHelper.putInt(key, (Integer) value);
      } else if (value instanceof Long) {
        return dbHelper.putLong(key, (Long) value);
      } else if (value instanceof Float) {
        return dbHelper.putFloat(key, (Float) value);
      } else if (value instanceof Boolean) {
        return dbHelper.putBoolean(key, (Boolean) value);
      }
      throw new AssertionError();
    }
  }

  /**
   * Stores each value as text in one row per key, with a type tag column naming how to decode it.
   */
  public static final class KeyValueDbHelper extends SQLiteOpenHelper {

    public static final Gson GSON = new Gson();

    /**
     * Captures the generic Set<String> type so Gson decodes the stored JSON array back into a set.
     */
    public static final Type STRING_SET_TYPE = new TypeToken<Set<String>>() {}.getType();

    private static final String TABLE_NAME = "KeyValuePair";

    private static final String KEY_STRING = "KeyString";
    private static final String VALUE_STRING = "ValueString";
    private static final String VALUE_TYPE = "ValueType";

    private static final String KEY_STRING_INDEX = "KeyStringIndex";

    private static final String TYPE_INT = "int";
    private static final String TYPE_LONG = "long";
    private static final String TYPE_BOOLEAN = "boolean";
    private static final String TYPE_FLOAT = "float";
    private static final String TYPE_STRING = "String";
    private static final String TYPE_STRING_SET = "Set<String>";

    private static final int VERSION = 1;

    public static final String[] KEY_COLUMN = { KEY_STRING };

    public static final String[] VALUE_COLUMNS = { VALUE_STRING, VALUE_TYPE };

    public static final String[] ALL_COLUMNS = { KEY_STRING, VALUE_STRING, VALUE_TYPE };

    public KeyValueDbHelper(Context context, String name) {
      super(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // KeyString is the primary key, so a key has at most one row, and putValue's
      // CONFLICT_REPLACE insert overwrites it.
      db.execSQL(
          "CREATE TABLE " + TABLE_NAME + "(" +
              KEY_STRING + " TEXT PRIMARY KEY NOT NULL," +
              VALUE_STRING + " TEXT NOT NULL," +
              VALUE_TYPE + " TEXT NOT NULL" +
              ");");
      db.execSQL(
          "CREATE INDEX " + KEY_STRING_INDEX + " ON " + TABLE_NAME + "(" + KEY_STRING + ")");
    }

    /**
     * No migration steps exist while VERSION is 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    // put int
    public boolean putInt(@NonNull String key, int value) {
      String valueToString = Integer.toString(value);
      return putValue(key, valueToString, TYPE_INT);
    }

    // put long
    public boolean putLong(@NonNull String key, long value) {
      String valueToString = Long.toString(value);
      return putValue(key, valueToString, TYPE_LONG);
    }

    // put boolean
    public boolean putBoolean(@NonNull String key, boolean value) {
      String valueToString = Boolean.toString(value);
      return putValue(key, valueToString, TYPE_BOOLEAN);
    }

    // put float
    public boolean putFloat(@NonNull String key, float value) {
      // Float.toString output parses back with Float.parseFloat to the same float value.
      String valueToString = Float.toString(value);
      return putValue(key, valueToString, TYPE_FLOAT);
    }

    // put String
    public boolean putString(@NonNull String key, @Nullable String value) {
      // A null string deletes the row, since ValueString is NOT NULL.
      return value == null ? removeKey(key) : putValue(key, value, TYPE_STRING);
    }

    public boolean putStringSet(@NonNull String key, @Nullable Set<String> values) {
      // A set is stored as a JSON array, e.g. a set of "a" and "b" becomes ["a","b"] in the set's
      // iteration order.
      return values == null ? removeKey(key) : putValue(key, GSON.toJson(values, STRING_SET_TYPE), TYPE_STRING_SET);
    }

    /**
     * Upserts the row and returns false when the insert reports row id -1 or throws; a thrown
     * error is logged, not rethrown.
     */
    public final boolean putValue(@NonNull String key, @NonNull String valueToString,
        @NonNull String type) {
      ContentValues contentValues = new ContentValues();
      contentValues.put(KEY_STRING, key);
      contentValues.put(VALUE_STRING, valueToString);
      contentValues.put(VALUE_TYPE, type);
      final SQLiteDatabase db = getWritableDatabase();
      db.beginTransaction();
      boolean success = false;
      try {
        long rowId = db.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        db.setTransactionSuccessful();
        success = rowId != -1;
      } catch (Throwable th) {
        Log.errorWithThrowable("DatabaseSharedPreferences", "putDataToDb keey=" + key + ", value=" + valueToString + ", type=" + type, th);
      } finally {
        db.endTransaction();
      }
      return success;
    }

    public boolean removeKey(@NonNull String key) {
      boolean success = false;
      final SQLiteDatabase db = getWritableDatabase();
      db.beginTransaction();
      try {
        // Deleting a missing key is not an error: success is true whether or not a row matched.
        db.delete(TABLE_NAME, KEY_STRING + "=?", new String[] {key});
        db.setTransactionSuccessful();
        success = true;
      } catch (Throwable th) {
        Log.errorWithThrowable("DatabaseSharedPreferences", "remove key=" + key, th);
      } finally {
        db.endTransaction();
      }
      return success;
    }

    public boolean clearAll() {
      boolean success = false;
      final SQLiteDatabase db = getWritableDatabase();
      db.beginTransaction();
      try {
        // A null where clause deletes every row in the table.
        db.delete(TABLE_NAME,
            null,
            null);
        db.setTransactionSuccessful();
        success = true;
      } catch (Throwable th) {
        Log.errorWithThrowable("DatabaseSharedPreferences", "clear", th);
      } finally {
        db.endTransaction();
      }
      return success;
    }

    /**
     * Any error other than NullPointerException is logged and reported as the key being absent.
     */
    public boolean containsKey(@NonNull String key) {
      boolean containKey = false;
      final SQLiteDatabase db = getReadableDatabase();
      Cursor cursor = null;
      try {
        cursor = db.query(TABLE_NAME,
            KEY_COLUMN,
            KEY_STRING + "=?",
            new String[] {key},
            null,
            null,
            null,
            null);
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
          containKey = true;
        } else {
          containKey = false;
        }
      } catch (NullPointerException e) {
        // null pointer errors are passed on instead of being logged
        throw e;
      } catch (Throwable th) {
        Log.errorWithThrowable("DatabaseSharedPreferences", "contains key=" + key, th);
        containKey = false;
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      return containKey;
    }

    @NonNull
    public Map<String, ?> getAllValues() {
      Map<String, Object> map;
      final SQLiteDatabase db = getReadableDatabase();
      Cursor cursor = null;
      try {
        cursor = db.query(TABLE_NAME, ALL_COLUMNS, null, null, null, null, null, null);
        // An empty table yields an immutable empty map; getAll copies it into a HashMap before
        // changing it.
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
          map = new HashMap<>();
          do {
            String key = cursor.getString(cursor.getColumnIndexOrThrow(KEY_STRING));
            String valueString = cursor.getString(cursor.getColumnIndexOrThrow(VALUE_STRING));
            String type = cursor.getString(cursor.getColumnIndexOrThrow(VALUE_TYPE));
            // An unknown type tag or unparsable text throws here; the Throwable catch below logs
            // it and the whole result becomes an empty map.
            putTypedValue(map, key, valueString, type);
          } while (cursor.moveToNext());
        } else {
          map = Collections.emptyMap();
        }
      } catch (NullPointerException e) {
        // null pointer errors are passed on instead of being logged
        throw e;
      } catch (Throwable th) {
        Log.errorWithThrowable("DatabaseSharedPreferences", "getAll", th);
        map = Collections.emptyMap();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      return map;
    }

    public static void putTypedValue(Map<String, Object> map, @NonNull String key, @NonNull String valueString,
        @NonNull String type) {
      // Decodes text by the stored tag; each case undoes the matching put method, e.g. "42" tagged
      // "int" becomes Integer 42.
      switch (type) {
        case TYPE_INT:
          map.put(key, Integer.parseInt(valueString));
          break;
        case TYPE_LONG:
          map.put(key, Long.parseLong(valueString));
          break;
        case TYPE_FLOAT:
          map.put(key, Float.parseFloat(valueString));
          break;
        case TYPE_BOOLEAN:
          map.put(key, Boolean.parseBoolean(valueString));
          break;
        case TYPE_STRING:
          map.put(key, valueString);
          break;
        case TYPE_STRING_SET:
          map.put(key, GSON.fromJson(valueString, STRING_SET_TYPE));
          break;
        default:
          throw new AssertionError();
      }
    }

    // get boolean
    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
      // A missing row gives the default; a row tagged with another type throws
      // DataTypeMismatchException.
      Optional<String> valueStringOpt = getValueOptional(key, TYPE_BOOLEAN);
      return valueStringOpt.isPresent() ? Boolean.parseBoolean(valueStringOpt.get())
          : defaultValue;
    }

    // get float
    public float getFloat(@NonNull String key, float defaultValue) {
      Optional<String> valueStringOpt = getValueOptional(key, TYPE_FLOAT);
      return valueStringOpt.isPresent() ? Float.parseFloat(valueStringOpt.get())
          : defaultValue;
    }

    // get int
    public int getInt(@NonNull String key, int defaultValue) {
      Optional<String> valueStringOpt = getValueOptional(key, TYPE_INT);
      return valueStringOpt.isPresent() ? Integer.parseInt(valueStringOpt.get())
          : defaultValue;
    }

    // get long
    public long getLong(@NonNull String key, long defaultValue) {
      Optional<String> valueStringOpt = getValueOptional(key, TYPE_LONG);
      return valueStringOpt.isPresent() ? Long.parseLong(valueStringOpt.get())
          : defaultValue;
    }

    // get String
    @Nullable
    public String getString(@NonNull String key, @Nullable String defaultValue) {
      Optional<String> valueStringOpt = getValueOptional(key, TYPE_STRING);
      return valueStringOpt.isPresent() ? valueStringOpt.get() : defaultValue;
    }

    @Nullable
    public Set<String> getStringSet(@NonNull String key, @Nullable Set<String> defaultValues) {
      Optional<String> valueStringOpt = getValueOptional(key, TYPE_STRING_SET);
      // Gson decodes the JSON array into a new set on every call, so callers get their own copy.
      return valueStringOpt.isPresent() ? GSON.fromJson(valueStringOpt.get(), STRING_SET_TYPE) : defaultValues;
    }

    /**
     * Looks up the row by key and checks its type tag against the requested one before returning
     * the raw text; absent means no row or a logged database error.
     */
    public final Optional<String> getValueOptional(@NonNull String key, @NonNull String type) {
      Optional<String> valueStringOpt;
      final SQLiteDatabase db = getReadableDatabase();
      Cursor cursor = null;
      try {
        cursor = db.query(TABLE_NAME,
            VALUE_COLUMNS,
            KEY_STRING + "=?",
            new String[] {key},
            null,
            null,
            null,
            null);
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
          String valueType = cursor.getString(cursor.getColumnIndexOrThrow(VALUE_TYPE));
          if (type.equals(valueType)) {
            valueStringOpt = Optional.of(cursor.getString(cursor.getColumnIndexOrThrow(VALUE_STRING)));
          } else {
            // Thrown inside the try, so it goes through the rethrow catch below and is not logged
            // and turned into absent.
            throw new DataTypeMismatchException(valueType, type);
          }
        } else {
          valueStringOpt = Optional.absent();
        }
      } catch (NullPointerException | DataTypeMismatchException e) {
        // type mismatches and null pointer errors reach the caller
        throw e;
      } catch (Throwable th) {
        Log.errorWithThrowable("DatabaseSharedPreferences", "getValueString key=" + key + ", type=" + type, th);
        valueStringOpt = Optional.absent();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      return valueStringOpt;
    }
  }

  /**
   * Unchecked, so getters can throw it through their SharedPreferences-style signatures; the
   * message reads e.g. "int cannot be converted to long".
   */
  public static final class DataTypeMismatchException extends UnsupportedOperationException {
    public DataTypeMismatchException(String valueTypeFound, String typeToConvert) {
      super(valueTypeFound + " cannot be converted to " +typeToConvert);
    }
  }

  @Override
  public final void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
    // Change listeners are not supported: registering always throws.
    throw new UnsupportedOperationException();
  }

  @Override
  public final void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
    // Unregistering throws as well, matching register.
    throw new UnsupportedOperationException();
  }
}
