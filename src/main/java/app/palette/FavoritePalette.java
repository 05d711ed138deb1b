/*
 * Immutable favorite-palette record made of a GUID and an effect type, built through Builder and
 * written out as ContentValues for the FavoritePalette table.
 */
package app.palette;

import android.content.ContentValues;

public class FavoritePalette {

    private final String guid;
    private final String effectType;

    public FavoritePalette(FavoritePalette.Builder builder) {
        this.guid = builder.guid;
        this.effectType = builder.effectType;
    }

    /**
     * The keys GUID and EffectType match the column names that FavoritePaletteDao uses in its
     * where clauses.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("GUID", this.guid);
        values.put("EffectType", this.effectType);
        return values;
    }

    public String getGuid() {
        return guid;
    }

    public static class Builder {
        private final  String guid;
        private final String effectType;

        public Builder(String guid, String effectType) {
            this.guid = guid;
            this.effectType = effectType;
        }

        public FavoritePalette build() {
            return new FavoritePalette(this);
        }
    }
}
