/*
 * Holds one row of the SkuItem table as a value whose fields are set only in its constructors, and
 * converts it to ContentValues for storage. Items come from three sources: SkuItemBuilder, which
 * SkuItemDao uses when reading rows back; server metadata plus a SkuInfo.SkuItemInfo for one
 * locale; or a whole SKU's JSON and parsed metadata, which fill only the guid and source and keep
 * both objects. The six slider flags are kept as text written by Boolean.toString and read back
 * with Boolean.valueOf, while isHot and isDeleted are 0/1 ints.
 */
package com.torletro.youcammakeup.database.ymk.sku;

import android.content.ContentValues;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;

public final class SkuItem {
    /**
     * These identify the item and the SKU it belongs to; the builder defaults both to an empty
     * string.
     */
    public final String itemGuid, skuGuid;
    /**
     * Holds 1 for hot and 0 otherwise: the builder maps every other input to 0, and isHot() tests
     * for 1.
     */
    public final int isHot;
    public final String freeSampleUrl, shoppingUrl, moreInfoUrl;
    public final String shadeId;
    /**
     * Soft-delete flag, 0 or 1, matching the table's isDeleted column; items built from metadata
     * always start at 0.
     */
    public final int isDeleted;
    /**
     * Locale text; SkuItemDao filters rows on it together with the SKU guid.
     */
    public final String language;
    /**
     * Where the item came from; the builder defaults this to DOWNLOAD, and the bulk deletes in
     * both DAOs keep only MAKEUP_COLLECTION rows.
     */
    public final String sourceType;
    public final String itemThumbnailPath;
    public final String itemThumbnailIndexedPath;
    public final String displayColorList;
    public final String itemName;
    public final String itemLongName;
    /**
     * Slider flags stored as text; a flag reads true only when its text equals true ignoring case,
     * so empty text or null reads false.
     */
    public final String isIntensitySliderHidden;
    public final String isRadiusSliderHidden;
    public final String isHiddenIntensitySliderHidden;
    public final String isShineIntensitySliderHidden;
    public final String isOmbreLineOffsetSliderHidden;
    public final String isOmbreRangeSliderHidden;

    /**
     * Copies each field out of the builder through its static getters; shadeId has no builder
     * default and stays null unless it was set.
     */
    public SkuItem(SkuItemBuilder builder) {
        itemGuid = SkuItemBuilder.getItemGuid(builder);
        skuGuid = SkuItemBuilder.getSkuGuid(builder);
        isHot = SkuItemBuilder.getIsHot(builder);
        freeSampleUrl = SkuItemBuilder.getFreeSampleUrl(builder);
        shoppingUrl = SkuItemBuilder.getShoppingUrl(builder);
        moreInfoUrl = SkuItemBuilder.getMoreInfoUrl(builder);
        shadeId = SkuItemBuilder.getShadeId(builder);
        isDeleted = SkuItemBuilder.getIsDeleted(builder);
        language = SkuItemBuilder.getLanguage(builder);
        sourceType = SkuItemBuilder.getSourceType(builder);

        itemThumbnailPath = SkuItemBuilder.getItemThumbnailPath(builder);
        itemThumbnailIndexedPath = SkuItemBuilder.getItemThumbnailIndexedPath(builder);
        displayColorList = SkuItemBuilder.getDisplayColorList(builder);
        itemName = SkuItemBuilder.getItemName(builder);
        itemLongName = SkuItemBuilder.getItemLongName(builder);
        isIntensitySliderHidden = SkuItemBuilder.getIsIntensitySliderHidden(builder);
        isRadiusSliderHidden = SkuItemBuilder.getIsRadiusSliderHidden(builder);
        isHiddenIntensitySliderHidden = SkuItemBuilder.getIsHiddenIntensitySliderHidden(builder);
        isShineIntensitySliderHidden = SkuItemBuilder.getIsShineIntensitySliderHidden(builder);
        isOmbreLineOffsetSliderHidden = SkuItemBuilder.getIsOmbreLineOffsetSliderHidden(builder);
        isOmbreRangeSliderHidden = SkuItemBuilder.getIsOmbreRangeSliderHidden(builder);
    }

    /**
     * Builds an item for one locale from server data. The item guid, URLs, shade and hot flag come
     * from the item, the SKU guid and source come from the metadata, and isDeleted starts at 0.
     * The three URLs are turned into text with toString, so the item keeps only strings.
     */
    public SkuItem(SkuMetadata metadata, SkuMetadata.Item item, SkuInfo.SkuItemInfo skuItemInfo, String locale) {
        itemGuid = item.getGuid();
        skuGuid = metadata.getSkuGuid();
        isHot = item.isHot() ? 1 : 0;
        freeSampleUrl = item.getFreeSampleUrl().toString();
        // The shopping URL depends on the SKU guid, so skuGuid has to be assigned above this line.
        shoppingUrl = item.getShoppingUrl(skuGuid).toString();
        moreInfoUrl = item.getMoreInfoUrl().toString();
        shadeId = item.getShadeId();
        isDeleted = 0;
        language = locale;
        sourceType = metadata.getSourceType();

        // SkuInfo.SkuItemInfo keeps these columns under other field names; SkuQueries.buildSkuDetails
        // fills it from a row in this order (name = thumbnail path ... order = ombre-range flag).
        itemThumbnailPath = skuItemInfo.getName();
        itemThumbnailIndexedPath = skuItemInfo.getTitle();
        displayColorList = skuItemInfo.getSubtitle();
        itemName = skuItemInfo.getThumbnail();
        itemLongName = skuItemInfo.getTemplateId();
        // Each boolean is stored as true or false text, which the slider getters below parse back.
        isIntensitySliderHidden = Boolean.toString(skuItemInfo.isInEditMode());
        isRadiusSliderHidden = Boolean.toString(skuItemInfo.isInLiveMode());
        isHiddenIntensitySliderHidden = Boolean.toString(skuItemInfo.isFeatured());
        isShineIntensitySliderHidden = Boolean.toString(skuItemInfo.isPreview());
        isOmbreLineOffsetSliderHidden = Boolean.toString(skuItemInfo.isSample());
        isOmbreRangeSliderHidden = Boolean.toString(skuItemInfo.isOrder());
    }

    /**
     * Maps each of the 21 fields to the column of the same name, ints as integers and slider flags
     * as text; metadata and the JSON are not written. SkuItemDao.cursorToSkuItems reads the same
     * column names back.
     */
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("itemGuid", itemGuid);
        values.put("skuGuid", skuGuid);
        values.put("isHot", isHot);
        values.put("freeSampleUrl", freeSampleUrl);
        values.put("shoppingUrl", shoppingUrl);
        values.put("moreInfoUrl", moreInfoUrl);
        values.put("shadeId", shadeId);
        values.put("isDeleted", isDeleted);
        values.put("language", language);
        values.put("sourceType", sourceType);

        values.put("itemThumbnailPath", itemThumbnailPath);
        values.put("itemThumbnailIndexedPath", itemThumbnailIndexedPath);
        values.put("displayColorList", displayColorList);
        values.put("itemName", itemName);
        values.put("itemLongName", itemLongName);
        values.put("isIntensitySliderHidden", isIntensitySliderHidden);
        values.put("isRadiusSliderHidden", isRadiusSliderHidden);
        values.put("isHiddenIntensitySliderHidden", isHiddenIntensitySliderHidden);
        values.put("isShineIntensitySliderHidden", isShineIntensitySliderHidden);
        values.put("isOmbreLineOffsetSliderHidden", isOmbreLineOffsetSliderHidden);
        values.put("isOmbreRangeSliderHidden", isOmbreRangeSliderHidden);
        return values;
    }

    public String getDisplayColorList() {
        return displayColorList;
    }

    public String getFreeSampleUrl() {
        return freeSampleUrl;
    }
    public String getItemGuid() {
        return itemGuid;
    }
    public String getItemLongName() {
        return itemLongName;
    }
    public String getItemName() {
        return itemName;
    }
    public String getItemThumbnailIndexedPath() {
        return itemThumbnailIndexedPath;
    }
    public String getItemThumbnailPath() {
        return itemThumbnailPath;
    }
    public String getMoreInfoUrl() {
        return moreInfoUrl;
    }
    public String getShadeId() {
        return shadeId;
    }
    public String getShoppingUrl() {
        return shoppingUrl;
    }

    /**
     * Each slider getter returns Boolean.valueOf of its text. true or TRUE gives true, while
     * false, empty text (the builder default) or null gives false.
     */
    public boolean isHiddenIntensitySliderHidden() {
        return Boolean.valueOf(isHiddenIntensitySliderHidden);
    }

    /**
     * Compares with 1, which matches setIsHot's normalisation to 0 or 1.
     */
    public boolean isHot() {
        return isHot == 1;
    }

    public boolean isIntensitySliderHidden() {
        return Boolean.valueOf(isIntensitySliderHidden);
    }

    public boolean isOmbreLineOffsetSliderHidden() {
        return Boolean.valueOf(isOmbreLineOffsetSliderHidden);
    }
    public boolean isOmbreRangeSliderHidden() {
        return Boolean.valueOf(isOmbreRangeSliderHidden);
    }
    public boolean isRadiusSliderHidden() {
        return Boolean.valueOf(isRadiusSliderHidden);
    }
    public boolean isShineIntensitySliderHidden() {
        return Boolean.valueOf(isShineIntensitySliderHidden);
    }
    /**
     * Starts a builder holding the defaults set in SkuItemBuilder's constructor.
     */
    public static SkuItemBuilder builder() {
        return new SkuItemBuilder();
    }

    /** The SKU's parsed metadata, for an item read as a whole SKU row (null otherwise). */
    @Nullable
    private SkuMetadata metadata;

    /**
     * A whole SKU row (its JSON and parsed metadata): the item carries the SKU's guid and source,
     * and hands the metadata back through getMetadata().
     */
    public SkuItem(JSONObject json, SkuMetadata metadata) {
        // Every field except skuGuid and sourceType keeps its builder default: empty strings, 0
        // for isHot and isDeleted, and a null shadeId. A null metadata throws at getSkuGuid before
        // anything is stored.
        this(builder().setSkuGuid(metadata.getSkuGuid()).setSourceType(metadata.getSourceType()));
        // These are set after the delegated constructor returns; items made by the other two
        // constructors leave metadata and json null.
        this.metadata = metadata;
        this.json = json;
    }

    /**
     * Non-null only for items made by the JSON-and-metadata constructor with a non-null metadata.
     */
    @Nullable
    public SkuMetadata getMetadata() {
        return metadata;
    }

    /** The SKU's JSON of a whole SKU row (null otherwise). */
    @Nullable
    private JSONObject json;

    /**
     * The SKU's JSON as it came with the row or the server's list; SkuMetadataDao stores it as the
     * row's JsonString, which querySkuItems parses back into the metadata.
     */
    @Nullable
    public JSONObject getDfpInfo() {
        return json;
    }

    /**
     * A builder with public, mutable fields: each setter stores its argument and returns this for
     * chaining, and only setIsHot changes its input. build() copies the current values into a new
     * SkuItem, so the builder can be changed and built again without affecting items already
     * built.
     */
    public static final class SkuItemBuilder {
        public String itemGuid, skuGuid, itemThumbnailPath, itemThumbnailIndexedPath, displayColorList, itemName, itemLongName,
                isIntensitySliderHidden, isRadiusSliderHidden, isHiddenIntensitySliderHidden, isShineIntensitySliderHidden,
                isOmbreLineOffsetSliderHidden, isOmbreRangeSliderHidden;
        public int isHot, isDeleted;
        public String freeSampleUrl, shoppingUrl, moreInfoUrl, language, sourceType, shadeId;

        /**
         * Defaults are empty strings, 0 for both ints and DOWNLOAD for sourceType; shadeId is left
         * null.
         */
        public SkuItemBuilder() {
            itemGuid = "";
            skuGuid = "";
            itemThumbnailPath = "";
            itemThumbnailIndexedPath = "";
            displayColorList = "";
            itemName = "";
            itemLongName = "";
            isIntensitySliderHidden = "";
            isRadiusSliderHidden = "";
            isHiddenIntensitySliderHidden = "";
            isShineIntensitySliderHidden = "";
            isOmbreLineOffsetSliderHidden = "";
            isOmbreRangeSliderHidden = "";
            isHot = 0;
            freeSampleUrl = "";
            shoppingUrl = "";
            moreInfoUrl = "";
            isDeleted = 0;
            language = "";
            sourceType = "DOWNLOAD";
        }

        /**
         * These static readers are used by the SkuItem(SkuItemBuilder) constructor to copy each
         * field.
         */
        public static String getItemGuid(SkuItemBuilder builder) {
            return builder.itemGuid;
        }

        public static String getSkuGuid(SkuItemBuilder builder) {
            return builder.skuGuid;
        }

        public static String getItemThumbnailPath(SkuItemBuilder builder) {
            return builder.itemThumbnailPath;
        }

        public static String getItemThumbnailIndexedPath(SkuItemBuilder builder) {
            return builder.itemThumbnailIndexedPath;
        }

        public static String getDisplayColorList(SkuItemBuilder builder) {
            return builder.displayColorList;
        }

        public static String getItemName(SkuItemBuilder builder) {
            return builder.itemName;
        }

        public static String getItemLongName(SkuItemBuilder builder) {
            return builder.itemLongName;
        }

        public static String getIsIntensitySliderHidden(SkuItemBuilder builder) {
            return builder.isIntensitySliderHidden;
        }

        public static String getIsRadiusSliderHidden(SkuItemBuilder builder) {
            return builder.isRadiusSliderHidden;
        }

        public static String getIsHiddenIntensitySliderHidden(SkuItemBuilder builder) {
            return builder.isHiddenIntensitySliderHidden;
        }

        public static String getIsShineIntensitySliderHidden(SkuItemBuilder builder) {
            return builder.isShineIntensitySliderHidden;
        }
        public static String getIsOmbreLineOffsetSliderHidden(SkuItemBuilder builder) {
            return builder.isOmbreLineOffsetSliderHidden;
        }

        public static String getIsOmbreRangeSliderHidden(SkuItemBuilder builder) {
            return builder.isOmbreRangeSliderHidden;
        }

        public static String getShadeId(SkuItemBuilder builder) {
            return builder.shadeId;
        }

        public static int getIsHot(SkuItemBuilder builder) {
            return builder.isHot;
        }

        public static String getFreeSampleUrl(SkuItemBuilder builder) {
            return builder.freeSampleUrl;
        }

        public static String getShoppingUrl(SkuItemBuilder builder) {
            return builder.shoppingUrl;
        }

        public static String getMoreInfoUrl(SkuItemBuilder builder) {
            return builder.moreInfoUrl;
        }

        public static int getIsDeleted(SkuItemBuilder builder) {
            return builder.isDeleted;
        }

        public static String getLanguage(SkuItemBuilder builder) {
            return builder.language;
        }

        public static String getSourceType(SkuItemBuilder builder) {
            return builder.sourceType;
        }

        /**
         * Setters store their argument as given, null included; a null here ends up as a NULL
         * column once the item is written.
         */
        public SkuItemBuilder setItemGuid(String itemGuid) {
            this.itemGuid = itemGuid;
            return this;
        }

        public SkuItemBuilder setSkuGuid(String skuGuid) {
            this.skuGuid = skuGuid;
            return this;
        }

        public SkuItemBuilder setItemThumbnailPath(String itemThumbnailPath) {
            this.itemThumbnailPath = itemThumbnailPath;
            return this;
        }

        public SkuItemBuilder setItemThumbnailIndexedPath(String itemThumbnailIndexedPath) {
            this.itemThumbnailIndexedPath = itemThumbnailIndexedPath;
            return this;
        }

        public SkuItemBuilder setDisplayColorList(String displayColorList) {
            this.displayColorList = displayColorList;
            return this;
        }

        public SkuItemBuilder setItemName(String itemName) {
            this.itemName = itemName;
            return this;
        }

        public SkuItemBuilder setItemLongName(String itemLongName) {
            this.itemLongName = itemLongName;
            return this;
        }

        public SkuItemBuilder setIsIntensitySliderHidden(String isIntensitySliderHidden) {
            this.isIntensitySliderHidden = isIntensitySliderHidden;
            return this;
        }

        public SkuItemBuilder setIsRadiusSliderHidden(String isRadiusSliderHidden) {
            this.isRadiusSliderHidden = isRadiusSliderHidden;
            return this;
        }

        public SkuItemBuilder setIsHiddenIntensitySliderHidden(String isHiddenIntensitySliderHidden) {
            this.isHiddenIntensitySliderHidden = isHiddenIntensitySliderHidden;
            return this;
        }

        public SkuItemBuilder setIsShineIntensitySliderHidden(String isShineIntensitySliderHidden) {
            this.isShineIntensitySliderHidden = isShineIntensitySliderHidden;
            return this;
        }
        public SkuItemBuilder setIsOmbreLineOffsetSliderHidden(String isOmbreLineOffsetSliderHidden) {
            this.isOmbreLineOffsetSliderHidden = isOmbreLineOffsetSliderHidden;
            return this;
        }

        public SkuItemBuilder setIsOmbreRangeSliderHidden(String isOmbreRangeSliderHidden) {
            this.isOmbreRangeSliderHidden = isOmbreRangeSliderHidden;
            return this;
        }

        public SkuItemBuilder setShadeId(String shadeId) {
            this.shadeId = shadeId;
            return this;
        }

        /**
         * Normalises the value to 0 or 1: setIsHot(1) stores 1, while setIsHot(2) or setIsHot(-1)
         * stores 0.
         */
        public SkuItemBuilder setIsHot(int isHot) {
            this.isHot = (isHot == 1) ? 1 : 0;
            return this;
        }

        public SkuItemBuilder setFreeSampleUrl(String freeSampleUrl) {
            this.freeSampleUrl = freeSampleUrl;
            return this;
        }

        public SkuItemBuilder setShoppingUrl(String shoppingUrl) {
            this.shoppingUrl = shoppingUrl;
            return this;
        }

        public SkuItemBuilder setMoreInfoUrl(String moreInfoUrl) {
            this.moreInfoUrl = moreInfoUrl;
            return this;
        }

        public SkuItemBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

        /**
         * Replaces the DOWNLOAD default; cursorToSkuItems passes the row's value here, so a NULL
         * column gives a null source.
         */
        public SkuItemBuilder setSourceType(String sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        /**
         * Creates a new SkuItem from the builder's current values; the builder is not reset.
         */
        public SkuItem build() {
            return new SkuItem(this);
        }
    }
}
