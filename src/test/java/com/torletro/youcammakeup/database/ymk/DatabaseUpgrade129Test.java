/*
 * Checks the tables and indexes that DatabaseUpgrade129 creates, on an in-memory SQLite database.
 * Duplicate guids are inserted to probe each table's uniqueness rule, and the explicitly created
 * indexes are then listed from sqlite_master.
 */
package com.torletro.youcammakeup.database.ymk;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgrade129Test {

    @Test
    public void effectPackTablesKeepOneRowPerGuidAndIndexPackItemsByPack() {
        // SQLiteDatabase.create(null) opens an in-memory database, so nothing carries over between
        // runs.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        DatabaseUpgrade129.createNewTablesWithIndexes(db);

        db.execSQL("INSERT INTO EffectPackInfo (guid, rootFolder) VALUES ('p1', '/old')");
        // This second insert of guid p1 must replace the first row, leaving one row that holds
        // /new, instead of failing or adding a row.
        db.execSQL("INSERT INTO EffectPackInfo (guid, rootFolder) VALUES ('p1', '/new')");
        assertEquals("/new", DatabaseUtils.stringForQuery(db, "SELECT rootFolder FROM EffectPackInfo", null));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "EffectPackInfo"));

        // The same item guid may stand in two packs.
        db.execSQL("INSERT INTO EffectPackItemInfo (guid, packGuid, rootFolder) VALUES ('i1', 'p1', '/a')");
        // Guid i1 under pack p2 is accepted, so any uniqueness on this table is not on guid alone.
        db.execSQL("INSERT INTO EffectPackItemInfo (guid, packGuid, rootFolder) VALUES ('i1', 'p2', '/b')");
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "EffectPackItemInfo"));

        // Only indexes made by CREATE INDEX have non-null sql; automatic ones from UNIQUE or
        // PRIMARY KEY constraints are left out. Ordering by table name keeps the joined string
        // stable.
        try (Cursor indexes = db.rawQuery(
                "SELECT tbl_name FROM sqlite_master WHERE type='index' AND sql IS NOT NULL ORDER BY tbl_name", null)) {
            StringBuilder tables = new StringBuilder();
            while (indexes.moveToNext()) {
                tables.append(indexes.getString(0)).append(' ');
            }
            assertEquals("EffectPackItemInfo EffectPackItemMetadata EffectPackMetadata ", tables.toString());
        }
        db.close();
    }
}
