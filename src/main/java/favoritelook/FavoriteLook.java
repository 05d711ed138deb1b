/*
 * Holds one row of the look table as an immutable value and converts it both ways: fromCursor
 * reads a query row through the Builder, and toContentValues turns it back into columns for an
 * insert or update. Every field is final, so a changed look is made by copying it into a Builder,
 * setting the field and building again. The two flags go to the database as 1 or 0 and come back
 * as true for any non-zero value.
 */
package favoritelook;

import android.content.ContentValues;
import android.database.Cursor;

import com.pf.ymk.template.TemplateConsts;

/**
 * One look as the LookInfo table keeps it: GUID, version, localized name and description (JSON),
 * thumbnail and preview image paths, source type, supported mode and extra data.
 */
public class FavoriteLook {
    private final String guid;
    private final float version;
    private final String name;
    private final String description;
    private final String thumbnail;
    private final String previewImage;
    private final String sourceType;
    private final String supportMode;
    private final String extraData;
    // IsNew (a downloaded look, as the pattern and palette rows flag theirs) and ExtInt1 (the look the template
    // marks selected), as TemplateParser reads them.
    private final boolean download;
    private final boolean selected;

    /**
     * Package-private, so code outside this package gets instances only through the Builder or
     * fromCursor.
     */
    FavoriteLook(Builder builder) {
        guid = builder.guid;
        version = builder.version;
        name = builder.name;
        description = builder.description;
        thumbnail = builder.thumbnail;
        previewImage = builder.previewImage;
        sourceType = builder.sourceType;
        supportMode = builder.supportMode;
        extraData = builder.extraData;
        download = builder.download;
        selected = builder.selected;
    }

    /**
     * The nine text and version columns are required, and getColumnIndexOrThrow throws
     * IllegalArgumentException when one is absent from the projection. The two flag columns are
     * optional: getColumnIndex returns -1 for a missing column, and the flag then stays false. For
     * example, a cursor without ExtInt1 gives selected false, and an IsNew value of 2 gives
     * download true.
     */
    public static FavoriteLook fromCursor(Cursor c) {
        return new Builder(c.getString(c.getColumnIndexOrThrow("GUID")))
                .version(c.getFloat(c.getColumnIndexOrThrow("Version")))
                .name(c.getString(c.getColumnIndexOrThrow("Name")))
                .description(c.getString(c.getColumnIndexOrThrow("Description")))
                .thumbnail(c.getString(c.getColumnIndexOrThrow("ThumbImage")))
                .previewImage(c.getString(c.getColumnIndexOrThrow("PreviewImage")))
                .sourceType(c.getString(c.getColumnIndexOrThrow("Source")))
                .supportMode(c.getString(c.getColumnIndexOrThrow("SupportMode")))
                .extraData(c.getString(c.getColumnIndexOrThrow("ExtraData")))
                .download(c.getColumnIndex("IsNew") >= 0 && c.getInt(c.getColumnIndex("IsNew")) != 0)
                .selected(c.getColumnIndex("ExtInt1") >= 0 && c.getInt(c.getColumnIndex("ExtInt1")) != 0)
                .build();
    }

    /**
     * Uses the same column names that fromCursor reads, so a look written here and read back keeps
     * its values. The flags are stored as 1 or 0.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("GUID", guid);
        values.put("Version", version);
        values.put("Name", name);
        values.put("Description", description);
        values.put("ThumbImage", thumbnail);
        values.put("PreviewImage", previewImage);
        values.put("Source", sourceType);
        values.put("SupportMode", supportMode);
        values.put("ExtraData", extraData);
        values.put("IsNew", download ? 1 : 0);
        values.put("ExtInt1", selected ? 1 : 0);
        return values;
    }

    public String getGuid() {
        return guid;
    }

    public float getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getSupportMode() {
        return supportMode;
    }

    public String getExtraData() {
        return extraData;
    }

    /** The stored purchase mark of the look; no column keeps one, so null (not purchased). */
    public String getPurchased() {
        return null;
    }

    /** True when the look's supported mode lets it be edited on a photo (EDIT or ALL). */
    public Boolean isEditable() {
        // The comparison is exact and case-sensitive, so "edit" or a null mode gives false. The
        // boxed result is never null.
        return "EDIT".equals(supportMode) || "ALL".equals(supportMode);
    }

    /**
     * Only the GUID is required. Unset fields stay 0f for the version, null for the strings and
     * false for the flags.
     */
    public static class Builder {
        private final String guid;
        private float version;
        private String name;
        private String description;
        private String thumbnail;
        private String previewImage;
        private String sourceType;
        private String supportMode;
        private String extraData;
        private boolean download;
        private boolean selected;

        public Builder(String guid) {
            this.guid = guid;
        }

        /**
         * Copies every field of an existing look so one field can be changed, as in new
         * Builder(look).selected(true).build().
         */
        public Builder(FavoriteLook look) {
            guid = look.guid;
            version = look.version;
            name = look.name;
            description = look.description;
            thumbnail = look.thumbnail;
            previewImage = look.previewImage;
            sourceType = look.sourceType;
            supportMode = look.supportMode;
            extraData = look.extraData;
            download = look.download;
            selected = look.selected;
        }

        public Builder version(float version) {
            this.version = version;
            return this;
        }

        /**
         * The text is turned into a number by TemplateConsts.parseFloat before it is stored.
         */
        public Builder version(String version) {
            return version(TemplateConsts.parseFloat(version));
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Alias of name(String).
         */
        public Builder setName(String name) {
            return name(name);
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder thumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public Builder previewImage(String previewImage) {
            this.previewImage = previewImage;
            return this;
        }

        public Builder sourceType(String sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public Builder supportMode(String supportMode) {
            this.supportMode = supportMode;
            return this;
        }

        /**
         * Alias of supportMode(String).
         */
        public Builder supportedMode(String supportMode) {
            return supportMode(supportMode);
        }

        public Builder download(boolean download) {
            this.download = download;
            return this;
        }

        public Builder selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder extraData(String extraData) {
            this.extraData = extraData;
            return this;
        }

        public FavoriteLook build() {
            return new FavoriteLook(this);
        }
    }
}
