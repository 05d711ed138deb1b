package com.pf.ymk.template;

import android.content.ContentValues;

/**
 * A row of the MaskInfo table (PatternId, MaskOrder, MaskPath, ExtraData, Ext_1, Ext_2, ObbPath, OccluderPath,
 * HairWarpingStrength): one mask of a pattern as TemplateParser reads it (Ext_1 holds a coloured mask's thumbnail,
 * Ext_2 its colours' sub type).
 */
public final class MaskItem {
    private final String patternId;
    private final String maskOrder;
    private final String maskPath;
    private final String extraData;
    private final String ext1;
    private final String ext2;
    private final String obbPath;
    private final String occluderPath;
    private final int hairWarpingStrength;

    public MaskItem(String patternId, String maskOrder, String maskPath, String extraData, String ext1, String ext2,
                    String obbPath, String occluderPath, int hairWarpingStrength) {
        this.patternId = patternId;
        this.maskOrder = maskOrder;
        this.maskPath = maskPath;
        this.extraData = extraData;
        this.ext1 = ext1;
        this.ext2 = ext2;
        this.obbPath = obbPath;
        this.occluderPath = occluderPath;
        this.hairWarpingStrength = hairWarpingStrength;
    }

    /** The mask image's path. */
    public String getFilePath() {
        return maskPath;
    }

    public String getPatternId() {
        return patternId;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getThumbnail() {
        return ext1;
    }

    /** A coloured mask's colour set (the ColorInfo rows of its colours); "" for a plain mask. */
    public String getColorSetId() {
        return ext2;
    }

    public String getObbPath() {
        return obbPath;
    }

    public String getOccluderPath() {
        return occluderPath;
    }

    public int getHairWarpingStrength() {
        return hairWarpingStrength;
    }

    /** The row as the MaskInfo table stores it (the columns its reader reads). */
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("PatternId", patternId);
        values.put("MaskOrder", maskOrder);
        values.put("MaskPath", maskPath);
        values.put("ExtraData", extraData);
        values.put("Ext_1", ext1);
        values.put("Ext_2", ext2);
        values.put("ObbPath", obbPath);
        values.put("OccluderPath", occluderPath);
        values.put("HairWarpingStrength", hairWarpingStrength);
        return values;
    }
}
