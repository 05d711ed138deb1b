/*
 * Holds one look GUID, built through its Builder and turned by toContentValues into the
 * single-column GUID row that the DAO inserts.
 */
package data.favoritelook;

import android.content.ContentValues;

public class FavoriteLookInfo {

    public static class Builder {
        public String guid;

        public Builder(String guid) {
            this.guid = guid;
        }

        public static String guidOf(Builder builder) {
            return builder.guid;
        }

        public FavoriteLookInfo build() {
            return new FavoriteLookInfo(this);
        }
    }

    public final String guid;

    public FavoriteLookInfo(Builder builder) {
        guid = Builder.guidOf(builder);
    }

    /**
     * The row carries only the GUID column, which is all the FavoriteLook insert writes.
     */
    public ContentValues toContentValues() {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("GUID", guid);
        return contentValues;
    }

    public String getGuid() {
        return guid;
    }
}
