package style;

import android.content.ContentValues;

/**
 * A row of the StyleInfo table (Contract.StyleInfoColumns: GUID, ExtraData, Ext1..Ext5): a style's guid with its
 * inner ratio (Ext1) and feather strength (Ext2), as TemplateParser reads them from a template's style element and
 * TemplateXmlWriter writes them back.
 */
public final class StyleInfo {
    private final String guid;
    private final String extraData;
    private final String innerRatio;
    private final String featherStrength;
    private final String ext3;
    private final String ext4;
    private final String ext5;

    public StyleInfo(String guid, String extraData, String innerRatio, String featherStrength, String ext3,
                     String ext4, String ext5) {
        this.guid = guid;
        this.extraData = extraData;
        this.innerRatio = innerRatio;
        this.featherStrength = featherStrength;
        this.ext3 = ext3;
        this.ext4 = ext4;
        this.ext5 = ext5;
    }

    public String getGuid() {
        return guid;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getInnerRatio() {
        return innerRatio;
    }

    public String getFeatherStrength() {
        return featherStrength;
    }

    /** The row as the StyleInfo table stores it (the columns its reader reads). */
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("GUID", guid);
        values.put("ExtraData", extraData);
        values.put("Ext1", innerRatio);
        values.put("Ext2", featherStrength);
        values.put("Ext3", ext3);
        values.put("Ext4", ext4);
        values.put("Ext5", ext5);
        return values;
    }
}
