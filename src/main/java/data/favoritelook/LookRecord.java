/*
 * Holds one row of the table as fixed values and converts it both ways: fromCursor reads a row by
 * column name, and toContentValues writes the same seven columns back for an insert or update. The
 * two integer extension columns are Integer so that a SQL NULL survives the round trip instead of
 * turning into 0. Only the key, type and category have getters.
 */
package data.favoritelook;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of the PelneVelInfo table: a look's type key and the category it is listed under.
 */
public class LookRecord {
    private final String guid;
    private final String type;
    private final String category;
    private final String extStr1;
    private final String extStr2;
    private final Integer extInt1;
    private final Integer extInt2;

    public LookRecord(String guid, String type, String category, String extStr1, String extStr2,
                      Integer extInt1, Integer extInt2) {
        this.guid = guid;
        this.type = type;
        this.category = category;
        this.extStr1 = extStr1;
        this.extStr2 = extStr2;
        this.extInt1 = extInt1;
        this.extInt2 = extInt2;
    }

    /**
     * Reads the cursor's current row, so the caller must have moved the cursor onto a row whose
     * columns include all seven names.
     */
    static LookRecord fromCursor(Cursor c) {
        return new LookRecord(
                c.getString(c.getColumnIndex("GUID")),
                c.getString(c.getColumnIndex("Type")),
                c.getString(c.getColumnIndex("Category")),
                c.getString(c.getColumnIndex("ExtStr1")),
                c.getString(c.getColumnIndex("ExtStr2")),
                c.isNull(c.getColumnIndex("ExtInt1")) ? null : c.getInt(c.getColumnIndex("ExtInt1")),
                c.isNull(c.getColumnIndex("ExtInt2")) ? null : c.getInt(c.getColumnIndex("ExtInt2")));
    }

    /**
     * The keys are the names fromCursor reads, so a record written and read back gives the same
     * values; a null Integer is stored as NULL.
     */
    ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("GUID", guid);
        values.put("Type", type);
        values.put("Category", category);
        values.put("ExtStr1", extStr1);
        values.put("ExtStr2", extStr2);
        values.put("ExtInt1", extInt1);
        values.put("ExtInt2", extInt2);
        return values;
    }

    public String getGuid() {
        return guid;
    }

    public String getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }
}
