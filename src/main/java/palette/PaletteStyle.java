package palette;

import android.content.ContentValues;

/**
 * A row of the PaletteStyleInfo table (Contract.PaletteStyleInfoColumns: palette_guid, style_guid, inner_ratio,
 * feather_strength, intensity): the style a palette is drawn with, as TemplateParser reads it from a palette's
 * style_guid element and TemplateXmlWriter writes it back.
 */
public final class PaletteStyle {
    private final String paletteGuid;
    private final String styleGuid;
    private final int innerRatio;
    private final int featherStrength;
    private final int intensity;

    public PaletteStyle(String paletteGuid, String styleGuid, int innerRatio, int featherStrength, int intensity) {
        this.paletteGuid = paletteGuid;
        this.styleGuid = styleGuid;
        this.innerRatio = innerRatio;
        this.featherStrength = featherStrength;
        this.intensity = intensity;
    }

    public String getStyleGuid() {
        return styleGuid;
    }

    public int getInnerRatio() {
        return innerRatio;
    }

    public int getFeatherStrength() {
        return featherStrength;
    }

    /** The row as the PaletteStyleInfo table stores it (the columns its reader reads). */
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("palette_guid", paletteGuid);
        values.put("style_guid", styleGuid);
        values.put("inner_ratio", innerRatio);
        values.put("feather_strength", featherStrength);
        values.put("intensity", intensity);
        return values;
    }
}
