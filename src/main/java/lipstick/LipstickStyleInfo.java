package lipstick;

import android.content.ContentValues;

/**
 * A lipstick style as the StyleInfo table keeps it (the row a lipstick effect's fallback name points
 * at): its guid, its style name (ExtraData), its texture intensity (Ext1, the inner ratio) and its
 * gloss intensity (Ext2, the feather strength).
 */
public final class LipstickStyleInfo {
    private final String guid;
    private final String style;
    private final String textureIntensity;
    private final String glossIntensity;

    public LipstickStyleInfo(String guid, String style, String textureIntensity, String glossIntensity) {
        this.guid = guid;
        this.style = style;
        this.textureIntensity = textureIntensity;
        this.glossIntensity = glossIntensity;
    }

    public String getGuid() {
        return guid;
    }

    public String getStyle() {
        return style;
    }

    public String getTextureIntensity() {
        return textureIntensity;
    }

    public String getGlossIntensity() {
        return glossIntensity;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("GUID", guid);
        values.put("ExtraData", style);
        values.put("Ext1", textureIntensity);
        values.put("Ext2", glossIntensity);
        return values;
    }
}
