/*
 * Reads and writes the PatternPaletteInfo table, whose rows link a pattern GUID to a palette GUID
 * at a palette colour index and carry that link's source, colour count, colour intensities,
 * radius, hidden intensity, JSON options in the extra column and a version. Every member is static
 * and works on the SQLiteDatabase the caller passes in, so the class keeps no state of its own.
 * Writes and the raw-SQL list queries resolve the table through TableNames.getTableName, while the
 * query()-based reads name PatternPaletteInfo directly. Full rows become PatternPaletteInfo
 * objects through parseCursor, and the extra column goes through PatternPaletteInfo.parseOptions,
 * with DEFAULT_OPTIONS as the fallback. Database errors are caught and logged, and each method
 * reports them only through its return value: false, null, an empty collection or an empty string,
 * depending on the method.
 */
package pattern.palette.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.Contract;
import com.pf.common.io.IO;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.launcher3.CursorUtils;
import app.multilayer.TableNames;
import com.google.common.collect.ObjectArrays;
import com.torletro.youcammakeup.utility.networkcache.JsonConverter;
import threading.ThreadChecks;

public class PatternPaletteInfoDao {

    /**
     * Writes the intensity string into ColorIntensities for the rows matching all three keys, so
     * only the link at that exact palette colour index changes. The result is true when at least
     * one row was changed. Zero matches and a thrown error both give false, and the error is
     * logged with its message. Unlike updateExtra, this method does not check which thread it runs
     * on.
     */
    public static boolean updateColorIntensities(SQLiteDatabase db, String patternId, String paletteId, String index, String intensity) {
        boolean isUpdated = false;
        try {
            final ContentValues values = new ContentValues();
            values.put("ColorIntensities", intensity);
            final String[] whereArgs = new String[] {
                    patternId,
                    paletteId,
                    index
            };

            final String tableName = TableNames.getTableName(db, "PatternPaletteInfo");
            final int count = db.update(
                    tableName,
                    values,
                    "PatternGUID = ? AND PaletteGUID = ? AND PaletteColorIndex = ?",
                    whereArgs
            );
            isUpdated = count > 0;
        } catch (Throwable t) {
            Log.errorWithThrowable("PatternPaletteInfoDao", t.getMessage(), t);
        }
        return isUpdated;
    }

    /**
     * @param newOption new pattern palette options
     * @return true: update success, false: update fail
     */
    @WorkerThread
    public static boolean updateExtra(SQLiteDatabase db, String patternId, String paletteId, PatternPaletteInfo.Options newOption) {
        ThreadChecks.assertWorkerThread();
        boolean isUpdated = false;

        try {
            final ContentValues values = new ContentValues();
            // The options object is stored as Gson JSON. parseOptions reads it back when rows are
            // loaded through parseCursor, getExtra or getPatternPaletteExtra.
            values.put("extra", JsonConverter.GsonHelper.toJson(newOption, PatternPaletteInfo.Options.class));

            final String[] whereArgs = new String[] {patternId, paletteId};
            final String tableName = TableNames.getTableName(db, "PatternPaletteInfo");
            // The where clause has no PaletteColorIndex term, so the new options replace extra on
            // every colour-index row of this pattern/palette pair, not on a single index.
            final int count = db.update(
                    tableName,
                    values,
                    "PatternGUID = ? AND PaletteGUID = ?",
                    whereArgs
            );
            isUpdated = count > 0;
        } catch (Throwable t) {
            Log.errorWithThrowable("PatternPaletteInfoDao", "", t);
        }
        return isUpdated;
    }

    /**
     * @return true: update success, false: update fail
     */
    @WorkerThread
    public static boolean updatePatternGuid(SQLiteDatabase db, String oldPatternGuid, String paletteGuid, String newPatternGuid) {
        // Repoints the links of one palette from the old pattern GUID to the new one at every
        // colour index of that pair. Links of the old pattern to other palettes keep the old GUID.
        ThreadChecks.assertWorkerThread();
        boolean isUpdated = false;

        try {
            final ContentValues values = new ContentValues();
            values.put("PatternGUID", newPatternGuid);

            final String[] whereArgs = new String[] {oldPatternGuid, paletteGuid};
            final String tableName = TableNames.getTableName(db, "PatternPaletteInfo");
            final int count = db.update(
                    tableName,
                    values,
                    "PatternGUID = ? AND PaletteGUID = ?",
                    whereArgs
            );
            isUpdated = count > 0;
        } catch (Throwable t) {
            Log.errorWithThrowable("PatternPaletteInfoDao", "", t);
        }
        return isUpdated;
    }

    /**
     * A renamed palette: its pattern links move from originalId to newId. This table keeps no display name, so
     * newDisplayName is not stored here. True when a row was updated.
     */
    @WorkerThread
    public static boolean updateInfo(SQLiteDatabase db, String originalId, String newId, String newDisplayName) {
        ThreadChecks.assertWorkerThread();
        try {
            final ContentValues values = new ContentValues();
            values.put("PaletteGUID", newId);
            // Only the palette GUID is matched, so the links are moved for every pattern and
            // colour index that used originalId.
            return db.update(TableNames.getTableName(db, "PatternPaletteInfo"), values, "PaletteGUID = ?", new String[] {originalId}) > 0;
        } catch (Throwable t) {
            Log.errorWithThrowable("PatternPaletteInfoDao", "", t);
            return false;
        }
    }

    /**
     * Removes every link row whose palette GUID is in the list, at every pattern and index. The
     * list is turned into SQL text by CursorUtils.toSqlList and run through execSQL, which reports
     * no row count. For that reason, true means only that the statement ran without throwing, even
     * if no row matched. A thrown error is logged and gives false.
     */
    public static boolean deleteByPaletteIds(SQLiteDatabase db, List<String> paletteGuids) {
        boolean isDeleted = false;
        try {
            final String tableName = TableNames.getTableName(db, "PatternPaletteInfo");
            final String where = "PaletteGUID IN (" +
                    CursorUtils.toSqlList(paletteGuids) + ")";
            final String format = "DELETE FROM %s WHERE %s";
            db.execSQL(String.format(
                    Locale.US,
                    format,
                    tableName,
                    where
            ));
            isDeleted = true;
        } catch (Throwable t) {
            Log.errorWithThrowable("PatternPaletteInfoDao", "delete by palette ids", t);
        }
        return isDeleted;
    }

    /**
     * Same as deleteByPaletteIds but keyed on PatternGUID, so it removes all palette links of the
     * listed patterns. True means the statement ran, not that a row was deleted.
     */
    public static boolean deleteByPatternIds(SQLiteDatabase db, List<String> patternGuids) {
        boolean isDeleted = false;
        try {
            final String tableName = TableNames.getTableName(db, "PatternPaletteInfo");
            final String where = "PatternGUID IN (" +
                    CursorUtils.toSqlList(patternGuids) + ")";
            final String format = "DELETE FROM %s WHERE %s";
            db.execSQL(String.format(
                    Locale.US,
                    format,
                    tableName,
                    where
            ));
            isDeleted = true;
        } catch (Throwable t) {
            Log.errorWithThrowable("PatternPaletteInfoDao", "delete by pattern ids", t);
        }
        return isDeleted;
    }

    /**
     * Loads every column of the pair's rows and returns the first parsed one. When the pair is
     * stored at several colour indices, only the row the cursor yields first comes back, because
     * no order is given. The method returns null when no row matches or the query throws, and the
     * error is logged through wtf.
     */
    public static PatternPaletteInfo getPatternPalette(SQLiteDatabase db, String patternGuid, String paletteGuid) {
        Cursor cursor = null;
        PatternPaletteInfo patternPaletteInfo = null;
        try {
            String tableName = "PatternPaletteInfo";
            cursor = db.query(
                    tableName,
                    Contract.PatternPaletteInfoColumns.columnNames(),
                    "PatternGUID=? AND PaletteGUID=?",
                    new String[] {patternGuid, paletteGuid},
                    null,
                    null,
                    null,
                    null
            );
            if (CursorUtils.moveToFirst(cursor)) {
                // parseCursor rewinds to the first row itself, so calling moveToFirst before it
                // does not skip a row.
                List<PatternPaletteInfo> patternPaletteInfoList = parseCursor(cursor);
                if (!CollectionUtils.isCollectionEmpty(patternPaletteInfoList)) {
                    patternPaletteInfo = patternPaletteInfoList.get(0);
                }
            } else {
                return null;
            }
        } catch (Throwable t) {
            Log.wtfFromThrowable("PatternPaletteInfoDao", t);
        } finally {
            IO.closeQuietly(cursor);
        }
        return patternPaletteInfo;
    }

    /**
     * Returns every link row of a palette across all patterns and indices. The result is null
     * rather than an empty list when nothing matches or the query throws.
     */
    public static List<PatternPaletteInfo> getPatternPalettesByPalette(SQLiteDatabase db, String paletteGuid) {
        Cursor cursor = null;
        List<PatternPaletteInfo> patternPaletteInfoList = null;
        try {
            String tableName = "PatternPaletteInfo";
            cursor = db.query(
                    tableName,
                    Contract.PatternPaletteInfoColumns.columnNames(),
                    "PaletteGUID=?",
                    new String[] {paletteGuid},
                    null,
                    null,
                    null,
                    null
            );
            if (CursorUtils.moveToFirst(cursor)) {
                patternPaletteInfoList = parseCursor(cursor);
                if (CollectionUtils.isCollectionEmpty(patternPaletteInfoList)) {
                    patternPaletteInfoList = null;
                }
            } else {
                return null;
            }
        } catch (Throwable t) {
            Log.wtfFromThrowable("PatternPaletteInfoDao", t);
        } finally {
            IO.closeQuietly(cursor);
        }
        return patternPaletteInfoList;
    }

    /**
     * The link rows of one pattern; null, as getPatternPalettesByPalette, when it has none or the
     * query fails.
     */
    public static List<PatternPaletteInfo> getPatternPalettesByPattern(SQLiteDatabase db, String patternGuid) {
        Cursor cursor = null;
        List<PatternPaletteInfo> patternPaletteInfoList = null;
        try {
            cursor = db.query("PatternPaletteInfo", Contract.PatternPaletteInfoColumns.columnNames(), "PatternGUID=?",
                    new String[] {patternGuid}, null, null, null, null);
            // This branch has no early return, unlike getPatternPalettesByPalette. A query with no
            // rows leaves the list null and reaches the same return.
            if (CursorUtils.moveToFirst(cursor)) {
                patternPaletteInfoList = parseCursor(cursor);
                if (CollectionUtils.isCollectionEmpty(patternPaletteInfoList)) {
                    patternPaletteInfoList = null;
                }
            }
        } catch (Throwable t) {
            Log.wtfFromThrowable("PatternPaletteInfoDao", t);
        } finally {
            IO.closeQuietly(cursor);
        }
        return patternPaletteInfoList;
    }

    /**
     * Collects the non-DEFAULT link rows that point at a DEFAULT-source pattern or a
     * DEFAULT-source palette, ordered by row id. It gives an empty list when none match or on
     * error.
     */
    public static List<PatternPaletteInfo> getAllPatternPalettes(SQLiteDatabase db) {
        Cursor cursor = null;
        List<PatternPaletteInfo> patternPaletteInfoList = new ArrayList<>();
        try {
            List<String> columnList = new ArrayList<>();
            // ROWID is added to the projection for two reasons. It feeds the final ORDER BY, and
            // it keeps two link rows with equal column values apart when the union removes
            // duplicates.
            for (String column : ObjectArrays.concat(Contract.PatternPaletteInfoColumns.columnNames(), new String[] {"ROWID"}, String.class)) {
                // Each column is qualified with the table to avoid clashes with the joined table,
                // then aliased back to its plain name. parseCursor looks columns up by that plain
                // name.
                columnList.add("PatternPaletteInfo." + column + " AS " + column);
            }

            // First branch: the link is not DEFAULT but its pattern in PatternInfo is DEFAULT.
            String tablePatternColor = "PatternPaletteInfo INNER JOIN PatternInfo ON PatternPaletteInfo.PatternGUID = PatternInfo.GUID"
                    + " AND PatternInfo.Source = '" + YMKPrimitiveData.SourceType.DEFAULT.name() + "'"
                    + " AND PatternPaletteInfo.Source != '" + YMKPrimitiveData.SourceType.DEFAULT.name() + "'";
            String[] projectionPatternPalette = columnList.toArray(new String[columnList.size()]);
            SQLiteQueryBuilder builderPatternPalette = new SQLiteQueryBuilder();
            builderPatternPalette.setTables(tablePatternColor);
            String queryStatePatternPalette = builderPatternPalette.buildQuery(
                    projectionPatternPalette,
                    null,
                    null,
                    null,
                    null,
                    null
            );

            // Second branch: the link is not DEFAULT but its palette in PaletteInfo is DEFAULT. A
            // row can satisfy both branches.
            String tablePalette = "PatternPaletteInfo INNER JOIN PaletteInfo ON PatternPaletteInfo.PaletteGUID = PaletteInfo.GUID"
                    + " AND PaletteInfo.Source = '" + YMKPrimitiveData.SourceType.DEFAULT.name() + "'"
                    + " AND PatternPaletteInfo.Source != '" + YMKPrimitiveData.SourceType.DEFAULT.name() + "'";
            String[] projectionPalette = columnList.toArray(new String[columnList.size()]);
            SQLiteQueryBuilder builderPalette = new SQLiteQueryBuilder();
            builderPalette.setTables(tablePalette);
            String queryStatePalette = builderPalette.buildQuery(
                    projectionPalette,
                    null,
                    null,
                    null,
                    null,
                    null
            );

            SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
            // With distinct set, buildUnionQuery joins the branches with UNION rather than UNION
            // ALL. A row matched by both branches therefore appears once. For example, a row with
            // ROWID 7 that is found through its pattern and its palette yields one entry.
            sqLiteQueryBuilder.setDistinct(true);
            String statement = sqLiteQueryBuilder.buildUnionQuery(
                    new String[] {
                            queryStatePatternPalette,
                            queryStatePalette
                    },
                    "ROWID ASC",
                    null
            );
            cursor = db.rawQuery(statement, null);
            // parseCursor is called without a prior row check. An empty union yields an empty list
            // from it.
            patternPaletteInfoList = parseCursor(cursor);
        } catch (Throwable t) {
            Log.wtfFromThrowable("PatternPaletteInfoDao", t);
        } finally {
            IO.closeQuietly(cursor);
        }
        return patternPaletteInfoList;
    }

    /**
     * Looks up a palette GUID among DEFAULT-source links with the given colour count. When
     * patternGuid is null the pattern is not filtered, so any pattern's link can match. The result
     * is null when nothing matches or the query throws.
     */
    public static String getPaletteGuid(SQLiteDatabase db, @Nullable final String patternGuid, final int colorCount) {
        Cursor cursor = null;
        try {
            String[] projection = new String[] {"PaletteGUID"};
            // Only the first row is read.
            String limit = "1";
            String source = YMKPrimitiveData.SourceType.DEFAULT.name();
            String groupBy = null;
            String having = null;
            String[] selectionArgs;
            String selection = "Source=? AND ColorCount=?";
            if (patternGuid != null) {
                selection += " AND PatternGUID=?";
                // The argument order must follow the placeholders: source, then colour count as
                // text, then the pattern when it was appended. For example, colorCount 3 and
                // pattern "p1" give {"DEFAULT", "3", "p1"}.
                selectionArgs = new String[] {source, String.valueOf(colorCount), patternGuid};
            } else {
                selectionArgs = new String[] {source, String.valueOf(colorCount)};
            }
            // No ORDER BY is given, so when several rows match, which palette comes back is not
            // fixed. One row is asked for.
            cursor = db.query(
                    "PatternPaletteInfo",
                    projection,
                    selection,
                    selectionArgs,
                    groupBy,
                    having,
                    null,
                    limit
            );

            if (CursorUtils.moveToFirst(cursor)) {
                final int columnId = cursor.getColumnIndex("PaletteGUID");
                return cursor.getString(columnId);
            }
        } catch (Throwable t) {
            Log.errorWithThrowable("PatternPaletteInfoDao", "", t);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the option value from the extra column of a palette's row at one colour index,
     * whatever the pattern. When no row matches or an error occurs, it falls back to the value of
     * DEFAULT_OPTIONS.
     */
    public static String getExtra(SQLiteDatabase db, String paletteGuid, String paletteColorIndex) {
        Cursor cursor = null;
        try {
            // The selection already fixes one colour index, so the GROUP BY collapses all matching
            // rows into a single result row. Moving to the first row is therefore enough.
            String groupBy = "PatternPaletteInfo.PaletteColorIndex";
            String having = "MIN(PatternPaletteInfo._id)";
            String orderBy = "PatternPaletteInfo._id ASC";
            cursor = db.query(
                    "PatternPaletteInfo",
                    new String[]{"extra",},
                    "PaletteGUID=? AND PaletteColorIndex=?",
                    new String[]{paletteGuid, paletteColorIndex},
                    groupBy,
                    having,
                    orderBy,
                    null
            );

            if (CursorUtils.moveToFirst(cursor)) {
                final int columnId = cursor.getColumnIndex("extra");
                return PatternPaletteInfo.parseOptions(cursor.getString(columnId)).getValue();
            }
        } catch (Throwable t) {
            Log.errorWithThrowable("PatternPaletteInfoDao", "", t);
        } finally {
            IO.closeQuietly(cursor);
        }
        return PatternPaletteInfo.DEFAULT_OPTIONS.getValue();
    }

    /**
     * Returns the parsed options of the pair's first row, or DEFAULT_OPTIONS itself when the pair
     * has no row or the query throws. Callers get the shared default object in those cases.
     */
    public static PatternPaletteInfo.Options getPatternPaletteExtra(SQLiteDatabase db, String patternGuid, String paletteGuid) {
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "PatternPaletteInfo",
                    new String[] {"extra"},
                    "PatternGUID=? AND PaletteGUID=?",
                    new String[]{patternGuid, paletteGuid},
                    null,
                    null,
                    null,
                    null
            );

            if (CursorUtils.moveToFirst(cursor)) {
                final int columnId = cursor.getColumnIndex("extra");
                return PatternPaletteInfo.parseOptions(cursor.getString(columnId));
            }
        } catch (Throwable t) {
            Log.errorWithThrowable("PatternPaletteInfoDao", "", t);
        } finally {
            IO.closeQuietly(cursor);
        }
        return PatternPaletteInfo.DEFAULT_OPTIONS;
    }

    /**
     * There are three outcomes. A stored row returns its HiddenIntensity, no row returns null, and
     * a thrown error is logged through wtf and falls through to return an empty string.
     */
    public static String getHiddenIntensity(SQLiteDatabase db, String patternGuid, String paletteGuid) {
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "PatternPaletteInfo",
                    new String[] {"HiddenIntensity"},
                    "PatternGUID=? AND PaletteGUID=?",
                    new String[] {patternGuid, paletteGuid},
                    null,
                    null,
                    null,
                    null
            );
            if (CursorUtils.moveToFirst(cursor)) {
                return cursor.getString(cursor.getColumnIndex("HiddenIntensity"));
            } else {
                return null;
            }
        } catch (Throwable t) {
            Log.wtfFromThrowable("PatternPaletteInfoDao", t);
        } finally {
           IO.closeQuietly(cursor);
        }
        return "";
    }

    /**
     * Passes an empty colour index, so only rows whose PaletteColorIndex equals the empty string
     * are read. updateDefaultColorIntensities writes the same rows.
     */
    public static String getColorIntensities(SQLiteDatabase db, String patternGuid, String paletteGuid) {
        return getColorIntensitiesByIndex(db, patternGuid, paletteGuid, "");
    }

    /**
     * Matches one exact link row by pattern, palette and colour index. As in getHiddenIntensity,
     * no row gives null and an error gives an empty string.
     */
    public static String getColorIntensitiesByIndex(SQLiteDatabase db, String patternGuid, String paletteGuid, String paletteColorIndex) {
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "PatternPaletteInfo",
                    new String[] {"ColorIntensities"},
                    "PatternGUID=? AND PaletteGUID=? AND PaletteColorIndex=?",
                    new String[] {patternGuid, paletteGuid, paletteColorIndex},
                    null,
                    null,
                    null,
                    null
            );
            if (CursorUtils.moveToFirst(cursor)) {
                return cursor.getString(cursor.getColumnIndex("ColorIntensities"));
            } else {
                return null;
            }
        } catch (Throwable t) {
            Log.errorWithThrowable("PatternPaletteInfoDao", "", t);
        } finally {
           IO.closeQuietly(cursor);
        }
        return "";
    }

    /**
     * Returns the distinct palette GUIDs linked to a pattern whose palette also has a row in
     * PaletteInfo. When source is non-null, only links with that source are counted. The list is
     * empty when nothing matches. On an error mid-read it may hold the GUIDs read before the
     * failure.
     */
    public static List<String> getPaletteGuids(SQLiteDatabase db, String patternGuid, @Nullable String source) {
        List<String> paletteGuids = new ArrayList<>();
        Cursor cursor = null;

        try {
            String tableName = "PatternPaletteInfo, PaletteInfo";
            // The first argument makes the query DISTINCT, and the implicit join drops links to
            // palettes missing from PaletteInfo. Grouping by palette and ordering by MIN(_id)
            // lists palettes by their earliest link row. For example, links with _id 5→A, 3→B and
            // 7→A give [B, A].
            cursor = db.query(
                    true,
                    tableName,
                    new String[] {"PaletteGUID"},
                    source != null ? "PatternPaletteInfo.PatternGUID=? AND PaletteInfo.GUID = PaletteGUID AND PatternPaletteInfo.Source=?" :
                            "PatternPaletteInfo.PatternGUID=? AND PaletteInfo.GUID = PaletteGUID",
                    source != null ? new String[] {patternGuid, source} : new String[] {patternGuid},
                    "PatternPaletteInfo.PaletteGUID",
                    null,
                    "MIN(PatternPaletteInfo._id)",
                    null
            );
            if (CursorUtils.moveToFirst(cursor)) {
                do {
                    paletteGuids.add(cursor.getString(cursor.getColumnIndex("PaletteGUID")));
                } while (cursor.moveToNext());
            } else {
                return paletteGuids;
            }
        } catch (Throwable t) {
            Log.errorWithThrowable("PatternPaletteInfoDao", "", t);
        } finally {
           IO.closeQuietly(cursor);
        }
        return paletteGuids;
    }

    /**
     * Lists the PaletteGUID of every link row of the given patterns, with no DISTINCT, so a
     * palette linked at several indices or to several of the patterns appears once per row. No
     * match or an error returns Collections.emptyList(), which cannot be added to. A found result
     * is a mutable ArrayList.
     */
    public static List<String> getPaletteIds(SQLiteDatabase db, List<String> patternGuids) {
        Cursor cursor = null;
        List<String> paletteIds;
        try {
            String tableName = TableNames.getTableName(db, "PatternPaletteInfo");
            String patternGuidsString = CursorUtils.toSqlList(patternGuids);
            String statement = "SELECT PaletteGUID FROM " + tableName + " WHERE PatternGUID IN (" + patternGuidsString + ")";
            cursor = db.rawQuery(statement, null);
            if (CursorUtils.moveToFirst(cursor)) {
                paletteIds = new ArrayList<>();
                do {
                    paletteIds.add(cursor.getString(cursor.getColumnIndex("PaletteGUID")));
                } while (cursor.moveToNext());
            } else {
                return Collections.emptyList();
            }
        } catch (Throwable t) {
            Log.errorWithThrowable("PatternPaletteInfoDao", "getPaletteIds", t);
            return Collections.emptyList();
        } finally {
           IO.closeQuietly(cursor);
        }
        return paletteIds;
    }

    /**
     * Maps each listed palette to the patterns linked to it, keeping each pattern once per palette
     * in cursor order. For example, rows (p1,A), (p1,A), (p2,A), (p1,B) give {A=[p1,p2], B=[p1]}.
     * No rows or an error return an immutable empty map.
     */
    @NonNull
    public static Map<String, List<String>> getPalettePatternIdMap(SQLiteDatabase db, List<String> paletteGuids) {
        Cursor cursor = null;
        Map<String, List<String>> palettePatternIdMap;
        try {
            String tableName = TableNames.getTableName(db, "PatternPaletteInfo");
            String paletteGuidsString = CursorUtils.toSqlList(paletteGuids);
            String statement = "SELECT PatternGUID, PaletteGUID FROM " + tableName + " WHERE PaletteGUID IN (" + paletteGuidsString + ")";
            cursor = db.rawQuery(statement, null);
            if (CursorUtils.moveToFirst(cursor)) {
                palettePatternIdMap = new HashMap<>();

                do {
                    String paletteId = cursor.getString(cursor.getColumnIndex("PaletteGUID"));
                    String patternId = cursor.getString(cursor.getColumnIndex("PatternGUID"));
                    List<String> patternIds = palettePatternIdMap.get(paletteId);

                    // The first row of a palette starts a new list. Later rows add the pattern
                    // only if it is not already there, so rows of the same pair at several colour
                    // indices collapse into one entry.
                    if (CollectionUtils.isCollectionEmpty(patternIds)) {
                        patternIds = new ArrayList<>();
                        patternIds.add(patternId);
                    } else {
                        if (!patternIds.contains(patternId)) {
                            patternIds.add(patternId);
                        }
                    }
                    palettePatternIdMap.put(paletteId, patternIds);
                } while (cursor.moveToNext());
            } else {
                return Collections.emptyMap();
            }
        } catch (Throwable t) {
            Log.errorWithThrowable("PatternPaletteInfoDao", "getPalettePatternIds", t);
            return Collections.emptyMap();
        } finally {
           IO.closeQuietly(cursor);
        }
        return palettePatternIdMap;
    }

    /**
     * Only query the pattern don't have mask!!!
     */
    public static Collection<String> getPatternGuids(SQLiteDatabase db, String paletteGuid, String source) {
        Collection<String> patternGuids = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The left outer join fills TattooMaskInfo columns with NULL when a pattern has no
            // mask row. Testing PatternId IS NULL therefore keeps only links whose pattern has no
            // TattooMaskInfo entry.
            String whereCause = source != null ? "PaletteGUID=? AND Source=? AND PatternId IS NULL" :
                                                 "PaletteGUID=? AND PatternId IS NULL";
            String[]whereParams = source != null ? new String[]{paletteGuid, source} : new String[]{paletteGuid};
            // Grouping by pattern, with the MIN(_id) ordering, returns each pattern once, ordered
            // by its earliest link row for this palette.
            String groupBy = "PatternGUID";
            String orders = "MIN(PatternPaletteInfo._id)";

            SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
            sqLiteQueryBuilder.setDistinct(true);
            sqLiteQueryBuilder.setTables("PatternPaletteInfo LEFT OUTER JOIN TattooMaskInfo ON PatternPaletteInfo.PatternGUID = TattooMaskInfo.PatternId");
            cursor = sqLiteQueryBuilder.query(db,
                    new String[]{"PatternGUID"},
                    whereCause,
                    whereParams,
                    groupBy,
                    null,
                    orders,
                    null);
            if (CursorUtils.moveToFirst(cursor)) {
                int indexPatternGuid = cursor.getColumnIndex("PatternGUID");
                do {
                    patternGuids.add(cursor.getString(indexPatternGuid));
                } while (cursor.moveToNext());
            } else {
                return patternGuids;
            }
        } catch (Throwable t) {
            Log.errorWithThrowable("PatternPaletteInfoDao", "", t);
        } finally {
           IO.closeQuietly(cursor);
        }
        return patternGuids;
    }

    /**
     * Queries with an empty colour index, so only links stored with PaletteColorIndex equal to the
     * empty string are considered.
     */
    @NonNull
    public static List<String> getPatternIdsBySource(SQLiteDatabase db, String paletteId, @Nullable YMKPrimitiveData.SourceType sourceType) {
        return getPatternIdsByPaletteAndSource(db, paletteId, "", sourceType);
    }

    /**
     * Passes no positions and no supported modes, so only palette, index and the optional source
     * filter the result.
     */
    @NonNull
    public static List<String> getPatternIdsByPaletteAndSource(SQLiteDatabase db, String paletteId, String paletteIndex, @Nullable YMKPrimitiveData.SourceType sourceType) {
        return queryPatternIds(db, paletteId, paletteIndex, sourceType, Collections.<Integer>emptyList(), null);
    }

    /**
     * Returns the distinct GUIDs of patterns that have a PatternInfo row and a link to the palette
     * at the given index. Results are ordered by each pattern's earliest link _id. Non-empty
     * positions and supportedModes narrow the match, and a non-null sourceType filters on the
     * link's source. The list is empty when nothing matches.
     */
    @NonNull
    public static List<String> queryPatternIds(SQLiteDatabase db, String paletteId, String paletteIndex, @Nullable YMKPrimitiveData.SourceType sourceType, List<Integer> positions, @Nullable List<YMKPrimitiveData.TextureSupportedMode> supportedModes) {
        List<String> patternGuids = new ArrayList<>();
        Cursor cursor = null;
        try {
            String[] columns = new String[] {"PatternGUID"};
            String tables = "PatternPaletteInfo, PatternInfo";
            String selection = "PatternPaletteInfo.PaletteGUID=? AND PatternPaletteInfo.PaletteColorIndex=? AND PatternInfo.GUID = PatternGUID";
            String groupBy = "PatternPaletteInfo.PatternGUID";
            String having = null;
            String orderBy = "MIN(PatternPaletteInfo._id)";
            String limit = null;

            if (!CollectionUtils.isCollectionEmpty(positions)) {
                String positionString = "";
                // Joins positions into a comma list for IN. For example, [2, 5] becomes "2, 5".
                // These values are written into the SQL text, not bound as arguments.
                for (int position : positions) {
                    positionString += TextUtils.isEmpty(positionString) ? position : ", " + position;
                }
                // This line rebuilds the whole selection rather than appending to it. It must
                // therefore run before the supported-mode clause, which appends to selection and
                // would otherwise be overwritten.
                selection = "PatternPaletteInfo.PaletteGUID=? AND PatternPaletteInfo.PaletteColorIndex=? AND PatternInfo.GUID = PatternGUID AND PatternInfo.Positions IN (" + positionString + ")";
            }

            if (!CollectionUtils.isCollectionEmpty(supportedModes)) {
                StringBuilder selectionBuilder = new StringBuilder(selection);
                selectionBuilder.append(" AND ").append("( ");
                // Each mode adds one quoted equality, all joined with OR inside one parenthesis.
                // For example, two modes give "( PatternInfo.TextureSupportedMode = 'a' OR
                // PatternInfo.TextureSupportedMode = 'b' ) ".
                for (int i =0; i < supportedModes.size(); i++) {
                    if (i > 0) {
                        selectionBuilder.append(" OR ");
                    }
                    selectionBuilder.append("PatternInfo.TextureSupportedMode = '").append(supportedModes.get(i).getValue()).append("'");
                }
                selectionBuilder.append(" ) ");
                selection = selectionBuilder.toString();
            }
            String[] selectionArgs;

            // Positions and modes are inlined, so only the source adds a placeholder. It is
            // appended last to match its position as the third argument.
            if (sourceType != null) {
                selectionArgs = new String[] {paletteId, paletteIndex, sourceType.name()};
                selection += " AND PatternPaletteInfo.Source=?";
            } else {
                selectionArgs = new String[] {paletteId, paletteIndex};
            }

            cursor = db.query(
                    true,
                    tables,
                    columns,
                    selection,
                    selectionArgs,
                    groupBy,
                    having,
                    orderBy,
                    limit
            );
            if (CursorUtils.moveToFirst(cursor)) {
                do {
                    patternGuids.add(cursor.getString(cursor.getColumnIndex("PatternGUID")));
                } while (cursor.moveToNext());
            } else {
                return patternGuids;
            }
        } catch (Throwable t) {
            Log.errorWithThrowable("PatternPaletteInfoDao", "", t);
        } finally {
           IO.closeQuietly(cursor);
        }
        return patternGuids;
    }

    /**
     * Lists the PatternGUID of every link row of the given palettes, repeating a pattern once per
     * matching row. No match or an error returns an immutable empty list.
     */
    public static List<String> getPatternIds(SQLiteDatabase db, List<String> paletteGuids) {
        Cursor cursor = null;
        List<String> patternIds;
        try {
            String tableName = TableNames.getTableName(db, "PatternPaletteInfo");
            String paletteGuidString = CursorUtils.toSqlList(paletteGuids);
            String statement = "SELECT PatternGUID FROM " + tableName + " WHERE PaletteGUID IN (" + paletteGuidString + ")";
            cursor = db.rawQuery(statement, null);
            if (CursorUtils.moveToFirst(cursor)) {
                patternIds = new ArrayList<>();

                do {
                    patternIds.add(cursor.getString(cursor.getColumnIndex("PatternGUID")));
                } while (cursor.moveToNext());
            } else {
                return Collections.emptyList();
            }
        } catch (Throwable t) {
            Log.errorWithThrowable("PatternPaletteInfoDao", "getPatternIds", t);
            return Collections.emptyList();
        } finally {
           IO.closeQuietly(cursor);
        }
        return patternIds;
    }

    /**
     * Reads the whole row through getPatternPalette, so when the pair is stored at several colour
     * indices the count comes from whichever row that method returns first.
     */
    public static String getNumber(SQLiteDatabase db, String patternGuid, String paletteGuid) {
        PatternPaletteInfo row = getPatternPalette(db, patternGuid, paletteGuid);
        // The pair's colour count (ColorCount column) as text; null when the pair is not stored.
        return row != null ? String.valueOf(row.getColorCount()) : null;
    }

    /**
     * Same three outcomes as getHiddenIntensity: the stored Radius, null when the pair has no row,
     * or an empty string after an error.
     */
    public static String getRadius(SQLiteDatabase db, String patternGuid, String paletteGuid) {
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "PatternPaletteInfo",
                    new String[] {"Radius"},
                    "PatternGUID=? AND PaletteGUID=?",
                    new String[] {patternGuid, paletteGuid},
                    null,
                    null,
                    null,
                    null
            );
            if (CursorUtils.moveToFirst(cursor)) {
                return cursor.getString(cursor.getColumnIndex("Radius"));
            } else {
                return null;
            }
        } catch (Throwable t) {
            Log.wtfFromThrowable("PatternPaletteInfoDao", t);
        } finally {
           IO.closeQuietly(cursor);
        }
        return "";
    }

    /**
     * Finds palettes all of whose link rows point at patterns in the list. For each palette, the
     * HAVING compares the number of its rows inside the list with a subquery counting all its
     * rows. For example, with links A→p1, A→p2, B→p1 and B→p3, the input [p1, p2] gives [A]. B is
     * excluded because it has 1 row inside the list and 2 in total.
     */
    public static List<String> getPaletteIdsMatchingAllPatterns(SQLiteDatabase db, List<String> patternGuids) {
        List<String> paletteIds = new ArrayList<>();
        Cursor cursor = null;
        final String pid = "pid";
        try {
            String patternGuidString = CursorUtils.toSqlList(patternGuids);
            // The pid alias names the grouped palette both in the outer GROUP BY and in the
            // subquery's WHERE, which ties each count to the palette of its group.
            String statement = "SELECT PaletteGUID AS " + pid + " FROM " + TableNames.getTableName(db, "PatternPaletteInfo") + " WHERE PatternGUID IN (" + patternGuidString + ")" + " GROUP BY " + pid + " HAVING COUNT(*) = " + " (SELECT COUNT(*) FROM " + TableNames.getTableName(db, "PatternPaletteInfo") + " WHERE PaletteGUID = " + pid + ")";
            cursor = db.rawQuery(statement, null);
            if (CursorUtils.moveToFirst(cursor)) {
                do {
                    paletteIds.add(cursor.getString(cursor.getColumnIndex(pid)));
                } while (cursor.moveToNext());
            } else {
                return paletteIds;
            }
        } catch (Throwable t) {
            Log.errorWithThrowable("PatternPaletteInfoDao", t.getMessage(), t);
        } finally {
           IO.closeQuietly(cursor);
        }
        return paletteIds;
    }

    /**
     * Mirror of getPaletteIdsMatchingAllPatterns with the roles swapped. It returns patterns whose
     * every link row points at a palette in the list, counting rows on both sides, so links at
     * several colour indices count each time.
     */
    public static List<String> getPatternIdsMatchingAllPalettes(SQLiteDatabase db, List<String> paletteGuids) {
        List<String> patternIds = new ArrayList<>();
        Cursor cursor = null;
        final String pid = "pid";
        try {
            String paletteGuidString = CursorUtils.toSqlList(paletteGuids);
            String statement = "SELECT PatternGUID AS " + pid + " FROM " + TableNames.getTableName(db, "PatternPaletteInfo") + " WHERE PaletteGUID IN (" + paletteGuidString + ")" + " GROUP BY " + pid + " HAVING COUNT(*) = " + " (SELECT COUNT(*) FROM " + TableNames.getTableName(db, "PatternPaletteInfo") + " WHERE PatternGUID = " + pid + ")";
            cursor = db.rawQuery(statement, null);
            if (CursorUtils.moveToFirst(cursor)) {
                do {
                    patternIds.add(cursor.getString(cursor.getColumnIndex(pid)));
                } while (cursor.moveToNext());
            } else {
                return patternIds;
            }
        } catch (Throwable t) {
            Log.errorWithThrowable("PatternPaletteInfoDao", t.getMessage(), t);
        } finally {
           IO.closeQuietly(cursor);
        }
        return patternIds;
    }

    /**
     * Lists the distinct colour indices at which a palette is linked to patterns that exist in
     * PatternInfo, optionally only patterns whose Positions are in the list. Indices are ordered
     * by link _id. No match returns an empty list, while an error is logged through wtf and
     * returns null.
     */
    public static List<String> getPaletteColorIndices(SQLiteDatabase db, String paletteGuid, @Nullable List<Integer> positions) {
        Cursor cursor = null;
        try {
            String[] columns = new String[] {"PaletteColorIndex"};
            String selection = "PaletteGUID=? AND PatternInfo.GUID=PatternGUID";
            String groupBy = "PatternPaletteInfo.PaletteColorIndex";
            String having = "MIN(PatternPaletteInfo._id)";
            String orderBy = "PatternPaletteInfo._id ASC";
            String[] selectionArgs = new String[]{paletteGuid};
            if (!CollectionUtils.isCollectionEmpty(positions)) {
                String positionString = "";
                for (int position : positions) {
                    positionString += TextUtils.isEmpty(positionString) ? position : ", " + position;
                }
                // Positions are written into the SQL text as a comma list, as in queryPatternIds.
                // For example, [1, 4] adds "AND PatternInfo.Positions IN (1, 4)".
                selection += " AND PatternInfo.Positions IN (" +
                        positionString + ")";
            }
            cursor = db.query(
                    "PatternPaletteInfo, PatternInfo",
                    columns,
                    selection,
                    selectionArgs,
                    groupBy,
                    having,
                    orderBy,
                    null
            );
            if (CursorUtils.moveToFirst(cursor)) {
                List<String> paletteColorIndices = new ArrayList<>();
                do {
                    paletteColorIndices.add(cursor.getString(cursor.getColumnIndex("PaletteColorIndex")));
                } while (cursor.moveToNext());

                return CollectionUtils.isCollectionEmpty(paletteColorIndices) ? Collections.<String>emptyList() : paletteColorIndices;
            } else {
                return Collections.emptyList();
            }
        } catch (Throwable t) {
            Log.wtfWithThrowable("PatternPaletteInfoDao", "paletteGuid:" + paletteGuid, t);
        } finally {
           IO.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Passes an empty colour index to updateColorIntensities, so only the pair's row with
     * PaletteColorIndex equal to the empty string is updated. getColorIntensities reads the same
     * row.
     */
    public static boolean updateDefaultColorIntensities(SQLiteDatabase db, String patternId, String paletteId, String intensity) {
        return updateColorIntensities(db, patternId, paletteId, "", intensity);
    }

    /**
     * Returns the same object passed in once the row is stored, or null when the insert reports a
     * negative id or throws. toContentValues runs before the try block, so an exception raised
     * there reaches the caller instead of being logged.
     */
    public static PatternPaletteInfo insertPatternPalette(SQLiteDatabase db, PatternPaletteInfo patternPaletteInfo) {
        PatternPaletteInfo insetPatternPaletteInfo = null;
        ContentValues values = patternPaletteInfo.toContentValues();

        try {
            final String tableName = TableNames.getTableName(db, "PatternPaletteInfo");
            long id = db.insert(tableName, null, values);
            if (id < 0) {
                Log.warn("PatternPaletteInfoDao", "db.insert failed. id: " + id);
            } else {
                insetPatternPaletteInfo = patternPaletteInfo;
            }
        } catch (Throwable t) {
            Log.errorWithThrowable("PatternPaletteInfoDao", "insert", t);
        }

        return insetPatternPaletteInfo;
    }

    /**
     * Rewinds the cursor and converts every row into a PatternPaletteInfo, so the cursor must
     * carry each of these columns under its plain name. The extra column is parsed into options on
     * the way. An empty cursor yields an empty list, and the cursor is left open for the caller to
     * close.
     */
    public static List<PatternPaletteInfo> parseCursor(Cursor cursor) {
        List<PatternPaletteInfo> patternPaletteInfoList = new ArrayList<>();
        if (CursorUtils.moveToFirst(cursor)) {
            do {
                PatternPaletteInfo patternPaletteInfo = new PatternPaletteInfo(
                        cursor.getString(cursor.getColumnIndex("PatternGUID")),
                        cursor.getString(cursor.getColumnIndex("PaletteGUID")),
                        cursor.getString(cursor.getColumnIndex("PaletteColorIndex")),
                        cursor.getString(cursor.getColumnIndex("Source")),
                        cursor.getInt(cursor.getColumnIndex("ColorCount")),
                        cursor.getString(cursor.getColumnIndex("ColorIntensities")),
                        cursor.getString(cursor.getColumnIndex("Radius")),
                        cursor.getString(cursor.getColumnIndex("HiddenIntensity")),
                        PatternPaletteInfo.parseOptions(cursor.getString(cursor.getColumnIndex("extra"))),
                        cursor.getFloat(cursor.getColumnIndex("Version"))
                );
                patternPaletteInfoList.add(patternPaletteInfo);
            } while (cursor.moveToNext());
        }
        return patternPaletteInfoList;
    }
}
