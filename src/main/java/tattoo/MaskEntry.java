package tattoo;

import android.content.ContentValues;

/**
 * A row of the TattooMaskInfo table (PatternId, TattooMaskOrder, TattoMaskPath, ExtraData, Ext_1, Ext_2): one tattoo
 * mask of a pattern as TemplateParser reads it.
 */
public final class MaskEntry {
    private final String patternId;
    private final String maskOrder;
    private final String maskPath;
    private final String extraData;
    private final String ext1;
    private final String ext2;

    public MaskEntry(String patternId, String maskOrder, String maskPath, String extraData, String ext1, String ext2) {
        this.patternId = patternId;
        this.maskOrder = maskOrder;
        this.maskPath = maskPath;
        this.extraData = extraData;
        this.ext1 = ext1;
        this.ext2 = ext2;
    }

    /** The row as the TattooMaskInfo table stores it (the columns its reader reads). */
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("PatternId", patternId);
        values.put("TattooMaskOrder", maskOrder);
        values.put("TattoMaskPath", maskPath);
        values.put("ExtraData", extraData);
        values.put("Ext_1", ext1);
        values.put("Ext_2", ext2);
        return values;
    }
}
