/*
 * Stores and reads ad unit items in the bc_ad_unit_content table through Room. Each item is
 * written as one row, with its nested banner image list flattened into ten extra columns, and
 * reads rebuild both objects from those columns. Inserts and the table-wide delete run as
 * suspending calls, each inside its own write transaction. Reads are exposed as LiveData that
 * re-queries whenever the table changes. The insertion adapter and the delete statement are built
 * once in the constructor and reused by every later call on the same database.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.bcad.model.DatabaseBCADUnitBannerImageList;
import app.bcad.model.DatabaseBCADUnitItem;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class AdUnitDaoImpl implements AdUnitContentDao {
    public final RoomDatabase __db;

    /**
     * Turns each item into one INSERT OR REPLACE row, so a row that clashes on a unique or primary
     * key is deleted and rewritten instead of failing the insert.
     */
    public final EntityInsertionAdapter<DatabaseBCADUnitItem> __insertionAdapterOfUnitItem;

    /**
     * Pooled statement for the whole-table delete; each use must acquire it and release it
     * afterwards.
     */
    public final SharedSQLiteStatement __preparedStmtOfClearAdUnitContent;

    public AdUnitDaoImpl(@NonNull RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUnitItem = new EntityInsertionAdapter<DatabaseBCADUnitItem>(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // nullif(?, 0) stores an id of 0 as NULL. When id is the table's integer primary
                // key, SQLite then assigns a new row id, so items built with id 0 get fresh keys
                // instead of replacing one another.
                return "INSERT OR REPLACE INTO `bc_ad_unit_content` (`adUnitID`,`adUnitItemID`,`endDate`,`queen`,`actionURL`,`weight`,`minAppVersion`,`adImageURL`,`lastModified`,`type`,`order`,`bannerTitle`,`featureName`,`isPremium`,`id`,`banner_16to9`,`banner_20to9`,`banner_4to3`,`static_16to9`,`static_20to9`,`static_4to3`,`video_16to9`,`video_20to9`,`video_4to3`,`listId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(@NonNull SupportSQLiteStatement statement, @NonNull DatabaseBCADUnitItem entity) {
                // Placeholders are bound in the exact column order of createQuery, so adding or
                // moving a column means changing both together. Strings are passed straight to
                // bindString except bannerTitle and featureName, which are the only values checked
                // for null and bound as NULL.
                statement.bindString(1, entity.getAdUnitID());
                statement.bindString(2, entity.getAdUnitItemID());
                statement.bindLong(3, entity.getEndDate());
                final int _tmp;
                // Booleans are stored as 1 or 0 and read back as true for any non-zero value.
                _tmp = entity.getQueen() ? 1 : 0;
                statement.bindLong(4, _tmp);
                statement.bindString(5, entity.getActionURL());
                statement.bindLong(6, entity.getWeight());
                statement.bindString(7, entity.getMinAppVersion());
                statement.bindString(8, entity.getAdImageURL());
                statement.bindLong(9, entity.getLastModified());
                statement.bindString(10, entity.getType());
                statement.bindLong(11, entity.getOrder());
                if (entity.getBannerTitle() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getBannerTitle());
                }
                if (entity.getFeatureName() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getFeatureName());
                }
                final int _tmp_1;
                _tmp_1 = entity.isPremium() ? 1 : 0;
                statement.bindLong(14, _tmp_1);
                // The raw id goes to placeholder 15, where the nullif rule in the query turns 0
                // into NULL.
                statement.bindLong(15, entity.getId());
                // The nested DatabaseBCADUnitBannerImageList is flattened into columns 16 to 25, so it must be
                // non-null.
                final DatabaseBCADUnitBannerImageList _tmpBannerImageList = entity.getBannerImageList();
                statement.bindString(16, _tmpBannerImageList.getBanner16to9());
                statement.bindString(17, _tmpBannerImageList.getBanner20to9());
                statement.bindString(18, _tmpBannerImageList.getBanner4to3());
                statement.bindString(19, _tmpBannerImageList.getStatic16to9());
                statement.bindString(20, _tmpBannerImageList.getStatic20to9());
                statement.bindString(21, _tmpBannerImageList.getStatic4to3());
                statement.bindString(22, _tmpBannerImageList.getVideo16to9());
                statement.bindString(23, _tmpBannerImageList.getVideo20to9());
                statement.bindString(24, _tmpBannerImageList.getVideo4to3());
                // listId is the last placeholder, 25, which matches the 25 columns named in the
                // query.
                statement.bindLong(25, _tmpBannerImageList.getListId());
            }
        };
        this.__preparedStmtOfClearAdUnitContent = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM bc_ad_unit_content";
                return _query;
            }
        };
    }

    @Override
    public Object insertAdUnitContent(final List<DatabaseBCADUnitItem> items,
                                      Continuation<? super Unit> continuation) {
        // The true flag runs the callable in Room's transaction context. The returned Object is
        // either the coroutine's result or its suspension marker, and the caller resumes once the
        // work finishes.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            @NonNull
            public Unit call() throws Exception {
                // All items are written in one transaction. If any row throws,
                // setTransactionSuccessful is skipped and endTransaction rolls back every row from
                // this call, so a list is stored whole or not at all. An empty list commits with
                // no rows.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfUnitItem.insert(items);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object clearAdUnitContent(Continuation<? super Unit> continuation) {
        // Deletes every row, since there is no WHERE clause. LiveData from observeAdUnitContent
        // re-runs after the commit because this table is the one it watches.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @NonNull
            @Override
            public Unit call() throws Exception {
                // The statement is acquired outside the transaction and released in the outer
                // finally, so it goes back to the pool even when the delete or the transaction
                // fails.
                final SupportSQLiteStatement _stmt = __preparedStmtOfClearAdUnitContent.acquire();
                try {
                    __db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfClearAdUnitContent.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public LiveData<List<DatabaseBCADUnitItem>> observeAdUnitContent(final List<String> adUnitIds, final int n) {
        // The SQL is built at call time because the IN list needs one placeholder per id. For
        // adUnitIds ["a","b"] and n 5, the text is "select * from bc_ad_unit_content where
        // adUnitId in (?,?) limit (?)" with 3 arguments: 1 is "a", 2 is "b" and 3 is 5.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // SQLite compares column names without regard to case, so adUnitId here matches the
        // adUnitID column.
        _stringBuilder.append("select * from bc_ad_unit_content where adUnitId in (");
        final int _inputSize = adUnitIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") limit (");
        _stringBuilder.append("?");
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // One argument per id, plus one for the limit.
        final int _argCount = 0 + _inputSize + 1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : adUnitIds) {
            _statement.bindString(_argIndex, _item);
            _argIndex++;
        }
        // The limit always takes the slot right after the last id. SQLite treats a negative n as
        // no limit and returns every matching row, while an n of 0 returns none.
        _argIndex = 1 + _inputSize;
        _statement.bindLong(_argIndex, n);
        // While the LiveData is observed, it re-runs the callable each time bc_ad_unit_content
        // changes. The false flag means the query is not wrapped in a transaction. Rows come back
        // in no fixed order because the query has no ORDER BY.
        return __db.getInvalidationTracker().createLiveData(new String[]{"bc_ad_unit_content"}, false, new Callable<List<DatabaseBCADUnitItem>>() {
            @Nullable
            @Override
            public List<DatabaseBCADUnitItem> call() throws Exception {
                // The same bound statement is used on every run, so the arguments stay as they
                // were when observeAdUnitContent was called. Changing adUnitIds afterwards has no
                // effect on the query.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Columns are looked up by name, so the order of select * does not matter. A
                    // missing column makes getColumnIndexOrThrow throw, which ends this run.
                    final int _cursorIndexOfAdUnitID = CursorUtil.getColumnIndexOrThrow(_cursor, "adUnitID");
                    final int _cursorIndexOfAdUnitItemID = CursorUtil.getColumnIndexOrThrow(_cursor, "adUnitItemID");
                    final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
                    final int _cursorIndexOfQueen = CursorUtil.getColumnIndexOrThrow(_cursor, "queen");
                    final int _cursorIndexOfActionURL = CursorUtil.getColumnIndexOrThrow(_cursor, "actionURL");
                    final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
                    final int _cursorIndexOfMinAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "minAppVersion");
                    final int _cursorIndexOfAdImageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "adImageURL");
                    final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
                    final int _cursorIndexOfBannerTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "bannerTitle");
                    final int _cursorIndexOfFeatureName = CursorUtil.getColumnIndexOrThrow(_cursor, "featureName");
                    final int _cursorIndexOfIsPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "isPremium");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfBanner169 = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_16to9");
                    final int _cursorIndexOfBanner209 = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_20to9");
                    final int _cursorIndexOfBanner43 = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_4to3");
                    final int _cursorIndexOfStatic169 = CursorUtil.getColumnIndexOrThrow(_cursor, "static_16to9");
                    final int _cursorIndexOfStatic209 = CursorUtil.getColumnIndexOrThrow(_cursor, "static_20to9");
                    final int _cursorIndexOfStatic43 = CursorUtil.getColumnIndexOrThrow(_cursor, "static_4to3");
                    final int _cursorIndexOfVideo169 = CursorUtil.getColumnIndexOrThrow(_cursor, "video_16to9");
                    final int _cursorIndexOfVideo209 = CursorUtil.getColumnIndexOrThrow(_cursor, "video_20to9");
                    final int _cursorIndexOfVideo43 = CursorUtil.getColumnIndexOrThrow(_cursor, "video_4to3");
                    final int _cursorIndexOfListId = CursorUtil.getColumnIndexOrThrow(_cursor, "listId");
                    // Sized from the cursor's row count so the list does not grow while rows are
                    // added.
                    final List<DatabaseBCADUnitItem> _result = new ArrayList<DatabaseBCADUnitItem>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _tmpAdUnitID;
                        _tmpAdUnitID = _cursor.getString(_cursorIndexOfAdUnitID);
                        final String _tmpAdUnitItemID;
                        _tmpAdUnitItemID = _cursor.getString(_cursorIndexOfAdUnitItemID);
                        final long _tmpEndDate;
                        _tmpEndDate = _cursor.getLong(_cursorIndexOfEndDate);
                        final boolean _tmpQueen;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfQueen);
                        _tmpQueen = _tmp != 0;
                        final String _tmpActionURL;
                        _tmpActionURL = _cursor.getString(_cursorIndexOfActionURL);
                        final int _tmpWeight;
                        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
                        final String _tmpMinAppVersion;
                        _tmpMinAppVersion = _cursor.getString(_cursorIndexOfMinAppVersion);
                        final String _tmpAdImageURL;
                        _tmpAdImageURL = _cursor.getString(_cursorIndexOfAdImageURL);
                        final long _tmpLastModified;
                        _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
                        final String _tmpType;
                        _tmpType = _cursor.getString(_cursorIndexOfType);
                        final int _tmpOrder;
                        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
                        final String _tmpBannerTitle;
                        // Only bannerTitle and featureName can become null here, matching the two
                        // nullable bindings on the write side.
                        if (_cursor.isNull(_cursorIndexOfBannerTitle)) {
                            _tmpBannerTitle = null;
                        } else {
                            _tmpBannerTitle = _cursor.getString(_cursorIndexOfBannerTitle);
                        }
                        final String _tmpFeatureName;
                        if (_cursor.isNull(_cursorIndexOfFeatureName)) {
                            _tmpFeatureName = null;
                        } else {
                            _tmpFeatureName = _cursor.getString(_cursorIndexOfFeatureName);
                        }
                        final boolean _tmpIsPremium;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPremium);
                        _tmpIsPremium = _tmp_1 != 0;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpBanner16to9;
                        _tmpBanner16to9 = _cursor.getString(_cursorIndexOfBanner169);
                        final String _tmpBanner20to9;
                        _tmpBanner20to9 = _cursor.getString(_cursorIndexOfBanner209);
                        final String _tmpBanner4to3;
                        _tmpBanner4to3 = _cursor.getString(_cursorIndexOfBanner43);
                        final String _tmpStatic16to9;
                        _tmpStatic16to9 = _cursor.getString(_cursorIndexOfStatic169);
                        final String _tmpStatic20to9;
                        _tmpStatic20to9 = _cursor.getString(_cursorIndexOfStatic209);
                        final String _tmpStatic4to3;
                        _tmpStatic4to3 = _cursor.getString(_cursorIndexOfStatic43);
                        final String _tmpVideo16to9;
                        _tmpVideo16to9 = _cursor.getString(_cursorIndexOfVideo169);
                        final String _tmpVideo20to9;
                        _tmpVideo20to9 = _cursor.getString(_cursorIndexOfVideo209);
                        final String _tmpVideo4to3;
                        _tmpVideo4to3 = _cursor.getString(_cursorIndexOfVideo43);
                        final long _tmpListId;
                        _tmpListId = _cursor.getLong(_cursorIndexOfListId);
                        // Rebuilds the nested banner list from the ten flattened columns,
                        // mirroring columns 16 to 25 in bind.
                        final DatabaseBCADUnitBannerImageList _tmpBannerImageList = new DatabaseBCADUnitBannerImageList(_tmpBanner16to9, _tmpBanner20to9, _tmpBanner4to3, _tmpStatic16to9, _tmpStatic20to9, _tmpStatic4to3, _tmpVideo16to9, _tmpVideo20to9, _tmpVideo4to3, _tmpListId);
                        // The constructor takes bannerImageList before isPremium and id, an order
                        // that differs from the column order.
                        final DatabaseBCADUnitItem _item = new DatabaseBCADUnitItem(_tmpAdUnitID, _tmpAdUnitItemID, _tmpEndDate, _tmpQueen, _tmpActionURL, _tmpWeight, _tmpMinAppVersion, _tmpAdImageURL, _tmpLastModified, _tmpType, _tmpOrder, _tmpBannerTitle, _tmpFeatureName, _tmpBannerImageList, _tmpIsPremium, _tmpId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even when a column lookup or a read
                    // throws.
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                // The pooled query is returned only when the callable is garbage collected,
                // because every re-run needs the bound statement.
                _statement.release();
            }
        });
    }

    @NonNull
    public static List<Class<?>> getDependencies() {
        // No other classes are declared as dependencies; the table holds only strings, integers
        // and booleans mapped to integers.
        return Collections.emptyList();
    }
}
