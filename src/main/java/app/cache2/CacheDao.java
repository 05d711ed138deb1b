/*
 * Reads and writes string payloads in one SQLite cache table keyed by id, and the HTTP-facing
 * methods use the request URL as that id. Every lookup goes through queryCaches, which runs an IN
 * query, maps each row to a Cache and puts the results in the order of the requested ids. getData,
 * findCache and getCache build on it and treat a row with null or empty data as a miss. Writes go
 * through save, which replaces rows, and putData stamps the current time so sweepOlderThan can
 * later delete rows by age. The reads catch exceptions and return an empty list or zero rather
 * than throwing.
 */
package app.cache2;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvivel.model.Cache;
import com.pf.common.database.CacheDatabases;
import com.pf.common.database.Contract;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A DAO for the table {@link Contract#CACHE}.
 */
public class CacheDao {
    /**
     * Get cache data by key.
     *
     * @param request Key of the data.
     * @return The data.
     */
    public String getData(@NonNull final String request) {
        // A row that exists but holds null or empty data is reported as null, the same as a
        // missing row.
        final Cache cache = queryCache(request);

        if (cache != null) {
            if ((cache.data != null && !cache.data.isEmpty())) {
                return cache.data;
            }
        }
        return null;
    }

    /**
     * The request's URL is the lookup key, and a null request yields null.
     */
    public Cache getCache(@NonNull final HttpRequest httpRequest)  {
        if (httpRequest == null) return null;
        return findCache(httpRequest.getUrl());
    }

    public Cache findCache(@NonNull final String id) {
        // Unlike getData this returns the whole row, including id, type and timestamp, but applies
        // the same empty-data rule.
        final Cache cache = queryCache(id);

        if (cache != null) {
            if ((cache.data != null && !cache.data.isEmpty())) {
                return cache;
            }
        }
        return null;
    }

    /**
     * Get cache by string
     *
     * @param id Key of data.
     * @return Entire data.
     */
    public Cache queryCache(final String id) {
        // Null or empty ids return null without opening the database.
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        // Delegates to the batch query with a one-element list and returns the first result, if
        // any.
        final List<String> ids = new ArrayList<>();
        ids.add(id);
        final List<Cache> data = queryCaches(ids);

        return data.isEmpty() ? null : data.get(0);
    }

    /**
     * Query caches by ID list
     *
     * @param ids List of ID
     * @return List of caches.
     */
    public List<Cache> queryCaches(final List<String> ids) {
        // Always non-null. The empty list covers no ids, no matching rows, a failed query and an
        // early exception.
        List<Cache> returnCaches = new ArrayList<>();

        if (CollectionUtils.isCollectionEmpty(ids)) {
            return returnCaches;
        }

        Cursor cursor = null;
        try {
            final Contract.CacheTable cacheTable = Contract.CACHE;
            final String[] columns = cacheTable.getColumns();
            // One ? placeholder per id keeps the ids out of the SQL text. Duplicate ids still
            // match each row once, because IN is a set test.
            final String selection = cacheTable.id.name + " IN (" +
                    CacheDatabases.SqlPlaceholders.makePlaceholders(ids.size()) + ")";
            final String[] selectionArgs = ids.toArray(new String[ids.size()]);
            cursor = CacheDatabases.getReadableDatabase().query(
                    false, cacheTable.TABLE_NAME, columns,
                    selection, selectionArgs, null, null, null, null
            );

            if (cursor == null) {
                Log.debug("CacheDao", "Failed to query: cursor is null");
                return returnCaches;
            }

            // moveToFirst is false for an empty result, so no matching rows ends here with an
            // empty list.
            if (!cursor.moveToFirst()) {
                Log.debug("CacheDao", "Failure of cursor.moveToFirst().");
                return returnCaches;
            }

            final int colIndexId = cursor.getColumnIndex(cacheTable.id.name);
            final int colIndexLastModified = cursor.getColumnIndex(cacheTable.lastModified.name);
            final int colIndexType = cursor.getColumnIndex(cacheTable.type.name);
            final int colIndexData = cursor.getColumnIndex(cacheTable.data.name);
            // A negative index means the column is absent from the result, so nothing is read
            // rather than reading the wrong columns.
            if (colIndexId < 0 || colIndexLastModified < 0 ||
                    colIndexType < 0 || colIndexData < 0) {
                Log.debug("CacheDao", "cursor.getColumnIndex() returned negative number");
                return returnCaches;
            }

            do {
                final Cache cache = new Cache();
                cache.id = cursor.getString(colIndexId);
                // The timestamp column is read as epoch milliseconds.
                cache.lastModified = new Date(cursor.getLong(colIndexLastModified));
                cache.type = cursor.getString(colIndexType);
                cache.data = cursor.getString(colIndexData);
                returnCaches.add(cache);
            } while (cursor.moveToNext());

            // SQLite gives no guaranteed row order, so rows are sorted by the position of their id
            // in the request list. For example, ids [b, a] with rows read as a, b come back as b,
            // a. Each comparison scans the id list.
            Collections.sort(returnCaches, new Comparator<Cache>() {
                @Override
                public int compare(Cache cache1, Cache cache2) {
                    return Integer.valueOf(ids.indexOf(cache1.id))
                            .compareTo(Integer.valueOf(ids.indexOf(cache2.id)));
                }
            });

        } catch (final Exception e) {
            // On any exception the rows collected so far are returned, and finally still closes
            // the cursor.
            Log.debug("Exception: ", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnCaches;
    }

    /**
     * @param request Request whose URL is the key.
     */
    public void remove(final HttpRequest request) {
        // Null requests are ignored. As in putCache and getCache, the URL is the key.
        if (request == null) return;

        delete(request.getUrl());
    }

    public void delete(final String key) {
        final Contract.CacheTable cacheTable = Contract.CACHE;
        final String where = cacheTable.id.name + " = ?";
        // String.valueOf turns a null key into the text "null", so the delete then matches only a
        // row with that literal id.
        final String[] whereArgs = {String.valueOf(key)};

        CacheDatabases.getWritableDatabase().delete(cacheTable.TABLE_NAME, where, whereArgs);
    }

    /**
     * Save data.
     *
     * @param cache Cache object.
     */
    public void save(final Cache cache) {
        // replace is used rather than insert, so a row that clashes on a unique column overwrites
        // the stored one instead of failing.
        CacheDatabases.getWritableDatabase().replace(
                Contract.CACHE.TABLE_NAME,
                null,
                Contract.CACHE.toContentValues(cache));
    }

    public void putCache(final HttpRequest request, final String data) {
        if (request == null) return;

        putData(request.getUrl(), data);
    }

    /**
     * Puts data into cache with key.
     *
     * @param id   ID of data.
     * @param data Data to cache.
     */
    public void putData(@NonNull final String id, @NonNull final String data) {
        final Cache cache = new Cache();
        cache.id = id;
        // This timestamp is what sweepOlderThan compares against.
        cache.lastModified = new Date();
        cache.type = "com.pf.common.database.dao.UrlCacheDao";
        cache.data = data;

        save(cache);
    }

    /**
     * Remove all cache data which is older than current time minus olderThanMs.
     *
     * @param olderThanMs MS
     */
    public void sweepOlderThan(long olderThanMs) {
        Log.debug("CacheDao", "BEFORE sweep: " + getTotalSize());
        final Contract.CacheTable cacheTable = Contract.CACHE;
        // Rows last modified before now minus olderThanMs are removed. For example, at now =
        // 10,000,000 ms with olderThanMs = 3,600,000, the cutoff is 6,400,000. The size logs
        // before and after each run a full SUM query.
        final long updateDateModified = System.currentTimeMillis() - olderThanMs;
        final String where = cacheTable.lastModified.name + " < ?";
        final String[] whereArgs = {String.valueOf(updateDateModified)};
        CacheDatabases.getWritableDatabase().delete(cacheTable.TABLE_NAME, where, whereArgs);
        Log.debug("CacheDao", "AFTER sweep: " + getTotalSize());
    }

    public void sweepAll() {
        // An age of zero sets the cutoff to the current time, so every row stamped earlier is
        // deleted.
        sweepOlderThan(0);
    }

    /**
     * Get size of all cache data.
     *
     * @return Size of all cache data.
     */
    public final long getTotalSize() {
        long totalSize = 0;
        Cursor cursor = null;
        try {
            // LENGTH counts characters for text values, so the total is in characters rather than
            // bytes.
            final String[] column = {
                    "SUM( LENGTH(" + Contract.CACHE.data.name + ") ) AS totalSize"};
            cursor = CacheDatabases.getReadableDatabase().query(
                    false, Contract.CACHE.TABLE_NAME, column,
                    null, null, null, null, null, null
            );

            if (cursor == null) {
                Log.debug("CacheDao", "Failed to query: cursor is null");
                // Failures of every kind here report zero rather than throwing.
                return 0;
            }

            if (!cursor.moveToFirst()) {
                Log.debug("CacheDao", "Failure of cursor.moveToFirst().");
                return 0;
            }

            final int colIndexTotalSize = cursor.getColumnIndex("totalSize");

            if (colIndexTotalSize < 0) {
                Log.debug("CacheDao", "cursor.getColumnIndex() returned negative number");
                return 0;
            }

            // The loop keeps the last row's value. An aggregate without GROUP BY yields a single
            // row.
            do {
                totalSize = cursor.getLong(colIndexTotalSize);
            } while (cursor.moveToNext());
        } catch (final Exception e) {
            Log.debug("Exception: ", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return totalSize;
    }
}
